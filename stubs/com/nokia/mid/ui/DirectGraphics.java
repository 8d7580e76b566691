/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only the members the
 * game calls; DirectUtils gives the implementation that draws on a MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Flips the image horizontally; a manipulation of 0 draws it as it is. */
    int FLIP_HORIZONTAL = 8192;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills the polygon in argbColor, leaving the Graphics colour as it was. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
