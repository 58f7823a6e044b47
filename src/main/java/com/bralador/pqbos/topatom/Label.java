package com.bralador.pqbos.topatom;

import com.CaldeDex.Atom.AtomCore.Atom;

/** An atom that shows text. */
public class Label extends Atom {
}
