/*
 * Checks the drawing classes on the emulated phone, so resource paths resolve through the MIDlet's
 * class loader. Sprite2 geometry and mirroring are checked by painting onto mutable off-screen
 * images and sampling pixels. TileMap's draw order is read by reflection from its private entry
 * array after a paint. FrameAnimation, SkillEffect messages, and DataFile and GameUtil.parseRows
 * parsing are each driven directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** SpriteX files and the key:value tables, read as the game reads them. */
@RunWith(OnPhone.class)
public class SpriteTest {

    /**
     * Reads one pixel and masks off alpha, so colours compare as 0xRRGGBB.
     */
    private static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }

    @Test
    public void aSpriteFileGivesFramesBoxesActionsAndMirrors() {
        // the player: 20x30, feet box 0 (2,22,16,8), body box 1, actions idle/walk per direction
        Sprite2 sprite = new Sprite2("/res/npc/bbb.a", GameUtil.loadImage("/res/npc/bbb.png"));
        sprite.setPosition(50, 10);
        assertEquals(8, sprite.sequenceCount);
        // Box 0 is offset from the position: left 50 + 2 = 52, top 10 + 22 = 32.
        assertEquals(52, sprite.getLeft(0));
        assertEquals(32, sprite.getTop(0));
        assertEquals(16, sprite.getWidth(0));
        assertEquals(30, sprite.getHeight(1));
        assertEquals(20, sprite.getWidth());
        // Centre X is 50 + 20 / 2 = 60.
        assertEquals(60, sprite.getCenterX());
        assertEquals(1, sprite.getFrameCount());
        // The default sequence has one frame, while sequence 3 has two.
        sprite.setSequence(3);
        assertEquals(2, sprite.getFrameCount());

        sprite.setSequence(0);
        Image canvas = Image.createImage(100, 50);
        sprite.paint(canvas.getGraphics());
        // x 55 lies inside the sprite drawn at x 50, while x 35 lies left of it and stays the
        // white of a new mutable image.
        assertEquals(0xC82828, pixel(canvas, 55, 20));
        assertEquals(0xFFFFFF, pixel(canvas, 35, 20));
        // After setTransform(2) the sprite colour moves from x 55 to x 35, and x 55 turns white.
        sprite.setTransform(2);
        canvas = Image.createImage(100, 50);
        sprite.paint(canvas.getGraphics());
        assertEquals(0xC82828, pixel(canvas, 35, 20));
        assertEquals(0xFFFFFF, pixel(canvas, 55, 20));

        // A missing sprite file yields a hidden sprite, and painting it must not throw.
        Sprite2 missing = new Sprite2("/res/npc/none.a", GameUtil.loadImage("/res/npc/bbb.png"));
        assertTrue(missing.hidden);
        missing.paint(canvas.getGraphics());

        // a grid of 10x10 cells centres on its first cell
        Sprite2 grid = new Sprite2(Image.createImage(20, 20), 10, 10);
        grid.setPosition(30, 0);
        // 35 = 30 + 10 / 2, the centre of the first 10-pixel-wide cell.
        assertEquals(35, grid.getBaseCenterX());
    }

    @Test
    public void mapSpritesAreDrawnFromTheHighestBottomEdgeDown() throws Exception {
        TileMap map = new TileMap(20, 30, Image.createImage(12, 12));
        short[][] empty = new short[30][20];
        // Both layers get all-zero tile arrays, so only the sprites matter in the paint.
        map.setLayer(empty, (byte) 1);
        map.setLayer(empty, (byte) 3);
        // bottom edges 70, 60 and 50: the reverse of drawing order
        Sprite2[] sprites = new Sprite2[3];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Sprite2("/res/npc/bbb.a", GameUtil.loadImage("/res/npc/bbb.png"));
            // The sprites are added at y 40, 30 and 20, so the one added first has the lowest
            // bottom edge.
            sprites[i].setPosition(10, 40 - 10 * i);
            map.addSpriteDefault(sprites[i]);
        }
        map.paint(Image.createImage(240, 320).getGraphics());
        // The sorted order is observable only through the private spriteEntries array and each
        // entry's sprite field, both read by reflection.
        Field field = TileMap.class.getDeclaredField("spriteEntries");
        field.setAccessible(true);
        Object[] entries = (Object[]) field.get(map);
        Field sprite = entries[0].getClass().getDeclaredField("sprite");
        sprite.setAccessible(true);
        for (int i = 0; i < sprites.length; i++) {
            // Entry i must hold sprite 2 - i, so the smallest bottom edge is drawn first.
            assertEquals(sprites[2 - i], sprite.get(entries[i]));
        }
    }

    @Test
    public void aSheetOfColumnsAndRowsWalksEveryRow() throws Exception {
        FrameAnimation cells = new FrameAnimation(Image.createImage(20, 30), 2, 3, -1);
        cells.restart();
        Graphics g = Image.createImage(20, 30).getGraphics();
        int[] rows = new int[4];
        for (int i = 0; i < rows.length; i++) {
            // Each paint comes after a short sleep so time passes between frames. With three rows
            // the fourth paint must wrap back to row 0.
            Thread.sleep(2);
            cells.paint(g);
            rows[i] = cells.frameRow;
        }
        assertArrayEquals(new int[] {0, 1, 2, 0}, rows);
    }

    @Test
    public void anEffectMessageWaitsForAllItsPartsOnOneFrameAndMovesOnce() {
        // fired keeps the last index passed to the listener, and 0 means none was passed.
        final int[] fired = {0};
        IndexListener owner = new IndexListener() {
            public void onIndexSelected(int index) {
                fired[0] = index;
            }
        };
        Sprite2 sprite = new Sprite2("/res/npc/bbb.a", GameUtil.loadImage("/res/npc/bbb.png"));
        sprite.setPosition(50, 10);
        SkillEffect effect = new SkillEffect(sprite);
        effect.owner = owner;
        effect.addCommand(0, 1, 0);
        // x is 50, so x>=50 holds, but y is 10, so y>=99 fails. Three paints must not fire index
        // 7, because every part must hold on the same frame.
        effect.addMessage("x>=50&y>=99", 0, 7);
        Graphics g = Image.createImage(100, 50).getGraphics();
        effect.paint(g);
        effect.paint(g);
        effect.paint(g);
        assertEquals(0, fired[0]);

        sprite.setPosition(50, 10);
        effect = new SkillEffect(sprite);
        effect.owner = owner;
        effect.addCommand(0, 1, 0);
        effect.addMessage("move=5,0&y>=99", 0, 8);
        effect.paint(g);
        effect.paint(g);
        effect.paint(g);
        // The move part shifts the sprite only once over three paints (55, not 65), while y>=99
        // keeps the message pending.
        assertEquals(55, sprite.posX);
        assertEquals(0, fired[0]);
        sprite.setPosition(55, 99);
        effect.paint(g);
        // Once y is 99 the next paint completes the message and delivers index 8.
        assertEquals(8, fired[0]);
    }

    @Test
    public void tablesTakeTheFirstCrlfLineOfAKey() {
        DataFile table = DataFile.open("/test/table.txt");
        // These expectations come from the test table files: a key that is absent reads 0 as an
        // int and null as a string, and a missing file opens as null.
        assertEquals(2, table.getInt("count"));
        assertEquals("a,b,,c", table.getString("name"));
        assertEquals(3, table.splitText("name").length);
        assertEquals(31, table.getInt("hex"));
        assertEquals(0, table.getInt("sp"));
        assertEquals(0, table.getInt("none"));
        assertEquals(null, table.getString("none"));
        // The same key in a file with LF line endings reads 0, while the BOM-prefixed file still
        // reads count 2.
        assertEquals(0, DataFile.open("/test/lftable.txt").getInt("name"));
        assertEquals(null, DataFile.open("/test/nothing.txt"));
        assertEquals(2, DataFile.open("/test/bomtable.txt").getInt("count"));
        // '|' separates the fields of one row and '&' starts a new row, so "5|1&9|2" gives two
        // rows, the second starting with 9.
        assertEquals(1, GameUtil.parseRows("5|1|3").length);
        assertEquals(9, GameUtil.parseRows("5|1&9|2")[1][0]);
    }
}
