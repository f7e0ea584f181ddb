package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Start-up splash of the title screen: a black screen for about a second (12 frames).
 */
public final class IntroPanel {
    public boolean finished;
    private int ticks;

    /** Called once a frame until finished. */
    public final void tick() {
        // 12 ticks give about a second; ticks keeps counting, so finished stays true afterwards.
        finished = ++ticks >= 12;
    }

    public final void paint(Graphics g) {
        GameUtil.fillScreen(g, 0);
    }
}
