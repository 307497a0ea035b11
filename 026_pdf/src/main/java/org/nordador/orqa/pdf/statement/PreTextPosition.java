/*
 * Tells where pre text sits relative to the value: LEFT on the same rows or ABOVE it; toString
 * gives the display label.
 */
package org.nordador.orqa.pdf.statement;

public enum PreTextPosition {
    LEFT("Left"),
    ABOVE("Above");

    private final String displayName;

    PreTextPosition(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
