/*
 * Builds an analog clock from a face image and three hand images stacked in an inflated layout.
 * The images are tinted, faded and scaled to the width of a SmartClockAtom, and the hands are
 * rotated to a time. The constructor runs main(), and each setter for color, opacity or
 * second-hand visibility runs it again, rebuilding the children, sizes and timer. main() lays
 * everything out at a fixed 260 dp base, then setM_DiameterInPixels scales the whole view to the
 * atom width, and setTime turns the hands around a pivot that depends on that scale. With auto
 * play a Handler calls setTime every second, and window attach and detach pause and resume it.
 */
package com.bralador.lib.VectorAnalogClock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.AppComponent.TypeX;
import com.CaldeDex.Atom.AtomAttrib.AnalogClockAttrib;
import com.CaldeDex.Atom.AtomCore.SmartClockAtom;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqcore.topapp.gdi.ObjectImage;

import java.util.Calendar;

public class VectorAnalogClock extends RelativeLayout
{
    /**
     * Tick loop of auto play; the handler and runnable are kept so that main(), onAttachedToWindow
     * and onDetachedFromWindow can take the pending tick off or post it again.
     */
    private Handler m_Handler;
    private Runnable m_Ticker;

    private int m_FaceId;
    private int m_MinuteId;
    private int m_HourId;
    private int m_SecondId;

    private boolean m_ShowSeconds = true;

    private AppCompatImageView m_AnalogFace;
    private AppCompatImageView m_AnalogHour;
    private AppCompatImageView m_AnalogMinute;
    private AppCompatImageView m_AnalogSecond;

    /**
     * Holds 3.5 dp in pixels, set by main(); setPositionFor adds it to the hand offset when the
     * clock is shrunk.
     */
    private int m_DP;

    private int m_Color = Color.BLACK;
    private float m_Scale = 1;
    private float m_Opacity = 1;

    /**
     * Pixel size of the 260 dp base that every child is laid out at; the diameter divided by it
     * gives m_ScaleMultiplier.
     */
    private int m_SizeInPixels;
    private int m_SizeInDp;

    private int m_DiameterInPixels = 0;
    private float m_DiameterInDp = 0;

    /**
     * Diameter over base size; below 1 the clock is shrunk, which changes the hand offset in
     * setPositionFor and the pivot in setTime.
     */
    private float m_ScaleMultiplier = 1;

    private SmartClockAtom m_AtomCore;

    public VectorAnalogClock(Context context, SmartClockAtom a_AtomCore)
    {
        super(context);
        this.m_AtomCore = a_AtomCore;

        initializeSimple();
    }

    public void initializeSimple()
    {
        m_FaceId = R.drawable.vector_analog_clock_clock_face;
        m_HourId = R.drawable.vector_analog_clock_hours_hand;
        m_MinuteId = R.drawable.vector_analog_clock_minutes_hand;
        m_SecondId = R.drawable.vector_analog_clock_second_hand;

        main();
    }

//region public access modifiers
    public VectorAnalogClock setM_Scale(float m_Scale) {
        // The view's real scale is the caller's scale times the diameter ratio, so the two setters
        // can change independently; for example, multiplier 0.75 and m_Scale 2 give 1.5 on both
        // axes.
        this.m_Scale = m_Scale;

        setScaleY(m_Scale * m_ScaleMultiplier);
        setScaleX(m_Scale * m_ScaleMultiplier);

        return this;
	}

    public VectorAnalogClock setM_DiameterInPixels(int m_DiameterInPixels) {

        // Relies on m_SizeInPixels set by main(). At density 2 the 260 dp base is 520 px, so a
        // diameter of 390 px gives multiplier 0.75 and 195 dp, and setM_Scale then reapplies the
        // scale with the new multiplier.
        this.m_DiameterInPixels = m_DiameterInPixels;

        m_ScaleMultiplier = (m_DiameterInPixels + 0f) / (m_SizeInPixels + 0f);
        m_DiameterInDp = m_DiameterInPixels / getResources().getDisplayMetrics().density;

        setM_Scale(m_Scale);

        return this;
	}

    public VectorAnalogClock setM_Opacity(float m_Opacity) {
        // main() turns this 0 to 1 value into an alpha of 0 to 255 on every drawable.
        this.m_Opacity = m_Opacity;

        main();

        return this;
    }

	public VectorAnalogClock setM_Color(int m_Color) {

		// Rebuilds through main() so the face (unless custom) and the hour and minute hands are
		// tinted again; the second hand stays red.
		this.m_Color = m_Color;

        main();

		return this;
	}

	public VectorAnalogClock setM_ShowSeconds(boolean m_ShowSeconds)
	{
		// main() inflates fresh children, so turning seconds back on shows the second hand again
		// instead of leaving it gone.
		this.m_ShowSeconds = m_ShowSeconds;

        main();

		return this;
	}
//endregion

	private void main()
	{
        Context context = getContext();

        // Default vector face, replaced below by the atom's stored image when the clock image key
        // is not -1 and that image has a bitmap.
        Drawable analogFace = AppCompatResources.getDrawable(context, m_FaceId);

        AnalogClockAttrib attrib = TypeX.convert(AnalogClockAttrib.class, m_AtomCore.getAttrib());
        long nKey = attrib.getClockImageKey();

        if(nKey != -1) {
            ObjectImage objectImage = attrib.getImage(nKey);
            if(objectImage.getImage() != null) {
                analogFace = new BitmapDrawable(objectImage.getImage());
            }
        }

        Drawable analogHour = AppCompatResources.getDrawable(context, m_HourId);
        Drawable analogMinute = AppCompatResources.getDrawable(context, m_MinuteId);
        Drawable analogSecond =  AppCompatResources.getDrawable(context, m_SecondId);

        // Truncates to an int: 0.5 gives 127, 1 gives 255.
        int opacity = (int)(255f * m_Opacity);

        analogFace.setAlpha(opacity);
        analogHour.setAlpha(opacity);
        analogMinute.setAlpha(opacity);
        analogSecond.setAlpha(opacity);

        // Wrapping and mutate() make each tint apply to this drawable instance only, not to the
        // shared state of drawables loaded from the same resource.
        analogFace = DrawableCompat.wrap(analogFace);
        analogHour = DrawableCompat.wrap(analogHour);
        analogMinute = DrawableCompat.wrap(analogMinute);
        analogSecond = DrawableCompat.wrap(analogSecond);

        // A custom face image keeps its own colors
        if(nKey == -1) {
            DrawableCompat.setTint(analogFace.mutate(), m_Color);
        }
        DrawableCompat.setTint(analogHour.mutate(), m_Color);
        DrawableCompat.setTint(analogMinute.mutate(), m_Color);
        // The second hand is always red, whatever m_Color is.
        DrawableCompat.setTint(analogSecond.mutate(), Color.RED);

        // Attaches the layout's children to this view, so the findViewById calls below look inside
        // it; a rerun of main() replaces the children of the run before.
        removeAllViews();
        inflate(context, R.layout.vector_analog_clock, this);

        m_AnalogFace = findViewById(R.id.face);
        m_AnalogHour = findViewById(R.id.hour);
        m_AnalogMinute = findViewById(R.id.minute);
        m_AnalogSecond = findViewById(R.id.second);

        if(!m_ShowSeconds)
        {
            m_AnalogSecond.setVisibility(GONE);
        }

        // With adjustViewBounds and FIT_END each hand image keeps its aspect ratio and is aligned
        // to the bottom of its view.
        m_AnalogFace.setAdjustViewBounds(true);
        m_AnalogHour.setAdjustViewBounds(true);
        m_AnalogMinute.setAdjustViewBounds(true);
        m_AnalogSecond.setAdjustViewBounds(true);

        m_AnalogHour.setScaleType(ImageView.ScaleType.FIT_END);
        m_AnalogMinute.setScaleType(ImageView.ScaleType.FIT_END);
        m_AnalogSecond.setScaleType(ImageView.ScaleType.FIT_END);

        // Target width from the atom, converted by GraphicLib.s_realScale; it becomes the diameter
        // below.
        int nWidth = (int) (m_AtomCore.getWidth() * GraphicLib.s_realScale);

        m_SizeInDp = 260;
        // Children are laid out at this base size; the final size comes from scaling the whole
        // view, not from these params.
        m_SizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_SizeInDp, getResources().getDisplayMetrics());

        ViewGroup.LayoutParams params = m_AnalogFace.getLayoutParams();
        params.width = m_SizeInPixels;
        params.height = m_SizeInPixels;
        m_AnalogFace.setLayoutParams(params);

        params = m_AnalogSecond.getLayoutParams();
        params.height = m_SizeInPixels;
        m_AnalogSecond.setLayoutParams(params);

        // Top padding leaves the lower part of each hand view for its image. At 520 px the second
        // and minute hands get 520 - 208 = 312 px and the hour hand 520 - 247 = 273 px, so the
        // hour hand is drawn shorter.
        m_AnalogSecond.setPadding(0, (int) (m_SizeInPixels / 2.5f), 0, 0);

        params = m_AnalogMinute.getLayoutParams();
        params.height = m_SizeInPixels;
        m_AnalogMinute.setLayoutParams(params);

        m_AnalogMinute.setPadding(0, (int) (m_SizeInPixels / 2.5f), 0, 0);

        params = m_AnalogHour.getLayoutParams();
        params.height = m_SizeInPixels;
        m_AnalogHour.setLayoutParams(params);

        m_AnalogHour.setPadding(0, (int) (m_SizeInPixels / 2.1f), 0, 0);

        m_AnalogFace.setImageDrawable(analogFace);
        m_AnalogHour.setImageDrawable(analogHour);
        m_AnalogMinute.setImageDrawable(analogMinute);
        m_AnalogSecond.setImageDrawable(analogSecond);

        m_DP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f, getResources().getDisplayMetrics());

        // Must run after the base size is set, since it divides by it, and before setPositionFor
        // and setTime, which read the multiplier it sets.
        setM_DiameterInPixels(nWidth);

        setPositionFor(m_AnalogSecond);
        setPositionFor(m_AnalogMinute);
        setPositionFor(m_AnalogHour);

        // With auto play the time is redrawn now and then every 1000 ms by a runnable that posts
        // itself again; a rerun of main() stops the loop of the run before.
        if(m_Handler != null) m_Handler.removeCallbacksAndMessages(null);
        // Both branches draw the time at once; only auto play then keeps a repeating tick.
        if(attrib.isAutoPlay())
        {
            setTime("");

            // A Handler built this way is bound to the looper of the thread running main(), so the
            // ticks run on that thread.
            m_Handler = new Handler();

            m_Handler.postDelayed(m_Ticker = new Runnable() {
                @Override
                public void run() {
                    setTime("");

                    m_Handler.postDelayed(this, 1000);
                }
            }, 1000);
        }
        else
        {
            setTime("");
        }
	}

    /** Back on a window, the auto play loop goes on (one loop: it is taken off first). */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(m_Handler != null) {
            m_Handler.removeCallbacks(m_Ticker);
            m_Handler.postDelayed(m_Ticker, 1000);
        }
    }

    /** Off the window (its form closed), the auto play loop stops, so it keeps the view no longer. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(m_Handler != null) m_Handler.removeCallbacks(m_Ticker);
    }

    private void setPositionFor(View view) {
        // Moves a hand view up. When shrunk, the shift is half the diameter less m_DP: 390 px with
        // m_DP 7 gives -188 px. Otherwise it is half the base size: -260 px for 520 px.
        if (m_ScaleMultiplier < 1) {

            view.setTranslationY(-(m_DiameterInPixels / 2f) + m_DP);
        }
        else {

            view.setTranslationY(-(m_SizeInPixels / 2f));
        }
    }

    // strTime is "HHmmss"; an empty string uses the current or configured time
    public void setTime(String strTime)
    {
        Calendar calendar = null;

        AnalogClockAttrib attrib = TypeX.convert(AnalogClockAttrib.class, m_AtomCore.getAttrib());

        // Without auto play the atom's configured calendar is drawn; with it, the current time.
        if(!attrib.isAutoPlay()) {
            calendar = attrib.getCalendar();
        }
        else {
            calendar = Calendar.getInstance();
        }

        int nSecond = calendar.get(Calendar.SECOND);
        int nMinute = calendar.get(Calendar.MINUTE);
        // Calendar.HOUR is the 12-hour field, 0 to 11, so the hour angle stays under 360 degrees.
        int nHour = calendar.get(Calendar.HOUR);

        if(!StringLib.isEmpty(strTime)) {

            // Hour and minute are stored only after all three parses succeed. A string shorter
            // than six characters throws in substring before any assignment, so the calendar time
            // is kept.
            try {
                int nNewHour = TypeX.toInt(strTime.substring(0, 2));
                int nNewMinute = TypeX.toInt(strTime.substring(2, 4));
                nSecond = TypeX.toInt(strTime.substring(4, 6));
                nHour = nNewHour;
                nMinute = nNewMinute;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each second adds 6 degrees to the second hand. The minute hand gets 6 per minute plus
        // 0.1 per second, and the hour hand 30 per hour plus 0.5 per minute plus about 1/600 per
        // second. At 3:15:30 these are 180, 93 and about 97.55.
        final float secondAngle = 6f * nSecond;
        // The pivot sits near the bottom of the hand view and is scaled when the clock is shrunk:
        // 520 px at multiplier 0.75 gives 386, and 516 otherwise; the X pivot is 3 px from the
        // left edge.
        m_AnalogSecond.setPivotY(m_ScaleMultiplier < 1 ? ((m_SizeInPixels) * m_ScaleMultiplier) - 4 : m_SizeInPixels - 4);
        m_AnalogSecond.setPivotX(3);
        m_AnalogSecond.setRotation(secondAngle);

        final float minuteAngle = (6f * nMinute) + (0.1f * nSecond);
        m_AnalogMinute.setPivotY(m_ScaleMultiplier < 1 ? ((m_SizeInPixels) * m_ScaleMultiplier) - 4 : m_SizeInPixels - 4);
        m_AnalogMinute.setPivotX(3);
        m_AnalogMinute.setRotation(minuteAngle);

        final float hourAngle = (0.00166667f * nSecond) + (0.5f * nMinute) + (30f * nHour);
        m_AnalogHour.setPivotY(m_ScaleMultiplier < 1 ? ((m_SizeInPixels) * m_ScaleMultiplier) - 4 : m_SizeInPixels - 4);
        m_AnalogHour.setPivotX(3);
        m_AnalogHour.setRotation(hourAngle);
    }

//region public access get method
    public int getM_Color() {
        return m_Color;
    }

    /**
     * Changed only by setM_DiameterInPixels, which derives it from the pixel diameter and the
     * display density.
     */
    public float getM_DiameterInDp() {
        return m_DiameterInDp;
    }

    public int getM_DiameterInPixels() {
        return m_DiameterInPixels;
    }

    public float getM_Opacity() {
        return m_Opacity;
    }

    public float getM_Scale() {
        return m_Scale;
    }

    public boolean isShowingSeconds() {
        return m_ShowSeconds;
    }
//endregion
}
