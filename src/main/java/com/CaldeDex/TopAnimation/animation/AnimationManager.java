package com.CaldeDex.TopAnimation.animation;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.CaldeDex.TopAnimation.animation.base.AnimationAttrib;
import com.CaldeDex.TopAnimation.animation.base.AnimationBaseCore;
import com.bralador.pqcore.topapp.CArchiveX;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.function.Function;

/** The animations of one list of the form file ("animations" or "emphasisAnimations"). */
public class AnimationManager {
    private final ArrayList<AnimationBaseCore> m_AnimationList = new ArrayList<>();

    /**
     * Reads each object of animations (null: none); atomByVar finds a target atom by its var name
     * when the animation plays.
     */
    public AnimationManager(JSONArray animations, Function<String, Atom> atomByVar) {
        if (animations == null) return;
        for (int i = 0; i < animations.length(); i++) {
            m_AnimationList.add(new AnimationBaseCore(new AnimationAttrib(new CArchiveX(animations.optJSONObject(i)), atomByVar)));
        }
    }

    public ArrayList<AnimationBaseCore> getAnimationList() { return m_AnimationList; }
}
