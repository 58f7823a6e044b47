/*
 * Tests WebHtmlTag against a shadowed WebView whose content height is always 300. open places a
 * 200x100 atom with a left margin of 10 and a top margin of 5. The helpers reach the
 * CustomWebView, its Robolectric shadow, and the last HTML loaded with a base URL. pageFinished
 * calls the client's onPageFinished and then advances the main looper 100 ms, so the atom's
 * delayed step runs.
 */
package com.CaldeDex.Atom.AtomCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.CaldeDex.Atom.AtomView.Component.WebIFrame.CustomWebView;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topwebatom.WebHtmlTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebHtmlTagTest.ShadowPageWebView.class)
public class WebHtmlTagTest {
    /** The page engine: its content is 300 high. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        @Implementation
        protected int getContentHeight() { return 300; }
    }

    private static WebHtmlTag open(String value, String attribs) throws Exception {
        // value is put into the JSON unescaped, so tests pass only values with no double quotes.
        String form = "{\"atoms\":[{\"type\":\"htmltag\",\"var\":\"html\",\"rect\":[0,0,200,100],\"value\":\"" + value
                + "\",\"leftMargin\":10,\"topMargin\":5" + attribs + "}]}";
        return (WebHtmlTag) FormTestSupport.document(FormTestSupport.open(form)).getAtomByVarName("html");
    }

    private static CustomWebView view(WebHtmlTag atom) {
        return (CustomWebView) atom.getAtomBase().getChildAt(0);
    }

    private static ShadowWebView web(WebHtmlTag atom) {
        return Shadow.extract(view(atom));
    }

    private static String page(WebHtmlTag atom) {
        return web(atom).getLastLoadDataWithBaseURL().data;
    }

    /** The web view finished a page; the atom acts 100 ms later. */
    private static void pageFinished(WebHtmlTag atom) {
        // about:blank stands for any finished page; the atom reacts to the call, not to the URL.
        web(atom).getWebViewClient().onPageFinished(view(atom), "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void formShowsItsValueInAPage() throws Exception {
        WebHtmlTag atom = open("<p>Hello <b>form</b></p>", ",\"lineHeight\":\"1.5\"");
        assertTrue(atom.getAtomBase().isShown());
        String page = page(atom);
        assertTrue(page, page.contains("<body><p>Hello <b>form</b></p></body>"));
        // The page box is the rect less both margins on each axis: 200 − 2 × 10 = 180 and 100 − 2
        // × 5 = 90.
        assertTrue(page, page.contains("width: 180px; height: 90px;"));
        assertTrue(page, page.contains("line-height:1.5"));
        // The web view's width is that 180 in pixels, multiplied by s_realScale.
        assertEquals((int) (180 * GraphicLib.s_realScale), view(atom).getLayoutParams().width);
    }

    @Test
    public void aFirstValueThatIsAUrlLoadsAsAPage() throws Exception {
        // A URL as the first value goes to loadUrl, so no HTML is loaded with a base URL.
        WebHtmlTag atom = open("https://example.com/a", "");
        assertEquals("https://example.com/a", web(atom).getLastLoadedUrl());
        assertNull(web(atom).getLastLoadDataWithBaseURL());
    }

    @Test
    public void laterUrlsLoadAndOtherValuesAreWrapped() throws Exception {
        WebHtmlTag atom = open("<p>one</p>", "");
        // A file URL counts as a URL too and is loaded directly.
        atom.setValue("file:///sdcard/page.html");
        FormTestSupport.idle();
        assertEquals("file:///sdcard/page.html", web(atom).getLastLoadedUrl());
        atom.setValue("<p>two</p>");
        FormTestSupport.idle();
        assertTrue(page(atom).contains("<body><p>two</p></body>"));
    }

    @Test
    public void autoSizeTakesTheContentHeightAndBothMargins() throws Exception {
        WebHtmlTag atom = open("<p>long</p>", ",\"autoSize\":true");
        pageFinished(atom);
        // The content's 300 plus both top margins gives 310 form units; the base view is 310
        // scaled and the web view 300 scaled.
        assertEquals(300 + 2 * 5, atom.getHeight());
        assertEquals((int) (310 * GraphicLib.s_realScale), atom.getAtomBase().getLayoutParams().height);
        assertEquals((int) (300 * GraphicLib.s_realScale), view(atom).getLayoutParams().height);

        WebHtmlTag fixed = open("<p>long</p>", "");
        pageFinished(fixed);
        // Without autoSize the finished page leaves the rect height of 100.
        assertEquals(100, fixed.getHeight());
    }

    @Test
    public void emptyValueLoadsABlankPageAndGoesBackToTheOriginHeight() throws Exception {
        WebHtmlTag atom = open("<p>long</p>", ",\"autoSize\":true");
        pageFinished(atom);
        atom.setValue("");
        FormTestSupport.idle();
        // An empty value loads the empty URL and sets the height back to the rect's 100.
        assertEquals("", web(atom).getLastLoadedUrl());
        assertEquals(100, atom.getHeight());
        // The blank page finishing does not size the atom again.
        pageFinished(atom);
        assertEquals(100, atom.getHeight());
    }
}
