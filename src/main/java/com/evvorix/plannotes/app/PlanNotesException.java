/*
 * Checked exception for app-specific failures, with an optional message passed through to
 * Exception.
 */
package com.evvorix.plannotes.app;

/**
 * Exception for PlanNotes
 *
 */
public final class PlanNotesException extends Exception {

    public PlanNotesException() {

    }

    public PlanNotesException(String s) {
        super(s);
    }
}
