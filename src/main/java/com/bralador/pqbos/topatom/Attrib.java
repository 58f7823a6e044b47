package com.bralador.pqbos.topatom;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/** Base of every atom's attributes: each kind reads its own keys of the atom's object in serialize. */
public class Attrib {
    private CArchiveX m_Archive = new CArchiveX(null);
    private String m_ProperVar = "";
    private boolean m_Hidden = false;

    public void serialize(CArchiveX ar) throws PQSerializeException {
        m_Archive = ar;
        m_ProperVar = ar.getString("var", "");
        m_Hidden = ar.getBoolean("hidden", false);
    }

    /** Copies every attribute of src by reading src's object again. */
    public void assignCopy(Attrib src) {
        try {
            serialize(src.m_Archive);
        } catch (PQSerializeException e) {
            e.printStackTrace();
        }
    }

    public String getProperVar() { return m_ProperVar; }
    public boolean isHidden() { return m_Hidden; }
}
