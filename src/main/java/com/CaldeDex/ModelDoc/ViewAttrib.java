/*
 * Reads the form view's colour once from the archive key "viewColor", white when absent, and keeps
 * it as one ColorRef.
 */
package com.CaldeDex.ModelDoc;

import android.graphics.Color;

import com.bralador.pqcore.library.lightGdi.ColorRef;
import com.bralador.pqcore.topapp.CArchiveX;

/** The form view's look. */
public class ViewAttrib {
    private final ColorRef m_ViewColor;

    public ViewAttrib(CArchiveX ar) { m_ViewColor = new ColorRef(ar.getColor("viewColor", Color.WHITE)); }

    public ColorRef getViewColor() { return m_ViewColor; }
}
