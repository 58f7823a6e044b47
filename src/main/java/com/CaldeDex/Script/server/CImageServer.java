package com.CaldeDex.Script.server;

import com.CaldeDex.ModelDoc.LightJDoc;

/** A script's image object: the encoded bytes of one image, made within a form. */
public class CImageServer {
    // The form the image was made in.
    private final LightJDoc m_Document;
    private byte[] m_LongBinary = null;

    public CImageServer(LightJDoc document) {
        m_Document = document;
    }

    public void setLongBinary(byte[] data) { m_LongBinary = data; }
    public byte[] getLongBinary() { return m_LongBinary; }
}
