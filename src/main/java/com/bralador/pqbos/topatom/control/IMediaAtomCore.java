package com.bralador.pqbos.topatom.control;

/** An atom that plays media: the form pauses it when it is left, unless its automatic pause is disabled. */
public interface IMediaAtomCore {
    boolean getIsPlayed();
    boolean getIsAutoDisabled();
    void pause();
}
