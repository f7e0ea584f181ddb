/*
 * Base drawable state: position, size, current frame and the visible and enabled flags, with
 * accessors that subclasses may override for size, visibility and line height.
 */
package unnamed;

public abstract class Sprite implements Drawable {
    public int      posX = 0;
    public int      posY = 0;
    public int      width = 0;
    public int      height = 0;
    public int      frame = -1;
    public byte     state = 0;
    public boolean  visible = true;
    public boolean  enabled = true;
    
    public final void setPosition(int px, int py) {
        posX = px;
        posY = py;
    }
    
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    
    public final int getFrame() {
        return frame;
    }
    
    public void setVisible(boolean v) {
        visible = v;
    }
    
    /**
     * Final and fixed to false, so no subclass reports blocking.
     */
    public final boolean isBlocking() {
        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getLineHeight() {
        return -1;
    }
}
