/*
 * Paintable item contract: paint, line height and a visibility flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
    int getLineHeight();

    void paint(Graphics g);

    boolean isVisible();
}
