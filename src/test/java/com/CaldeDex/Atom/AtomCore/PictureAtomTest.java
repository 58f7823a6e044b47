/*
 * Tests PictureAtom under Robolectric with native graphics. Before each test the FileProvider path
 * cache is emptied, a stub HTTP server is started, and a two-picture form is opened against that
 * server, with pic1 kept as m_Pic. The helpers make solid blue PNGs, write them into the cache
 * folder, decode bytes, and read the bitmap that an atom's first child ImageView shows. call and
 * property drive the atom through script action 10 and property codes; call keeps the action's
 * result in m_Result. waitFor polls between looper idles, for loads and uploads that finish off
 * the main thread.
 */
package com.CaldeDex.Atom.AtomCore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.CaldeDex.AppComponent.FileServiceManager;
import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.Atom.AtomAttrib.PictureAttrib;
import com.CaldeDex.ModelDoc.LightJDoc;
import com.CaldeDex.Script.server.CImageServer;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.CaldeDex.SmartMaker.MainActivity;
import com.bralador.lib.library.FileLib;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAtomTest {
    // pic1 takes files; pic2 shows pic1's saved image turned 90 degrees, its height following it.
    private static final String FORM = "{\"script\":{\"68\":[[\"save\"]]},\"atoms\":["
            + "{\"type\":\"picture\",\"var\":\"pic1\",\"rect\":[0,0,200,150],\"defaultInputType\":6,\"picturePath\":\"/photos/\",\"borderStyle\":2,\"borderRadius\":8},"
            + "{\"type\":\"picture\",\"var\":\"pic2\",\"rect\":[0,160,200,50],\"pictureType\":5,\"rotateType\":1}]}";

    private StubServer m_Server;
    private MainActivity m_Activity;
    private LightJDoc m_Doc;
    private PictureAtom m_Pic;

    @Before
    public void open() throws Exception {
        // FileProvider keeps its folders for the process; each test is a new device with new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is made accessible and then read and cleared with
        // a null receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        m_Server = StubServer.start(0);
        // The stub server's port is read back with getPort, so smartServerUrl points the form's
        // uploads and downloads at this server.
        m_Activity = FormTestSupport.open(FORM, "smartServerUrl", "http://127.0.0.1:" + m_Server.getPort() + "/");
        m_Doc = FormTestSupport.document(m_Activity);
        // m_Pic is pic1, the picture that takes files; pic2 is looked up only in the first test.
        m_Pic = (PictureAtom) m_Doc.getAtomByVarName("pic1");
    }

    @After
    public void stop() { m_Server.stop(); }

    /**
     * The bitmap is filled with one colour so that only its size matters; a decoded result has
     * exactly w by h pixels.
     */
    private static byte[] png(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writing to an existing name replaces its bytes, so tests can reuse names such as src.png.
     */
    private File file(String name, byte[] data) throws Exception {
        File file = new File(m_Activity.getCacheDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * BitmapFactory returns null for bytes that are not an image, so a bad result fails later on
     * getWidth.
     */
    private static Bitmap decode(byte[] data) { return BitmapFactory.decodeByteArray(data, 0, data.length); }

    /**
     * Returns null when the ImageView has no drawable or a drawable that is not a bitmap.
     */
    private static Bitmap shown(Atom atom) {
        ImageView view = (ImageView) atom.getAtomBase().getChildAt(0);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Holds the value of the last call's result; each call overwrites it.
     */
    private Object m_Result;

    /** A script's image action: [10, actionId, args...]. */
    private int call(Object... args) {
        CVariantX[] params = new CVariantX[args.length + 1];
        params[0] = new CVariantX(10);
        for (int i = 0; i < args.length; i++) params[i + 1] = new CVariantX(args[i]);
        CVariantX result = new CVariantX();
        // The return code is the action's status: the tests read 0 as done and 7 when a stored
        // value has no bytes to crop.
        int rc = m_Pic.action(10, params, result);
        m_Result = result.getValue();
        return rc;
    }

    private Object property(int code) {
        CVariantX result = new CVariantX();
        // The index argument is null because each property read here is a single value.
        m_Pic.getProperty(code, null, result);
        return result.getValue();
    }

    @Test
    public void aPickedImageIsShownSavedUploadedAndShownFromTheServer() throws Exception {
        // Before a pick the atom already shows a 48-pixel-wide bitmap, and the wait below watches
        // for that width to change.
        assertEquals(48, shown(m_Pic).getWidth());
        // A click on the empty picture asks the system to pick content for a result, as
        // defaultInputType 6 sets.
        m_Pic.getAtomBase().getChildAt(0).performClick();
        Intent asked = shadowOf(m_Activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());

        byte[] data = png(40, 20);
        // The pick result is handed back as a file URI, the way a picker would return it.
        shadowOf(m_Activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("pick.png", data))));
        FormTestSupport.idle();
        String value = (String) m_Pic.getValue();
        // The value joins a remote name, the local file name and the byte count with $, so it ends
        // in .png$pick.png$ and the PNG's length.
        assertTrue(value, value.endsWith(".png$pick.png$" + data.length));
        waitFor(() -> shown(m_Pic) != null && shown(m_Pic).getWidth() != 48);

        // Script event 68 runs save, which uploads the picked bytes; the request's local field
        // carries the picked file name.
        m_Doc.executeScript(68, null);
        waitFor(() -> !m_Server.messages("/upload.do").isEmpty());
        assertEquals("pick.png", m_Server.messages("/upload.do").get(0).get("local"));

        Atom pic2 = m_Doc.getAtomByVarName("pic2");
        // pic2 gets pic1's value, so it loads the uploaded image from the server rather than from
        // a local file.
        pic2.setValue(value);
        waitFor(() -> shown(pic2) != null && shown(pic2).getHeight() > shown(pic2).getWidth());
        // rotateType 1 turns the 40x20 image into 20x40; fitted to pic2's width of 200, the height
        // becomes 40 × 200 / 20 = 400, replacing the rect's 50.
        assertEquals(400, pic2.getHeight());

        // Once the atom holds an image, a click opens a viewer instead of the picker.
        m_Pic.getAtomBase().getChildAt(0).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(m_Activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theImageViewOfAnUnsavedPickShowsItsBytes() throws Exception {
        m_Pic.getAtomBase().getChildAt(0).performClick();
        Intent asked = shadowOf(m_Activity).getNextStartedActivityForResult().intent;
        byte[] data = png(30, 10);
        File picked = file("unsaved.png", data);
        shadowOf(m_Activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file is deleted before the viewer opens, so the bytes read back below can
        // only come from the atom's own copy.
        assertTrue(picked.delete());
        m_Pic.getAtomBase().getChildAt(0).performClick();
        Uri uri = shadowOf(m_Activity).getNextStartedActivity().getData();
        // The viewer gets a content URI, served through FileProvider, rather than the deleted file
        // path.
        assertEquals("content", uri.getScheme());
        try (InputStream in = m_Activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of looper idle plus a 50 ms sleep, about ten seconds, and the final
        // assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            FormTestSupport.idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theValueIsRemoteLocalAndSizeAndTheFileNameTheLocalOne() throws Exception {
        // PNG bytes under a .jpg name: the value keeps the local file's extension.
        File shot = file("shot.jpg", png(10, 10));
        m_Pic.setImageFile(null, Uri.fromFile(shot), null);
        // picturePath /photos/ becomes the prefix photos/ without the leading slash, followed by a
        // 20-digit name, then $shot.jpg$ and the file length.
        assertTrue(((String) m_Pic.getValue()).matches("photos/\\d{20}\\.jpg\\$shot\\.jpg\\$" + shot.length()));
        // Property 9 gives the local file name and property 11 gives the picked file's full path.
        assertEquals("shot.jpg", property(9));
        assertEquals(shot.getPath(), property(11));
    }

    @Test
    public void cropIsClampedToTheImage() throws Exception {
        m_Pic.setImageFile(null, Uri.fromFile(file("src.png", png(100, 80))), null);
        // Each case is x, y, w, h and then the expected width and height on a 100x80 image. For
        // example, x 20 with w 100 is clamped to 100 − 20 = 80 wide, and y 60 with h 40 to 80 − 60
        // = 20 high.
        int[][] cases = {{10, 10, 30, 20, 30, 20}, {20, 10, 100, 50, 80, 50}, {10, 60, 50, 40, 50, 20}, {50, 50, 80, 80, 50, 30}};
        for (int[] c : cases) {
            assertEquals(0, call(1147, c[0], c[1], c[2], c[3]));
            // Action 1147 returns the cropped image in the result as a CImageServer, whose bytes
            // are decoded here.
            Bitmap crop = decode(((CImageServer) m_Result).getLongBinary());
            assertEquals(c[4] + "x" + c[5], crop.getWidth() + "x" + crop.getHeight());
        }
        // Cropping leaves the atom's own bytes alone: they still decode 100 wide.
        assertEquals(100, decode(m_Pic.getSaveData()).getWidth());
        m_Pic.setValue("photos/b.png$b.png$3");              // a stored value: no bytes to crop
        // With only a stored value and no bytes in hand, the crop returns 7.
        assertEquals(7, call(1147, 0, 0, 1, 1));
    }

    @Test
    public void resizeToASizeOrByAPercent() throws Exception {
        m_Pic.setImageFile(null, Uri.fromFile(file("src.png", png(100, 80))), null);
        // Action 1197 with two arguments resizes to that width and height; with one argument it
        // scales by that percent.
        call(1197, 40, 30);
        Bitmap sized = decode(m_Pic.getSaveData());
        assertEquals("40x30", sized.getWidth() + "x" + sized.getHeight());
        // After a resize the local name in the value becomes crop.png and the size becomes the new
        // byte count.
        assertTrue(((String) m_Pic.getValue()).endsWith("$crop.png$" + m_Pic.getSaveData().length));

        call(1197, 50);
        Bitmap half = decode(m_Pic.getSaveData());
        // 50 percent of 40x30 gives 20x15.
        assertEquals("20x15", half.getWidth() + "x" + half.getHeight());

        // At 100 percent the image keeps its size and the action still returns 0.
        assertEquals(0, call(1197, 100));                    // the same size
        Bitmap same = decode(m_Pic.getSaveData());
        assertEquals("20x15", same.getWidth() + "x" + same.getHeight());
    }

    @Test
    public void propertyCodesMapToTheirMeaning() throws Exception {
        // Each pair is a code set through property 8 and the input type then read back by property
        // 851; code 7, unlike the other three, reads back as 1.
        int[][] inputTypes = {{1360, 2}, {1361, 6}, {1009, 3}, {7, 1}};
        for (int[] t : inputTypes) {
            m_Pic.setProperty(8, null, new CVariantX(t[0]));
            assertEquals(t[1], property(851));
        }
        // Property 0 keeps a URL as given, upper-case scheme included, and returns it from
        // property 203.
        m_Pic.setProperty(0, null, new CVariantX("HTTP://127.0.0.1/a.png"));
        assertEquals("HTTP://127.0.0.1/a.png", property(203));
        m_Pic.setProperty(203, null, new CVariantX("photos/b.png$b.png$3"));
        // A stored value set through 203 gives property 11 its local-name part, b.png.
        assertEquals("b.png", property(11));
        // An unknown property code, 99, is refused with 3.
        assertEquals(3, m_Pic.setProperty(99, null, new CVariantX(1)));

        // The clone has its own attribute object: setting 1361 on the copy makes the copy 6, while
        // m_Pic still reads 1 from the loop's last code, 7.
        PictureAtom copy = (PictureAtom) m_Pic.cloneAtom();
        copy.setProperty(8, null, new CVariantX(1361));
        assertEquals(6, ((PictureAttrib) copy.getAttrib()).getDefaultInputType());
        assertEquals(1, property(851));
    }

    @Test
    public void saveTakesTheValueBytesThenTheCacheThenTheDownload() throws Exception {
        // out.png is in the project folder, which the @PATH prefix in save paths stands for, in
        // either letter case.
        File out = new File(FileLib.getProjectPath("smartapp"), "out.png");
        byte[] a = png(3, 3), b = png(4, 4), c = png(5, 5);
        m_Pic.setImageFile(null, Uri.fromFile(file("b.png", b)), null);
        // Action 1134 saves the picked file's bytes, b, to the given path.
        assertEquals(0, call(1134, "@PATH/out.png"));
        assertArrayEquals(b, Files.readAllBytes(out.toPath()));

        // Bytes set as the value are saved ahead of the picked file's bytes.
        m_Pic.setValue(a);
        m_Pic.saveProc("@path/out.png");
        assertArrayEquals(a, Files.readAllBytes(out.toPath()));

        // c is put on the stub server first, so a stored value naming photos/c.png can only be
        // saved by downloading it.
        assertTrue(FileServiceManager.fileUplod(HttpManager.SmartserverUrl, "photos", "c.png", "c.png", c));
        m_Pic.setValue("photos/c.png$c.png$" + c.length);
        m_Pic.saveProc("@PATH/out.png");
        assertArrayEquals(c, Files.readAllBytes(out.toPath()));
        // The downloaded bytes also become the atom's save data.
        assertArrayEquals(c, m_Pic.getSaveData());

        File plain = new File(m_Activity.getCacheDir(), "plain.png");
        // A plain path without the @PATH prefix writes no file.
        m_Pic.saveProc(plain.getPath());
        assertFalse(plain.exists());
    }
}
