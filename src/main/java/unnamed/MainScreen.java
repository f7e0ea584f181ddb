/*
 * Runs a full-screen in-game menu whose behaviour is picked by the inherited mode: a tab menu (0),
 * an item pack (1), a character view (3), a stat point editor (4), a list (16), the shop menu
 * (27), the shop (28), a reward list (29), help (40) and a return prompt (41). enterState builds
 * the widgets for a mode after releasing the old ones; keyPressed, keyReleased and paint then
 * branch on the same mode. A TaskView popup can lie over any mode: while open it takes every key,
 * and runTask acts on its choice, such as discarding a pack item. The stat editor copies the
 * character's attributes into statValues (initPoints), changes the copy (adjustStat) and writes it
 * back only on confirm (confirmPoints).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen extends StepStack implements MenuListener, TaskController {
	/**
	 * Shared image slots whose meaning depends on who filled them: loadPlayerScreen builds a
	 * 15-slot layout with slot 0 empty, and drawPointEditor swaps in a 4-slot layout whenever slot
	 * 0 is empty.
	 */
	public Image[] icons;
	/**
	 * When set, paint draws a framed strip of scrolling text near the bottom; enterState and
	 * release both clear it.
	 */
	private boolean showFooter;
	/**
	 * Title bar above the pack, shop and character screens; in the pack its panelType holds the
	 * item category, which runTask branches on.
	 */
	private TitleBar panel;
	/**
	 * Item list for modes 1, 28 and 29; runTask reads its items and selectedIndex to find the
	 * entry to discard.
	 */
	private ItemMenu menu;
	private String scrollText;
	/**
	 * Pixels scrolled so far by drawScrollText, which adds 3 per paint and wraps once it reaches
	 * the text width plus scrollLimit.
	 */
	private int scrollOffset;
	private int scrollLimit;
	private StageScene host;
	/**
	 * Count shown in the shop point editor; enterState for modes 28 and 29 and closing the editor
	 * reset it to 0, and left steps it down.
	 */
	private int step;
	/**
	 * True while stat keys must be ignored and the row cursor hidden; the character view sets it,
	 * and any key in mode 4 clears it.
	 */
	public boolean locked;
	/**
	 * Row of statValues under the cursor, from 0 to 4.
	 */
	private int statIndex;
	private boolean dialogOpen;//弹出框对应的标志
	private TaskView subDialog;//弹出框对应的对象
	/**
	 * Tab menu of mode 0; enterState creates it and drops it on every mode change.
	 */
	private OptionMenu tabMenu;
	private Image buttonImage;
	/**
	 * Index into characterIds of the character on show; when help closes it is also passed as the
	 * tab to select.
	 */
	private int itemIndex;
	/**
	 * Advanced by 10 on every paint of the shop point editor.
	 */
	private int animTick;
	/**
	 * List widget of mode 16, released when it reports that it is done.
	 */
	private ListMenu listPanel;
	public int[] characterIds;  //多主角
	 /**
	  * Highlighted entry passed to the shop option menu drawn in mode 27.
	  */
	 private int selectedIndex;
	private int pointsLeft;    //加点界面：剩余可用点
	private int pendingPoints; //加点界面：暂存的加点数
	/**
	 * Row r holds attribute r+1: column 0 is the base value the editor changes, column 1 a derived
	 * value, and row 4 has a second derived value in column 2.
	 */
	private int[][] statValues;//加点局面，属性值
	 /**
	  * True while the shop point editor is open; keyPressed then routes keys to handleEditorKey
	  * instead of the menu.
	  */
	 public boolean editorOpen;
	 /**
	  * Three amounts drawn in the shop point editor, created lazily as zeros.
	  */
	 private int[] amounts;
	 public Image barImage;       //加点相关成员
	 public NpcData character;    //主角指针（加点界面用）
	 /**
	  * Reset to 0 on every key press and counted up by keyReleased, which acts only once 10
	  * repeats have built up.
	  */
	 public int idleCounter;                    //按键重复计数
	/**
	 * Help screen of mode 40, released and dropped once it reports that it is done.
	 */
	private HelpScreen subPanel;
    
    /**
     * Opens with parameter 0.
     */
    public MainScreen(StageScene host) {
        this(host, (byte)0);
    }
    
    /**
     * Passes the host's game to the base class and starts in the host's current state with the
     * given parameter.
     */
    public MainScreen(StageScene host, byte param) {
        super(host.game, param);
        this.host = host;
        this.setState(host.state, param);
    }
    
    /**
     * Returns true when the key was consumed. Any key first resets the repeat counter, so holding
     * a key must go through keyReleased to reach the auto-repeat threshold again.
     */
    public final boolean keyPressed(int keyCode) {
        this.idleCounter = 0;
        // An open dialog gets every key and the key counts as consumed, so the mode below never
        // sees it.
        if (this.dialogOpen) {
            this.subDialog.keyPressed(keyCode);
            return true;
        }
        switch (this.mode) {
            case 0:
                // In the tab menu the back key leaves to the map; other keys count as consumed
                // only when the tab menu reports a value above 0.
                if (keyCode == 18) {
                    this.returnToMap();
                    return true;
                }
                if (this.tabMenu != null && this.tabMenu.handleKeyPress(keyCode) > 0) {
                    return true;
                }
                return false;
            case 3:
                // The character view switches characters only while locked, and initPoints reloads
                // statValues for the newly shown character.
                if (locked) {
                    navigateItem(keyCode);
                    initPoints();
                }
                return true;
            case 4:
                // Entering a key in mode 4 first unlocks the editor so increaseStat and
                // decreaseStat can act, and re-enables the menu if one exists.
                locked = false;
                if (menu != null) {
                    menu.setEnabled(true);
                }
                handlePointKey(keyCode);
                return true;
            case 16:
                // Keys go to the list, but the method still reports the key as not consumed.
                handleListKeys(keyCode);
                return false;
            case 28:
                // In the shop, the back key leaves to mode 27 only when the point editor is not
                // open; while it is open the key goes to handleEditorKey, which closes it.
                if (!editorOpen && keyCode == 18) {
                    switchState(27);
                    return true;
                }
                if (editorOpen) {
                    handleEditorKey(keyCode, false, false);
                    return false;
                }
                // A result of 0 or more means an entry was picked: the editor opens and the menu
                // is disabled, so later keys reach only the editor.
                if (menu != null && menu.handleKey(keyCode) >= 0) {
                    editorOpen = true;
                    menu.setEnabled(false);
                }
                return false;
            case 29:
                if (keyCode == 18) {
                    switchState(27);
                    return true;
                }
                menu.handleKey(keyCode);
                return false;
            case 40:
                // When help reports above 0, the screen returns to the tab menu with itemIndex as
                // the selected tab before the help screen is released and dropped.
                if (subPanel != null && subPanel.handleKey(keyCode) > 0) {
                    enterState(0, itemIndex);
                    subPanel.releaseResources();
                    subPanel = null;
                    return false;
                }
                return false;
            case 41:
                // Only keys 17 and 19... of these, 17 returns to the map and 18 sets the game
                // stage to 2 and switches the view to scene 1; other keys do nothing.
                switch (keyCode) {
                    case 17:
                        System.out.println("a");
                        returnToMap();
                        return false;
                    case 18:
                        System.out.println("b");
                        GameView.gameStage = 2;
                        GameView.switchScene(1);
                        return false;
                }
                return false;
            case 1:
            case 27:
                // The pack and the shop menu take only the back key, which returns to the map.
                if (keyCode == 18) {
                    this.returnToMap();
                    return true;
                }
                return false;
            case 12:
            default:
                return false;
        }
    }
    
    /**
     * Cycles the shown character with left and right, wrapping at both ends. With three ids, index
     * 0 moving left becomes 2 and index 2 moving right becomes 0. Returns 1 only when the
     * character changed. characterIds must be non-empty, or the wrap leaves index -1 and the lookup
     * fails.
     */
    public final int navigateItem(int keyCode) {
        switch (keyCode) {
            case 15:
                --itemIndex;
                if (itemIndex < 0) {
                    itemIndex = characterIds.length - 1;
                }
                // The lookup runs by id, so the shown character follows the party's unitIds order.
                character = world.party.findCard(characterIds[itemIndex]);
                return 1;
            case 16:
                ++itemIndex;
                if (itemIndex >= characterIds.length) {
                    itemIndex = 0;
                }
                character = world.party.findCard(characterIds[itemIndex]);
                return 1;
            case 18:
                // Back leaves through onBack and reports that nothing changed.
                onBack();
                return 0;
            case 17:
            case 19:
                return 0;
            default:
                return 0;
        }
    }
    
    /**
     * The list reports above 0 when it is finished; it is then released and the screen returns to
     * the map.
     */
    public final void handleListKeys(int keyCode) {
        if (listPanel.handleKey(keyCode) > 0) {
            listPanel.release();
            returnToMap();
        }
    }
    
    /**
     * Prepares the character screens: reads the party ids, picks the current character, locks the
     * editor and loads the images the character and stat panels read. It must run before
     * initPoints, which reads character.
     */
    private final void loadPlayerScreen() {
        this.characterIds = world.party.unitIds;
        Logger.log(this.characterIds + "plistplist");
        // Clamps an index left over from a larger party, for example index 2 with two ids becomes
        // 0.
        if (this.itemIndex >= this.characterIds.length) {
            this.itemIndex = 0;
        }
        this.locked = true;
        this.character = world.party.findCard(this.characterIds[this.itemIndex]);
        // Slots 0 and 2 stay empty; the empty slot 0 is what later makes drawPointEditor load its
        // own set.
        this.icons = new Image[15];
        this.icons[0] = null;
        this.icons[1] = GameUtil.loadImage("/res/ui/name.png");
        this.icons[2] = null;
        this.icons[3] = GameUtil.loadImage("/res/ui/num4.png");
        this.icons[4] = GameUtil.loadImage("/res/ui/item.png");
        this.icons[5] = GameUtil.loadImage("/res/ui/attrib.png");
        this.icons[6] = GameUtil.loadImage("/res/ui/exp.png");
        this.icons[8] = GameUtil.loadImage("/res/ui/grade.png");
        this.icons[9] = null;
        this.icons[10] = null;
        this.icons[11] = null;
        this.icons[12] = null;
        this.icons[13] = null;
        this.icons[14] = null;
        // Slot 7 holds the header image of drawStatPanel and is loaded only for modes 3 and 4.
        switch (this.mode) {
            case 3:
            case 4:
                this.icons[7] = GameUtil.loadImage("/res/ui/ptd.png");
                break;
            default:
                break;
        }
    }
    
    /**
     * Adds one point to the selected row only while unlocked, with points left and fewer pending
     * points than the character owns. With 3 available, three presses give pointsLeft 0 and a
     * fourth is refused.
     */
    private final void increaseStat() {
        if (!this.locked && this.pointsLeft != 0 && this.pendingPoints < this.character.getAvailablePoints()) {
            this.adjustStat(this.statIndex, 1);
        }
    }
    
    /**
     * Removes one point only while unlocked and only down to the character's stored base for that
     * attribute, so only points added in this session come back. With base 10 raised to 12, two
     * presses return it to 10 and a third is refused.
     */
    private final void decreaseStat() {
        if (!this.locked && this.statValues[this.statIndex][0] > this.character.getAttribute(this.statIndex + 1, 0) && (this.pointsLeft != 0 || this.pendingPoints > 0)) {
            this.adjustStat(this.statIndex, -1);
        }
    }
    
    /* 按键连续计数满10次后，在属性界面按左右键增减属性点 */
    public final boolean keyReleased(int keyCode) {
        // Once the count reaches 10, every further release acts too until the next key press
        // resets it.
        ++this.idleCounter;
        if (this.idleCounter < 10) {
            return false;
        }
        switch (this.mode) {
            case 4:
                switch (keyCode) {
                    case 15:
                        this.decreaseStat();
                        return true;
                    case 16:
                        this.increaseStat();
                        return true;
                }
                return false;
            default:
                return false;
        }
    }
    
    /* 返回1表示移动了光标，2表示调整了点数，3表示确认加点 */
    public final int handlePointKey(int keyCode) {
        switch (keyCode) {
            // Keys 13 and 14 move the row cursor over five rows with wrap, so row 0 moving up
            // becomes row 4 and row 4 moving down becomes row 0.
            case 13:
                --this.statIndex;
                if (this.statIndex < 0) {
                    this.statIndex = 4;
                }
                return 1;
            case 14:
                ++this.statIndex;
                if (this.statIndex > 4) {
                    this.statIndex = 0;
                }
                return 1;
            case 15:
                this.decreaseStat();
                return 2;
            case 16:
                this.increaseStat();
                return 2;
            // Back drops all uncommitted points: counters return to 0, the editor locks, and
            // initPoints reloads statValues from the character before onBack runs.
            case 18:
                this.locked = true;
                this.statIndex = 0;
                this.pointsLeft = 0;
                this.pendingPoints = 0;
                this.initPoints();
                this.onBack();
                return 0;
            case 17:
            case 19:
                // Keys 17 and 19 commit the pending points.
                this.confirmPoints();
                return 3;
            default:
                return 0;
        }
    }
    
    /**
     * Adds delta to the given attribute row, moves the same amount between pointsLeft and
     * pendingPoints, then recomputes the derived values that depend on the changed base. For
     * example, raising row 0 by 1 with 5 points left gives pointsLeft 4 and pendingPoints 1.
     */
    private final void adjustStat(final int row, final int delta) {
        this.statValues[row][0] += delta;
        this.pointsLeft -= delta;
        this.pendingPoints += delta;
        // The switch runs on the attribute number, 1 to 5. Speed reads the bases of rows 0, 3 and
        // 4 and crit those of rows 1 to 4, so every case recomputes row 4's two derived values;
        // attack reads rows 2, 3 and 4, so changing any of those recomputes it too.
        switch (row + 1) {
            case 1:
                this.statValues[row][1] = NpcData.deriveHp(this.statValues[row][0]);
                this.statValues[4][1] = NpcData.deriveSpeed(this.statValues[4][0], this.statValues[3][0], this.statValues[0][0]);
                this.statValues[4][2] = NpcData.deriveCrit(this.statValues[4][0], this.statValues[2][0], this.statValues[3][0], this.statValues[1][0]);
                break;
            case 2:
                this.statValues[row][1] = NpcData.deriveMp(this.statValues[row][0]);
                this.statValues[4][1] = NpcData.deriveSpeed(this.statValues[4][0], this.statValues[3][0], this.statValues[0][0]);
                this.statValues[4][2] = NpcData.deriveCrit(this.statValues[4][0], this.statValues[2][0], this.statValues[3][0], this.statValues[1][0]);
                break;
            case 3:
                this.statValues[row][1] = NpcData.deriveAttack(this.statValues[row][0], this.statValues[3][0], this.statValues[4][0]);
                this.statValues[4][1] = NpcData.deriveSpeed(this.statValues[4][0], this.statValues[3][0], this.statValues[0][0]);
                this.statValues[4][2] = NpcData.deriveCrit(this.statValues[4][0], this.statValues[2][0], this.statValues[3][0], this.statValues[1][0]);
                break;
            case 4:
                this.statValues[2][1] = NpcData.deriveAttack(this.statValues[2][0], this.statValues[3][0], this.statValues[4][0]);
                this.statValues[row][1] = NpcData.deriveDefense(this.statValues[row][0]);
                this.statValues[4][1] = NpcData.deriveSpeed(this.statValues[4][0], this.statValues[3][0], this.statValues[0][0]);
                this.statValues[4][2] = NpcData.deriveCrit(this.statValues[4][0], this.statValues[2][0], this.statValues[3][0], this.statValues[1][0]);
                break;
            case 5:
                this.statValues[2][1] = NpcData.deriveAttack(this.statValues[2][0], this.statValues[3][0], this.statValues[4][0]);
                this.statValues[row][1] = NpcData.deriveSpeed(this.statValues[4][0], this.statValues[3][0], this.statValues[0][0]);
                this.statValues[row][2] = NpcData.deriveCrit(this.statValues[4][0], this.statValues[2][0], this.statValues[3][0], this.statValues[1][0]);
                break;
        }
    }
    
    /**
     * Commits only when points are pending: the remaining count becomes the character's available
     * points and each row's base is stored as column 0 of attribute i+1; derived columns are not
     * written. With 5 available and 2 pending, 3 is stored. initPoints then rereads the character,
     * so statValues matches what was stored.
     */
    private final void confirmPoints() {
        if (this.pendingPoints > 0) {
            this.character.setAvailablePoints(this.pointsLeft);
            for (int i = 0; i < this.statValues.length; ++i) {
                this.character.setStat(i + 1, 0, this.statValues[i][0]);
            }
            this.pendingPoints = 0;
            this.initPoints();
            this.showMessage(new String[] { "加点成功!" }, (byte)1);
        }
    }
    
    /**
     * Snapshots the character into the editor: pointsLeft starts at the character's available
     * points and nothing is pending. Rows 0 and 1 take column 3 as their derived value, rows 2 and
     * 3 column 2, and row 4 columns 4 and 2. It also reloads the bar image on each call and
     * re-enables key polling.
     */
    private final void initPoints() {
        this.barImage = GameUtil.loadImage("/res/ui/addPoint.png");
        this.pointsLeft = character.getAvailablePoints();
        this.pendingPoints = 0;
        NpcData npc = character;
        statValues = new int[][] {
        	{npc.getAttribute(1,0), npc.getAttribute(1,3)},{npc.getAttribute(2,0), npc.getAttribute(2,3)},
        	{npc.getAttribute(3,0), npc.getAttribute(3,2)},{npc.getAttribute(4,0), npc.getAttribute(4,2)},
        	{npc.getAttribute(5,0), npc.getAttribute(5,4), npc.getAttribute(5,2)}};
        GameView.setKeyPollEnabled(true);
    }
    
    public final boolean pointerPressed(final int x, final int y) {
        // Touch input is never consumed here.
        return false;
    }
    
    /**
     * Key handling while the shop point editor is open. Left steps the count down but not below 0.
     * Back closes the editor, unless keepOpen is set, and gives keys back to the menu.
     */
    private final void handleEditorKey(final int keyCode, final boolean b, final boolean keepOpen) {
        switch (keyCode) {
            // Right and confirm keys change nothing, and left at 0 falls out of the switch with no
            // change.
            case 16:
                return;
            case 17:
            case 19:
                return;
            case 15:
                if (this.step > 0) {
                    --this.step;
                    return;
                }
                break;
            case 18:
                if (keepOpen) {
                    return;
                }
                // Closing resets the count and re-enables the menu, so keyPressed sends the next
                // keys in mode 28 to the menu again.
                this.editorOpen = false;
                this.step = 0;
                this.menu.setEnabled(true);
                break;
        }
    }
    
    private final void drawList(final Graphics graphics) {
        // Draws only once mode 16 has created the list.
        if (this.listPanel != null) {
            this.listPanel.paint(graphics);
        }
    }
    
    /**
     * Picks the frame of the three-frame name strip for a character id: id 20 gives 1, id 23 gives
     * 2, any other id gives 0.
     */
    public static final int nameFrame(final int id) {
        int frame = 0;
        if (id == 20) {
            frame = 1;
        }
        else if (id == 23) {
            frame = 2;
        }
        return frame;
    }
    
    /**
     * Draws the shop point editor over the shop. Images are loaded lazily on first use; icons
     * left by the character screens (with no first image) are replaced.
     */
    private final void drawPointEditor(final Graphics graphics, final boolean b) {
        if (this.amounts == null) {
            this.amounts = new int[3];
        }
        if (this.icons == null || this.icons[0] == null) {
            this.icons = new Image[] { GameUtil.loadImage("/res/ui/danwei.png"), GameUtil.loadImage("/res/ui/item.png"), GameUtil.loadImage("/res/ui/num4.png"), GameUtil.loadImage("/res/ui/or.png") };
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 85;
        int n5 = 0;
        // The editor panel covers 120 by 110 pixels from (60, 85).
        Logger.frame.drawPanel(graphics, 60, 85, 120, 110);
        // Halves of slot 3 sit at the panel's lower corners: the second half near x 175, the first
        // from x 65, both ending at y 190.
        GameUtil.drawImageAligned(graphics, icons[3], 175 - icons[3].getWidth() / 2, 190 - icons[3].getHeight(), icons[3].getWidth() / 2, icons[3].getHeight(), 1, 1);
        GameUtil.drawImageAligned(graphics, icons[3], 65, 190 - icons[3].getHeight(), icons[3].getWidth() / 2, icons[3].getHeight(), 0, 1);
        n4 += 15;
        // Three rows, each with one third of the slot 0 strip and its amount; rows step by the
        // label height plus 5, so with 20-pixel labels they sit at y 100, 125 and 150.
        for (int i = 0; i < 3; ++i) {
            GameUtil.drawImageAligned(graphics, icons[0], 95, n4, icons[0].getWidth() / 3, icons[0].getHeight(), i, 1);
            GameUtil.drawNumber(graphics, icons[2], amounts[i], 115 + icons[0].getWidth() / 3, n4 + 2, 11);
            n4 += icons[0].getHeight() + 5;
        }
        this.animTick += 10;
        // With a count above 0 the left half of slot 1 is drawn; otherwise the count itself is
        // drawn as a number.
        if (this.step > 0) {
            GameUtil.drawImageAligned(graphics, icons[1], 110 - icons[1].getWidth() / 2, n4, icons[1].getWidth() / 2, icons[1].getHeight(), 0, 1);
        }
        else {
            GameUtil.drawNumber(graphics, icons[2], step, 120, n4 + 2, 11);
        }
    }
    
    /**
     * Draws only horizontal bands: thickness lines stepping down from the top edge and up from the
     * bottom edge, with no side lines. With y 100, height 40 and thickness 5 the bands cover 100
     * to 104 and 136 to 140.
     */
    public static final void drawHatchedBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int thickness, final int color) {
        graphics.setColor(color);
        for (int i = 0; i < thickness; ++i) {
            graphics.drawLine(x, y + i, x + width, y + i);
            graphics.drawLine(x, y + height - i, x + width, y + height - i);
        }
    }
    
    /**
     * Draws the stat editor from icons of loadPlayerScreen and barImage of initPoints: the
     * remaining points, then the five bases in two columns (rows 0, 2 and 4 at x 10, rows 1 and 3
     * at x 125), a separator, and the six derived values. The cursor marker appears beside the
     * selected row only while unlocked.
     */
    private final void drawStatPanel(final Graphics graphics, final int y) {
        int n2 = 0;
        int n3 = y + 10;
        final int n4 = 0;
        graphics.drawImage(this.icons[7], 20, n3, 0);
        GameUtil.drawNumber(graphics, this.icons[3], this.pointsLeft, 20 + this.icons[7].getWidth(), n3 + 2, 11);
        n3 += this.icons[7].getHeight() + 1;
        // The bar image stacks five labels, one per attribute row, so each row shows one fifth of
        // its height.
        final int n5 = this.barImage.getHeight() / 5;
        if (this.statIndex == 0 && !this.locked) {
            GameUtil.drawImageAligned(graphics, this.icons[4], 10 - (this.icons[4].getWidth() >> 1), n3 + (n5 - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
        }
        GameUtil.drawImageAligned(graphics, this.barImage, 10, n3, this.barImage.getWidth(), n5, 0, 0);
        n2 = 10 + (this.barImage.getWidth() + 5);
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[0][0], n2, n3 + 2, 11);
        if (this.statIndex == 1 && !this.locked) {
            GameUtil.drawImageAligned(graphics, this.icons[4], 125 - (this.icons[4].getWidth() >> 1), n3 + (n5 - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
        }
        GameUtil.drawImageAligned(graphics, this.barImage, 125, n3, this.barImage.getWidth(), n5, 1, 0);
        n2 = 125 + (this.barImage.getWidth() + 5);
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[1][0], n2, n3 + 2, 11);
        n3 += this.barImage.getHeight() / 5 + 1;
        if (this.statIndex == 2 && !this.locked) {
            GameUtil.drawImageAligned(graphics, this.icons[4], 10 - (this.icons[4].getWidth() >> 1), n3 + (n5 - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
        }
        GameUtil.drawImageAligned(graphics, this.barImage, 10, n3, this.barImage.getWidth(), n5, 2, 0);
        n2 = 10 + (this.barImage.getWidth() + 5);
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[2][0], n2, n3 + 2, 11);
        if (this.statIndex == 3 && !this.locked) {
            GameUtil.drawImageAligned(graphics, this.icons[4], 125 - (this.icons[4].getWidth() >> 1), n3 + (n5 - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
        }
        GameUtil.drawImageAligned(graphics, this.barImage, 125, n3, this.barImage.getWidth(), n5, 3, 0);
        n2 = 125 + (this.barImage.getWidth() + 5);
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[3][0], n2, n3 + 2, 11);
        n3 += this.barImage.getHeight() / 5 + 1;
        if (this.statIndex == 4 && !this.locked) {
            GameUtil.drawImageAligned(graphics, this.icons[4], 10 - (this.icons[4].getWidth() >> 1), n3 + (n5 - this.icons[4].getHeight()) / 2, this.icons[4].getWidth() >> 1, this.icons[4].getHeight(), 1, 1);
        }
        GameUtil.drawImageAligned(graphics, this.barImage, 10, n3, this.barImage.getWidth(), n5, 4, 0);
        n2 = 10 + (this.barImage.getWidth() + 5);
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[4][0], n2, n3 + 2, 11);
        Logger.frame.drawSeparator(graphics, 10, n3 + 2 + n5, 220, 1);
        n3 += 5 + n5;
        // The label strip in slot 5 stacks six labels, one per derived value shown below.
        final int n6 = this.icons[5].getHeight() / 6;
        GameUtil.drawImageAligned(graphics, this.icons[5], 10, n3, this.icons[5].getWidth(), n6, 0, 0);
        n2 = 10 + this.icons[5].getWidth();
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[0][1], n2, n3 + 3, 11);
        GameUtil.drawImageAligned(graphics, this.icons[5], 125, n3, this.icons[5].getWidth(), n6, 1, 0);
        n2 = 125 + this.icons[5].getWidth();
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[1][1], n2, n3 + 3, 11);
        n3 += 1 + n6;
        GameUtil.drawImageAligned(graphics, this.icons[5], 10, n3, this.icons[5].getWidth(), n6, 2, 0);
        n2 = 10 + this.icons[5].getWidth();
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[2][1], n2, n3 + 3, 11);
        GameUtil.drawImageAligned(graphics, this.icons[5], 125, n3, this.icons[5].getWidth(), n6, 3, 0);
        n2 = 125 + this.icons[5].getWidth();
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[3][1], n2, n3 + 3, 11);
        n3 += 1 + n6;
        GameUtil.drawImageAligned(graphics, this.icons[5], 10, n3, this.icons[5].getWidth(), n6, 4, 0);
        n2 = 10 + this.icons[5].getWidth();
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[4][1], n2, n3 + 3, 11);
        GameUtil.drawImageAligned(graphics, this.icons[5], 125, n3, this.icons[5].getWidth(), n6, 5, 0);
        n2 = 125 + this.icons[5].getWidth();
        GameUtil.drawNumber(graphics, this.icons[3], this.statValues[4][2], n2, n3 + 3, 11);
    }
    
    /**
     * Draws the current character's name frame, optionally its level, then HP, MP and experience
     * each as a value over its maximum. Every row's x is built from the widths of slots 4, 1 and 5
     * so the labels line up. The result is y plus 30 whatever showLevel is.
     */
    private final int drawCharacterInfo(final Graphics graphics, final int y, final boolean showLevel) {
        int n2 = 0;
        int n3 = y;
        final int n4 = 0;
        int n5 = 10 + (10 + this.icons[4].getWidth() / 2);
        GameUtil.drawImageAligned(graphics, this.icons[1], n5 - 10, n3, this.icons[1].getWidth() / 3, this.icons[1].getHeight(), nameFrame(this.characterIds[this.itemIndex]), 1);
        if (showLevel) {
            graphics.drawImage(this.icons[8], n5 - 10, n3 + this.icons[1].getHeight(), 0);
            GameUtil.drawNumber(graphics, this.icons[3], this.character.getLevel(), n5 + this.icons[8].getWidth() - 10, n3 + this.icons[1].getHeight() + 2, 11);
        }
        n3 += 30;
        n5 -= 60;
        GameUtil.drawImageAligned(graphics, this.icons[5], n5 + this.icons[4].getWidth() / 2 + this.icons[1].getWidth() / 3 + 20, n3, this.icons[5].getWidth(), this.icons[5].getHeight() / 6, 0, 0);
        GameUtil.drawNumberWithSuffix(graphics, this.icons[3], this.character.getHp(), this.character.getMaxHp(), n5 + this.icons[4].getWidth() / 2 + this.icons[1].getWidth() / 3 + this.icons[5].getWidth() + 20, n3 + 3, 11, 10);
        GameUtil.drawImageAligned(graphics, this.icons[5], n5 + this.icons[4].getWidth() / 2 + this.icons[1].getWidth() / 3 + 20, n3 + this.icons[5].getHeight() / 6, this.icons[5].getWidth(), this.icons[5].getHeight() / 6, 1, 0);
        GameUtil.drawNumberWithSuffix(graphics, this.icons[3], this.character.getMp(), this.character.getMaxMp(), n5 + this.icons[4].getWidth() / 2 + this.icons[1].getWidth() / 3 + this.icons[5].getWidth() + 20, n3 + 6 + this.icons[3].getHeight(), 11, 10);
        graphics.drawImage(this.icons[6], n5 + this.icons[4].getWidth() / 2 + this.icons[1].getWidth() / 3 + 20, n3 + this.icons[5].getHeight() / 6 * 2 + 1, 0);
        GameUtil.drawNumberWithSuffix(graphics, this.icons[3], this.character.getExp(), this.character.getNextExp(), n5 + this.icons[4].getWidth() / 2 + this.icons[1].getWidth() / 3 + 20 + this.icons[6].getWidth(), n3 + this.icons[5].getHeight() / 6 * 2 + 1 + 3, 11, 10);
        return y + 25 + 5;
    }
    
    /**
     * Steps the caller's tick by one and returns it, so the caller must store the result for the
     * blink to advance. Over each 12 ticks the two arrow halves sit at leftX and rightX for
     * remainders 0 to 5 and 5 pixels further out for 6 to 11; a tick of 5 becomes 6 and draws them
     * outward.
     */
    public static final int drawBlinkCursor(final Graphics graphics, final int leftX, final int rightX, final int y, final Image image, int tick) {
        ++tick;
        if (tick % 12 < 6) {
            GameUtil.drawImageAligned(graphics, image, leftX, y, image.getWidth() >> 1, image.getHeight(), 0, 1);
            GameUtil.drawImageAligned(graphics, image, rightX, y, image.getWidth() >> 1, image.getHeight(), 1, 1);
        }
        else {
            GameUtil.drawImageAligned(graphics, image, leftX - 5, y, image.getWidth() >> 1, image.getHeight(), 0, 1);
            GameUtil.drawImageAligned(graphics, image, rightX + 5, y, image.getWidth() >> 1, image.getHeight(), 1, 1);
        }
        return tick;
    }
    
    public final void paint(final Graphics graphics) {
        final int currentMode = mode;
        switch (currentMode) {
            case 0:
                // Mode 0 paints its own dialog and returns early, so the footer is never drawn
                // over the tab menu.
                tabMenu.paintPanel(graphics);
                if (this.dialogOpen) {
                    subDialog.paint(graphics);
                }
                return;
            case 1: 
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                panel.paint(graphics);
                menu.paint(graphics);
                drawButtons(graphics, true, true);
                break;
            case 3: 
            {
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                this.drawCharacterInfo(graphics, 10, true);
                drawButtons(graphics, true, true);
                break;
            }
            case 4: 
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                this.drawStatPanel(graphics, 0);
                drawButtons(graphics, true, true);
                break;
            case 16:
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                this.drawList(graphics);
                break;
            case 26:
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                panel.paint(graphics);
                menu.paint(graphics);
                drawButtons(graphics, true, true);
                break;
            case 27:
                Logger.frame.drawOptionMenu(graphics, "商城", new String[] { "短信商城", "神秘商店", "领取奖励", "随身合成", "随身锻造" }, 120, 160, 16777215, this.selectedIndex);
                break;
            case 28:
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                panel.paint(graphics);
                menu.paint(graphics);
                if (this.editorOpen) {
                    this.drawPointEditor(graphics, false);
                }
                drawButtons(graphics, true, true);
                break;
            case 29:
                Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
                panel.paint(graphics);
                menu.paint(graphics);
                drawButtons(graphics, true, true);
                break;
            case 40: 
                // keyPressed clears subPanel only after enterState has left mode 40, so this mode
                // never paints a cleared panel.
                subPanel.render(graphics);
                break;
            case 41: 
                this.drawConfirmReturn(graphics);
                break;
            default:
                break;
        }
        // The dialog is painted after the mode's content so it lies on top.
        if (dialogOpen) {
            subDialog.paint(graphics);
        }
        if (showFooter) {
            // Places the footer so its frame ends at y 290; with 16-pixel line spacing it starts
            // at y 264 and is 26 pixels high.
            final int n14 = 290 - GameUtil.lineSpacing - 10;
            this.drawFrame(graphics, 3, n14, 234, GameUtil.lineSpacing + 10, 793449, 5651509, 5);
            this.drawScrollText(graphics, 230, 5, n14 + 5);
        }
    }
    
    /**
     * Releases the title bar and item menu, drops the tab menu and clears the footer text.
     */
    public final void release() {
        if (panel != null) {
            panel.release();
            panel = null;
        }
        if (menu != null) {
            menu.clearReferences();
            menu = null;
        }
        if (this.tabMenu != null) {
            this.tabMenu = null;
        }
        this.showFooter = false;
        this.scrollText = null;
    }
    
    /**
     * Sets the mode first, then clears the footer and frees the previous widgets before building
     * the new ones. businessMode is the selected tab in mode 0, the item category in mode 1 and
     * the list selection in mode 16; the other modes ignore it.
     */
    public final void enterState(int mode, int businessMode) {
        this.mode = mode;
        int n = 0;
        showFooter = false;
        this.scrollText = null;
        if (panel != null) {
            panel.release();
            panel = null;
        }
        if (menu != null) {
            menu.clearReferences();
            menu = null;
        }
        if (this.tabMenu != null) {
            this.tabMenu = null;
            // Dropping a tab menu turns key polling back on.
            GameView.setKeyPollEnabled(true);
        }
        switch (mode) {
            case 0:
                this.tabMenu = new OptionMenu(this, new String[] { "属性", "装备", "物品", "技能", "任务", "系统" }, 0);
                this.tabMenu.selectedIndex = businessMode;
                break;
            case 1: 
                menu = new ItemMenu();
                menu.owner = host;
                panel = new TitleBar();
                panel.setBounds(5, 5, 230, 30);
                panel.setTitleImage(GameUtil.loadImage("/res/ui/packTitle.png"), 0, 4, 0);
                panel.panelType = businessMode;
                panel.titleStyle = 3;
                // The item list sits 8 pixels under the title bar: y 43 and 144 pixels high.
                menu.setBounds(panel.x, panel.y + panel.height + 8, panel.width, 144);
                menu.open(inventory.getItems(businessMode), businessMode, 1, 0);
                break;
            case 4:
            case 3:
                panel = new TitleBar();
                panel.setBounds(5, 5, 230, 30);
                panel.setTitleImage(GameUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                panel.panelType = 4;
                // loadPlayerScreen must come first, as initPoints reads the character it selects.
                loadPlayerScreen();
                initPoints();
                break;
            case 16:
                listPanel = new ListMenu(world, this);
                listPanel.select(businessMode);
                break;
            case 28:
            case 29:
                // 28 is the shop, 29 the reward list: one row per reward of the item table 3.
                step = 0;
                editorOpen = false;
                menu = new ItemMenu();
                menu.owner = host;
                panel = new TitleBar();
                panel.setBounds(5, 5, 230, 30);
                panel.setTitleImage(GameUtil.loadImage("/res/ui/shop.png"), 0, 3, 1);
                // Gives panelType 1 for the shop and 2 for the reward list.
                panel.panelType = mode - 27;
                menu.setBounds(panel.x, panel.y + panel.height + 8, panel.width, 144);
                menu.open(inventory.getItemsByType(3), 3, mode, 0);
                break;
            case 40:
            	this.subPanel = new HelpScreen(this.host.game);
            	subPanel.loadPages(1);
            	break;
        }
    }
    
    /**
     * Starts the new mode at the first character and with tab 0 selected.
     */
    public final void switchState(int state) {
        itemIndex = 0;
        this.enterState(state, 0);
    }
    
    /**
     * Draws the two halves of the button image as soft-key labels at the bottom corners, loading
     * the image on first use.
     */
    private final void drawButtons(final Graphics graphics, final boolean showLeft, final boolean showRight) {
        if (this.buttonImage == null) {
            this.buttonImage = GameUtil.loadImage("/res/ui/button.png");
        }
        if (showLeft) {
            GameUtil.drawImageTile(graphics, this.buttonImage, 5, 315, this.buttonImage.getWidth() >> 1, this.buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (showRight) {
            GameUtil.drawImageTile(graphics, this.buttonImage, 235, 315, this.buttonImage.getWidth() >> 1, this.buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Handles a tab pick: index 0 returns to the map, 1 opens the character view, 2 the stat
     * editor, 3 the list and 5 help. Index 4 fills the HP of party card 10 and shows a message,
     * and index 6 sets mode 41 directly without enterState, so the tab widgets are not rebuilt.
     */
    public final void onIndexChanged(int index) {
        setState(0, index);
        switch (index) {
            case 0:
                this.returnToMap();
                return;
            case 1:
                this.switchState(3);
                return;
            case 2:
                this.switchState(4);
                return;
            case 3:
            	this.switchState(16);
                return;
            case 4:
            	character = world.party.findCard(10);
            	character.setHp(character.getMaxHp());
            	this.showMessage(new String[] { "你的状态已恢复"}, (byte)1);
            	return;
            case 5:
            	this.switchState(40);
            	return;
            case 6:
            	mode = 41;
        }
    }
    
    public final void returnToMap() {
        this.host.resumeScene();
    }
    
    /*
     * 弹出一个对话框,即需要跟用户交互
     */
    public final void showDialog(DialogData dialogData) {
        this.closeTask();
        this.subDialog = new TaskView();
        this.subDialog.start(dialogData);
        this.subDialog.controller = this;
        this.dialogOpen = true;
        GameView.setKeyPollEnabled(false);
    }
    
    /**
     * Releases the dialog, clears the flag and turns key polling back on; with no dialog open it
     * only does the last two.
     */
    public final void closeTask() {
        if (this.subDialog != null) {
            this.subDialog.release();
            this.subDialog = null;
        }
        this.dialogOpen = false;
        GameView.setKeyPollEnabled(true);
    }
    
    /**
     * Builds a dialog from the labels; runTask closes mode 1 dialogs as soon as they call back.
     */
    public final void showMessage(String[] labels, byte mode) {
        final DialogData dialogData = new DialogData();
        dialogData.labels = labels;
        dialogData.mode = mode;
        this.showDialog(dialogData);
    }
    
    private final void dismissDialog() {
        this.closeTask();
    }
    
    /**
     * Called back by the open dialog. In the pack the item category and the dialog's option count
     * decide which choice discards one unit: category 0 uses choice 1, category 1 choice 2 of
     * three or 1 of two, category 3 choice 1 of three or 0 of two, and other categories choice 0.
     * After a discard the pack is rebuilt after the result message is shown, and enterState leaves
     * that message dialog open. Any other choice ends at closeTask.
     */
    public final void runTask() {
        if (subDialog.mode == 1) {
            this.dismissDialog();
            return;
        }
        switch (mode) {
            case 1:
                switch (panel.panelType) {
                    case 0: {
                        switch (subDialog.selectedIndex) {
                            case 1: {
                                // removeItem reports false when the unit cannot be removed, which
                                // shows a refusal message instead.
                                if (inventory.removeItem(menu.items[menu.selectedIndex], 1)) {
                                    this.showMessage(new String[] { "丢弃成功！" }, (byte)1);
                                    enterState(1, panel.panelType);
                                    return;
                                }
                                this.showMessage(new String[] { "不能丢弃！" }, (byte)1);
                                return;
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (subDialog.itemCount == 3) {
                            switch (subDialog.selectedIndex) {
                                case 1: {
                                	closeTask();
                                	return;
                                }
                                case 2: {
                                    if (inventory.removeItem(menu.items[menu.selectedIndex], 1)) {
                                        this.showMessage(new String[] { "丢弃成功！" }, (byte)1);
                                        enterState(1, panel.panelType);
                                        return;
                                    }
                                    this.showMessage(new String[] { "丢弃失败！" }, (byte)1);
                                    return;
                                }
                            }
                            break;
                        }
                        if (subDialog.itemCount == 2) {
                            switch (subDialog.selectedIndex) {
                                case 0: {
                                	closeTask();
                                	return;
                                }
                                case 1: {
                                	if(inventory.removeItem(menu.items[menu.selectedIndex], 1)){
                                		this.showMessage(new String[]{"丢弃成功！"}, (byte)1);
                                		enterState(1, panel.panelType);
                                		return;
                                	}
                                	this.showMessage(new String[]{"丢弃失败！"}, (byte)1);
                                	return;
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (subDialog.itemCount == 3) {
                            switch (subDialog.selectedIndex) {
                                case 1: {
                                    if (inventory.removeItem(menu.items[menu.selectedIndex], 1)) {
                                        this.showMessage(new String[] { "丢弃成功！" }, (byte)1);
                                        enterState(1, panel.panelType);
                                        return;
                                    }
                                    this.showMessage(new String[] { "不能丢弃！" }, (byte)1);
                                    return;
                                }
                            }
                            break;
                        }
                        if (this.subDialog.itemCount == 2) {
                            switch (this.subDialog.selectedIndex) {
                                case 0: {
                                	if(inventory.removeItem(menu.items[menu.selectedIndex], 1)){
                                		this.showMessage(new String[]{"丢弃成功！"}, (byte)1);
                                		enterState(1, panel.panelType);
                                		return;
                                	}
                                	this.showMessage(new String[]{"不能丢弃！"}, (byte)1);
                                	return;
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        switch (subDialog.selectedIndex) {
                                case 0: {
                                	if(inventory.removeItem(menu.items[menu.selectedIndex], 1)){
                                		this.showMessage(new String[]{"丢弃成功！"}, (byte)1);
                                		enterState(1, panel.panelType);
                                		return;
                                	}
                                	this.showMessage(new String[]{"不能丢弃！"}, (byte)1);
                                	return;
                                }
                        }
                    }
                }
                break;
            default:
                break;
        }
        this.closeTask();
    }
    
    public final void onSelect(final int value) {
    }
    
    /**
     * Fills the box with color, then draws top and bottom bands in borderColor one pixel narrower
     * than the box.
     */
    private final void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int borderColor, final int thickness) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        drawHatchedBox(graphics, x, y, width - 1, height, thickness, borderColor);
    }
    
    /**
     * Scrolls the footer text leftward from the right edge: it is drawn at x + width -
     * scrollOffset inside a one-line clip, the clip goes back to the full 240 by 320 screen, and
     * the offset grows by 3. With width 230 and scrollLimit 100 it starts over once the offset
     * reaches 330. scrollText must be set while the footer shows.
     */
    private final void drawScrollText(final Graphics graphics, final int width, final int x, final int y) {
        graphics.setColor(65280);
        graphics.setFont(GameUtil.defaultFont);
        if (scrollOffset >= width + scrollLimit) {
            scrollOffset = 0;
        }
        graphics.setClip(x, y, width, GameUtil.defaultFont.getHeight());
        graphics.drawString(scrollText, x + width - scrollOffset, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
        scrollOffset += 3;
    }
    
    /**
     * Saves the current colour, clears the screen to black and draws the white return prompt
     * centred at y 160 with two soft-key labels in boxes two glyphs wide at the bottom corners;
     * the saved colour is restored at the end.
     */
    private final void drawConfirmReturn(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("是否返回主菜单", (240 - GameUtil.defaultFont.stringWidth("是否返回主菜单")) / 2 + 3, 160, 0);
        graphics.drawString("否", 6, 320 - GameUtil.lineSpacing, 0);
        graphics.drawString("是", 240 - GameUtil.defaultFont.stringWidth("否") - 3 - 3, 320 - GameUtil.lineSpacing, 0);
        graphics.drawRect(0, 320 - GameUtil.lineSpacing - 2, GameUtil.defaultFont.stringWidth("否否") + 1, GameUtil.lineSpacing + 1);
        graphics.drawRect(240 - GameUtil.defaultFont.stringWidth("否否") - 3, 320 - GameUtil.lineSpacing - 2, GameUtil.defaultFont.stringWidth("否否") + 1, GameUtil.lineSpacing + 1);
        graphics.setColor(color);
    }
}
