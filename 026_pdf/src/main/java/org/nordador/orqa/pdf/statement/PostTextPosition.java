/*
 * Tells where post text sits relative to the value: RIGHT on the same rows or BELOW it; toString
 * gives the display label.
 */
package org.nordador.orqa.pdf.statement;

public enum PostTextPosition {
    RIGHT("Right"),
    BELOW("Below");

    private final String displayName;

    PostTextPosition(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
