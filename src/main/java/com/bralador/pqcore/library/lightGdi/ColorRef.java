package com.bralador.pqcore.library.lightGdi;

/** A colour of a form file, as one ARGB value. */
public class ColorRef {
    private final int m_ARGB;

    public ColorRef(int argb) { m_ARGB = argb; }
    public int getARGB() { return m_ARGB; }
}
