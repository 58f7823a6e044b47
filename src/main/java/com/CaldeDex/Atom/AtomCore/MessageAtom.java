/*
 * Turns a message atom's attributes into one outgoing message. doMessageSend resolves the
 * receiver, joining a table's rows with commas, then dispatches on the attribute's message type to
 * an email or SMS screen, a push request over HTTP, or one of three helper classes that take the
 * same attribute values. Script actions 0 and 717 and the permission callback both enter through
 * doMessageSend with showResult false. Attribute values are looked up by id through m_Infomation,
 * which also opens the email and SMS screens and shows toasts. Attachments are either bytes,
 * written to a cache file or to the media store, or a comma-separated list of paths of which only
 * existing files are kept.
 */
package com.CaldeDex.Atom.AtomCore;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.FileServiceManager;
import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.AppComponent.ResourceManager;
import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.MessageAtomAttrib;
import com.CaldeDex.Atom.AtomView.AtomBase;
import com.CaldeDex.Atom.AtomView.MessageofAtom;
import com.CaldeDex.Atom.Data.DataNode;
import com.CaldeDex.Atom.Data.DataRowNode;
import com.CaldeDex.Atom.Data.DataTableNode;
import com.CaldeDex.Define.PQSerializeException;
import com.bralador.lib.library.FileLib;
import com.bralador.lib.library.HttpLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.license.platformlicense.define.LicenseDefine;
import com.bralador.pqbos.library.PermissionLib;
import com.bralador.pqbos.topatom.Label;
import com.bralador.pqbos.topsmartatom.InfoBankIbizgoSMS;
import com.bralador.pqbos.topsmartatom.InfobankSMS;
import com.bralador.pqbos.topsmartatom.KakaoAlimTalk;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MessageAtom extends Label {

    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    /**
     * Builds the view for this atom; it is tagged with the attribute's variable, added to
     * viewGroup and has createWindow run only when the attribute converts to MessageAtomAttrib,
     * otherwise the view is returned without being added.
     */
    public AtomBase createAtomBase(Context context, LifecycleOwner lcOwner, ViewGroup viewGroup) {
        MessageofAtom pView = new MessageofAtom(context, lcOwner, this);
        MessageAtomAttrib pAttrib = TypeX.convert(MessageAtomAttrib.class, getAttrib());
        if (pAttrib != null) {
            pView.setTag(pAttrib.getProperVar());
            viewGroup.addView(pView);
            pView.createWindow();
        }
        return pView;
    }

    @Override
    public int action(int actionId, CVariantX[] args, CVariantX result) throws PQScriptException {
        // Ids 0 and 717 both send; every other id is answered as a property read, so unknown
        // actions return whatever getProperty returns.
        switch (actionId) {
            case 0:
            case 717:
                return (raw_SendMessage(args, result));
            default:
                return getProperty(actionId, args, result);
        }
    }

    /**
     * 속성 설정
     *
     * @param iPropId
     * @param args
     * @param result
     * @return
     */
    public int setProperty(int iPropId, CVariantX[] args, CVariantX result) throws PQScriptException {
        // Only property 286 is handled, through the shared GDI setter; any other id returns 0 with
        // nothing set.
        switch (iPropId) {
            // Common Property
            case 286:
                return (set_GdiProperty(286, args, result));
            default:
                return 0;
        }
    }


    /**
     * 메시지 보내기
     *
     * @param args
     * @param result
     * @return
     */
    public int raw_SendMessage(CVariantX[] args, CVariantX result) {
        // Sends without a success toast and returns 0 whether or not the send went through;
        // failures are only reported by toast or log inside the send paths.
        doMessageSend(false);
        return 0;
    }

    public String getAtomAttribValue(String id) {
        // Resolves an attribute value by id through m_Infomation with the flag true and turns it
        // into a string, so the paths that read values this way always get text.
        return StringLib.toString(m_Infomation.getValue(id, true));
    }

    @Override
    public void initAtomPermission() {
        // Re-runs the send with no success toast, so an SMS that stopped for missing permission is
        // tried again when this is called.
        doMessageSend(false);
    }

    public void doMessageSend(boolean showResult) {
        MessageAtomAttrib pAttrib = (MessageAtomAttrib) m_pAttrib;

        String to = pAttrib.getReceiver();

        // The receiver attribute may name a data node; if no node is found, the attribute text
        // itself is used as the address.
        DataNode dn = m_Infomation.getDataNode(to);
        if (dn != null) {
            if (dn instanceof DataTableNode) {
                DataTableNode dtn = TypeX.convert(DataTableNode.class, dn);
                to = "";
                // Joins each row's value for the empty key with commas, e.g. rows "a" and "b" give
                // "a,b"; a comma is added only once the result is non-empty, so leading empty rows
                // leave no comma, but "a", "", "b" gives "a,,b".
                for (DataRowNode d : dtn.getDataList()) {
                    String receiver = StringLib.toString(d.getValue(""));
                    if (!StringLib.isEmpty(to)) {
                        to += ",";
                    }
                    to += receiver;
                }
            } else {
                to = StringLib.toString(dn.getValue());
            }
        }

        // Type 0 emails, 1 opens SMS, 2 and 3 push, 4 to 6 go to helper classes; any other type
        // does nothing.
        switch (pAttrib.getMessageType()) {
            case 0:
                sendEmail(to);
                break;
            case 1:
                // Without this permission the atom registers itself as the permission callback and
                // returns, so no SMS screen opens on this call.
                boolean sms = PermissionLib.getPermission(4);
                if (!sms) {
                    m_Infomation.setPermissionCallbackAtom(this);
                    return;
                }
                sendSmsDirect(to);
                break;
            case 2:
            case 3:
                // sendPush builds its own receiver from the attribute value, and takes showResult
                // to decide on a success toast.
                sendPush(to, pAttrib, showResult);
                break;
            case 4:
                send_infomessage(to, pAttrib);
                break;
            case 5:
                sendKakaoAlimTalkMessage(to, pAttrib);
                break;
            case 6:
                sendInfoBankMessage(to, pAttrib);
                break;
        }
    }

    private void sendEmail(String to) {
        MessageAtomAttrib pAttrib = TypeX.convert(MessageAtomAttrib.class, getAttrib());

        ArrayList<String> attachFileName = new ArrayList<>();

        // Content, subject, BCC and CC are each looked up as attribute values; the attach value
        // below is read with the flag false and may come back as a byte array or as text, both
        // handled.
        String content = StringLib.toString(m_Infomation.getValue(pAttrib.getContent(), true));
        String subject = StringLib.toString(m_Infomation.getValue(pAttrib.getSubject(), true));
        String bcc = StringLib.toString(m_Infomation.getValue(pAttrib.getBCC(), true));
        String cc = StringLib.toString(m_Infomation.getValue(pAttrib.getCC(), true));

        Object vAttachFileData = m_Infomation.getValue(pAttrib.getAttach(), false);
        // An empty attach value skips all attachment work and the email opens with an empty
        // attachment list.
        if (!StringLib.isEmpty(vAttachFileData)) {
            // 이메일 첨부 파일은 캐시에 저장
            File rootPath = FileLib.getCacheDir();

            try {
                if (vAttachFileData instanceof byte[]) {
                    // The file name stored for the attach value supplies the temp file's prefix
                    // and extension.
                    String attachFileType = m_Infomation.getFileName(pAttrib.getAttach());

                    // The name before its last dot is the prefix, padded to the three characters that
                    // createTempFile needs, and the last extension the suffix: "report.final.pdf"
                    // gives "report.final" and ".pdf", "a.png" gives "__a" and ".png".
                    String attachFilePrefix = StringLib.padLeft(StringLib.getFileName(attachFileType, false), 3, '_');

                    // 캐시 디렉토리에 임시 파일 생성
                    File tempFile = File.createTempFile(attachFilePrefix, "." + StringLib.getFileExtension(attachFileType), rootPath);
                    // The bytes are written to a fresh temp file in the cache directory, and its
                    // path becomes the only attachment.
                    FileOutputStream fileOutputStream = new FileOutputStream(tempFile);

                    byte[] by = TypeX.convert(byte[].class, vAttachFileData);
                    if (by != null) {
                        // 첨부파일을 임시 위치에 씌운다.
                        fileOutputStream.write(by);
                    }
                    fileOutputStream.close();
                    attachFileName.add(tempFile.getPath());
                } else {
                    String strValue = StringLib.toString(vAttachFileData);
                    if (!StringLib.isEmpty(strValue)) {
                        // Text is a comma-separated path list, e.g. "a.jpg,b.pdf"; each part is
                        // resolved by FileLib.getRealFilepath and only paths that exist are
                        // attached, so missing files are dropped without notice.
                        String attachList[] = strValue.split(",");
                        int max = attachList.length;
                        for (int i = 0; i < max; i++) {
                            String realName = FileLib.getRealFilepath(attachList[i]);
                            // 파일이 정상적으로 존재하면 첨부
                            if (true == (new File(realName)).exists()) {
                                attachFileName.add(realName);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure while attaching is logged and the email still opens with whatever
                // attachments were collected before it.
                ex.printStackTrace();
            }
        }
        m_Infomation.openEmailAttach(to, content, subject, bcc, cc, attachFileName);
    }

    private void sendSmsDirect(String to) {
        try {
            MessageAtomAttrib pAttrib = TypeX.convert(MessageAtomAttrib.class, getAttrib());
            ArrayList<String> attachFileName = new ArrayList<String>();

            String content = StringLib.toString(m_Infomation.getValue(pAttrib.getContent(), true));
            String subject = StringLib.toString(m_Infomation.getValue(pAttrib.getSubject(), true));

            // Same attach handling as email, except bytes are decoded as a bitmap, inserted into
            // the media store under the title "temp", and attached by the file path getPath finds
            // for it.
            Object value = m_Infomation.getValue(pAttrib.getAttach(), false);
            if (!StringLib.isEmpty(value)) {

                if (value instanceof byte[]) {
                    byte[] byteArray = TypeX.convert(byte[].class, value);
                    if (byteArray != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        String strUri = MediaStore.Images.Media.insertImage(SmartActivityManager.MainActivity.getContentResolver(), bitmap, "temp", "");
                        // Bytes that are no image, or that the media store does not take, attach
                        // nothing; the SMS still opens.
                        if (strUri != null) attachFileName.add(getPath(Uri.parse(strUri)));
                    }
                } else {
                    String strValue = StringLib.toString(value);
                    if (!StringLib.isEmpty(strValue)) {
                        String attachList[] = strValue.split(",");
                        for (String attach : attachList) {
                            String realName = FileLib.getRealFilepath(attach);
                            // 파일이 정상적으로 존재하면 첨부
                            if (true == (new File(realName)).exists()) {
                                attachFileName.add(realName);
                            }
                        }
                    }
                    if (attachFileName.size() == 0) {
                        try {
                            Base64.decode(strValue, Base64.DEFAULT);
                        } catch (IllegalArgumentException e) {
                            // Text that is neither an existing file nor Base64 attaches nothing;
                            // the SMS still opens.
                        }
                    }
                }
            }

            // Opens the SMS screen even when nothing could be attached; an exception anywhere
            // above is logged and no screen opens.
            m_Infomation.openSMS(to, content, subject, attachFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every attribute value is URL-encoded through FileServiceManager.encode; the CC value goes
     * out as packagename, the BCC value as productcode and the attach value as parameter.
     */
    private void sendPush(String to, MessageAtomAttrib pAttrib, boolean showResult) {
        String receiver = getAtomAttribValue(pAttrib.getReceiver());
        String packagename = FileServiceManager.encode(getAtomAttribValue(pAttrib.getCC()));
        String productcode = FileServiceManager.encode(getAtomAttribValue(pAttrib.getBCC()));
        String title = FileServiceManager.encode(getAtomAttribValue(pAttrib.getSubject()));
        String content = FileServiceManager.encode(getAtomAttribValue(pAttrib.getContent()));
        String option = FileServiceManager.encode(getAtomAttribValue(pAttrib.getAttach()));
        String projectID = FileServiceManager.encode(getAtomAttribValue(pAttrib.getProjectID()));
        String imageurl = FileServiceManager.encode(getAtomAttribValue(pAttrib.getImageURL()));
        String sound = FileServiceManager.encode(getAtomAttribValue(pAttrib.getPushSoundIndex()));

        // 길이가 10자리이고 01로 시작하지 않는 번호는 국제형 번호라고 판단함
        boolean b_isForeigner_Number = false;
        // The length test runs on the receiver before it is encoded, e.g. "0212345678" (10
        // characters, starts "02") is flagged and adds type=ios, while "0101234567" is not.
        int len = receiver.length();

        if (len == 10 && !receiver.startsWith("01")) {
            b_isForeigner_Number = true;
        }
        // Every value goes into the query URL-encoded, so "&", "=" and spaces reach the server as
        // they are.
        receiver = FileServiceManager.encode(receiver);

        // 일본
        boolean isJP_PUSH = false;
        // The default endpoint is the kr service path; a license country code of "3" switches to
        // the jp server path and country code.
        String szFCMService = "firebasepush";
        String szCountryCode = "kr";
        String szUrl = "https://license.example/LicenseServer/" + szFCMService + ".do";
        if (LicenseDefine.countryCode.equals("3")) {
            isJP_PUSH = true;
            szCountryCode = "jp";
            szUrl = "https://license.example/LicenseServerJp/" + szFCMService + ".do";
        }

        String str = "";
        // A project id containing "licensepush" swaps the service to pushapp.do on the same
        // regional server.
        if (projectID.contains("licensepush")) {

            if (isJP_PUSH) {
                szUrl = "https://license.example/LicenseServerJp/pushapp.do";
                szCountryCode = "jp";
            } else {
                szUrl = "https://license.example/LicenseServer/pushapp.do";
                szCountryCode = "kr";
            }

            if (pAttrib.getMessageType() == 3) {
                // For type 3 the request goes to the configured smart server; on port 80 or 443
                // the port is left out, otherwise the last character of SmartserverUrl is cut and
                // ":port/" put in its place, e.g. base "host/" with port 8080 gives
                // "host:8080/pushapp.do?".
                if (HttpManager.Port == 80 || HttpManager.Port == 443) {
                    szUrl = HttpManager.SmartserverUrl + "pushapp.do?";
                } else {
                    szUrl = HttpManager.SmartserverUrl.substring(0, HttpManager.SmartserverUrl.length() - 1) + ":" + HttpManager.Port + "/pushapp.do?";
                }
            }

            if (b_isForeigner_Number) {
                // The two formats differ only in type=ios for flagged numbers; title fills both
                // title and projectname.
                str = String.format("receiver=%s&packagename=%s&productcode=%s&title=%s&projectname=%s&message=%s&parameter=%s&fcm=Y&countrycode=%s&type=ios&projectid=%s&imageurl=%s&sound=%s", receiver, packagename, productcode, title, title, content, option, szCountryCode, projectID, imageurl, sound);
            } else {
                str = String.format("receiver=%s&packagename=%s&productcode=%s&title=%s&projectname=%s&message=%s&parameter=%s&fcm=Y&countrycode=%s&projectid=%s&imageurl=%s&sound=%s", receiver, packagename, productcode, title, title, content, option, szCountryCode, projectID, imageurl, sound);
            }

        } else {
            // Outside licensepush, type 3 uses the smart server with the szFCMService name and
            // does not add the port.
            if (pAttrib.getMessageType() == 3) {
                szUrl = HttpManager.SmartserverUrl + szFCMService + ".do?";
            }

            if (b_isForeigner_Number) {
                str = String.format("receiver=%s&packagename=%s&productcode=%s&title=%s&projectname=%s&message=%s&parameter=%s&fcm=Y&countrycode=%s&type=ios&projectid=%s&imageurl=%s&sound=%s", receiver, packagename, productcode, title, title, content, option, szCountryCode, projectID, imageurl, sound);
            } else {
                str = String.format("receiver=%s&packagename=%s&productcode=%s&title=%s&projectname=%s&message=%s&parameter=%s&fcm=Y&countrycode=%s&projectid=%s&imageurl=%s&sound=%s", receiver, packagename, productcode, title, title, content, option, szCountryCode, projectID, imageurl, sound);
            }
        }

        String result;
        // Type 3 sends str through HttpLib.executeHttp with the URL ending in "?", every other
        // type posts str to the URL.
        if (pAttrib.getMessageType() == 3) {
            result = HttpLib.executeHttp(szUrl, str);
        } else {
            result = HttpLib.executeHttpPost(szUrl, str);
        }
        String msg;
        // Only the reply "Y" counts as success; any other reply text becomes the toast itself.
        if (result.equals("Y")) {
            msg = ResourceManager.getString(R.string.msg_push_send_success);
            try {
                // A success toast needs showResult and the hello string not equal to "notoast"; if
                // reading that string throws, the raw reply is toasted instead.
                if (ResourceManager.getString(R.string.hello) != null) {
                    if (!ResourceManager.getString(R.string.hello).equals("notoast") && showResult) {
                        m_Infomation.showToast(msg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                m_Infomation.showToast(result);
            }
        } else {
            m_Infomation.showToast(result);
        }
    }

    /**
     * Passes the CC, BCC, subject, receiver, content and attach values to the helper in that
     * order; nothing is returned or reported here.
     */
    private void send_infomessage(String to, MessageAtomAttrib pAttrib) {
        String cc = getAtomAttribValue(pAttrib.getCC());
        String bcc = getAtomAttribValue(pAttrib.getBCC());
        String title = getAtomAttribValue(pAttrib.getSubject());
        String receiver = getAtomAttribValue(pAttrib.getReceiver());
        String content = getAtomAttribValue(pAttrib.getContent());
        String upload = getAtomAttribValue(pAttrib.getAttach());

        InfobankSMS in = new InfobankSMS();
        in.SendSMSOpenAPI(cc, bcc, title, receiver, content, upload);
    }

    /**
     * Reads the same values plus sender key and sender number, with the attach value as template
     * code; the helper is built with the smart server URL, and this method always returns false.
     */
    private boolean sendKakaoAlimTalkMessage(String to, MessageAtomAttrib pAttrib) {
        String cc = getAtomAttribValue(pAttrib.getCC());
        String bcc = getAtomAttribValue(pAttrib.getBCC());
        String sender_key = getAtomAttribValue(pAttrib.getSenderKey());
        String template_code = getAtomAttribValue(pAttrib.getAttach());
        String sender_number = getAtomAttribValue(pAttrib.getSender());
        String receiver = getAtomAttribValue(pAttrib.getReceiver());
        String title = getAtomAttribValue(pAttrib.getSubject());
        String content = getAtomAttribValue(pAttrib.getContent());

        KakaoAlimTalk alim = new KakaoAlimTalk(HttpManager.SmartserverUrl);

        alim.SendAlimTalkOpenAPI(cc, bcc, sender_key, template_code, sender_number, receiver, title, content);

        return false;
    }

    /**
     * Uses the same six values in the same order as send_infomessage, with a different helper
     * class.
     */
    private void sendInfoBankMessage(String to, MessageAtomAttrib pAttrib) {
        String cc = getAtomAttribValue(pAttrib.getCC());
        String bcc = getAtomAttribValue(pAttrib.getBCC());
        String title = getAtomAttribValue(pAttrib.getSubject());
        String receiver = getAtomAttribValue(pAttrib.getReceiver());
        String content = getAtomAttribValue(pAttrib.getContent());
        String upload = getAtomAttribValue(pAttrib.getAttach());

        InfoBankIbizgoSMS sms = new InfoBankIbizgoSMS();

        sms.SendSMSOpenAPI(cc, bcc, title, receiver, content, upload);
    }


    /**
     * Looks up the DATA column for the media-store uri and returns it from the first row; the
     * cursor is handed to the main activity to manage, so it is not closed here.
     */
    public String getPath(Uri uri) {
        // 미디어 스토어에서 이미지의 실제 파일 경로를 조회
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = SmartActivityManager.MainActivity.managedQuery(uri, projection, null, null, null);
        SmartActivityManager.MainActivity.startManagingCursor(cursor);

        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);

    }
}
