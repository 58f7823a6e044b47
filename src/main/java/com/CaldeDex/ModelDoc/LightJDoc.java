package com.CaldeDex.ModelDoc;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomCore.ExtensionScrollAtom;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.Data.DataNode;
import com.CaldeDex.Atom.Data.DataTableNode;
import com.CaldeDex.Script.CScriptApp;
import com.CaldeDex.TopAnimation.animation.AnimationManager;
import com.CaldeDex.TopAnimation.animation.base.AnimationBaseCore;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.ModelEventListener;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** One open form: its frame, atoms, data nodes, script and animations, read from a form file. */
public class LightJDoc {
    /** The form's main view, holding the view attributes. */
    public static class MainView {
        private final ViewAttrib m_ViewAttrib;

        MainView(ViewAttrib viewAttrib) { m_ViewAttrib = viewAttrib; }

        public ViewAttrib getViewAttrib() { return m_ViewAttrib; }
    }

    public boolean isClosed = false;

    private final JSONObject m_Form;
    private final FrameAttrib m_FrameAttrib;
    private final MainView m_MainView;
    private final ArrayList<Atom> m_Atoms;
    private final Map<String, DataNode> m_DataNodes;
    private final AnimationManager m_AnimationManager;
    private final AnimationManager m_EmphasisAnimationManager;
    private final DocLogicManager m_DocLogicManager = new DocLogicManager();
    private final Set<String> m_RefAtomNotClear = new HashSet<>();
    private CScriptApp m_ScriptApp;
    private JobInformation m_JobInformation;
    private ModelEventListener m_ModelEventListener;
    private LightJDoc m_ParentDoc;
    private String m_FilePath;
    private String m_ModelAtomName;
    private boolean m_IsFormOpened = false;

    public LightJDoc(JSONObject form, ArrayList<Atom> atoms, Map<String, DataNode> dataNodes) {
        m_Form = form;
        m_FrameAttrib = new FrameAttrib(new CArchiveX(form.optJSONObject("frame")));
        m_MainView = new MainView(new ViewAttrib(new CArchiveX(form.optJSONObject("view"))));
        m_Atoms = atoms;
        m_DataNodes = dataNodes;
        m_AnimationManager = new AnimationManager(form.optJSONArray("animations"), this::getAtomByVarName);
        m_EmphasisAnimationManager = new AnimationManager(form.optJSONArray("emphasisAnimations"), this::getAtomByVarName);
    }

    public FrameAttrib getFrameAttrib() { return m_FrameAttrib; }
    public MainView getMainView() { return m_MainView; }
    public ArrayList<Atom> getAtomByOrder() { return m_Atoms; }
    public DocLogicManager getDocLogicManager() { return m_DocLogicManager; }
    public JobInformation getJobInformation() { return m_JobInformation; }
    public AnimationManager getAnimationManager() { return m_AnimationManager; }
    public AnimationManager getEmphasisAnimationManager() { return m_EmphasisAnimationManager; }
    public DataNode getDataNode(String name) { return name == null ? null : m_DataNodes.get(name); }
    public float getRealScale() { return GraphicLib.s_realScale; }
    public String getModuleKeyInfo() { return m_Form.optString("moduleKey", ""); }
    public boolean getIsChangeStatusBarColor() { return m_FrameAttrib.isChangeStatusBarColor(); }
    public int getStatusBarColor() { return m_FrameAttrib.getStatusBarColor(); }
    /** The form that opened this one; null for a form that no form opened. */
    public Object getParentDoc() { return m_ParentDoc; }
    public void setParentDoc(LightJDoc parentDoc) { m_ParentDoc = parentDoc; }
    public void setFilePath(String filePath) { m_FilePath = filePath; }
    public void setEventListeners(ModelEventListener listener) { m_ModelEventListener = listener; }
    public void setFormOpened(boolean opened) { m_IsFormOpened = opened; }
    public boolean isFormOpened() { return m_IsFormOpened; }
    public void setModelAtomName(String name) { m_ModelAtomName = name; }

    public Atom getAtomByVarName(String varName) {
        for (Atom atom : m_Atoms) if (atom.getVarName().equals(varName)) return atom;
        return null;
    }

    public void initScript() { m_ScriptApp = new CScriptApp(this, m_Form.optJSONObject("script")); }

    /** Gives every atom the form's Information. */
    public void initExtraInfomation() {
        m_JobInformation = new JobInformation(this);
        for (Atom atom : m_Atoms) atom.setInformation(m_JobInformation);
    }

    /** Each atom takes its value of the form file. */
    public void initDefaultValue() {
        for (Atom atom : m_Atoms) atom.initDefaultValue();
    }

    /** Makes the row copies of the atoms bound (bind type 1) to a scroll, one per row of its table. */
    public void initExtraScroll() {
        for (Atom atom : m_Atoms) {
            if (!atom.getIsBindType(1)) continue;
            Atom parent = getAtomByVarName(atom.getBindName(1));
            if (!(parent instanceof ExtensionScrollAtom)) continue;
            ExtensionScrollAtom scroll = (ExtensionScrollAtom) parent;
            DataTableNode table = scroll.getDataTableNode();
            for (int row = 0; table != null && row < table.getSize(); row++) scroll.getAtomCore(row, atom.getVarName(), true);
        }
    }

    /** Atoms in reading order: top to bottom, then left to right. */
    public void sortAtoms() {
        m_Atoms.sort(Comparator.comparingInt(Atom::getY).thenComparingInt(Atom::getX));
    }

    /** Runs the script of an event; -1 when a call stopped it. */
    public int executeScript(int nEvent, CVariantX[] args) {
        return m_ScriptApp.run(String.valueOf(nEvent), args);
    }

    /** Runs the process of an event at a stage (0 before the script, 1 after). */
    public int executeProcessEvent(int nStage, int nEvent) {
        return m_ScriptApp.run("process." + nStage + "." + nEvent, null);
    }

    /** Runs the script of an event for an atom (nAtomIndex -1: the form) with text arguments. */
    public int executeScriptAction(int nAtomIndex, int nEvent, String[] args, boolean bWait) {
        CVariantX[] vArgs = new CVariantX[args == null ? 0 : args.length];
        for (int i = 0; i < vArgs.length; i++) vArgs[i] = new CVariantX(args[i]);
        if (nAtomIndex >= 0 && nAtomIndex < m_Atoms.size()) return runAtomProcess(m_Atoms.get(nAtomIndex), nEvent, vArgs);
        return executeScript(nEvent, vArgs);
    }

    public int runAtomProcess(Atom atom, int nEvent, CVariantX[] args) {
        return m_ScriptApp.run(atom.getVarName() + "." + nEvent, args);
    }

    /** Runs the form's calculations: the script calls under "calc". */
    public void calculateAllOperation() { m_ScriptApp.run("calc", null); }

    /** Runs the calls the form runs directly once it is filled: the script calls under "direct". */
    public void directExecute() { m_ScriptApp.run("direct", null); }

    /**
     * Load (bLoad): each atom bound to a data node (bind type 0) takes the node's value, unless a
     * reference value protects it. Save: each bound node takes its atom's value, then each atom
     * ends the save (saveEnding).
     */
    public void dbIO(boolean bLoad, int nActiveIndicatorType, String strOption) {
        for (Atom atom : m_Atoms) {
            if (!atom.getIsBindType(0)) continue;
            DataNode node = getDataNode(atom.getBindName(0));
            if (node == null) continue;
            if (!bLoad) node.setValue(atom.getValue());
            else if (!m_RefAtomNotClear.contains(atom.getVarName())) atom.setValue(node.getValue(), true);
        }
        if (!bLoad) for (Atom atom : m_Atoms) atom.saveEnding(nActiveIndicatorType);
    }

    /** Takes the values handed from the opening form: a map of atom var name to value. */
    public void setRefValue(Object refObjVarInfo) {
        if (!(refObjVarInfo instanceof Map)) return;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) refObjVarInfo).entrySet()) m_JobInformation.setValue(String.valueOf(e.getKey()), e.getValue(), true);
    }

    /** Keeps (or stops keeping) the atoms named by the reference values from being cleared by the load. */
    public void setRefAtomNotClear(boolean bNotClear, Object refObjVarInfo) {
        if (!(refObjVarInfo instanceof Map)) return;
        for (Object key : ((Map<?, ?>) refObjVarInfo).keySet()) {
            if (bNotClear) m_RefAtomNotClear.add(String.valueOf(key));
            else m_RefAtomNotClear.remove(String.valueOf(key));
        }
    }

    public void refresh(boolean bAll) {
        for (Atom atom : m_Atoms) atom.refresh();
    }

    public void onResumeProc(Map<Atom, AtomBase> atomBaseMap) {
        for (AtomBase view : atomBaseMap.values()) view.onResumeProc();
    }

    public void onPauseProc(Map<Atom, AtomBase> atomBaseMap) {
        for (AtomBase view : atomBaseMap.values()) view.onPauseProc();
    }

    public void onDestroyProc(Map<Atom, AtomBase> atomBaseMap) {
        for (AtomBase view : atomBaseMap.values()) view.onDestroyProc();
    }

    /** Opens a form file of the project over this form (its listener shows it), handing it the reference values. */
    public void openForm(String formFile, String modelState, Object refObjVarInfo) {
        if (m_ModelEventListener != null) m_ModelEventListener.onOpenForm(this, formFile, modelState, refObjVarInfo);
    }

    /** Closes the form: its listener removes it from the screen. */
    public void closeForm() {
        if (isClosed) return;
        isClosed = true;
        if (m_ModelEventListener != null) m_ModelEventListener.onCloseForm(this);
    }

    /** A child form finished closing: this form shows its values again. */
    public void closeChildForm(LightJDoc child) {
        refresh(false);
    }

    public void playAnimation(Atom targetAtom, int nTriggerType) { play(m_AnimationManager, targetAtom, nTriggerType); }

    public void playEmphasisAnimation(Atom targetAtom, int nTriggerType) { play(m_EmphasisAnimationManager, targetAtom, nTriggerType); }

    private static void play(AnimationManager manager, Atom targetAtom, int nTriggerType) {
        for (AnimationBaseCore c : manager.getAnimationList()) {
            if (c != null && c.getAnimationAttrib().getTargetAtom() == targetAtom && c.getAnimationAttrib().getTriggerDetailType() == nTriggerType) c.play();
        }
    }

    /** Hands the value of the scanning atom refVar (row nIndex of a scroll, -1 outside) on to outputVar. */
    public void excuteQRCodeAtomAction(String outputVar, String refVar, int nIndex) {
        Atom ref = getAtomByVarName(refVar);
        if (ref == null || outputVar == null || outputVar.isEmpty()) return;
        m_JobInformation.setValue(outputVar, ref.getValue(), true);
    }
}
