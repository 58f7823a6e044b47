package com.bralador.pqbos.topwebatom;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.Atom.AtomView.AtomBase;
import com.bralador.pqbos.topatom.Label;
import com.bralador.pqbos.topwebatom.control.WebHtmlTagofAtom;

/** An atom whose value, HTML text or a URL, is shown in a web view. */
public class WebHtmlTag extends Label {
    public WebHtmlTag() {
    }

    @Override
    public AtomBase createAtomBase(Context context, LifecycleOwner lifecycleOwner, ViewGroup pParent) {
        AtomBase pWnd = new WebHtmlTagofAtom(context, lifecycleOwner, this);
        pWnd.setTag(getVarName());
        pParent.addView(pWnd);
        pWnd.createWindow();
        return pWnd;
    }
}
