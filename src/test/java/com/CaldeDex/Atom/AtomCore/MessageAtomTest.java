/*
 * Exercises the message atom end to end under Robolectric. Each test opens a one-off form whose
 * message atoms point at a local stub HTTP server. It sends through a button tap or script action
 * 0, then checks the fields the server recorded on each path or the intent the activity started.
 * setUp and tearDown give every test a fresh server and reset the licence country code that one
 * test changes.
 */
package com.CaldeDex.Atom.AtomCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;

import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.CaldeDex.SmartMaker.MainActivity;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.license.platformlicense.define.LicenseDefine;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageAtomTest {
    /**
     * A JSON fragment pasted after messageType, so it starts with a comma. The tests read bcc back
     * as the push productcode, content as the message and subject as the pushapp projectname, and
     * swap parts of it with replace.
     */
    private static final String PUSH = ",\"receiver\":\"01012345678\",\"content\":\"hi there\",\"subject\":\"T\",\"cc\":\"com.pkg\",\"bcc\":\"PQ\"";
    private StubServer m_Server;
    private String m_Url;
    private MainActivity m_Activity;

    @Before
    public void setUp() throws Exception {
        m_Server = StubServer.start(0);
        // The port is read back from the running server, so every URL handed to the form follows
        // whatever port it bound.
        m_Url = "http://127.0.0.1:" + m_Server.getPort() + "/";
    }

    @After
    public void tearDown() {
        m_Server.stop();
        // One test sets the country code to "3"; putting "1" back lets the next test see the "kr"
        // country code that the push tests expect.
        LicenseDefine.countryCode = "1";
    }

    private static String atom(String var, int type, String more) {
        // The value "Send <var>" becomes the button text, and more is pasted right after
        // messageType, so it must be empty or begin with a comma.
        return "{\"type\":\"message\",\"var\":\"" + var + "\",\"rect\":[0,0,100,40],\"value\":\"Send " + var + "\",\"messageType\":" + type + more + "}";
    }

    private void open(String data, String... atoms) throws Exception {
        // The data object holds the tables that a receiver or attachment can name, such as
        // "phones"; the key-value pairs given to FormTestSupport.open point the smart server and
        // both SMS gateways at the stub.
        String form = "{\"frame\":{},\"view\":{},\"data\":{" + data + "},\"script\":{},\"atoms\":[" + String.join(",", atoms) + "]}";
        m_Activity = FormTestSupport.open(form, "smartServerUrl", m_Url, "smartServerPort", m_Server.getPort(),
                "infobankSmsUrl", m_Url + "sms", "ibizgoSmsUrl", m_Url + "ibizgo");
    }

    /** Script action 0: sends without the success toast. */
    private MessageAtom send(String var) throws Exception {
        MessageAtom atom = (MessageAtom) FormTestSupport.document(m_Activity).getAtomByVarName(var);
        // Action 0 must return 0; idle then runs the pending work so the request reaches the stub,
        // or the intent is started, before the caller asserts.
        assertEquals(0, atom.action(0, new CVariantX[0], new CVariantX(0)));
        FormTestSupport.idle();
        return atom;
    }

    /**
     * Pops the next activity the form started, or null when it started none, so each call sees
     * only what followed the previous call.
     */
    private Intent started() { return shadowOf(m_Activity).getNextStartedActivity(); }

    @Test
    public void tapOnTheButtonPushesToTheSmartServerAndToastsSuccess() throws Exception {
        // The content carries "&" and "=" to check that those characters arrive unchanged in the
        // message field.
        open("", atom("push", 3, PUSH.replace("hi there", "hi & you=me") + ",\"projectId\":\"p1\""));
        MessageAtom atom = (MessageAtom) FormTestSupport.document(m_Activity).getAtomByVarName("push");
        // The atom's view is a group whose first child is the button carrying the atom's value as
        // its text.
        Button button = (Button) ((ViewGroup) atom.getAtomBase()).getChildAt(0);
        assertEquals("Send push", button.getText().toString());
        button.performClick();
        FormTestSupport.idle();
        Map<String, String> msg = m_Server.messages("/firebasepush.do").get(0);
        assertEquals("01012345678", msg.get("receiver"));
        assertEquals("hi & you=me", msg.get("message"));
        assertEquals("PQ", msg.get("productcode"));
        assertEquals("kr", msg.get("countrycode"));
        // A push through type 3 sends no type field, unlike the pushapp route below, which sends
        // "ios".
        assertNull(msg.get("type"));
        // A tap, unlike script action 0, shows the success toast.
        assertEquals(m_Activity.getString(R.string.msg_push_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageTypePicksTheGatewayAndATableReceiverJoinsItsRows() throws Exception {
        // In these fragments attach is read back as the AlimTalk template_code, and cc and bcc
        // fill the gateway's id and pw slots.
        String sms = ",\"receiver\":\"01099998888\",\"content\":\"body\",\"cc\":\"id\",\"bcc\":\"pw\",\"attach\":\"tpl1\"";
        // messageType picks the route: 4 posts to /sms, 6 to /ibizgo, 5 to /alimtalk.do and 9 to
        // nothing, while 0 starts a mail intent whose receiver "mails" resolves to the data
        // table's rows.
        open("\"mails\":[\"a@x.org\",\"b@x.org\"]", atom("m4", 4, sms), atom("m5", 5, sms + ",\"senderKey\":\"key\",\"sender\":\"0200\""),
                atom("m6", 6, sms), atom("m9", 9, sms), atom("m0", 0, ",\"receiver\":\"mails\",\"subject\":\"S\",\"content\":\"C\""));
        send("m4");
        assertEquals("body", m_Server.messages("/sms").get(0).get("content"));
        send("m6");
        assertEquals("01099998888", m_Server.messages("/ibizgo").get(0).get("receiver"));
        send("m5");
        Map<String, String> alim = m_Server.messages("/alimtalk.do").get(0);
        assertEquals("key", alim.get("sender_key"));
        assertEquals("tpl1", alim.get("template_code"));
        assertEquals("0200", alim.get("sender_number"));
        send("m9");
        assertNull(started());                               // an unknown type sends nothing
        // There is still one /sms message, so type 9 reached no gateway either.
        assertEquals(1, m_Server.messages("/sms").size());
        send("m0");
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The table's two rows become two separate addresses in EXTRA_EMAIL.
        assertArrayEquals(new String[]{"a@x.org", "b@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aTableReceiverByNameReachesPushSmsAndAlimTalkWithEveryRow() throws Exception {
        String to = ",\"receiver\":\"phones\",\"content\":\"hi\",\"cc\":\"id\",\"bcc\":\"pw\",\"attach\":\"tpl1\"";
        // The same table name is given to push, SMS and AlimTalk atoms.
        open("\"phones\":[\"0101\",\"0102\"]", atom("p3", 3, to + ",\"projectId\":\"p1\""), atom("m4", 4, to),
                atom("m5", 5, to + ",\"senderKey\":\"key\""));
        for (String var : new String[]{"p3", "m4", "m5"}) send(var);
        for (String path : new String[]{"/firebasepush.do", "/sms", "/alimtalk.do"}) {
            // Each server path receives the rows joined by a comma with no space, in table order.
            assertEquals(path, "0101,0102", m_Server.messages(path).get(0).get("receiver"));
        }
    }

    @Test
    public void pushChoosesPushappForLicensepushWithThePortAndTheLicenceServerForType2() throws Exception {
        // "lic" carries a ten-digit receiver and a projectId starting with "licensepush", which
        // routes it to /pushapp.do; "p2" is type 2.
        open("", atom("lic", 3, PUSH.replace("01012345678", "1234567890") + ",\"projectId\":\"licensepush7\""),
                atom("p2", 2, PUSH + ",\"projectId\":\"p1\""));
        HttpManager.Port = 80;                               // port 80: the URL is taken as it is
        send("lic");
        HttpManager.SmartserverUrl = "http://127.0.0.1/";    // other ports are added to the URL
        HttpManager.Port = m_Server.getPort();
        LicenseDefine.countryCode = "3";
        send("lic");
        // Both sends reached /pushapp.do: once through the URL taken as it is at port 80, and once
        // with the stub's port added.
        assertEquals(2, m_Server.messages("/pushapp.do").size());
        Map<String, String> kr = m_Server.messages("/pushapp.do").get(0);
        assertEquals("licensepush7", kr.get("projectid"));
        assertEquals("ios", kr.get("type"));                 // 10 digits not starting with 01
        assertEquals("T", kr.get("projectname"));
        assertEquals("kr", kr.get("countrycode"));
        // The second send, under country code "3", reports "jp", while the first reported "kr".
        assertEquals("jp", m_Server.messages("/pushapp.do").get(1).get("countrycode"));
        assertEquals(0, ShadowToast.shownToastCount());      // success from the script shows no toast
        send("p2");                                          // the licence server's fixed URL, not the stand-in
        // Type 2 posts nothing to the stub's /firebasepush.do.
        assertTrue(m_Server.messages("/firebasepush.do").isEmpty());
        assertNotEquals(m_Activity.getString(R.string.msg_push_send_success), ShadowToast.getTextOfLatestToast());
        // Exactly one toast was shown in the whole test and it is not the success text, so the
        // type 2 send toasted something else.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void emailAttachesOnlyTheExistingFilesOfTheList() throws Exception {
        // The file is written under the "smartapp" project path, which "@PATH" in the attachment
        // list resolves to, as the URI path assertion shows.
        File dir = new File(FileLib.getProjectPath("smartapp"));
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "A".getBytes());
        // The attach value names the data field "files", a comma list holding one existing file
        // and one missing file.
        open("\"files\":\"@PATH/a.txt,@PATH/missing.txt\"", atom("mail", 0, ",\"receiver\":\"c@x.org\",\"attach\":\"files\""));
        send("mail");
        Intent mail = started();
        // Even a single surviving file goes through ACTION_SEND_MULTIPLE, and the missing file is
        // dropped rather than sent.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals(new File(dir, "a.txt").getPath(), files.get(0).getPath());
        assertArrayEquals(new String[]{"c@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void smsWaitsForThePermissionAndSendsWhenMainActivityGetsIt() throws Exception {
        // Type 1 is plain SMS, and no permission has been granted yet.
        open("\"phones\":[\"0101\",\"0102\"]", atom("sms", 1, ",\"receiver\":\"phones\",\"content\":\"hello\""));
        send("sms");
        // Robolectric records the permission request as a started activity, so the request is what
        // comes out first here instead of an SMS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());   // asked, nothing sent
        assertEquals(4, shadowOf(m_Activity).getLastRequestedPermission().requestCode);
        shadowOf(m_Activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Granting first and then calling onRequestPermissionsResult with the same code 4 releases
        // the waiting send.
        m_Activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The rows are joined with ";" after "smsto:", and the content goes into the "sms_body"
        // extra.
        assertEquals("smsto:0101;0102", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // bytes that are no image decode to nothing
    public void smsOpensWithoutAnAttachmentItCannotReadAndAnEmptyRowAddsNoOtherReceiver() throws Exception {
        // s1 names an attachment file that was never written, and s2 names the picture atom "pic"
        // as its attachment.
        open("\"phones\":[\"0101\",null,\"0102\"]", atom("s1", 1, ",\"receiver\":\"phones\",\"attach\":\"@PATH/x.jpg\""),
                atom("s2", 1, ",\"receiver\":\"0103\",\"attach\":\"pic\""), "{\"type\":\"picture\",\"var\":\"pic\",\"rect\":[0,50,10,10]}");
        shadowOf(m_Activity.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        send("s1");
        // The null row leaves an empty slot between two semicolons rather than adding another
        // number, and the missing attachment does not stop the SMS from opening.
        assertEquals("smsto:0101;;0102", started().getDataString());
        // These three bytes decode to no image, yet the SMS still opens, addressed to 0103 alone.
        FormTestSupport.document(m_Activity).getAtomByVarName("pic").setValue(new byte[]{1, 2, 3});   // no image
        send("s2");
        assertEquals("smsto:0103", started().getDataString());
    }
}
