package com.CaldeDex.Atom.AtomCore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.extra.Information;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Base of every atom: its attributes, value, rectangle (form units), bindings and view. Script
 * calls reach it through action, getProperty and setProperty.
 */
public class Atom {
    /** Atom script events, keyed "var.event" in the form's script table. */
    public static final int EVENT_CLICK = 1;
    public static final int EVENT_LONG_CLICK = 2;
    public static final int EVENT_VALUE_CHANGED = 3;

    protected Attrib m_pAttrib = null;
    protected Information m_Infomation = null;
    protected boolean m_IsEnableValueChangedEvent = false;

    private Object m_Value = "";
    private Object m_DefaultValue = "";
    private Rectangle m_Rect = new Rectangle(0, 0, 0, 0);
    private Rectangle m_OriginRect = m_Rect.clone();
    private boolean m_IsRectChanged = false;
    private boolean m_NeedValueChangeAnyway = false;
    private int m_ScrollIndex = Integer.MAX_VALUE;
    private AtomBase m_AtomBase = null;
    private final Map<Integer, String> m_BindNames = new HashMap<>();
    private final Map<Integer, Object> m_Properties = new HashMap<>();

    public void serialize(CArchiveX ar) throws PQSerializeException {
        JSONArray rect = ar.getArray("rect");
        if (rect == null || rect.length() != 4) throw new PQSerializeException("atom without rect [x, y, w, h]: " + ar.getJSON());
        m_Rect = new Rectangle(rect.optInt(0), rect.optInt(1), rect.optInt(2), rect.optInt(3));
        m_OriginRect = m_Rect.clone();
        m_DefaultValue = ar.getString("value", "");
        m_Value = m_DefaultValue;
        CArchiveX bind = ar.getObject("bind");
        if (bind != null) {
            for (Iterator<String> it = bind.getJSON().keys(); it.hasNext(); ) {
                String type = it.next();
                m_BindNames.put(Integer.parseInt(type), bind.getString(type, ""));
            }
        }
        if (m_pAttrib == null) m_pAttrib = new Attrib();
        m_pAttrib.serialize(ar);
    }

    /** Makes the atom's view, adds it to pParent and places it. */
    public AtomBase createAtomBase(Context context, LifecycleOwner lifecycleOwner, ViewGroup pParent) {
        AtomBase pWnd = new AtomBase(context, lifecycleOwner, this);
        pWnd.setTag(getVarName());
        pParent.addView(pWnd);
        pWnd.createWindow();
        return pWnd;
    }

    public void setAtomBase(AtomBase atomBase) { m_AtomBase = atomBase; }
    public AtomBase getAtomBase() { return m_AtomBase; }

    public int action(int dwCallID, CVariantX[] pAryParam, CVariantX pResult) throws PQScriptException {
        return getProperty(dwCallID, pAryParam, pResult);
    }

    /** 0 and 203 are the value; the look and window codes read back what was set; others answer 3. */
    public int getProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        switch (dwPropertyCode) {
            case 0:
            case 203: pResult.setValue(getValue()); return 0;
            case 253: case 286: case 287: case 288: return get_GdiProperty(dwPropertyCode, pAryParam, pResult);
            case 263: return get_WindowProperty(dwPropertyCode, pAryParam, pResult);
            default: return 3;
        }
    }

    public int setProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) throws PQScriptException {
        switch (dwPropertyCode) {
            case 0:
            case 203: return set_AtomValue(dwPropertyCode, pAryParam, pResult);
            case 253: case 286: case 287: case 288: return set_GdiProperty(dwPropertyCode, pAryParam, pResult);
            case 263: return set_WindowProperty(dwPropertyCode, pAryParam, pResult);
            default: return 3;
        }
    }

    /** Look codes (253, 286, 287, 288): the value last set. */
    public int get_GdiProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        pResult.setValue(m_Properties.get(dwPropertyCode));
        return 0;
    }

    /** Look codes: kept, and the view redraws its look. */
    public int set_GdiProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        m_Properties.put(dwPropertyCode, pResult.getValue());
        refresh();
        return 0;
    }

    /** Window codes: the value last set (263 shown, any other enabled). */
    public int get_WindowProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        pResult.setValue(m_Properties.get(dwPropertyCode));
        return 0;
    }

    /** Window codes: kept; 263 shows (non-zero) or hides the view, any other enables or disables it. */
    public int set_WindowProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        m_Properties.put(dwPropertyCode, pResult.getValue());
        final boolean on = pResult.toInt() != 0;
        final int code = dwPropertyCode;
        if (m_AtomBase != null) m_AtomBase.post(() -> {
            if (code == 263) m_AtomBase.setVisibility(on ? View.VISIBLE : View.GONE);
            else m_AtomBase.setEnabled(on);
        });
        return 0;
    }

    /** Atom codes (300, 301, 306): kept under their code. */
    public int set_AtomProperty(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        m_Properties.put(dwPropertyCode, pResult.getValue());
        return 0;
    }

    /** The value from pResult, with the view refreshed. */
    public int set_AtomValue(int dwPropertyCode, CVariantX[] pAryParam, CVariantX pResult) {
        setValue(pResult.getValue(), true);
        return 0;
    }

    /** Land actions (344, 345): the call's last argument is kept under its code. */
    public int raw_LandAction(int dwCallID, CVariantX[] pAryParam, CVariantX pResult) {
        m_Properties.put(dwCallID, pAryParam == null || pAryParam.length == 0 ? null : pAryParam[pAryParam.length - 1].getValue());
        return 0;
    }

    public Attrib getAttrib() { return m_pAttrib; }
    public void setAttrib(Attrib attrib) { m_pAttrib = attrib; }
    public Attrib getObjectAttrib() { return m_pAttrib; }
    public Information getInformation() { return m_Infomation; }
    public void setInformation(Information information) { m_Infomation = information; }
    public String getVarName() { return m_pAttrib == null ? "" : m_pAttrib.getProperVar(); }

    /** Called when a permission this atom waited for was granted: the atom's job runs again. */
    public void initAtomPermission() { executeAtom(); }

    /** Runs the script calls of this atom's event; -1 when one of them stopped the list. */
    public int runAtomProcess(int nEvent, CVariantX[] pAryParam, boolean bAsync) {
        if (m_Infomation == null) return 0;
        return m_Infomation.runAtomProcess(this, nEvent, pAryParam);
    }

    public void initDefaultValue() { m_Value = setConvertAtomValue(m_DefaultValue); }

    /** Turns a value into the form this atom keeps; the base keeps it as it is. */
    public Object setConvertAtomValue(Object oValue) { return oValue; }

    /** The atom's own job on a tap; kinds with one override it. */
    public void executeAtom() { }

    public Object getValue() { return m_Value; }
    public void setValue(Object objectValue) { setValue(objectValue, true); }

    /** Sets the value; a change (or one forced by setNeedValueChangeAnyway) with isAfterSetValueProc refreshes the view and raises EVENT_VALUE_CHANGED when enabled. */
    public void setValue(Object objectValue, boolean isAfterSetValueProc) {
        Object value = setConvertAtomValue(objectValue);
        boolean changed = m_NeedValueChangeAnyway || !Objects.equals(value, m_Value);
        m_NeedValueChangeAnyway = false;
        m_Value = value;
        if (!isAfterSetValueProc || !changed) return;
        refresh();
        if (m_IsEnableValueChangedEvent) runAtomProcess(EVENT_VALUE_CHANGED, new CVariantX[]{new CVariantX(value)}, false);
    }

    public void setNeedValueChangeAnyway(boolean need) { m_NeedValueChangeAnyway = need; }

    /** Redraws the atom's view on the main thread. */
    public void refresh() {
        if (m_AtomBase != null) m_AtomBase.post(() -> m_AtomBase.refresh());
    }

    /** A copy of this atom with its own attributes. */
    public Atom cloneAtom() {
        try {
            Atom atom = getClass().newInstance();
            Attrib attrib = m_pAttrib.getClass().newInstance();
            attrib.assignCopy(m_pAttrib);
            atom.setAttrib(attrib);
            atom.assignCopy(this);
            return atom;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void assignCopy(Atom src) {
        m_Value = src.m_Value;
        m_DefaultValue = src.m_DefaultValue;
        m_Rect = src.m_Rect.clone();
        m_OriginRect = src.m_OriginRect.clone();
        m_BindNames.putAll(src.m_BindNames);
        m_Properties.putAll(src.m_Properties);
        m_Infomation = src.m_Infomation;
        m_IsEnableValueChangedEvent = src.m_IsEnableValueChangedEvent;
    }

    /** After the form saved; kinds with something to upload override it. */
    public void saveEnding(int nActiveIndicatorType) { }

    public boolean isNeedFormSizeChange() { return false; }

    /** The row of the scroll this copy stands in; Integer.MAX_VALUE outside a scroll. */
    public int getScrollIndex() { return m_ScrollIndex; }
    public void setScrollIndex(int index) { m_ScrollIndex = index; }

    public int getX() { return m_Rect.x; }
    public int getY() { return m_Rect.y; }
    public int getWidth() { return m_Rect.width; }
    public int getHeight() { return m_Rect.height; }
    public int getOriginHeight() { return m_OriginRect.height; }
    public void setHeight(int height) { setRect(new Rectangle(m_Rect.x, m_Rect.y, m_Rect.width, height)); }
    public Rectangle getRect() { return m_Rect; }

    public void setRect(Rectangle rect) {
        m_IsRectChanged = !rect.equals(m_Rect);
        m_Rect = rect;
    }

    public boolean isRectChanged() { return m_IsRectChanged; }

    /** Moves and resizes the view to the rectangle. */
    public void changeBoundStatus() {
        if (m_AtomBase != null) m_AtomBase.applyBounds();
    }

    /** A property that others may compute from changed: the form's calculations run again. */
    public void onPropertyChanged() {
        if (m_Infomation != null) m_Infomation.calculateAllOperation();
    }

    /** A tap: the atom's click script runs, then, unless it stopped with -1, the atom's job. */
    public void clickProcess(Runnable job) {
        if (-1 != runAtomProcess(EVENT_CLICK, null, false)) job.run();
    }

    public void longClickProcess() { runAtomProcess(EVENT_LONG_CLICK, null, false); }

    public boolean getIsBindType(int nBindType) { return m_BindNames.containsKey(nBindType); }
    public String getBindName(int nBindType) { return m_BindNames.get(nBindType); }
}
