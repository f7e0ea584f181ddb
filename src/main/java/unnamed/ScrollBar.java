/*
 * Draws a vertical scroll bar whose right edge sits at x. layout sizes the track as the given
 * height minus the two end caps. setItemCount splits the track left over after the thumb into
 * fixed-point steps, and setThumbPosition turns an index into a pixel offset. paint draws the
 * tiled track, both caps and the thumb while visible. layout must run before setItemCount, because
 * the step comes from trackLength.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar extends BasePanel {

    private int         trackLength, thumbOffset, stepSize, segmentCount;
    private FrameAnimation scrollPointSprite;
    private Image       optionBarImage, barImage;
    private int         barX, barY;

    public ScrollBar() {
        scrollPointSprite = new FrameAnimation(GameUtil.loadImage("/res/ui/scrollPoint.png"),
                0, 2, 0);

        optionBarImage = GameUtil.loadImage("/res/ui/optionBar.png");
        barImage = GameUtil.loadImage("/res/ui/bar.png");

        width = scrollPointSprite.getWidth();
    }

    public final void layout(final int rightPos, final int topPos, final int heightValue) {
        this.x = rightPos;
        this.y = topPos;
        // The two caps are excluded: for example, height 100 with 8-pixel caps leaves 84.
        trackLength = heightValue - (scrollPointSprite.getHeight() << 1);

        // Centres the thumb image on the track image, left of x.
        barX = x - (barImage.getWidth() - optionBarImage.getWidth() >> 1)
                - optionBarImage.getWidth();

        barY = y + scrollPointSprite.getHeight();

        // One extra tile covers a partial last tile, and the clip in paintTrack trims the
        // overdraw.
        segmentCount = GameUtil.ceilDiv(trackLength, barImage.getHeight()) + 1;
    }

    public final void setItemCount(final int count) {
        // The thumb travels across count - 1 gaps; a count of 1 uses a divisor of 1 instead of 0.
        stepSize = FixedPoint.div(FixedPoint.fromInt(trackLength - optionBarImage.getHeight()),
                FixedPoint.fromInt(count == 1 ? 1 : count - 1));
    }

    public final void setThumbPosition(final int segment) {
        thumbOffset = FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(segment), stepSize));
    }
    
    private final void paintTrack(final Graphics g, final int pos) {
        g.setClip(x - barImage.getWidth(), barY, barImage.getWidth(), trackLength);
        for (int i = 0; i < segmentCount; i++) {
            g.drawImage(barImage, x - barImage.getWidth(), barY + barImage.getHeight() * i,
                    Graphics.TOP | Graphics.LEFT);
        }
        GameUtil.resetClip(g);

        // paint up bracket
        scrollPointSprite.setPosition(x - scrollPointSprite.getWidth(), y);
        scrollPointSprite.frameRow = 0;
        scrollPointSprite.paint(g);
        // paint down bracket
        scrollPointSprite.setPosition(x - scrollPointSprite.getWidth(), y + trackLength
                + scrollPointSprite.getHeight());
        scrollPointSprite.frameRow = 1;
        scrollPointSprite.paint(g);
        // paint bar
        g.drawImage(optionBarImage, barX, barY + thumbOffset, Graphics.TOP
                | Graphics.LEFT);
    }

    public final void setActive(final boolean state) {
        visible = state;
    }

    public final void paint(final Graphics g) {
        if (visible) {
            paintTrack(g, 0);
        }
    }

}
