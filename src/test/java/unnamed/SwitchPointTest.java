package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class SwitchPointTest {

    static StageScene newGame() {
        Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return MenuScreen.state == 1;
            }
        });
        Player.press(Player.FIRE);
        return sceneAfter(null);
    }

    /** Waits until a map scene other than the given one runs. */
    static StageScene sceneAfter(final StageScene old) {
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return GameView.currentScene == GameView.gameData && GameView.gameData.battleScene != null
                        && GameView.gameData.battleScene != old;
            }
        }));
        Player.frames(5);
        return GameView.gameData.battleScene;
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
        StageScene scene = newGame();

        // map 1's point at (290,60) leads to map 5 and needs the hero at level 5
        scene.player.setPosition(306, 110);
        Player.hold(GameCanvas.UP_PRESSED, 6);
        assertTrue(scene.menuOpen);
        Field task = TaskView.class.getDeclaredField("task");
        task.setAccessible(true);
        assertEquals("等级不够，不能进入", ((DialogData) task.get(scene.menu)).labels[0]);
        Player.press(Player.FIRE);
        assertTrue(!scene.menuOpen && scene.player.posY > 100);
        assertEquals(1, StageScene.mapId);
        assertEquals(scene, GameView.gameData.battleScene);

        // map 1's bottom point leads to map 2, spawning at (166,80)
        scene.player.setPosition(166, 420);
        Player.holdUntil(GameCanvas.DOWN_PRESSED, mapIs(2));
        scene = sceneAfter(scene);
        assertEquals(2, StageScene.mapId);
        assertEquals("草地1", scene.map.getName());
        assertEquals(166, scene.player.posX);
        assertEquals(80, scene.player.posY);

        // and map 2's top point back to map 1
        Player.holdUntil(GameCanvas.UP_PRESSED, mapIs(1));
        scene = sceneAfter(scene);
        assertEquals(1, StageScene.mapId);
        assertEquals(166, scene.player.posX);
        assertEquals(410, scene.player.posY);
    }

    @Test
    public void everyMapLoads() {
        String[] names = {"大殿", "草地1", "草地2", "草地3", "魔洞"};
        for (int i = 1; i <= 5; i++) {
            GameMap map = GameMap.load(i, new Scene());
            assertNotNull(map);
            assertEquals(names[i - 1], map.getName());
            assertTrue(map.pixelWidth >= 240 && map.pixelHeight >= 320);
        }
    }
}
