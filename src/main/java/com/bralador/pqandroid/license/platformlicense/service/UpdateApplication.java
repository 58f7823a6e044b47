package com.bralador.pqandroid.license.platformlicense.service;

import com.CaldeDex.AppComponent.HttpManager;
import com.bralador.lib.library.HttpLib;
import com.bralador.pqandroid.license.platformlicense.enumfield.ApplicationField;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Tells the licence server the application's fields (phone number, push token, serial number,
 * product code).
 */
public class UpdateApplication
{
    /** The server's answer when it took the fields ("Y"); "" when it refused them. */
    public String executeUpdateApplication(Map<ApplicationField, String> mapField)
    {
        return postLicenseServer("updateApplication.do", mapField);
    }

    /**
     * Posts the fields, by their names, to the page of the licence server (its URL from the
     * "licenseServerUrl" setting). The server's "Y" is its consent, given back; anything else is a
     * refusal, given back as "".
     */
    public static String postLicenseServer(String strPage, Map<? extends Enum<?>, String> mapField)
    {
        StringBuilder formBody = new StringBuilder();
        try {
            for (Map.Entry<? extends Enum<?>, String> entry : mapField.entrySet()) {
                if (formBody.length() > 0)
                    formBody.append('&');
                formBody.append(entry.getKey().name()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        String strResult = HttpLib.executeHttpPost(HttpManager.getSetting("licenseServerUrl") + strPage, formBody.toString());

        return "Y".equals(strResult.trim()) ? strResult : "";
    }
}
