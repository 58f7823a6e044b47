package com.bralador.pqbos.topsmartatom;

import com.CaldeDex.AppComponent.L;
import com.bralador.lib.library.HttpLib;

/** Kakao AlimTalk through the smart server: a form post of the message to its "alimtalk.do". */
public class KakaoAlimTalk {
    private final String m_ServerUrl;

    /** serverUrl ends with "/". */
    public KakaoAlimTalk(String serverUrl) {
        m_ServerUrl = serverUrl;
    }

    /** Posts the message; returns the server's answer ("Y" when it took the message). */
    public String SendAlimTalkOpenAPI(String cc, String bcc, String senderKey, String templateCode, String senderNumber,
                                      String receiver, String title, String content) {
        String form = InfobankSMS.toForm("cc", cc, "bcc", bcc, "sender_key", senderKey, "template_code", templateCode,
                "sender_number", senderNumber, "receiver", receiver, "title", title, "content", content);
        String answer = HttpLib.executeHttpPost(m_ServerUrl + "alimtalk.do", form);
        L.i("[KakaoAlimTalk] " + answer);
        return answer;
    }
}
