/*
 * Reads the HTML tag atom's margins, background colour and paragraph spacing from its form-file
 * object, after the inherited auto-size flag, and hands them out through getters.
 */
package com.bralador.pqbos.topwebatom;

import android.graphics.Color;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Attributes of the HTML tag atom: "leftMargin" and "topMargin" (form units), "backgroundColor",
 * and the CSS "lineHeight" and "letterSpacing" of its paragraphs.
 */
public class WebHtmlTagAttrib extends WebResizableAttrib {
    private int m_LeftMargin = 0;
    private int m_TopMargin = 0;
    /**
     * These defaults hold only until serialize runs; serialize then sets every field again, so a
     * key missing from the archive falls back to the same default rather than keeping an earlier
     * value.
     */
    private int m_BackgroundColor = Color.WHITE;
    private String m_LineHeight = "normal";
    private String m_LetterSpacing = "normal";

    public WebHtmlTagAttrib() {
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        // The parent runs first so that "autoSize" is read as well.
        super.serialize(ar);
        m_LeftMargin = ar.getInt("leftMargin", 0);
        m_TopMargin = ar.getInt("topMargin", 0);
        // getColor takes text such as "#RRGGBB" or an ARGB number, and text that Color.parseColor
        // rejects falls back to white.
        m_BackgroundColor = ar.getColor("backgroundColor", Color.WHITE);
        m_LineHeight = ar.getString("lineHeight", "normal");
        m_LetterSpacing = ar.getString("letterSpacing", "normal");
    }

    public int getLeftMargin() {
        return m_LeftMargin;
    }

    public int getTopMargin() {
        return m_TopMargin;
    }

    /** ARGB. */
    public int getBackgroundColor() {
        return m_BackgroundColor;
    }

    public String getLineHeight() {
        return m_LineHeight;
    }

    public String getLetterSpacing() {
        return m_LetterSpacing;
    }
}
