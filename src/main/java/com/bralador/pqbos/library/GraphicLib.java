package com.bralador.pqbos.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

/** Drawing helpers and the display scale of form units. */
public class GraphicLib {
    /** Pixels per form unit: the display density, set by init(). */
    public static float s_realScale = 1f;

    /** Called once at the app's start. */
    public static void init(Context context) {
        s_realScale = context.getResources().getDisplayMetrics().density;
    }

    /** The content drawable with a ripple of the given colour when pressed. */
    public static Drawable getPressedColorRippleDrawable(int pressedColor, Drawable content) {
        return new RippleDrawable(ColorStateList.valueOf(pressedColor), content, null);
    }
}
