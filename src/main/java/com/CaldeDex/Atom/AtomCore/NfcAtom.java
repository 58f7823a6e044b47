/*
 * Holds the latest NFC tag text for an atom and pushes it into the screen's data: handleNfcIntent
 * reads the tag through an NfcManager, stores the text, writes it to the configured output
 * variable and raises atom process 1511. Scripts read the stored text as property 0 or 203 and
 * switch reading on or off through the NfcListener with actions 1/733 and 2/253. These paths
 * depend on setNfcManager, setNfcListener and createAtomBase, which keeps the context used for
 * toasts, having run first.
 */
package com.CaldeDex.Atom.AtomCore;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.L;
import com.CaldeDex.AppComponent.ResourceManager;
import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.NfcAttrib;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomView.Listener.NfcListener;
import com.CaldeDex.Atom.AtomView.NfcofAtom;
import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.topatom.Look;
import com.bralador.pqbos.topsmartatom.nfc.NfcManager;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

public class NfcAtom extends Look {

    private NfcManager mNfcManager = null;
    private NfcListener mNfcListener = null;
    private Context mContext;
    private String mNfcValue = "";

    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    @Override
    public AtomBase createAtomBase(Context context, LifecycleOwner lcOwner, ViewGroup viewGroup) {
        NfcofAtom pView = new NfcofAtom(context, lcOwner, this);
        NfcAttrib pAttrib = TypeX.convert(NfcAttrib.class, getAttrib());
        // The context kept here is used only for the empty-tag toast, so it is unset until this
        // method runs.
        mContext = context;

        if (pAttrib != null) {
            pView.setTag(pAttrib.getProperVar());
            viewGroup.addView(pView);
            pView.createWindow();
        }

        return pView;
    }

    @Override
    public int action(int actionId, CVariantX[] args, CVariantX result) throws PQScriptException {
        switch (actionId) {
            case 1:
            case 733:
                // Calls mNfcListener directly, so setNfcListener must have been called; with no
                // listener these actions throw NullPointerException.
                mNfcListener.onNfcEnableListener();
                return 0;
            case 2:
            case 253:
                mNfcListener.onNfcDisableListener();
                return 0;
            default:
                return getProperty(actionId, args, result);
        }
    }

    @Override
    public int getProperty(int iPropId, CVariantX[] args, CVariantX result) {
        // Handled ids return 0; unknown ids return 3 without touching result.
        switch (iPropId) {
            case 286:
                return get_GdiProperty(286, args, result);
            case 0:
            case 203: {
                // Returns the text of the last tag read, or "" before any read.
                result.setValue(mNfcValue);
                break;
            }
            default:
                return 3;

        }

        return 0;
    }

    /**
     * 속성 설정
     *
     * @param iPropId
     * @param args
     * @param result
     * @return
     */
    public int setProperty(int iPropId, CVariantX[] args, CVariantX result) {
        switch (iPropId) {
            // Common Property
            case 286:
                return (set_GdiProperty(286, args, result));

            default:
                return 3;
        }
    }

    /**
     * NFC 인식 시 처리할 부분
     *
     * @param intent
     */
    public void handleNfcIntent(Intent intent) {
        L.i("handleNfcIntent()");

        NfcAttrib pAttrib = TypeX.convert(NfcAttrib.class, getAttrib());

        // Without a manager set, the intent is ignored entirely.
        if (mNfcManager != null) {

            String uid = mNfcManager.getNfcUid(intent);
            L.d("[NfcAtom] handleNfcIntent() ======== uid : " + uid);

            // The stored value is replaced before the check, so an empty or null tag also replaces
            // the value that property 0/203 returns.
            mNfcValue = mNfcManager.getNfcMessage(intent);
            L.d("mNfcValue : " + mNfcValue);

            if (mNfcValue != null && !mNfcValue.isEmpty()) {
                String outvar = pAttrib.getOutputValue();

                // The output variable is optional; when set, it receives the tag text before the
                // process runs, so its handlers see the value already stored.
                if (!StringLib.isEmpty(outvar)) {
                    getInformation().setValue(outvar, mNfcValue, true);
                }

                runAtomProcess(1511, new CVariantX[]{new CVariantX(1), new CVariantX(mNfcValue)}, false);

            } else {
                // An empty tag only shows a short toast; nothing is written and no process runs.
                Toast.makeText(mContext, ResourceManager.getString(R.string.nfc_tag_empty_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setNfcListener(NfcListener nfcListener) {
        mNfcListener = nfcListener;
    }

    public void setNfcManager(NfcManager nfcManager) {
        mNfcManager = nfcManager;
    }
}
