package com.CaldeDex.Atom.AtomAttrib;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.topapp.CArchiveX;

/** Attributes of the NFC atom: the variable that receives each tag's message. */
public class NfcAttrib extends Attrib {
    private String m_OutputValue = "";

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_OutputValue = ar.getString("outputValue", "");
    }

    public String getOutputValue() { return m_OutputValue; }
}
