/*
 * A media atom of an ebook form that plays or stops the file its value names through one
 * MediaControl, and reads from the archive whether it is auto-disabled.
 */
package com.CaldeDex.TopEbookAtom;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Define.PQSerializeException;
import com.bralador.lib.library.FileLib;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.IOException;

/**
 * Ebook media atom: plays the media file its value names ("@PATH/…" is under the project folder).
 * Script call 1 plays, 2 stops. With "autoDisabled" it keeps playing when the form is left.
 */
public class EBookMedia extends Atom {
    private MediaControl m_MediaControl = new MediaControl();
    private boolean m_IsAutoDisabled = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        // Read after the base atom's own fields; defaults to false.
        m_IsAutoDisabled = ar.getBoolean("autoDisabled", false);
    }

    @Override
    public int action(int dwCallID, CVariantX[] pAryParam, CVariantX pResult) throws PQScriptException {
        switch (dwCallID) {
            case 1:
                try {
                    // The value is taken as text, and "@PATH" paths are resolved against the
                    // project folder before playing.
                    m_MediaControl.mediaPlay(FileLib.getRealFilepath(StringLib.toString(getValue())));
                } catch (IOException e) {
                    // A file that can't be opened or prepared reaches the script as a
                    // PQScriptException carrying the value and the cause.
                    throw new PQScriptException("media can't be played: " + getValue() + " (" + e.getMessage() + ")");
                }
                return 0;
            case 2:
                m_MediaControl.mediaStop();
                return 0;
            default:
                // Any other call id is left to Atom.
                return super.action(dwCallID, pAryParam, pResult);
        }
    }

    public MediaControl getMediaControl() { return m_MediaControl; }
    public boolean getIsAutoDisabled() { return m_IsAutoDisabled; }
}
