package com.solnoro.command;

import com.solnoro.event.UndoStateChangedEvent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;

/**
 * Undo and redo stacks of Command or CommandGroup objects, newest at the front, each capped at 30
 * entries. Every state change posts UndoStateChangedEvent.
 */
public class UndoManager {
	
	/*
	 * keeping track of the Redos
	 */
	private LinkedList<Object> redoStack;
	private boolean undoing;
	
	/*
	 * keeping track of the undos
	 */
	private LinkedList<Object> undoStack;
	private boolean merging; // indicates if the add() happening merges states
	
	/*
	 * current group being added
	 */
	private CommandGroup currentGroup = null;
	
	private static UndoManager instance = null;
	
	private boolean grouping = false;
	
	private UndoManager()
	{
		undoStack = new LinkedList<Object>();
		redoStack = new LinkedList<Object>();
	}
	
	/*
	 * Singleton pattern
	 */
	public static UndoManager getInstance()
	{
		if (instance == null) {
			instance = new UndoManager();
		}
		return instance;
	}
	
	/*
	 * adds the command onto the top of the undo stack. When the stack
	 * exceeds 30 entries, the oldest entries are removed.
	 */
	private void pushUndo(Command command)
	{
		// isGrouping() calls endGroup() when not grouping, which also posts an event.
		if (isGrouping()) {
			currentGroup.add(command);
		} else {
			undoStack.addFirst(command);
			// A merged change starts a new history branch, so pending redos are dropped.
			if (merging)
				clearRedo();	
		}
		// Only pushUndo and pushRedo trim. Groups pushed by endGroup wait for the next push to be
		// trimmed.
		trimStacks();
	}
	
	/*
	 * adds the command onto the top of the redo stack. When the stack
	 * exceeds 30 entries, the oldest entries are removed.
	 */
	private void pushRedo(Command command)
	{
		if (isGrouping()) {
			currentGroup.add(command);
		} else {
			redoStack.addFirst(command);
		}
		trimStacks();
	}
	
	
	/*
	 * removes the oldest elements in the redo and undo stack so that the
	 * size of these stacks stays at most 30.
	 */
	private void trimStacks()
	{
		while (undoStack.size() > 30)
		{
			undoStack.removeLast();
		}
		while (redoStack.size() > 30)
		{
			redoStack.removeLast();
		}
	}
	
	/*
	 * clears all of the commands in the redo stack
	 */
	private void clearRedo()
	{
		redoStack.clear();
	}
	
	/*
	 * clears all of the commands in the undo stack
	 */
	private void clearUndo()
	{
		undoStack.clear();
	}
	
	/*
	 * Pushes a command onto the undo stack, or onto the redo stack while an
	 * undo is running.
	 * @param command   The command to push
	 * @param lastSelectedPropertyName   The name of the property changed last
	 * @param propertyName   The name of the property being changed now
	 */
	public void pushCommand(
			Command command, 
			String lastSelectedPropertyName, 
			String propertyName)
	{
		// lastSelectedPropertyName must not be null. A merged push always goes to the undo stack,
		// even while undoing.
		if (lastSelectedPropertyName.equals(propertyName))
		{
			// the same property is changing again: merge and drop the redos
			merging = true;
			pushUndo(command);
		} else {
			// a different primary property is changing  this is is not
			// a merged command execution
			merging = false;
			/*
			 * we're actually in the middle of a undo/redo execution but 
			 * commands are being added as the actions are running. This is 
			 * reversing them in the redo stack.
			 */
			if (undoing) {
				pushRedo(command);
			} else {
				pushUndo(command);
			}
		}
		EventBus.getDefault().post(new UndoStateChangedEvent());
	}
	
	public void redo() 
				throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		if (canRedo())
		{
			Object obj = redoStack.pollFirst();
			if (obj instanceof Command) {
				// With undoing false, commands pushed while this runs go back onto the undo stack.
				undoing = false;
				Command command = (Command)obj;
				command.execute();
			} else {
				undoing = false;
				/* Objects on the Redo stack are Command Groups */
				beginGroup();
				CommandGroup commandGroup = (CommandGroup)obj;
				commandGroup.executeAll();
				endGroup();
				
			}
		}
		EventBus.getDefault().post(new UndoStateChangedEvent());
	}
	
	/**
	 * 
	 * @return true if the redo stack says its possible to redo.
	 */
	public boolean canRedo()
	{
		return !redoStack.isEmpty();
	}
	
	/**
	 * Executes the undo command
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public void undo()
				throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		if (canUndo())
		{
			Object obj = undoStack.pollFirst();
			if (obj instanceof Command) {
				// With undoing true, inverse commands pushed while this runs land on the redo
				// stack.
				undoing = true;
				Command command = (Command)obj;
				command.execute();
			} else {
				undoing = true;
				/* Objects on the Undo Stack are Command Groups */
				beginGroup();
				CommandGroup commandGroup = (CommandGroup)obj;
				commandGroup.executeAll();
				endGroup();
			}
			// Skipped if execute throws, in which case undoing stays true.
			undoing = false;
		}
		EventBus.getDefault().post(new UndoStateChangedEvent());
	}
	
	/**
	 * 
	 * @return true if the undo stack says we can undo
	 */
	public boolean canUndo()
	{
		return !undoStack.isEmpty();
	}
	
	/**
	 * Checks whether grouping is on and a current group exists. If not,
	 * the grouping is ended.
	 * 
	 * @return true if currentGroup is set and the grouping flag is set
	 */
	public boolean isGrouping() {
		boolean ret = false;

		if (grouping && currentGroup != null) {
			ret = true;			
		} else
			endGroup();
		return ret;
	}
	
	/**
	 * Starts a new grouping by creating a new grouping object for the current
	 * instance and setting the Grouping boolean to true.
	 */
	public void beginGroup()
	{
		// Any group already being collected is discarded without being pushed.
		grouping = true;		
		currentGroup = null;
		currentGroup = new CommandGroup();
	}
	
	/**
	 * Stops the grouping of commands and places a non-empty group on the
	 * undo stack, or on the redo stack while an undo is running.
	 * 
	 * Sets grouping to false and currentGroup to null after completion.
	 */
	public void endGroup()
	{
		grouping = false;
		// Empty groups are dropped so that one undo step always changes something.
		if (currentGroup != null && currentGroup.size() > 0)
		{
			// merging is checked before undoing, so a merged group goes to the undo stack and
			// clears redo.
			if (merging) {
				undoStack.addFirst(currentGroup);
				clearRedo();
			} else if (undoing) {
				redoStack.addFirst(currentGroup);
			} else {
				undoStack.addFirst(currentGroup);
			}

		}
		currentGroup = null;
		EventBus.getDefault().post(new UndoStateChangedEvent());
	}
	
	/**
	 * Drops the open group and both stacks.
	 */
	public void clear() {
		if (currentGroup != null) {
			currentGroup.clear();
			currentGroup = null;
		}
		clearUndo();
		clearRedo();
		EventBus.getDefault().post(new UndoStateChangedEvent());
	}
}
