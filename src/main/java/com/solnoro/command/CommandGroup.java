package com.solnoro.command;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Commands recorded together so they undo or redo as one step.
 */
public class CommandGroup {

	/*
	 * these are grouped Commands
	 */
	private ArrayList<Command> commands;

	public CommandGroup() {
		super();
		commands = new ArrayList<Command>();
	}

	public void clear() {
		if (commands != null) {
			commands.clear();
			// After clear() the list is null: later add() calls are ignored and size() is 0, so
			// the group cannot be reused.
			commands = null;
		}
	}
	
	/*
	 * adds a new command to the group
	 */
	public void add(Command command) {
		if (commands != null) {
			commands.add(command);
		}
	}

	/**
	 * @return the number of commands grouped
	 */
	public int size() {
		return (commands == null ? 0 : commands.size()); 
	}

	/**
	 * Executes all commands, last added first
	 */
	public void executeAll() {
		if (commands != null) {
			// Runs newest first, so later steps are reversed before the earlier ones they depend
			// on.
			for (int i = commands.size() - 1; i > -1; i--) {
				Command command = commands.get(i);
				try {
					// A failing command is printed and skipped, and the rest still run.
					command.execute();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
