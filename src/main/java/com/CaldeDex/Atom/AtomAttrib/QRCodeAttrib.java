package com.CaldeDex.Atom.AtomAttrib;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.library.lightGdi.ColorRef;
import com.bralador.pqcore.topapp.CArchiveX;

/** Attributes of the QR code atom: what it does, where its value comes from and goes, its border. */
public class QRCodeAttrib extends Attrib {
    // 0 scans with the camera, 1 shows the QR image of a value.
    private int m_FunctionKind = 1;
    // Kind 0: the variable that receives each scanned value.
    private String m_OutputValue = "";
    // Kind 0: the variable handed with the output variable to the form when the scanner starts.
    private String m_RefProperVar = "";
    // Kind 1: the variable whose value is shown; empty shows the atom's own value.
    private String m_InputValue = "";
    // Kind 1: the colour of the 1 px border.
    private ColorRef m_ColorBorder = new ColorRef(0xFF000000);

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_FunctionKind = ar.getInt("functionKind", 1);
        m_OutputValue = ar.getString("outputValue", "");
        m_RefProperVar = ar.getString("refProperVar", "");
        m_InputValue = ar.getString("inputValue", "");
        m_ColorBorder = new ColorRef(ar.getColor("borderColor", 0xFF000000));
    }

    public int getFunctionKind() { return m_FunctionKind; }
    public String getOutputValue() { return m_OutputValue; }
    public String getRefProperVar() { return m_RefProperVar; }
    public String getInputValue() { return m_InputValue; }
    public ColorRef getColorBorder() { return m_ColorBorder; }
}
