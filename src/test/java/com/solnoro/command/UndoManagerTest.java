/*
 * Checks that pushing a command after an undo puts it on the undo stack and leaves nothing to
 * redo.
 */
package com.solnoro.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    @Test
    public void anEditAfterAnUndoGoesOnTheUndoStack() throws Exception {
        UndoManager manager = UndoManager.getInstance();
        // The manager is a shared singleton, so it is cleared first to remove commands left by
        // other tests.
        manager.clear();
        StringBuilder target = new StringBuilder();
        // The command calls setLength(0) on a StringBuilder by reflection.
        Command command = new Command(target, StringBuilder.class.getMethod("setLength", int.class), new Object[] { 0 });

        manager.pushCommand(command, "stroke", "stroke");
        manager.undo();
        // After one push and one undo there is nothing left to undo.
        assertFalse(manager.canUndo());

        // This second push differs from the first only in its last argument.
        manager.pushCommand(command, "stroke", "color");
        assertTrue(manager.canUndo());
        assertFalse(manager.canRedo());
    }
}
