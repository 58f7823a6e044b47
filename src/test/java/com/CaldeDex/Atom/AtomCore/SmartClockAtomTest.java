/*
 * Tests SmartClockAtom's analog clock. open builds a one-clock form whose square side is nWidth,
 * 200 by default, plus extra attributes that start with a comma. assertHands reads the rotation of
 * the hour, minute and second hand views to within 0.01 degrees. The tests cover the pixel size,
 * the time from the time attribute and from the value, rejected time strings, the face image, and
 * that ticking stops when the form closes.
 */
package com.CaldeDex.Atom.AtomCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.CaldeDex.SmartMaker.FormTestSupport;
import com.bralador.lib.VectorAnalogClock.VectorAnalogClock;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmartClockAtomTest {
    // A 2x2 red PNG.
    private static final String FACE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    private static SmartClockAtom open(String attribs) throws Exception { return open(200, attribs); }

    private static SmartClockAtom open(int nWidth, String attribs) throws Exception {
        // The value is empty, so the clock starts at its time attribute or at the calendar time.
        String form = "{\"atoms\":[{\"type\":\"clock\",\"var\":\"clock\",\"rect\":[10,10," + nWidth + "," + nWidth + "],\"value\":\"\"" + attribs + "}]}";
        return (SmartClockAtom) FormTestSupport.document(FormTestSupport.open(form)).getAtomByVarName("clock");
    }

    /** Hour, minute and second hand angles. */
    private static void assertHands(SmartClockAtom atom, float hour, float minute, float second) {
        View base = atom.getAtomBase();
        assertEquals(hour, base.findViewById(R.id.hour).getRotation(), 0.01f);
        assertEquals(minute, base.findViewById(R.id.minute).getRotation(), 0.01f);
        assertEquals(second, base.findViewById(R.id.second).getRotation(), 0.01f);
    }

    @Test
    public void formShowsTheClockAtItsAttributesTime() throws Exception {
        SmartClockAtom atom = open(",\"time\":\"153000\"");
        VectorAnalogClock clock = (VectorAnalogClock) atom.getAtomBase().getChildAt(0);
        // Form units are turned into pixels by s_realScale, so the clock's side and diameter are
        // 200 × s_realScale.
        int nDiameter = (int) (200 * GraphicLib.s_realScale);
        assertTrue(clock.isShown());
        assertEquals(nDiameter, clock.getWidth());
        assertEquals(nDiameter, clock.getHeight());
        assertEquals(nDiameter, clock.getM_DiameterInPixels());
        // 15:30:00 on the 12-hour dial: 3 x 30 + 30 x 0.5.
        assertHands(atom, 105f, 180f, 0f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void atXhdpiTheHandsTurnAboutTheFacesCentre() throws Exception {
        View base = open(260, ",\"time\":\"153000\"").getAtomBase();
        View face = base.findViewById(R.id.face);
        for (int id : new int[]{R.id.hour, R.id.minute, R.id.second}) {
            View hand = base.findViewById(id);
            // A hand's turning point on screen is its left edge plus its translation plus its
            // pivot, compared with the face's centre.
            assertEquals(face.getLeft() + face.getWidth() / 2f, hand.getLeft() + hand.getTranslationX() + hand.getPivotX(), 8f);
            assertEquals(face.getTop() + face.getHeight() / 2f, hand.getTop() + hand.getTranslationY() + hand.getPivotY(), 8f);
        }
    }

    @Test
    public void valueSetsTheHandsToItsTime() throws Exception {
        SmartClockAtom atom = open(",\"time\":\"153000\"");
        atom.setValue("091545");
        FormTestSupport.idle();
        // At 09:15:45 the minute hand is 15 × 6 + 45 × 0.1 = 94.5 and the second hand 45 × 6 =
        // 270; the hour hand is 9 × 30 + 15 × 0.5 plus the seconds term as written.
        assertHands(atom, 270f + 7.5f + 45 * 0.00166667f, 90f + 4.5f, 270f);
    }

    @Test
    public void badTimeStringKeepsTheCalendarTime() throws Exception {
        SmartClockAtom atom = open(",\"time\":\"153000\"");
        // A string with letters, and then one only four digits long, are both ignored, so the
        // hands stay at 15:30:00.
        atom.setValue("12ab56");
        FormTestSupport.idle();
        assertHands(atom, 105f, 180f, 0f);
        atom.setValue("1230");
        FormTestSupport.idle();
        assertHands(atom, 105f, 180f, 0f);
    }

    @Test
    public void aSetterRebuildsTheOneClockWhoseTickingEndsWithItsForm() throws Exception {
        SmartClockAtom atom = open(",\"autoPlay\":true");
        VectorAnalogClock clock = (VectorAnalogClock) atom.getAtomBase().getChildAt(0);
        // Setting the colour rebuilds the clock in place, and the child count shows one set of
        // views rather than a second one added on top.
        clock.setM_Color(Color.BLUE);
        assertEquals(4, clock.getChildCount());
        FormTestSupport.document(FormTestSupport.controller.get()).closeForm();
        FormTestSupport.idle();
        // A zero next task time means nothing is left scheduled on the main looper once the form
        // has closed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void customFaceOnlyWhenItsKeyIsSet() throws Exception {
        // A clockImageKey of 7 with an image gives a bitmap face 2 pixels wide; a key of -1 leaves
        // the default face even though the image is given.
        SmartClockAtom custom = open(",\"clockImageKey\":7,\"clockImage\":\"" + FACE + "\"");
        ImageView face = custom.getAtomBase().findViewById(R.id.face);
        assertTrue(face.getDrawable() instanceof BitmapDrawable);
        assertEquals(2, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());

        SmartClockAtom plain = open(",\"clockImageKey\":-1,\"clockImage\":\"" + FACE + "\"");
        face = plain.getAtomBase().findViewById(R.id.face);
        assertFalse(face.getDrawable() instanceof BitmapDrawable);
    }
}
