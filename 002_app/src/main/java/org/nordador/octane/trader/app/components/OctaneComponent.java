package org.nordador.octane.trader.app.components;

/*
 * This class will serve as a general attribute holder for all the trader components
 */
public class OctaneComponent {
    /**
     * Common height value shared by trader components.
     */
    public static final int HEIGHT = 20;
}
