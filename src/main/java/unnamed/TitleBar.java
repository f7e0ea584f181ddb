package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title strip of a screen: a panel at the bounds with one frame of a title image centred in it.
 * panelType is the frame shown.
 */
public final class TitleBar extends BasePanel {
    public int panelType;
    /** Set by the title screen; the strip is drawn the same whatever its value. */
    public int titleStyle;
    private Image titleImage;
    private int frameWidth;
    private int frameHeight;
    private int layout;

    /**
     * layout 0 stacks the frameCount frames top to bottom, 1 puts them side by side.
     */
    public final void setTitleImage(Image image, int unused, int frameCount, int layout) {
        this.titleImage = image;
        this.layout = layout;
        // e.g. a 120x90 image with 3 frames gives 40x90 frames for layout 1 and 120x30 for layout
        // 0. frameCount must not be 0.
        frameWidth = layout == 1 ? image.getWidth() / frameCount : image.getWidth();
        frameHeight = layout == 1 ? image.getHeight() : image.getHeight() / frameCount;
    }

    public final void paint(Graphics g) {
        Logger.frame.drawPanel(g, x, y, width, height);
        if (titleImage != null) {
            // Centred in the bar: a 200-wide bar with a 40-wide frame starts the frame 80 from its
            // left edge.
            GameUtil.drawImageAligned(g, titleImage, x + (width - frameWidth) / 2, y + (height - frameHeight) / 2,
                    frameWidth, frameHeight, panelType, layout);
        }
    }

    public final void release() {
        titleImage = null;
    }
}
