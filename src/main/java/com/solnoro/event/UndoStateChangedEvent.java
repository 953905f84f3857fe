package com.solnoro.event;

/**
 * Posted on the EventBus after every change of the undo and redo stacks.
 */
public class UndoStateChangedEvent {
}
