/*
 * Tests QRCodeAtom through a six-atom form. Generating atoms, functionKind 1, must show a QR
 * bitmap that ZXing decodes back to their text, and the scanning atom, functionKind 0, must take a
 * decoded result into its own value and into its output atom. scan imitates the camera's decoder
 * by posting a decode-succeeded message to the BarcodeView's private result handler, so no camera
 * frames are needed. Each test opens a new form, and images are read from each atom's first child
 * ImageView.
 */
package com.CaldeDex.Atom.AtomCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.CaldeDex.ModelDoc.LightJDoc;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.CaldeDex.SmartMaker.MainActivity;
import com.bralador.pqandroid.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.mainlibrary.qrscanner.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAtomTest {
    // qrGen shows its own value, qrIn the data "code", qrNum the number "num", qrBig is over the
    // size cap; qrScan scans into qrOut, which shows what it gets.
    private static final String FORM = "{\"data\":{\"code\":\"from data\",\"num\":42},\"atoms\":["
            + "{\"type\":\"qrcode\",\"var\":\"qrGen\",\"rect\":[0,0,200,200],\"value\":\"hello QR\",\"functionKind\":1},"
            + "{\"type\":\"qrcode\",\"var\":\"qrIn\",\"rect\":[0,210,200,200],\"value\":\"own\",\"functionKind\":1,\"inputValue\":\"code\"},"
            + "{\"type\":\"qrcode\",\"var\":\"qrNum\",\"rect\":[210,420,100,100],\"functionKind\":1,\"inputValue\":\"num\"},"
            + "{\"type\":\"qrcode\",\"var\":\"qrBig\",\"rect\":[0,420,600,600],\"value\":\"big\",\"functionKind\":1},"
            + "{\"type\":\"qrcode\",\"var\":\"qrScan\",\"rect\":[210,0,200,200],\"functionKind\":0,\"outputValue\":\"qrOut\"},"
            + "{\"type\":\"qrcode\",\"var\":\"qrOut\",\"rect\":[210,210,200,200],\"functionKind\":1}]}";

    private static LightJDoc open() throws Exception {
        return FormTestSupport.document(FormTestSupport.open(FORM));
    }

    private static Bitmap image(LightJDoc doc, String var) {
        // The cast assumes that a drawable, once set, is a bitmap; no drawable yet gives null.
        ImageView view = (ImageView) doc.getAtomByVarName(var).getAtomBase().getChildAt(0);
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // The pixels are copied row by row with stride w into an ARGB int array; QRCodeReader
        // throws if it finds no code.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
    }

    /** What the camera's decoder thread does with a decoded frame. */
    private static void scan(LightJDoc doc, String var, Result result) throws Exception {
        // The scanner view is found by its ZXing id inside the atom's base view.
        DecoratedBarcodeView scanner = doc.getAtomByVarName(var).getAtomBase().findViewById(R.id.zxing_barcode_scanner);
        // resultHandler is private in BarcodeView, so reflection reaches the handler that decoded
        // frames are sent to.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(scanner.getBarcodeView());
        // The message carries the decode-succeeded id and a BarcodeResult with no source image, as
        // the decoder thread would post.
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(result, null)).sendToTarget();
        // Idling delivers the message on the main looper before the test checks values.
        FormTestSupport.idle();
    }

    @Test
    public void kindOneShowsTheQrImageOfItsValue() throws Exception {
        LightJDoc doc = open();
        assertEquals("hello QR", decode(image(doc, "qrGen")).getText());

        doc.getAtomByVarName("qrGen").setValue("새 값 2");
        FormTestSupport.idle();
        // The Korean text decodes back unchanged, so the generated code keeps characters outside
        // ASCII.
        assertEquals("새 값 2", decode(image(doc, "qrGen")).getText());
    }

    @Test
    public void kindZeroScansACodeIntoItsValueAndItsOutputVariable() throws Exception {
        // The speaker: the scanner's beep on a result is a 100 ms sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        LightJDoc doc = open();
        // qrOut has no value at first, so it shows no image.
        assertNull(image(doc, "qrOut"));

        // The scanned result is the decoded content of qrGen's image, "hello QR".
        scan(doc, "qrScan", decode(image(doc, "qrGen")));

        assertEquals("hello QR", doc.getAtomByVarName("qrScan").getValue());
        assertEquals("hello QR", doc.getAtomByVarName("qrOut").getValue());
        assertEquals("hello QR", decode(image(doc, "qrOut")).getText());
        // The output, changed since, is not written again by a refresh of the scanner.
        doc.getAtomByVarName("qrOut").setValue("edited");
        // The output keeps "edited" after the refresh, so the scan result is written to it only
        // when a scan arrives.
        doc.getAtomByVarName("qrScan").getAtomBase().refresh();
        assertEquals("edited", doc.getAtomByVarName("qrOut").getValue());

        // The scanner goes on: the next code replaces the value.
        scan(doc, "qrScan", decode(image(doc, "qrIn")));
        // qrIn's image encodes its data value, so the second scan writes "from data" over the
        // edit.
        assertEquals("from data", doc.getAtomByVarName("qrOut").getValue());
    }

    @Test
    public void withoutTheCameraPermissionTheCameraStaysClosedAndIdleMinutesOnBatteryLeaveTheFormOpen() throws Exception {
        // A registered camera lets the scanner try to open one, so a closed camera means it was
        // held back by the permission.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        MainActivity activity = FormTestSupport.open(FORM);
        LightJDoc doc = FormTestSupport.document(activity);
        BarcodeView camera = ((DecoratedBarcodeView) doc.getAtomByVarName("qrScan").getAtomBase().findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        assertTrue(camera.isCameraClosed());
        // The camera is asked for once, by the atom's view (request 1), not again by the capture.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied: the dialog's pause and resume leave the camera closed.
        FormTestSupport.controller.pause();
        // The result is delivered between pause and resume, as happens when a permission dialog
        // covers the activity.
        activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        FormTestSupport.controller.resume();
        FormTestSupport.idle();
        assertTrue(camera.isCameraClosed());

        // EXTRA_PLUGGED 0 means not charging; six idle minutes on battery must neither finish the
        // activity nor hide the scanner.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertFalse(activity.isFinishing());
        assertTrue(camera.isShown());

        // Granted: the next resume opens the camera, and scans reach the atom and its output.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The pause and resume after the grant are what open the camera.
        FormTestSupport.controller.pause().resume();
        FormTestSupport.idle();
        assertFalse(camera.isCameraClosed());
        scan(doc, "qrScan", decode(image(doc, "qrGen")));
        assertEquals("hello QR", doc.getAtomByVarName("qrOut").getValue());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aboveThreeHundredThousandPixelsTheImageIs547Square() throws Exception {
        LightJDoc doc = open();
        Bitmap big = image(doc, "qrBig");
        // 600x600 is 360000 pixels, over the cap, and is drawn at 547 square, 299209 pixels, just
        // under 300000; qrGen's 200x200, 40000 pixels, keeps its size.
        assertEquals(547, big.getWidth());
        assertEquals(547, big.getHeight());
        assertEquals("big", decode(big).getText());
        assertEquals(200, image(doc, "qrGen").getWidth());
    }

    @Test
    public void anInputVariableIsShownInsteadOfTheOwnValueAndBecomesIt() throws Exception {
        LightJDoc doc = open();
        // qrIn's own value "own" is replaced: the image and the value both take the data entry
        // "code".
        assertEquals("from data", decode(image(doc, "qrIn")).getText());
        assertEquals("from data", doc.getAtomByVarName("qrIn").getValue());
        // A number is shown as its text (and the form settles: open() idled the looper).
        assertEquals("42", decode(image(doc, "qrNum")).getText());
    }
}
