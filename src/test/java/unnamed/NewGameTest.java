/*
 * Starts or resumes a game on the emulated phone with the story cleared, checks map 1 and the
 * spawn, walks down until a wall stops the hero, then walks right until the camera scrolls.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class NewGameTest {

    @Test
    public void newGameWalksMapOneUntilAWallAndTheViewFollows() throws Exception {
        StageScene scene = Player.inGame();
        assertEquals(1, StageScene.mapId);
        assertEquals("大殿", scene.map.getName());
        assertEquals(50, scene.player.posX);
        assertEquals(50, scene.player.posY);

        // Each hold also waits two idle frames after release, so posY is read after the movement
        // has settled.
        Player.hold(GameCanvas.DOWN_PRESSED, 5);
        int walked = scene.player.posY;
        assertTrue(walked > 50);
        Player.hold(GameCanvas.DOWN_PRESSED, 40);
        int stopped = scene.player.posY;
        // the wall row 14 starts at y 168; the feet (the bottom of the 30 px sprite) stay above it
        assertTrue(stopped > walked && stopped + 30 <= 168);
        Player.hold(GameCanvas.DOWN_PRESSED, 10);
        // Ten more frames pushing down must not move the hero past the wall.
        assertEquals(stopped, scene.player.posY);

        Player.hold(GameCanvas.RIGHT_PRESSED, 25);
        assertTrue(StageScene.cameraX > 0);
    }
}
