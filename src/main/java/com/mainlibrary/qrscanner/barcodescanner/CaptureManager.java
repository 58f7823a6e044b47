package com.mainlibrary.qrscanner.barcodescanner;

import android.app.Activity;

import com.CaldeDex.Atom.AtomCore.QRCodeAtom;
import com.bralador.pqbos.library.PermissionLib;
import com.journeyapps.barcodescanner.BarcodeResult;

/**
 * The capture of a QR code atom (kind 0), inside a form: a decoded result becomes the atom's
 * value (its view then copies it to the output variable) instead of finishing the activity, and
 * the scanner goes on to the next code. The form owns the activity: no inactivity timer finishes
 * it, and the camera permission is asked for by the atom's view alone.
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {
    private final DecoratedBarcodeView m_BarcodeView;
    private QRCodeAtom m_QRCodeAtom;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        m_BarcodeView = barcodeView;
    }

    public void setM_QRCodeAtom(QRCodeAtom qrCodeAtom) {
        m_QRCodeAtom = qrCodeAtom;
    }

    /** Resumes the barcode view only, and only while the camera permission is held. */
    @Override
    public void onResume() {
        if (PermissionLib.CheckPermission(1))
            m_BarcodeView.resume();
    }

    /** Runs on the main thread after the capture callback paused the camera for the result. */
    @Override
    protected void returnResult(BarcodeResult rawResult) {
        m_QRCodeAtom.setValue(rawResult.getText(), true);

        m_BarcodeView.resume();
        decode();
    }
}
