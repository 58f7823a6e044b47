package com.CaldeDex.Atom.AtomCore;

import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.Data.DataTableNode;
import com.CaldeDex.Define.PQSerializeException;
import com.CaldeDex.ModelDoc.JobInformation;
import com.bralador.pqcore.topapp.CArchiveX;

import java.util.HashMap;
import java.util.Map;

/**
 * Scroll atom over the rows of the data node its "dataNode" key names. Each atom bound to it
 * (bind type 1) has one copy per row, made from the bound atom and kept here.
 */
public class ExtensionScrollAtom extends Atom {
    private String m_DataNodeName = "";
    private final Map<Integer, Map<String, Atom>> m_RowAtoms = new HashMap<>();

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_DataNodeName = ar.getString("dataNode", "");
    }

    public DataTableNode getDataTableNode() {
        return TypeX.convert(DataTableNode.class, m_Infomation.getDataNode(m_DataNodeName));
    }

    /** The copy of the bound atom named var for row nRow; with bCreate it is made when there is none yet. */
    public Atom getAtomCore(int nRow, String var, boolean bCreate) {
        Map<String, Atom> rowAtoms = m_RowAtoms.get(nRow);
        if (rowAtoms == null) {
            rowAtoms = new HashMap<>();
            m_RowAtoms.put(nRow, rowAtoms);
        }
        Atom atom = rowAtoms.get(var);
        if (atom == null && bCreate) {
            JobInformation pInformation = TypeX.convert(JobInformation.class, m_Infomation);
            atom = pInformation.getDocument().getAtomByVarName(var).cloneAtom();
            atom.setScrollIndex(nRow);
            rowAtoms.put(var, atom);
        }
        return atom;
    }
}
