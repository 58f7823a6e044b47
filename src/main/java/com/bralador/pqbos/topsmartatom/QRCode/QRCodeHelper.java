package com.bralador.pqbos.topsmartatom.QRCode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** Draws the QR code of a value (zxing core) into the image view of a QR code atom. */
public class QRCodeHelper {
    private final ImageView m_ImageView;
    private final Atom m_Atom;

    public QRCodeHelper(Context context, ImageView imageView, Atom atom) {
        m_ImageView = imageView;
        m_Atom = atom;
    }

    /**
     * Shows the QR code of value at width x height pixels (more when the code needs more); an
     * empty value shows nothing, a value too long for a QR code is told in a toast.
     */
    public void GetQRCodeImage(int width, int height, String value) {
        if (value.isEmpty()) {
            m_ImageView.setImageBitmap(null);
            return;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            m_ImageView.setImageBitmap(null);
            m_Atom.getInformation().showToast(e.getMessage());
            return;
        }

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        m_ImageView.setImageBitmap(bitmap);
    }
}
