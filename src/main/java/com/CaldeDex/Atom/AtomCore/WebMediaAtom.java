package com.CaldeDex.Atom.AtomCore;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Define.PQSerializeException;
import com.CaldeDex.TopEbookAtom.MediaControl;
import com.bralador.pqbos.topatom.control.IMediaAtomCore;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.IOException;

/**
 * Media atom that plays the media its value names (a URL or a file path). Script call 1 plays
 * (going on where it was paused), 2 pauses. With "autoDisabled" it keeps playing when the form is left.
 * Bound to an ExtensionScrollAtom, each row has its own copy with its own player.
 */
public class WebMediaAtom extends Atom implements IMediaAtomCore {
    private MediaControl m_MediaControl = new MediaControl();
    private boolean m_IsAutoDisabled = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_IsAutoDisabled = ar.getBoolean("autoDisabled", false);
    }

    @Override
    public int action(int dwCallID, CVariantX[] pAryParam, CVariantX pResult) throws PQScriptException {
        switch (dwCallID) {
            case 1:
                try {
                    m_MediaControl.mediaPlay(StringLib.toString(getValue()));
                } catch (IOException e) {
                    throw new PQScriptException("media can't be played: " + getValue() + " (" + e.getMessage() + ")");
                }
                return 0;
            case 2:
                pause();
                return 0;
            default:
                return super.action(dwCallID, pAryParam, pResult);
        }
    }

    @Override
    public void assignCopy(Atom src) {
        super.assignCopy(src);
        if (src instanceof WebMediaAtom) m_IsAutoDisabled = ((WebMediaAtom) src).m_IsAutoDisabled;
    }

    @Override
    public boolean getIsPlayed() { return m_MediaControl.getIsPlaying(); }

    @Override
    public boolean getIsAutoDisabled() { return m_IsAutoDisabled; }

    @Override
    public void pause() { m_MediaControl.mediaPause(); }
}
