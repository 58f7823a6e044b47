/*
 * Holds one animation's settings from the form file and finds its target atom by var name when
 * asked.
 */
package com.CaldeDex.TopAnimation.animation.base;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.bralador.pqcore.topapp.CArchiveX;

import java.util.function.Function;

/**
 * One animation of the form file: {"target":"atomVar","trigger":10,"kind":"fade","duration":300}.
 * The trigger detail type says when it plays (10: when the form opens).
 */
public class AnimationAttrib {
    private final String m_TargetVar;
    private final int m_TriggerDetailType;
    private final String m_Kind;
    private final long m_Duration;
    private final Function<String, Atom> m_AtomByVar;

    public AnimationAttrib(CArchiveX ar, Function<String, Atom> atomByVar) {
        m_TargetVar = ar.getString("target", "");
        m_TriggerDetailType = ar.getInt("trigger", 0);
        m_Kind = ar.getString("kind", "");
        // Defaults to 300; AnimationBaseCore passes it to Animation.setDuration, which takes
        // milliseconds.
        m_Duration = ar.getLong("duration", 300);
        m_AtomByVar = atomByVar;
    }

    public int getTriggerDetailType() { return m_TriggerDetailType; }
    /**
     * The atom is looked up anew on each call through atomByVar, not kept, so it reflects the form
     * at play time.
     */
    public Atom getTargetAtom() { return m_AtomByVar.apply(m_TargetVar); }
    public String getKind() { return m_Kind; }
    public long getDuration() { return m_Duration; }
}
