/*
 * Hosts one form document, read from a file path, inside an Android fragment and keeps it in step
 * with the fragment lifecycle. The constructors and onCreate call loadDocument, which reads the
 * file, starts its script and, on the first load in the process, sets up the shared SQL model and
 * data service managers. onCreateView wraps a ModelView in a PageCurlFrameLayout, draws the atoms
 * and registers a "form load" event that runs the open scripts. Pause, resume and destroy are
 * forwarded to the document, and playing media is paused. changeMainModel reapplies layout and
 * window styling on the host MainActivity, and getFormAnimations unpacks the frame's packed
 * animation value into four animation resource ids.
 */
package com.CaldeDex.ModelDoc;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.PagingAnimation.PageCurlFrameLayout;
import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.Atom.AtomCore.ExtensionScrollAtom;
import com.CaldeDex.Atom.AtomCore.VerbalTTSAtom;
import com.CaldeDex.Atom.AtomCore.WebMediaAtom;
import com.CaldeDex.Atom.Data.DataTableNode;
import com.CaldeDex.DBCoreX.DataServiceManager;
import com.CaldeDex.SmartMaker.MainActivity;
import com.CaldeDex.TopAnimation.animation.base.AnimationBaseCore;
import com.CaldeDex.TopEbookAtom.EBookMedia;
import com.CaldeDex.TopEbookAtom.components.EBookCourseStudyManager;
import com.bralador.pqandroid.LauncherApplication;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqandroid.model.normal.ModelView;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.model.ModelEventListener;
import com.bralador.pqbos.model.dialog.MessageDialog;
import com.bralador.pqbos.service.InstantService;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.topapp.TimeCheck;
import com.bralador.pqbos.topatom.control.IMediaAtomCore;
import com.bralador.pqcore.state.ModuleKeyManager;
import com.bralador.pqcore.state.StateManager;

import java.io.File;
import java.util.ArrayList;

public class ModelFragment extends Fragment {

    /**
     * View scale shared by every instance in the process. -1 means not yet captured: the first
     * executeCreateView copies the document's real scale here, and later forms keep that value
     * until initViewScale sets it back to -1.
     */
    public static float MainScale = -1;

    /**
     * Static copies of the first full constructor's arguments, read only by the no-arg
     * constructor. Because the copy is guarded by savedModelPath being null, later forms never
     * overwrite them, so every recreated fragment starts from the first form's environment and
     * listener.
     */
    private static String savedModelPath;
    private static EnvironmentInfo savedEnvironmentInfo;
    private static ModelEventListener savedModelEventListener;
    private static String savedModelState;
    private Context m_Context = null;
    private LightJDoc m_Document = null;
    private String m_ModelPath;
    private EnvironmentInfo m_EnvironmentInfo;
    private ModelEventListener m_ModelEventListener;
    /**
     * Reference value passed to the document while the form opens. The no-arg constructor sets it
     * to null, so a recreated fragment opens without one.
     */
    private Object m_RefObjVarInfo;
    private String m_ModelState;
    private String modelAtomName = null;
    private ModelView m_ModelView = null;
    /**
     * Root view returned by onCreateView. It paints the background and holds the ModelView.
     */
    private PageCurlFrameLayout m_BaseLayout = null;
    private boolean isAnimating = false;
    /**
     * True only for an instance built by the full constructor whose document is already loaded. It
     * makes onCreate skip a second load, and onDestroy clears it.
     */
    private boolean isSerialized = false;
    /**
     * Android recreates fragments through this no-arg constructor. It falls back to the static
     * values captured by the first call of the full constructor, and leaves isSerialized false, so
     * onCreate loads the document a second time, from the path and state in the arguments.
     */
    public ModelFragment() {
        Log.d("TAG", "ModelFragment: ");
        // 기본 생성자는 처음 생성자에서 저장해 둔 값으로 대체한다
        m_ModelPath = savedModelPath;
        m_EnvironmentInfo = savedEnvironmentInfo;
        m_ModelEventListener = savedModelEventListener;
        m_RefObjVarInfo = null;
        m_ModelState = savedModelState;
        // m_Context is still null at this point, because only the full constructor and
        // onCreateView set it.
        loadDocument();
    }
    public ModelFragment(Context context, String modelPath,
                         EnvironmentInfo environmentInfo, ModelEventListener modelEventListener,
                         String modelState, Object refObjVarInfo) {
        m_Context = context;
        m_ModelPath = modelPath;
        m_EnvironmentInfo = environmentInfo;
        m_ModelEventListener = modelEventListener;
        m_RefObjVarInfo = refObjVarInfo;
        m_ModelState = modelState;
        // 처음 생성된 값을 기본 생성자용으로 저장한다
        if(savedModelPath == null){
            savedModelPath = modelPath;
            savedEnvironmentInfo = environmentInfo;
            savedModelEventListener = modelEventListener;
            savedModelState = modelState;
        }
        // The arguments keep the form's own path and state for a recreated fragment.
        Bundle arguments = new Bundle();
        arguments.putString("modelPath", modelPath);
        arguments.putString("modelState", modelState);
        setArguments(arguments);
        loadDocument();
        // Set after the load, so onCreate will not read the same file again for this instance.
        this.isSerialized = true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 창을 시리얼라이즈하여 새롭게 만들진 않는다
        if(!this.isSerialized && getArguments() != null) {
            m_ModelPath = getArguments().getString("modelPath");
            m_ModelState = getArguments().getString("modelState");
        }
        if(!this.isSerialized) loadDocument();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A form file that could not be read shows nothing.
        if(m_Document == null) return null;
        FrameAttrib frameAttrib = m_Document.getFrameAttrib();
        ViewAttrib viewAttrib = m_Document.getMainView().getViewAttrib();

        // For a recreated instance the constructor left m_Context null, so the hosting activity is
        // used from here on, including by the ModelView.
        if(m_Context == null) m_Context = getActivity();
        m_BaseLayout = new PageCurlFrameLayout(m_Context);
        // m_ModelState must be non-null here. A "MODAL" form gets a dark backdrop with alpha 150
        // out of 255, so the form underneath stays faintly visible.
        if (m_ModelState.equals("MODAL")) {
            m_BaseLayout.setBackgroundColor(Color.argb(150, 10, 10, 10));
        } else {
            // The environment's view color picks the branch, but the color applied comes from the
            // main view's own attribute. An environment value of 0 always gives white.
            if (m_EnvironmentInfo.getViewColor() == 0 ) {
                m_BaseLayout.setBackgroundColor(Color.WHITE);
            } else {
                m_BaseLayout.setBackgroundColor(viewAttrib.getViewColor().getARGB());
            }
        }

        m_BaseLayout.setClickable(true);
        m_BaseLayout.setFocusable(true);
        m_BaseLayout.setFocusableInTouchMode(true);
        // A transparent frame overrides whichever color was chosen above, including the modal dim.
        if (frameAttrib.isTransparent()) {
            m_BaseLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        m_BaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The out-click-close flag is read on every click rather than captured once, so a
                // later change to the frame attribute takes effect without rebuilding the view.
                if(true == m_Document.getFrameAttrib().isOutClickClose())
                    m_Document.closeForm();
            }
        });
        m_BaseLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener still
                // receives it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Closes the form when the finger is lifted anywhere on the base layout that a
                    // child view did not consume.
                    if (true == m_Document.getFrameAttrib().isOutClickClose()) {
                        m_Document.closeForm();
                    }
                }
                return false;
            }
        });
        View rootView = initCreateView();
        // Padding is applied to the ModelView before it is added, so the environment's alignment
        // insets sit inside the base layout.
        viewAlignment(rootView);

        m_BaseLayout.addView(rootView);
        return m_BaseLayout;
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        Animation animation = null;
        try {
            // For a nextAnim of 0, loadAnimation throws. The catch below swallows it and null is
            // returned, so no animation listener is attached.
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (animation != null) {
                // The parent document is resolved when the animation is created and captured for
                // the listener. A form without a parent gets null and skips the child close below.
                final LightJDoc parentDoc = TypeX.convert(LightJDoc.class, m_Document.getParentDoc());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The parent's child close is deferred until the animation ends, so a
                        // closing form stays visible during its exit animation. Animations that
                        // end while the document is still open do nothing.
                        if (m_Document.isClosed) {
                            if (parentDoc != null) {
                                parentDoc.closeChildForm(m_Document);
                            }
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return animation;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(m_Document != null){
            // Relies on m_ModelView having been built by onCreateView whenever a document exists.
            // Its atom map tells the document which atom views to resume.
            m_Document.onResumeProc(m_ModelView.getAtomBaseMap());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if(m_Document == null) return;
        // Pause handling runs in a fixed order: the document's pause procedure, then the script
        // action, then media, then TTS.
        m_Document.onPauseProc(m_ModelView.getAtomBaseMap());
        String[] strings = {"PAUSE"};

        if(m_Document != null){
            // The single argument "PAUSE" goes with action code 97. The last argument is passed as
            // true.
            m_Document.executeScriptAction(-1, 97, strings, true);
        }

        // Walks every atom in document order. The exception handler sits inside the loop, so a
        // failure on one atom is logged with its media kind and the remaining atoms are still
        // handled.
        ArrayList<Atom> AtomList = m_Document.getAtomByOrder();
        if(null != AtomList){
            for (Atom atm : AtomList) {
                String TypeString = "";
                try {
                    if(atm instanceof EBookMedia){
                        TypeString = "Media";
                        // E-book media is stopped rather than paused, and only when it is playing
                        // and its auto-disabled flag is not set.
                        if (((EBookMedia)atm).getMediaControl().getIsPlaying() && !((EBookMedia)atm).getIsAutoDisabled()){
                            ((EBookMedia)atm).getMediaControl().mediaStop();
                        }
                    }else if (atm instanceof WebMediaAtom){
                        WebMediaAtom a = TypeX.convert(WebMediaAtom.class, atm);
                        if(null == a){
                            continue;
                        }
                        TypeString = "Media";
                        // A web media atom bound with bind type 1 lives inside an
                        // ExtensionScrollAtom that has one copy per data row. For a table with 3
                        // rows, getAtomCore is called for rows 0, 1 and 2, and each copy that has
                        // played is paused.
                        if(atm.getIsBindType(1)) {
                            ExtensionScrollAtom parent = TypeX.convert(ExtensionScrollAtom.class,m_Document.getAtomByVarName(atm.getBindName(1)));
                            DataTableNode dataNode = parent.getDataTableNode();
                            for (int i = 0; i < dataNode.getSize(); i++) {
                                WebMediaAtom b  = TypeX.convert(WebMediaAtom.class, parent.getAtomCore(i, atm.getVarName(), true));
                                if (b.getIsPlayed() && !b.getIsAutoDisabled()){
                                    b.pause();
                                }
                            }
                        }else {
                            if (a.getIsPlayed() && !a.getIsAutoDisabled()) {
                                a.pause();
                            } else {
                                continue;
                            }
                        }
                    }else if(atm instanceof IMediaAtomCore) {
                        // Any other atom implementing IMediaAtomCore is paused under the same
                        // played-and-not-auto-disabled rule. EBookMedia and WebMediaAtom never
                        // reach here because the earlier branches catch them first.
                        IMediaAtomCore mac = TypeX.convert(IMediaAtomCore.class, atm);
                        if (mac != null && mac.getIsPlayed() && !mac.getIsAutoDisabled()) {
                            mac.pause();
                        } else {
                            continue;
                        }
                    }
                }catch (Exception e){
                    Log.e("MapModelActivity", "Error on Stopping " + TypeString);
                    e.printStackTrace();
                }
            }
        }

        stopTTSAtom();
        stopYoutube();
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while the ModelView and its atom map still exist, so
        // the document can release each atom's view.
        if(m_Document != null) m_Document.onDestroyProc(m_ModelView.getAtomBaseMap());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag means that if this instance is created again, onCreate reloads the
        // document from its arguments.
        this.isSerialized = false;
    }

    private View initCreateView() {
        return executeCreateView();
    }
    public View executeCreateView() {

        // 초기 화면 로드 속도 측정
        TimeCheck.initStart("UI 폼생성");

        // Builds the view in a fixed order: the ModelView with its state, then the layout, the
        // extra scrolls and the scale. The form is opened only after that, and the height is
        // computed last, once the atoms are drawn.
        m_ModelView = new ModelView(m_Context, m_Document);
        m_ModelView.setModelState(m_ModelState);
        m_ModelView.setCalculateLayout();
        // 스크롤을 미리 만들어 놓는다
        m_Document.initExtraScroll();
        // Only the first form in the process sets the shared scale. Later forms reuse it even if
        // their own real scale differs.
        if(-1 ==  MainScale){
            MainScale = m_Document.getRealScale();
        }
        // 실질적인 폼열기
        createForm();

        TimeCheck.reportSpeed("UI 폼생성");

        modelViewResize();

        return m_ModelView;
    }

    // 예외처리로 싸맨 폼오픈이다 - 여기서 같이 예외가 잡히게 된다
    private void createForm(){
        try{
            // executeFormOpen is not called directly. It is registered as the "form load" event
            // with the document's logic manager, which decides when it runs.
            m_Document.getDocLogicManager().addEvent("form load", new Runnable() {
                @Override
                public void run() {
                    executeFormOpen();
                }
            });
            LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
            ArrayList<Atom> AtomList = m_Document.getAtomByOrder();
            // The atoms are drawn in document order with the fragment view's lifecycle owner, and
            // only then does the document sort its atoms.
            this.m_ModelView.drawAtom(this.m_Context, lifecycleOwner, AtomList);
            m_Document.sortAtoms();
            // Starts the open-trigger animations straight after drawing, so their target atoms
            // already have views.
            executeFormOpenAnimation();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void loadDocument() {
        TimeCheck.initStart();
        // A file that cannot be read leaves no document, not an earlier one.
        m_Document = null;
        try {
            // 리소스로 부터 문서 생성
            m_Document = new FileReader().readFile(m_Context, new File(m_ModelPath), m_EnvironmentInfo);
            m_Document.initScript();
            m_Document.setEventListeners(m_ModelEventListener);
            m_Document.setFilePath(m_ModelPath);
            // The shared SQL model is built only once per process. If the StateManager is not
            // available yet, nothing is built, and the next load tries again.
            if (SQLModel.getInstance() == null) {
                StateManager mng = LauncherApplication.getInstance().getStateManager();
                if(mng != null){
                    SQLModel.setInstance(new SQLModel(mng,m_EnvironmentInfo));
                    SQLModel.getInstance().checkDBVersion();
                    // SQL서비스가 동작하고 있을 수도 있으므로 기존 매니저를 모두 지운다
                    DataServiceManager.removeAllManager();
                    int count = mng.getDataSourceManager().getDBCount();
                    for (int i = 0; i < count; i++) {
                        // Each configured database index gets its own service manager. An index
                        // whose kind is 8 gets a LocalService, and any other kind gets a
                        // JsonService.
                        DataServiceManager.ServiceType serviceType = mng.getDBKind(i) == 8 ? DataServiceManager.ServiceType.LocalService : DataServiceManager.ServiceType.JsonService;
                        DataServiceManager.initServiceManager(i, serviceType,m_Context);
                    }
                    // EBOOK 과정들의 모듈키 관련 세팅
                    ModuleKeyManager.setModuleKey(m_Document.getModuleKeyInfo());
                    SQLModel.getInstance().setModulekeys(ModuleKeyManager.getModuleKey());
                }
            }
            // These three steps run on every load, whether or not the SQL model already existed.
            m_Document.initExtraInfomation();
            m_Document.getJobInformation().initDataServiceType();
            m_Document.initDefaultValue();
        } catch (Exception e){
            e.printStackTrace();
        }
        TimeCheck.reportSpeed("폼 시리얼라이즈");
    }
    private void executeFormOpen() {
        try {
            // The form is marked as not opened while the open scripts and the data load run.
            m_Document.setFormOpened(false);
            // The reference value is applied and its atoms are kept from being cleared until the
            // data load and calculations below have run, and then the hold is released.
            if(m_RefObjVarInfo != null){
                m_Document.setRefValue(m_RefObjVarInfo);
                m_Document.setRefAtomNotClear(true, m_RefObjVarInfo);
            }
            // Each script code runs as a three-step chain: process event 0, then the script, then
            // process event 1. A -1 from any step stops that chain. The same pattern is repeated
            // for codes 68, 34 and 37, in that order.
            if(-1 !=  m_Document.executeProcessEvent(0, 68)){
                if(-1 != m_Document.executeScript(68, null)){
                    m_Document.executeProcessEvent(1, 68);
                }
            }
            // Registers the form title with the instant query service under a fixed label before
            // the first database read.
            InstantService.setInstanceQueryInfo( m_Document.getFrameAttrib().getTitle(), "기본검색키동작" );
            // Reads the form's data, then recalculates every operation and runs the direct
            // executions, so the scripts for codes 34 and 37 see loaded and calculated values.
            m_Document.dbIO(true, 0, "");
            m_Document.calculateAllOperation();
            m_Document.directExecute();
            if(m_RefObjVarInfo != null)
                m_Document.setRefAtomNotClear(false, m_RefObjVarInfo);
            if(-1 !=  m_Document.executeProcessEvent(0, 34)){
                if(-1 != m_Document.executeScript(34, null)){
                    m_Document.executeProcessEvent(1, 34);
                }
            }
            if(-1 !=  m_Document.executeProcessEvent(0, 37)){
                if(-1 != m_Document.executeScript(37, null)){
                    m_Document.executeProcessEvent(1, 37);
                }
            }
            // 폼이 열리고 수행되는 메소드이다
            EBookCourseStudyManager.Instance().FormLoad(m_Document.getAtomByOrder());
            // EBook관련 메세지 텍스트 대신 메세지 다이얼로그의 텍스트를 변경하는 boolean 값으로 활용한다
            MessageDialog.s_bTextChange = true;
            // 애니메이션이 true 라면 애니메이션을 차후 처리한다
            if(!isAnimating) m_Document.setFormOpened(true);
            // Refreshes the whole form once the open sequence is done. Any exception in the
            // sequence is printed, and the steps after it are skipped.
            m_Document.refresh(false);
        }catch (Exception err){
            err.printStackTrace();
        }
    }
    // 기기가 회전되거나 폼의 크기가 달라져 다시 계산될때 이 메소드를 호출한다
    public void changeMainModel(){
        try{
            // Before onCreateView, m_ModelView is null, so only the status bar and window
            // properties are reapplied.
            if(m_ModelView != null){
                m_ModelView.setCalculateLayout();
                modelViewResize();
            }
            setStatusBarStyle();
            setFormProperty();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setStatusBarStyle(){
        try{
            LightJDoc doc = getDocument();
            // Styling is applied to the app's MainActivity from SmartActivityManager, not to the
            // fragment's own activity.
            MainActivity mainActivity = TypeX.convert(MainActivity.class, SmartActivityManager.MainActivity);
            int defaultcolor = mainActivity.getStatusBarDefaultColor();
            int statusColor;
            // The document's status bar color is used only when its change flag is set. Otherwise
            // the activity's default color is restored, so switching forms undoes another form's
            // color.
            if(true == doc.getIsChangeStatusBarColor()) {
                statusColor = doc.getStatusBarColor();
            }else{
                statusColor = defaultcolor;
            }
            mainActivity.getWindow().setStatusBarColor(statusColor);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private  void setFormProperty(){
        try{
            LightJDoc doc = getDocument();
            MainActivity mainActivity = TypeX.convert(MainActivity.class, SmartActivityManager.MainActivity);

            View decorView = mainActivity.getWindow().getDecorView();

            // Without a decor view, no window property below is changed, including secure,
            // keep-screen-on and orientation.
            if(decorView == null){
                return ;
            }
            WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();

            // With the info bar hidden, on API R and above the window content is drawn behind the
            // system bars, and a display cutout switches it to short-edges mode so the content
            // also fills the cutout area.
            if(doc.getFrameAttrib().isNoUseInfoBar()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowCompat.setDecorFitsSystemWindows(mainActivity.getWindow(), false);
                    WindowInsets windowsInset = mainActivity.getWindow().getDecorView().getRootWindowInsets();
                    if (windowsInset.getDisplayCutout() != null) {
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    }
                }
                mainActivity.getWindow().setAttributes(lp);
            }else{
                WindowCompat.setDecorFitsSystemWindows(mainActivity.getWindow(), true);
                mainActivity.getWindow().setAttributes(lp);
            }

            // Hiding bars uses the insets controller only above API R. API R itself takes the
            // legacy branch, which ORs the hide flags in or ANDs them out, leaving other
            // visibility bits unchanged.
            if (doc.getFrameAttrib().isNoUseInfoBar()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    mainActivity.getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
                    mainActivity.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    mainActivity.getWindow().getInsetsController().show(WindowInsets.Type.systemBars());

                } else {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LOW_PROFILE) & (~View.SYSTEM_UI_FLAG_FULLSCREEN) & (~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) & (~View.SYSTEM_UI_FLAG_IMMERSIVE) & (~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
                    mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }

            // In the legacy branch, this block assigns the visibility value outright rather than
            // combining it. The value left on the decor view is the one written here, which
            // replaces any bits set just above.
            if (doc.getFrameAttrib().isHiddenSystemNaviagtion()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    mainActivity.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                    mainActivity.getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    mainActivity.getWindow().getInsetsController().show(WindowInsets.Type.navigationBars());
                } else {
                    decorView.setSystemUiVisibility(0);
                }
            }

            // FLAG_SECURE blocks screenshots and screen recording of the window. It is set or
            // cleared on every call, so each form decides for itself.
            if (doc.getFrameAttrib().isPreventCapture()) {
                mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            // Keep-screen-on is also set or cleared on every call, following the current form's
            // frame attribute.
            if (doc.getFrameAttrib().isKeepScreenOn()) {
                mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // 화면 방향 고정하기
            int orientation = !m_Document.getFrameAttrib().isHorizontalView() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // The orientation is requested only when it differs from the current request.
            if (SmartActivityManager.MainActivity.getRequestedOrientation() != orientation) {
                SmartActivityManager.MainActivity.setRequestedOrientation(orientation);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    // 폼 리사이징에 따른 문서크기 바뀜
    public void modelViewResize(){

        try {
            // E-book forms keep the height that the ModelView already has, and no orientation is
            // requested here.
            if (m_EnvironmentInfo.isEbook()) {
                return;
            }
            FrameAttrib frameAttrib = m_Document.getFrameAttrib();
            if (m_ModelView == null) {
                return;
            }
            ArrayList<Atom> atomList = m_Document.getAtomByOrder();
            int height = 0;
            int width = 0;
            // For a horizontal form the stored form width and height are swapped, and landscape is
            // requested. On API 26 the orientation request is skipped in both branches.
            if (true == frameAttrib.isHorizontalView()) {
                height = frameAttrib.getFormWidth();
                width = frameAttrib.getFormHeight();
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    if (SmartActivityManager.MainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        SmartActivityManager.MainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            } else {
                height = frameAttrib.getFormHeight();
                width = frameAttrib.getFormWidth();
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    if (SmartActivityManager.MainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        SmartActivityManager.MainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
            // modelHeight is the form height minus the status and navigation bars. For example, a
            // height of 1280 with bars of 50 and 100 gives 1130.
            int currentHeight = 0;
            int modelHeight = height;
            modelHeight -= frameAttrib.getStatusBarHeight();
            modelHeight -= frameAttrib.getNavigationHeight();

            // Content height is the lowest bottom edge, y plus height, among visible atoms whose x
            // lies within the form width. Atoms placed entirely to the right of the width do not
            // count.
            for (Atom b : atomList) {
                if (b != null && !b.getObjectAttrib().isHidden()) {
                    if (b.getX() < width) {
                        int n = b.getY() + b.getHeight();
                        if ((currentHeight < n)) {
                            currentHeight = n;
                        }
                    }
                }
            }
            // The bottom bar height is added to the content. For example, a lowest bottom edge of
            // 1500 plus a bar of 80 gives 1580.
            currentHeight += frameAttrib.getBottomBarHeight();
            // 폼의 크기가 CallChange 되었는지 여부
            if(frameAttrib.isCalledChange()) modelHeight /= m_ModelView.getAtomViewControl().getScale();
            // The view is never shorter than the screen area. With a scale of 0.5 and no size
            // change, content of 1580 gives 790, while content of 980 is raised to 1130 and gives
            // 565.
            currentHeight = currentHeight <= modelHeight ? modelHeight : currentHeight;
            int calHeight = (int)((float)currentHeight * m_ModelView.getAtomViewControl().getScale()) ;
            m_ModelView.setModelViewHeight(calHeight);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    public void ModelViewResize(int width, int height) {
        m_ModelView.setModelViewSize(width,height);
    }

    public void changeScrollOffset(int scrollOffset){
        m_ModelView.changeScrollOffset(scrollOffset);
    }

    public void setCalculateLayout(){
        // The ModelView's layout is recalculated through the document's job information, as a
        // posted Runnable rather than inline.
        m_Document.getJobInformation().runMainThread(new Runnable() {
            @Override
            public void run() {
                m_ModelView.setCalculateLayout();
            }
        });
    }

    public void stopTTSAtom(){
        for (Atom atom : m_Document.getAtomByOrder()) {
            // The test compares the exact class, so subclasses of VerbalTTSAtom are not stopped.
            // Each match gets the stop flag set and is refreshed so the flag takes effect.
            if(atom != null && atom.getClass() == VerbalTTSAtom.class) {
                VerbalTTSAtom t = TypeX.convert(VerbalTTSAtom.class, atom);
                if(t != null) {
                    t.setIsTTSStop(true);
                    t.refresh();
                }
            }
        }
    }
    public void stopYoutube(){
        m_Document.getAtomByOrder();
    }

    /**
     * Returns null when there is no document. A packed value of exactly 1 gives four zeros.
     * Otherwise the result comes from getFormAnimation, and the field keeps the last array
     * returned.
     */
    public int[] getFormAnimations(){
        m_FormAnimation = new int[4];
        m_FormAnimation[0] = m_FormAnimation[1] = m_FormAnimation[2] = m_FormAnimation[3] = 0;

        if (m_Document == null) {
            return null;
        }
        long existsFormAnimation = m_Document.getFrameAttrib().getFormAnimation();
        if (1L == existsFormAnimation) {
            return m_FormAnimation;
        }
        m_FormAnimation = getFormAnimation(existsFormAnimation);
        return m_FormAnimation;
    }

    private int m_FormAnimation[];
    /**
     * Unpacks one long into bit fields: bits 0-10 give the return exit type, 11-20 the process
     * enter type, 21-30 the process exit type, 31-40 the end enter type, 41-42 the end-out speed,
     * and the value divided by 2^43 gives the process speed. Each field's value is turned into a
     * number through its highest set bit, as the floor of log2 plus an offset.
     */
    private int[] getFormAnimation(long existsFormAnimation) {
        int animResult[] = new int[4];
        int returnOutAnim = 0;
        int processInAnim = 0;
        int processOutAnim = 0;
        int endInAnim = 0;
        int endOutAnim = 0;
        int speedValue = 0;
        long BIT_1 = (long) Math.pow(2, (3 + 8));
        long BIT_3 = (long) Math.pow(2, (3 + 8) + 10);
        long BIT_4 = (long) Math.pow(2, (3 + 8) + 20);
        long BIT_5 = (long) Math.pow(2, (3 + 8) + 30);
        long BIT_6 = (long) Math.pow(2, 3 + (8 * 5));
        long BIT_7 = (long) Math.pow(2, 3 + (8 * 5));   // speed
        Boolean isFlip = false;

        // Field 1 is the value modulo 2^11. For example, 4 gives floor(log2 4) + 2 = 4, and the
        // field is subtracted so the next modulo sees only the higher bits.
        int returnSpeedValue = (int)(existsFormAnimation % BIT_1);
        if(returnSpeedValue >  0){
            returnOutAnim =(int)( Math.log(returnSpeedValue) / Math.log(2)) + 2;
            existsFormAnimation = existsFormAnimation - returnSpeedValue;
        }
        int processInSpeedValue = (int)(existsFormAnimation % BIT_3);
        if(processInSpeedValue >  0){
            existsFormAnimation = existsFormAnimation - processInSpeedValue ;
            // Bit 12 alone, 4096, gives 12 - 9 = 3. In the same way, bit 22 gives a process exit
            // type of 3, and bit 32 an end enter type of 3.
            processInAnim = (int)(Math.log(processInSpeedValue) / Math.log(2)) - 9;
        }

        int processOutAnimValue = (int)(existsFormAnimation % BIT_4);
        if(processOutAnimValue >  0){
            existsFormAnimation = existsFormAnimation - processOutAnimValue;
            processOutAnim = (int)(Math.log(processOutAnimValue) / Math.log(2)) - 19;
        }

        long endInAnimValue = (existsFormAnimation % BIT_5);
        if(0 < endInAnimValue){
            existsFormAnimation = existsFormAnimation - endInAnimValue;
            endInAnim = (int)(Math.log(endInAnimValue) / Math.log(2))-29;
        }
        long endOutAnimValue =(existsFormAnimation % BIT_6);
        if(0 < endOutAnimValue){
            existsFormAnimation = existsFormAnimation - endOutAnimValue;
            // The end-out field spans 2^41 to 2^43, so bit 41 gives 1 and bit 42 gives 2. Those
            // values are used as the speed index of the first two results.
            endOutAnim = (int)(Math.log(endOutAnimValue) / Math.log(2))-40;
        }

        long speedValueCheckCal = existsFormAnimation / BIT_7;

        // Whatever is left above 2^43 becomes the process speed: 1 gives 1 and 2 gives 2. With
        // nothing left, the speed stays 0.
        if(0 < speedValueCheckCal) speedValue = (int)(Math.log(speedValueCheckCal) / Math.log(2))+1;
        // Result order is: [0] return exit, [1] process enter, [2] process exit, [3] end enter.
        // For the packed value 4 alone, [0] becomes form_zoom_exit and the other three become 0.
        animResult[0] = getExitAnimation(endOutAnim, returnOutAnim, true);
        animResult[1] = getEnterAnimation(endOutAnim, processInAnim, isFlip);
        animResult[2] = getExitAnimation(speedValue, processOutAnim, false);
        animResult[3] = getEnterAnimation(speedValue, endInAnim, isFlip);
        return animResult;
    }
    /**
     * Maps speed index 0, 1 or 2 to the plain, _fast or _slow resource set, and a type to a
     * resource. Return animations use a table shifted up by one, with type 1 meaning flip, so type
     * 3 is fade there instead of zoom. Any speed or type not listed gives 0.
     */
    private int getExitAnimation(int speed, int type, boolean isReturn) {
        int exitAnim = 0;
        if (!isReturn) {
            if (speed == 0) {
                switch (type) {
                    case 2 : exitAnim = R.anim.form_fade_out; break;
                    case 3 : exitAnim = R.anim.form_zoom_exit; break;
                    case 4 : exitAnim = R.anim.form_slide_left_out; break;
                    case 5 : exitAnim = R.anim.form_slide_right_out; break;
                    case 6 : exitAnim = R.anim.form_push_up_out; break;
                    case 7 : exitAnim = R.anim.form_push_down_out; break;
                    case 8 : exitAnim = R.anim.form_rotate_out; break;
                }
            } else if (1 == speed) {
                switch (type) {
                    case 2 : exitAnim = R.anim.form_fade_out_fast; break;
                    case 3 : exitAnim = R.anim.form_zoom_exit_fast; break;
                    case 4 : exitAnim = R.anim.form_slide_left_out_fast; break;
                    case 5 : exitAnim = R.anim.form_slide_right_out_fast; break;
                    case 6 : exitAnim = R.anim.form_push_up_out_fast; break;
                    case 7 : exitAnim = R.anim.form_push_down_out_fast; break;
                    case 8 : exitAnim = R.anim.form_rotate_out_fast; break;
                }
            } else if (2 == speed) {
                switch (type) {
                    case 2 : exitAnim = R.anim.form_fade_out_slow; break;
                    case 3 : exitAnim = R.anim.form_zoom_exit_slow; break;
                    case 4 : exitAnim = R.anim.form_slide_left_out_slow; break;
                    case 5 : exitAnim = R.anim.form_slide_right_out_slow; break;
                    case 6 : exitAnim = R.anim.form_push_up_out_slow; break;
                    case 7 : exitAnim = R.anim.form_push_down_out_slow; break;
                    case 8 : exitAnim = R.anim.form_rotate_out_slow; break;
                }
            }
        } else {
            if (speed == 0) {
                switch (type) {
                    case 1 : exitAnim = R.anim.form_flip_out; break;
                    case 3 : exitAnim = R.anim.form_fade_out; break;
                    case 4 : exitAnim = R.anim.form_zoom_exit; break;
                    case 5 : exitAnim = R.anim.form_slide_left_out; break;
                    case 6 : exitAnim = R.anim.form_slide_right_out; break;
                    case 7 : exitAnim = R.anim.form_push_up_out; break;
                    case 8 : exitAnim = R.anim.form_push_down_out; break;
                    case 9 : exitAnim = R.anim.form_rotate_out; break;
                }
            } else if (1 == speed) {
                switch (type) {
                    case 1 : exitAnim = R.anim.form_flip_out; break;
                    case 3 : exitAnim = R.anim.form_fade_out_fast; break;
                    case 4 : exitAnim = R.anim.form_zoom_exit_fast; break;
                    case 5 : exitAnim = R.anim.form_slide_left_out_fast; break;
                    case 6 : exitAnim = R.anim.form_slide_right_out_fast; break;
                    case 7 : exitAnim = R.anim.form_push_up_out_fast; break;
                    case 8 : exitAnim = R.anim.form_push_down_out_fast; break;
                    case 9 : exitAnim = R.anim.form_rotate_out_fast; break;
                }
            } else if (2 == speed) {
                switch (type) {
                    case 1 : exitAnim = R.anim.form_flip_out; break;
                    case 3 : exitAnim = R.anim.form_fade_out_slow; break;
                    case 4 : exitAnim = R.anim.form_zoom_exit_slow; break;
                    case 5 : exitAnim = R.anim.form_slide_left_out_slow; break;
                    case 6 : exitAnim = R.anim.form_slide_right_out_slow; break;
                    case 7 : exitAnim = R.anim.form_push_up_out_slow; break;
                    case 8 : exitAnim = R.anim.form_push_down_out_slow; break;
                    case 9 : exitAnim = R.anim.form_rotate_out_slow; break;
                }
            }
        }
        return exitAnim;
    }


    /**
     * With isFlip false, the type table matches the non-return exit table, from 2 for fade up to 8
     * for rotate, with the same three speed sets. An unlisted speed or type gives 0.
     */
    private int getEnterAnimation(int speed, int type, Boolean isFlip) {
        int enterAnim = 0;
        if (!isFlip) {
            if (speed == 0) {
                switch (type) {
                    case 2 : enterAnim = R.anim.form_fade_in; break;
                    case 3 : enterAnim = R.anim.form_zoom_enter; break;
                    case 4 : enterAnim = R.anim.form_slide_left_in; break;
                    case 5 : enterAnim = R.anim.form_slide_right_in; break;
                    case 6 : enterAnim = R.anim.form_push_up_in; break;
                    case 7 : enterAnim = R.anim.form_push_down_in; break;
                    case 8 : enterAnim = R.anim.form_rotate_in; break;
                }
            } else if (1 == speed) {
                switch (type) {
                    case 2 : enterAnim = R.anim.form_fade_in_fast; break;
                    case 3 : enterAnim = R.anim.form_zoom_enter_fast; break;
                    case 4 : enterAnim = R.anim.form_slide_left_in_fast; break;
                    case 5 : enterAnim = R.anim.form_slide_right_in_fast; break;
                    case 6 : enterAnim = R.anim.form_push_up_in_fast; break;
                    case 7 : enterAnim = R.anim.form_push_down_in_fast; break;
                    case 8 : enterAnim = R.anim.form_rotate_in_fast; break;
                }
            } else if (2 == speed) {
                switch (type) {
                    case 2 : enterAnim = R.anim.form_fade_in_slow; break;
                    case 3 : enterAnim = R.anim.form_zoom_enter_slow; break;
                    case 4 : enterAnim = R.anim.form_slide_left_in_slow; break;
                    case 5 : enterAnim = R.anim.form_slide_right_in_slow; break;
                    case 6 : enterAnim = R.anim.form_push_up_in_slow; break;
                    case 7 : enterAnim = R.anim.form_push_down_in_slow; break;
                    case 8 : enterAnim = R.anim.form_rotate_in_slow; break;
                }
            }
        } else {
            if (speed == 0) {
                switch (type) {
                    case 2 : enterAnim = 0; break;
                    case 3 : enterAnim = R.anim.form_fade_in; break;
                    case 4 : enterAnim = R.anim.form_zoom_enter; break;
                    case 5 : enterAnim = R.anim.form_slide_left_in; break;
                    case 6 : enterAnim = R.anim.form_slide_right_in; break;
                    case 7 : enterAnim = R.anim.form_push_up_in; break;
                    case 8 : enterAnim = R.anim.form_push_down_in; break;
                    case 9 : enterAnim = R.anim.form_rotate_in; break;
                    default: enterAnim = R.anim.form_flip_in; break;
                }
            } else if (1 == speed) {
                switch (type) {
                    case 2 : enterAnim = 0; break;
                    case 3 : enterAnim = R.anim.form_fade_in_fast; break;
                    case 4 : enterAnim = R.anim.form_zoom_enter_fast; break;
                    case 5 : enterAnim = R.anim.form_slide_left_in_fast; break;
                    case 6 : enterAnim = R.anim.form_slide_right_in_fast; break;
                    case 7 : enterAnim = R.anim.form_push_up_in_fast; break;
                    case 8 : enterAnim = R.anim.form_push_down_in_fast; break;
                    case 9 : enterAnim = R.anim.form_rotate_in_fast; break;
                    default: enterAnim = R.anim.form_flip_in; break;
                }
            } else if (2 == speed) {
                switch (type) {
                    case 2 : enterAnim = 0; break;
                    case 3 : enterAnim = R.anim.form_fade_in_slow; break;
                    case 4 : enterAnim = R.anim.form_zoom_enter_slow; break;
                    case 5 : enterAnim = R.anim.form_slide_left_in_slow; break;
                    case 6 : enterAnim = R.anim.form_slide_right_in_slow; break;
                    case 7 : enterAnim = R.anim.form_push_up_in_slow; break;
                    case 8 : enterAnim = R.anim.form_push_down_in_slow; break;
                    case 9 : enterAnim = R.anim.form_rotate_in_slow; break;
                    default: enterAnim = R.anim.form_flip_in; break;
                }
            }

            if ((type == 1 || type == 0) && m_EnvironmentInfo.isEbook()) {
                enterAnim = 0;
            } else if (type == 2 && m_EnvironmentInfo.isEbook()) {
                enterAnim = -1;
            }
        }
        return enterAnim;
    }
    public void executeFormOpenAnimation() {
        {
            // Starts every animation in the main and the emphasis managers whose trigger detail
            // type is 10, passing that type on to the document. Null entries in either list are
            // skipped.
            for (AnimationBaseCore c : m_Document.getAnimationManager().getAnimationList()) {
                if(c == null) continue;
                int type = c.getAnimationAttrib().getTriggerDetailType();
                if(type == 10){
                    Atom targetAtom = c.getAnimationAttrib().getTargetAtom();
                    m_Document.playAnimation(targetAtom, type);
                }
            }
        }
        {
            for (AnimationBaseCore c : m_Document.getEmphasisAnimationManager().getAnimationList()) {
                if(c == null) continue;
                int type = c.getAnimationAttrib().getTriggerDetailType();
                if(type == 10){
                    Atom targetAtom = c.getAnimationAttrib().getTargetAtom();
                    m_Document.playEmphasisAnimation(targetAtom, type);
                }
            }

        }
    }
    public void stopAnimation(){
        // Stops every non-null animation in the main animation manager's list.
        for (AnimationBaseCore c : m_Document.getAnimationManager().getAnimationList()) {
            if(c == null) continue;
            c.stopAnimation();
        }
    }


    public void setModelAtomName(String atomName){
        // Stores the name and passes it to the document, so the document must already be loaded.
        this.modelAtomName = atomName; m_Document.setModelAtomName(modelAtomName);
    }

    public void initViewScale(){
        // Resetting the shared scale to -1 makes the next executeCreateView, in any instance,
        // capture the document's real scale again.
        MainScale = -1 ;
        m_ModelView.initViewScale();
    }

    public void viewAlignment(View v) {
        // Padding values are in pixels: 0 gives none, 1 gives 16 at top and bottom, 2 gives 48 at
        // the top only. Any other value leaves the view's existing padding unchanged.
        int nAlignment = m_EnvironmentInfo.getViewAlignment();
        switch (nAlignment){
            case 0: // 전체
                v.setPadding(0,0,0,0);
                break;
            case 1: // Android
                v.setPadding(0,16,0,16);
                break;
            case 2 : // iphone
                v.setPadding(0,48,0,0);
                break;
        }
    }

    public LightJDoc getDocument() {return m_Document;}
    public String getModelPath() {return m_ModelPath;}

    public ModelView getModelView() {
        return m_ModelView;
    }

}
