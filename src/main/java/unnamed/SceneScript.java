/*
 * Runs a cutscene script one command at a time. When idle, update() reads a command name from
 * ScriptReader, and doScriptCommand maps it to a command number, a draw mode and a top-level
 * state. Later update() calls run that command against the StageScene context, its player, the
 * map's sprite layer and the NPC lists. Commands that finish at once go back to idle; walks,
 * camera scrolls and delays stay in the playing state over many frames, driven by subState and the
 * shared tick counter. Flash, text and face screens use the transition state, where
 * paint(Graphics) decides when to go idle, so update() and paint() must both be called every
 * frame.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 过场脚本执行器：逐条读取脚本指令，驱动角色、窗口与画面效果。
 *
 * <p><b>状态机：STATE_IDLE（取下一条指令）→ STATE_PLAYING（执行指令）→ STATE_IDLE</b>；
 * 闪屏、文字画面与表情显示走 STATE_TRANSITION，由 {@link #paint(Graphics)} 按 drawMode 绘制。
 *
 * <p><b>SubState 体系</b>（需要逐帧推进的移动动作）：
 * <ul>
 *   <li>SUB_NONE / SUB_PLAYER_MOVE / SUB_TILE_MOVE / SUB_SPRITE_MOVE / SUB_PATH_MOVE / SUB_EFFECT_MOVE</li>
 *   <li>SUB_NPCPAIR_MOVE：成对 NPC 同步走路</li>
 *   <li>TRANS_FADE_OUT：表情显示阶段</li>
 * </ul>
 */
public final class SceneScript {

    // ===== 顶层状态常量 =====
    /** 空闲：取下一条脚本指令并派发 */
    private static final int STATE_IDLE        = 0;
    /** 脚本指令执行中，直到该动作完成 */
    private static final int STATE_PLAYING     = 1;
    /** 画面阶段：闪屏 / 文字画面 / 表情显示 */
    private static final int STATE_TRANSITION  = 2;

    // ===== 子状态常量：每个“等待动作完成”子阶段独占一个 =====
    /** 无子阶段 */
    private static final int SUB_NONE          = 0;
    /** 主角沿预计算路径走路（player_walk_to） */
    private static final int SUB_PLAYER_MOVE   = 1;
    /** 主角单步移动到指定目标 */
    private static final int SUB_TILE_MOVE     = 2;
    /** activeNpc 沿固定路径走路 */
    private static final int SUB_SPRITE_MOVE   = 3;
    /** activeNpc 单步移动到固定目标 */
    private static final int SUB_PATH_MOVE     = 4;
    /** 单个 NPC 沿路径走路（npc_walk） */
    private static final int SUB_EFFECT_MOVE   = 5;
    /** 两个 NPC 各自跟随不同路径（npcs_walk） */
    private static final int SUB_NPCPAIR_MOVE  = 20;
    /** 表情显示阶段：每帧更新 bottomLayer / topLayer */
    private static final int TRANS_FADE_OUT = 17;

    /** 黑屏标志，black_screen 指令置 1 */
    public static int blackScreen;

    /** 脚本底层指令集 */
    private ScriptReader scriptPlayer;
    /** 游戏上下文 */
    private StageScene context;

    /** 通过 add_npc / add_all_npc 等指令注册进来的 NPC */
    public Vector sprites;

    /** 脚本直接创建的 NPC 数组 */
    public NpcWalker[] scriptSprites;
    /** scriptSprites 下一个可用槽位 */
    private int scriptNpcCount;

    // ===== 状态机字段 =====
    private int state = STATE_IDLE;
    /** 绘制模式：1=闪屏，2=文字画面，3=表情显示 */
    private int drawMode = 0;
    /** 当前执行中的脚本指令编号 */
    private int commandId = 0;
    /** 脚本全部执行完毕时置 1 */
    public int finished = 0;
    /** 当前子阶段：SUB_* 常量之一 */
    public int subState = SUB_NONE;
    /** 帧计数（每帧 + 1，超过 500 归零） */
    private int tick;

    /** 当前正在操作的脚本 NPC（set_face 选中的目标） */
    private NpcWalker activeNpc;
    /** 走路用的 NPC（[0]=第 1 条路径，[1]=第 2 条路径） */
    private Npc[] pairNpcs;
    /** 单步移动的起点坐标 */
    private int moveX, moveY;
    /**
     * Path for the current walk, one {x, y} row per point. player_walk_to, npc_walk and the first
     * NPC of npcs_walk all store their path here, so each new walk command replaces the previous
     * path.
     */
    private int[][] pathPoints;
    /** 第 2 条路径（仅 SUB_NPCPAIR_MOVE 用） */
    private int[][] pathPoints2;

    // ===== 文字画面 =====
    private TypewriterText textBox;

    /** 电影角色 */
    public Npc film;
    /** 领队角色：playerHidden 为 0 时按 idleBlinkInterval 节拍更新 */
    public Npc leader;
    /** 地图背景层 */
    public Sprite2 layerBackground;
    /** 地图瓦片层 */
    private Sprite2 layerTiles;
    /** 地图前景层 */
    public Sprite2 layerForeground;
    /** 顶层效果层 */
    public Sprite2 topLayer;
    /** 底层效果层 */
    public Sprite2 bottomLayer;
    /** 全屏叠加层 */
    public Sprite2 overlay;
    /** 天气动画层 */
    public Sprite2 weather;

    /** 文字显示完成标志 */
    private boolean textBoxFullyRevealed;

    /** leader 的更新间隔（帧） */
    private int idleBlinkInterval = 1;
    /** 非 0 时暂停 leader 的更新 */
    private int playerHidden;
    /** 非 0 时 layerTiles 走 updateAlt */
    private int dragMode;

    /**
     * 隐藏 sprites 列表里所有 NPC。
     */
    public final void hideSprites() {
        // Every entry of sprites is hidden; the player, scriptSprites and context.npcs are left
        // untouched, and a null vector is skipped.
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                ((Npc) sprites.elementAt(i)).setVisible(false);
            }
        }
    }

    /**
     * @param context      游戏上下文
     * @param scriptSet    脚本资源编号
     */
    public SceneScript(StageScene context, int scriptSet) {
        this.context = context;
        scriptPlayer = new ScriptReader(scriptSet);
        sprites = new Vector();
        // Only three script NPC slots exist; addNpc fills them in order through scriptNpcCount,
        // and removeNpc packs them again.
        scriptSprites = new NpcWalker[3];
        // Slot 0 walks pathPoints and slot 1 walks pathPoints2; npc_walk uses slot 0 only.
        pairNpcs = new Npc[2];
    }

    /**
     * 脚本每 tick 调用一次：状态机 switch 派发。
     * <h3>状态机总览</h3>
     * <pre>
     * STATE_IDLE        → 取下一条脚本指令并派发；脚本读完时 finished = 1
     * STATE_PLAYING     → 推进子阶段并执行当前指令，指令完成后回到 STATE_IDLE
     * STATE_TRANSITION  → 只推进效果层，由 paint 决定何时回到 STATE_IDLE
     * </pre>
     */
    public final void update() throws IOException {
        // Both checks return before the state machine runs, so nothing in this class advances
        // while either flag is set, including tick and any running walk.
        if (context.talking) return;   // 对话中暂停脚本
        if (context.menuOpen) return;   // 场景动画中暂停

        switch (state) {
        case STATE_IDLE:
            // tick restarts at 0 for every command, so delay, flash and face timing all count from
            // the moment the command is read.
            resetEffectTimer();
            if (scriptPlayer.hasNext()) {
                scriptPlayer.readLine();
                // doScriptCommand only sets the state; the command itself runs on the following
                // update() calls. An unknown name leaves the state idle, so the next call reads
                // the next line.
                doScriptCommand(scriptPlayer.command);
                return;
            }
            // Once the script is exhausted, finished is set and the reader is closed, while the
            // state stays idle.
            finished = 1;
            scriptPlayer.close();
            return;

        case STATE_PLAYING:
            // runPhase runs before the command switch on every playing frame, so tick has already
            // gone up by one when a command such as delay reads it.
            runPhase();
            switch (commandId) {
            case 1:
                // Walk commands only prepare the path and clear commandId. Later frames hit the
                // default branch, and the walk itself runs from runPhase until it sets the state
                // idle.
                preparePlayerPath();
                break;
            case 2:
                // The arguments are kind, id, x, y, direction, resource, frame width and frame
                // height, in that order.
                addScriptNpc(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]),
                        Integer.parseInt(scriptPlayer.args[2]), Integer.parseInt(scriptPlayer.args[3]),
                        Integer.parseInt(scriptPlayer.args[4]), scriptPlayer.args[5],
                        Integer.parseInt(scriptPlayer.args[6]), Integer.parseInt(scriptPlayer.args[7]));
                break;
            case 3:
                stopRole(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]));
                break;
            case 4:
                showTip(scriptPlayer.args);
                break;
            case 5:
                // moveWindow is called again on each frame while the state stays playing, so the
                // camera scrolls one step per frame until the target is met.
                moveWindow(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]),
                        Integer.parseInt(scriptPlayer.args[2]), Integer.parseInt(scriptPlayer.args[3]));
                break;
            case 8:
                setSpriteAnim(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]),
                        Integer.parseInt(scriptPlayer.args[2]));
                break;
            case 10:
                bindFilm(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 11:
                addNpc(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]),
                        Integer.parseInt(scriptPlayer.args[2]), Integer.parseInt(scriptPlayer.args[3]));
                break;
            case 12:
                removeNpc(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 15:
                setFace(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]),
                        Integer.parseInt(scriptPlayer.args[2]));
                // Clearing commandId keeps setFace from running a second time. The face stays up
                // in the transition state until drawScene ends it once tick passes 10.
                commandId = 0;
                state = STATE_TRANSITION;
                subState = TRANS_FADE_OUT;
                drawMode = 3;
                break;
            case 19:
                // release_film clears the film and then falls through to start the talk, so it
                // takes the same talk id argument as set_talk.
                releaseFilm();
                // fall through
            case 16:
                startTalk(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 17:
                goToScene(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 18:
                // A fight starts only when monsters were queued for it.
                if (FightScene.pendingMonsters != null) {
                    context.game.startFight();
                }
                // The state goes idle whether or not a fight was started.
                state = STATE_IDLE;
                break;
            case 20: {
                String text = "";
                // Lines in the single argument are split on "|". For example, "A|B" becomes
                // "A\nB\n", while a single line is passed on without a newline.
                String[] lines = GameUtil.splitString(scriptPlayer.args[0].trim(), "|");
                if (lines.length == 1) {
                    showText(lines[0]);
                    break;
                }
                for (int i = 0; i < lines.length; i++) {
                    text = text + lines[i] + "\n";
                }
                showText(text);
                break;
            }
            case 21:
                addAllNpcs(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 22:
                state = STATE_IDLE;
                break;
            case 23:
                // args[0] is the NPC id; the remaining arguments are path points, which
                // prepareNpcWalk parses.
                prepareNpcWalk(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 35:
                hideRole(Integer.parseInt(scriptPlayer.args[0]));
                break;
            case 36:
                // set_window places the camera at once through the static fields, without
                // scrolling.
                StageScene.cameraX = Integer.parseInt(scriptPlayer.args[0]);
                StageScene.cameraY = Integer.parseInt(scriptPlayer.args[1]);
                state = STATE_IDLE;
                break;
            case 38:
                blackScreen = 1;
                state = STATE_IDLE;
                break;
            case 40: {
                // Every argument is a role id, and all of them are parsed before any role is
                // hidden.
                int[] ids = new int[scriptPlayer.args.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Integer.parseInt(scriptPlayer.args[i]);
                }
                hideRoles(ids);
                break;
            }
            case 42: {
                String[] args = scriptPlayer.args;
                // Each argument holds "id|type|face". Each row has three slots, and any missing
                // parts stay 0.
                int[][] faces = new int[args.length][3];
                for (int i = 0; i < args.length; i++) {
                    String[] parts = GameUtil.splitString(args[i], "|");
                    for (int j = 0; j < parts.length; j++) {
                        faces[i][j] = Integer.parseInt(parts[j]);
                    }
                }
                setAllFaces(faces);
                // After the faces are set, the command moves straight to the face-display
                // transition, the same way set_face does.
                commandId = 0;
                state = STATE_TRANSITION;
                subState = TRANS_FADE_OUT;
                drawMode = 3;
                break;
            }
            case 47:
                context.player.setPosition(Integer.parseInt(scriptPlayer.args[0]),
                        Integer.parseInt(scriptPlayer.args[1]));
                state = STATE_IDLE;
                break;
            case 48:
                // The delay waits until tick exceeds the argument. With 30, for example, tick
                // reaches 31 on the 31st playing frame and the script moves on.
                if (tick > Integer.parseInt(scriptPlayer.args[0])) {
                    state = STATE_IDLE;
                }
                break;
            case 49:
                state = STATE_IDLE;
                break;
            case 50:
                // prepareNpcPairWalk reads both paths and clears commandId; the pair then walks
                // through runPhase.
                prepareNpcPairWalk();
                break;
            case 51: {
                String[] ids = scriptPlayer.args;
                for (int i = 0; i < ids.length; i++) {
                    String[] parts = GameUtil.splitString(ids[i], "|");
                    // Each argument is "id|type|direction". setSpriteAnim already sets the state
                    // idle, and the loop sets it again once every role has turned.
                    setSpriteAnim(Integer.parseInt(parts[0]),
                                  Integer.parseInt(parts[1]),
                                  Integer.parseInt(parts[2]));
                }
                state = STATE_IDLE;
                break;
            }
            case 53:
                // repaint_black only resets the context's fadeTicks counter and then goes on.
                context.fadeTicks = 0;
                state = STATE_IDLE;
                break;
            case 54:
                setNpcPositions();
                break;
            case 55:
                showSpritesByIds();
                break;
            case 63:
                // fightBoss queues the boss and starts the fight, but it does not change the
                // state, so the state is set idle here.
                fightBoss(Integer.parseInt(scriptPlayer.args[0]), Integer.parseInt(scriptPlayer.args[1]));
                state = STATE_IDLE;
                break;
            case 77:
                // back_menu sets the static game stage to 2 and switches the view to scene 1.
                GameView.gameStage = 2;
                GameView.switchScene(1);
                state = STATE_IDLE;
                break;
            default:
                break;
            }
            return;

        case STATE_TRANSITION:
            // In the transition state only tick and a few layers advance; paint() decides when to
            // leave it.
            runFadeOut();
            break;

        default:
            break;
        }
    }

    /**
     * 主渲染入口：按 drawMode 分发绘制。<br>
     * 1=闪屏（第 10 帧结束）；2=文字画面（显示完毕且计数到 500 时关闭）；3=表情显示。
     */
    public final void paint(Graphics g) {
        // paint both draws and ends transition screens. Modes 1 and 2 set the state idle here, and
        // mode 3 does so inside drawScene.
        switch (drawMode) {
        case 1: {
            String[] args = scriptPlayer.args;
            // The two fill colors and the period are read again on each frame from the current
            // command's arguments.
            drawFlash(g, GameUtil.parseInt(args[0]), GameUtil.parseInt(args[1]), GameUtil.parseInt(args[2]));
            // The flash ends on the frame painted while tick is exactly 10. That happens after ten
            // transition updates, since tick was reset to 0 when draw_flash_screen was read.
            if (tick == 10) {
                state = STATE_IDLE;
                return;
            }
            break;
        }
        case 2:
            // The result is kept in a field so that onKey can close the screen only once the text
            // is fully shown.
            textBoxFullyRevealed = drawTextScreen(g);
            // tick wraps from 500 to 0, so this check passes only on the frame where tick equals
            // 500. If the text is not fully shown by then, the screen waits for the next cycle or
            // for a key press.
            if (tick >= 500 && textBoxFullyRevealed) {
                textBox.clear();
                state = STATE_IDLE;
                return;
            }
            break;
        case 3:
            // drawScene paints the faces and, once tick passes 10, clears them and goes back to
            // idle.
            drawScene(g);
            break;
        default:
            break;
        }
    }

    /**
     * 脚本指令解释器：把指令名映射到绘制模式、顶层状态和指令编号，
     * 由 {@link #update()} 在 STATE_PLAYING 中执行对应的指令编号。
     */
    private final void doScriptCommand(String cmd) {
        // Each branch records only the command number, the draw mode and the state; the work
        // happens later in update(). Only draw_flash_screen goes straight to the transition state
        // with command 0, because all of its work is in paint().
        if (cmd.equals("draw_flash_screen")) {
            drawMode = 1;
            state = STATE_TRANSITION;
            commandId = 0;
            return;
        }
        if (cmd.equals("set_interluder")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 20;
            return;
        }
        if (cmd.equals("player_walk_to")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 1;
            return;
        }
        if (cmd.equals("add_npc")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 2;
            return;
        }
        if (cmd.equals("role_stop")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 3;
            return;
        }
        if (cmd.equals("tip")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 4;
            return;
        }
        if (cmd.equals("move_window")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 5;
            return;
        }
        if (cmd.equals("role_turn")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 8;
            return;
        }
        if (cmd.equals("bind_film")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 10;
            return;
        }
        if (cmd.equals("add_fellow")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 11;
            return;
        }
        if (cmd.equals("remove_fellow")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 12;
            return;
        }
        if (cmd.equals("set_face")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 15;
            return;
        }
        if (cmd.equals("set_talk")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 16;
            return;
        }
        if (cmd.equals("go_to_sence")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 17;
            return;
        }
        if (cmd.equals("release_film")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 19;
            return;
        }
        if (cmd.equals("add_all_npc")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 21;
            return;
        }
        if (cmd.equals("accept_main_mission")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 22;
            return;
        }
        if (cmd.equals("npc_walk")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 23;
            return;
        }
        if (cmd.equals("set_window")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 36;
            return;
        }
        if (cmd.equals("black_screen")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 38;
            return;
        }
        if (cmd.equals("hide_all_role")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 40;
            return;
        }
        if (cmd.equals("set_all_face")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 42;
            return;
        }
        if (cmd.equals("set_player_pos")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 47;
            return;
        }
        if (cmd.equals("delay")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 48;
            return;
        }
        if (cmd.equals("over_mission")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 49;
            return;
        }
        if (cmd.equals("npcs_walk")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 50;
            return;
        }
        if (cmd.equals("roles_turn")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 51;
            return;
        }
        if (cmd.equals("repaint_black")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 53;
            return;
        }
        if (cmd.equals("set_npcs_pos")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 54;
            return;
        }
        if (cmd.equals("show_npcs")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 55;
            return;
        }
        // go_to_fight maps to command 18, which starts a fight only if monsters are already
        // pending.
        if (cmd.equals("go_to_fight")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 18;
            return;
        }
        if (cmd.equals("fight_boss")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 63;
            return;
        }
        if (cmd.equals("back_menu")) {
            drawMode = 0;
            state = STATE_PLAYING;
            commandId = 77;
        }
    }

    /** 帧计数递增，超过 500 归零 */
    private final void advanceTextBox() {
        // tick runs from 1 to 500 and then starts again at 0. For example, after 501 steps from 0
        // it is 0 again.
        tick++;
        if (tick > 500) {
            tick = 0;
        }
    }

    /** 重置帧计数（脚本进入 IDLE 时调用） */
    private final void resetEffectTimer() {
        tick = 0;
    }

    /**
     * 子状态分发器：先更新所有动画层，再推进当前子阶段的移动动作。
     */
    private final void runPhase() {
        // All animation layers and script NPCs advance on every playing frame, even when no move
        // is running.
        updateTextBoxEffect();
        switch (subState) {
        case SUB_PLAYER_MOVE:
            executePlayerMove();
            return;
        case SUB_TILE_MOVE:
            applyPlayerTileMove();
            return;
        case SUB_SPRITE_MOVE:
            walkActiveNpc();
            return;
        case SUB_PATH_MOVE:
            stepActiveNpc();
            return;
        case SUB_EFFECT_MOVE:
            executeNpcWalk();
            return;
        case SUB_NPCPAIR_MOVE:
            executeNpcPairMove();
            break;
        default:
            break;
        }
    }

    /**
     * 推进帧计数，并更新脚本 NPC、角色和各动画层。
     */
    private final void updateTextBoxEffect() {
        advanceTextBox();
        updateNpcs();
        if (weather != null) {
            weather.stepForward();
        }
        // leader updates only while playerHidden is 0 and tick is a multiple of idleBlinkInterval.
        // With the default of 1 it updates every frame; with 3 it updates on ticks 3, 6, 9 and so
        // on.
        if (leader != null && playerHidden == 0
                && (tick % idleBlinkInterval) == 0) {
            leader.update();
        }
        if (film != null) {
            film.update();
        }
        if (layerBackground != null) {
            layerBackground.stepForward();
        }
        // 瓦片层：dragMode 非 0 时走 updateAlt，否则 update
        if (dragMode == 0) {
            if (layerTiles != null) {
                layerTiles.stepForward();
            }
        } else {
            if (layerTiles != null) {
                // While dragMode is non-zero, the tile layer steps backward instead of forward.
                layerTiles.stepBackward();
            }
        }
        if (layerForeground != null) {
            layerForeground.stepForward();
        }
        if (bottomLayer != null) {
            bottomLayer.stepForward();
        }
        if (topLayer != null) {
            topLayer.stepForward();
        }
        if (overlay != null) {
            overlay.stepForward();
        }
    }

    /**
     * STATE_TRANSITION 阶段的逐帧更新；表情显示阶段额外更新 bottomLayer / topLayer。
     */
    private final void runFadeOut() {
        // updateTransitionLayers already steps topLayer, so in the face stage topLayer advances
        // two steps per frame while bottomLayer advances one.
        updateTransitionLayers();
        switch (subState) {
        case TRANS_FADE_OUT:
            if (bottomLayer != null) {
                bottomLayer.stepForward();
            }
            if (topLayer != null) {
                topLayer.stepForward();
            }
            break;
        default:
            break;
        }
    }

    /** 推进帧计数并更新 overlay / topLayer */
    private final void updateTransitionLayers() {
        // This is the only tick increment in the transition state, and it times the flash, text
        // and face screens.
        advanceTextBox();
        if (overlay != null) {
            overlay.stepForward();
        }
        if (topLayer != null) {
            topLayer.stepForward();
        }
    }

    /** 更新 NPC sprites 动画 */
    private final void updateNpcs() {
        // Only script NPCs are updated here; this loop does not update the NPCs in sprites.
        for (int i = 0; i < scriptSprites.length; i++) {
            if (scriptSprites[i] != null) {
                scriptSprites[i].update();
            }
        }
    }

    /**
     * 驱动主角沿 pathPoints 走动，路径走完回到 SUB_NONE。
     */
    private final void executePlayerMove() {
        // The player is updated and set to action state 5 on every frame before followPath takes
        // the next step. When followPath returns true, the walk ends and the script goes on.
        context.player.update();
        context.player.setActionState((byte) 5);
        if (context.player.followPath(pathPoints)) {
            state = STATE_IDLE;
            subState = SUB_NONE;
        }
    }

    /**
     * 驱动主角从 (moveX, moveY) 走向脚本给出的目标位置。
     * 走路方向由 isMostlyHorizontal 决定：水平 or 垂直分量大。
     */
    private final void applyPlayerTileMove() {
        // The target is parsed from the current command's first two arguments on every frame.
        int targetX = Integer.parseInt(scriptPlayer.args[0]);
        int targetY = Integer.parseInt(scriptPlayer.args[1]);
        context.player.update();
        context.player.setActionState((byte) 5);
        // Axis argument 0 is used when isMostlyHorizontal holds, and 1 otherwise. In either case,
        // stepToward returning true ends the move.
        if (context.player.isMostlyHorizontal(moveX, moveY, targetX, targetY)) {
            if (context.player.stepToward(moveX, moveY, targetX, targetY, 0)) {
                state = STATE_IDLE;
                subState = SUB_NONE;
                return;
            }
        } else if (context.player.stepToward(moveX, moveY, targetX, targetY, 1)) {
            state = STATE_IDLE;
            subState = SUB_NONE;
        }
    }

    /**
     * 表情显示：绘制主角、sprites 与脚本 NPC 的表情，
     * 超过 10 帧后清除所有表情并回到 STATE_IDLE。
     */
    private final void drawScene(Graphics g) {
        // Faces are painted on every frame for the player, the registered NPCs and the script
        // NPCs, whether or not a face was set for each one.
        context.player.paintFace(g);

        for (int i = 0; i < sprites.size(); i++) {
            ((Npc) sprites.elementAt(i)).paintFace(g);
        }
        for (int i = 0; i < scriptSprites.length; i++) {
            if (scriptSprites[i] != null) {
                scriptSprites[i].paintFace(g);
            }
        }

        // tick counts transition frames from the start of the command, so faces stay up until it
        // passes 10. Then every shown face is cleared, and the state, draw mode, command and
        // sub-state are all reset.
        if ((tick) > 10) {
            if (context.player.faceShown) {
                context.player.setFace(false, -1);
            }
            for (int i = 0; i < scriptSprites.length; i++) {
                if (scriptSprites[i] != null
                 && scriptSprites[i].faceShown) {
                    scriptSprites[i].setFace(false, -1);
                }
            }
            for (int i = 0; i < sprites.size(); i++) {
                if (((Npc) sprites.elementAt(i)).faceShown) {
                    ((Npc) sprites.elementAt(i)).setFace(false, -1);
                }
            }
            commandId = 0;
            state = STATE_IDLE;
            drawMode = 0;
            subState = SUB_NONE;
        }
    }

    /**
     * 按键入口：文字画面显示完毕后，按键 19 关闭文字画面。
     */
    public final void onKey(int keyCode) {
        // Only the text screen reacts to keys; in any other state or draw mode the key is ignored.
        switch (state) {
        case STATE_TRANSITION:
            switch (drawMode) {
            case 2:
                // Key 19 closes the screen only after paint has reported the text as fully shown,
                // so an earlier press is dropped rather than kept.
                if (keyCode == 19 && textBoxFullyRevealed) {
                    textBox.clear();
                    state = STATE_IDLE;
                }
                return;
            default:
                return;
            }
        default:
            break;
        }
    }

    /**
     * add_npc：按 kind 创建 NPC（0=按文件名加载 /res/npc/ 下的图片，1/2=“资源|资源”两段描述），
     * 加入渲染队列和 sprites 列表。
     */
    private final void addScriptNpc(int kind, int id, int x, int y, int direction, String res,
            int frameWidth, int frameHeight) {
        Npc npc = null;
        // kind 0 loads one image with the given frame size. Kinds 1 and 2 split the resource on
        // "|" into two strings and pass them to other Npc constructors.
        switch (kind) {
        case 0:
            npc = new Npc(context, id, x, y, direction, 0, GameUtil.loadImage("/res/npc/" + res),
                    frameWidth, frameHeight, null, null, 0, 0, null);
            break;
        case 1: {
            String[] parts = GameUtil.splitString(res, "|");
            npc = new Npc(context, id, x, y, direction, 0, parts[0], parts[1], null, null, 0, 0, null);
            break;
        }
        case 2: {
            String[] parts = GameUtil.splitString(res, "|");
            npc = new Npc(context, id, x, y, direction, 0, parts[0], parts[1], null, null, 0, 0, null, 0);
            // Kind 2 uses the constructor with one extra argument and then selects sequence 0.
            npc.setSequence(0);
            break;
        }
        default:
            break;
        }
        // The NPC goes into the map's sprite layer and also into sprites, so commands that search
        // sprites by id can find it.
        context.map.tiles.addSpriteDefault(npc);
        sprites.addElement(npc);
        state = STATE_IDLE;
    }

    /** 让主角、脚本 NPC 以及 sprites 中除若干 id 以外的 NPC 进入动作状态 4 */
    private final void stopAllRoles() {
        if (context.player != null) {
            context.player.setActionState((byte) 4);
        }
        for (int i = 0; i < scriptSprites.length; i++) {
            if (scriptSprites[i] != null) {
                scriptSprites[i].setActionState((byte) 4);
            }
        }
        // Ids 7, 8, 19, 22, 28, 29, 32 and 33 are skipped here, so those registered NPCs keep
        // their current action state when a talk starts.
        for (int i = 0; i < sprites.size(); i++) {
            int id;
            if (sprites.elementAt(i) != null && (id = ((Npc) sprites.elementAt(i)).getId()) != 7 && id != 8
                    && id != 19 && id != 22 && id != 28 && id != 29 && id != 32 && id != 33) {
                ((Npc) sprites.elementAt(i)).setActionState((byte) 4);
            }
        }
    }

    /** role_stop：type=0 针对主角（id 10）或脚本 NPC，type=1 针对 sprites 中的 NPC */
    private final void stopRole(int type, int id) {
        switch (type) {
        case 0:
            // Id 10 always means the player in the role commands. Script NPCs are matched by
            // their card's id, while `sprites` entries are matched by their NPC id.
            if (id == 10) {
                context.player.setActionState((byte) 4);
                break;
            }
            for (int i = 0; i < scriptSprites.length; i++) {
                if (scriptSprites[i] != null && scriptSprites[i].getId() == id) {
                    scriptSprites[i].setActionState((byte) 4);
                }
            }
            break;
        case 1:
            // Every registered NPC with the id is stopped, not only the first match.
            for (int i = 0; i < sprites.size(); i++) {
                if (((Npc) sprites.elementAt(i)).getId() == id) {
                    ((Npc) sprites.elementAt(i)).setActionState((byte) 4);
                }
            }
            break;
        default:
            break;
        }
        state = STATE_IDLE;
    }

    /** tip：弹出提示框 */
    private final void showTip(String[] lines) {
        // All of the command's arguments become the tip's labels; mode 1 and type 2 are handed to
        // the dialog as they are.
        DialogData tip = new DialogData();
        tip.labels = lines;
        tip.mode = 1;
        tip.type = 2;
        context.openMenu(tip);
        state = STATE_IDLE;
    }

    /** player_walk_to：解析主角路径点，进入 SUB_PLAYER_MOVE */
    private final void preparePlayerPath() {
        String[] args = scriptPlayer.args;
        int[][] path = new int[args.length][];
        for (int i = 0; i < args.length; i++) {
            // Each argument is one point written as "x|y"; for example, "40|80" becomes {40, 80}.
            path[i] = GameUtil.splitToInts(args[i], "|");
        }
        pathPoints = path;
        subState = SUB_PLAYER_MOVE;
        // commandId is cleared so this preparation runs only once; the state stays playing until
        // executePlayerMove ends it.
        commandId = 0;
    }

    /** 黑底白字绘制文字画面，返回文字是否已显示完毕 */
    private final boolean drawTextScreen(Graphics g) {
        // The caller's color is saved and restored around the black fill of the 240 by 320 screen.
        int color = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(color);
        // The text is typed in white, and the returned flag tells whether typing has finished.
        return textBox.drawTyping(g, 16777215, -16777216);
    }

    /** 闪屏：每 period 帧用 color1 填屏，其余帧用 color2 */
    private final void drawFlash(Graphics g, int color1, int color2, int period) {
        int color = g.getColor();
        // With a period of 3, for example, ticks 3, 6 and 9 use color1 and all other ticks use
        // color2.
        if (tick % period == 0) {
            g.setColor(color1);
            g.fillRect(0, 0, 240, 320);
            g.setColor(color);
            return;
        }
        g.setColor(color2);
        g.fillRect(0, 0, 240, 320);
        g.setColor(color);
    }

    /**
     * move_window：按 direction 以 speed 移动窗口直到到达目标坐标。<br>
     * direction：1=右，2=下，3=左，4=上，5=右下，6=右上，7=左下，8=左上。
     */
    private final void moveWindow(int targetX, int targetY, int speed, int direction) {
        // Each call takes one scroll step, and the move ends once the camera is no longer short of
        // the target. Directions 1 and 2 also stop at the map edge, which is the map size minus
        // the 240 by 320 view. A diagonal move ends as soon as either axis reaches its target.
        switch (direction) {
        case 1:
            if (StageScene.cameraX < targetX) {
                context.scroll(speed, 0);
                if (StageScene.cameraX >= context.getMapWidth() - 240) {
                    state = STATE_IDLE;
                    return;
                }
                break;
            }
            state = STATE_IDLE;
            return;
        case 2:
            if (StageScene.cameraY < targetY) {
                context.scroll(0, speed);
                if (StageScene.cameraY >= context.getMapHeight() - 320) {
                    state = STATE_IDLE;
                    return;
                }
                break;
            }
            state = STATE_IDLE;
            return;
        case 3:
            if (StageScene.cameraX > targetX) {
                context.scroll(-speed, 0);
                return;
            }
            state = STATE_IDLE;
            return;
        case 4:
            if (StageScene.cameraY > targetY) {
                context.scroll(0, -speed);
                return;
            }
            state = STATE_IDLE;
            return;
        case 5:
            if (StageScene.cameraX < targetX && StageScene.cameraY < targetY) {
                context.scroll(speed, speed);
                return;
            }
            state = STATE_IDLE;
            return;
        case 6:
            if (StageScene.cameraX < targetX && StageScene.cameraY > targetY) {
                context.scroll(speed, -speed);
                return;
            }
            state = STATE_IDLE;
            return;
        case 7:
            if (StageScene.cameraX > targetX && StageScene.cameraY < targetY) {
                context.scroll(-speed, speed);
                return;
            }
            state = STATE_IDLE;
            break;
        case 8:
            if (StageScene.cameraX > targetX && StageScene.cameraY > targetY) {
                context.scroll(-speed, -speed);
                return;
            }
            state = STATE_IDLE;
            return;
        default:
            break;
        }
    }

    /**
     * 设置角色朝向：type=0 针对主角（id 10）或脚本 NPC，
     * type=1 优先针对上下文中的 NPC，找不到时针对 sprites。
     */
    private final void setSpriteAnim(int energy, int type, int dir) {
        switch (type) {
        case 0:
            if (energy == 10) {
                context.player.setDirection(dir);
                break;
            }
            for (int i = 0; i < scriptSprites.length; i++) {
                if (scriptSprites[i] != null
                 && scriptSprites[i].getId() == energy) {
                    scriptSprites[i].setDirection(dir);
                }
            }
            break;
        case 1:
            // findNpc is called a second time to turn the NPC it found. Registered NPCs are
            // searched only when the context has no NPC with that id.
            if (context.findNpc(energy) != null) {
                context.findNpc(energy).setDirection(dir);
                break;
            }
            for (int i = 0; i < sprites.size(); i++) {
                if (((Npc) sprites.elementAt(i)).getId() == energy)
                    ((Npc) sprites.elementAt(i)).setDirection(dir);
            }
            break;
        default:
            break;
        }
        // The state goes idle for every type, so roles_turn can call this once per role inside its
        // loop.
        state = STATE_IDLE;
    }

    /** bind_film：加载电影数据 */
    private final void bindFilm(int filmId) {
        // The film is held in a static field, so it is shared by every `NpcWalker`.
        NpcWalker.currentFilm = Film.load(filmId);
        state = STATE_IDLE;
        // Garbage collection is requested right after the new film is stored.
        System.gc();
    }

    /** add_fellow：创建脚本 NPC 并加入渲染队列 */
    private final void addNpc(int energy, int x, int y, int dir) {
        // energy is passed as the NPC id. loadResources runs before npcData, position and
        // direction are set.
        NpcWalker npc = new NpcWalker(context, energy);
        npc.loadResources();
        npc.npcData = NpcData.forId(energy);
        npc.setPosition(x, y);
        npc.setDirection(dir);
        // The NPC takes the slot at scriptNpcCount, which removeNpc resets to the first free slot.
        scriptSprites[scriptNpcCount] = npc;
        scriptNpcCount++;
        context.map.tiles.addSpriteDefault(npc);
        state = STATE_IDLE;
    }

    /** 把 addNpc 时加入的 scriptSprites[] 挪出 + 从渲染队列拿掉，再把剩余 NPC 向后整理 */
    private final void removeNpc(int energy) {
        NpcWalker removed = null;
        // Every slot holding the id is cleared, but only the last match found is disposed and
        // removed from the map layer.
        for (int i = 0; i < scriptSprites.length; i++) {
            if (scriptSprites[i] != null && scriptSprites[i].getId() == energy) {
                removed = scriptSprites[i];
                scriptSprites[i] = null;
            }
        }
        // An unknown id changes nothing and simply ends the command.
        if (removed == null) {
            state = STATE_IDLE;
            return;
        }
        removed.dispose();
        context.map.tiles.removeSprite(removed);
        // Each pass moves non-null slots toward index 0, so afterwards all NPCs are packed at the
        // front. Their order can change: for example, [a, null, b] ends as [b, a, null].
        for (int j = scriptSprites.length - 1; j >= 0; j--) {
            for (int i = scriptSprites.length - 1; i > 0; i--) {
                if (scriptSprites[i] != null) {
                    NpcWalker temp = scriptSprites[i];
                    scriptSprites[i] = scriptSprites[i - 1];
                    scriptSprites[i - 1] = temp;
                }
            }
        }
        // The count ends up as the first empty index. For example, [a, null, null] gives 1.
        for (int i = 0; i < scriptSprites.length; i++) {
            if (scriptSprites[i] == null) {
                scriptNpcCount = i;
                break;
            }
        }
        state = STATE_IDLE;
    }

    /** activeNpc 沿固定路径走动，走完回到 SUB_NONE */
    private final void walkActiveNpc() {
        activeNpc.update();
        activeNpc.setActionState((byte) 5);
        // The path is fixed at two points, and followPath returning true ends the walk.
        if (activeNpc.followPath(new int[][]{{130, 100}, {200, 100}})) {
            subState = SUB_NONE;
            state = STATE_IDLE;
        }
    }

    /** activeNpc 从 (moveX, moveY) 单步走向固定目标 */
    private final void stepActiveNpc() {
        activeNpc.update();
        activeNpc.setActionState((byte) 5);
        // The targets here are constants rather than script arguments; axis 0 or 1 is chosen by
        // the same test used for the player.
        if (activeNpc.isMostlyHorizontal(moveX, moveY, 10, 10)) {
            if (activeNpc.stepToward(moveX, moveY, 10, 10, 0)) {
                state = STATE_IDLE;
                subState = SUB_NONE;
                return;
            }
        } else if (activeNpc.stepToward(moveX, moveY, 15, 10, 1)) {
            state = STATE_IDLE;
            subState = SUB_NONE;
        }
    }

    /**
     * 显示表情：type=0 针对主角（id 10）或脚本 NPC（并记为 activeNpc），
     * type=1 针对 sprites 中的 NPC。
     */
    private final void setFace(int id, int type, int face) {
        switch (type) {
        case 0:
            if (id == 10) {
                context.player.setFace(true, face);
                return;
            }
            // activeNpc becomes the last script NPC with the id. If none matches, activeNpc keeps
            // its earlier value, and that NPC then gets the face.
            for (int i = 0; i < scriptSprites.length; i++) {
                if (scriptSprites[i] != null && scriptSprites[i].getId() == id) {
                    activeNpc = scriptSprites[i];
                }
            }
            activeNpc.setFace(true, face);
            return;
        case 1:
            // Every registered NPC with the id shows the face, and each id is written to the log.
            for (int i = 0; i < sprites.size(); i++) {
                if (((Npc) sprites.elementAt(i)).getId() == id) {
                    ((Npc) sprites.elementAt(i)).setFace(true, face);
                    Logger.log("jj:" + ((Npc) sprites.elementAt(i)).getId());
                }
            }
            break;
        default:
            break;
        }
    }

    /** set_all_face：每行为 {id, type, face} */
    private final void setAllFaces(int[][] faces) {
        for (int i = 0; i < faces.length; i++) {
            // Each row goes through setFace, so a type 0 row for a script NPC also changes
            // activeNpc.
            setFace(faces[i][0], faces[i][1], faces[i][2]);
        }
    }

    /** go_to_sence：切换到指定场景 */
    private final void goToScene(int sceneId) {
        // The static mapId is set before changeMap runs, and then the context is put into state 1.
        StageScene.mapId = sceneId;
        context.game.changeMap();
        context.setState(1, -1);
        this.state = STATE_IDLE;
    }

    /** release_film：释放电影数据 */
    private final void releaseFilm() {
        NpcWalker.currentFilm = null;
        state = STATE_IDLE;
        System.gc();
    }

    /** set_talk：停下所有角色并开始对话 */
    private final void startTalk(int talkId) {
        stopAllRoles();
        context.startTalk(talkId);
        state = STATE_IDLE;
    }

    /** set_interluder：进入文字画面 */
    private final void showText(String text) {
        // A new typewriter box replaces any earlier one. paint then draws it in draw mode 2 until
        // a key press or the tick check closes it.
        textBox = new TypewriterText();
        textBox.setText(text, GameUtil.defaultFont, 20, 20, 200, 280);
        state = STATE_TRANSITION;
        drawMode = 2;
        commandId = 0;
    }

    /** add_all_npc：加载一组 NPC 并加入 sprites 与角色层 */
    private final void addAllNpcs(int groupId) {
        // Every NPC in the group is appended to sprites and also added to the map layer.
        Npc[] npcs = Npc.loadFilmNpcs(context, groupId);
        for (int i = 0; i < npcs.length; i++) {
            sprites.addElement(npcs[i]);
            context.map.tiles.addSpriteDefault(npcs[i]);
        }
        state = STATE_IDLE;
    }

    /** npc_walk：选中 NPC 并解析路径（第 1 个参数为 id，其后为路径点），进入 SUB_EFFECT_MOVE */
    private final void prepareNpcWalk(int id) {
        // The last registered NPC with the id is chosen. If nothing matches, slot 0 keeps whatever
        // NPC it held before.
        for (int i = 0; i < this.sprites.size(); i++) {
            if (((Npc) this.sprites.elementAt(i)).getId() == id) {
                pairNpcs[0] = (Npc) this.sprites.elementAt(i);
            }
        }
        // The NPC's finished flag is cleared before the new path is followed; executeNpcPairMove
        // clears it the same way after a pair walk.
        pairNpcs[0].finished = false;
        String[] args = scriptPlayer.args;
        // The loop starts at 1 because `args[0]` is the NPC id; path row i - 1 holds point i.
        int[][] path = new int[args.length - 1][2];
        for (int i = 1; i < args.length; i++) {
            String[] parts = GameUtil.splitString(args[i], "|");
            for (int j = 0; j < parts.length; j++) {
                path[i - 1][j] = Integer.parseInt(parts[j]);
            }
        }
        pathPoints = path;
        subState = SUB_EFFECT_MOVE;
        commandId = 0;
    }

    /** SUB_EFFECT_MOVE 的逐帧步进：pairNpcs[0] 沿 pathPoints 走动 */
    private final void executeNpcWalk() {
        // Unlike the player move, which calls `update()`, the walking NPC calls `stepForward()` on every
        // frame.
        pairNpcs[0].stepForward();
        pairNpcs[0].setActionState((byte) 5);
        if (pairNpcs[0].followPath(pathPoints)) {
            subState = SUB_NONE;
            state = STATE_IDLE;
        }
    }

    /** 隐藏指定 id 的角色（10 为主角） */
    private final void hideRole(int id) {
        // Id 10 hides only the player; any other id is hidden in context.npcs, scriptSprites and
        // sprites alike.
        if (id == 10) {
            context.player.setVisible(false);
        } else {
            if (context.npcs != null) {
                for (int i = 0; i < context.npcs.length; i++) {
                    if (context.npcs[i].getId() == id) {
                        context.npcs[i].setVisible(false);
                    }
                }
            }
            for (int i = 0; i < scriptSprites.length; i++) {
                if (scriptSprites[i] != null && scriptSprites[i].getId() == id) {
                    scriptSprites[i].setVisible(false);
                }
            }
            for (int i = 0; i < sprites.size(); i++) {
                if (((Npc) sprites.elementAt(i)).getId() == id) {
                    ((Npc) sprites.elementAt(i)).setVisible(false);
                }
            }
        }
        state = STATE_IDLE;
    }

    /** hide_all_role：隐藏上下文 NPC 与 sprites 中指定 id 的角色 */
    private final void hideRoles(int[] ids) {
        // Unlike hideRole, this does not search the player or the script NPCs; each id hides every
        // matching context NPC and registered NPC.
        if (context.npcs != null) {
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < context.npcs.length; j++) {
                    if (context.npcs[j].getId() == ids[i]) {
                        context.npcs[j].setVisible(false);
                    }
                }
            }
        }
        if (sprites.size() != 0) {
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < sprites.size(); j++) {
                    if (((Npc) sprites.elementAt(j)).getId() == ids[i]) {
                        ((Npc) sprites.elementAt(j)).setVisible(false);
                    }
                }
            }
        }
        state = STATE_IDLE;
    }

    /**
     * npcs_walk：两个参数各为 "id#x|y#x|y..."，选中两个 NPC 并解析各自路径，
     * 进入 SUB_NPCPAIR_MOVE。
     */
    private final void prepareNpcPairWalk() {
        String[] args = scriptPlayer.args;
        String first = args[0];
        String second = args[1];
        // Each argument splits on "#" into the id and its points. For example, "5#10|20#30|20"
        // gives id 5 and the path {{10, 20}, {30, 20}}.
        String[] parts = GameUtil.splitString(first, "#");
        String[] parts2 = GameUtil.splitString(second, "#");
        int firstId = Integer.parseInt(parts[0]);
        int secondId = Integer.parseInt(parts2[0]);
        int[][] path = new int[parts.length - 1][2];
        int[][] path2 = new int[parts2.length - 1][2];
        for (int i = 1; i < parts.length; i++) {
            String[] point = GameUtil.splitString(parts[i], "|");
            path[i - 1][0] = Integer.parseInt(point[0]);
            path[i - 1][1] = Integer.parseInt(point[1]);
        }
        for (int i = 1; i < parts2.length; i++) {
            String[] point = GameUtil.splitString(parts2[i], "|");
            path2[i - 1][0] = Integer.parseInt(point[0]);
            path2[i - 1][1] = Integer.parseInt(point[1]);
        }
        // Because of the else-if, one NPC fills at most one slot, so if both ids are equal only
        // slot 0 is set.
        for (int i = 0; i < this.sprites.size(); i++) {
            if (((Npc) this.sprites.elementAt(i)).getId() == firstId) {
                pairNpcs[0] = (Npc) this.sprites.elementAt(i);
            } else if (((Npc) this.sprites.elementAt(i)).getId() == secondId) {
                pairNpcs[1] = (Npc) this.sprites.elementAt(i);
            }
        }
        pathPoints = path;
        pathPoints2 = path2;
        subState = SUB_NPCPAIR_MOVE;
        commandId = 0;
    }

    /** SUB_NPCPAIR_MOVE 的逐帧步进：两个 npc 并行执行各自路径（pathPoints 给 pairNpcs[0]，
     *  pathPoints2 给 pairNpcs[1]）。两边都走完后 finished 置 false，回到 SUB_NONE。 */
    private final void executeNpcPairMove() {
        pairNpcs[0].stepForward();
        pairNpcs[1].stepForward();
        pairNpcs[0].setActionState((byte) 5);
        pairNpcs[1].setActionState((byte) 5);
        // Both followPath calls run on every frame, even after one NPC has arrived, and the
        // command ends only when both return true on the same frame.
        boolean done1 = pairNpcs[0].followPath(pathPoints);
        boolean done2 = pairNpcs[1].followPath(pathPoints2);
        if (done1 && done2) {
            pairNpcs[0].finished = false;
            pairNpcs[1].finished = false;
            subState = SUB_NONE;
            state = STATE_IDLE;
        }
    }

    /** set_npcs_pos：每个参数为 "id|x|y" */
    private final void setNpcPositions() {
        String[] args = scriptPlayer.args;
        for (int i = 0; i < args.length; i++) {
            String[] parts = GameUtil.splitString(args[i], "|");
            // Every registered NPC matching the id is moved, and the id is parsed again for each
            // comparison.
            for (int j = 0; j < this.sprites.size(); j++) {
                if (((Npc) this.sprites.elementAt(j)).getId() == Integer.parseInt(parts[0])) {
                    ((Npc) this.sprites.elementAt(j)).setPosition(Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2]));
                }
            }
        }
        state = STATE_IDLE;
    }

    /** show_npcs：显示 sprites 与上下文 NPC 中指定 id 的角色 */
    private final void showSpritesByIds() {
        String[] ids = scriptPlayer.args;
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < sprites.size(); j++) {
                if (((Npc) sprites.elementAt(j)).getId()
                    == Integer.parseInt(ids[i])) {
                    ((Npc) sprites.elementAt(j)).setVisible(true);
                }
            }
            // Each id is shown in both sprites and context.npcs; the loop condition skips a null
            // context.npcs.
            for (int j = 0; context.npcs != null && j < context.npcs.length; j++) {
                if (context.npcs[j].getId() == Integer.parseInt(ids[i])) {
                    context.npcs[j].setVisible(true);
                }
            }
        }
        state = STATE_IDLE;
    }

    /** fight_boss：设置 Boss 战并进入战斗 */
    private final void fightBoss(int bossId, int level) {
        // The boss is queued before startFight is called.
        FightScene.queueMonster(bossId, level);
        context.game.startFight();
    }
}
