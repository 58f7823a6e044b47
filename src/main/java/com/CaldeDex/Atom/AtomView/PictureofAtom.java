/*
 * Displays a picture atom's value in an ImageView, loading it through Glide from either the atom's
 * saved bytes or a download URL built from its value. The image is rotated by the attribute's
 * rotate type and sized to the atom. refresh drives the work: refreshStyle builds the border
 * background and rounded clipping, refreshAtomValue starts the load, and refreshImageScaleType
 * picks the scale type. The shared Glide listener falls back to a placeholder icon on failure and,
 * in picture type 5, resizes the atom's height to follow the loaded image's aspect ratio.
 * m_IsEmptyData and m_DisplayUrl carry state between these steps: they decide the scale type and
 * skip reloading an unchanged URL.
 */
package com.CaldeDex.Atom.AtomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;

import com.CaldeDex.AppComponent.FileServiceManager;
import com.CaldeDex.AppComponent.RotateTransformation;
import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.PictureAttrib;
import com.CaldeDex.Atom.AtomCore.PictureAtom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.extra.Information;

public class PictureofAtom extends AtomBase {
    //=============================================================================================
    //  member variable of class
    //=============================================================================================
    private        ImageView m_ImageView;
    /**
     * Last colors applied by refreshStyle; it compares them with the attribute and skips
     * rebuilding the background when all three match.
     */
    protected      int       m_DisplayBackgroundColor, m_DisplayForegroundColor, m_DisplayBorderColor;
    /**
     * Download URL most recently handed to Glide; it is emptied after a byte load or a fallback,
     * so the next URL always loads.
     */
    protected      String    m_DisplayUrl;
    /**
     * True while nothing real is shown; refreshImageScaleType then forces CENTER, which suits the
     * small placeholder icon.
     */
    protected      boolean   m_IsEmptyData;
    protected      RequestListener<Drawable> m_RequestListener;

    //=============================================================================================
    //  Member method of class
    //=============================================================================================
    public PictureofAtom(Context context, LifecycleOwner lifecycleOwner, PictureAtom atom)
    {
        super(context, lifecycleOwner,atom);

        m_RequestListener = null;
        m_IsEmptyData = true;
        m_DisplayUrl  = "";

        m_ImageView = new ImageView(context);
        this.addView(m_ImageView);

        m_IsCreated = true;

        m_RequestListener =
                new RequestListener<Drawable>()
                {
                    // On failure the placeholder icon replaces the image and the data counts as
                    // empty; returning false leaves Glide's own failure handling in place.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        e.printStackTrace();
                        setDefaultValue();
                        m_IsEmptyData  = true;

                        return false;
                    }

                    // The height is adjusted first; returning false then lets Glide put the
                    // resource into the ImageView as usual.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        setHorizontalMatch(resource);
                        return false;
                    }
                };

    }

    @Override
    public void createWindow() {
        super.createWindow();
        initEvent();
    }

    @Override
    protected void initEvent()
    {
        PictureAttrib pictureAttrib = TypeX.convert(PictureAttrib.class, m_AtomCore.getAttrib());

        super.initEvent();
        // The pressed highlight is added only for editable pictures; the click and long-click
        // listeners below are attached either way.
        if (!pictureAttrib.getReadOnly())
        {

            m_ImageView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackgroundColor(Color.argb(255, 255, 212, 0));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Shifting the cached background color makes it differ from the
                            // attribute, so refreshStyle rebuilds the border background instead of
                            // returning early, which restores it after the highlight.
                            m_DisplayBackgroundColor += 1;
                            view.setBackgroundColor(0);
                            refreshStyle();
                            view.invalidate();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners still fire.
                    return false;
                }
            });
        }
        m_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureAtom pictureAtom = TypeX.convert(PictureAtom.class, getAtomCore());
                // clickProcess receives the atom's execute action as a callback to run.
                pictureAtom.clickProcess(
                        ()->{pictureAtom.executeAtom();}
                );
            }
        });
        m_ImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                m_AtomCore.longClickProcess();
                return false;
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        this.refreshStyle();
        this.refreshAtomValue();
        this.refreshImageScaleType();
    }

    private void refreshImageScaleType()
    {
        PictureAttrib pictureAttrib = TypeX.convert(PictureAttrib.class, m_AtomCore.getAttrib());

        if(m_IsEmptyData == false)
        {
            int scaleMode = pictureAttrib.getPictureType();

            ImageView.ScaleType displayType = ImageView.ScaleType.CENTER;
            // Picture types map to scale types as follows: 0 and 4 give CENTER, 1, 2 and 5 give
            // FIT_XY, 3 gives FIT_CENTER, 6 gives CENTER_CROP, and anything else gives CENTER.
            switch (scaleMode)
            {
                case 0:
                    displayType = ImageView.ScaleType.CENTER;
                    break;
                case 1:
                    displayType = ImageView.ScaleType.FIT_XY;
                    break;
                case 2:
                    displayType = ImageView.ScaleType.FIT_XY;
                    break;
                case 3:
                    displayType = ImageView.ScaleType.FIT_CENTER;
                    break;
                case 4:
                    displayType = ImageView.ScaleType.CENTER;
                    break;
                case 5:
                    displayType = ImageView.ScaleType.FIT_XY;
                    break;
                case 6:
                    displayType = ImageView.ScaleType.CENTER_CROP;
                    break;
                default:
                    displayType = ImageView.ScaleType.CENTER;
                    break;
            }
            m_ImageView.setScaleType(displayType);
        }
        else
        {
            m_ImageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }
    private void refreshAtomValue()
    {
        try {
            PictureAtom    atom = TypeX.convert(PictureAtom.class, m_AtomCore);
            PictureAttrib attrib = TypeX.convert(PictureAttrib.class, m_AtomCore.getAttrib());

            Object originValue = atom.getValue();
            int    pictureType = attrib.getPictureType();

            // The atom size in layout units is scaled to pixels for Glide's override; for example,
            // a 100x80 atom with s_realScale 2.0 requests 200x160.
            int width  = (int)(m_AtomCore.getWidth() * GraphicLib.s_realScale);
            int height = (int)(m_AtomCore.getHeight() * GraphicLib.s_realScale);

            // horizontal match mode: height follows the loaded image
            if(5 == attrib.getPictureType() )
            {
                // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so only the width is bound, and
                // setHorizontalMatch later fits the atom height to the image.
                height = Integer.MIN_VALUE;
            }

            if (originValue == null || true == StringLib.isEmpty(originValue))
            {
                setDefaultValue();
                m_IsEmptyData  = true;
                // In type 5 the height had followed an earlier image, so it is put back to the
                // atom's original height, and the size change is announced the same way
                // setHorizontalMatch does it.
                if(5 == pictureType )
                {
                    int originHeight = m_AtomCore.getOriginHeight();
                    if(m_AtomCore.getHeight() != originHeight) {
                        m_AtomCore.setHeight(originHeight);
                        m_AtomCore.changeBoundStatus();
                        executeAtomSizeChanged();
                        m_AtomCore.onPropertyChanged();
                    }
                }
            }
            else
            {
                m_IsEmptyData = false;
                byte[] byteArrayData = atom.getSaveData();
                int transformationMode = 0;
                int rotateType = attrib.getRotateType();
                // Rotate types 0 to 3 become 0, 90, 180 or 270 degrees; any other value leaves the
                // image unrotated.
                switch (rotateType)
                {
                    case 0:
                        transformationMode = 0;
                        break;
                    case 1:
                        transformationMode = 90;
                        break;
                    case 2:
                        transformationMode = 180;
                        break;
                    case 3:
                        transformationMode = 270;
                        break;
                }
                // Saved bytes take precedence over the value string and are reloaded on every
                // refresh; m_DisplayUrl is cleared so a later switch to a URL is not skipped.
                if(byteArrayData != null)
                {
                    m_DisplayUrl = "";
                    RequestOptions options = new RequestOptions().override(width, height);
                    options.transform(new RotateTransformation(transformationMode));

                    Glide.with(this)
                            .load(byteArrayData)
                            .apply(options)
                            .listener(m_RequestListener)
                            .into(m_ImageView);
                }
                else
                {
                    String _url = StringLib.toString(originValue);
                    String url  = FileServiceManager.getDownloadURL(_url);

                    // The image reloads only when the resolved URL has changed, so repeated
                    // refreshes of the same value do not restart the request.
                    if(!url.equals(m_DisplayUrl))
                    {
                        m_DisplayUrl = url;

                        RequestOptions options = new RequestOptions().override(width, height);
                        options.transform(new RotateTransformation(transformationMode));

                        Glide.with(this)
                                .load(url)
                                .apply(options)
                                .listener(m_RequestListener)
                                .into(m_ImageView);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void setHorizontalMatch(Drawable resource)
    {
        // 가로 길이 맞추기
        try {
            PictureAttrib pictureAttrib = TypeX.convert(PictureAttrib.class, m_AtomCore.getAttrib());
            // Only picture type 5 adjusts the height; other types keep the atom's size.
            if(5 != pictureAttrib.getPictureType() )
            {
                return;
            }

            int newHeight = 0;
            double resWidth = 0;
            double resHeight = 0;

            // The size comes from the bitmap for static images and from the intrinsic size for
            // GIFs.
            if(resource instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = TypeX.convert(BitmapDrawable.class, resource);
                Bitmap bm = bitmapDrawable.getBitmap();
                resWidth  = bm.getWidth();
                resHeight = bm.getHeight();
            }
            else if(resource instanceof GifDrawable) {
                GifDrawable gifDrawable = TypeX.convert(GifDrawable.class, resource);
                resWidth  = gifDrawable.getIntrinsicWidth();
                resHeight = gifDrawable.getIntrinsicHeight();
            }

            // The height scales by the ratio of atom width to image width; for example, atom width
            // 300 and a 600x400 image give per 0.5 and newHeight 200.
            double per = m_AtomCore.getWidth() / resWidth;
            newHeight = (int)Math.round(resHeight * per);


            // The atom is updated and the bound change propagated only when the height actually
            // differs, so an equal height fires no size-change events.
            if(m_AtomCore.getHeight() != newHeight)
            {
                m_AtomCore.setHeight(newHeight);
                m_AtomCore.changeBoundStatus();
                executeAtomSizeChanged();
                m_AtomCore.onPropertyChanged();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void refreshStyle()
    {
        PictureAttrib atomAttrib = TypeX.convert(PictureAttrib.class, m_AtomCore.getAttrib());

        // Border style 0 means no border background; a nonzero value also serves as the stroke
        // width.
        if(atomAttrib.getBorderStyle() != 0)
        {
            GradientDrawable drawable;

            int borderRadius = atomAttrib.getBorderRadius();
            int backgroundColor = atomAttrib.getBackgroundColor();
            int foregroundColor = atomAttrib.getForegroundColor();
            int borderColor = atomAttrib.getBorderColor();
            int borderSize = atomAttrib.getBorderStyle();

            boolean isChanged = false;
            if ((m_DisplayBackgroundColor != backgroundColor) || (m_DisplayForegroundColor != foregroundColor) || (m_DisplayBorderColor != borderColor))
            {
                isChanged = true;
                m_DisplayBackgroundColor = backgroundColor;
                m_DisplayForegroundColor = foregroundColor;
                m_DisplayBorderColor = borderColor;
                m_ImageView.setBackgroundColor(backgroundColor);
            }

            // Unchanged colors return here, which skips both the background rebuild and the
            // outline setup below.
            if (isChanged == false)
                return;

            drawable = new GradientDrawable();
            drawable.setStroke(borderSize, borderColor);

            if (atomAttrib.getBorderRadius() > 0) {
                float topLeftRadius = (float) borderRadius;
                float topRightRadius = (float) borderRadius;
                float bottomRightRadius = (float) borderRadius;
                float bottomLeftRadius = (float) borderRadius;
                // GradientDrawable takes eight values: an x and a y radius for each corner,
                // starting at top-left and going clockwise.
                float[] borders = new float[]{
                        topLeftRadius, topLeftRadius,
                        topRightRadius, topRightRadius,
                        bottomRightRadius, bottomRightRadius,
                        bottomLeftRadius, bottomLeftRadius,
                };
                drawable.setCornerRadii(borders);
            }

            setPadding(1,1,1,1);

            // A positive click effect wraps the border drawable in a ripple with a light gray
            // press color.
            if (0 < atomAttrib.getClickEffect()) {
                int            effect = Color.parseColor("#E7E7E7");
                Drawable rippleDrawable = GraphicLib.getPressedColorRippleDrawable(effect, drawable);
                setBackground(rippleDrawable);
            }
            else {
                this.setBackground(drawable);
            }
        }

        // Both the image and this container clip to a rounded rectangle of the attribute's radius,
        // which is read each time the outline is computed.
        m_ImageView.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        float borderRadius = atomAttrib.getBorderRadius();
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), borderRadius);
                    }
                }
        );
        m_ImageView.setClipToOutline(true);

        this.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        float borderRadius = atomAttrib.getBorderRadius();
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), borderRadius);
                    }
                }
        );
        this.setClipToOutline(true);
    }


    private void setDefaultValue()
    {
        PictureAttrib attrib = TypeX.convert(PictureAttrib.class, m_AtomCore.getAttrib());

        m_DisplayUrl = "";
        m_ImageView.setScaleType(ImageView.ScaleType.CENTER);
        // Editable pictures show a 48x48 hint icon chosen by the default input type: 2 camera, 3
        // archive, 4 and 5 edit, 6 gallery, others camera. Read-only pictures show nothing.
        if (attrib.getReadOnly() == false)
        {
            int defaultIndex = attrib.getDefaultInputType();
            int resId = android.R.drawable.ic_menu_camera;
            switch (defaultIndex)
            {
                case 2:
                    resId = android.R.drawable.ic_menu_camera;
                    break;
                case 6:
                    resId = com.bralador.pqandroid.R.drawable.ic_menu_gallery;
                    break;
                case 4:
                    resId = android.R.drawable.ic_menu_edit;
                    break;
                case 3:
                    resId = com.bralador.pqandroid.R.drawable.ic_menu_archive;
                    break;
                case 5:
                    resId = com.bralador.pqandroid.R.drawable.ic_menu_edit;
                    break;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), resId);
            Bitmap compressImage = Bitmap.createScaledBitmap(bitmap, 48,48, false);

            m_ImageView.setImageBitmap(compressImage);
        }
        else {
            m_ImageView.setImageDrawable(null);
        }
    }

    public void openImageSelectPopup()
    {
        Information info = m_AtomCore.getInformation();

        // Without an Information object the popup is not opened.
        if(info != null) {
            info.openImagePopup(m_AtomCore);
        }
    }
}
