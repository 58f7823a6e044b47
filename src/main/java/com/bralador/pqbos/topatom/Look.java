package com.bralador.pqbos.topatom;

import com.CaldeDex.Atom.AtomCore.Atom;

/** An atom that shows an image. */
public class Look extends Atom {
}
