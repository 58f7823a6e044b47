package com.bralador.pqbos.topwebatom;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.topapp.CArchiveX;

/** Attributes of a web atom that can take its content's height: "autoSize". */
public class WebResizableAttrib extends Attrib {
    private boolean m_IsAutoSize = false;

    public WebResizableAttrib() {
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_IsAutoSize = ar.getBoolean("autoSize", false);
    }

    public boolean isAutoSize() {
        return m_IsAutoSize;
    }
}
