/*
 * Draws a framed option list with a cursor image and turns keys into cursor moves or a confirm
 * callback. Type 0 uses the main background and wraps the cursor over 7 entries. Type 1 uses the
 * fight background and wraps over 2. handleKeyPress returns 1 for a key it handled and 0
 * otherwise, including whenever the menu is hidden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 选项菜单，显示主菜单和战斗菜单的选项列表。
public final class OptionMenu extends BasePanel {
    // 菜单选项点击回调
    private MenuListener host;
    // 菜单类型（0=主菜单，1=战斗菜单）
    private int menuType;
    // 菜单背景图
    private Image background;
    // 选项光标图
    private Image cursor;

    // 创建选项菜单（3参）
    public OptionMenu(MenuListener listener, String[] items, int type) {
        // The listener receives the selectedIndex index when the confirm key is pressed.
        host = listener;
        menuType = type;
        x = 120; // 显示位置
        y = 160;
        // Types other than 0 and 1 load no background.
        switch (type) {
            case 0: {
                background = GameUtil.loadImage("/res/ui/menuUi.png");
                break;
            }
            case 1: {
                background = GameUtil.loadImage("/res/ui/fightUI.png");
                break;
            }
        }
        // The cursor is a 9x13 slice taken at x 9 of this image.
        cursor = GameUtil.loadImage("/res/ui/item.png");
    }

    // 绘制菜单
    public final void paintPanel(Graphics g) {
        // Key polling is turned off on every paint, even while the menu is hidden.
        GameView.setKeyPollEnabled(false);
        if (visible) {
            drawMenu(g);
        }
    }

    // 渲染菜单背景和选项
    private final void drawMenu(Graphics g) {
        int itemSpacing = 0;
        if (menuType == 0) { // 主菜单
            // The frame is the background size plus margins. The cursor y is 100 + h/7 +
            // selectedIndex*15 + 5, so h=70 and index 2 give 145.
            Logger.frame.drawBox(g, 87, 110, background.getWidth() + 19, background.getHeight() + 14);
            g.drawImage(background, 98, 80 + background.getHeight() / 7 + 24, 0);
            g.drawRegion(cursor, 9, 0, 9, 13, 0, 92,
                100 + background.getHeight() / 7 + selectedIndex * 15 + 5, 0);
        } else { // 战斗菜单
            Logger.frame.drawBox(g, 87, 110, background.getWidth() + 19, background.getHeight() + 14);
            // The fight menu draws its background 6 pixels lower and its cursor 5 pixels lower
            // than the main menu.
            g.drawImage(background, 98, 80 + background.getHeight() / 7 + 30, 0);
            g.drawRegion(cursor, 9, 0, 9, 13, 0, 92,
                100 + background.getHeight() / 7 + selectedIndex * 15 + 5 + 5, 0);
        }
    }

    // 处理按键输入
    public final int handleKeyPress(int keyCode) {
        if (!visible) {
            return 0;
        }
        switch (menuType) {
            case 0: { // 主菜单按键
                switch (keyCode) {
                    case 13: {
                        // Keys 13 and 14 move the cursor in opposite directions through wrapIndex
                        // over 7 entries, and key 19 confirms.
                        selectedIndex = GameUtil.wrapIndex(selectedIndex, 7, 0);
                        return 1;
                    }
                    case 14: {
                        selectedIndex = GameUtil.wrapIndex(selectedIndex, 7, 1);
                        return 1;
                    }
                    case 19: {
                        host.onIndexChanged(selectedIndex);
                        return 1;
                    }
                }
                // Unlisted keys leave the switch and return 0.
                break;
            }
            case 1: { // 战斗菜单按键
                switch (keyCode) {
                    case 13: {
                        selectedIndex = GameUtil.wrapIndex(selectedIndex, 2, 0);
                        return 1;
                    }
                    case 14: {
                        selectedIndex = GameUtil.wrapIndex(selectedIndex, 2, 1);
                        return 1;
                    }
                    case 19: {
                        host.onIndexChanged(selectedIndex);
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    // 清理资源，置空引用
    public final void clear() {
        // Only the listener is dropped. The images stay referenced.
        host = null;
        System.gc();
    }
}
