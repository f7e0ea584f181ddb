/*
 * Draws a tile map as a Sprite from short[][] layers of 12-pixel tiles indexed [row][column],
 * where 0 or less is empty and n draws tile n - 1 of one image. Each paint works out the visible
 * tile window from the view offset. It then draws layerDefault alone or, in mode 2, layerOne,
 * layerThree, the backdrops and the registered sprites. Sprites live in a growable Entry array
 * that is sorted by bottom edge each frame, and each Sprite2's state field decides whether it is
 * painted under or over layerTwo.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends Sprite {
    public int rows;
    public int cols;
    private Image tileImage;
    public short[][] layerThree;
    public short[][] layerTwo;
    public short[][] layerOne;
    public short[][] layerDefault;
    private int viewCols;
    private int viewRows;
    /**
     * Mode 1 draws only layerDefault and mode 2 draws the full layered scene; any other value
     * makes paint draw nothing.
     */
    private int drawMode;
    private int spriteCount;
    private Entry[] spriteEntries;
    private Vector backdrops;
    private int viewX;
    private int viewY;
    private int initialized = 0;
    private int drawX;
    private int drawY;
    /**
     * The visible tile window is recomputed by each paint and read by drawLayer and drawSprites;
     * endRow and endCol are exclusive.
     */
    public int startCol;
    public int startRow;
    public int endRow;
    public int endCol;

    // A sprite registered on the map together with its "front" flag
    private static class Entry {
        public Sprite sprite;
        /**
         * Front entries get stepForward in both of drawSprites' paint loops and are never given
         * state 2 or 3.
         */
        public boolean front;
    }

    /**
     * Starts in mode 2 with no layers, so layerOne and layerThree must be set through setLayer
     * before paint, because mode 2 draws both unconditionally.
     */
    public TileMap(int cols, int rows, Image image) {
        this(cols, rows, image, null);
        this.drawMode = 2;
        this.frame = 1;
    }

    public TileMap(int cols, int rows, Image image, short[][] layer) {
        this.cols = cols;
        this.rows = rows;
        this.tileImage = image;
        this.width = cols * 12;
        this.height = rows * 12;
        // 21 x 12 = 252 and 31 x 12 = 372 pixels, which covers the 240 x 320 clip that drawLayer
        // sets, with spare tiles at the edges.
        this.viewCols = 21;
        this.viewRows = 31;
        this.layerDefault = layer;
        this.drawMode = 1;
    }

    /**
     * Uses the slot at spriteCount if the array has room there, since removeSprite leaves that
     * slot empty. Only when the array is full does it grow by one and append; addSprite then
     * raises the count.
     */
    private final void insertEntry(Sprite sprite, boolean front) {
        if (this.spriteEntries.length > this.spriteCount) {
            this.spriteEntries[this.spriteCount] = createEntry(sprite, front);
            return;
        }
        Entry[] ptr = this.spriteEntries;
        this.spriteEntries = new Entry[this.spriteEntries.length + 1];
        System.arraycopy(ptr, 0, this.spriteEntries, 0, ptr.length);
        this.spriteEntries[this.spriteEntries.length - 1] = createEntry(sprite, front);
    }

    private final Entry createEntry(Sprite sprite, boolean front) {
        Entry entry = new Entry();
        entry.sprite = sprite;
        entry.front = front;
        return entry;
    }

    /**
     * In mode 2, backdrops are painted in insertion order after layerOne and layerThree and before
     * the sprites.
     */
    public final void addBackdrop(Sprite sprite) {
        if (this.backdrops == null) {
            this.backdrops = new Vector(1, 1);
        }
        this.backdrops.addElement(sprite);
    }

    public final void addSprite(Sprite sprite, boolean front) {
        if (this.spriteEntries == null) {
            this.spriteEntries = new Entry[1];
            this.spriteEntries[0] = createEntry(sprite, front);
        } else {
            insertEntry(sprite, front);
        }
        this.spriteCount++;
    }

    public final void addSpriteDefault(Sprite sprite) {
        addSprite(sprite, false);
    }

    /**
     * Finds the first entry whose sprite equals the argument, shifts the live entries after it
     * down one place and clears the freed last slot, so the array keeps its length. Example: with
     * 3 entries, removing index 0 moves 2 of them.
     */
    public final void removeSprite(Sprite sprite) {
        if (this.spriteEntries == null) {
            return;
        }
        int index = 0;
        for (int i = 0; i < this.spriteEntries.length; i++) {
            if (this.spriteEntries[i].sprite.equals(sprite)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // shift the following entries down over the removed one
        int amountToMove = (this.spriteCount - index) - 1;
        if (amountToMove > 0) {
            System.arraycopy(this.spriteEntries, index + 1, this.spriteEntries, index, amountToMove);
        }
        this.spriteCount--;
        this.spriteEntries[this.spriteCount] = null;
    }

    /**
     * Layer numbers 1 to 3 select layerOne to layerThree, and any other number replaces
     * layerDefault, the same mapping getTile uses.
     */
    public final void setLayer(short[][] layer, byte layerNo) {
        switch (layerNo) {
            case 1:
                this.layerOne = layer;
                return;
            case 2:
                this.layerTwo = layer;
                return;
            case 3:
                this.layerThree = layer;
                return;
            default:
                this.layerDefault = layer;
                return;
        }
    }

    public final void setViewOffset(int x, int y) {
        this.viewX = x;
        this.viewY = y;
    }

    @Override // unnamed.Sprite
    public final void paint(Graphics g) {
        // While initialized is 0, every paint takes the offset from StageScene's camera, replacing
        // any value set through setViewOffset.
        if (this.initialized == 0) {
            setViewOffset(StageScene.cameraX, StageScene.cameraY);
        }
        // Example: viewX 130 gives startCol 10 and, on a 40-column map, endCol 31. A negative
        // offset clamps to tile 0, and the end is cut at the map size.
        this.startCol = this.viewX / 12;
        this.startRow = this.viewY / 12;
        if (this.startRow < 0) {
            this.startRow = 0;
        }
        if (this.startCol < 0) {
            this.startCol = 0;
        }
        this.endRow = this.startRow + this.viewRows > this.rows ? this.rows : this.startRow + this.viewRows;
        this.endCol = this.startCol + this.viewCols > this.cols ? this.cols : this.startCol + this.viewCols;
        if (this.visible) {
            // Mode 1, set by the four-argument constructor, draws only layerDefault; mode 2 draws
            // layerOne, then layerThree, then the backdrops, then sorted sprites with layerTwo
            // over them.
            switch (this.drawMode) {
                case 1:
                    drawLayer(g, this.layerDefault);
                    return;
                case 2:
                    drawLayer(g, this.layerOne);
                    drawLayer(g, this.layerThree);
                    if (this.backdrops != null) {
                        for (int i = 0; i < this.backdrops.size(); i++) {
                            ((Sprite) this.backdrops.elementAt(i)).paint(g);
                        }
                    }
                    drawSprites(g);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Draws each visible cell at absolute pixels starting from startCol x 12, startRow x 12, so
     * the layer must be non-null. Afterwards the clip is set to a 240 x 320 box at the view offset
     * for whatever is drawn next.
     */
    private final void drawLayer(Graphics g, short[][] layer) {
        if (!this.visible) {
            return;
        }
        this.drawX = this.startCol * 12;
        this.drawY = this.startRow * 12;
        for (int i = this.startRow; i < this.endRow; i++) {
            for (int j = this.startCol; j < this.endCol; j++) {
                if (layer[i][j] > 0) {
                    GameUtil.drawImageTile(g, this.tileImage, this.drawX, this.drawY, 12, 12, 0, layer[i][j] - 1, 0);
                }
                this.drawX += 12;
            }
            this.drawX = this.startCol * 12;
            this.drawY += 12;
        }
        g.setClip(this.viewX, this.viewY, 240, 320);
    }

    // orders the entries by the bottom edge of their sprites
    private static final void sortEntries(Entry[] entries, int length) {
        // After pass i, slot i holds the smallest bottom edge (posY + height) among slots i to
        // length - 1, so lower sprites paint later. Example: bottoms 50, 30, 40 become 30, 40, 50.
        for (int i = 0; i < length; i++) {
            Sprite lowest = entries[i].sprite;
            for (int x = length - 1; x > i; x--) {
                Sprite compare = entries[x].sprite;
                if (lowest.posY + lowest.getHeight() > compare.posY + compare.getHeight()) {
                    Entry temp = entries[x];
                    entries[x] = entries[i];
                    entries[i] = temp;
                    lowest = temp.sprite;
                }
            }
        }
    }

    /**
     * State 1 or 2 means the sprite is painted before layerTwo, so its tiles cover it; state 0
     * means it is painted after layerTwo; state 3 marks a flying sprite. Every entry must be a
     * Sprite2, because each one is cast.
     */
    private final void drawSprites(Graphics g) {
        if (this.spriteEntries != null) {
            sortEntries(this.spriteEntries, this.spriteCount);
            if (this.layerTwo != null) {
                for (int ii = this.startRow; ii < this.endRow; ii++) {
                    for (int jj = this.startCol; jj < this.endCol; jj++) {
                        if (this.layerTwo[ii][jj] != 0) {
                            for (int i = 0; i < this.spriteCount; i++) {
                                Sprite2 sprite = (Sprite2) this.spriteEntries[i].sprite;
                                // A sprite at 1 keeps that state for the frame. Each nonzero
                                // layerTwo cell in view is tested, and box 0 touching the cell
                                // sets 1 at once.
                                if (sprite.state != 1) {
                                    int pi0X = sprite.getLeft(0);
                                    int pi0Y = sprite.getTop(0);
                                    int pi0Width = sprite.getWidth(0);
                                    int pi0Height = sprite.getHeight(0);
                                    int pi1X = sprite.getLeft(1);
                                    int pi1Y = sprite.getTop(1);
                                    int pi1Width = sprite.getWidth(1);
                                    int pi1Height = sprite.getHeight(1);
                                    if (Sprite2.overlaps(pi0X, pi0Y, pi0Width, pi0Height, jj * 12, ii * 12, 12, 12)) {
                                        sprite.state = 1;
                                    } else if (Sprite2.overlaps(pi1X, pi1Y, pi1Width, pi1Height, jj * 12, ii * 12, 12, 12)) {
                                        // Box 1 alone hides the sprite only when box 0 starts
                                        // below the cell's top, the layerThree cell beneath is
                                        // empty and the sprite is not flying. An exception, such
                                        // as an index past the last row, leaves the state
                                        // unchanged.
                                        try {
                                            if (pi0Y > ii * 12) {
                                                if (this.layerThree[ii + 1][jj] == 0 && !sprite.flying) {
                                                    sprite.state = 1;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else if (!sprite.flying && !Sprite2.overlaps(pi1X, pi1Y, pi1Width, pi1Height, jj * 12, ii * 12, 12, 12) && !this.spriteEntries[i].front) {
                                        // A later cell can still raise this 2 to 1, because only
                                        // state 1 is skipped.
                                        sprite.state = 2;
                                    } else if (sprite.flying && !Sprite2.overlaps(sprite.posX, sprite.posY, sprite.getWidth(), sprite.getHeight(), jj * 12, ii * 12, 12, 12) && !this.spriteEntries[i].front) {
                                        sprite.state = 3;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (this.spriteEntries != null) {
                for (int i2 = 0; i2 < this.spriteCount; i2++) {
                    Sprite2 sp = (Sprite2) this.spriteEntries[i2].sprite;
                    // A state-3 sprite resets every later entry not at 1 back to 0, so those
                    // entries paint after layerTwo, and then becomes 0 itself.
                    if (sp.state == 3 && !this.spriteEntries[i2].front) {
                        for (int id = i2 + 1; id < this.spriteCount; id++) {
                            if (this.spriteEntries[id].sprite.state != 1) {
                                this.spriteEntries[id].sprite.state = 0;
                            }
                        }
                        sp.state = 0;
                    } else {
                        if (this.spriteEntries[i2].front) {
                            sp.stepForward();
                        }
                        if (sp.state == 1 || sp.state == 2) {
                            sp.paint(g);
                        }
                    }
                }
            }
        }
        // Drawn over the sprites painted at state 1 or 2 and under those still at 0.
        if (this.layerTwo != null) {
            drawLayer(g, this.layerTwo);
        }
        if (this.spriteEntries != null) {
            for (int i3 = 0; i3 < this.spriteCount; i3++) {
                Sprite2 sprite2 = (Sprite2) this.spriteEntries[i3].sprite;
                if (this.spriteEntries[i3].front) {
                    sprite2.stepForward();
                }
                if (sprite2.state == 0) {
                    sprite2.paint(g);
                }
                // Clearing 1 and 2 here makes the next frame start from 0.
                if (sprite2.state == 1 || sprite2.state == 2) {
                    sprite2.state = 0;
                }
            }
        }
    }

    /**
     * x is the column and y the row, read as layer[y][x]. Cells outside the map return 1, so the
     * edges read as non-empty.
     */
    public final int getTile(int x, int y, int layer) {
        if (x < 0 || x >= this.cols || y < 0 || y >= this.rows) {
            return 1;
        }
        switch (layer) {
            case 1:
                return this.layerOne[y][x];
            case 2:
                return this.layerTwo[y][x];
            case 3:
                return this.layerThree[y][x];
            default:
                return this.layerDefault[y][x];
        }
    }
}
