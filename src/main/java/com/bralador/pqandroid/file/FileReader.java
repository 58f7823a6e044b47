/*
 * Turns a form's JSON file into a LightJDoc. Each entry of the "atoms" array names its kind in
 * "type", and the static tables map that name to an atom class and an attribute class, both made
 * by their no-argument constructors. The atom then reads the rest of its JSON object through a
 * CArchiveX. The "data" object becomes named data nodes, and the parsed form, the atoms and the
 * nodes go into the document together.
 */
package com.bralador.pqandroid.file;

import android.content.Context;

import com.CaldeDex.Atom.AtomAttrib.AnalogClockAttrib;
import com.CaldeDex.Atom.AtomAttrib.MessageAtomAttrib;
import com.CaldeDex.Atom.AtomAttrib.NfcAttrib;
import com.CaldeDex.Atom.AtomAttrib.PictureAttrib;
import com.CaldeDex.Atom.AtomAttrib.QRCodeAttrib;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomCore.ExtensionScrollAtom;
import com.CaldeDex.Atom.AtomCore.MessageAtom;
import com.CaldeDex.Atom.AtomCore.NfcAtom;
import com.CaldeDex.Atom.AtomCore.PictureAtom;
import com.CaldeDex.Atom.AtomCore.QRCodeAtom;
import com.CaldeDex.Atom.AtomCore.SmartClockAtom;
import com.CaldeDex.Atom.AtomCore.VerbalTTSAtom;
import com.CaldeDex.Atom.AtomCore.WebMediaAtom;
import com.CaldeDex.Atom.Data.DataNode;
import com.CaldeDex.Atom.Data.DataRowNode;
import com.CaldeDex.Atom.Data.DataTableNode;
import com.CaldeDex.Define.PQSerializeException;
import com.CaldeDex.ModelDoc.LightJDoc;
import com.CaldeDex.TopEbookAtom.EBookMedia;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topwebatom.WebHtmlTag;
import com.bralador.pqbos.topwebatom.WebHtmlTagAttrib;
import com.bralador.pqcore.topapp.CArchiveX;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads a form file (JSON) into a LightJDoc: each atom is made from its type name, then serialized. */
public class FileReader {
    /**
     * Filled only through kind(), so ATTRIBS holds a class for every key of ATOMS.
     */
    private static final Map<String, Class<? extends Atom>> ATOMS = new HashMap<>();
    private static final Map<String, Class<? extends Attrib>> ATTRIBS = new HashMap<>();

    /**
     * Registers one type name; registering a name again replaces both of its classes.
     */
    private static void kind(String type, Class<? extends Atom> atom, Class<? extends Attrib> attrib) {
        ATOMS.put(type, atom);
        ATTRIBS.put(type, attrib);
    }

    static {
        kind("picture", PictureAtom.class, PictureAttrib.class);
        kind("message", MessageAtom.class, MessageAtomAttrib.class);
        kind("nfc", NfcAtom.class, NfcAttrib.class);
        kind("qrcode", QRCodeAtom.class, QRCodeAttrib.class);
        kind("clock", SmartClockAtom.class, AnalogClockAttrib.class);
        kind("htmltag", WebHtmlTag.class, WebHtmlTagAttrib.class);
        kind("ebookmedia", EBookMedia.class, Attrib.class);
        kind("webmedia", WebMediaAtom.class, Attrib.class);
        kind("tts", VerbalTTSAtom.class, Attrib.class);
        kind("scroll", ExtensionScrollAtom.class, Attrib.class);
    }

    public LightJDoc readFile(Context context, File file, EnvironmentInfo environmentInfo) throws Exception {
        // The whole file is read as UTF-8 text; a file that is not a JSON object makes this throw.
        JSONObject form = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        ArrayList<Atom> atoms = new ArrayList<>();
        JSONArray atomArray = form.optJSONArray("atoms");
        // With no "atoms" array the list stays empty; atoms keep the array's order, and any bad
        // atom throws, so no document is made.
        for (int i = 0; atomArray != null && i < atomArray.length(); i++) atoms.add(readAtom(atomArray.getJSONObject(i)));
        return new LightJDoc(form, atoms, readData(form.optJSONObject("data")));
    }

    private static Atom readAtom(JSONObject json) throws Exception {
        String type = json.optString("type");
        // A missing "type" reads as "", which is not registered, so it fails here too.
        if (!ATOMS.containsKey(type)) throw new PQSerializeException("unknown atom type: " + type);
        Atom atom = ATOMS.get(type).newInstance();
        // Each atom gets a new attribute object of its kind before it reads its JSON.
        atom.setAttrib(ATTRIBS.get(type).newInstance());
        atom.serialize(new CArchiveX(json));
        return atom;
    }

    /** "name": value is a node; "name": [row, ...] is a table of rows. */
    private static Map<String, DataNode> readData(JSONObject data) {
        Map<String, DataNode> nodes = new LinkedHashMap<>();
        // With no "data" object the result is an empty map rather than null.
        if (data == null) return nodes;
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = data.optJSONArray(name);
            // Any value that is not an array, JSON null included, becomes a single node, and JSON
            // null is stored as Java null.
            if (rows == null) {
                nodes.put(name, new DataNode(name, data.isNull(name) ? null : data.opt(name)));
                continue;
            }
            DataTableNode table = new DataTableNode(name);
            // Example: "items": [1, null] gives a table named items with two rows, also named
            // items, holding 1 and null.
            for (int r = 0; r < rows.length(); r++) table.getDataList().add(new DataRowNode(name, rows.isNull(r) ? null : rows.opt(r)));
            nodes.put(name, table);
        }
        return nodes;
    }
}
