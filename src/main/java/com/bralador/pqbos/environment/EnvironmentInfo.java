package com.bralador.pqbos.environment;

import org.json.JSONObject;

/** The project's settings of project.json that the forms use. */
public class EnvironmentInfo {
    private final String m_ProjectName;
    private final String m_StartForm;
    private final int m_ViewColor;
    private final int m_ViewAlignment;
    private final boolean m_IsEbook;

    public EnvironmentInfo(JSONObject project) {
        m_ProjectName = project.optString("name", "");
        m_StartForm = project.optString("startForm", "");
        m_ViewColor = (int) Long.parseLong(project.optString("viewColor", "0").replace("#", ""), 16);
        m_ViewAlignment = project.optInt("viewAlignment", 0);
        m_IsEbook = project.optBoolean("ebook", false);
    }

    public String getProjectName() { return m_ProjectName; }
    public String getStartForm() { return m_StartForm; }
    /** The project's view colour (ARGB); 0 = none, the form is white. */
    public int getViewColor() { return m_ViewColor; }
    /** 0 whole screen, 1 Android padding, 2 iPhone padding. */
    public int getViewAlignment() { return m_ViewAlignment; }
    public boolean isEbook() { return m_IsEbook; }
}
