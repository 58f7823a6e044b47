/*
 * Connects the form's atoms to their document, the script's global values and the device. Reads
 * look a name up in order: atom var name, then script global, then data node. Writes go to the
 * atom, or else become a global. Device requests such as toasts, email, SMS and picking or viewing
 * images go through the main activity. An image pick stores the waiting atom, which is later taken
 * once with takeImageCallbackAtom. Script runs and calculations pass straight to the LightJDoc.
 */
package com.CaldeDex.ModelDoc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomCore.PictureAtom;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomAttrib.PictureAttrib;
import com.CaldeDex.Atom.Data.DataNode;
import com.CaldeDex.AppComponent.FileServiceManager;
import com.CaldeDex.Script.CScriptApp;
import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.topatom.extra.Information;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/** The form's Information: values by name, the device's screens and the script. */
public class JobInformation extends Information {
    public static final int REQUEST_IMAGE = 7001;

    private final LightJDoc m_Document;
    /**
     * Set by setPermissionCallbackAtom and cleared when takePermissionCallbackAtom reads it.
     */
    private Atom m_PermissionCallbackAtom = null;
    private Atom m_ImageCallbackAtom = null;

    public JobInformation(LightJDoc document) { m_Document = document; }

    public LightJDoc getDocument() { return m_Document; }

    /** The form keeps no service type of its own: ModelFragment.loadDocument sets up the project's data services. */
    public void initDataServiceType() { }

    public void runMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns. From other threads it
        // is posted, and the call returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Activity activity() { return SmartActivityManager.MainActivity; }

    @Override
    public void showToast(final String message) {
        // Toasts must be shown from a looper thread, so this goes through runMainThread.
        runMainThread(() -> Toast.makeText(activity(), message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onStartActivity(Intent intent) { activity().startActivity(intent); }

    @Override
    public Object getValue(String name, boolean bText) {
        // An empty name gives an empty string, unlike an unknown name, which comes back as itself.
        if (StringLib.isEmpty(name)) return "";
        Object value = null;
        Atom atom = m_Document.getAtomByVarName(name);
        DataNode node = m_Document.getDataNode(name);
        // An atom named "total" wins over a global or data node of the same name. A name matching
        // none, such as "abc", returns "abc", so literals pass through.
        if (atom != null) value = atom.getValue();
        else if (CScriptApp.getGlobalInfo(name) != null) value = CScriptApp.getGlobalInfo(name);
        else if (node != null) value = node.getValue();
        else return name;
        // Text mode turns any value into a string through StringLib. Otherwise the raw object,
        // such as a byte[], is returned.
        return bText ? StringLib.toString(value) : value;
    }

    @Override
    public void setValue(String name, Object value, boolean bRefresh) {
        Atom atom = m_Document.getAtomByVarName(name);
        // A name with no atom becomes a script global, which getValue finds second.
        if (atom != null) atom.setValue(value, bRefresh);
        else CScriptApp.addGlobalInfo(name, value);
    }

    @Override
    public DataNode getDataNode(String name) { return m_Document.getDataNode(name); }

    @Override
    public String getFileName(String name) {
        Object value = getValue(name, false);
        // Raw bytes have no path, so the name is made up: "photo" gives "photo.bin".
        if (value instanceof byte[]) return name + ".bin";
        // "r$/data/pics/b.jpg$1024" gives "b.jpg". A plain path gives its last segment.
        return new File(localPart(StringLib.toString(value))).getName();
    }

    /** The local part of a "remote$local$size" value; any other value as it is. */
    private static String localPart(String value) {
        // split drops trailing empty strings, so "a$b$" yields two parts and is returned whole.
        String[] parts = value.split("\\$");
        return parts.length == 3 ? parts[1] : value;
    }

    @Override
    public void setPermissionCallbackAtom(Atom atom) { m_PermissionCallbackAtom = atom; }

    /** The atom waiting for a permission, handed out once. */
    public Atom takePermissionCallbackAtom() {
        Atom atom = m_PermissionCallbackAtom;
        // Clearing after reading means a second result for the same request finds no atom.
        m_PermissionCallbackAtom = null;
        return atom;
    }

    /** The atom waiting for a picked image, handed out once. */
    public Atom takeImageCallbackAtom() {
        Atom atom = m_ImageCallbackAtom;
        m_ImageCallbackAtom = null;
        return atom;
    }

    @Override
    public void openEmailAttach(String to, String content, String subject, String bcc, String cc, ArrayList<String> attachFiles) {
        // SEND_MULTIPLE is needed to carry a list of streams. Without attachments a single send is
        // used.
        Intent intent = new Intent(attachFiles.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        // Comma lists become address arrays. An empty string yields one empty entry.
        intent.putExtra(Intent.EXTRA_EMAIL, to.split(","));
        intent.putExtra(Intent.EXTRA_CC, cc.split(","));
        intent.putExtra(Intent.EXTRA_BCC, bcc.split(","));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (!attachFiles.isEmpty()) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris(attachFiles));
        onStartActivity(intent);
    }

    @Override
    public void openSMS(String to, String content, String subject, ArrayList<String> attachFiles) {
        Intent intent;
        if (attachFiles.isEmpty()) {
            // smsto: separates recipients with semicolons, so "a,b" becomes "a;b".
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to.replace(",", ";")));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            // With attachments the recipients go in the "address" extra instead of the URI.
            intent.putExtra("address", to.replace(",", ";"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris(attachFiles));
        }
        // The body is added to both kinds of intent.
        intent.putExtra("sms_body", content);
        onStartActivity(intent);
    }

    private static ArrayList<Uri> uris(ArrayList<String> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : files) uris.add(Uri.fromFile(new File(file)));
        return uris;
    }

    /** Asks for an image by the atom's default input type: 2 camera, 6 a file, else the gallery; MainActivity hands it back. */
    @Override
    public void openImagePopup(Atom atom) {
        // The atom must carry a PictureAttrib for this cast.
        int type = ((PictureAttrib) atom.getAttrib()).getDefaultInputType();
        Intent intent;
        if (type == 2) intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        else if (type == 6) intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        else intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Stored before starting, so the result can find its atom. A second popup before the
        // result replaces it.
        m_ImageCallbackAtom = atom;
        activity().startActivityForResult(intent, REQUEST_IMAGE);
    }

    /** Shows the atom's image large in a dialog. */
    @Override
    public void openPreview(Atom atom) {
        AtomBase view = atom.getAtomBase();
        ImageView image = new ImageView(activity());
        // The first child is taken as the picture. When it isn't an ImageView, the dialog shows an
        // empty image.
        if (view != null && view.getChildAt(0) instanceof ImageView) image.setImageDrawable(((ImageView) view.getChildAt(0)).getDrawable());
        new AlertDialog.Builder(activity()).setView(image).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Opens the image that the atom holds in the device's image viewer: its unsaved bytes (kept in
     * the cache for the viewer), else its local file, both as content:// URIs, else its download URL.
     */
    @Override
    public void openImageView(Atom atom) {
        String value = StringLib.toString(atom.getValue());
        // The local part of a "remote$local$size" value, resolved to a real path.
        File local = new File(FileLib.getRealFilepath(localPart(value)));
        byte[] data = atom instanceof PictureAtom ? ((PictureAtom) atom).getImageData() : null;
        if (data != null) {
            // Unsaved bytes go under cache "images" with the local file's name, so the viewer can
            // open them before they are saved.
            local = new File(FileLib.getCacheDir(), "images/" + local.getName());
            try (OutputStream out = FileLib.openOutputStream(local)) {
                out.write(data);
            } catch (IOException e) {
                // A failed write is only printed. If no file was created, the exists check below
                // falls back to the download URL.
                e.printStackTrace();
            }
        }
        // FileProvider needs the "<package>.fileprovider" authority declared in the manifest. A
        // missing file falls back to the download URL built from the whole value.
        Uri uri = local.exists() ? FileProvider.getUriForFile(activity(), activity().getPackageName() + ".fileprovider", local)
                : Uri.parse(FileServiceManager.getDownloadURL(value));
        // The read grant lets the viewer open the content URI.
        onStartActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Override
    public int runAtomProcess(Atom atom, int nEvent, CVariantX[] args) { return m_Document.runAtomProcess(atom, nEvent, args); }

    @Override
    public void calculateAllOperation() { m_Document.calculateAllOperation(); }
}
