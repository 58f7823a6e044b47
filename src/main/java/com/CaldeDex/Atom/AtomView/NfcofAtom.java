/*
 * Shows an NFC icon that toggles NFC tag reading for its atom. A click flips the requested state
 * in mSetNfcEnabled. Enabling either starts the NfcManager's foreground dispatch or, when system
 * NFC is off, opens the NFC settings screen. The same NfcManager is handed to the core NfcAtom at
 * construction, and a listener registered in initEvent lets that core call onNfcEnable and
 * onNfcDisable too. Lifecycle hooks keep dispatch in step with the screen: pausing turns it off,
 * resuming turns it back on if it is still requested, and destroy tears the manager down.
 */
package com.CaldeDex.Atom.AtomView;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.L;
import com.CaldeDex.AppComponent.ResourceManager;
import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomCore.NfcAtom;
import com.CaldeDex.Atom.AtomView.Listener.NfcListener;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.topatom.extra.Information;
import com.bralador.pqbos.topsmartatom.nfc.NfcManager;

public class NfcofAtom extends AtomBase {
    //=============================================================================================
    //  member variable of class
    //=============================================================================================
    private Context  mContext;
    /**
     * Holds the state the user asked for, not the system NFC setting; it stays true while the
     * settings screen is open so that onResumeProc can finish the enable.
     */
    protected boolean mSetNfcEnabled;
    /**
     * Set only when onNfcEnable sends the user to system settings, so the return to this screen
     * can confirm with a toast; onResumeProc always clears it.
     */
    private boolean mShowEnableToast;

    protected NfcManager  mNfcManager = null;
    protected NfcListener mNfcListener;
    protected ImageView   m_wndImageView;

    //=============================================================================================
    //  Member method of class
    //=============================================================================================
    public NfcofAtom(Context context, LifecycleOwner lifecycleOwner, Atom atom)
    {
        super(context, lifecycleOwner,atom);

        mShowEnableToast = false;
        mContext = context;
        mSetNfcEnabled = false;

        // The manager must exist before setNfcManager hands it to the core atom and before any
        // lifecycle callback uses it.
        mNfcManager = new NfcManager(mContext, SmartActivityManager.MainActivity);
        setNfcManager();
    }

    @Override
    protected void initStyle()
    {
        super.initStyle();

        Context context = getContext();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_wndImageView = new ImageView(context);
        m_wndImageView.setImageResource(R.drawable.nfc);
        this.addView(m_wndImageView, params);
        m_wndImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();

        this.m_wndImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickEvent();
            }
        });


        // NFC listener(enable/disable) register
        mNfcListener = new NfcListener() {
            @Override
            public void onNfcEnableListener() {
                onNfcEnable();
            }
            @Override
            public void onNfcDisableListener() {
                onNfcDisable();
            }
        };
        setNfcListener(mNfcListener);
    }

    @Override
    public void onResumeProc()
    {
        L.i("[NfcofAtom] onResumeProc() mSetNfcEnabled : " + mSetNfcEnabled + ", mNfcManager.isNfcEnabled() : "
                + mNfcManager.isNfcEnabled() + ", mShowEnableToast : " + mShowEnableToast);
        // On return from settings, dispatch restarts if NFC is now on, since onPauseProc turned it
        // off; if the user left NFC off, the request is dropped so the next click tries to enable
        // again.
        if (mSetNfcEnabled)
        {
            if (mNfcManager.isNfcEnabled())
            {
                if (mShowEnableToast)
                {
                    Information info = m_AtomCore.getInformation();
                    info.showToast(ResourceManager.getString(R.string.nfc_enabled));
                }
                mNfcManager.enableForegroundDispatch();
            }
            else
            {
                mSetNfcEnabled = false;
            }
        }
        mShowEnableToast = false;
    }

    @Override
    public void onPauseProc()
    {
        L.i("[NfcofAtom] onPauseProc()");
        // bakcground 상태로 들어간 경우에는 enable, disable의 구분 없이 disableForegroundDispatch 호출에 의해 비활성되도록함.
        mNfcManager.disableForegroundDispatch();
    }

    @Override
    public void onDestroyProc()
    {
        L.i("[NfcofAtom] onDestroyProc()");
        // Dispatch is stopped before the manager is destroyed, and the field is cleared before the
        // base class runs its own teardown.
        mNfcManager.disableForegroundDispatch();
        mNfcManager.destroy();
        mSetNfcEnabled = false;
        mNfcManager = null;
        super.onDestroyProc();
    }

    public void setNfcManager()
    {
        // The null check covers a core that does not convert to NfcAtom; in that case nothing is
        // attached.
        NfcAtom nfcAtom = TypeX.convert(NfcAtom.class, getAtomCore());
        if (nfcAtom != null)
        {
            nfcAtom.setNfcManager(mNfcManager);
        }
    }

    public void setNfcListener(NfcListener nfcListener)
    {
        NfcAtom nfcAtom = TypeX.convert(NfcAtom.class, getAtomCore());
        if (nfcAtom != null) {
            nfcAtom.setNfcListener(nfcListener);
        }
    }

    public void clickEvent()
    {
        // The toggle reads the requested state, so a pending enable (settings still open) counts
        // as on and the next click disables.
        if (!mSetNfcEnabled) {
            onNfcEnable();
        } else {
            onNfcDisable();
        }
    }

    //ONFC 활성화
    public void onNfcEnable()
    {
        Information info = m_AtomCore.getInformation();

        // Unsupported hardware returns before the requested state changes, so the toggle stays
        // off.
        if (!mNfcManager.isNfcSupportedDevice()) {
            info.showToast(ResourceManager.getString(R.string.nfc_not_supported_device));
            return;
        }
        mSetNfcEnabled = true;
        // With NFC off, the request is kept and the system NFC settings screen opens; dispatch
        // starts later in onResumeProc once the user comes back with NFC on.
        if (!mNfcManager.isNfcEnabled()) {
            mShowEnableToast = true;
            info.showToast(ResourceManager.getString(R.string.nfc_need_to_enable_setting));
            info.onStartActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } else {
            info.showToast(ResourceManager.getString(R.string.nfc_enabled));
            mNfcManager.enableForegroundDispatch();
        }
    }

    //ONFC 비활성화
    public void onNfcDisable()
    {
        Information info = m_AtomCore.getInformation();
        mSetNfcEnabled = false;
        info.showToast(ResourceManager.getString(R.string.nfc_disabled));
        mNfcManager.disableForegroundDispatch();
    }
}
