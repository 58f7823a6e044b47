/*
 * Wraps one object of any type as a script value and converts it on each read, so the stored
 * object never changes type.
 */
package com.bralador.pqcore.topapp;

import com.CaldeDex.AppComponent.StringLib;

/** A script value: holds one object and converts it on reading. */
public class CVariantX {
    private Object m_Value;

    public CVariantX() { m_Value = null; }
    public CVariantX(int value) { m_Value = value; }
    public CVariantX(String value) { m_Value = value; }
    public CVariantX(Object value) { m_Value = value; }

    public void setValue(Object value) { m_Value = value; }
    public Object getValue() { return m_Value; }
    public String toStringX() { return StringLib.toString(m_Value); }

    public int toInt() { return (int) toDouble(); }

    public double toDouble() {
        if (m_Value instanceof Number) return ((Number) m_Value).doubleValue();
        if (m_Value instanceof Boolean) return ((Boolean) m_Value) ? 1 : 0;
        // Text that does not parse, such as "abc", yields 0 instead of an exception.
        try { return Double.parseDouble(toStringX().trim()); } catch (NumberFormatException e) { return 0; }
    }

    @Override
    public String toString() { return toStringX(); }
}
