package com.bralador.pqbos.topsmartatom.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The device's NFC adapter for one activity: its states, foreground dispatch, and what a tag intent holds. */
public class NfcManager {
    private Context m_Context;
    private Activity m_Activity;
    private NfcAdapter m_NfcAdapter;

    public NfcManager(Context context, Activity activity) {
        m_Context = context;
        m_Activity = activity;
        // null on a device without NFC
        m_NfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    /** The tag's id as upper-case hex, "" when the intent holds no tag. */
    public String getNfcUid(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : tag.getId()) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** The text of the first NDEF text record in the intent's messages, "" when there is none. */
    public String getNfcMessage(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) return "";
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    return getRecordText(record.getPayload());
                }
            }
        }
        return "";
    }

    /** An NFC Forum text record: a status byte (bit 7 = UTF-16, bits 0-5 = language code length), the language code, the text. */
    private String getRecordText(byte[] payload) {
        if (payload.length == 0) return "";
        int status = payload[0];
        Charset charset = (status & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
        int langLength = status & 0x3F;
        return new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
    }

    public boolean isNfcSupportedDevice() {
        return m_NfcAdapter != null;
    }

    public boolean isNfcEnabled() {
        return m_NfcAdapter != null && m_NfcAdapter.isEnabled();
    }

    /** Tag intents go to the activity (brought back on top, not started again) while it is in front. */
    public void enableForegroundDispatch() {
        if (m_NfcAdapter == null) return;
        Intent intent = new Intent(m_Context, m_Activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(m_Context, 0, intent, PendingIntent.FLAG_MUTABLE);
        m_NfcAdapter.enableForegroundDispatch(m_Activity, pendingIntent, null, null);
    }

    public void disableForegroundDispatch() {
        if (m_NfcAdapter == null) return;
        m_NfcAdapter.disableForegroundDispatch(m_Activity);
    }

    /** Lets go of the adapter and the activity. */
    public void destroy() {
        m_NfcAdapter = null;
        m_Activity = null;
        m_Context = null;
    }
}
