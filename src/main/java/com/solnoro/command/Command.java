package com.solnoro.command;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A deferred reflective call on a target with fixed arguments, used as one undo or redo step.
 */
public class Command {
	
	private Object target;
	private Method method;
	private Object[] args;
	
	private int position = -1;
	
	public Command(Object target, Method method, Object[] arguments)
	{
		this.target = target;
		this.method = method;
		this.args = arguments;
	}
	
	/**
	 * Executes the command by invoking the action which was setup for this Command
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 */
	public void execute() 
					throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		// Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException. For
		// a static method the target is ignored.
		method.invoke(target, args);
	}
}
