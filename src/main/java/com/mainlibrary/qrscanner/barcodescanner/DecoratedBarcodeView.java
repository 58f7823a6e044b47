package com.mainlibrary.qrscanner.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scanner view of a QR code atom (kind 0), named by the layout zxing_capture; its
 * CaptureManager puts what it decodes into the atom.
 */
public class DecoratedBarcodeView extends com.journeyapps.barcodescanner.DecoratedBarcodeView {

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
