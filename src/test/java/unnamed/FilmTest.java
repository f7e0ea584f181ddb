package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class FilmTest {

    @Test
    public void aBoundFilmPlaysItsScriptToTheEnd() {
        final StageScene scene = Player.inGame();
        // film 90 (any map): set_player_pos 60,60, player_walk_to 60|100,100|100,140|140 (the
        // last point off on both axes), bind_film 91
        NpcWalker.currentFilm = Film.load(90);
        // state 3 while the film plays, 1 once control is back.
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return scene.state == 3;
            }
        }));
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return scene.state == 1;
            }
        }));
        assertEquals(91, NpcWalker.currentFilm.filmId);
        // Within one step of the last point, since walking moves moveSpeed at a time.
        assertTrue(Math.abs(scene.player.posX - 140) <= scene.player.moveSpeed);
        assertTrue(Math.abs(scene.player.posY - 140) <= scene.player.moveSpeed);
        // film 91 is bound to map 99, so it waits
        Player.frames(5);
        // Film 91 stays queued and the scene stays in state 1.
        assertEquals(1, scene.state);
    }

    @Test
    public void scriptLinesEndAtCrOrCrlfAndBlankLinesAreSkipped() throws Exception {
        // "tip:a,b" CR "delay:3" CRLF CRLF "  " CRLF "back_menu" (no line break at the end)
        ScriptReader reader = new ScriptReader(91);
        reader.readLine();
        assertEquals("tip", reader.command);
        assertArrayEquals(new String[] {"a", "b"}, reader.args);
        reader.readLine();
        assertEquals("delay", reader.command);
        reader.readLine();
        assertEquals("back_menu", reader.command);
        assertNull(reader.args);
        // With no trailing break, back_menu is the last line and nothing follows.
        assertFalse(reader.hasNext());

        // script 90 ends with a line break: the end is a blank line, not the last command again
        reader = new ScriptReader(90);
        for (int i = 0; i < 3; i++) {
            reader.readLine();
        }
        assertEquals("bind_film", reader.command);
        assertTrue(reader.hasNext());
        reader.readLine();
        assertEquals("", reader.command);
        assertFalse(reader.hasNext());
        reader.close();

        // Script 89 yields no line at all.
        assertFalse(new ScriptReader(89).hasNext());

        // an interlude of twenty short lines, "a|a|...", as set_interluder joins them
        String lines = "";
        for (int i = 0; i < 20; i++) {
            lines += "a\n";
        }
        // Only checks that a twenty-line text set in 200x280 raises no exception.
        new TypewriterText().setText(lines, GameUtil.defaultFont, 20, 20, 200, 280);
    }
}
