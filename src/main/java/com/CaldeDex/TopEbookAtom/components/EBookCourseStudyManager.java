package com.CaldeDex.TopEbookAtom.components;

import com.CaldeDex.Atom.AtomCore.Atom;

import java.util.ArrayList;

/** Keeps the atoms of the ebook course form that is open. */
public class EBookCourseStudyManager {
    private static EBookCourseStudyManager s_Instance;
    private ArrayList<Atom> m_FormAtoms = new ArrayList<>();

    public static synchronized EBookCourseStudyManager Instance() {
        if (s_Instance == null) s_Instance = new EBookCourseStudyManager();
        return s_Instance;
    }

    /** Called when a form has opened, with its atoms in order. */
    public void FormLoad(ArrayList<Atom> atoms) {
        m_FormAtoms = atoms;
    }
}
