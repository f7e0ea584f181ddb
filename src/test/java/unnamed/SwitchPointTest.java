/*
 * Drives the hero into map switch points on the emulated phone. A level-gated point refuses entry
 * with a dialog, map 1's bottom point loads map 2 at its spawn, and map 2's top point leads back.
 * A second test loads each of the five maps directly. toMapTwo is also used by SaveTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class SwitchPointTest {

    /** Walks from map 1 onto its bottom point, to map 2. */
    static StageScene toMapTwo(StageScene scene) throws Exception {
        // This spot is placed so that holding down walks the hero into map 1's bottom point.
        scene.player.setPosition(166, 420);
        // holdUntil stops after at most 250 frames. sceneAfter then waits for a StageScene other
        // than the old one and for its fade-in.
        Player.holdUntil(GameCanvas.DOWN_PRESSED, mapIs(2));
        return Player.sceneAfter(scene);
    }

    static Player.Condition mapIs(final int id) {
        return new Player.Condition() {
            public boolean holds() {
                return StageScene.mapId == id;
            }
        };
    }

    @Test
    public void pointsRefuseOrLoadTheirMapAtTheSpawn() throws Exception {
        StageScene scene = Player.inGame();

        // map 1's point at (290,60) leads to map 5 and needs the hero at level 5
        final StageScene map1 = scene;
        // The hero starts below the point at (290,60), and holding up walks into it until the
        // refusal menu opens.
        scene.player.setPosition(306, 110);
        assertTrue(Player.holdUntil(GameCanvas.UP_PRESSED, new Player.Condition() {
            public boolean holds() {
                return map1.menuOpen;
            }
        }));
        // The refusal text is read by reflection from TaskView's private task field.
        Field task = TaskView.class.getDeclaredField("task");
        task.setAccessible(true);
        assertEquals("等级不够，不能进入", ((DialogData) task.get(scene.menu)).labels[0]);
        Player.press(Player.FIRE);
        assertFalse(scene.menuOpen);
        // After FIRE closes the dialog, the test expects the hero off the point, still on map 1,
        // in the same scene.
        assertFalse(scene.player.collidesWith(scene.switchPoints[1]));
        assertEquals(1, StageScene.mapId);
        assertEquals(scene, GameView.gameData.stageScene);

        // map 1's bottom point leads to map 2, spawning at (166,80)
        scene = toMapTwo(scene);
        assertEquals(2, StageScene.mapId);
        assertEquals("草地1", scene.map.getName());
        assertEquals(166, scene.player.posX);
        assertEquals(80, scene.player.posY);

        // and map 2's top point back to map 1
        Player.holdUntil(GameCanvas.UP_PRESSED, mapIs(1));
        scene = Player.sceneAfter(scene);
        assertEquals(1, StageScene.mapId);
        assertEquals(166, scene.player.posX);
        // The return spawn on map 1 is (166,380), 40 px above where toMapTwo placed the hero.
        assertEquals(380, scene.player.posY);
    }

    @Test
    public void everyMapLoads() {
        String[] names = {"大殿", "草地1", "草地2", "草地3", "魔洞"};
        for (int i = 1; i <= 5; i++) {
            // Each map is loaded with a fresh Scene, outside the running game, and must be at
            // least the 240x320 screen in pixels.
            GameMap map = GameMap.load(i, new Scene());
            assertNotNull(map);
            assertEquals(names[i - 1], map.getName());
            assertTrue(map.pixelWidth >= 240 && map.pixelHeight >= 320);
        }
    }
}
