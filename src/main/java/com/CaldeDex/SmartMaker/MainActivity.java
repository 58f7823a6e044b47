package com.CaldeDex.SmartMaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.AppComponent.ResourceManager;
import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomCore.NfcAtom;
import com.CaldeDex.Atom.AtomCore.PictureAtom;
import com.CaldeDex.ModelDoc.JobInformation;
import com.CaldeDex.ModelDoc.LightJDoc;
import com.CaldeDex.ModelDoc.ModelFragment;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.receiver.fcm.FCMManager;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.ModelEventListener;
import com.bralador.pqcore.state.StateManager;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/** Starts the project: reads project.json of the app's project folder and opens its start form. */
public class MainActivity extends FragmentActivity implements ModelEventListener {
    private EnvironmentInfo m_EnvironmentInfo;
    private ModelFragment m_ModelFragment;
    private FrameLayout m_Root;
    private int m_StatusBarDefaultColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartActivityManager.MainActivity = this;
        ResourceManager.init(getApplicationContext());
        GraphicLib.init(this);
        m_StatusBarDefaultColor = getWindow().getStatusBarColor();
        m_Root = new FrameLayout(this);
        m_Root.setId(View.generateViewId());
        setContentView(m_Root);
        try {
            String projectPath = FileLib.getProjectPath(getString(R.string.active_app_name));
            JSONObject project = new JSONObject(new String(Files.readAllBytes(new File(projectPath, "project.json").toPath()), StandardCharsets.UTF_8));
            HttpManager.init(project);
            m_EnvironmentInfo = new EnvironmentInfo(project);
            FileLib.ProjectName = m_EnvironmentInfo.getProjectName();
            FileLib.IsMyAppBook = m_EnvironmentInfo.isEbook();
            JSONArray sources = project.optJSONArray("dataSources");
            int[] kinds = new int[sources == null ? 0 : sources.length()];
            for (int i = 0; i < kinds.length; i++) kinds[i] = sources.getInt(i);
            LauncherApplication.getInstance().setStateManager(new StateManager(kinds));
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(Executors.newSingleThreadExecutor(), new FCMManager(m_EnvironmentInfo, this).getCompleteListener());
            openForm(new File(projectPath, m_EnvironmentInfo.getStartForm()).getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens a form file in a ModelFragment, with the form's own animations. */
    public void openForm(String formPath) {
        m_ModelFragment = new ModelFragment(this, formPath, m_EnvironmentInfo, this, "NORMAL", null);
        int[] anim = m_ModelFragment.getFormAnimations();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(anim[1], anim[2], anim[3], anim[0])
                .add(m_Root.getId(), m_ModelFragment)
                .commitNow();
    }

    public ModelFragment getModelFragment() { return m_ModelFragment; }
    public int getStatusBarDefaultColor() { return m_StatusBarDefaultColor; }

    private LightJDoc document() { return m_ModelFragment == null ? null : m_ModelFragment.getDocument(); }

    @Override
    public void onCloseForm(LightJDoc document) {
        if (m_ModelFragment == null || m_ModelFragment.getDocument() != document) return;
        int[] anim = m_ModelFragment.getFormAnimations();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(anim[1], anim[2], anim[3], anim[0]).remove(m_ModelFragment).commit();
    }

    /** An NFC tag: each NFC atom of the form reads it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (document() == null || !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) return;
        for (Atom atom : document().getAtomByOrder()) if (atom instanceof NfcAtom) ((NfcAtom) atom).handleNfcIntent(intent);
    }

    /** A granted permission: the atom that waited for it goes on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (document() == null) return;
        Atom atom = document().getJobInformation().takePermissionCallbackAtom();
        if (atom != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) atom.initAtomPermission();
    }

    /** A picked or taken image goes to the picture atom that asked for it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != JobInformation.REQUEST_IMAGE || document() == null) return;
        Atom atom = document().getJobInformation().takeImageCallbackAtom();
        if (!(atom instanceof PictureAtom) || resultCode != RESULT_OK || data == null) return;
        try {
            Uri uri = data.getData();
            byte[] bytes;
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) { bytes = readAll(in); }
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bytes = out.toByteArray();
                uri = Uri.fromFile(new File(getCacheDir(), "camera.jpg"));
            }
            ((PictureAtom) atom).setImageFile(this, uri, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (m_ModelFragment != null) m_ModelFragment.changeMainModel();
    }
}
