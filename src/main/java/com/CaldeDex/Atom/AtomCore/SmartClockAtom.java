/*
 * Builds the analog clock's view, tags it with the atom's var name and adds it to the parent, then
 * createWindow places it and sets the hands from the value.
 */
package com.CaldeDex.Atom.AtomCore;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomView.SmartClockofAtom;
import com.bralador.pqbos.topatom.Look;

/** An analog clock; its value, when set, is the time shown ("HHmmss"). */
public class SmartClockAtom extends Look {
    public SmartClockAtom() {
    }

    @Override
    public AtomBase createAtomBase(Context context, LifecycleOwner lifecycleOwner, ViewGroup pParent) {
        AtomBase pWnd = new SmartClockofAtom(context, lifecycleOwner, this);
        pWnd.setTag(getVarName());
        pParent.addView(pWnd);
        // createWindow sizes the view from the atom's rectangle, then its refresh sets the clock
        // to the atom's value.
        pWnd.createWindow();
        return pWnd;
    }
}
