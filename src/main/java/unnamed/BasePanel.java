package unnamed;

/**
 * A rectangle on the screen with a highlighted row. visible starts true: the menus draw and take
 * keys only while it is set.
 */
public abstract class BasePanel {
    public int x, y, width, height;
    public boolean visible = true;
    public int selectedIndex;
    public boolean hasItems;

    /**
     * Only stores the rectangle; nothing here redraws, clips or resets selectedIndex.
     */
    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
