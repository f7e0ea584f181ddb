/*
 * Shows a transition screen while the next scene loads on a worker thread. paint first calls
 * drawFade, which grows black blocks over a grid of 16-pixel cells for eight paints. Once that
 * finishes, paint draws alternating text and calls enter, which starts the loader thread only
 * once. The thread releases GameView.previousScene, prepares or drops gameData depending on
 * GameView.gameStage, then calls nextScene.enter with rising step numbers until it returns true,
 * and sets the volatile loaded flag. update polls that flag on the game thread, restores the scene
 * and resets this object through release so it can be reused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements unnamed.GameState {
    /**
     * Set from GameUtil.randomBelow(3); drawFade handles 0 as growing squares, 1 as widening
     * columns and 2 as thickening rows.
     */
    private int fadeStyle;
    private int loadStep;
    /**
     * Written by the loader thread and read by update on the game thread, which is why it is
     * volatile.
     */
    private volatile boolean loaded;
    private boolean started;
    private int tick;
    /**
     * Half the side of each growing block; it counts paints during the fade and is zeroed when the
     * fade ends.
     */
    private int fadeStep;
    /**
     * fadeDone stops drawFade from growing the blocks, and transitionDone switches paint to the
     * text view; both are set at the same moment.
     */
    private boolean fadeDone;
    private boolean transitionDone;

    public LoadingScreen() {
        started = false;
        String[] tips = new String[]{"\u6e38\u620f\u4e2d\u7684#\u5b9d\u7bb1$\u53ef\u4ee5\u5f00\u51fa\u5f88\u591a\u597d\u4e1c\u897f,\u5305\u62ec#\u6cd5\u5b9d$\u54e6\u3002",
                "\u6e38\u620f\u4e2d\u7684#\u953b\u9020\u5408\u6210$\u529f\u80fd\u5f88\u5f3a\u5927,\u591a\u591a\u53bb\u6536\u96c6#\u6750\u6599$\u5427\u3002",
                "\u5f53#\u6280\u80fd\u5347\u7ea7$\u5230\u4e00\u5b9a\u7a0b\u5ea6\u80fd\u591f\u5b66\u4e60\u5230#\u65b0\u7684\u66f4\u5f3a\u5927\u7684\u6280\u80fd$\u3002",
                "\u6e38\u620f\u4e2d\u6709\u4e00\u4e9b\u5e26\u6709#\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5$,\u5f88\u597d\u5f88\u5f3a\u5927\u3002",
                "\u5728\u6e38\u620f\u4e2d\u8981\u8bb0\u5f97\u53ca\u65f6#\u4fdd\u5b58\u6e38\u620f$\u54e6,\u4e0d\u7136\u89d2\u8272\u6b7b\u4ea1\u5c31\u6cea\u6d41\u6ee1\u9762\u4e86\u3002",
                "#\u602a\u7269\u7684\u6280\u80fd$\u5bf9\u73a9\u5bb6\u9020\u6210\u5f88\u5927\u7684\u4f24\u5bb3,\u6240\u4ee5#\u6839\u9aa8$\u5f88\u91cd\u8981\u54e6\u3002",
                "\u5f53#9\u79cd\u6cd5\u5b9d\u96c6\u9f50\u540e$,\u80fd\u591f\u5b66\u4e60\u5230\u5f88\u5f3a\u5927\u7684\u6280\u80fd\u3002",
                "#\u6280\u80fd\u5347\u7ea7$\u8ddf#\u6280\u80fd\u7684\u4f7f\u7528\u6b21\u6570$\u6709\u5173\uff0c\u8981\u60f3#\u63d0\u5347\u6280\u80fd\u7b49\u7ea7$\u8bf7\u5728\u6218\u6597\u4e2d#\u591a\u4f7f\u7528\u6280\u80fd$\u3002",
                "#\u4eba\u7269$\u7684#\u52a0\u70b9$\u76f8\u5f53#\u91cd\u8981$\uff0c#\u5408\u7406\u5206\u914d\u70b9\u6570$\u6709\u52a9\u4e8e\u961f\u4f0d\u5728\u6218\u6597\u4e2d#\u53d6\u5f97\u80dc\u5229$\u3002",
                "#BOSS\u6218$\u4e2d\u4f1a\u6709#\u6218\u6597\u63d0\u793a$\uff0c\u6ce8\u610f\u7559\u610f\uff0c#\u5ffd\u7565$\u5b83\u7684\u8bdd\u5f88\u53ef\u80fd#\u65e0\u6cd5\u51fb\u8d25BOSS$\u3002"};
        fadeStyle = GameUtil.randomBelow(3);
        GameUtil.randomBelow(7);
    }

    @Override
    public final boolean enter(final int step) {
        // After the fade, paint calls enter on every frame, so this flag makes every call after
        // the first return false without starting another thread.
        if (started) {
            return false;
        }
        started = true;
        // Loads the next scene in the background while the loading text is shown
        new Thread(){

            @Override
            public final void run() {
                // The old scene is released and System.gc runs before anything new is loaded.
                if (GameView.previousScene != null) {
                    GameView.previousScene.release();
                }
                GameView.previousScene = null;
                System.gc();
                switch (GameView.gameStage) {
                    case 1: {
                        // Stage 1 prepares gameData step by step: loadStep counts 0, 1, 2 and so
                        // on until enter reports done, then goes back to 0 so nextScene also
                        // starts at step 0.
                        while (!GameView.gameData.enter(LoadingScreen.this.loadStep)) {
                            LoadingScreen.this.loadStep++;
                        }
                        LoadingScreen.this.loadStep = 0;
                        break;
                    }
                    case 2: {
                        // Stage 2 drops gameData instead of loading it.
                        GameView.gameData = null;
                        break;
                    }
                }
                // Same stepping for the next scene; with MenuScreen.enter, steps 0 and 1 return
                // false and step 2 returns true, so this loop makes three calls.
                while (!GameView.nextScene.enter(LoadingScreen.this.loadStep)) {
                    LoadingScreen.this.loadStep++;
                }
                // Set last, after every enter call has returned, so update never swaps scenes
                // halfway through a load.
                LoadingScreen.this.loaded = true;
            }
        }.start();
        return true;
    }

    @Override
    public final void update() {
        // tick rises by 2 per update and paint alternates the text on tick % 3: ticks 0 and 6 draw
        // the shorter string, ticks 2 and 4 the longer one.
        tick += 2;
        if (loaded) {
            // When loading has finished, the loaded scene is restored and this screen resets
            // itself for the next load.
            GameView.restoreScene();
            LoadingScreen.this.release();
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        // The text is drawn only once the fade has covered the screen.
        if (!transitionDone) {
            drawFade(graphics);
            return;
        }
        graphics.fillRect(0, 0, 240, 320);
        if (tick % 3 == 0) {
            GameUtil.drawOutlinedText(graphics, 0, 16777215, "\u52a0\u8f7d\u4e2d\u3002", 90, 270, 100, 20, 0);
        } else {
            GameUtil.drawOutlinedText(graphics, 0, 16777215, "\u52a0\u8f7d\u4e2d\u3002\u3002\u3002", 90, 270, 100, 20, 0);
        }
        // Starts the loader thread on the first paint after the fade; later calls return at once
        // because started is set.
        enter(0);
    }

    @Override
    public final void release() {
        // Clears every flag and counter and picks fadeStyle again, so the next load can play a
        // different transition.
        fadeStyle = GameUtil.randomBelow(3);
        GameUtil.randomBelow(7);
        loadStep = 0;
        loaded = false;
        started = false;
        tick = 0;
        fadeDone = false;
        transitionDone = false;
    }

    @Override
    public final boolean keyPressed(int keyCode) {
        // Input is ignored while loading.
        return false;
    }

    @Override
    public final boolean keyReleased(int keyCode) {
        return false;
    }

    @Override
    public final boolean pointerPressed(int x, int y) {
        return false;
    }

    /**
     * Called once per paint until the fade ends. Each cell of a 16 by 21 grid of 16-pixel cells,
     * which spans 256 by 336 and so covers the 240 by 320 screen, gets a black rectangle centred
     * on the cell.
     */
    public final void drawFade(Graphics graphics) {
        graphics.setColor(0);
        // fadeStep stops counting once the fade is done.
        if (!fadeDone) {
            ++fadeStep;
        }
        switch (fadeStyle) {
            case 0: {
                if (fadeDone) break;
                for (int row = 20; row >= 0; --row) {
                    for (int col = 15; col >= 0; --col) {
                        // Squares grow from each cell centre; at fadeStep 3 the cell at column 0,
                        // row 0 gets a 6 by 6 square at (5, 5).
                        graphics.fillRect(col * 16 + 8 - fadeStep, row * 16 + 8 - fadeStep, fadeStep << 1, fadeStep << 1);
                    }
                }
                // At fadeStep 8 the side reaches 16, a full cell, so the grid is solid black and
                // the fade completes after eight paints.
                if ((fadeStep << 1) < 16) break;
                fadeStep = 0;
                fadeDone = true;
                transitionDone = true;
                break;
            }
            case 1: {
                if (fadeDone) break;
                for (int row = 20; row >= 0; --row) {
                    for (int col = 15; col >= 0; --col) {
                        // Same growth across, but every rectangle is 320 high, so black columns
                        // widen.
                        graphics.fillRect(col * 16 + 8 - fadeStep, row * 16 + 8 - fadeStep, fadeStep << 1, 320);
                    }
                }
                if ((fadeStep << 1) < 16) break;
                fadeStep = 0;
                fadeDone = true;
                transitionDone = true;
                break;
            }
            case 2: {
                if (fadeDone) break;
                for (int row = 20; row >= 0; --row) {
                    for (int col = 15; col >= 0; --col) {
                        // Rectangles 480 wide, so horizontal bands thicken instead.
                        graphics.fillRect(col * 16 + 8 - fadeStep, row * 16 + 8 - fadeStep, 480, fadeStep << 1);
                    }
                }
                if ((fadeStep << 1) < 16) break;
                fadeStep = 0;
                fadeDone = true;
                transitionDone = true;
            }
        }
        if (fadeDone) {
            // Enables GameView updates once the screen is black; this call repeats on every later
            // paint.
            GameView.setUpdateEnabled(true);
        }
    }
}
