package com.evvorix.plannotes.editor;

/**
 * Listener that is notified of a single, parameterless event.
 */
public interface EventCallback {
	/**
	 * Takes no arguments, so the implementer must capture any data it needs.
	 */
	public void onEvent();
}
