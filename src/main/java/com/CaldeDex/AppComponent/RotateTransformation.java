/*
 * Rotates each bitmap Glide loads by a fixed angle and ignores the requested output size. Glide
 * treats two instances as the same transformation for memory and disk caching when their degrees
 * match, so equals, hashCode and updateDiskCacheKey are all built from ID and m_Degrees.
 */
package com.CaldeDex.AppComponent;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** A Glide transformation turning the loaded bitmap clockwise by the given degrees. */
public class RotateTransformation extends BitmapTransformation {
    private static final String ID = "com.CaldeDex.AppComponent.RotateTransformation";

    private final int m_Degrees;

    public RotateTransformation(int degrees) {
        m_Degrees = degrees;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // rotateImage hands back the same bitmap for 0 degrees.
        return TransformationUtils.rotateImage(toTransform, m_Degrees);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The degrees follow the ID as 4 big-endian bytes, so 90 and 270 give different disk cache
        // keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(m_Degrees).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RotateTransformation && ((RotateTransformation) o).m_Degrees == m_Degrees;
    }

    @Override
    public int hashCode() {
        // This agrees with equals, since equal degrees give equal hashes.
        return ID.hashCode() * 31 + m_Degrees;
    }
}
