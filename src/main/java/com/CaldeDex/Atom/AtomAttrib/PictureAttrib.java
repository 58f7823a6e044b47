package com.CaldeDex.Atom.AtomAttrib;

import com.CaldeDex.Define.PQSerializeException;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.topapp.CArchiveX;

/** Attributes of a picture atom: how it takes, shows and names its image. */
public class PictureAttrib extends Attrib {
    private boolean m_IsPreview = false;
    private boolean m_ReadOnly = false;
    // 2 camera, 6 file, any other the gallery (the tap's popup and the empty atom's icon).
    private int m_DefaultInputType = 1;
    // Folder of the smart server that the atom's images are named into ("remote" of "remote$local$size").
    private String m_PicturePath = "";
    private int m_LabelDisplayType = 0;
    // 0/4 center, 1/2 stretch, 3 fit, 5 stretch to the width with the height following the image, 6 crop.
    private int m_PictureType = 0;
    // 0, 1, 2, 3: 0, 90, 180, 270 degrees.
    private int m_RotateType = 0;
    // 0 no border, else the border's width.
    private int m_BorderStyle = 0;
    private int m_BorderRadius = 0;
    private int m_BackgroundColor = 0;
    private int m_ForegroundColor = 0xFF000000;
    private int m_BorderColor = 0xFF000000;
    // Above 0: a ripple when pressed.
    private int m_ClickEffect = 0;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        m_IsPreview = ar.getBoolean("preview", false);
        m_ReadOnly = ar.getBoolean("readOnly", false);
        m_DefaultInputType = ar.getInt("defaultInputType", 1);
        m_PicturePath = ar.getString("picturePath", "");
        m_LabelDisplayType = ar.getInt("labelDisplayType", 0);
        m_PictureType = ar.getInt("pictureType", 0);
        m_RotateType = ar.getInt("rotateType", 0);
        m_BorderStyle = ar.getInt("borderStyle", 0);
        m_BorderRadius = ar.getInt("borderRadius", 0);
        m_BackgroundColor = ar.getColor("backgroundColor", 0);
        m_ForegroundColor = ar.getColor("foregroundColor", 0xFF000000);
        m_BorderColor = ar.getColor("borderColor", 0xFF000000);
        m_ClickEffect = ar.getInt("clickEffect", 0);
    }

    /** Reads src's keys again, and keeps the input type a script may have set since. */
    public void assignCopy(PictureAttrib src) {
        super.assignCopy(src);
        m_DefaultInputType = src.m_DefaultInputType;
    }

    public boolean isPreview() { return m_IsPreview; }
    public boolean getReadOnly() { return m_ReadOnly; }
    public int getDefaultInputType() { return m_DefaultInputType; }
    public void setDefaultInputType(int type) { m_DefaultInputType = type; }
    public String getPicturePath() { return m_PicturePath; }
    public int getLabelDisplayType() { return m_LabelDisplayType; }
    public int getPictureType() { return m_PictureType; }
    public int getRotateType() { return m_RotateType; }
    public int getBorderStyle() { return m_BorderStyle; }
    public int getBorderRadius() { return m_BorderRadius; }
    public int getBackgroundColor() { return m_BackgroundColor; }
    public int getForegroundColor() { return m_ForegroundColor; }
    public int getBorderColor() { return m_BorderColor; }
    public int getClickEffect() { return m_ClickEffect; }
}
