package org.nordador.orqa.text.common.enums;

/**
 * How rows are found: by horizontal ruling lines, by whitespace, or automatically (lines where enough are aligned). toString gives the display name.
 */
public enum RowDetectionMethod {
    AUTOMATIC("Automatic"),
    HORIZONTAL_LINES("Horizontal Lines"),
    WHITESPACE("Whitespace");

    private final String displayName;

    RowDetectionMethod(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
