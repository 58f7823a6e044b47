package com.CaldeDex.Atom.AtomView.Listener;

import com.bralador.pqcore.topapp.CVariantX;

/** Told of the events a web view raises (79: a page finished loading). */
public interface NotifyScriptEventListener {
    void onNotifyScriptEventListener(int event, CVariantX[] parm);

    /** The HTML of the page the web view shows. */
    String getHtmlTagProcess();
}
