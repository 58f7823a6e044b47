/*
 * Starts the project and keeps the stack of its open forms. onCreate reads project.json, sets up
 * the shared managers and FileLib's static project fields, then either opens the start form or,
 * after recreation, adopts the ModelFragments Android restored. Forms open on top through openForm
 * and leave through onCloseForm; the last list entry is the current form. NFC intents, permission
 * results and image results go to atoms of that current form only.
 */
package com.CaldeDex.SmartMaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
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
import java.util.ArrayList;
import java.util.concurrent.Executors;

/** Starts the project: reads project.json of the app's project folder and opens its start form. */
public class MainActivity extends FragmentActivity implements ModelEventListener {
    private EnvironmentInfo m_EnvironmentInfo;
    private String m_ProjectPath;
    /** The open forms, the current one last. */
    private final ArrayList<ModelFragment> m_ModelFragments = new ArrayList<>();
    private FrameLayout m_Root;
    private int m_StatusBarDefaultColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, since FileLib.getCacheDir reaches the activity through this static
        // field.
        SmartActivityManager.MainActivity = this;
        ResourceManager.init(getApplicationContext());
        GraphicLib.init(this);
        m_Root = new FrameLayout(this);
        // The container needs an id: every fragment transaction below adds to and removes from
        // m_Root.getId().
        m_Root.setId(R.id.form_container);
        setContentView(m_Root);
        // Taken before any form opens, so getStatusBarDefaultColor answers the window's colour as
        // it was at creation.
        m_StatusBarDefaultColor = getWindow().getStatusBarColor();
        try {
            m_ProjectPath = FileLib.getProjectPath(getString(R.string.active_app_name));
            JSONObject project = new JSONObject(new String(Files.readAllBytes(new File(m_ProjectPath, "project.json").toPath()), StandardCharsets.UTF_8));
            HttpManager.init(project);
            m_EnvironmentInfo = new EnvironmentInfo(project);
            // FileLib.getRealFilepath builds "@PATH" paths from ProjectName, so it must be set
            // before any form opens.
            FileLib.ProjectName = m_EnvironmentInfo.getProjectName();
            FileLib.IsMyAppBook = m_EnvironmentInfo.isEbook();
            JSONArray sources = project.optJSONArray("dataSources");
            // A missing "dataSources" array gives zero kinds; [1, 3] gives {1, 3}. A non-integer
            // entry throws, and the catch below then skips the rest, start form included.
            int[] kinds = new int[sources == null ? 0 : sources.length()];
            for (int i = 0; i < kinds.length; i++) kinds[i] = sources.getInt(i);
            LauncherApplication.getInstance().setStateManager(new StateManager(kinds));
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(Executors.newSingleThreadExecutor(), new FCMManager(m_EnvironmentInfo, this).getCompleteListener());
            // A fresh start opens the start form, whose path is relative to the project folder.
            if (savedInstanceState == null) {
                openForm(new File(m_ProjectPath, m_EnvironmentInfo.getStartForm()).getPath());
            } else {
                // Recreated: Android restored the open forms, which stay the open ones; nothing more opens.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    // Only restored ModelFragments that still have a document are adopted, in the
                    // fragment manager's order, and get this activity as listener again.
                    if (!(fragment instanceof ModelFragment) || ((ModelFragment) fragment).getDocument() == null) continue;
                    m_ModelFragments.add((ModelFragment) fragment);
                    ((ModelFragment) fragment).getDocument().setEventListeners(this);
                }
            }
        } catch (Exception e) {
            // Any failure above leaves the activity showing an empty container.
            e.printStackTrace();
        }
    }

    /** Opens a form file in a ModelFragment, with the form's own animations. */
    public void openForm(String formPath) { openForm(formPath, "NORMAL", null, null); }

    /** Opens a form file over the current form: its state ("NORMAL" or "MODAL"), reference values and parent. */
    private void openForm(String formPath, String modelState, Object refObjVarInfo, LightJDoc parentDoc) {
        ModelFragment fragment = new ModelFragment(this, formPath, m_EnvironmentInfo, this, modelState, refObjVarInfo);
        // A form whose document could not be made is neither listed nor shown.
        if (fragment.getDocument() == null) return;   // the form file could not be read
        fragment.getDocument().setParentDoc(parentDoc);
        m_ModelFragments.add(fragment);
        int[] anim = fragment.getFormAnimations();
        // anim holds at least four resources: 1, 2 and 3 become enter, exit and pop-enter, while 0
        // is used as pop-exit.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(anim[1], anim[2], anim[3], anim[0])
                .add(m_Root.getId(), fragment)
                .commitNow();
    }

    /** The current form: the last one opened that is still open. */
    public ModelFragment getModelFragment() { return m_ModelFragments.isEmpty() ? null : m_ModelFragments.get(m_ModelFragments.size() - 1); }
    public int getStatusBarDefaultColor() { return m_StatusBarDefaultColor; }

    private LightJDoc document() { return getModelFragment() == null ? null : getModelFragment().getDocument(); }

    @Override
    public void onOpenForm(LightJDoc parentDoc, String formFile, String modelState, Object refObjVarInfo) {
        // formFile is relative to the project folder; the form opens over the current one with
        // parentDoc as its parent.
        openForm(new File(m_ProjectPath, formFile).getPath(), modelState, refObjVarInfo, parentDoc);
    }

    /** The closed form leaves; the form below it becomes the current one again. */
    @Override
    public void onCloseForm(LightJDoc document) {
        // Documents match by identity and only the first match leaves; returning right after
        // remove ends the loop over the changed list.
        for (ModelFragment fragment : m_ModelFragments) {
            if (fragment.getDocument() != document) continue;
            m_ModelFragments.remove(fragment);
            int[] anim = fragment.getFormAnimations();
            // commit, unlike openForm's commitNow, runs the removal later, but the list has
            // already dropped the form.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(anim[1], anim[2], anim[3], anim[0]).remove(fragment).commit();
            return;
        }
    }

    /** An NFC tag: each NFC atom of the form reads it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // && binds before ||: it returns when no form is open or when the action is neither NDEF
        // nor tag discovery.
        if (document() == null || !NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && !NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) return;
        for (Atom atom : document().getAtomByOrder()) if (atom instanceof NfcAtom) ((NfcAtom) atom).handleNfcIntent(intent);
    }

    /** A granted permission: the atom that waited for it goes on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (document() == null) return;
        // The waiting atom is fetched before the grant is checked, and only the first result
        // decides; requestCode is not looked at.
        Atom atom = document().getJobInformation().takePermissionCallbackAtom();
        if (atom != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) atom.initAtomPermission();
    }

    /** A picked or taken image goes to the picture atom that asked for it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != JobInformation.REQUEST_IMAGE || document() == null) return;
        // Fetched before the result is checked, so a cancelled pick still asks for the atom.
        Atom atom = document().getJobInformation().takeImageCallbackAtom();
        if (!(atom instanceof PictureAtom) || resultCode != RESULT_OK || data == null) return;
        try {
            Uri uri = data.getData();
            byte[] bytes;
            // A picked image comes as a content Uri and is read whole; a camera result has no Uri
            // and carries a Bitmap in the "data" extra.
            if (uri != null) {
                try (InputStream in = getContentResolver().openInputStream(uri)) { bytes = readAll(in); }
            } else {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The Bitmap is re-encoded as JPEG at quality 100; no file is written, and the
                // cache Uri below only names one for setImageFile.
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
        // Reads in 8 KB chunks until read answers -1; the caller closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the current form is told about the new configuration.
        if (getModelFragment() != null) getModelFragment().changeMainModel();
    }
}
