package org.nordador.orqa.text.common.enums;

/**
 * How the gap between words of a row is rendered: as measured, as one space, or as nothing. toString gives the display name.
 */
public enum HorizontalWhitespaceStyle {
    PRESERVE_WHITESPACE("Preserve Whitespace"),
    SINGLE_SPACED("Single Spaced"),
    NONE("None");

    private final String displayName;

    HorizontalWhitespaceStyle(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
