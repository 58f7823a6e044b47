/*
 * Reads the atom's value aloud with Android's TextToSpeech, creating the engine on the first speak
 * call with the context saved when the view was built. The stop flag is shared by action, the
 * engine's init callback and refresh. Speak clears it. Call 2 sets it and refreshes, so refresh
 * halts whatever is playing.
 */
package com.CaldeDex.Atom.AtomCore;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.topapp.CVariantX;

/**
 * Atom that reads its value aloud with the device's TextToSpeech. Script call 1 speaks, 2 stops.
 * A refresh of a stopped atom ends its speech.
 */
public class VerbalTTSAtom extends Atom {
    private Context m_Context = null;
    private TextToSpeech m_TTS = null;
    private boolean m_IsTTSReady = false;
    private boolean m_IsTTSStop = true;

    @Override
    public AtomBase createAtomBase(Context context, LifecycleOwner lifecycleOwner, ViewGroup pParent) {
        // speak needs this context, so the view must be created before script call 1.
        m_Context = context;
        return super.createAtomBase(context, lifecycleOwner, pParent);
    }

    @Override
    public int action(int dwCallID, CVariantX[] pAryParam, CVariantX pResult) throws PQScriptException {
        switch (dwCallID) {
            case 1:
                speak();
                return 0;
            case 2:
                setIsTTSStop(true);
                refresh();
                return 0;
            default:
                return super.action(dwCallID, pAryParam, pResult);
        }
    }

    /** Speaks the value; the first time, once the engine is ready (unless stopped meanwhile). */
    private void speak() {
        m_IsTTSStop = false;
        if (m_TTS == null) {
            // The engine starts asynchronously, so the first value is spoken from this callback,
            // and only if call 2 hasn't set the stop flag in the meantime.
            m_TTS = new TextToSpeech(m_Context, status -> {
                m_IsTTSReady = status == TextToSpeech.SUCCESS;
                if (m_IsTTSReady && !m_IsTTSStop) speakValue();
            });
        } else if (m_IsTTSReady) {
            speakValue();
        }
    }

    private void speakValue() {
        // QUEUE_FLUSH drops any utterance still playing. The var name serves as the utterance id.
        m_TTS.speak(StringLib.toString(getValue()), TextToSpeech.QUEUE_FLUSH, null, getVarName());
    }

    public void setIsTTSStop(boolean isTTSStop) { m_IsTTSStop = isTTSStop; }

    @Override
    public void refresh() {
        // Only a stopped atom halts speech, so a refresh while speaking lets it go on.
        if (m_IsTTSStop && m_TTS != null) m_TTS.stop();
        super.refresh();
    }
}
