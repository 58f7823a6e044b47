package com.CaldeDex.Script;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.ModelDoc.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the script engine (a real script language would outgrow all its callers). The form
 * file's "script" table maps an event key to a list of calls [atomVar, callId, args...], each run
 * as atom.action(callId, args, result); a call answering -1 stops the list, which then answers -1.
 * An argument "$n" stands for the event's n-th argument. Three calls name no atom: ["return", n]
 * answers n, ["save"] saves the form (dbIO(false, ...)), and ["open", formFile, state, {"var":
 * value, ...}] opens a form file of the project over this form, in state "NORMAL" or "MODAL",
 * with those reference values (the object may be left out).
 */
public class CScriptApp {
    private static final Map<String, Object> s_GlobalInfo = new ConcurrentHashMap<>();

    private final LightJDoc m_Document;
    private final JSONObject m_Table;

    public CScriptApp(LightJDoc document, JSONObject table) {
        m_Document = document;
        m_Table = table == null ? new JSONObject() : table;
    }

    public static void addGlobalInfo(String name, Object value) { s_GlobalInfo.put(name, value); }
    public static Object getGlobalInfo(String name) { return s_GlobalInfo.get(name); }

    /** Runs the calls of one event key; 0 when the key has none. */
    public int run(String key, CVariantX[] eventArgs) {
        JSONArray calls = m_Table.optJSONArray(key);
        if (calls == null) return 0;
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.optJSONArray(i);
            String var = call.optString(0);
            if (var.equals("return")) return call.optInt(1);
            if (var.equals("save")) {
                m_Document.dbIO(false, 0, "");
                continue;
            }
            if (var.equals("open")) {
                m_Document.openForm(call.optString(1), call.optString(2, "NORMAL"), refValues(call.optJSONObject(3)));
                continue;
            }
            Atom atom = m_Document.getAtomByVarName(var);
            if (atom == null) continue;
            CVariantX[] args = new CVariantX[call.length() - 1];
            for (int a = 1; a < call.length(); a++) args[a - 1] = new CVariantX(argument(call.opt(a), eventArgs));
            try {
                if (-1 == atom.action(call.optInt(1), args, new CVariantX())) return -1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /** The reference values as a map of var name to value; null when there are none. */
    private static Map<String, Object> refValues(JSONObject values) {
        if (values == null) return null;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String name = it.next();
            map.put(name, values.opt(name));
        }
        return map;
    }

    private static Object argument(Object value, CVariantX[] eventArgs) {
        if (value instanceof String && ((String) value).matches("\\$\\d+")) {
            int n = Integer.parseInt(((String) value).substring(1));
            return eventArgs != null && n >= 1 && n <= eventArgs.length ? eventArgs[n - 1].getValue() : "";
        }
        return value;
    }
}
