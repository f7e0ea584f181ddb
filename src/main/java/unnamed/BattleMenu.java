/*
 * Drives the player's battle command menu and target cursor over the fight scene. Mode 10 shows
 * the command OptionMenu, which calls back onIndexChanged when an option is chosen. Option 0 saves
 * the mode, menu index and cursor on stateStack and switches to mode 11. In mode 11 handleKey
 * walks the cursor over alive enemies, and selectTarget commits the choice and returns to mode 10.
 * Key 18 pops the last saved state and undoes that fighter's partial setup. paint draws the menu,
 * an animated hand cursor and the status block of the unit under the cursor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleMenu implements MenuListener {
    private FightScene scene;
    private BattleManager rules;
    private Inventory inventory;
    /**
     * 10 shows the command menu and 11 lets the cursor pick an enemy; any other value makes paint,
     * handleKey and setMenuIndex do nothing.
     */
    public int mode;
    public Fighter[] enemies;
    private int turns;
    private int pendingIndex;
    /**
     * Each entry is int[]{mode, menu index, selected}, saved by pushState; the Vector is created
     * lazily and nulled by reset.
     */
    private Vector stateStack;
    /**
     * While true, key 18 no longer pops a saved state and is handled by the current mode instead.
     */
    private boolean locked;
    private FrameAnimation handAnim;
    /**
     * Index into currentList of the unit under the cursor; paintCursor reads currentList[selected]
     * without a bounds check.
     */
    public int selected;
    private OptionMenu commandMenu;
    private Image buffIcon;
    private Image stateFrame;
    private Image numberImage;
    private Fighter activeFighter;
    /**
     * The array the cursor walks: fighters in mode 10, enemies after option 0 is chosen.
     */
    private Fighter[] currentList;
    private Fighter[] fighters;

    /**
     * selected is still 0 here, so setMode opens the menu on its first entry; both team arrays are
     * fetched once and reused until release.
     */
    public BattleMenu(FightScene scene, int initialMode) {
        this.scene = scene;
        this.rules = scene.battle;
        this.inventory = scene.parent.inventory;
        this.fighters = this.rules.getTeamUnits(1);
        this.enemies = this.rules.getTeamUnits(2);
        this.activeFighter = this.fighters[0];
        this.currentList = this.fighters;
        this.numberImage = GameUtil.loadImage("/res/ui/num4.png");
        setMode(initialMode, this.selected);
    }

    public BattleMenu(FightScene scene) {
        // Opens directly on the command menu.
        this(scene, 10);
    }

    /**
     * Every call points the cursor list back at fighters. The OptionMenu is built only on the
     * first switch into mode 10 and then reused, so later calls change only its selected index.
     */
    public final void setMode(int mode, int index) {
        this.mode = mode;
        this.currentList = this.fighters;
        switch (this.mode) {
            case 10:
                if (this.commandMenu == null) {
                    this.commandMenu = new OptionMenu(this, new String[] { "攻击", "技能", "道具", "逃跑", "商城", "防御" }, 1);
                }
                setMenuIndex(index);
                return;
            default:
                return;
        }
    }

    private final void popState() {
        // Nothing happens on a missing or empty stack. The saved cursor becomes selected before
        // the reset, so the undo applies to the fighter that was acting when the state was pushed.
        if (this.stateStack != null && this.stateStack.size() > 0) {
            int[] state = (int[]) this.stateStack.elementAt(this.stateStack.size() - 1);
            this.selected = state[2];
            // Clears movement and the chosen action, and removes the effect found under id 33 from
            // that fighter.
            this.fighters[this.selected].moving = false;
            this.fighters[this.selected].actionState = null;
            this.fighters[this.selected].detachEffect(this.fighters[this.selected].findEffect(33));
            // An item the fighter was carrying goes back into the inventory, so backing out does
            // not lose it.
            if (this.fighters[this.selected].carriedItem != null) {
                this.inventory.addItem(this.fighters[this.selected].carriedItem, 1);
                this.fighters[this.selected].carriedItem = null;
            }
            // setMode runs before the removal; removeElement then drops this same array, because
            // int[] equality is by identity.
            setMode(state[0], state[1]);
            this.stateStack.removeElement(state);
        }
    }

    private final void pushState(int savedMode, int savedIndex, int savedTarget) {
        // Both branches append the same triple, so each push grows the stack by exactly one.
        if (this.stateStack == null) {
            this.stateStack = new Vector(1, 1);
            this.stateStack.addElement(new int[] { savedMode, savedIndex, savedTarget });
        } else {
            this.stateStack.addElement(new int[] { savedMode, savedIndex, savedTarget });
        }
    }

    public final boolean handleKey(int key) {
        // Unless locked, key 18 undoes one step. Every path returns false, so callers never see a
        // key as consumed.
        if (!this.locked && key == 18) {
            popState();
            return false;
        }
        switch (this.mode) {
            case 10:
                if (this.commandMenu != null) {
                    // Keys go to the OptionMenu, which may call back onIndexChanged.
                    this.commandMenu.handleKeyPress(key);
                }
                return false;
            case 11:
                handleCommand(key);
                return false;
            default:
                return false;
        }
    }

    private final void handleCommand(int key) {
        switch (key) {
            case 13:
                // Keys 13 and 14 step the cursor to the next alive unit in opposite directions
                // through findNextAlive; key 19 confirms the unit under the cursor.
                this.selected = this.rules.findNextAlive(this.currentList, this.selected, 0);
                return;
            case 14:
                this.selected = this.rules.findNextAlive(this.currentList, this.selected, 1);
                return;
            case 19:
                selectTarget(this.selected);
                return;
            default:
                return;
        }
    }

    /**
     * Requires a non-empty state stack, which onIndexChanged case 0 provides. The top state is
     * dropped unless it records mode 10. The cursor then moves to the next alive team-1 fighter,
     * starting from the active fighter's position.
     */
    private final void selectTarget(int index) {
        // The cursor index into enemies becomes the active fighter's target, and keepChoices then
        // receives the stack of saved states.
        this.activeFighter.setActionTarget(index);
        this.selected = this.activeFighter.position;
        this.activeFighter.keepChoices(this.stateStack);
        int[] state = (int[]) this.stateStack.elementAt(this.stateStack.size() - 1);
        if (state[0] != 10) {
            this.stateStack.removeElement(state);
        }
        this.currentList = this.fighters;
        this.mode = 10;
        this.selected = this.rules.nextAliveIndex(this.fighters, this.selected);
        // When another alive fighter remains, applyQueuedAction restores its first queued choice
        // if that was recorded in mode 10; otherwise the cursor falls back to 0.
        if (this.selected != -1) {
            applyQueuedAction(10, 0);
        } else {
            this.selected = 0;
        }
    }

    /**
     * Mode 10 relies on commandMenu having been created by setMode.
     */
    public final void setMenuIndex(int index) {
        switch (this.mode) {
            case 10:
                this.commandMenu.selectedIndex = index;
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics graphics) {
        // Mode 11 draws only the cursor and status, which hides the command panel while a target
        // is picked.
        switch (this.mode) {
            case 10:
                if (this.commandMenu != null) {
                    this.commandMenu.paintPanel(graphics);
                }
                paintCursor(graphics);
                return;
            case 11:
                paintCursor(graphics);
                return;
            default:
                return;
        }
    }

    private final void paintCursor(Graphics graphics) {
        // The hand animation is built on the first paint and kept; frameDelay is set before
        // restart.
        if (this.handAnim == null) {
            this.handAnim = new FrameAnimation(GameUtil.loadImage("/res/fight/hand1.png"), 4, 0, -1);
            this.handAnim.frameDelay = 100;
            this.handAnim.restart();
        }

        // The hand is centered over the unit and sits 5 px above its top. Example: left 40, width
        // 32 and hand width 16 give x 48.
        this.handAnim.setPosition(this.currentList[this.selected].getLeft() + ((this.currentList[this.selected].getWidth() - this.handAnim.getWidth()) / 2), (this.currentList[this.selected].getTop() - this.handAnim.getHeight()) - 5);
        this.handAnim.paint(graphics);
        // With scene.panelHeight at 100, the status block starts at y 230. selected must be a valid
        // index into currentList.
        drawStatus(graphics, this.currentList[this.selected], 3, 320 - this.scene.panelHeight + 10);
    }

    // Draws "value1/value2" with digit tiles, centered in the given width.
    private static final void drawNumber(Graphics graphics, Image image, int x, int y, int width, int value1, int value2) {
        // A null image draws nothing. The strip holds 11 equal tiles; tile 10 is the separator,
        // drawn at the x returned after the first number.
        if (image != null) {
            int pix = image.getWidth() / 11;
            int imageHeight = image.getHeight();
            int offsetX = centerNumberX(value1, value2, pix, width);
            int drawX = GameUtil.drawNumber(graphics, image, value1, x + offsetX, y, 11);
            GameUtil.drawImageTile(graphics, image, drawX, y, pix, imageHeight, 0, 10, Graphics.TOP | Graphics.LEFT);
            GameUtil.drawNumber(graphics, image, value2, drawX + pix, y, 11);
        }
    }

    /**
     * Digits are counted from Integer.toString, so a minus sign counts as a digit, and one tile is
     * added for the separator. Example: 45 and 120 with 8 px tiles need 48 px, so in width 130 the
     * offset is (130 - 48) >> 1 = 41. A number wider than width gives a negative offset.
     */
    private static final int centerNumberX(int value1, int value2, int digitWidth, int width) {
        int leftDigits = Integer.toString(value1).length();
        int rightDigits = Integer.toString(value2).length();
        int totalWidth = leftDigits * digitWidth + rightDigits * digitWidth + digitWidth;
        return (width - totalWidth) >> 1;
    }

    /**
     * Draws the unit's name and level in one row, then HP and MP as value over maximum, then its
     * status icons in a grid to the right.
     */
    private final void drawStatus(Graphics graphics, Fighter fighter, int x, int y) {
        graphics.setColor(16777215);
        graphics.drawString(fighter.card.name, x, y - 9, 0);
        // stateFrame is never drawn here; only its size is used, to space the icon grid.
        if (this.stateFrame == null) {
            this.stateFrame = GameUtil.loadImage("/res/fight/stateFrame.png");
        }

        int iconStartX = x + 100;
        int iconStartY = y + 15;

        graphics.drawString("生命", x, y + 9, 0);
        graphics.drawString("魔法", x, y + 10 + GameUtil.lineSpacing, 0);

        drawNumber(graphics, this.numberImage, x, y + 15, 130, fighter.card.getHp(), fighter.card.getMaxHp());
        drawNumber(graphics, this.numberImage, x, y + 36, 130, fighter.card.getMp(), fighter.card.getMaxMp());

        graphics.drawString("等级", x + 70, y - 9, 0);
        GameUtil.drawNumber(graphics, this.numberImage, fighter.card.getLevel(), x + 110, y - 4, 11);

        // A null effect list ends drawing after the numbers.
        Vector effects = filterActiveBuffs(fighter.statusEffects);
        if (effects == null) {
            return;
        }

        if (this.buffIcon == null) {
            this.buffIcon = GameUtil.loadImage("/res/fight/buffIcon.png");
        }

        for (int i = 0; i < effects.size(); i++) {
            SkillEffect2 effect = (SkillEffect2) effects.elementAt(i);
            // Five icons per row, and each position is an icon center. Example: i = 7 is column 2,
            // row 1, so x is iconStartX + w/2 + 2 * (2 + w), where w is the frame width.
            int drawX = iconStartX + this.stateFrame.getWidth() / 2 + ((i % 5) * (2 + this.stateFrame.getWidth()));
            int drawY = iconStartY + this.stateFrame.getHeight() / 2 + ((i / 5) * (5 + this.stateFrame.getHeight()));
            // The tile index is kind, so only non-negative kinds get an icon.
            if (effect.kind >= 0) {
                if (effect.turnsLeft == 1) {
                    // Effects with 1 turn left blink. The icon is hidden for 600 ms after startTime and
                    // shown until 1000 ms, when startTime resets. Painting therefore changes the
                    // effect.
                    if (System.currentTimeMillis() - effect.startTime > 600) {
                        GameUtil.drawImageTile(graphics, this.buffIcon, drawX, drawY, 10, 10, 0, effect.kind, Graphics.HCENTER | Graphics.VCENTER);
                        if (System.currentTimeMillis() - effect.startTime > 1000) {
                            effect.startTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    GameUtil.drawImageTile(graphics, this.buffIcon, drawX, drawY, 10, 10, 0, effect.kind, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Returns null only for a null input; otherwise it returns a new, possibly empty Vector of the
     * effects whose kind is not -1.
     */
    private final Vector filterActiveBuffs(Vector vector) {
        if (vector == null) {
            return null;
        }

        Vector active = new Vector(1, 1);
        for (int i = 0; i < vector.size(); i++) {
            SkillEffect2 effect = (SkillEffect2) vector.elementAt(i);
            if (effect.kind != -1) {
                active.addElement(effect);
            }
        }

        return active;
    }

    /**
     * Clears the menu and drops references to the shared battle objects, then asks for garbage
     * collection. Most methods dereference these fields, so nothing else should be called
     * afterwards.
     */
    public final void release() {
        this.inventory = null;
        this.rules = null;
        if (this.commandMenu != null) {
            this.commandMenu.clear();
        }

        this.commandMenu = null;
        this.inventory = null;
        this.enemies = null;
        this.fighters = null;
        this.activeFighter = null;
        this.currentList = null;
        this.scene = null;
        System.gc();
    }

    /**
     * Called back by the OptionMenu. Input stays disabled while the choice is handled, and
     * activeFighter is looked up among team 1 units by the cursor position.
     */
    public final void onIndexChanged(int index) {
        GameView.setInputEnabled(false);
        this.activeFighter = this.rules.findUnitByPosition(1, this.selected);
        switch (index) {
            case 0:
                // The saved mode, menu index and cursor let key 18 return to this menu. The cursor
                // then moves to the first alive enemy, searching from -1.
                pushState(this.mode, index, this.selected);
                this.activeFighter.setState(0, 0, 0);
                this.currentList = this.enemies;
                this.selected = this.rules.nextAliveIndex(this.currentList, -1);
                this.mode = 11;
                break;
            case 1:
                // A 40 percent roll decides the outcome: success shows its dialog and sets
                // pendingAction 3, failure sets 1. Indexes other than 0 and 1 change nothing here.
                if (GameUtil.chance(40)) {
                    this.scene.startDialog(new String[] { "逃跑成功！" });
                    this.scene.pendingAction = 3;
                } else {
                    this.scene.startDialog(new String[] { "逃跑失败！" });
                    this.scene.pendingAction = 1;
                }
                break;
        }

        GameView.setInputEnabled(true);
    }

    /**
     * Clears the active fighter's state and target, then moves the cursor to the next alive
     * fighter.
     */
    public final void cancelAction() {
        this.activeFighter.setState(0, -1, 0);
        this.activeFighter.setActionTarget(0);
        this.selected = this.rules.nextAliveIndex(this.fighters, this.selected);
    }

    /**
     * Reads entry index of the selected fighter's queuedChoices, a triple of mode, menu index and
     * cursor. When its mode matches type, the menu index and cursor are restored. With no list the
     * menu goes to 0, and an index past the end changes nothing.
     */
    private final void applyQueuedAction(int type, int index) {
        if (this.scene != null) {
            if (this.fighters[this.selected].queuedChoices != null) {
                if (this.fighters[this.selected].queuedChoices.size() > index) {
                    int[] hit = (int[]) this.fighters[this.selected].queuedChoices.elementAt(index);
                    if (hit[0] == type) {
                        setMenuIndex(hit[1]);
                        this.selected = hit[2];
                    }
                }
            } else {
                setMenuIndex(0);
            }
        }
    }

    /**
     * Mode 0 leaves paint and handleKey idle until setMode is called again; the fighter arrays and
     * the menu are kept.
     */
    public final void reset() {
        if (this.stateStack != null) {
            this.stateStack.removeAllElements();
        }
        this.stateStack = null;
        this.selected = 0;
        this.turns = 0;
        this.pendingIndex = 0;
        this.mode = 0;
    }
}
