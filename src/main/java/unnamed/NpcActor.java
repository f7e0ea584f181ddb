/*
 * Base for map characters built on Sprite2. It uses frameTable to map four directions (0 down, 1
 * up, 2 left, 3 right, as moveByDirection treats them) to sequences. Released keys 13 to 16 each
 * choose a direction, set the walking state 5 and call the subclass's moveInDirection, while key
 * -2 returns to state 4. update calls stepForward for sequence-driven directions, then the
 * subclass's onUpdate. moveByDirection steps moveSpeed pixels and, when the subclass's getBounds
 * reports an obstacle, places the sprite against its edge; action state 6 also shows a face sprite
 * that paintFace draws above the head.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class NpcActor extends Sprite2 implements GameState {
    public int npcId;
    /** 所属舞台引用 */
    public StageScene stage;
    /** 当前动作状态 */
    public byte actionState = 4;
    /** 每次移动的像素数 */
    public int moveSpeed = 6;
    /** 当前朝向 */
    public int direction;
    public int column;
    public int row;
    /** 帧动画参数表 */
    private int[][] frameTable;
    /** 按键选择槽，0 = 已选中，-1 = 未选中 */
    private int[] keySlots = new int[] { -1, -1, -1, -1, -1 };
    /** 头顶表情精灵 */
    private FrameAnimation faceSprite;
    /** 表情是否显示 */
    public boolean faceShown;
    /** 碰到障碍时是否贴靠到障碍边缘 */
    private boolean moveEnabled = true;

    /**
     * Loads the sprite after the delegated constructor has set the default frame table and stage.
     */
    public NpcActor(StageScene ownerScene, String resPath, String imagePath) {
        this(ownerScene);
        SpriteLoader.readSprite(this, resPath, GameUtil.loadImage(imagePath));
    }

    public NpcActor(StageScene ownerScene) {
        // Each row is one direction. A leading 0 means columns 1 and 2 are sequence ids:
        // setDirection uses column 1, and action state 5 uses column 2.
        frameTable = new int[][] { {0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7} };
        stage = ownerScene;
    }

    public NpcActor() {
        frameTable = new int[][] { {0, 0, 1}, {0, 2, 3}, {0, 4, 5}, {0, 6, 7} };
    }

    public NpcActor(StageScene ownerScene, Image img, int col, int row) {
        super(img, col, row);
        // Every direction is marked 1 here, so update never calls stepForward for this actor.
        frameTable = new int[][] { {1, -1, -1}, {1, -1, -1}, {1, -1, -1}, {1, -1, -1} };
        stage = ownerScene;
    }

    public final void loadSprite(String resPath, String imagePath) {
        SpriteLoader.readSprite(this, resPath, GameUtil.loadImage(imagePath));
    }

    public final void setDirection(int dir) {
        playAnimation(dir, (byte) 1);
    }

    /**
     * frameIdx selects a frameTable column (1 or 2 in this class). direction is stored even when
     * neither branch applies.
     */
    public final void playAnimation(int dir, byte frameIdx) {
        this.direction = dir;
        if (frameTable[this.direction][0] == 0) {
            setSequence(frameTable[this.direction][frameIdx]);
        }
        else if (frameTable[this.direction][1] == 1 && frameTable[this.direction][1] != -1) {
            setFrame(frameTable[this.direction][frameIdx]);
        }
    }

    /**
     * enabled gates both update and keyReleased; visibility is switched along with it.
     */
    public final void activate() {
        enabled = true;
        setVisible(true);
    }

    public final void deactivate() {
        enabled = false;
        setVisible(false);
    }

    /**
     * States 4, 6 and 7 show column 1 of the current direction, and state 5 shows column 2. Only
     * state 6 shows face 0; every other state drops the face sprite.
     */
    public final void setActionState(byte newState) {
        actionState = newState;
        switch (actionState) {
        case 4:
            setDirection(direction);
            setFace(false, 0);
            break;

        case 5:
            playAnimation(direction, (byte) 2);
            setFace(false, 0);
            break;

        case 6:
            setDirection(direction);
            setFace(true, 0);
            break;

        case 7:
            setDirection(direction);
            setFace(false, 0);
            break;

        default:
            setFace(false, 0);
            break;
        }
    }

    /**
     * A chosen slot is marked 0 and all others are reset to -1. Repeating the same slot therefore
     * does nothing, and stop key -2 can fire again after a move.
     */
    public final void selectSlot(int slot) {
        if (keySlots[slot] != 0) {
            clearOtherSlots(slot);
            keySlots[slot] = 0;
            setDirection(slot);
            setActionState((byte) 5);
        }
    }

    private final void clearOtherSlots(int except) {
        for (int i = 0; i < keySlots.length; i++) {
            if (i != except) {
                keySlots[i] = -1;
            }
        }
    }

    public void paintFace(Graphics g) {
        if (!faceShown || faceSprite == null) {
            return;
        }
        // The face sits 3 pixels right of posX and its own height above posY, shifted into screen
        // space by the stage camera.
        faceSprite.setPosition(
                posX + 3 - StageScene.cameraX,
                posY - faceSprite.getHeight() - StageScene.cameraY);
        faceSprite.paint(g);
    }

    public abstract void moveInDirection(int dir);

    public abstract void onUpdate();

    public final void update() {
        if (!enabled) {
            return;
        }
        // stepForward runs only when the first frameTable value for the direction is not 1.
        if (frameTable[direction][0] != 1) {
            stepForward();
        }
        onUpdate();
    }

    /**
     * Key 14 gives direction 0, 13 gives 1, 15 gives 2 and 16 gives 3. Each picks its slot before
     * calling moveInDirection, and every path returns false.
     */
    public final boolean keyReleased(int key) {
        if (!enabled) {
            return false;
        }
        switch (key) {
        case 13:
            selectSlot(1);
            moveInDirection(1);
            break;

        case 14:
            selectSlot(0);
            moveInDirection(0);
            break;

        case 15:
            selectSlot(2);
            moveInDirection(2);
            break;

        case 16:
            selectSlot(3);
            moveInDirection(3);
            break;

        // Sets idle state 4 once; repeating it does nothing until another slot has been chosen.
        case -2:
            if (keySlots[4] != 0) {
                clearOtherSlots(4);
                keySlots[4] = 0;
                setActionState((byte) 4);
            }
            break;

        default:
            break;
        }
        return false;
    }

    /**
     * row is the box bottom; moving happens only while it is inside the map. After the step, a
     * blocker makes the sprite sit one pixel above its top edge, minus the box offset below posY.
     */
    private final boolean tryMoveDown(final int row) {
        if (row < stage.getMapHeight()) {
            moveBy(0, moveSpeed);
            final int[] blocker = getBounds();
            if (blocker != null && moveEnabled) {
                // Distance from posY to the box bottom. For example, posY 10, top 20 and height 30
                // give 40, so a blocker at y 200 puts posY at 200 - 40 - 1 = 159.
                final int bottomBelow = getTop(0)
                        + getHeight(0);
                final int overlap = bottomBelow - posY;
                setPosition(posX, blocker[1] - overlap - 1);
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves only while row is above 0. Returns false after a free step, and true when snapped or
     * at the edge. A blocker at y 100 with height 20 leaves the box top at 121.
     */
    private final boolean tryMoveUp(final int row) {
        if (row > 0) {
            moveBy(0, -moveSpeed);
            final int[] blocker = getBounds();
            if (blocker != null && moveEnabled) {
                final int topOverlap = getTop(0) - posY - 1;
                setPosition(posX, blocker[1]
                        + blocker[3] - topOverlap);
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors tryMoveUp on the x axis: a blocker leaves the box's left edge at blocker x plus its
     * width plus 1.
     */
    private final boolean tryMoveLeft(final int col) {
        if (col > 0) {
            moveBy(-moveSpeed, 0);
            final int[] blocker = getBounds();
            if (blocker != null && moveEnabled) {
                final int leftOverlap = getLeft(0) - posX;
                setPosition(blocker[0]
                        + blocker[2] - leftOverlap + 1, posY);
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * The blocker check runs after either branch. At or past the map width, the box's right edge
     * is clamped to the map width; otherwise the sprite steps right. A blocker then leaves the
     * right edge one pixel left of the blocker's x.
     */
    private final boolean tryMoveRight(final int col) {
        final int sprRightX = getLeft(0)
                + getWidth(0);
        final int rightOverlap = sprRightX - posX;
        if (col >= stage.getMapWidth()) {
            setPosition(stage.getMapWidth() - rightOverlap, posY);
        }
        else {
            moveBy(moveSpeed, 0);
        }
        final int[] blocker = getBounds();
        if (blocker != null && moveEnabled) {
            setPosition(blocker[0] - rightOverlap - 1, posY);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * The limit checked is the box bottom for direction 0, the box top minus 10 for 1, the box
     * left for 2 and the box right for 3. Any other value returns false without moving.
     */
    public final boolean moveByDirection(int direction) {
        switch (direction) {
        case 0:
            final int sprBottomY = getTop(0)
                    + getHeight(0);
            return tryMoveDown(sprBottomY);

        case 1:
            return tryMoveUp(getTop(0) - 10);

        case 2:
            return tryMoveLeft(getLeft(0));

        case 3:
            final int sprRightX = getLeft(0)
                    + getWidth(0);
            return tryMoveRight(sprRightX);

        default:
            return false;
        }
    }

    /**
     * The move code reads a non-null result as x, y, width and height of the obstacle hit.
     */
    public abstract int[] getBounds();

    /**
     * Each show loads /res/npc/face/<faceId>.png again and restarts it with frameDelay 100; hiding
     * drops the sprite.
     */
    public final void setFace(boolean show, int faceId) {
        faceShown = show;
        if (faceShown) {
            faceSprite = new FrameAnimation(
                    GameUtil.loadImage("/res/npc/face/" + faceId + ".png"), 3, 0, -1);
            faceSprite.frameDelay = 100;
            faceSprite.restart();
        }
        else {
            faceSprite = null;
        }
    }

    /**
     * Tile column in 12-pixel cells: the left edge for directions 0 to 2 and the right edge for 3.
     * For example, posX 30 and width 20 facing 3 give 50 / 12 = 4.
     */
    public final int getColumn() {
        switch (direction) {
        case 0:
        case 1:
        case 2:
            return posX / 12;

        case 3:
            return (posX + getWidth()) / 12;

        default:
            return 0;
        }
    }

    /**
     * Direction 0 uses the box bottom and the others use the box top. For example, top 25 and
     * height 20 facing 0 give 45 / 12 = 3.
     */
    public final int getRow() {
        switch (direction) {
        case 0:
            return (getTop(0)
                    + getHeight(0))
                    / 12;

        case 1:
        case 2:
        case 3:
            return getTop(0) / 12;

        default:
            return 0;
        }
    }

}
