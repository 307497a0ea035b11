/*
 * Loads one of two fixed PNG images from the classpath's icons folder, returning null when loading
 * fails.
 */
package org.nordador.octane.trader.app.components;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

public class IconProvider {

    public static BufferedImage getIcon() {
        BufferedImage bufferedImage = null;
        try {
            URL picURL = IconProvider.class.getClassLoader().getResource("icons/ibb_logo_square.png");
            // A missing resource gives a null URL, which ImageIO.read rejects with an exception.
            // The empty catch turns that, and any read failure, into a null return, so callers
            // must check for it.
            bufferedImage = ImageIO.read(picURL);
        } catch (Exception e) {
        } 
        return bufferedImage;
    }

    public static BufferedImage getLoginBackgrounIcon() {
        BufferedImage bufferedImage = null;
        try {
            URL picURL = IconProvider.class.getClassLoader().getResource("icons/logo_nordador_trader_400x455.png");
            bufferedImage = ImageIO.read(picURL);
        } catch (Exception e) {
        } 
        return bufferedImage;
    }

}
