/*
 * A list panel that shows inventory items or two-column text rows, with optional icons, a
 * highlight frame, a scroll bar and a description box below that scrolls on its own. open picks an
 * icon sheet and a row height and then calls setItems. setItems stores the list, moves the
 * selection if the list got shorter, and lets layoutItems work out how many rows fit and set up
 * the scroll bar. handleKey moves selectedIndex and scrollOffset together so the selection stays
 * inside the visible window, and refreshes the description. Confirm keys return the selected
 * index, or in category 29 claim a one-time reward. paint picks a layout by paintState and then
 * draws the description box.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item/equipment/skill list menu with icons, scroll bar and wrapped text info.
 */
public final class ItemMenu extends BasePanel {
    /**
     * Rows that fit the panel at once, set by layoutItems and never more than itemCount, so the
     * paint loops cannot run past the list.
     */
    private int visibleCount;
    /**
     * Length of the list last passed to setItems. clearReferences keeps it, so the next setItems
     * can tell whether the new list is shorter.
     */
    private int itemCount;
    /**
     * Gap in pixels used as the top and bottom margin of the rows. When icons are shown it is
     * added to the icon height to give the row pitch.
     */
    private int lineSpacing;
    /**
     * Index of the item drawn in the top visible row: screen row i shows item i + scrollOffset.
     */
    private int scrollOffset;
    private ScrollBar scrollBar;
    public Item[] items;
    /**
     * Text rows: column 0 is the label drawn in the list and column 1 is the text shown in the
     * description box.
     */
    private String[][] textRows;
    /**
     * Animated highlight frame drawn over the selected row; setEnabled starts and stops its
     * animation.
     */
    private FrameAnimation listFrame;
    /**
     * Category given to open; 29 turns the confirm keys into reward claims.
     */
    private int category = 0;
    /**
     * Pixel offset passed to drawWrappedText to scroll the description. Negative values place the
     * text below its start, so it scrolls back into view.
     */
    private int textScrollOffset = 0;
    /**
     * Scene used to add reward items to the inventory and to open message dialogs.
     */
    public StageScene owner;
    /**
     * When false, the description box is not drawn at all.
     */
    private boolean showText = true;
    /**
     * Picks the layout in paint: 1 draws icon rows, 2 draws item names with the highlight frame,
     * and 3 draws text rows. Other values draw only the scroll bar and the description.
     */
    private byte paintState;
    /**
     * Sprite that cuts the icon sheet into cells; paintList picks one cell per row.
     */
    private Sprite2 iconBox;
    private Image iconImage;
    private String message;
    /**
     * Left edge and top of the first row, set by setItems from the panel position; itemSpacing is
     * the row pitch.
     */
    private int itemX;
    private int itemY;
    private int itemSpacing;
    /**
     * False makes handleKey ignore every key.
     */
    private boolean enabled;
    /**
     * Color for names that are not selected; paintList overwrites it with each row's item color.
     */
    private int textColor;
    /**
     * Frames waited with the description at its top before it starts to scroll; paintMessage
     * counts it up to 10.
     */
    public int scrollTicks;

    /**
     * Drops the lists, images and sprites. itemCount, selectedIndex and scrollOffset are kept, so
     * a following setItems still compares against the previous list's length.
     */
    public final void clearReferences() {
        this.scrollBar = null;
        this.items = null;
        this.listFrame = null;
        this.category = 0;
        this.textScrollOffset = 0;
        this.iconBox = null;
        this.iconImage = null;
        this.message = null;
        this.textRows = null;
    }

    /**
     * Starts disabled, with white text (0xFFFFFF) and a 10-pixel line gap. setItems enables the
     * menu once a non-null list arrives.
     */
    public ItemMenu() {
        final String[] slotNames = new String[]{"\u5934", "\u8863", "\u6b66", "\u8155", "\u978b"};
        this.textColor = 16777215;
        this.scrollTicks = 0;
        lineSpacing = 10;
        setEnabled(false);
    }

    /**
     * Loads the icon sheet for list kind iconKind (0 to 3, or 100 for skills) and lays out the
     * rows; any other iconKind leaves iconImage null, so rows use the plain text line height.
     */
    public final void open(final Item[] items, final int iconKind, final int category, final int n2) {
        this.category = category;
        this.iconImage = null;
        switch (iconKind) {
            default: {
                break;
            }
            case 0: {
                this.iconImage = GameUtil.loadImage("/res/ui/medicineIcon.png");
                break;
            }
            case 1: {
                this.iconImage = GameUtil.loadImage("/res/ui/equipmentIcon.png");
                break;
            }
            case 2: {
                this.iconImage = GameUtil.loadImage("/res/ui/missionIcon.png");
                break;
            }
            case 3: {
                this.iconImage = GameUtil.loadImage("/res/ui/comboIcon.png");
                break;
            }
            case 100: {
                this.iconImage = GameUtil.loadImage("/res/ui/skillIcon.png");
                new Sprite2(GameUtil.loadImage("/res/ui/skillIcon1.png"), 24, 24);
                break;
            }
        }
        if (this.iconImage != null) {
            // The sprite is made once and later only its image is swapped, so its cell size (24
            // for skills, 25 otherwise) is fixed by the first open. An iconBox kept from an
            // earlier open also stays in place when iconImage is null.
            if (this.iconBox == null) {
                this.iconBox = new Sprite2(this.iconImage, (iconKind == 100) ? 24 : 25, (iconKind == 100) ? 24 : 25);
            }
            else {
                this.iconBox.setImage(this.iconImage);
            }
        }
        // Row pitch is the icon height plus the line gap, for example 25 + 10 = 35 for 25-pixel
        // cells. With no icon sprite, the pitch is GameUtil.lineSpacing.
        this.setItems(items, (this.iconBox == null) ? GameUtil.lineSpacing : (this.iconBox.getHeight() + lineSpacing));
        // A list set through open is always painted through the framed icon-row path.
        this.paintState = 1;
    }

    /**
     * Stores the list and lays it out. A null list only clears hasItems and sets the empty-list
     * message; enabled, the scroll bar and the old layout stay as they were.
     */
    private void setItems(final Item[] items, final int rowHeight) {
        this.items = items;
        if (items == null) {
            this.hasItems = false;
            this.message = "\u6ca1\u6709\u6b64\u7c7b\u7269\u54c1\uff01";
            return;
        }
        this.setEnabled(true);
        this.hasItems = true;
        // A list that got shorter than the last one moves the selection and the scroll back by one.
        this.selectedIndex = ((this.itemCount > items.length) ? (this.selectedIndex - 1) : this.selectedIndex);
        this.scrollOffset = ((this.itemCount > items.length) ? (this.scrollOffset - 1) : this.scrollOffset);
        this.itemCount = items.length;
        // The first row starts 8 pixels in from the panel's left edge and one line gap below its
        // top.
        this.itemX = this.x + 8;
        this.itemY = this.y + this.lineSpacing;
        this.itemSpacing = rowHeight;
        // A new scroll bar is made for each list, so its item count and thumb match the list just
        // set.
        this.scrollBar = new ScrollBar();
        // Rows get the panel height minus a line gap at the top and bottom (the shift doubles the
        // gap). A 200-pixel panel with 10-pixel gaps leaves 180 pixels, which holds 5 rows at a
        // 35-pixel pitch.
        this.layoutItems(rowHeight, this.height - (this.lineSpacing << 1));
        // Shows the selected item's description and restarts its scroll; selectedIndex must
        // already be inside the new list here.
        this.updateMessage();
    }

    /**
     * Draws nothing while hidden. Otherwise it draws the paintState layout, then the scroll bar
     * when there are items, then the description box, which paintMessage skips only when showText
     * is false.
     */
    public final void paint(final Graphics graphics) {
        if (!this.visible) {
            return;
        }
        switch (this.paintState) {
            case 1: {
                this.paintIconFrame(graphics);
                break;
            }
            case 2: {
                Logger.frame.drawPanel(graphics, this.x, this.y, this.width, this.height);
                this.paintItems(graphics);
                break;
            }
            case 3: {
                Logger.frame.drawPanel(graphics, this.x, this.y, this.width, this.height);
                this.paintTextRows(graphics);
                break;
            }
        }
        if (this.hasItems && this.scrollBar != null) {
            this.scrollBar.paint(graphics);
        }
        this.paintMessage(graphics);
    }

    /**
     * Returns a cell in the equipment icon sheet: three cells per equip slot, offset by 1 for type
     * 6 or more, else by 2 at forge level 5. For example count 1 at forge level 5 gives 3 + 2
     * = 5.
     */
    public static final int iconIndexOf(final EquipmentItem equipmentItem) {
        int offset = 0;
        if (equipmentItem.type >= 6) {
            offset = 1;
        }
        else if (equipmentItem.forgeLevel == 5) {
            offset = 2;
        }
        // count picks a group of three cells and offset picks the cell within the group. A count
        // outside 0 to 4 falls through and gives cell 0.
        switch (equipmentItem.count) {
            default: {
                break;
            }
            case 0: {
                return 0 + offset;
            }
            case 1: {
                return 3 + offset;
            }
            case 2: {
                // Count 2 is split by rank, for example rank 23 with type 6 gives 9 + 1 = 10. Any
                // rank other than 10, 23 or 20 gives cell 0 without the offset.
                switch (equipmentItem.rank) {
                    default: {
                        return 0;
                    }
                    case 10: {
                        return 6 + offset;
                    }
                    case 23: {
                        return 9 + offset;
                    }
                    case 20:
                        return 12 + offset;
                }
            }
            case 3: {
                return 15 + offset;
            }
            case 4: {
                return 18 + offset;
            }
        }
        return 0;
    }

    /**
     * Needs a non-empty item list with selectedIndex in range. Resetting the offset makes each new
     * selection's description start from its top; scrollTicks is left as it is.
     */
    public final void updateMessage() {
        if (this.items != null) {
            this.message = this.items[this.selectedIndex].description;
        }
        this.textScrollOffset = 0;
    }

    /**
     * For text rows, the description is the selected row's second column; the scroll offset is not
     * reset here.
     */
    public final void updateTextMessage() {
        if (this.textRows != null) {
            this.message = this.textRows[this.selectedIndex][1];
        }
    }

    /**
     * Returns -1 for every key while disabled or with no list, and for keys that only move or are
     * ignored. Keys 17 and 19 confirm and return the selected index, except in category 29, where
     * they claim a reward.
     */
    public final int handleKey(final int keyCode) {
        if (!this.enabled) {
            return -1;
        }
        if (this.items == null && this.textRows == null) {
            return -1;
        }
        switch (keyCode) {
            default: {
                return -1;
            }
            // Key 13: if the selection is at or above the top visible row, the window scrolls up
            // one row before the index moves with wrapIndex direction 0. When the new index is the
            // last item, the window jumps to the last page: with 8 items and 5 rows it starts at 8
            // - 5 = 3 and shows items 3 to 7.
            case 13: {
                this.scrollOffset = ((this.scrollOffset != 0 && this.selectedIndex <= this.scrollOffset) ? (this.scrollOffset - 1) : this.scrollOffset);
                this.selectedIndex = GameUtil.wrapIndex(this.selectedIndex, this.itemCount, 0);
                this.scrollOffset = ((this.selectedIndex == this.itemCount - 1) ? (this.itemCount - this.visibleCount) : this.scrollOffset);
                this.scrollBar.setThumbPosition(this.selectedIndex);
                this.updateMessage();
                this.updateTextMessage();
                return -1;
            }
            // Key 14: if the selection is on the bottom visible row (scrollOffset + visibleCount -
            // 1), the window scrolls down one row before the index moves with wrapIndex direction
            // 1. With 5 rows, offset 0 and item 4 selected, the offset becomes 1 and rows 1 to 5
            // show. A new index of 0 puts the window back at the top.
            case 14: {
                Logger.log("selectIndexaaaa" + this.selectedIndex);
                Logger.log("index" + this.scrollOffset);
                Logger.log("number" + this.itemCount);
                this.scrollOffset = ((this.scrollOffset != this.itemCount - 1 && this.selectedIndex >= this.visibleCount - 1 + this.scrollOffset) ? (this.scrollOffset + 1) : this.scrollOffset);
                this.selectedIndex = GameUtil.wrapIndex(this.selectedIndex, this.itemCount, 1);
                this.scrollOffset = ((this.selectedIndex == 0) ? 0 : this.scrollOffset);
                // The thumb follows the selected index. Both message updates run, since each one
                // changes the text only when its own list is set.
                this.scrollBar.setThumbPosition(this.selectedIndex);
                this.updateMessage();
                this.updateTextMessage();
                return -1;
            }
            // Keys 15 and 16 are consumed with no effect.
            case 15: {
                return -1;
            }
            case 16: {
                return -1;
            }
            case 17:
            case 19: {
                if (this.category == 29) {
                    return this.applyReward();
                }
                return this.selectedIndex;
            }
        }
    }

    /**
     * Grants the bundle for reward row selectedIndex (0 to 4) once; rewardFlags[i] marks a row as
     * claimed and blocks a second claim. Row i needs Logger.coins * ConfigParser.price of at least
     * 5 * (i + 1), so row 2 needs 15. Its equipment gets 6 + i as the fourth addEquipment
     * argument, and the rest of each bundle is the same. Always returns -1, so this category never
     * hands a selection to the caller.
     */
    private int applyReward() {
        switch (this.selectedIndex) {
            case 0: {
                if (Logger.rewardFlags[0] == 1) {
                    this.showMessage(new String[]{"\u5df2\u9886\u53d6\u3002"});
                    return -1;
                }
                if (Logger.coins * ConfigParser.price >= 5) {
                    this.owner.game.inventory.addEquipment(10, 2, 5, 6, 10, 75);
                    this.owner.game.inventory.addEquipment(65, 2, 5, 6, 10, 75);
                    this.owner.game.inventory.addEquipment(76, 2, 5, 6, 10, 75);
                    this.owner.game.inventory.addEquipment(21, 0, 5, 6, 10, 75);
                    this.owner.game.inventory.addEquipment(32, 1, 5, 6, 10, 75);
                    this.owner.game.inventory.addEquipment(43, 3, 5, 6, 10, 75);
                    this.owner.game.inventory.addEquipment(54, 4, 5, 6, 10, 75);
                    this.owner.game.inventory.addItem(7, 3, 1);
                    this.owner.game.inventory.addItem(8, 3, 1);
                    this.owner.game.inventory.addItem(9, 3, 1);
                    this.showMessage(new String[]{"\u5956\u54c1\u5df2\u53d1\uff0c\u8bf7\u67e5\u6536\u3002\u63d0\u793a\uff1a\u8bf7\u53ca\u65f6\u5b58\u6863\uff0c\u4ee5\u514d\u5956\u52b1\u7269\u54c1\u4e22\u5931\u3002"});
                    // The flag is set after the items are added and the message is shown;
                    // Logger.save after the switch stores both.
                    Logger.rewardFlags[0] = 1;
                    break;
                }
                this.showMessage(new String[]{"\u6d88\u8d39\u672a\u8fbe\u5230\u3002"});
                break;
            }
            case 1: {
                if (Logger.rewardFlags[1] == 1) {
                    this.showMessage(new String[]{"\u5df2\u9886\u53d6\u3002"});
                    return -1;
                }
                if (Logger.coins * ConfigParser.price >= 10) {
                    this.owner.game.inventory.addEquipment(10, 2, 5, 7, 10, 75);
                    this.owner.game.inventory.addEquipment(65, 2, 5, 7, 10, 75);
                    this.owner.game.inventory.addEquipment(76, 2, 5, 7, 10, 75);
                    this.owner.game.inventory.addEquipment(21, 0, 5, 7, 10, 75);
                    this.owner.game.inventory.addEquipment(32, 1, 5, 7, 10, 75);
                    this.owner.game.inventory.addEquipment(43, 3, 5, 7, 10, 75);
                    this.owner.game.inventory.addEquipment(54, 4, 5, 7, 10, 75);
                    this.owner.game.inventory.addItem(7, 3, 1);
                    this.owner.game.inventory.addItem(8, 3, 1);
                    this.owner.game.inventory.addItem(9, 3, 1);
                    this.showMessage(new String[]{"\u5956\u54c1\u5df2\u53d1\uff0c\u8bf7\u67e5\u6536\u3002\u63d0\u793a\uff1a\u8bf7\u53ca\u65f6\u5b58\u6863\uff0c\u4ee5\u514d\u5956\u52b1\u7269\u54c1\u4e22\u5931\u3002"});
                    Logger.rewardFlags[1] = 1;
                    break;
                }
                this.showMessage(new String[]{"\u6d88\u8d39\u672a\u8fbe\u5230\u3002"});
                break;
            }
            case 2: {
                if (Logger.rewardFlags[2] == 1) {
                    this.showMessage(new String[]{"\u5df2\u9886\u53d6\u3002"});
                    return -1;
                }
                if (Logger.coins * ConfigParser.price >= 15) {
                    this.owner.game.inventory.addEquipment(10, 2, 5, 8, 10, 75);
                    this.owner.game.inventory.addEquipment(65, 2, 5, 8, 10, 75);
                    this.owner.game.inventory.addEquipment(76, 2, 5, 8, 10, 75);
                    this.owner.game.inventory.addEquipment(21, 0, 5, 8, 10, 75);
                    this.owner.game.inventory.addEquipment(32, 1, 5, 8, 10, 75);
                    this.owner.game.inventory.addEquipment(43, 3, 5, 8, 10, 75);
                    this.owner.game.inventory.addEquipment(54, 4, 5, 8, 10, 75);
                    this.owner.game.inventory.addItem(7, 3, 1);
                    this.owner.game.inventory.addItem(8, 3, 1);
                    this.owner.game.inventory.addItem(9, 3, 1);
                    this.showMessage(new String[]{"\u5956\u54c1\u5df2\u53d1\uff0c\u8bf7\u67e5\u6536\u3002\u63d0\u793a\uff1a\u8bf7\u53ca\u65f6\u5b58\u6863\uff0c\u4ee5\u514d\u5956\u52b1\u7269\u54c1\u4e22\u5931\u3002"});
                    Logger.rewardFlags[2] = 1;
                    break;
                }
                this.showMessage(new String[]{"\u6d88\u8d39\u672a\u8fbe\u5230\u3002"});
                break;
            }
            case 3: {
                if (Logger.rewardFlags[3] == 1) {
                    this.showMessage(new String[]{"\u5df2\u9886\u53d6\u3002"});
                    return -1;
                }
                if (Logger.coins * ConfigParser.price >= 20) {
                    this.owner.game.inventory.addEquipment(10, 2, 5, 9, 10, 75);
                    this.owner.game.inventory.addEquipment(65, 2, 5, 9, 10, 75);
                    this.owner.game.inventory.addEquipment(76, 2, 5, 9, 10, 75);
                    this.owner.game.inventory.addEquipment(21, 0, 5, 9, 10, 75);
                    this.owner.game.inventory.addEquipment(32, 1, 5, 9, 10, 75);
                    this.owner.game.inventory.addEquipment(43, 3, 5, 9, 10, 75);
                    this.owner.game.inventory.addEquipment(54, 4, 5, 9, 10, 75);
                    this.owner.game.inventory.addItem(7, 3, 1);
                    this.owner.game.inventory.addItem(8, 3, 1);
                    this.owner.game.inventory.addItem(9, 3, 1);
                    this.showMessage(new String[]{"\u5956\u54c1\u5df2\u53d1\uff0c\u8bf7\u67e5\u6536\u3002\u63d0\u793a\uff1a\u8bf7\u53ca\u65f6\u5b58\u6863\uff0c\u4ee5\u514d\u5956\u52b1\u7269\u54c1\u4e22\u5931\u3002"});
                    Logger.rewardFlags[3] = 1;
                    break;
                }
                this.showMessage(new String[]{"\u6d88\u8d39\u672a\u8fbe\u5230\u3002"});
                break;
            }
            case 4: {
                if (Logger.rewardFlags[4] == 1) {
                    this.showMessage(new String[]{"\u5df2\u9886\u53d6\u3002"});
                    return -1;
                }
                if (Logger.coins * ConfigParser.price >= 25) {
                    this.owner.game.inventory.addEquipment(10, 2, 5, 10, 10, 75);
                    this.owner.game.inventory.addEquipment(65, 2, 5, 10, 10, 75);
                    this.owner.game.inventory.addEquipment(76, 2, 5, 10, 10, 75);
                    this.owner.game.inventory.addEquipment(21, 0, 5, 10, 10, 75);
                    this.owner.game.inventory.addEquipment(32, 1, 5, 10, 10, 75);
                    this.owner.game.inventory.addEquipment(43, 3, 5, 10, 10, 75);
                    this.owner.game.inventory.addEquipment(54, 4, 5, 10, 10, 75);
                    this.owner.game.inventory.addItem(7, 3, 1);
                    this.owner.game.inventory.addItem(8, 3, 1);
                    this.owner.game.inventory.addItem(9, 3, 1);
                    this.showMessage(new String[]{"\u5956\u54c1\u5df2\u53d1\uff0c\u8bf7\u67e5\u6536\u3002\u63d0\u793a\uff1a\u8bf7\u53ca\u65f6\u5b58\u6863\uff0c\u4ee5\u514d\u5956\u52b1\u7269\u54c1\u4e22\u5931\u3002"});
                    Logger.rewardFlags[4] = 1;
                    break;
                }
                this.showMessage(new String[]{"\u6d88\u8d39\u672a\u8fbe\u5230\u3002"});
                break;
            }
        }
        // Reached after every attempt that passes the claimed check, whether or not it meets the
        // threshold, and also for a selectedIndex outside 0 to 4, which changes nothing else. An
        // already claimed row returns before this save.
        Logger.save();
        return -1;
    }

    /**
     * visibleCount is the number of whole rows that fit, capped at the list length: 180 / 35 gives
     * 5 rows, but a 3-item list shows 3 and leaves the scroll bar inactive. The bar sits 10 pixels
     * inside the right edge, starts 8 pixels below the top, and is 8 pixels shorter than the row
     * area.
     */
    private void layoutItems(final int rowHeight, final int height) {
        this.visibleCount = height / rowHeight;
        if (this.itemCount < this.visibleCount) {
            this.visibleCount = this.itemCount;
        }
        this.scrollBar.layout(this.x + this.width - 10, this.y + 8, height - 8);
        this.scrollBar.setItemCount(this.itemCount);
        this.scrollBar.setThumbPosition(this.selectedIndex);
        if (this.itemCount > this.visibleCount) {
            this.scrollBar.setActive(true);
        }
        else {
            this.scrollBar.setActive(false);
        }
    }

    /**
     * Draws the highlight frame at the selected row's screen slot, (selectedIndex - scrollOffset)
     * rows down, then each visible name. Names start 5 pixels after the frame's width, and the
     * rows begin at y + lineSpacing, the same as itemY.
     */
    private void paintItems(final Graphics graphics) {
        if (this.items != null) {
            this.listFrame.setPosition(itemX, itemY + (selectedIndex - scrollOffset) * itemSpacing);
            this.listFrame.paint(graphics);
            final int textX = this.itemX + ((this.listFrame != null) ? this.listFrame.getWidth() : 0) + 5;
            for (int i = 0; i < this.visibleCount; ++i) {
                if (this.selectedIndex == i + this.scrollOffset) {
                    // The selected name gets a fixed highlight color; the others use textColor.
                    graphics.setColor(15851107);
                }
                else {
                    graphics.setColor(this.textColor);
                }
                graphics.drawString(this.items[i + this.scrollOffset].getName(), textX, y + lineSpacing + i * this.itemSpacing, Graphics.TOP | Graphics.LEFT);
            }
        }
        else {
            // Without a list, the empty-list message from setItems is drawn instead.
            graphics.setColor(16777215);
            graphics.drawString(this.message, this.x + 15, this.y + 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Same layout as paintItems, but it draws column 0 of each text row, and nothing at all when
     * textRows is null.
     */
    private void paintTextRows(final Graphics graphics) {
        if (this.textRows != null) {
            this.listFrame.setPosition(itemX, itemY + (selectedIndex - scrollOffset) * itemSpacing);
            this.listFrame.paint(graphics);
            final int textX = this.itemX + ((this.listFrame != null) ? this.listFrame.getWidth() : 0) + 5;
            for (int i = 0; i < this.visibleCount; ++i) {
                if (this.selectedIndex == i + this.scrollOffset) {
                    graphics.setColor(15851107);
                }
                else {
                    graphics.setColor(this.textColor);
                }
                graphics.drawString(this.textRows[i + this.scrollOffset][0], textX, y + lineSpacing + i * this.itemSpacing, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The panel background goes down first so the icon rows and the frame draw over it.
     */
    private void paintIconFrame(final Graphics graphics) {
        Logger.frame.drawPanel(graphics, this.x, this.y, this.width, this.height);
        this.paintList(graphics);
    }

    /**
     * Items of category 1 are drawn with the equipment icon cell and must be EquipmentItem, or
     * the cast throws; other items use kind as the cell.
     */
    private void paintList(final Graphics graphics) {
        if (this.items != null) {
            for (int i = 0; i < this.visibleCount; ++i) {
                // With icons, each row sets textColor to its item's color, so after painting
                // textColor holds the last visible item's color. Without icons, textColor keeps
                // its last value.
                if (this.iconBox != null) {
                    if (this.items[i + this.scrollOffset].category == 1) {
                        this.iconBox.setFrame(iconIndexOf((EquipmentItem) this.items[i + this.scrollOffset]));
                    }
                    else {
                        this.iconBox.setFrame(this.items[i + this.scrollOffset].kind);
                    }
                    this.textColor = this.items[i + this.scrollOffset].color;
                    this.iconBox.setPosition(this.itemX, this.itemY + i * this.itemSpacing);
                    this.iconBox.paint(graphics);
                }
                if (this.selectedIndex == i + this.scrollOffset) {
                    // The selected row is drawn in 0xFF0000, red, instead of its item color.
                    graphics.setColor(16711680);
                }
                else {
                    graphics.setColor(this.textColor);
                }
                // The name is centred against the frame height with an offset of (frame height -
                // lineSpacing) / 2, which is 0 without a frame. Anchor 0 is treated as TOP | LEFT.
                graphics.drawString(this.items[i + this.scrollOffset].getName(), this.itemX + ((this.listFrame == null) ? 0 : this.listFrame.getWidth()) + 5, this.itemY + i * this.itemSpacing + (((this.listFrame == null) ? GameUtil.lineSpacing : this.listFrame.getHeight()) - GameUtil.lineSpacing) / 2, 0);
            }
            // The frame is drawn last, 2 pixels up and left of the selected row, so it sits over
            // that row's icon and name.
            if (this.listFrame != null) {
                this.listFrame.setPosition(itemX - 2, itemY + (selectedIndex - scrollOffset) * itemSpacing - 2);
                this.listFrame.paint(graphics);
            }
        }
        else {
            graphics.setColor(16777215);
            graphics.drawString(this.message, this.x + 15, this.y + 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The description box starts 10 pixels below the panel and ends at y 290. For a panel at y 20
     * with height 150, the box starts at 180 and is 110 high, and the text starts at y 190, inset
     * 10 pixels on each side, with 90 pixels of height. drawWrappedText returns how far the text
     * overflows, and a positive overflow makes it scroll.
     */
    private void paintMessage(final Graphics graphics) {
        if (!this.showText) {
            return;
        }
        graphics.setColor(65280);
        graphics.setFont(GameUtil.defaultFont);
        final int x = this.x + 10;
        final int boxY = 5 + (this.y + this.height + 5);
        final int boxHeight = 320 - boxY - 30;
        Logger.frame.drawPanel(graphics, this.x, boxY, this.width, boxHeight);
        final int textY = boxY + 10;
        int overflow = 0;
        if ((overflow = GameUtil.drawWrappedText(graphics, this.message, x, textY, this.width - 2 * (x - this.x), boxHeight - 20, 16777215, this.textScrollOffset)) > 0) {
            // wait a few frames at the top before scrolling the text
            if (this.textScrollOffset == 0 && this.scrollTicks < 10) {
                ++this.scrollTicks;
                return;
            }
            // The text scrolls 3 pixels per frame. Once the whole overflow has passed, the offset
            // jumps to minus the box height so the text comes back in from below. The 10-frame
            // pause runs again only if the offset lands on exactly 0.
            this.scrollTicks = 0;
            this.textScrollOffset += 3;
            if (this.textScrollOffset >= overflow) {
                this.textScrollOffset = -boxHeight;
                return;
            }
        }
        else {
            // Text that fits stays at its top.
            this.textScrollOffset = 0;
        }
    }

    /**
     * Also starts or stops the highlight frame's animation when there is one.
     */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (this.listFrame != null) {
            this.listFrame.setPlaying(enabled);
        }
    }

    /**
     * Wraps the labels in a DialogData with mode 1 and type 2 and hands it to the owner scene;
     * owner must be set before a reward can be claimed.
     */
    private void showMessage(final String[] labels) {
        final DialogData dialogData = new DialogData();
        dialogData.labels = labels;
        dialogData.mode = 1;
        dialogData.type = 2;
        this.owner.openMenu(dialogData);
    }
}
