package com.bralador.pqcore.library;

/** Parts of an atom's scroll index. */
public class ShiftLib {

    /** The row of a scroll index: an atom copy's scroll index is its row itself (Atom.setScrollIndex). */
    public static int ROW(int scrollIndex) {
        return scrollIndex;
    }
}
