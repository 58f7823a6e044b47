package com.CaldeDex.Atom.AtomView.Listener;

/** Lets the NFC atom's script actions turn tag reading on and off through its view. */
public interface NfcListener {
    void onNfcEnableListener();
    void onNfcDisableListener();
}
