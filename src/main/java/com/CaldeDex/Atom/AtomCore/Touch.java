package com.CaldeDex.Atom.AtomCore;

/** An atom that takes taps. */
public class Touch extends Atom {
}
