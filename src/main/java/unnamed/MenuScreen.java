/*
 * Runs the title menu as a state machine keyed on the static state field. paint, keyPressed,
 * pointerPressed and update each switch on that field to draw or drive the intro, the main menu,
 * help pages, options, a link list and three dialogs. enter loads music, images and panels at step
 * 0 and returns true only at step 2, so a stepping loader makes three calls. Picking item 0 clears
 * Logger.unlocks and sets state 2, which the next update turns into a scene switch. resetToMenu
 * returns every sub-screen to state 1, and release drops images that drawOptions and drawButtons
 * later reload lazily.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements unnamed.GameState {
    /**
     * Created in enter and shared by states 3 and 4, which load different page sets into it.
     */
    public HelpScreen helpScreen;
    /**
     * Static, so it outlives any single MenuScreen; enter skips the intro only when it is already
     * 1. Values handled: 1 main menu, 2 start a game, 3 and 4 help pages, 5 options, 6 help panel,
     * 8 intro, 9 links, 10 to 12 dialogs; -1, 0 and 7 only draw, count or do nothing.
     */
    public static int state;
    /**
     * Offset returned by MainScreen.drawBlinkCursor and passed back to it on the next frame.
     */
    private int scrollOffset;
    private int frameCounter;
    /**
     * Index of the last of the six menuItems; the selection wraps between 0 and this value.
     */
    private int lastItem = 5;
    private String[] menuItems;
    private boolean highlighted;
    private int selectedItem;
    private boolean showTitle;
    private int optionPage;
    private Image backgroundImage;
    private Image buttonImage;
    private Image itemImage;
    private IntroPanel introPanel;
    private TitleBar titlePanel;
    /**
     * Loaded the first time any of the three dialogs is drawn and kept afterwards; release does
     * not clear it.
     */
    private Image exitBackground;
    public String tipText;
    private int textScroll;
    public String[] linkNames;
    private HelpPanel helpPanel;
    /**
     * Index into both linkNames and MainMIDlet.url, kept within 0 to 4 by handleLinkKey.
     */
    private int selectedLink;

    /**
     * Sets only strings; images and panels are created later, in enter or on first use.
     */
    public MenuScreen() {
        exitBackground = null;
        linkNames = new String[]{"\u5251\u4fa0\u5947\u7f18", "\u5723\u6597\u58eb\u661f\u77e2",
                "\u50b2\u5251\u6c5f\u6e56-\u5b64\u72ec\u6c42\u8d25", "\u592a\u7a7a\u673a\u52a8\u6218\u58eb",
                "\u5723\u6597\u58eb\u7d2b\u9f99-\u6700\u7ec8\u5723\u57df"};
        tipText = "\u6e29\u99a8\u63d0\u793a\uff1a\u514d\u8d39\u4e0b\u8f7d\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u6e38\u620f\u8fc7\u7a0b\u4e2d\u4f1a\u6536\u53d6\u90e8\u5206\u529f\u80fd\u8d39\uff0c\u5177\u4f53\u8d44\u8d39\u6e38\u620f\u4e2d\u4f1a\u63d0\u793a\u786e\u8ba4\uff01";
    }

    @Override
    public final void update() {
        // Only states 2 and 8 do work here; every other state is driven by keys and paint.
        switch (state) {
            case -1:
                break;
            case 1:
                break;
            case 2:
                // Sets gameStage 1 so LoadingScreen prepares gameData, switches to scene 2, and
                // moves to state 1 at once so the switch runs only once and a later enter skips
                // the intro.
                GameView.gameStage = 1;
                GameView.switchScene(2);
                state = 1;
                break;
            case 6:
                break;
            case 8:
                // Ticks the intro until it reports finished, then falls back to the
                // main menu.
                if (!introPanel.finished) {
                    introPanel.tick();
                } else {
                    state = 1;
                }
                break;
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        switch (MenuScreen.state) {
            case -1:
                graphics.drawImage(backgroundImage, 0, 0, 0);
                drawMenuItems(graphics, highlighted, showTitle);
                return;
            case 0:
                // State 0 draws nothing and only counts frames.
                frameCounter++;
                return;
            case 1:
                // Fills the area around the background image, which is then centred: a 200 by 280
                // image lands at (20, 20).
                graphics.setColor(1380203);
                graphics.fillRect(0, 0, 240, 320);
                graphics.drawImage(backgroundImage, (240 - backgroundImage.getWidth()) / 2, (320 - backgroundImage.getHeight()) / 2, 0);
                drawMenuItems(graphics, true, true);
                return;
            case 2:
            default:
                return;
            case 3:
                helpScreen.render(graphics);
                return;
            case 4:
                helpScreen.render(graphics);
                return;
            case 5:
                drawOptions(graphics);
                return;
            case 6:
                // Drawn only while the panel exists; resetToMenu sets it to null.
                if (helpPanel != null) {
                    helpPanel.paint(graphics);
                    return;
                }
                return;
            case 7:
                return;
            case 8:
                introPanel.paint(graphics);
                return;
            case 9:
                drawLinks(graphics);
                return;
            case 10:
                drawExitDialog(graphics);
                return;
            case 11:
                drawMoreGamesDialog(graphics);
                return;
            case 12:
                drawQuitDialog(graphics);
        }
    }

    private void drawExitDialog(Graphics graphics) {
        // The current colour is saved here and restored at the end, so callers see no change.
        int previousColor = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        if (exitBackground == null) {
            // Loaded once and shared with the other two dialogs.
            exitBackground = GameUtil.loadImage("/bin/last.png");
        }
        graphics.drawImage(exitBackground, 0, 0, 0);
        // x centres four glyphs of that width and adds 3; with 16-pixel glyphs it is (240 - 64) /
        // 2 + 3 = 91.
        graphics.drawString("\u786e\u8ba4\u9000\u51fa", (240 - GameUtil.defaultFont.stringWidth("\u51fa") * 4) / 2 + 3, 160, 0);
        // Both bottom labels sit one line height plus 2 above the bottom edge; the right one ends
        // 6 pixels from the right edge.
        graphics.drawString("\u5426", 6, 320 - GameUtil.lineSpacing - 2, 0);
        graphics.drawString("\u662f", 240 - GameUtil.defaultFont.stringWidth("\u5426") - 3 - 3, 320 - GameUtil.lineSpacing - 2, 0);
        graphics.setColor(previousColor);
    }

    private void drawMoreGamesDialog(Graphics graphics) {
        if (exitBackground == null) {
            exitBackground = GameUtil.loadImage("/bin/last.png");
        }
        int previousColor = graphics.getColor();
        graphics.setColor(263172);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(exitBackground, 0, 0, 0);
        graphics.setColor(16777215);
        int charWidth = GameUtil.defaultFont.stringWidth("\u66f4");
        // Both lines centre six glyph widths and add 3.
        graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", (240 - charWidth * 6) / 2 + 3, 120, 0);
        graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", (240 - charWidth * 6) / 2 + 3, 145, 0);
        graphics.drawString("  ", (240 - charWidth * 6) / 2, 175, 0);
        graphics.drawString("\u786e\u8ba4", 12, 320 - GameUtil.lineSpacing - 2, 0);
        // The right label ends 12 pixels from the right edge.
        graphics.drawString("\u9000\u51fa", 240 - GameUtil.defaultFont.stringWidth("\u9000\u51fa") - 3 - 3 - 3 - 3, 320 - GameUtil.lineSpacing - 2, 0);
        graphics.setColor(previousColor);
    }

    private void drawQuitDialog(Graphics graphics) {
        int previousColor = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (exitBackground == null) {
            exitBackground = GameUtil.loadImage("/bin/last.png");
        }
        graphics.drawImage(exitBackground, 0, 0, 0);
        graphics.setColor(16777215);
        int charWidth = GameUtil.defaultFont.stringWidth("\u94fe");
        // The two lines are centred on six and five glyph widths, the second nudged 2 pixels left.
        graphics.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", (240 - charWidth * 6) / 2, 115, 0);
        graphics.drawString("\u5e76\u6fc0\u6d3b\u8054\u7f51", (240 - charWidth * 5) / 2 - 2, 160, 0);
        graphics.drawString("\u786e\u5b9a", 6, 320 - GameUtil.lineSpacing - 2, 0);
        graphics.drawString("\u8fd4\u56de", 240 - GameUtil.defaultFont.stringWidth("\u8fd4\u56de") - 3 - 3, 320 - GameUtil.lineSpacing - 2, 0);
        graphics.setColor(previousColor);
    }

    @Override
    public final boolean keyPressed(int keyCode) {
        // Only states 1, 3 to 6 and 9 to 12 react to keys; the result is always false.
        switch (MenuScreen.state) {
            case 1:
                MenuScreen.this.handleMenuKey(keyCode);
                break;
            case 3:
            case 4:
                // A result of 1 from the help screen means leaving it.
                if (MenuScreen.this.helpScreen.handleKey(keyCode) == 1) {
                    MenuScreen.this.resetToMenu();
                }
                break;
            case 5:
                MenuScreen.this.handleOptionKey(keyCode);
                break;
            case 6:
                if (helpPanel.handleKey(keyCode) == 1) {
                    MenuScreen.this.resetToMenu();
                }
                break;
            case 9:
                MenuScreen.this.handleLinkKey(keyCode);
                break;
            case 10:
                switch (keyCode) {
                    // In state 10, key 17 goes back to the menu and key 18 moves on to the state
                    // 11 dialog.
                    case 17:
                        MenuScreen.this.resetToMenu();
                        break;
                    case 18:
                        state = 11;
                }
                break;
            case 11:
                switch (keyCode) {
                    case 17:
                        try {
                            // Key 17 exits the game and then makes a platform request, only
                            // printing a ConnectionNotFoundException; key 18 just exits.
                            GameView.exitGame();
                            MainMIDlet.midlet.platformRequest("   ");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 18:
                        GameView.exitGame();
                }
                break;
            case 12:
                switch (keyCode) {
                    // State 12: key 17 exits with the same platform request, key 18 returns to the
                    // menu.
                    case 17:
                        try {
                            GameView.exitGame();
                            MainMIDlet.midlet.platformRequest("   ");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 18:
                        MenuScreen.this.resetToMenu();
                }
                break;
        }
        return false;
    }

    private void resetToMenu() {
        // Setting helpPanel to null makes runMenuAction build a new one next time, and the gc call
        // lets its memory be reclaimed.
        helpPanel = null;
        state = 1;
        Runtime.getRuntime().gc();
    }

    @Override
    public final boolean keyReleased(int keyCode) {
        return false;
    }

    @Override
    public final boolean pointerPressed(int x, int y) {
        // Only states 3 to 6 accept taps.
        switch (MenuScreen.state) {
            case 3:
            case 4:
            case 5:
            case 6:
                // Tap on the "back" label in the lower right corner
                if (x > 230 - GameUtil.defaultFont.stringWidth("\u8fd4\u56de") && x < 230 && y > 315 - GameUtil.defaultFont.getHeight() && y < 315) {
                    MenuScreen.this.resetToMenu();
                }
        }
        return false;
    }

    private void handleMenuKey(int keyCode) {
        // Keys 13 and 15 step back and keys 14 and 16 step forward, both wrapping: back from 0
        // gives 5, forward from 5 gives 0. Key 19 runs the selected item and other keys are
        // ignored.
        switch (keyCode) {
            case 13:
            case 15:
                if (selectedItem - 1 < 0) {
                    selectedItem = lastItem;
                } else {
                    --selectedItem;
                }
                break;
            case 14:
            case 16:
                if (selectedItem + 1 > lastItem) {
                    selectedItem = 0;
                } else {
                    ++selectedItem;
                }
                break;
            default:
                if (keyCode != 19) break;
                runMenuAction(selectedItem);
        }
    }

    private void runMenuAction(int item) {
        switch (item) {
            case 0:
                // Every entry of Logger.unlocks is zeroed before a new game; the scene switch
                // itself happens in update.
                for (int i = 0; i < Logger.unlocks.length; ++i) {
                    Logger.unlocks[i] = 0;
                }
                state = 2;
                break;
            case 1:
                if (helpPanel == null) {
                    // Built once and reused until resetToMenu clears it.
                    helpPanel = new HelpPanel();
                    helpPanel.init(1);
                }
                state = 6;
                break;
            case 2:
                state = 12;
                break;
            case 3:
                // Items 3 and 4 share helpScreen, loading page set 1 or 0 and entering state 4 or
                // 3.
                state = 4;
                helpScreen.loadPages(1);
                break;
            case 4:
                state = 3;
                helpScreen.loadPages(0);
                break;
            case 5:
                state = 10;
        }
    }

    private void drawMenuItems(Graphics graphics, boolean highlight, boolean withTitle) {
        // Only the selected item is drawn, 1.5 glyph widths plus 2 left of x 120 in a box ten
        // glyphs wide; with 16-pixel glyphs that is x 94 and width 160. Item 2 passes 16712200
        // instead of 255 as its second colour.
        scrollOffset = MainScreen.drawBlinkCursor(graphics, 30, 210, 280, itemImage, scrollOffset);
        if (selectedItem != 2) {
            GameUtil.drawOutlinedText(graphics, 16777215, 255, menuItems[selectedItem], 120 - GameUtil.defaultFont.stringWidth("\u8fd8") * 3 / 2 - 2, 280, GameUtil.defaultFont.stringWidth("\u8fd8") * 10, 20, 0);
        } else {
            GameUtil.drawOutlinedText(graphics, 16777215, 16712200, menuItems[selectedItem], 120 - GameUtil.defaultFont.stringWidth("\u8fd8") * 3 / 2 - 2, 280, GameUtil.defaultFont.stringWidth("\u8fd8") * 10, 20, 0);
        }
    }

    @Override
    public final boolean enter(int step) {
        // Step 0 does all the loading, step 1 does nothing, and any other step returns true, so a
        // loader counting up from 0 stops after step 2.
        switch (step) {
            case 0:
                if (Logger.musicEnabled) {
                    GameView.playMusic("/res/menu.mid");
                }
                introPanel = new IntroPanel();
                helpScreen = new HelpScreen(GameView.gameData);
                backgroundImage = GameUtil.loadImage("/res/menu/back1.png");
                // Logger.frame is shared and created only once.
                if (Logger.frame == null) {
                    Logger.frame = new MenuFrame();
                }
                menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u4ed9\u8def\u91cd\u6e38", "\u66f4\u591a\u6e38\u620f",
                        "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u79bb\u5f00\u6e38\u620f"};
                itemImage = GameUtil.loadImage("/res/ui/item.png");
                // If state is already 1, as after a game was started, the intro is skipped;
                // otherwise state 8 plays it.
                if (state != 1) {
                    state = 8;
                }
                return false;
            case 1:
                return false;
        }
        return true;
    }

    @Override
    public final void release() {
        // Drops the images and the title bar; drawOptions and drawButtons reload theirs on demand,
        // but backgroundImage and itemImage are loaded again only by enter.
        GameView.stopMusic();
        titlePanel = null;
        buttonImage = null;
        itemImage = null;
        backgroundImage = null;
        System.gc();
    }

    private void drawOptions(Graphics graphics) {
        // The title bar is built and set up once, on the first options paint.
        if (titlePanel == null) {
            titlePanel = new TitleBar();
            titlePanel.setBounds(5, 5, 230, 30);
            titlePanel.setTitleImage(GameUtil.loadImage("/res/ui/optitle.png"), 0, 3, 1);
            titlePanel.titleStyle = 2;
        }
        // Full-screen black box, then the title and only the right-hand button.
        Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
        titlePanel.paint(graphics);
        drawButtons(graphics, false, true);
    }

    private void drawButtons(Graphics graphics, boolean showLeft, boolean showRight) {
        if (buttonImage == null) {
            buttonImage = GameUtil.loadImage("/res/ui/button.png");
        }
        if (showLeft) {
            // Each side draws half the image width; the left passes 0 and anchors bottom-left at
            // (5, 315), the right passes 1 and anchors bottom-right at (235, 315).
            GameUtil.drawImageTile(graphics, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (showRight) {
            GameUtil.drawImageTile(graphics, buttonImage, 235, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void handleOptionKey(int keyCode) {
        switch (keyCode) {
            case 15:
            case 16:
                // Keys 15 and 16 flip optionPage between 0 and 1; key 18 goes back to the menu.
                optionPage = optionPage == 0 ? 1 : 0;
                break;
            default:
                if (keyCode != 18) break;
                resetToMenu();
        }
    }

    private void drawLinks(Graphics graphics) {
        Logger.frame.drawBlackBox(graphics, 0, 0, 240, 320);
        graphics.setColor(16777215);
        for (int i = 0; i < linkNames.length; ++i) {
            if (i == selectedLink) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }
            graphics.drawString(linkNames[i], 10, 2 + i * 12, 0);
        }
        drawTip(graphics, tipText);
        drawButtons(graphics, true, true);
    }

    private void handleLinkKey(int keyCode) {
        switch (keyCode) {
            case 13:
                // Wraps within 0 to 4, the five entries of linkNames.
                if (selectedLink <= 0) {
                    selectedLink = 4;
                    break;
                }
                --selectedLink;
                break;
            case 14:
                if (selectedLink >= 4) {
                    selectedLink = 0;
                    break;
                }
                ++selectedLink;
                break;
            case 17:
            case 19:
                try {
                    // Exits the game and requests MainMIDlet.url at the selected index, so that
                    // array needs at least five entries.
                    GameView.exitGame();
                    MainMIDlet.midlet.platformRequest(MainMIDlet.url[selectedLink]);
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                resetToMenu();
        }
    }

    // Scrolls the tip text and starts over once the whole text has passed
    private void drawTip(Graphics graphics, String string) {
        int scrollLength;
        // drawWrappedText returns a scroll length; while it is positive, textScroll rises by one
        // per frame and jumps to -70 on reaching it, so with length 150 it goes 149, then -70. A
        // result of 0 or less leaves textScroll unchanged.
        if ((scrollLength = GameUtil.drawWrappedText(graphics, string, 10, 160, 220, 100, 16777215, textScroll)) > 0) {
            ++textScroll;
            if (textScroll >= scrollLength) {
                textScroll = -70;
            }
        }
    }
}
