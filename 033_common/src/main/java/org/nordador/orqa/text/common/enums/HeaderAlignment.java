package org.nordador.orqa.text.common.enums;

/**
 * To which body columns a header cell that spans several is merged: none, scanning from the left, or from the right. toString gives the display name.
 */
public enum HeaderAlignment {
    NONE("None"),
    LEFT("Left"),
    RIGHT("Right");

    private final String displayName;

    HeaderAlignment(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
