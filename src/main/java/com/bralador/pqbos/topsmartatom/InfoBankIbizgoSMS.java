package com.bralador.pqbos.topsmartatom;

import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.AppComponent.L;
import com.bralador.lib.library.HttpLib;

/** Infobank's ibizgo SMS gateway: a form post of the message to the URL "ibizgoSmsUrl" of project.json. */
public class InfoBankIbizgoSMS {

    /** Posts the message; returns the gateway's answer ("Y" when it took the message). */
    public String SendSMSOpenAPI(String cc, String bcc, String title, String receiver, String content, String upload) {
        String form = InfobankSMS.toForm("cc", cc, "bcc", bcc, "title", title, "receiver", receiver, "content", content, "upload", upload);
        String answer = HttpLib.executeHttpPost(HttpManager.getSetting("ibizgoSmsUrl"), form);
        L.i("[InfoBankIbizgoSMS] " + answer);
        return answer;
    }
}
