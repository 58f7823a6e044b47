package com.CaldeDex.Atom.Data;

/** One row of a data table. */
public class DataRowNode extends DataNode {
    public DataRowNode(String name, Object value) { super(name, value); }

    /** The row's value; defaultValue when the row has none. */
    public Object getValue(String defaultValue) {
        Object value = getValue();
        return value == null ? defaultValue : value;
    }
}
