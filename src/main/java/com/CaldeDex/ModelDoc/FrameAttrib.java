/*
 * Reads the frame's settings from the archive it wraps. Each getter looks up its key on each call
 * and falls back to a default when the key is absent. Flags default to false, bar heights to 0 and
 * the title to empty.
 */
package com.CaldeDex.ModelDoc;

import com.bralador.pqcore.topapp.CArchiveX;

/** The form's frame: its size, bars, window flags and open/close animation. */
public class FrameAttrib {
    private final CArchiveX m_Ar;

    public FrameAttrib(CArchiveX ar) { m_Ar = ar; }

    public String getTitle() { return m_Ar.getString("title", ""); }
    public boolean isTransparent() { return m_Ar.getBoolean("transparent", false); }
    public boolean isOutClickClose() { return m_Ar.getBoolean("outClickClose", false); }
    public boolean isNoUseInfoBar() { return m_Ar.getBoolean("noUseInfoBar", false); }
    public boolean isHiddenSystemNaviagtion() { return m_Ar.getBoolean("hiddenSystemNavigation", false); }
    public boolean isPreventCapture() { return m_Ar.getBoolean("preventCapture", false); }
    public boolean isKeepScreenOn() { return m_Ar.getBoolean("keepScreenOn", false); }
    public boolean isHorizontalView() { return m_Ar.getBoolean("horizontalView", false); }
    public boolean isCalledChange() { return m_Ar.getBoolean("calledChange", false); }
    /**
     * A missing size gives a 360 by 640 form.
     */
    public int getFormWidth() { return m_Ar.getInt("formWidth", 360); }
    public int getFormHeight() { return m_Ar.getInt("formHeight", 640); }
    public int getStatusBarHeight() { return m_Ar.getInt("statusBarHeight", 0); }
    public int getNavigationHeight() { return m_Ar.getInt("navigationHeight", 0); }
    public int getBottomBarHeight() { return m_Ar.getInt("bottomBarHeight", 0); }
    /** The packed open/close animations that ModelFragment.getFormAnimation decodes; 1 = none. */
    public long getFormAnimation() { return m_Ar.getLong("formAnimation", 1L); }
    /**
     * Whether the key is present, not its value, decides that the status bar is recolored.
     * getStatusBarColor's 0 default only matters when this is false.
     */
    public boolean isChangeStatusBarColor() { return m_Ar.has("statusBarColor"); }
    public int getStatusBarColor() { return m_Ar.getColor("statusBarColor", 0); }
}
