/*
 * Pairs a fixed name with a changeable value; DataRowNode and DataTableNode build rows and tables
 * on it.
 */
package com.CaldeDex.Atom.Data;

/** A named value of the form's data. */
public class DataNode {
    private final String m_Name;
    private Object m_Value;

    public DataNode(String name, Object value) {
        m_Name = name;
        m_Value = value;
    }

    public String getName() { return m_Name; }
    public Object getValue() { return m_Value; }
    public void setValue(Object value) { m_Value = value; }
}
