/*
 * Checks that starting the sample project opens main.json with exactly seven atoms, each shown at
 * the position and size its rect gives, scaled to pixels. sample reads a file from the sample
 * directory relative to the working directory; StartSample also uses it.
 */
package com.CaldeDex.SmartMaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.CaldeDex.Atom.AtomCore.Atom;
import com.bralador.pqbos.library.GraphicLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static String sample(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("sample", name)), StandardCharsets.UTF_8);
    }

    @Test
    public void startOpensTheSampleFormWithEveryAtomWhereItsRectPutsIt() throws Exception {
        MainActivity activity = FormTestSupport.install(sample("project.json"), sample("main.json"));
        List<Atom> atoms = FormTestSupport.document(activity).getAtomByOrder();
        assertEquals(7, atoms.size());
        // Rect values are multiplied by this scale and truncated by the int cast; for example, x
        // 10 at scale 2.75 gives left 27.
        float scale = GraphicLib.s_realScale;
        for (Atom atom : atoms) {
            View view = atom.getAtomBase();
            // The atom's var name is each assertion's message, so a failure names the atom
            // concerned.
            assertNotNull(atom.getVarName(), view);
            assertTrue(atom.getVarName(), view.isShown());
            assertEquals(atom.getVarName(), (int) (atom.getX() * scale), view.getLeft());
            assertEquals(atom.getVarName(), (int) (atom.getY() * scale), view.getTop());
            assertEquals(atom.getVarName(), (int) (atom.getWidth() * scale), view.getWidth());
            assertEquals(atom.getVarName(), (int) (atom.getHeight() * scale), view.getHeight());
        }
    }
}
