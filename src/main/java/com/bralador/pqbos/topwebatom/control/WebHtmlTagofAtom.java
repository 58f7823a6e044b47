/*
 * Shows an atom's value in an embedded CustomWebView, either by loading it as a URL or by wrapping
 * it as an HTML fragment in a generated page. The constructor sizes the web view from the atom's
 * box minus margins, scaled to real pixels. refresh reloads when the value changes, and clears the
 * page and restores the original height when the value is empty. The listener set in initEvent
 * reacts to the page-finished event and, after a short delay, grows the atom to the content height
 * when auto-size is on. bResetFlag, set by an empty value, suppresses that resize. resetLayout and
 * pageLoadCompleted both rewrite the atom rect and then resize the web view through
 * changeWebViewSize.
 */
package com.bralador.pqbos.topwebatom.control;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomView.Component.WebIFrame.CustomWebView;
import com.CaldeDex.Atom.AtomView.Listener.NotifyScriptEventListener;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topwebatom.WebHtmlTag;
import com.bralador.pqbos.topwebatom.WebHtmlTagAttrib;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.StringWriter;

public class WebHtmlTagofAtom extends AtomBase {
    private CustomWebView m_CustomWebView;

    private NotifyScriptEventListener m_NotifyScriptEventListener;
    private String m_strHtml;
    /**
     * Set true when the value becomes empty, so the page-finished event from loading the blank
     * page does not resize the atom; cleared again whenever a non-empty value loads.
     */
    private boolean bResetFlag = false;

    public WebHtmlTagofAtom(Context context, LifecycleOwner owner, WebHtmlTag tag) {
        super(context, owner, tag);

        m_CustomWebView = new CustomWebView(context);
        addView(m_CustomWebView);

        WebHtmlTagAttrib webHtmlTagAttrib = TypeX.convert(WebHtmlTagAttrib.class, m_AtomCore.getAttrib());
        // Box size minus a margin on each side, scaled; e.g. width 300, left margin 10, scale 2
        // gives (300 - 20) * 2 = 560 pixels, while the margins themselves are applied unscaled
        // below.
        int nWidth = (int) ((m_AtomCore.getWidth() - webHtmlTagAttrib.getLeftMargin() * 2) * GraphicLib.s_realScale);
        int nHeight = (int) ((m_AtomCore.getHeight() - webHtmlTagAttrib.getTopMargin() * 2) * GraphicLib.s_realScale);
        FrameLayout.LayoutParams flpWebView = new FrameLayout.LayoutParams(nWidth, nHeight);
        flpWebView.leftMargin = webHtmlTagAttrib.getLeftMargin();
        flpWebView.topMargin = webHtmlTagAttrib.getTopMargin();
        m_CustomWebView.setLayoutParams(flpWebView);

        m_IsCreated = true;
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        m_NotifyScriptEventListener = new NotifyScriptEventListener() {
            @Override
            public void onNotifyScriptEventListener(int event, CVariantX[] parm) {
                // 웹뷰 페이지 로드 완료(79)되면 페이지 사이즈를 웹뷰 사이즈에 맞게 변경한다.
                if(event == CustomWebView.EVENT_PAGE_FINISHED) {
                    // 로드 후 처리를 잠시 지연시켜 실행한다.
                    if(!bResetFlag) {
                        // Handler() binds to the looper of the thread running this callback, and
                        // pageLoadCompleted reads getContentHeight only after the 100 ms delay.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                    pageLoadCompleted();
                            }
                        }, 100);
                    }
                }
            }

            @Override
            public String getHtmlTagProcess() {
                // Gives the script side the HTML tag text held by the web view.
                return m_CustomWebView.getHtmlTag();
            }
        };
        m_CustomWebView.setNotifyScriptEventListener(m_NotifyScriptEventListener);
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshValue();
    }

    private void refreshValue() {
        WebSettings webSettings = m_CustomWebView.getSettings();

        /* WebView 표시 배율 설정 */
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        // Initial scale is given in percent, so the page starts at 225 percent.
        m_CustomWebView.setInitialScale(225);

        WebHtmlTag webHtmlTag = TypeX.convert(WebHtmlTag.class, m_AtomCore);
        WebHtmlTagAttrib webHtmlTagAttrib = TypeX.convert(WebHtmlTagAttrib.class, m_AtomCore.getAttrib());

        /* WebView BackgroundColor Set */
        m_CustomWebView.setBackgroundColor(webHtmlTagAttrib.getBackgroundColor());
        /* Static String Set */
        String strTmp = StringLib.toString(webHtmlTag.getValue());
        // A null or empty value blanks the page, stores "" so the next non-empty value takes the
        // first-load branch, and shrinks the atom back to its original height.
        if((strTmp == null) || (strTmp.isEmpty())) {
            bResetFlag = true;
            m_CustomWebView.loadUrl("");
            m_strHtml = "";
            resetLayout();
        }
        else {
            // An http, https or file URL loads as a page; any other value is wrapped by readHtml.
            if((m_strHtml == null) || m_strHtml.isEmpty()) {
                // The first load after creation or after an empty value does not call resetLayout,
                // unlike the change branch below.
                bResetFlag = false;
                m_strHtml = strTmp;
                if(m_strHtml.startsWith("http://") || m_strHtml.startsWith("https://") || m_strHtml.startsWith("file://")) m_CustomWebView.loadUrl(m_strHtml);
                else readHtml();
            }
            else {
                // Only a changed value reloads.
                if (m_strHtml.equals(strTmp) == false) {
                    bResetFlag = false;
                    // Restores the original height before loading, so an auto-size pass starts
                    // from the original height rather than the previous page's height.
                    resetLayout();

                    m_strHtml = strTmp;
                    if(m_strHtml.startsWith("http://") || m_strHtml.startsWith("https://") || m_strHtml.startsWith("file://")) {
                        m_CustomWebView.loadUrl(m_strHtml);
                    }
                    else {
                        readHtml();
                    }
                }
            }
        }
    }

    // Reset height to the original height
    private void resetLayout() {
        // Works on a clone of the rect and hands it back through setRect, then notifies bounds and
        // resizes the web view to match.
        Rectangle rect = m_AtomCore.getRect().clone();
        rect.setHeight(m_AtomCore.getOriginHeight());
        m_AtomCore.setRect(rect);
        m_AtomCore.changeBoundStatus();
        changeWebViewSize(m_AtomCore.getOriginHeight());
    }

    public void readHtml() {
        int nwidth;
        int nheight;
        
        WebHtmlTag webHtmlTag = TypeX.convert(WebHtmlTag.class, m_AtomCore);
        // Reads the value from the atom again rather than from m_strHtml, so a direct call renders
        // whatever the atom currently holds.
        String value = StringLib.toString(webHtmlTag.getValue());

        StringWriter sw = new StringWriter();

        WebHtmlTagAttrib webHtmlTagAttrib = TypeX.convert(WebHtmlTagAttrib.class, webHtmlTag.getAttrib());
        // Unscaled CSS sizes; e.g. height 200 with top margin 5 gives a body height of 190px.
        nwidth = webHtmlTag.getWidth() - 2 * webHtmlTagAttrib.getLeftMargin();
        nheight = webHtmlTag.getHeight() - 2 * webHtmlTagAttrib.getTopMargin();
        String bodystyle = "margin: 0;" + String.format("width: %dpx; height: %dpx;", nwidth, nheight);
        String pstyle = String.format("line-height:%s;letter-spacing:%s", webHtmlTagAttrib.getLineHeight(), webHtmlTagAttrib.getLetterSpacing());

        sw.append("<html>");
        sw.append("<head>");
        sw.append("<meta name=\"viewport\" http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">");
        sw.append("<style>");
        sw.append("body {"); sw.append(bodystyle); sw.append("}");
        sw.append("p {"); sw.append(pstyle); sw.append("}");
        sw.append("</style>");
        sw.append("</head>");
        sw.append("<body>");
        sw.append(value);
        sw.append("</body>");
        sw.append("</html>");

        // With a null base URL and a null history URL, the generated page is loaded as UTF-8
        // text/html.
        m_CustomWebView.loadDataWithBaseURL(null, sw.toString(), "text/html; charset=utf-8", "UTF-8", null);
    }

    //fill Form Layout
    private void pageLoadCompleted() {
        WebHtmlTagAttrib webHtmlTagAttrib = TypeX.convert(WebHtmlTagAttrib.class, m_AtomCore.getAttrib());
        // Without auto-size, the atom keeps its current height whatever the content measures.
        if(!webHtmlTagAttrib.isAutoSize())
            return;

        // NOTE : 높이값을 조정할 때 App에서 ContentHeight만큼 보정해주어야 한다.
        Rectangle rect = m_AtomCore.getRect().clone();
        int nHeight = m_CustomWebView.getContentHeight();
        // Adds the top margin back on both sides; e.g. content height 150 with margin 5 gives a
        // rect height of 160.
        rect.setHeight(nHeight + 2 * webHtmlTagAttrib.getTopMargin());
        m_AtomCore.setRect(rect);
        // Bounds and web view size are only updated when setRect actually changed the rect.
        if(m_AtomCore.isRectChanged()) {
            m_AtomCore.changeBoundStatus();
            changeWebViewSize(m_AtomCore.getHeight());
        }
    }

    private void changeWebViewSize(int nHeight) {
        WebHtmlTagAttrib webHtmlTagAttrib = TypeX.convert(WebHtmlTagAttrib.class, m_AtomCore.getAttrib());
        int nWidth = (int) ((m_AtomCore.getWidth() - webHtmlTagAttrib.getLeftMargin() * 2) * GraphicLib.s_realScale);
        // The height passed in includes both margins, so it is reduced and then scaled; e.g. 160
        // with margin 5 at scale 2 gives 300 pixels.
        nHeight = (int) ((nHeight - webHtmlTagAttrib.getTopMargin() * 2) * GraphicLib.s_realScale);
        FrameLayout.LayoutParams flpWebView = new FrameLayout.LayoutParams(nWidth, nHeight);
        flpWebView.leftMargin = webHtmlTagAttrib.getLeftMargin();
        flpWebView.topMargin = webHtmlTagAttrib.getTopMargin();
        m_CustomWebView.setLayoutParams(flpWebView);
    }

    @Override
    public void onDestroyProc() {
        // The web view is destroyed before the base class teardown runs.
        m_CustomWebView.destroy();
        super.onDestroyProc();
    }
}
