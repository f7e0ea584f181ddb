/*
 * Tests talks and NPC movement on the map scene of the emulated phone. Talks are started by FIRE
 * on an NPC or by startTalk, advanced by key presses through Player, and their ends change
 * scene.state. The last test watches a walking NPC from scene.findNpc.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class TalkTest {

    @Test
    public void aTalkStepsThroughItsLinesAndEndsOnTheMap() {
        StageScene scene = Player.inGame();
        Npc master = scene.findNpc(1);
        // stand on the master's feet and talk
        scene.player.setPosition(master.posX, master.posY);
        // The three frames let the game loop see the new position before FIRE is pressed.
        Player.frames(3);
        Player.press(Player.FIRE);
        assertTrue(scene.talking);
        Player.press(Player.FIRE);
        Player.press(Player.FIRE);
        assertTrue(scene.talking);
        // The fourth FIRE ends the talk and leaves the scene in state 1.
        Player.press(Player.FIRE);
        assertFalse(scene.talking);
        assertEquals(1, scene.state);
    }

    @Test
    public void aChoiceOpensItsScreenAndComesBack() {
        StageScene scene = Player.inGame();
        scene.startTalk(2);
        Player.press(Player.FIRE);
        Player.press(Player.FIRE);
        // the first option sends 1: the pack screen
        assertFalse(scene.talking);
        assertEquals(2, scene.state);
        // RIGHT_SOFT leaves the pack screen and returns the scene to state 1.
        Player.press(Player.RIGHT_SOFT);
        assertEquals(1, scene.state);

        scene.startTalk(2);
        Player.press(Player.FIRE);
        // Three DOWN presses move from the first option to the last one.
        Player.press(Player.DOWN);
        Player.press(Player.DOWN);
        Player.press(Player.DOWN);
        Player.press(Player.FIRE);
        // the last option sends -1: back to walking
        assertFalse(scene.talking);
        assertEquals(1, scene.state);
    }

    @Test
    public void aTalkThatReturnsToNoMenuLeavesKeysHarmless() throws Exception {
        StageScene scene = Player.inGame();
        assertNull(MenuTest.menu(scene));
        // a talk's end with action 2 and no value keeps state 2 without building a menu
        scene.onTalkEnd(2, -1);
        assertEquals(2, scene.state);
        Player.press(Player.FIRE);
        // The emulator runs once per JVM, so the state is reset to 1 to leave the shared scene
        // walkable for later tests.
        scene.setState(1, -1);
    }

    @Test
    public void aWalkingPersonReachesBothEndsOfItsPath() {
        StageScene scene = Player.inGame();
        final Npc steward = scene.findNpc(5);
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                // NPCs move in steps of moveSpeed, so the end x is matched within one step rather
                // than exactly.
                return Math.abs(steward.posX - 230) <= steward.moveSpeed;
            }
        }));
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return Math.abs(steward.posX - 110) <= steward.moveSpeed;
            }
        }));
        // y stays 120 throughout, so this path runs only along x.
        assertEquals(120, steward.posY);
    }
}
