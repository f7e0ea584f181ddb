/*
 * Tests the title menu, pausing and the help screen on the emulated phone. The first two tests
 * wait for MenuScreen state 1 and press keys through Player. The help test builds a HelpScreen
 * directly and calls render and handleKey without the game loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class TitleTest {

    private static void atTitle() {
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return MenuScreen.state == 1;
            }
        }));
    }

    @Test
    public void titleMenuOpensTheContinueListAndGoesBack() {
        atTitle();
        Player.press(Player.DOWN);
        // The second title row opens the continue list (state 6), and RIGHT_SOFT returns to the
        // title.
        Player.press(Player.FIRE);
        assertEquals(6, MenuScreen.state);
        Player.press(Player.RIGHT_SOFT);
        assertEquals(1, MenuScreen.state);
    }

    @Test
    public void hidingTheCanvasPausesUntilTheLeftSoftKey() {
        atTitle();
        // hideNotify is called directly to simulate hiding the canvas. FIRE must leave the game
        // paused, and only LEFT_SOFT resumes it.
        Player.view().hideNotify();
        assertTrue(GameView.paused);
        Player.press(Player.FIRE);
        assertTrue(GameView.paused);
        Player.press(Player.LEFT_SOFT);
        assertFalse(GameView.paused);
    }

    @Test
    public void helpScrollsWithinItsLinesAndPagesWrap() {
        HelpScreen help = new HelpScreen(null);
        help.loadPages(1);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // currentLineCount is read after render, which is where the test expects the lines to be
        // counted.
        help.render(g);
        int lines = help.currentLineCount;
        assertTrue(lines > 1);
        help.handleKey(14);
        assertEquals(1, help.selectedLine);
        assertTrue(help.scrollOffset < 0);
        for (int i = 0; i < lines + 5; i++) {
            help.handleKey(14);
        }
        assertEquals(lines - 1, help.selectedLine);
        help.handleKey(16);
        assertEquals(0, help.selectedLine);
        assertEquals(0, help.scrollOffset);
        help.handleKey(14);
        assertEquals(1, help.handleKey(18));
        assertEquals(0, help.selectedLine);
        String about = ConfigParser.aboutUs;
        // aboutUs is nulled so loadPages(0) is checked with it missing, then restored for the
        // other tests that share the JVM.
        ConfigParser.aboutUs = null;
        help.loadPages(0);
        ConfigParser.aboutUs = about;
        help.render(g);
        // the page set of all four blocks
        help.loadPages(2);
        help.render(g);
    }
}
