/*
 * Animated, collidable image sprite with two modes chosen by its constructor. In mode 0, filled by
 * SpriteLoader, each frame is a list of parts cut from image regions. Sequences list which frames
 * play, optionally with per-frame delays, and frames also carry bounds and collision boxes;
 * painting combines each part's transform with the sequence transform. In mode 1 the image is a
 * grid of equal cells, one per frame, with an optional order list, delay list and single box in
 * sequences[0..2]. stepForward and stepBackward advance by wall-clock delays, setters restart the
 * timer, and box queries feed sprite and 12-pixel tile-map collision tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 extends Sprite {

    //#region 变量定义
    public static final int[][] TRANSFORMS = new int[][] {
            { 0, 1, 2, 3, 4, 5, 6, 7 },
            { 1, 0, 3, 2, 5, 4, 7, 6 },
            { 2, 3, 0, 1, 6, 7, 4, 5 },
            { 3, 2, 1, 0, 7, 6, 5, 4 },
            { 4, 6, 5, 7, 0, 2, 1, 3 },
            { 5, 7, 4, 6, 1, 3, 0, 2 },
            { 6, 4, 7, 5, 2, 0, 3, 1 },
            { 7, 5, 6, 4, 3, 1, 2, 0 } };
    /**
     * 序列数据
     * 模式 0：每条序列 [1]=帧数，[2]=1 时帧号与延时成对存放，[3]=变换方式，从 4 起为帧号(及延时)
     * 模式 1：[0]=帧顺序，[1]=每帧延时，[2]=碰撞框(x, y, 宽, 高)
     */
    public int[][] sequences;
    /**
     * When true, most queries return 0 or fall back to width, height and frameTotal, and
     * setSequence, setTransform and frame steps return early. Paint draws nothing, and the
     * collision tests report no hit.
     */
    public boolean hidden;

    /**
     * 帧数据
     * [1]=部件数，[2]=碰撞框数，[4]=上，[5]=下，[6]=左，[7]=右
     * 从 8 起每 4 个为一个部件：区域编号、x、y、变换方式
     * 部件之后每 4 个为一个碰撞框：x、y、宽、高
     */
    public int[][] frames;
    /**
     * 图片区域：x、y、宽、高
     */
    public int[][] regions;
    /**
     * 图片
     */
    public Image image;
    /**
     * 上一次播放时候的 时间(ms)
     */
    public long lastTime;
    /**
     * 动画计时是否已开始，切换序列或帧时改为 false
     */
    public boolean timerStarted;
    /**
     * 序列总数
     */
    public int sequenceCount;
    /**
     * 模式 1 下图片中的总帧数
     */
    public int frameTotal;
    /**
     * 绘制时的 X 偏移
     */
    public int anchorX;
    /**
     * Blocks only stepForward and stepBackward; nextFrame, setFrame and the other setters still
     * change the frame.
     */
    public boolean paused;
    /**
     * Mode 1 position within the frame-order list sequences[0]; frameIndex then holds the image cell
     * taken from that list.
     */
    private int subFrame;
    /**
     * Cell number handed to GameUtil.drawImageTile when drawMode is 2; set only through
     * setImageSheet.
     */
    private int tileIndex;

    /**
     * 0 for part-based frames, 1 for grid cells; fixed by the constructor and read by the queries
     * to choose which data to use.
     */
    private byte mode;

    /**
     * In mode 1 the whole-cell transform used by paintSequence and set by setTransform; in mode 0
     * paintFrame overwrites it with each part's transform in turn, so afterwards it holds the last
     * drawn part's value.
     */
    private int transform;

    public int sequenceIndex;
    /**
     * Mode 0: position inside the current sequence, mapped to a frames row by getFrameIndex. Mode
     * 1: the grid cell number passed to drawImageTile.
     */
    public int frameIndex;
    /**
     * 绘制时的 Y 偏移
     */
    public int anchorY;

    public int spacing;
    /**
     * Always TOP | LEFT; passed as the last argument of drawImageTile in paintSequence.
     */
    private int anchor;
    /**
     * Result of the tile-map tests; only findMapCollision, findFirstMapCollision and
     * updateMapCollision write it.
     */
    public boolean collided;

    /**
     * Consulted only by paintFrame: 1 hands drawValue to drawNumberAligned at each part, 2 draws
     * tile tileIndex at each part, and any other value draws the part's image region.
     */
    public int drawMode;
    public int drawValue;
    /**
     * Read by TileMap when sorting and colliding; nothing sets it.
     */
    public boolean flying;
    //#endregion

    //#region 构造函数
    public Sprite2(String fileName, Image image) {
        this.mode = 0;
        this.anchor = Graphics.TOP | Graphics.LEFT;
        SpriteLoader.readSprite(this, fileName, image);
    }

    public Sprite2(String fileName, String path, int drawMode) {
        this.mode = 0;
        this.anchor = Graphics.TOP | Graphics.LEFT;
        SpriteLoader.readSprite(this, fileName, GameUtil.loadImage(path));
        this.drawMode = drawMode;
    }

    public Sprite2() {
        this.mode = 0;
        this.anchor = Graphics.TOP | Graphics.LEFT;
    }

    // image = 原图片
    // width/height = 1列/行 的方形宽度/高度
    public Sprite2(Image image, int width, int height) {
        this.anchor = Graphics.TOP | Graphics.LEFT;
        this.mode = 1;
        this.image = image;
        this.width = width;
        this.height = height;
        // Cell count is whole columns times whole rows, remainders dropped: a 70x32 image with
        // 16x16 cells gives 4 * 2 = 8. Width and height must be non-zero or the division throws.
        this.frameTotal = image.getWidth() / this.width * (image.getHeight() / this.height);
        // Three empty slots for order list, delay list and box; while they are null the sprite is
        // not animated, steps walk cells 0..frameTotal-1 directly, and boxes fall back to position
        // and cell size.
        this.sequences = new int[3][];
    }
    //#endregion

    public final void updateImage(Image image) {
        // width = 1列/行 的方形宽度
        // height = 1列/行 的方形高度
        this.image = image;
        try {
            int widths = image.getWidth() / this.width;
            // Any exception while recounting, such as a zero cell size, is swallowed and leaves
            // frameTotal unchanged, while the new image is already stored.
            int heights = image.getHeight() / height;
            this.frameTotal = widths * heights;
        } catch (Exception e) {

        }
    }

    public final void setImageSheet(Image image, int frameWidth, int frameHeight, int tileIndex) {
        this.image = image;
        this.width = frameWidth;
        this.height = frameHeight;
        // The tile index is kept for drawImageTile in drawMode 2; frameTotal is not updated.
        this.tileIndex = tileIndex;
    }

    private final boolean isRunning() {
        return !this.paused;
    }

    public final void setImage(Image image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

    public final void setSequence(int index) {
        // Only mode 0 sprites that are not hidden switch; choosing the sequence already playing
        // keeps its frame and timer, and any other resets to frame 0.
        if (this.mode == 0 && !this.hidden) {
            if (index < 0 || index >= this.sequenceCount) {
                throw new IndexOutOfBoundsException();
            }
            if (index != this.sequenceIndex) {
                this.sequenceIndex = index;
                this.frameIndex = 0;
                this.timerStarted = false;
            }
        }
    }

    public final void setFrame(int frameIndex) {
        // The bound is the current frame count, so in mode 1 any cell below frameTotal is
        // accepted; subFrame is reset so an order list resumes from its first entry.
        if (frameIndex < 0 || frameIndex >= getFrameCount()) {
            throw new IndexOutOfBoundsException();
        }

        this.frameIndex = frameIndex;
        this.subFrame = 0;
        this.timerStarted = false;
    }

    public final void setTransform(int transform) {
        if (this.hidden) {
            return;
        }
        if (transform < 0 || transform > 7) {
            throw new IllegalArgumentException();
        }
        // Mode 0 stores the transform in slot 3 of the current sequence row, so each sequence
        // keeps its own and switching back restores it.
        if (this.mode != 0) {
            this.transform = transform;
        } else {
            this.sequences[this.sequenceIndex][3] = transform;
        }
    }

    private final int getTransform() {
        if (this.hidden) {
            return 0;
        }
        return this.sequences[this.sequenceIndex][3];
    }

    public final void nextFrame() {
        if (this.hidden) {
            return;
        }
        // With an order list, steps run through the list and wrap at frameTotal, so sequences[0]
        // needs at least frameTotal entries; e.g. frameTotal 8 takes subFrame 7 back to 0.
        if (this.mode != 0 && this.sequences[0] != null) {
            this.subFrame = (this.subFrame + 1) % getFrameCount();
            this.frameIndex = this.sequences[0][this.subFrame];
            this.timerStarted = false;
            return;
        }
        // Wraps to 0 after the last frame; clearing timerStarted re-arms the timer.
        this.frameIndex = (this.frameIndex + 1) % getFrameCount();
        this.timerStarted = false;
    }

    public final void previousFrame() {
        if (this.hidden) {
            return;
        }
        // Mirror of nextFrame: stepping back from list position 0 wraps to the last one, e.g.
        // frameTotal 8 takes subFrame 0 to 7.
        if (this.mode != 0 && this.sequences[0] != null) {
            if (this.subFrame == 0) {
                this.subFrame = getFrameCount() - 1;
            } else {
                this.subFrame--;
            }
            this.frameIndex = this.sequences[0][this.subFrame];
            this.timerStarted = false;
            return;
        }
        // Without an order list frameIndex itself wraps: with 5 frames, 0 goes to 4.
        if (this.frameIndex == 0) {
            this.frameIndex = getFrameCount() - 1;
        } else {
            this.frameIndex--;
        }
        this.timerStarted = false;
    }

    // mode 0 = 向前播放，其他 = 向后播放
    private final void updateAnimation(long time, int mode) {
        if (!isRunning() || this.hidden) {
            return;
        }
        if (isAnimated()) {
            // The first call after a reset only records the time; a frame moves once time -
            // lastTime reaches the delay, e.g. delay 100 and lastTime 1000 move at 1100 or later.
            // At most one frame moves per call, and nextFrame and previousFrame clear
            // timerStarted, so the next call restarts timing from its own time.
            if (!this.timerStarted) {
                this.timerStarted = true;
                this.lastTime = time;
            }

            if (time - this.lastTime >= getFrameDelay()) {
                if (mode == 0) {
                    nextFrame();
                } else {
                    previousFrame();
                }
                this.lastTime = time;
            }

        }
    }

    public final void stepForward() {
        if (!isRunning() || this.hidden) {
            return;
        }
        // System.currentTimeMillis makes the frame rate follow wall-clock time rather than how
        // often this is called.
        updateAnimation(System.currentTimeMillis(), 0);
    }

    public final void stepBackward() {
        if (!isRunning() || this.hidden) {
            return;
        }
        updateAnimation(System.currentTimeMillis(), 1);
    }

    private final int getFrameIndexAt(int sequenceIndex, int frameIndex) {
        if (this.mode != 0 || this.hidden) {
            return 0;
        }
        // With delays, mode 0 stores (frame, delay) pairs from index 4, so position p sits at 4 +
        // 2p: position 2 reads index 8, with its delay at 9. Without delays position p sits at 4 +
        // p.
        if (isAnimated()) {
            return this.sequences[sequenceIndex][4 + (frameIndex * 2)];
        }
        return this.sequences[sequenceIndex][4 + frameIndex];
    }

    private final int getFrameIndex() {
        if (this.mode != 0 || this.hidden) {
            // -1 marks mode 1 or hidden; getCenterX and getCenterY use it to fall back to the raw
            // position.
            return -1;
        }
        if (isAnimated()) {
            return this.sequences[this.sequenceIndex][4 + (this.frameIndex * 2)];
        }
        return this.sequences[this.sequenceIndex][4 + this.frameIndex];
    }

    public final int getFrameCount() {
        if (this.mode != 0 || this.hidden) {
            return this.frameTotal;
        }
        return this.sequences[this.sequenceIndex][1];
    }

    private final boolean isAnimated() {
        if (this.mode != 0) {
            // Mode 1 counts as animated once a delay list exists in sequences[1]; mode 0 uses the
            // flag in slot 2 of the sequence.
            return this.sequences[1] != null;
        }
        return this.sequences[this.sequenceIndex][2] == 1;
    }

    private final int getFrameDelay() {
        if (this.mode != 0) {
            // Mode 1 delays are indexed by subFrame, the order list position; without an order
            // list subFrame stays 0, so sequences[1][0] times every cell.
            return this.sequences[1][this.subFrame];
        }
        return this.sequences[this.sequenceIndex][(4 + (this.frameIndex * 2)) + 1];
    }

    private final int getRegionX(int frameId, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        // Boxes follow the parts: box b of a frame with n parts starts at 8 + 4n + 4b, so with 2
        // parts box 1 has x at 20, y at 21, width at 22 and height at 23. An index at or beyond
        // the frame's box count gives 0.
        if (regionIndex < 0 || regionIndex >= this.frames[frameId][2]) {
            return 0;
        }
        // Box x and y are relative to the sprite, so the position is added here; getRegionWidth
        // and getRegionHeight return raw sizes.
        return this.frames[frameId][8 + (this.frames[frameId][1] * 4) + (regionIndex * 4)]
                + this.posX;
    }

    private final int getRegionY(int frameId, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (regionIndex < 0 || regionIndex >= this.frames[frameId][2]) {
            return 0;
        }
        return this.frames[frameId][9 + (this.frames[frameId][1] * 4) + (regionIndex * 4)]
                + this.posY;
    }

    private final int getRegionWidth(int frameId, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (regionIndex < 0 || regionIndex >= this.frames[frameId][2]) {
            return 0;
        }
        return this.frames[frameId][10 + (this.frames[frameId][1] * 4) + (regionIndex * 4)];
    }

    private final int getRegionHeight(int frameId, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (regionIndex < 0 || regionIndex >= this.frames[frameId][2]) {
            return 0;
        }
        return this.frames[frameId][11 + (this.frames[frameId][1] * 4) + (regionIndex * 4)];
    }

    public final void setFrameRect(int x, int y, int width, int height) {
        if (this.hidden) {
            return;
        }
        int[] frameRect = {
                x, y, width, height
        };
        // Becomes the single mode 1 box read by getLeft, getTop, getWidth and getHeight, with x
        // and y relative to the position.
        this.sequences[2] = frameRect;
    }

    public final int getLeft(int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        // Mode 1 ignores regionIndex: it uses the box from setFrameRect, or the whole cell at the
        // position when none is set.
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][0] + this.posX;
            }
            return this.posX;
        }
        // Mode 0 reads box regionIndex of the frame now showing.
        return getRegionX(getFrameIndex(), regionIndex);
    }

    /**
     * sequenceIndex selects the sequence row; that sequence's first frame supplies the box.
     */
    public final int getLeftAt(int sequenceIndex, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][0] + this.posX;
            }
            return this.posX;
        }
        return getRegionX(getFrameIndexAt(sequenceIndex, 0), regionIndex);
    }

    public final int getTop(int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][1] + this.posY;
            }
            return this.posY;
        }
        return getRegionY(getFrameIndex(), regionIndex);
    }

    public final int getTopAt(int sequenceIndex, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][1] + this.posY;
            }
            return this.posY;
        }
        return getRegionY(getFrameIndexAt(sequenceIndex, 0), regionIndex);
    }

    public final int getWidth(int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][2];
            }
            return this.width;
        }
        return getRegionWidth(getFrameIndex(), regionIndex);
    }

    public final int getWidthAt(int sequenceIndex, int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][2];
            }
            return this.width;
        }
        return getRegionWidth(getFrameIndexAt(sequenceIndex, 0), regionIndex);
    }

    public final int getHeight(int regionIndex) {
        if (this.hidden) {
            return 0;
        }
        if (this.mode != 0) {
            if (this.sequences[2] != null) {
                return this.sequences[2][3];
            }
            return this.height;
        }
        return getRegionHeight(getFrameIndex(), regionIndex);
    }

    public final int getBoxCount() {
        if (this.mode != 0 || this.hidden) {
            // Mode 1 always reports one box, either the set rectangle or the whole cell.
            return 1;
        }
        return this.frames[getFrameIndex()][2];
    }

    public final boolean collidesWithSprite(Sprite2 other, int otherIndex, int thisIndex, int mode) {
        // Visibility is checked on the other sprite here, and enabled state on this one in
        // collidesWithBox; the other's box otherIndex is compared with this sprite's box
        // thisIndex.
        if (!other.visible || other.hidden) {
            return false;
        }
        return collidesWithBox(other.getLeft(otherIndex), other.getTop(otherIndex), other.getWidth(otherIndex),
                other.getHeight(otherIndex), thisIndex, mode);
    }

    // mode 1 = 相交，2 = 包含
    private final boolean collidesWithBox(int x, int y, int width, int height, int index, int mode) {
        if (!this.enabled || this.hidden) {
            return false;
        }
        int thisLeft = getLeft(index);
        int thisTop = getTop(index);
        int thisWidth = getWidth(index);
        int thisHeight = getHeight(index);
        if (mode == 1) {
            return overlaps(thisLeft, thisTop, thisWidth, thisHeight, x, y, width, height);
        }
        if (mode == 2) {
            return contains(thisLeft, thisTop, thisWidth, thisHeight, x, y, width, height);
        }
        // Any mode other than 1 or 2 is rejected with ArithmeticException.
        throw new ArithmeticException();
    }

    /**
     * 用两者的第一个碰撞框判断是否相交
     */
    public final boolean collidesWith(Sprite2 other) {
        // A frame with no boxes never collides; otherwise box 0 of each sprite is tested for
        // overlap, touching edges included.
        if (getBoxCount() == 0 || other.getBoxCount() == 0) {
            return false;
        }
        return collidesWithSprite(other, 0, 0, 1);
    }

    public final int getCenterX() {
        if (this.hidden) {
            return 0;
        }
        // Mode 0 centres on the current frame's bounds: left bound -8 and right bound 8 at posX
        // 100 give 92 + 16/2 = 100. Mode 1 uses posX plus half the cell width.
        return (getFrameIndex() == -1 ? this.posX : getFrameLeft()) + (getWidth() >> 1);
    }

    public final int getCenterY() {
        if (this.hidden) {
            return 0;
        }
        return (getFrameIndex() == -1 ? this.posY : getFrameTop()) + (getHeight() >> 1);
    }

    public final int getBaseCenterX() {
        if (this.hidden) {
            return 0;
        }
        // Uses the first frame of sequence 0 whatever is playing, so the value stays put while the
        // animation runs.
        return (getFrameIndex() == -1 ? this.posX : getRegionLeftAt(0, 0)) + (getFrameWidthAt(0, 0) >> 1);
    }

    public final int getBaseCenterY() {
        if (this.hidden) {
            return 0;
        }
        return (getFrameIndex() == -1 ? this.posY : getRegionTopAt(0, 0)) + (getFrameHeightAt(0, 0) >> 1);
    }

    private final void updateMapCollision(TileMap tileMap, int boxIndex, int layerIndex) {
        int left = getLeft(boxIndex);
        int top = getTop(boxIndex);
        int width = getWidth(boxIndex);
        int height = getHeight(boxIndex);
        // Rows startRow..endRow-1 and columns startCol..endCol-1 are scanned, each tile covering
        // 12x12 pixels from (x*12, y*12), so column 3, row 2 covers 36..48 by 24..36. The first
        // overlapping non-empty tile sets collided and stops, each non-empty tile passed before
        // that clears it, and with no non-empty tile in range the old value stays.
        for (int y = tileMap.startRow; y < tileMap.endRow; y++) {
            for (int x = tileMap.startCol; x < tileMap.endCol; x++) {
                if (tileMap.getTile(x, y, layerIndex) != 0) {
                    if (overlaps(left, top, width, height, x * 12, y * 12, 12, 12)) {
                        this.collided = true;
                        return;
                    }
                    this.collided = false;
                }
            }
        }
    }

    public final int[] findMapCollision(TileMap tileMap, int index) {
        if (this.hidden || !this.enabled || !this.visible) {
            this.collided = false;
            return null;
        }
        // Box 1 sets collided first, then box 0 is searched for a tile to return; a miss there
        // leaves collided alone, so a box-1 hit still shows in collided when null comes back.
        updateMapCollision(tileMap, 1, index);
        int[] range = findFirstMapCollision(tileMap, 0, index);
        return range;
    }

    public final int[] findFirstMapCollision(TileMap tileMap, int index, int layerIndex) {
        if (this.hidden || !this.enabled || !this.visible) {
            this.collided = false;
            return null;
        }
        int left = getLeft(index);
        int top = getTop(index);
        int width = getWidth(index);
        int height = getHeight(index);
        for (int y = tileMap.startRow; y < tileMap.endRow; y++) {
            for (int x = tileMap.startCol; x < tileMap.endCol; x++) {
                // Row-major scan: the first overlapping non-empty tile in layer layerIndex is
                // returned as {x, y, 12, 12} in pixels; a miss returns null without touching
                // collided.
                if (tileMap.getTile(x, y, layerIndex) != 0
                        && overlaps(left, top, width, height, x * 12, y * 12, 12, 12)) {
                    this.collided = true;
                    return new int[] { x * 12, y * 12, 12, 12 };
                }
            }
        }
        return null;
    }

    // 两个矩形是否相交(边相接也算)
    public static final boolean overlaps(int left, int top, int width, int height, int x, int y, int w, int h) {
        // Touching edges count: (0,0,10,10) and (10,0,5,5) overlap because 10 > 0 + 10 is false.
        if (y + h < top || y > top + height || x + w < left || x > left + width) {
            return false;
        }
        return true;
    }

    // 内矩形是否完全在外矩形内
    public static final boolean contains(int outerLeft, int outerTop, int outerWidth, int outerHeight, int innerLeft,
            int innerTop, int innerWidth, int innerHeight) {
        // Shared edges still count as inside.
        if (innerTop >= outerTop && innerTop + innerHeight <= outerTop + outerHeight && innerLeft >= outerLeft
                && innerLeft + innerWidth <= outerLeft + outerWidth) {
            return true;
        }
        return false;
    }

    /**
     * 平移精灵位置
     */
    public final void moveBy(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    /**
     * Current-frame bounds come from frames[frame][4..7] as top, bottom, left and right, relative
     * to the position.
     */
    private final int getFrameTop() {
        return this.frames[getFrameIndex()][4] + this.posY;
    }

    private final int getFrameBottom() {
        return this.frames[getFrameIndex()][5] + this.posY;
    }

    private final int getFrameLeft() {
        return this.frames[getFrameIndex()][6] + this.posX;
    }

    private final int getFrameRight() {
        return this.frames[getFrameIndex()][7] + this.posX;
    }

    public final int getWidth() {
        if (this.mode != 0 || this.hidden) {
            return this.width;
        }
        // Mode 0 width is the right bound minus the left bound; posX is added to both and cancels.
        return getFrameRight() - getFrameLeft();
    }

    public final int getHeight() {
        if (this.mode != 0 || this.hidden) {
            return this.height;
        }
        return getFrameBottom() - getFrameTop();
    }

    /**
     * The bounds of frame frameIndex of sequence sequenceIndex come from the frames row of that
     * frame.
     */
    private final int getRegionTopAt(int sequenceIndex, int frameIndex) {
        return this.frames[getFrameIndexAt(sequenceIndex, frameIndex)][4] + this.posY;
    }

    private final int getRegionBottomAt(int sequenceIndex, int frameIndex) {
        return this.frames[getFrameIndexAt(sequenceIndex, frameIndex)][5] + this.posY;
    }

    private final int getRegionLeftAt(int sequenceIndex, int frameIndex) {
        return this.frames[getFrameIndexAt(sequenceIndex, frameIndex)][6] + this.posX;
    }

    private final int getRegionRightAt(int sequenceIndex, int frameIndex) {
        return this.frames[getFrameIndexAt(sequenceIndex, frameIndex)][7] + this.posX;
    }

    public final int getFrameWidthAt(int sequenceIndex, int frameIndex) {
        if (this.mode != 0 || this.hidden) {
            return this.width;
        }
        return getRegionRightAt(sequenceIndex, frameIndex) - getRegionLeftAt(sequenceIndex, frameIndex);
    }

    public final int getFrameHeightAt(int sequenceIndex, int frameIndex) {
        if (this.mode != 0 || this.hidden) {
            return this.height;
        }
        return getRegionBottomAt(sequenceIndex, frameIndex) - getRegionTopAt(sequenceIndex, frameIndex);
    }

    // 逐个绘制当前帧的部件，带整体变换时重新计算部件位置和变换方式
    private final void paintFrame(Graphics g, int x, int y) {
        // anchorX and anchorY shift every part. The clip rect is read once, and parts wholly
        // outside it are skipped.
        int originX = x - this.anchorX;
        int originY = y - this.anchorY;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int flip;
        // With no sequence transform, each part keeps its own transform and stored offset.
        if ((flip = getTransform()) == 0) {
            int frame = getFrameIndex();
            int partCount = this.frames[frame][1];
            int offset = 8;
            for (int part = 0; part < partCount; part++) {
                // Parts take 4 slots each from index 8: region, x offset, y offset, transform, so
                // part 1 reads slots 12..15; the region row gives the source rectangle in image.
                int regionIndex = this.frames[frame][0 + offset];
                int partX = this.frames[frame][1 + offset] + originX;
                int partY = this.frames[frame][2 + offset] + originY;
                this.transform = this.frames[frame][3 + offset];
                int srcX = this.regions[regionIndex][0];
                int srcY = this.regions[regionIndex][1];
                int srcWidth = this.regions[regionIndex][2];
                int srcHeight = this.regions[regionIndex][3];
                if (overlaps(partX, partY, srcWidth, srcHeight, cx, cy, cw, ch)) {
                    switch (this.drawMode) {
                        case 1:
                            // drawValue is passed to GameUtil.drawNumberAligned with a centre
                            // anchor at the part's corner instead of drawing the region.
                            GameUtil.drawNumberAligned(g, this.image, this.drawValue, partX, partY, 11, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 2:
                            GameUtil.drawImageTile(g, this.image, partX, partY, this.width, this.height,
                                    this.transform, this.tileIndex, 3);
                            break;
                        default:
                            // partX and partY are the part's top-left corner.
                            drawRegion(g, this.image, srcX, srcY, srcWidth, srcHeight, this.transform, partX, partY,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                    }
                }
                offset += 4;
            }
            return;
        }
        int frame = getFrameIndex();
        int partCount = this.frames[frame][1];
        int offset = 8;
        for (int part = 0; part < partCount; part++) {
            int regionIndex = this.frames[frame][0 + offset];
            int partX = this.frames[frame][1 + offset] + originX;
            int partY = this.frames[frame][2 + offset] + originY;
            this.transform = this.frames[frame][3 + offset];
            int srcX = this.regions[regionIndex][0];
            int srcY = this.regions[regionIndex][1];
            int srcWidth = this.regions[regionIndex][2];
            int srcHeight = this.regions[regionIndex][3];
            // dx and dy are the negated offsets of the part's top-left from the origin, e.g. a
            // part 4 pixels right of the origin has dx = -4.
            int dx = originX - partX;
            int dy = originY - partY;
            // TRANSFORMS composes the part's own MIDP transform code (row) with the sequence
            // transform (column) into one code for drawRegion: a part rotated 90 (5) in a sequence
            // rotated 90 gives TRANSFORMS[5][5] = 3, a 180 rotation, and mirroring twice,
            // TRANSFORMS[2][2], gives 0.
            this.transform = TRANSFORMS[this.transform][flip];
            // Each case moves the part's rectangle to its mirrored or rotated place about the
            // origin. Flip 2 mirrors horizontally: a part 10 wide at originX + 4 (dx = -4) moves
            // to originX - (10 + 4) = originX - 14, the mirror of its old span 4..14. Cases 4 to 7
            // swap axes, so source width and height trade roles.
            switch (flip) {
                case 1:
                    partY = originY - (srcHeight - dy);
                    break;
                case 2:
                    partX = originX - (srcWidth - dx);
                    break;
                case 3:
                    partX = originX - (srcWidth - dx);
                    partY = originY - (srcHeight - dy);
                    break;
                case 4:
                    partX = originX - dy;
                    partY = originY - dx;
                    break;
                case 5:
                    partX = originX - (srcHeight - dy);
                    partY = originY - dx;
                    break;
                case 6:
                    partX = originX - dy;
                    partY = originY - (srcWidth - dx);
                    break;
                case 7:
                    partX = originX - (srcHeight - dy);
                    partY = originY - (srcWidth - dx);
                    break;
                default:
                    break;
            }
            if (overlaps(partX, partY, srcWidth, srcHeight, cx, cy, cw, ch)) {
                switch (this.drawMode) {
                    case 1:
                        GameUtil.drawNumberAligned(g, this.image, this.drawValue, partX, partY, 11, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    case 2:
                        GameUtil.drawImageTile(g, this.image, partX, partY, this.width, this.height, 0,
                                this.tileIndex, 3);
                        break;
                    default:
                        drawRegion(g, this.image, srcX, srcY, srcWidth, srcHeight, this.transform, partX, partY, Graphics.TOP | Graphics.LEFT);
                        break;
                }
            }
            offset += 4;
        }
    }

    public final void paint(Graphics g) {
        if (!this.hidden && this.visible) {
            // Mode 0 paints parts with drawMode and the anchors honoured; mode 1 draws one cell at
            // the position and ignores drawMode, anchorX and anchorY.
            switch (this.mode) {
                case 0:
                    paintFrame(g, this.posX, this.posY);
                    return;
                case 1:
                    paintSequence(g);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * 按图片切块绘制当前帧
     */
    private final void paintSequence(Graphics g) {
        // Cell frameIndex is drawn at the position with this.transform and the fixed TOP | LEFT
        // anchor.
        GameUtil.drawImageTile(g, this.image, this.posX, this.posY, this.width, this.height, this.transform,
                this.frameIndex, this.anchor);
    }

    /**
     * 绘制图片的一块区域
     */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int trans,
                                        int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, trans, x, y, anchor);
    }
}
