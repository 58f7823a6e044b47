package com.bralador.pqcore.topapp.gdi;

import android.graphics.Bitmap;

/** An image held by an atom's attributes; its bitmap is null when the attributes hold none. */
public class ObjectImage {
    private final Bitmap m_Image;

    public ObjectImage(Bitmap image) {
        m_Image = image;
    }

    public Bitmap getImage() {
        return m_Image;
    }
}
