package org.nordador.orqa.text.common.enums;

/**
 * How the gap between rows is rendered: as measured blank lines, blank lines between paragraphs only, line breaks only, or nothing. toString gives the display name.
 */
public enum VerticalWhitespaceStyle {
    PRESERVE_WHITESPACE("Preserve Whitespace"),
    PRESERVE_PARAGRAPHS("Preserve Paragraphs"),
    PRESERVE_LINES("Preserve Lines"),
    NONE("None");

    private final String displayName;

    VerticalWhitespaceStyle(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
