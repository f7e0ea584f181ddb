/*
 * Runs a battle screen. enter is called with steps 0, 1 and 2: it loads the shared skill and
 * effect tables and a BattleManager, then sets up both teams, then places the fighters in a Scene,
 * opens the hud and starts music. Keys go first to an open sub-scene, then to any fighter that
 * takes them through sendTalkKey, then to the hud in phase 1. paint draws by phase; in phase 0 it
 * also advances the battle and plays queued damage numbers. Dialogs run as a TaskView sub-scene
 * opened by startSubScene and closed by closeTask, after which runTask carries out pendingAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScene implements GameState, TaskController {
    /**
     * Owner that runTask action 3 hands control back to; release sets it to null.
     */
    public Logger  parent;
    /**
     * 0 - in fight animation
     * 1 - character manipulation
     * 2 - out of fight animation
     */
    public int      phase = 1;
    public BattleMenu hud;
    /** 战斗单位管理 */
    public BattleManager battle;

    public static final int[]   teamX = {50, 200};
    public static final int[]   rowY = {90, 160, 230};
    public Scene                battleField;
    /**
     * Filled by enter(0) and set to null by release. findSkill and findEffect search these arrays,
     * so they are only usable between those two calls.
     */
    private static SkillEffect2[] effectTemplates;
    private static SkillData[]  skillTemplates;

    /**
     * Two parallel rows built by queueMonster: row 0 holds monster ids and row 1 holds levels.
     * release clears them.
     */
    public static int[][]       pendingMonsters;

    /**
     * While true, keys, update and the last paint step go to subScene. startSubScene sets it and
     * closeTask clears it.
     */
    public boolean      subSceneActive;
    public boolean      paused;
    /**
     * Reset to 72 on every background paint.
     */
    public int          panelHeight;
    public boolean      hidePanel;

    /**
     * Indexed by a damage number's image index. Indexes 0 to 3 are drawn through drawValue. Index
     * 4 is above 3, so it is drawn as a sheet split into three columns.
     */
    private Image[]   digitImgs = new Image[] {
            GameUtil.loadImage("/res/ui/num4.png"),
            GameUtil.loadImage("/res/ui/num4.png"),
            GameUtil.loadImage("/res/ui/num4.png"),
            GameUtil.loadImage("/res/ui/num4.png"),
            GameUtil.loadImage("/res/fight/word.png")};

    /**
     * Each entry is an int[6]: value, frame counter, x, y, transform and image index. It is
     * created by addDamageNumber and set to null when the last entry finishes.
     */
    public Vector       damageTexts;// animating nodes
    private Sprite2     damageSprite;
    public TaskView     subScene;
    /**
     * Action that runTask performs after the dialog closes: 1 cancels the hud action, 2 ends the
     * fight and 3 returns to the map. runTask resets it to 0 afterwards.
     */
    public int          pendingAction;

    /**
     * Appends a (monster id, level) pair into two parallel arrays grown by one each call; index i
     * in both rows belongs together.
     */
    public static final void queueMonster(final int monsterId, final int level) {

        // The first call creates both rows with one element each, and later calls grow each row by
        // one. For example, (5, 3) followed by (7, 4) gives the rows {5, 7} and {3, 4}.
        if (pendingMonsters == null) {
            pendingMonsters = new int[][] {{monsterId}, {level}};
        } else {
            pendingMonsters[0] = GameUtil.resizeArray(pendingMonsters[0], 1);
            pendingMonsters[1] = GameUtil.resizeArray(pendingMonsters[1], 1);
            pendingMonsters[0][pendingMonsters[0].length - 1] = monsterId;
            pendingMonsters[1][pendingMonsters[1].length - 1] = level;
        }
    }

    /**
     * These queries pass straight to battle, so they need enter(0) to have run.
     */
    public final Fighter[] findNearbyUnits(final int x, final int y) {
        return battle.getAliveUnits(x, y);
    }

    public final Fighter[] findUnitsInRect(final int beginRow, final int beginCol,
            final int endRow, final int endCol) {
        return battle.selectTargets(beginRow, beginCol, endRow, endCol);
    }

    public final Fighter[] findUnitsAlong(final int startRow, final int startCol) {
        return battle.getOpposingUnits(startRow, startCol);
    }

    /**
     * Key polling stays off during the fight; only closeTask and release turn it back on.
     */
    public FightScene(final Logger parentRef) {
        GameView.setKeyPollEnabled(false);
        parent = parentRef;
    }

    /**
     * Returns false after steps 0 and 1 and true for step 2 or any other value. Each step relies
     * on the previous one: step 1 needs battle from step 0, and step 2 needs the fighters from
     * step 1.
     */
    public final boolean enter(final int stepId) {
        switch (stepId) {
        case 0:
            skillTemplates = SkillData.allSkills();
            effectTemplates = DataLoader.loadEffects();
            battle = new BattleManager(this);
            break;

        case 1:
            // Both teams, 1 and 2, are set up before step 2 builds the scene from battle.fighters.
            battle.initUnits((byte) 1);
            battle.initUnits((byte) 2);
            break;

        case 2:
            final Fighter[] units = battle.fighters;
            battleField = new Scene();
            for (int unitIdx = 0; unitIdx < units.length; unitIdx++) {
                battleField.addFighter(units[unitIdx]);
            }
            // Opens the hud in mode 10 and sets phase 1, so the fight begins under manual control.
            showMessage(10, 0);
            GameView.setKeyPollEnabled(false);
            if (Logger.musicEnabled) {
                GameView.playMusic("/res/fight.mid");
            }
            return true;

        default:
            return true;
        }
        return false;
    }

    /**
     * Creates the hud once and reuses it afterwards; every call forces phase 1.
     */
    public final void showMessage(final int category, final int code) {
        if (hud == null) {
            hud = new BattleMenu(this);
        }
        hud.setMode(category, code);
        phase = 1;
    }

    /**
     * Returns the sub-scene's result when one is open and false otherwise. A fighter that accepts
     * the key stops it from reaching the hud.
     */
    public final boolean keyPressed(final int key) {
        if (subSceneActive) {
            return subScene.keyPressed(key);
        }

        for (int unitIdx = 0; unitIdx < battle.fighters.length; unitIdx++) {
            if (battle.fighters[unitIdx].sendTalkKey(key)) {
                return false;
            }
        }

        switch (phase) {

        case 1:
            hud.handleKey(key);
            break;

        default:
            break;
        }
        return false;
    }

    public final boolean keyReleased(final int key) {
        return false;
    }

    public final boolean pointerPressed(final int x, final int y) {
        return false;
    }

    public final void update() {
        // Phase 2 is checked first, so it ends the fight even while a sub-scene is open.
        if (phase == 2) {
            GameView.gameStage = 2;
            GameView.switchScene(1);
            return;
        }

        if (subSceneActive) {
            subScene.update();
            return;
        }

    }

    /**
     * In phase 0 the battle advances once per paint, between the background and the damage
     * numbers. An open sub-scene paints last, over the phase output.
     */
    public final void paint(final Graphics g) {
        switch (phase) {
        case 0:
            paintBackground(g);
            battle.advanceBattle();
            paintDamageNumbers(g);
            break;

        case 1:
            paintBackground(g);
            paintHud(g);
            break;

        default:
            break;
        }

        if (subSceneActive) {
            subScene.paint(g);
            return;
        }
    }

    private final void paintHud(final Graphics g) {
        hud.paint(g);
    }

    private final void paintBackground(final Graphics g) {
        // Clears the whole 240x320 screen before the field is drawn.
        g.setColor(3258218);
        g.fillRect(0, 0, 240, 320);

        if (battleField != null) {
            battleField.paint(g);
        }

        // The panel starts at y 247 and is 72 tall, so it ends at y 319, the last row of the
        // 320-pixel fill.
        panelHeight = 72;
        if (!hidePanel) {
            Logger.frame.drawPanelAt(g, 0, 247, 240, panelHeight, Graphics.TOP
                    | Graphics.LEFT);
        }
    }

    /**
     * Numbers play as a chain. Each entry advances one frame per paint and waits until the entry
     * before it has shown 3 frames. A finished entry is removed and the list is redrawn from the
     * start; when the last entry finishes, the list becomes null.
     */
    private final void paintDamageNumbers(Graphics g) {
        // check if text list container is initialized
        if (damageTexts == null) {
            return;
        }
        int[] text;
        for (int textIndex = 0; textIndex < damageTexts.size(); textIndex++) {
            text = (int[]) damageTexts.elementAt(textIndex);
            // 前一个数字播放不足 3 帧时，后面的暂不绘制
            if (damageTexts.size() > 1 && textIndex != 0
                    && ((int[]) damageTexts.elementAt(textIndex - 1))[1] < 3) {
                return;
            }
            // text[1] counts frames shown; once it reaches the sprite's frame count, this number
            // is done.
            if (text[1] >= damageSprite.getFrameCount()) {
                if (damageTexts.size() == 1) {
                    damageTexts.removeAllElements();
                    damageTexts = null;
                    break;
                }
                damageTexts.removeElement(text);
                paintDamageNumbers(g);// 递归，继续刷新整个链表
                return;
            }
            damageSprite.setFrame(text[1]);
            damageSprite.setPosition(text[2], text[3]);
            // Above 3, the image is split into three columns, with the value passed as the last
            // argument to setImageSheet. Lower indexes set drawValue instead.
            if (text[5] > 3) {
                damageSprite.drawMode = 2;
                damageSprite.setImageSheet(digitImgs[text[5]], digitImgs[text[5]]
                        .getWidth() / 3, digitImgs[text[5]].getHeight(),
                        text[0]);
            } else {
                damageSprite.drawMode = 1;
                damageSprite.drawValue = text[0];
                damageSprite.setImage(digitImgs[text[5]]);
            }
            damageSprite.setTransform(text[4]);
            damageSprite.paint(g);
            // 进入下一帧
            text[1] += 1;
        }
    }

    /**
     * 添加战斗文字
     * @param value
     * @param xPos 动画起始x坐标
     * @param yPos 动画起始y坐标
     * @param transform
     * @param imageIndex 数字图片索引
     */
    public final void addDamageNumber(final int value, final int xPos, final int yPos,
            final int transform, final int imageIndex) {
        if (damageTexts == null) {
            damageTexts = new Vector(1, 1);
        }
        // Created once and shared by every entry; paintDamageNumbers swaps its image for each
        // entry.
        if (damageSprite == null) {
            damageSprite = new Sprite2("/res/fight/number.a",
                    "/res/ui/num4.png", 1);
        }
        // values
        int[] text = new int[6];
        text[0] = value;
        // renderIdx
        text[1] = 0;
        text[2] = xPos;
        text[3] = yPos;
        text[4] = transform;
        text[5] = imageIndex;
        // add to text list
        damageTexts.addElement(text);

    }

    /**
     * Also clears the static tables and calls battle.clear(), so it needs enter(0) to have run and
     * leaves findSkill and findEffect unusable until enter(0) runs again.
     */
    public final void release() {
        effectTemplates = null;
        skillTemplates = null;
        pendingMonsters = null;
        parent = null;
        if (damageTexts != null) {
            damageTexts.removeAllElements();
        }
        damageTexts = null;
        damageSprite = null;
        battle.clear();
        battle = null;

        if (hud != null) {
            hud.release();
            hud = null;
        }
        digitImgs = null;
        battleField = null;

        GameView.stopMusic();
        // Collection is requested after all references are dropped, and key polling is then
        // restored.
        System.gc();
        GameView.setKeyPollEnabled(true);
    }

    /**
     * Only one sub-scene exists at a time. A call while one is open leaves it in place but still
     * turns key polling off.
     */
    public final void startSubScene(DialogData params) {
        if (subScene == null) {
            subScene = new TaskView();
            subScene.start(params);
            subScene.controller = this;
            subSceneActive = true;
        }
        GameView.setKeyPollEnabled(false);
    }
    
    /**
     * The lines are wrapped in a DialogData that keeps its defaults: type 2, timeout 1000 and mode
     * 1.
     */
    public final void startDialog(String[] body) {
        DialogData data = new DialogData();
        data.labels = body;
        startSubScene(data);
        
    }

    public final void showMessage(final String[] args, final byte choice) {
    }

    public final void onSelect(final int itemIndex) {
    }

    public final void endPhase() {
        phase = 2;
    }

    /**
     * Closes the sub-scene before acting. Action 2 ends the fight through endPhase, while action 3
     * leaves through parent instead.
     */
    public final void runTask() {
        closeTask();
        switch (pendingAction) {
        case 1:
            hud.cancelAction();
            break;

        case 2:
            battle.prepareUnits();
            endPhase();
            break;
            
        case 3:
            battle.prepareUnits();
            parent.returnToMap();
            break;

        default:
            break;
        }
        pendingAction = 0;
    }

    /**
     * Needs an open subScene, since it calls release on it.
     */
    public final void closeTask() {
        subSceneActive = false;
        subScene.release();
        subScene = null;
        Runtime.getRuntime().gc();
        GameView.setKeyPollEnabled(true);
    }

    /**
     * The first skill animation with the id is returned; null when none match.
     */
    public static final SkillData findSkill(final int skillId) {
        for (int skillIdx = 0; skillIdx < skillTemplates.length; skillIdx++) {
            if (skillTemplates[skillIdx].id == skillId) {
                return skillTemplates[skillIdx];
            }
        }
        return null;
    }

    /**
     * Searches the same way as findSkill: the first matching id wins, and null is returned when
     * none match.
     */
    public static final SkillEffect2 findEffect(final int effectId) {
        for (int effectIdx = 0; effectIdx < effectTemplates.length; effectIdx++) {
            if (effectTemplates[effectIdx].id == effectId) {
                return effectTemplates[effectIdx];
            }
        }
        return null;
    }

}
