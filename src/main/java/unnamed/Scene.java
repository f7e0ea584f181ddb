package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One draw list in world coordinates: the tile map, then the enemies, fighters and effects in the
 * order they were added, then the sprites drawn over everything (roofs). The whole list is shifted
 * by the view offset. Elements are drawn whatever isVisible says, since an effect reports its end
 * through it.
 */
public final class Scene {
    private TileMap tiles;
    private int viewX;
    private int viewY;
    private Vector drawables = new Vector();
    private Vector overlays = new Vector();

    public final void setTiles(TileMap tiles) {
        this.tiles = tiles;
    }

    public final void setViewOffset(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public final void addEnemy(Enemy enemy) {
        drawables.addElement(enemy);
    }

    public final void addFighter(Fighter fighter) {
        drawables.addElement(fighter);
    }

    public final void addEffect(Drawable effect) {
        drawables.addElement(effect);
    }

    public final void addEffect(Drawable effect, int index) {
        // The index is clamped into 0..size, so any value inserts; an index past the end appends.
        drawables.insertElementAt(effect, Math.max(0, Math.min(index, drawables.size())));
    }

    public final void removeEffect(Drawable effect) {
        drawables.removeElement(effect);
    }

    /**
     * The position of the element in the draw list, or the list end when it is not there.
     */
    public final int nextIndex(Drawable element) {
        // Used with addEffect(effect, index): inserting at this position draws the new effect just
        // before the element, that is under it.
        int index = drawables.indexOf(element);
        return index < 0 ? drawables.size() : index;
    }

    public final void addSprite(Sprite sprite) {
        overlays.addElement(sprite);
    }

    public final void paint(Graphics g) {
        g.translate(-viewX, -viewY);
        if (tiles != null) {
            // The tile map gets the offset as well as the translated Graphics.
            tiles.setViewOffset(viewX, viewY);
            tiles.paint(g);
        }
        // size() is read on every pass, so elements added during painting are drawn in this frame.
        for (int i = 0; i < drawables.size(); i++) {
            ((Drawable) drawables.elementAt(i)).paint(g);
        }
        for (int i = 0; i < overlays.size(); i++) {
            ((Drawable) overlays.elementAt(i)).paint(g);
        }
        // Undoes the shift, so the caller's Graphics origin is unchanged afterwards.
        g.translate(viewX, viewY);
    }
}
