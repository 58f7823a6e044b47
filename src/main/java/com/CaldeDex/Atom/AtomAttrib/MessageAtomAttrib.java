package com.CaldeDex.Atom.AtomAttrib;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Message atom attributes. Every text slot holds a literal or the name of a value of the form
 * (an atom, a global value or a data node); the message type picks how MessageAtom sends.
 */
public class MessageAtomAttrib extends Attrib {
    private int m_MessageType = 0;
    private String m_Receiver = "";
    private String m_Content = "";
    private String m_Subject = "";
    private String m_CC = "";
    private String m_BCC = "";
    private String m_Attach = "";
    private String m_ProjectID = "";
    private String m_ImageURL = "";
    private String m_PushSoundIndex = "";
    private String m_SenderKey = "";
    private String m_Sender = "";

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_MessageType = ar.getInt("messageType", 0);
        m_Receiver = ar.getString("receiver", "");
        m_Content = ar.getString("content", "");
        m_Subject = ar.getString("subject", "");
        m_CC = ar.getString("cc", "");
        m_BCC = ar.getString("bcc", "");
        m_Attach = ar.getString("attach", "");
        m_ProjectID = ar.getString("projectId", "");
        m_ImageURL = ar.getString("imageUrl", "");
        m_PushSoundIndex = ar.getString("pushSoundIndex", "");
        m_SenderKey = ar.getString("senderKey", "");
        m_Sender = ar.getString("sender", "");
    }

    /** 0 e-mail, 1 device SMS, 2 and 3 push, 4 and 6 SMS open APIs, 5 AlimTalk. */
    public int getMessageType() { return m_MessageType; }
    public String getReceiver() { return m_Receiver; }
    public String getContent() { return m_Content; }
    public String getSubject() { return m_Subject; }
    public String getCC() { return m_CC; }
    public String getBCC() { return m_BCC; }
    public String getAttach() { return m_Attach; }
    public String getProjectID() { return m_ProjectID; }
    public String getImageURL() { return m_ImageURL; }
    public String getPushSoundIndex() { return m_PushSoundIndex; }
    public String getSenderKey() { return m_SenderKey; }
    public String getSender() { return m_Sender; }
}
