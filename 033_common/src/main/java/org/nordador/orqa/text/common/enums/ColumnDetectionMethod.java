package org.nordador.orqa.text.common.enums;

/**
 * How table columns are found: by vertical ruling lines, by whitespace, or automatically (lines of the first page, else whitespace). toString gives the display name.
 */
public enum ColumnDetectionMethod {
    AUTOMATIC("Automatic"),
    VERTICAL_LINES("Vertical Lines"),
    WHITESPACE("Whitespace");

    private final String displayName;

    ColumnDetectionMethod(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
