package com.CaldeDex.Atom.AtomView.Component.WebIFrame;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CaldeDex.Atom.AtomView.Listener.NotifyScriptEventListener;
import com.bralador.pqcore.topapp.CVariantX;

/** A WebView that tells its listener when a page finished loading and keeps the HTML it was given. */
public class CustomWebView extends WebView {
    /** Raised with the page's URL when a page finished loading. */
    public static final int EVENT_PAGE_FINISHED = 79;

    private NotifyScriptEventListener m_NotifyScriptEventListener = null;
    private String m_HtmlTag = "";

    public CustomWebView(Context context) {
        super(context);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (m_NotifyScriptEventListener != null) {
                    m_NotifyScriptEventListener.onNotifyScriptEventListener(EVENT_PAGE_FINISHED, new CVariantX[]{new CVariantX(url)});
                }
            }
        });
    }

    public void setNotifyScriptEventListener(NotifyScriptEventListener listener) {
        m_NotifyScriptEventListener = listener;
    }

    /** The HTML last loaded as text; empty after a page was loaded from a URL. */
    public String getHtmlTag() {
        return m_HtmlTag;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        m_HtmlTag = data;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url) {
        m_HtmlTag = "";
        super.loadUrl(url);
    }
}
