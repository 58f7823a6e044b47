/*
 * Shows a form as a ScrollView whose one child is a FrameLayout holding each atom's view. drawAtom
 * makes the views and records them per atom, and setCalculateLayout places them again. The scale
 * comes from the document at construction and again through initViewScale.
 */
package com.bralador.pqandroid.model.normal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.ModelDoc.LightJDoc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The form's view: a scroll holding the atoms' views at their places. */
public class ModelView extends ScrollView {
    /** The scale from form units to pixels. */
    public static class AtomViewControl {
        private float m_Scale;

        /**
         * Only ModelView changes the scale after construction, through initViewScale.
         */
        AtomViewControl(float scale) { m_Scale = scale; }

        public float getScale() { return m_Scale; }
    }

    private final LightJDoc m_Document;
    private final FrameLayout m_Container;
    /**
     * Keeps insertion order, so views are laid out again in the order the atoms were drawn.
     */
    private final Map<Atom, AtomBase> m_AtomBaseMap = new LinkedHashMap<>();
    private final AtomViewControl m_AtomViewControl;
    private String m_ModelState = "NORMAL";

    public ModelView(Context context, LightJDoc document) {
        super(context);
        m_Document = document;
        m_AtomViewControl = new AtomViewControl(document.getRealScale());
        m_Container = new FrameLayout(context);
        // A ScrollView takes a single direct child, so all atom views go into this container.
        addView(m_Container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setModelState(String modelState) { m_ModelState = modelState; }
    public Map<Atom, AtomBase> getAtomBaseMap() { return m_AtomBaseMap; }
    public AtomViewControl getAtomViewControl() { return m_AtomViewControl; }

    public void drawAtom(Context context, LifecycleOwner lifecycleOwner, List<Atom> atoms) {
        // Each atom makes its own view inside the container; drawing an atom again replaces its
        // map entry.
        for (Atom atom : atoms) m_AtomBaseMap.put(atom, atom.createAtomBase(context, lifecycleOwner, m_Container));
    }

    /** Places every atom's view at its rectangle again. */
    public void setCalculateLayout() {
        for (AtomBase view : m_AtomBaseMap.values()) view.applyBounds();
        // Asks for a new layout pass after every view has taken its bounds.
        requestLayout();
    }

    /** Takes the document's scale again. */
    public void initViewScale() { m_AtomViewControl.m_Scale = m_Document.getRealScale(); }

    public void setModelViewHeight(int height) {
        m_Container.setMinimumHeight(height);
        // The height is used both as the minimum and as the fixed layout height.
        m_Container.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setModelViewSize(int width, int height) { m_Container.setLayoutParams(new LayoutParams(width, height)); }

    /**
     * Scrolls vertically only; x stays 0.
     */
    public void changeScrollOffset(int scrollOffset) { scrollTo(0, scrollOffset); }
}
