package com.CaldeDex.Atom.AtomAttrib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.gdi.ObjectImage;

import java.util.Calendar;

/**
 * Attributes of the analog clock: "clockImageKey" (-1 = the vector face) with its face image
 * "clockImage" (base64 PNG), "autoPlay" (show the current time) and "time" ("HHmmss", else now).
 */
public class AnalogClockAttrib extends Attrib {
    private long m_ClockImageKey = -1;
    private Bitmap m_ClockImage = null;
    private boolean m_IsAutoPlay = false;
    private String m_Time = "";

    public AnalogClockAttrib() {
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_ClockImageKey = ar.getLong("clockImageKey", -1);
        String strImage = ar.getString("clockImage", "");
        m_ClockImage = null;
        if (!strImage.isEmpty()) {
            byte[] data = Base64.decode(strImage, Base64.DEFAULT);
            m_ClockImage = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        m_IsAutoPlay = ar.getBoolean("autoPlay", false);
        m_Time = ar.getString("time", "");
    }

    public long getClockImageKey() {
        return m_ClockImageKey;
    }

    /** The image kept under nKey; its bitmap is null when no image is kept under that key. */
    public ObjectImage getImage(long nKey) {
        return new ObjectImage(nKey == m_ClockImageKey ? m_ClockImage : null);
    }

    public boolean isAutoPlay() {
        return m_IsAutoPlay;
    }

    /** Today at the "time" attribute ("HHmmss"), or now when it has none. */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (!m_Time.isEmpty()) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_Time.substring(0, 2)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(m_Time.substring(2, 4)));
            calendar.set(Calendar.SECOND, Integer.parseInt(m_Time.substring(4, 6)));
        }
        return calendar;
    }
}
