package com.CaldeDex.TopAnimation.animation.base;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.CaldeDex.Atom.AtomCore.Atom;

/**
 * An android.view.animation on the target atom's view, by kind: "fade" (alpha 0 to 1), "slide"
 * (in from the left by its own width), "zoom" (scale 0 to 1 about its centre), "rotate" (one turn
 * about its centre).
 */
public class AnimationBaseCore {
    private final AnimationAttrib m_AnimationAttrib;
    private final Animation m_Animation;

    public AnimationBaseCore(AnimationAttrib attrib) {
        m_AnimationAttrib = attrib;
        switch (attrib.getKind()) {
            case "fade":
                m_Animation = new AlphaAnimation(0f, 1f);
                break;
            case "slide":
                m_Animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                break;
            case "zoom":
                m_Animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case "rotate":
                m_Animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            default:
                throw new IllegalArgumentException("unknown animation kind: " + attrib.getKind());
        }
        m_Animation.setDuration(attrib.getDuration());
    }

    public AnimationAttrib getAnimationAttrib() { return m_AnimationAttrib; }

    /** Starts the animation on the target atom's view (from its beginning when it runs already). */
    public void play() {
        getTargetView().startAnimation(m_Animation);
    }

    /** Ends the animation; the view shows its end state. */
    public void stopAnimation() {
        View view = getTargetView();
        if (view.getAnimation() == m_Animation) view.clearAnimation();
    }

    private View getTargetView() {
        Atom target = m_AnimationAttrib.getTargetAtom();
        return target.getAtomBase();
    }
}
