package com.bralador.pqbos.topsmartatom;

import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.AppComponent.L;
import com.bralador.lib.library.HttpLib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Infobank's SMS open API: a form post of the message to the gateway URL "infobankSmsUrl" of project.json. */
public class InfobankSMS {

    /** Posts the message; returns the gateway's answer ("Y" when it took the message). */
    public String SendSMSOpenAPI(String cc, String bcc, String title, String receiver, String content, String upload) {
        String form = toForm("cc", cc, "bcc", bcc, "title", title, "receiver", receiver, "content", content, "upload", upload);
        String answer = HttpLib.executeHttpPost(HttpManager.getSetting("infobankSmsUrl"), form);
        L.i("[InfobankSMS] " + answer);
        return answer;
    }

    /** "name=value&..." of the name/value pairs, each URL-encoded. */
    static String toForm(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (sb.length() > 0) sb.append('&');
                sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
