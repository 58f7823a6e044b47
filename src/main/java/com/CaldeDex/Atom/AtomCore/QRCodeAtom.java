package com.CaldeDex.Atom.AtomCore;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.QRCodeAttrib;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomView.QRCodeofAtom;
import com.bralador.pqbos.topatom.Look;

/**
 * QR code atom: kind 0 scans a code with the camera into its value, kind 1 shows the QR image of
 * a value (see QRCodeofAtom).
 */
public class QRCodeAtom extends Look {

    @Override
    public AtomBase createAtomBase(Context context, LifecycleOwner lcOwner, ViewGroup viewGroup) {
        QRCodeofAtom pView = new QRCodeofAtom(context, lcOwner, this);
        QRCodeAttrib pAttrib = TypeX.convert(QRCodeAttrib.class, getAttrib());

        pView.setTag(pAttrib.getProperVar());
        viewGroup.addView(pView);
        pView.createWindow();

        return pView;
    }
}
