package com.bralador.pqcore.topapp;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads one object of a form file (an atom, the frame, the view): each reader takes its own keys. */
public class CArchiveX {
    private final JSONObject m_Json;

    public CArchiveX(JSONObject json) { m_Json = json == null ? new JSONObject() : json; }

    public JSONObject getJSON() { return m_Json; }
    public boolean has(String key) { return m_Json.has(key); }
    public String getString(String key, String def) { return m_Json.has(key) && !m_Json.isNull(key) ? m_Json.optString(key, def) : def; }
    public int getInt(String key, int def) { return m_Json.optInt(key, def); }
    public long getLong(String key, long def) { return m_Json.optLong(key, def); }
    public boolean getBoolean(String key, boolean def) { return m_Json.optBoolean(key, def); }
    public JSONArray getArray(String key) { return m_Json.optJSONArray(key); }

    public CArchiveX getObject(String key) {
        JSONObject o = m_Json.optJSONObject(key);
        return o == null ? null : new CArchiveX(o);
    }

    /** A colour given as "#RRGGBB" / "#AARRGGBB" text or as an ARGB number. */
    public int getColor(String key, int def) {
        Object o = m_Json.opt(key);
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof String) {
            try { return Color.parseColor((String) o); } catch (IllegalArgumentException e) { return def; }
        }
        return def;
    }
}
