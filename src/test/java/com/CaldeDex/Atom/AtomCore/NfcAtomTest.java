/*
 * Exercises the NFC atom under Robolectric's NfcAdapter shadow. A tap on the atom's view toggles
 * reading, and tag intents are handed to the activity through onNewIntent. The tests then check
 * the toast, which activity holds foreground dispatch, the atom's value, its output variable and
 * what the script process wrote into the "log" atom. Each test sets up its own NFC hardware and
 * on/off state before the form opens.
 */
package com.CaldeDex.Atom.AtomCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.CaldeDex.ModelDoc.LightJDoc;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.CaldeDex.SmartMaker.MainActivity;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NfcAtomTest {
    // A tag's text goes to "tagText"; process 1511 hands its two arguments to log's land codes
    // 344/345 (22, 23) and turns reading off (253).
    private static final String FORM = "{\"script\":{\"tag.1511\":[[\"log\",22,\"$1\"],[\"log\",23,\"$2\"],[\"tag\",253]]},\"atoms\":["
            + "{\"type\":\"nfc\",\"var\":\"tag\",\"rect\":[10,10,60,60],\"outputValue\":\"tagText\"},"
            + "{\"type\":\"picture\",\"var\":\"log\",\"rect\":[10,80,60,60]}]}";

    /**
     * Delivers new intents and pauses to the activity the way the framework would, without any
     * real NFC dispatch.
     */
    private final Instrumentation m_Instrumentation = InstrumentationRegistry.getInstrumentation();

    /** A device with NFC (on or off); withoutAnNfcDevice... opens the form on one without. */
    private static MainActivity open(boolean nfcOn) throws Exception {
        // Declaring the NFC feature lets NfcAdapter.getDefaultAdapter return an adapter for the
        // atom to find; its on/off state is set before the form opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter(RuntimeEnvironment.getApplication()).setEnabled(nfcOn);
        return FormTestSupport.open(FORM);
    }

    private static ShadowNfcAdapter adapter(Context context) {
        return shadowOf(NfcAdapter.getDefaultAdapter(context));
    }

    private static Atom atom(MainActivity activity, String var) {
        return FormTestSupport.document(activity).getAtomByVarName(var);
    }

    private static String tap(MainActivity activity) {
        ((ViewGroup) atom(activity, "tag").getAtomBase()).getChildAt(0).performClick();
        // idle runs the work the click posted before the latest toast is read, so the returned
        // text reflects this tap.
        FormTestSupport.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent tagIntent(NdefRecord... records) {
        // The mock tag has the id bytes 4, 0xA1, 0x2F, which getNfcUid would render as "04A12F".
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, Tag.createMockTag(new byte[]{4, (byte) 0xA1, 0x2F}, new int[0], new Bundle[0], 0L));
        // With no records the intent carries no EXTRA_NDEF_MESSAGES at all; otherwise all records
        // share one NDEF message, so their order decides which text record is found first.
        return records.length == 0 ? intent : intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{new NdefMessage(records)});
    }

    private String read(MainActivity activity, Intent intent) {
        // This follows the single-top path of foreground dispatch: the running activity receives
        // the intent instead of a new activity being started.
        m_Instrumentation.callActivityOnNewIntent(activity, intent);
        FormTestSupport.idle();
        CVariantX value = new CVariantX("");
        // Property 203 is filled into value and read as text, and these tests compare it with the
        // tag's text.
        atom(activity, "tag").getProperty(203, null, value);
        return value.toStringX();
    }

    private static Object land(MainActivity activity, int code) {
        CVariantX value = new CVariantX("");
        // Reads what the script's log calls left under the given code on the "log" picture atom.
        atom(activity, "log").get_GdiProperty(code, null, value);
        return value.getValue();
    }

    @Test
    public void aTapReadsTheTagIntoTheValueTheOutputAndProcess1511() throws Exception {
        MainActivity activity = open(true);
        assertEquals("NFC is on.", tap(activity));
        // The first tap turns foreground dispatch on for this very activity.
        assertSame(activity, adapter(activity).getEnabledActivity());
        // The pending intent registered with the adapter targets MainActivity with
        // FLAG_ACTIVITY_SINGLE_TOP, so a tag brings the running form back rather than starting
        // another.
        Intent dispatched = shadowOf(adapter(activity).getIntent()).getSavedIntent();
        assertEquals(MainActivity.class.getName(), dispatched.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, dispatched.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // createTextRecord writes a UTF-8 record with the two-byte language "ko", so reading skips
        // the status byte and two more bytes before the text.
        assertEquals("안녕 NFC", read(activity, tagIntent(NdefRecord.createTextRecord("ko", "안녕 NFC"))));
        LightJDoc doc = FormTestSupport.document(activity);
        assertEquals("안녕 NFC", doc.getJobInformation().getValue("tagText", true));
        // Process 1511 ran for this tag and received 1 and the text as its two arguments.
        assertEquals(1, land(activity, 344));
        assertEquals("안녕 NFC", land(activity, 345));
        // the process's 253 stopped reading
        assertEquals("NFC is off.", ShadowToast.getTextOfLatestToast());
        assertSame(activity, adapter(activity).getDisabledActivity());
    }

    @Test
    public void withoutAnNfcDeviceATapOnlyTellsSo() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        MainActivity activity = FormTestSupport.open(FORM);
        assertEquals("This device has no NFC.", tap(activity));
        // A second tap answers the same way and toggles nothing.
        assertEquals("This device has no NFC.", tap(activity));
        // Nor does it open the NFC settings, unlike the NFC-off case.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNfcOffATapOpensTheSettingsAndReadingStartsOnTheWayBack() throws Exception {
        MainActivity activity = open(false);
        assertEquals("Turn NFC on in the settings.", tap(activity));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Reading cannot start while NFC is off, so dispatch stays unset after the tap.
        assertNull(adapter(activity).getEnabledActivity());

        adapter(activity).setEnabled(true);
        m_Instrumentation.callActivityOnPause(activity);
        // Pausing disables dispatch even though it had never been enabled.
        assertSame(activity, adapter(activity).getDisabledActivity());
        // what the system does on the way back (Instrumentation's call skips the fragments)
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        FormTestSupport.idle();
        assertEquals("NFC is on.", ShadowToast.getTextOfLatestToast());
        // Resuming with NFC now on starts reading without another tap.
        assertSame(activity, adapter(activity).getEnabledActivity());
    }

    @Test
    public void withNfcOnASecondTapStopsReading() throws Exception {
        MainActivity activity = open(true);
        assertEquals("NFC is on.", tap(activity));
        // After one tap nothing has been disabled yet.
        assertNull(adapter(activity).getDisabledActivity());
        assertEquals("NFC is off.", tap(activity));
        assertSame(activity, adapter(activity).getDisabledActivity());
    }

    @Test
    public void theFirstTextRecordIsTheMessageInUtf8OrUtf16() throws Exception {
        MainActivity activity = open(true);
        NdefRecord uri = NdefRecord.createUri("https://example.com");
        // A URI record is well-known but not of the text type, so it is skipped; "second" is the
        // first text record, and "third" is never reached.
        assertEquals("second", read(activity, tagIntent(uri, NdefRecord.createTextRecord("en", "second"), NdefRecord.createTextRecord("en", "third"))));
        // getBytes with UTF_16 puts a byte-order mark before the text, which the UTF-16 decoder
        // reads and drops.
        byte[] text = "ÜTF-16".getBytes(StandardCharsets.UTF_16);
        byte[] payload = new byte[3 + text.length];
        // Status 0x82 sets bit 7 for UTF-16, and its low six bits give a 2-byte language code,
        // "de", so the text starts at offset 3 and runs for text.length bytes.
        payload[0] = (byte) (0x80 | 2);
        payload[1] = 'd';
        payload[2] = 'e';
        System.arraycopy(text, 0, payload, 3, text.length);
        assertEquals("ÜTF-16", read(activity, tagIntent(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload))));
    }

    @Test
    public void anEmptyTagClearsTheValueTellsSoAndRunsNoProcess() throws Exception {
        MainActivity activity = open(true);
        // A text record first puts a value in place, so the clearing that follows is visible.
        assertEquals("first", read(activity, tagIntent(NdefRecord.createTextRecord("en", "first"))));
        // An intent with no messages clears the value and shows the toast checked next.
        assertEquals("", read(activity, tagIntent()));
        assertEquals("The NFC tag holds no message.", ShadowToast.getTextOfLatestToast());
        // A tag holding only a URI record also yields an empty value.
        assertEquals("", read(activity, tagIntent(NdefRecord.createUri("https://example.com"))));
        // The log still holds "first", so neither of the reads without text ran the process.
        assertEquals("first", land(activity, 345));
    }
}
