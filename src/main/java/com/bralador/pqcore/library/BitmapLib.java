package com.bralador.pqcore.library;

import android.graphics.BitmapFactory;

/** Sizes of encoded images, read from their headers without decoding the pixels. */
public class BitmapLib {

    private static BitmapFactory.Options getBounds(byte[] data, int offset, int length) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);
        return options;
    }

    /** The image's width; -1 when the bytes are no image. */
    public static int getBitmapOfWidth(byte[] data, int offset, int length) {
        return getBounds(data, offset, length).outWidth;
    }

    /** The image's height; -1 when the bytes are no image. */
    public static int getBitmapOfHeight(byte[] data, int offset, int length) {
        return getBounds(data, offset, length).outHeight;
    }
}
