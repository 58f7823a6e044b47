/*
 * A FrameLayout subclass that only passes its context to the FrameLayout constructor.
 */
package com.CaldeDex.AppComponent.PagingAnimation;

import android.content.Context;
import android.widget.FrameLayout;

/** The form's base layout. */
public class PageCurlFrameLayout extends FrameLayout {
    public PageCurlFrameLayout(Context context) { super(context); }
}
