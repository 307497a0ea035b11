package org.nordador.orqa.text.common.enums;

/**
 * Where start, stop and filter patterns apply: the whole document, each page, or automatically (each page when the header repeats per page). toString gives the display name.
 */
public enum PatternScope {
    AUTOMATIC("Automatic"),
    DOCUMENT("Document"),
    PAGE("Page");

    private final String displayName;

    PatternScope(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
