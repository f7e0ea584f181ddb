/*
 * Contract for one game screen: staged loading through enter, key and pointer input, per-frame
 * update and paint, then release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameState {
    public boolean enter(int step);

    public boolean keyPressed(int keyCode);

    public boolean keyReleased(int keyCode);

    public boolean pointerPressed(int x, int y);

    public void update();

    public void paint(Graphics graphics);

    public void release();
}
