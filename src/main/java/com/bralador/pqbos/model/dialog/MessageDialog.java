package com.bralador.pqbos.model.dialog;

/** The message dialog's shared setting. */
public class MessageDialog {
    /** True once a form has opened: message texts are shown in the dialog (ebook forms). */
    public static boolean s_bTextChange = false;
}
