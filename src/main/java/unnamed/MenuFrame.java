/*
 * Drawing helpers for framed panels, option lists and text boxes, all painted onto the caller's
 * Graphics. drawPanel's fill and border are the base for the option, label, wrapped-text, text-box
 * and paged-list panels. blackMask is static and shared: the constructor reloads it, and
 * drawMaskBackground loads it itself if no instance has done so. itemImage belongs to the instance
 * and marks the selected row in drawOptionMenu. drawBlackBox, drawPanel, drawTextPanel,
 * drawSeparator and drawBox restore the caller's color, while drawOptionMenu, drawCenteredLabel
 * and drawPagedList leave their text color set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuFrame {
    private static Image blackMask;
    private Image itemImage;

    public MenuFrame() {
        blackMask = GameUtil.loadImage("/res/ui/frame/black_mask.png");
        itemImage = GameUtil.loadImage("/res/ui/item.png");
    }

    /**
     * The white outline is inset by one pixel: drawRect with width - 3 spans width - 2 pixels,
     * from x + 1 to x + width - 2.
     */
    public final void drawBlackBox(Graphics graphics, int x, int y, int width, int height) {
        int previousColor = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
        graphics.setColor(previousColor);
    }

    /**
     * The border spans width - 1 pixels, so one pixel of fill shows past its right and bottom
     * edges.
     */
    public final void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        int previousColor = graphics.getColor();
        graphics.setColor(793449);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16292113);
        graphics.drawRect(x, y, width - 2, height - 2);
        graphics.setColor(previousColor);
    }

    /**
     * The panel is sized from the text, not from width, with 10 px of padding on each side and 4
     * px above and below. The border spans one pixel more than the fill.
     */
    public final void drawTextPanel(Graphics graphics, String text, int x, int y, int width) {
        int textWidth = GameUtil.defaultFont.stringWidth(text);
        int panelWidth = 20 + textWidth;
        int panelHeight = 8 + GameUtil.lineSpacing;
        int textX = x + 10;
        int textY = y + 4;
        int previousColor = graphics.getColor();
        graphics.setColor(793449);
        graphics.fillRect(x, y, panelWidth, panelHeight);
        graphics.setColor(16292113);
        graphics.drawRect(x, y, panelWidth, panelHeight);
        graphics.setColor(16777215);
        graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(previousColor);
    }

    public static final void drawMaskBackground(Graphics graphics) {
        int x;
        int rows;
        // Loaded here too because the method is static and can run before any MenuFrame exists.
        if (blackMask == null) {
            blackMask = GameUtil.loadImage("/res/ui/frame/black_mask.png");
        }

        rows = 0;
        while (rows < 20) {
            // The columns run from -1 to 14, which is 16 tiles starting one tile left of cameraX.
            // The rows run from 0 to 19, starting at cameraY.
            x = -1;
            while (x < 15) {
                graphics.drawImage(blackMask, StageScene.cameraX + (x * blackMask.getWidth()), StageScene.cameraY + (rows * blackMask.getHeight()), Graphics.TOP | Graphics.LEFT);
                x++;
            }
            rows++;
        }
    }

    public final void drawSeparator(Graphics graphics, int x, int y, int width, int color) {
        int previousColor = graphics.getColor();
        graphics.setColor(16292113);
        graphics.drawLine(x, y, x + width, y);
        graphics.setColor(previousColor);
    }

    public final void drawPanelAt(Graphics graphics, int x, int y, int width, int height, int alpha) {
        drawPanel(graphics, x, y, width, height);
    }

    /**
     * Laid out like drawPanel but with a black fill and a border one pixel wider and taller than
     * the fill.
     */
    public final void drawBox(Graphics graphics, int x, int y, int width, int height) {
        int previousColor = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16292113);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(previousColor);
    }

    public final void drawOptionMenu(Graphics graphics, String title, String[] options, int anchorX, int anchorY, int textColor, int selectedIndex) {
        // options must be non-empty, because widths[0] is read after sorting.
        int itemHeight = GameUtil.lineSpacing + 12;
        int[] widths = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            widths[i] = GameUtil.defaultFont.stringWidth(options[i]) + 14;
        }

        // Sorts the padded widths in descending order so that widths[0] is the widest. Example:
        // labels 40, 56 and 48 px wide give 54, 70 and 62, so maxItemWidth is 80 and panelWidth is
        // 92.
        for (int i = 0; i < widths.length; i++) {
            for (int j = widths.length - 1; j > i; j--) {
                if (widths[j] > widths[i]) {
                    int temp = widths[i];
                    widths[i] = widths[j];
                    widths[j] = temp;
                }
            }
        }

        int maxItemWidth = widths[0] + 10;
        // With three options and lineSpacing 16, itemHeight is 28 and panelHeight is 96. The panel
        // is centered on anchorY and on anchorX + 10.
        int panelHeight = 12 + (options.length * itemHeight);
        int panelWidth = 12 + maxItemWidth;
        int panelX = (anchorX + 10) - (panelWidth >> 1);
        int panelY = anchorY - (panelHeight >> 1);
        int selectorX = panelX + 5;
        int selectorY = panelY + 5;

        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        if (title != null) {
            // The title gets its own panel, one item high, directly above the list.
            drawPanel(graphics, panelX, panelY - itemHeight, panelWidth, itemHeight);
            graphics.setColor(textColor);
            graphics.drawString(title, panelX + ((panelWidth - graphics.getFont().stringWidth(title)) / 2), (panelY - itemHeight) + ((itemHeight - graphics.getFont().getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        }

        // The marker uses half the image width as its tile width and is vertically centered on one
        // text line of the selected row.
        GameUtil.drawImageAligned(graphics, itemImage, selectorX, ((selectorY + 5) + (selectedIndex * itemHeight)) + ((GameUtil.lineSpacing - itemImage.getHeight()) / 2), itemImage.getWidth() >> 1, itemImage.getHeight(), 1, 1);
        graphics.setColor(textColor);
        for (int i = 0; i < widths.length; i++) {
            // Each option is re-measured and centered inside maxItemWidth, starting 10 px right of
            // the marker column.
            int textX = selectorX + 10 + ((maxItemWidth - GameUtil.defaultFont.stringWidth(options[i])) >> 1);
            graphics.drawString(options[i], textX, selectorY + 5 + (i * itemHeight), Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawCenteredLabel(Graphics graphics, String text, int x, int y, int width, int height, int textColor) {
        // x and y are the panel's top-left corner. Only the text is centered inside width by
        // height.
        int dx = (width - GameUtil.defaultFont.stringWidth(text)) >> 1;
        int dy = (height - GameUtil.defaultFont.getHeight()) >> 1;
        drawPanel(graphics, x, y, width, height);
        graphics.setColor(textColor);
        graphics.drawString(text, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawWrappedText(Graphics graphics, String text, int centerX, int centerY, int width, int textColor) {
        // Lines wrap at width - 11 px. A single line is centered horizontally; several lines start
        // 10 px in.
        int textWidth = width - 16;
        int lines = GameUtil.countLines(text, 5 + textWidth);
        int panelX = centerX - (width >> 1);
        // The panel height comes from the wrapped line count. With 3 lines and lineSpacing 16 it
        // is 54, so panelY is centerY - 27.
        int panelHeight = 6 + (lines * GameUtil.lineSpacing);
        int panelY = centerY - (panelHeight >> 1);
        int textX = (lines == 1) ? panelX + ((width - GameUtil.defaultFont.stringWidth(text)) >> 1) : panelX + 10;
        drawPanel(graphics, panelX, panelY, width, panelHeight);
        GameUtil.drawWrappedText(graphics, text, textX, 3 + panelY, 5 + textWidth, panelHeight, textColor, 0);
    }

    /**
     * Draws the given page of the text, inset 8 px left and right and 5 px top and bottom. It
     * returns the page count: the GameUtil.countRows result divided with GameUtil.ceilDiv by the
     * rows that fit in textHeight.
     */
    public final int drawTextBox(Graphics graphics, String text, int x, int y, int width, int height, int textColor, int page) {
        int textWidth = width - 16;
        int textHeight = height - 10;
        int textX = x + 8;
        int textY = y + 5;
        drawPanel(graphics, x, y, width, height);
        int totalRows = GameUtil.countRows(text, textWidth, GameUtil.charWidth);
        int rowsPerPage = textHeight / GameUtil.rowHeight;
        int pages = GameUtil.ceilDiv(totalRows, rowsPerPage);
        GameUtil.drawColoredText(graphics, text, textX, textY, textWidth, textHeight, textColor, rowsPerPage, page);
        return pages;
    }

    // Draws up to three entries of the given page; returns the page count and the entries shown.
    public final int[] drawPagedList(Graphics graphics, String[] items, int x, int y, int width, int height, int itemHeight, int selectedIndex, int page, Image icon) {
        int totalItems = items.length;
        // Only full pages are counted: 7 items give 2 pages and 1 item on the last page.
        int pages = totalItems / 3;
        int itemsOnLastPage = totalItems % 3;
        int lineHeight = GameUtil.lineSpacing + 3;
        drawPanel(graphics, x, y, width, height);
        graphics.setColor(16777215);

        int textX = x + 5;
        int textY = y + 8;

        int itemsDrawn = 0;
        // Reading past the end of items throws and ends the loop, and itemsDrawn becomes the
        // remainder. Example: with 7 items, page 2 draws items[6], then items[7] throws, giving 1.
        try {
            for (int i = 0; i < 3; i++) {
                graphics.drawString(items[i + (page * 3)], textX + (icon != null ? icon.getWidth() : 0) + 5, textY + (i * lineHeight), Graphics.TOP | Graphics.LEFT);
                itemsDrawn++;
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {
            itemsDrawn = itemsOnLastPage;
        }

        // The icon marks the selected row, and the text is shifted right by the icon's width plus
        // 5 px.
        if (icon != null) {
            graphics.drawImage(icon, textX + 4, textY + (selectedIndex * lineHeight), Graphics.TOP | Graphics.LEFT);
        }

        return new int[] { pages, itemsDrawn };
    }
}
