package com.CaldeDex.Atom.Data;

import java.util.ArrayList;

/** A named list of rows. */
public class DataTableNode extends DataNode {
    private final ArrayList<DataRowNode> m_Rows = new ArrayList<>();

    public DataTableNode(String name) { super(name, null); }

    public ArrayList<DataRowNode> getDataList() { return m_Rows; }
    public int getSize() { return m_Rows.size(); }
}
