package com.CaldeDex.Atom.AtomView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.bralador.pqbos.library.GraphicLib;

/** The view of one atom, placed in the form at the atom's rectangle times the scale. */
public class AtomBase extends FrameLayout {
    protected Atom m_AtomCore;
    protected LifecycleOwner m_LifecycleOwner;
    protected boolean m_IsCreated = false;

    public AtomBase(Context context, LifecycleOwner lifecycleOwner, Atom atom) {
        super(context);
        m_AtomCore = atom;
        m_LifecycleOwner = lifecycleOwner;
        atom.setAtomBase(this);
    }

    /** Places the view, then sets up its look, its events and its content. */
    public void createWindow() {
        applyBounds();
        initStyle();
        initEvent();
        refresh();
        m_IsCreated = true;
    }

    /** Moves and resizes the view to the atom's rectangle; a hidden atom is not shown. */
    public void applyBounds() {
        float scale = GraphicLib.s_realScale;
        LayoutParams lp = new LayoutParams((int) (m_AtomCore.getWidth() * scale), (int) (m_AtomCore.getHeight() * scale));
        lp.leftMargin = (int) (m_AtomCore.getX() * scale);
        lp.topMargin = (int) (m_AtomCore.getY() * scale);
        setLayoutParams(lp);
        if (m_AtomCore.getObjectAttrib() != null && m_AtomCore.getObjectAttrib().isHidden()) setVisibility(View.GONE);
    }

    /** The look of the view; kinds add their own child views here. */
    protected void initStyle() { }

    /** The view's listeners; kinds that take taps set them here. */
    protected void initEvent() { }

    /** Shows the atom's current value; kinds draw it here. */
    public void refresh() { }

    public void onResumeProc() { }
    public void onPauseProc() { }
    public void onDestroyProc() { m_IsCreated = false; }

    public Atom getAtomCore() { return m_AtomCore; }

    /** The atom's height changed: the view takes its new bounds and the form lays out again. */
    public void executeAtomSizeChanged() {
        applyBounds();
        if (getParent() instanceof View) ((View) getParent()).requestLayout();
    }
}
