/*
 * Tests ModelFragment, which hosts an opened form, at xxhdpi. form joins a frame object, extra
 * top-level entries and atom objects built by atom into form JSON. The @Before step makes every
 * media source play for a minute, so media atoms can report that they are playing. The tests cover
 * opening with data, script and animations; closing by an outside tap; modal children; restoring
 * forms when the activity is recreated; decoding of formAnimation bits; content height; chained
 * open events; and what leaving a form stops.
 */
package com.CaldeDex.ModelDoc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.CaldeDex.Atom.AtomCore.ExtensionScrollAtom;
import com.CaldeDex.Atom.AtomCore.WebMediaAtom;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.CaldeDex.SmartMaker.MainActivity;
import com.CaldeDex.TopEbookAtom.EBookMedia;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ModelFragmentTest {
    /**
     * A value fragment for webmedia atoms whose source only needs to be playable.
     */
    private static final String URL = "\"value\":\"http://127.0.0.1/a.mp3\"";

    @Before
    public void mediaIsPlayable() {
        // The device's media: every source plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static String atom(String type, String var, String rect, String more) {
        // An empty more adds no trailing comma.
        return "{\"type\":\"" + type + "\",\"var\":\"" + var + "\",\"rect\":" + rect + (more.isEmpty() ? "" : "," + more) + "}";
    }

    private static String form(String frame, String rest, String... atoms) {
        // rest must be empty or start with a comma, since it follows the frame object directly.
        return "{\"frame\":{" + frame + "}" + rest + ",\"atoms\":[" + String.join(",", atoms) + "]}";
    }

    private static WebMediaAtom media(LightJDoc doc, String var) { return (WebMediaAtom) doc.getAtomByVarName(var); }

    @Test
    public void formOpensWithItsDataScriptAndAnimationThenAnOutsideTapClosesIt() throws Exception {
        // m1 takes its value from the data entry song through bind, script 34 plays it, and
        // trigger 10 starts a fade on m1 and an emphasis rotation on m2.
        MainActivity activity = FormTestSupport.open(form("\"outClickClose\":true",
                ",\"data\":{\"song\":\"http://127.0.0.1/song.mp3\"},\"script\":{\"34\":[[\"m1\",1]]}"
                        + ",\"animations\":[{\"target\":\"m1\",\"trigger\":10,\"kind\":\"fade\",\"duration\":300}]"
                        + ",\"emphasisAnimations\":[{\"target\":\"m2\",\"trigger\":10,\"kind\":\"rotate\",\"duration\":300}]",
                atom("webmedia", "m1", "[10,10,100,40]", "\"bind\":{\"0\":\"song\"}"), atom("webmedia", "m2", "[10,60,100,40]", "")));
        ModelFragment fragment = activity.getModelFragment();
        LightJDoc doc = fragment.getDocument();
        WebMediaAtom m1 = media(doc, "m1");
        assertEquals("http://127.0.0.1/song.mp3", m1.getValue());
        assertTrue(m1.getIsPlayed());
        assertTrue(doc.isFormOpened());
        assertTrue(m1.getAtomBase().isShown());
        assertTrue(shadowOf(m1.getAtomBase()).getAnimations().get(0) instanceof AlphaAnimation);
        assertTrue(shadowOf(doc.getAtomByVarName("m2").getAtomBase()).getAnimations().get(0) instanceof RotateAnimation);

        // A tap on the fragment's own view, outside any atom, closes the form because of
        // outClickClose; the fragment is removed and m1 stops.
        fragment.getView().performClick();
        FormTestSupport.idle();
        assertTrue(doc.isClosed);
        assertFalse(fragment.isAdded());
        assertFalse(m1.getIsPlayed());
    }

    @Test
    public void aFormWithoutItsOwnStatusBarColourKeepsTheThemes() throws Exception {
        MainActivity activity = FormTestSupport.open(form("", ""));
        // The theme's colour is non-zero, and changeMainModel keeps it because this form sets no
        // status bar colour of its own.
        int theme = activity.getWindow().getStatusBarColor();
        assertNotEquals(0, theme);
        activity.getModelFragment().changeMainModel();
        assertEquals(theme, activity.getWindow().getStatusBarColor());
    }

    /**
     * A message atom's first child is a Button, whose text shows the value.
     */
    private static Button button(LightJDoc doc, String var) { return (Button) doc.getAtomByVarName(var).getAtomBase().getChildAt(0); }

    @Test
    public void aModalChildFromTheTableShowsTheBackdropAndItsValueAndAnOutsideTapReturnsToTheParent() throws Exception {
        // Creating the project folder lets child.json be written where the open script looks.
        File dir = new File(FileLib.getProjectPath("smartapp"));
        dir.mkdirs();
        // Its exit animation is a zoom (bit 22), at whose end the parent is told.
        Files.write(new File(dir, "child.json").toPath(), form("\"outClickClose\":true,\"formAnimation\":4194304", "",
                atom("message", "name", "[0,0,100,40]", "")).getBytes(StandardCharsets.UTF_8));
        // Script 68 opens child.json as MODAL and passes name Kim, which fills the child's name
        // atom.
        MainActivity activity = FormTestSupport.open(form("", ",\"script\":{\"68\":[[\"open\",\"child.json\",\"MODAL\",{\"name\":\"Kim\"}]]}",
                atom("message", "title", "[0,0,100,40]", "\"value\":\"A\"")));
        ModelFragment child = activity.getModelFragment();
        LightJDoc parent = (LightJDoc) child.getDocument().getParentDoc();
        assertEquals("A", button(parent, "title").getText().toString());
        // The modal backdrop is the fragment's background, semi-transparent at alpha 150.
        assertEquals(Color.argb(150, 10, 10, 10), ((ColorDrawable) child.getView().getBackground()).getColor());
        assertEquals("Kim", button(child.getDocument(), "name").getText().toString());

        parent.getAtomByVarName("title").setValue("B", false);   // shown when the parent refreshes
        child.getView().performClick();
        // One second lets the zoom exit animation end, which is when the parent is told and
        // refreshed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(parent, FormTestSupport.document(activity));
        assertFalse(child.isAdded());
        assertEquals("B", button(parent, "title").getText().toString());
    }

    @Test
    public void aRecreatedActivityShowsItsOneRestoredForm() throws Exception {
        Field saved = ModelFragment.class.getDeclaredField("savedModelPath");   // a new process: no form opened yet
        saved.setAccessible(true);
        // The static field is set with a null receiver.
        saved.set(null, null);
        FormTestSupport.open(form("", "", atom("message", "title", "[0,0,100,40]", "\"value\":\"A\"")));
        // recreate destroys the set-up activity and builds a new one from its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        FormTestSupport.idle();
        MainActivity activity = controller.get();
        List<Fragment> forms = activity.getSupportFragmentManager().getFragments();
        // Exactly one fragment after the restore, so the form is not added a second time.
        assertEquals(1, forms.size());
        assertSame(activity.getModelFragment(), forms.get(0));
        assertTrue(forms.get(0).getView().isShown());
        assertEquals("A", button(FormTestSupport.document(activity), "title").getText().toString());
    }

    @Test
    public void aRecreateRestoresEachFormFromItsOwnFileAndAFileThatCannotBeReadOpensNothing() throws Exception {
        File child = new File(FileLib.getProjectPath("smartapp"), "child.json");
        child.getParentFile().mkdirs();
        Files.write(child.toPath(), form("", "", atom("message", "name", "[0,0,100,40]", "")).getBytes(StandardCharsets.UTF_8));
        MainActivity activity = FormTestSupport.open(form("", ",\"script\":{\"5\":[[\"open\",\"child.json\"],[\"open\",\"missing.json\"]]}",
                atom("message", "title", "[0,0,100,40]", "")));
        // The script returns 0 even though missing.json opens nothing.
        assertEquals(0, FormTestSupport.document(activity).executeScript(5, null));
        activity = FormTestSupport.controller.recreate().get();
        FormTestSupport.idle();
        // Two fragments, the parent and child.json, are restored; the missing file added none.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertNotNull(FormTestSupport.document(activity).getAtomByVarName("name"));

        assertTrue(child.delete());                          // the child's file is gone: the form below is shown
        activity = FormTestSupport.controller.recreate().get();
        FormTestSupport.idle();
        // The first fragment, the parent form, is now the current model fragment.
        assertSame(activity.getSupportFragmentManager().getFragments().get(0), activity.getModelFragment());
        assertNotNull(FormTestSupport.document(activity).getAtomByVarName("title"));
    }

    @Test
    public void getFormAnimationsDecodesEachFieldByItsHighestBit() throws Exception {
        MainActivity activity = FormTestSupport.open(form("\"formAnimation\":1", ""));
        // formAnimation 1 gives no animation in any of the four slots.
        assertArrayEquals(new int[4], activity.getModelFragment().getFormAnimations());

        long fast = 2L + (1L << 12) + (1L << 22) + (1L << 32) + (1L << 41) + (1L << 43);
        // Here bits 12 and 22 alone choose the zoom enter and exit; in slow, 3L << 12 also sets
        // bit 13 and 3L << 22 sets bit 23, and the higher bit wins, giving the slide-left pair
        // instead.
        assertArrayEquals(new int[]{R.anim.form_fade_out_fast, R.anim.form_zoom_enter_fast, R.anim.form_zoom_exit_fast, R.anim.form_zoom_enter_fast},
                reopen(activity, fast).getFormAnimations());

        long slow = (3L << 12) + (3L << 22) + (1L << 42) + (3L << 43);
        assertArrayEquals(new int[]{0, R.anim.form_slide_left_in_slow, R.anim.form_slide_left_out_slow, 0},
                reopen(activity, slow).getFormAnimations());
    }

    /**
     * Each call overwrites anim.json and opens it on top, so the result is the newly opened form's
     * fragment.
     */
    private static ModelFragment reopen(MainActivity activity, long formAnimation) throws Exception {
        File file = new File(FileLib.getProjectPath("smartapp"), "anim.json");
        Files.write(file.toPath(), form("\"formAnimation\":" + formAnimation, "").getBytes(StandardCharsets.UTF_8));
        activity.openForm(file.getPath());
        return activity.getModelFragment();
    }

    @Test
    public void contentHeightIsLowestVisibleBottomPlusBottomBarButNeverBelowVisibleHeight() throws Exception {
        // Here the scale is 3. low's bottom is 1400 + 100 = 1500, plus the 80 bottom bar gives
        // 1580; hidden is not visible, and outside starts at x 360, at the form's right edge.
        MainActivity activity = FormTestSupport.open(form(
                "\"formWidth\":360,\"formHeight\":1280,\"statusBarHeight\":50,\"navigationHeight\":100,\"bottomBarHeight\":80", "",
                atom("webmedia", "low", "[0,1400,10,100]", ""),
                atom("webmedia", "hidden", "[0,3000,10,100]", "\"hidden\":true"),
                atom("webmedia", "outside", "[360,4000,10,100]", "")));
        ModelFragment fragment = activity.getModelFragment();
        assertEquals(3f, fragment.getModelView().getAtomViewControl().getScale(), 0f);
        assertEquals(1580 * 3, height(fragment));

        fragment.getDocument().getAtomByVarName("low").setRect(new Rectangle(0, 800, 10, 100));
        fragment.modelViewResize();
        // With low moved to a bottom of 900, 900 + 80 = 980 is below the visible height 1280 − 50
        // − 100 = 1130, so the height is 1130 × 3.
        assertEquals((1280 - 50 - 100) * 3, height(fragment));

        activity = FormTestSupport.open(form("\"formHeight\":1280", "", atom("webmedia", "low", "[0,1400,10,100]", "")), "ebook", true);
        // Opened with the ebook option, the content height is WRAP_CONTENT instead of a computed
        // value.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, height(activity.getModelFragment()));
    }

    private static int height(ModelFragment fragment) {
        return fragment.getModelView().getChildAt(0).getLayoutParams().height;
    }

    @Test
    public void openEventChainStopsAtMinusOne() throws Exception {
        // process.0.68 plays w1 and then 68 returns -1, which stops the rest of the 68 chain, so
        // process.1.68 never plays w2. Event 34 returns -1 before its own w2 step. process.1.37 is
        // on another event and plays w3.
        MainActivity activity = FormTestSupport.open(form("", ",\"script\":{\"process.0.68\":[[\"w1\",1]],\"68\":[[\"return\",-1]],"
                        + "\"process.1.68\":[[\"w2\",1]],\"34\":[[\"return\",-1],[\"w2\",1]],\"process.1.37\":[[\"w3\",1]]}",
                atom("webmedia", "w1", "[0,0,10,10]", URL), atom("webmedia", "w2", "[0,20,10,10]", URL),
                atom("webmedia", "w3", "[0,40,10,10]", URL)));
        LightJDoc doc = FormTestSupport.document(activity);
        assertTrue(media(doc, "w1").getIsPlayed());
        assertFalse(media(doc, "w2").getIsPlayed());
        assertTrue(media(doc, "w3").getIsPlayed());
    }

    @Test
    public void leavingPausesPlayingMediaAndRowCopiesUnlessAutoDisabledAndStopsSpeech() throws Exception {
        // The direct script plays e1, e2, w1 and t1; s1 makes one copy of r for each of the two
        // data rows.
        MainActivity activity = FormTestSupport.open(form("",
                ",\"data\":{\"rows\":[\"a\",\"b\"]},\"script\":{\"direct\":[[\"e1\",1],[\"e2\",1],[\"w1\",1],[\"t1\",1]]}",
                atom("ebookmedia", "e1", "[0,0,10,10]", "\"value\":\"@PATH/a.mp3\""),
                atom("ebookmedia", "e2", "[0,20,10,10]", "\"value\":\"@PATH/b.mp3\",\"autoDisabled\":true"),
                atom("webmedia", "w1", "[0,40,10,10]", URL),
                atom("scroll", "s1", "[0,60,100,100]", "\"dataNode\":\"rows\""),
                atom("webmedia", "r", "[0,70,10,10]", URL + ",\"bind\":{\"1\":\"s1\"}"),
                atom("tts", "t1", "[0,200,10,10]", "\"value\":\"hello\"")));
        LightJDoc doc = FormTestSupport.document(activity);
        ExtensionScrollAtom s1 = (ExtensionScrollAtom) doc.getAtomByVarName("s1");
        for (int row = 0; row < 2; row++) {
            // getAtomCore gives row's copy of r, and action 1 plays it on that row.
            WebMediaAtom copy = (WebMediaAtom) s1.getAtomCore(row, "r", false);
            copy.action(1, null, new CVariantX());
            assertTrue(copy.getIsPlayed() && copy.getScrollIndex() == row);
        }
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Speech waits for a successful engine init, after which the queued text is spoken.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello", tts.getLastSpokenText());
        EBookMedia e1 = (EBookMedia) doc.getAtomByVarName("e1");
        EBookMedia e2 = (EBookMedia) doc.getAtomByVarName("e2");
        assertTrue(e1.getMediaControl().getIsPlaying() && e2.getMediaControl().getIsPlaying() && media(doc, "w1").getIsPlayed());

        // Closing pauses e1 but not e2, which has autoDisabled, stops w1 and every row copy, and
        // stops speech.
        doc.closeForm();
        FormTestSupport.idle();
        assertFalse(e1.getMediaControl().getIsPlaying());
        assertTrue(e2.getMediaControl().getIsPlaying());
        assertFalse(media(doc, "w1").getIsPlayed());
        for (int row = 0; row < 2; row++) assertFalse(((WebMediaAtom) s1.getAtomCore(row, "r", false)).getIsPlayed());
        assertTrue(tts.isStopped());
    }
}
