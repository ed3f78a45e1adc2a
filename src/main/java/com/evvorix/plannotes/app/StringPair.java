/*
 * Holds two strings fixed at construction and exposes them through getters, with no setters.
 */
package com.evvorix.plannotes.app;

public final class StringPair {
	
	private String first;
	private String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}
	
	public final String getSecond() {
		return second;
	}
	
	public final String getFirst() {
		return first;
	}
	
}
