/*
 * Hosts a QR code atom in one of two modes chosen by the attribute's function kind. Kind 0 embeds
 * a camera barcode scanner: the constructor asks for permission, and initQRView inflates and sizes
 * the scanner and starts a CaptureManager tied to the atom. Lifecycle and visibility changes then
 * pause or resume the scanner. Kind 1 shows a generated QR image: initStyle adds the ImageView,
 * and refreshAtomValue feeds the text to QRCodeHelper. m_DisplayValue holds the last value
 * handled, so refreshes act only on change.
 */
package com.CaldeDex.Atom.AtomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.QRCodeAttrib;
import com.CaldeDex.Atom.AtomCore.QRCodeAtom;
import com.CaldeDex.ModelDoc.JobInformation;
import com.CaldeDex.ModelDoc.LightJDoc;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.library.PermissionLib;
import com.bralador.pqbos.topatom.extra.Information;
import com.bralador.pqbos.topsmartatom.QRCode.QRCodeHelper;
import com.mainlibrary.qrscanner.barcodescanner.CaptureManager;
import com.mainlibrary.qrscanner.barcodescanner.DecoratedBarcodeView;

public class QRCodeofAtom extends AtomBase {
    //=============================================================================================
    //  member variable of class
    //=============================================================================================
    private ImageView   m_ImageView;
    private QRCodeHelper        m_QrCodeHelper;
    private CaptureManager      m_Capture;

    private DecoratedBarcodeView    m_BarcodeScannerView;
    /**
     * Last value pushed out (kind 0) or drawn (kind 1); it starts empty.
     */
    private String              m_DisplayValue;

    //=============================================================================================
    //  Member method of class
    //=============================================================================================
    public  QRCodeofAtom(Context context, LifecycleOwner lifecycleOwner, QRCodeAtom atom)
    {
        super(context, lifecycleOwner, atom);
        m_DisplayValue = "";

        m_ImageView= new ImageView(context);
        // The helper gets the ImageView at construction, although initStyle attaches that view to
        // the layout only in kind 1.
        m_QrCodeHelper = new QRCodeHelper(context, m_ImageView,atom);

        QRCodeAttrib attrib = TypeX.convert(QRCodeAttrib.class, m_AtomCore.getAttrib());
        // function kind 0: scan mode, needs the camera permission
        if(attrib.getFunctionKind() == 0)
        {
            if (!PermissionLib.CheckPermission(1))
                PermissionLib.getPermission(1);
        }

        m_IsCreated = true;

        initQRView();
    }

    public void initQRView()
    {
        QRCodeAtom      qrCodeAtom = TypeX.convert(QRCodeAtom.class, m_AtomCore);
        QRCodeAttrib    atomAttrib = TypeX.convert(QRCodeAttrib.class, m_AtomCore.getAttrib());

        LightJDoc document = TypeX.convert(JobInformation.class, qrCodeAtom.getInformation()).getDocument();

        //  카메라를 켜야 하는 경우,
        if(atomAttrib.getFunctionKind() == 0)
        {
            Activity activity = TypeX.convert(Activity.class, getContext());

            m_BarcodeScannerView = initializeContent();

            float realScale = GraphicLib.s_realScale;

            // The scanner is laid out at atom size times s_realScale and shrunk back by
            // 1/s_realScale from the top-left corner; for example, scale 2 with a 200x100 atom
            // lays out at 400x200 and shows at 200x100.
            m_BarcodeScannerView.setScaleX(1f/realScale);
            m_BarcodeScannerView.setScaleY(1f/realScale);
            m_BarcodeScannerView.setPivotX(0);
            m_BarcodeScannerView.setPivotY(0);
            m_BarcodeScannerView.setLayoutParams(new FrameLayout.LayoutParams((int)(qrCodeAtom.getWidth()*realScale),
                    (int)(qrCodeAtom.getHeight()*realScale)));

            m_Capture     = new CaptureManager(activity, m_BarcodeScannerView);
            // Capture settings are read from the hosting activity's intent and its extras.
            m_Capture.initializeFromIntent(activity.getIntent(), activity.getIntent().getExtras());
            m_Capture.decode();
            m_Capture.setM_QRCodeAtom(qrCodeAtom);
            document.excuteQRCodeAtomAction(atomAttrib.getOutputValue(), atomAttrib.getRefProperVar(), -1);
            m_BarcodeScannerView.resume();
        }
        else
        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(1, atomAttrib.getColorBorder().getARGB());

            setBackground(drawable);
        }
    }

    @Override
    public void onResumeProc()
    {
        // Pausing and then resuming restarts the capture after the screen comes back.
        if(m_Capture != null)
        {
            m_Capture.onPause();
            m_Capture.onResume();
        }
    }

    @Override
    public void onDestroyProc()
    {
        super.onDestroyProc();
        if(m_Capture != null)
        {
            m_Capture.onPause();
        }
    }

    @Override
    protected void initStyle()
    {
        super.initStyle();
        QRCodeAttrib attrib = TypeX.convert(QRCodeAttrib.class, m_AtomCore.getAttrib());

        // function kind 1: the QR image is generated and shown
        if (attrib.getFunctionKind() == 1)
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            this.addView(m_ImageView, params);
        }
    }

    /**
     * This method will override in case of you need to change the contentView
     */
    protected DecoratedBarcodeView initializeContent() {
        LayoutInflater.from(getContext()).inflate(R.layout.zxing_capture,this, true);
        DecoratedBarcodeView barcodeView = findViewById(R.id.zxing_barcode_scanner);
        return barcodeView;
    }

    @Override
    public void refresh() {
        super.refresh();
        this.refreshAtomValue();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(m_Capture != null)
        {
            // Only GONE pauses the scanner; VISIBLE and INVISIBLE both resume it.
            if(visibility == GONE)
            {
                m_Capture.onPause();
            }
            else
            {
                m_Capture.onResume();
            }
        }
    }

    public void refreshAtomValue()
    {
        QRCodeAttrib atomAttrib = TypeX.convert(QRCodeAttrib.class, m_AtomCore.getAttrib());

        Information info = m_AtomCore.getInformation();

        // In kind 0 a newly scanned value is copied once per change to the variable named by the
        // output value.
        if (atomAttrib.getFunctionKind() == 0)
        {
            String value = StringLib.toString(m_AtomCore.getValue());
            String targetName = atomAttrib.getOutputValue();

            if (!m_DisplayValue.equals(value))
            {
                m_DisplayValue = value;
                info.setValue(targetName, value, true);
            }
        }
        else
        {
            String varName = atomAttrib.getInputValue();
            String value = "";

            // An empty input variable name means the atom's own value is encoded; otherwise the
            // named variable's value is read and written back into the atom before drawing.
            if (varName.isEmpty())
            {
                value = StringLib.toString(m_AtomCore.getValue());
            }
            else
            {
                value = StringLib.toString(info.getValue(varName, true));
            }

            if (m_DisplayValue != value)
            {
                m_DisplayValue = value;
                m_AtomCore.setValue(value);

                viewQrImage(value);
            }
        }
    }

    public void viewQrImage(String value)
    {
        int width = m_AtomCore.getWidth();
        int height = m_AtomCore.getHeight();
        // Any area above 300000 is capped to a 547x547 image, whose area is 299209; for example,
        // 600x600 (360000) becomes 547x547, while 500x500 stays as it is.
        if(width * height > 300000) {
            width = 547;
            height = 547;
        }
        m_QrCodeHelper.GetQRCodeImage(width, height, value);
    }
}
