package com.bralador.pqbos.topatom.extra;

import android.content.Intent;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.Data.DataNode;
import com.bralador.pqcore.topapp.CVariantX;

import java.util.ArrayList;

/** What an atom may ask of its form and of the device. */
public abstract class Information {
    public abstract void showToast(String message);
    public abstract void onStartActivity(Intent intent);

    /** The value named so: an atom's, a global one, a data node's; else the name itself. With bText its text form. */
    public abstract Object getValue(String name, boolean bText);

    /** Sets the named atom's value (its view refreshed when bRefresh), else the global value. */
    public abstract void setValue(String name, Object value, boolean bRefresh);

    public abstract DataNode getDataNode(String name);

    /** The file name of the named value: the last part of its path or of its "remote$local$size" local part; "<name>.bin" for bytes. */
    public abstract String getFileName(String name);

    /** The atom that waits for a permission; it gets initAtomPermission when it is granted. */
    public abstract void setPermissionCallbackAtom(Atom atom);

    public abstract void openEmailAttach(String to, String content, String subject, String bcc, String cc, ArrayList<String> attachFiles);
    public abstract void openSMS(String to, String content, String subject, ArrayList<String> attachFiles);
    public abstract void openImagePopup(Atom atom);
    public abstract void openPreview(Atom atom);
    public abstract void openImageView(Atom atom);

    /** Runs the script calls of an atom's event. */
    public abstract int runAtomProcess(Atom atom, int nEvent, CVariantX[] args);

    /** Runs the form's calculations again. */
    public abstract void calculateAllOperation();
}
