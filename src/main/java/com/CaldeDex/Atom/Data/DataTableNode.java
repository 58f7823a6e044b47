package com.CaldeDex.Atom.Data;

import com.CaldeDex.AppComponent.StringLib;

import java.util.ArrayList;

/** A named list of rows. */
public class DataTableNode extends DataNode {
    private final ArrayList<DataRowNode> m_Rows = new ArrayList<>();

    public DataTableNode(String name) { super(name, null); }

    public ArrayList<DataRowNode> getDataList() { return m_Rows; }
    public int getSize() { return m_Rows.size(); }

    /** The rows' values joined with commas, e.g. rows "a" and "b" give "a,b". */
    @Override
    public Object getValue() {
        StringBuilder sb = new StringBuilder();
        for (DataRowNode row : m_Rows) sb.append(sb.length() > 0 ? "," : "").append(StringLib.toString(row.getValue()));
        return sb.toString();
    }
}
