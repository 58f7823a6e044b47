package com.CaldeDex.Atom.AtomView;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Atom.AtomCore.SmartClockAtom;
import com.bralador.lib.VectorAnalogClock.VectorAnalogClock;
import com.bralador.pqbos.library.GraphicLib;

/** The view of a SmartClockAtom: a VectorAnalogClock as wide and high as the atom is wide. */
public class SmartClockofAtom extends AtomBase {
    private VectorAnalogClock m_AnalogClock;

    public SmartClockofAtom(Context context, LifecycleOwner owner, SmartClockAtom atom) {
        super(context, owner, atom);

        // The clock reads the atom's attributes while it is built: auto play starts it here.
        m_AnalogClock = new VectorAnalogClock(context, atom);
        int nDiameter = (int) (atom.getWidth() * GraphicLib.s_realScale);
        addView(m_AnalogClock, new FrameLayout.LayoutParams(nDiameter, nDiameter));
    }

    /** The hands go to the atom's value ("HHmmss"); an empty value shows the attributes' time. */
    @Override
    public void refresh() {
        super.refresh();
        m_AnalogClock.setTime(StringLib.toString(m_AtomCore.getValue()));
    }
}
