/*
 * Saves a game on map 2, with the hero moved and levelled, through the tab menu, then goes back to
 * the title and continues from the save list. It checks that an empty slot is refused and that the
 * map, position, level, experience and an attribute are restored. It relies on
 * SwitchPointTest.toMapTwo and MenuTest.row for navigation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class SaveTest {

    @Test
    public void aSavedGameContinuesFromTheTitleAndEmptySlotsAreRefused() throws Exception {
        StageScene scene = Player.inGame();
        scene = SwitchPointTest.toMapTwo(scene);
        scene.player.setPosition(200, 150);
        NpcData hero = scene.game.party.findCard(10);
        // Adding getNextExp plus 30 gives one level-up with 30 left over, which the restored card
        // must show as level 2 with 30 experience.
        hero.addExp(hero.getNextExp() + 30);

        // row 3 of the tab menu saves into the first slot and returns to the map
        MenuTest.row(scene, 3);
        Player.press(Player.FIRE);
        assertEquals(1, scene.state);
        assertTrue(RecordStorage.loadGame(0) != null);
        assertTrue(!RecordStorage.loadSaveNames()[0].equals("没有存档"));

        // back to the title: row 6, then yes
        MenuTest.row(scene, 6);
        Player.press(Player.RIGHT_SOFT);
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return GameView.currentScene instanceof MenuScreen && MenuScreen.state == 1;
            }
        }));
        // mapId is overwritten with 5 so the later check for 2 proves that loading the save sets
        // the map.
        StageScene.mapId = 5;

        // 仙路重游: an empty slot is refused, the saved one continues
        Player.press(Player.DOWN);
        // DOWN then FIRE on the title opens the continue list (state 6). The second slot is empty,
        // so FIRE there keeps state 6.
        Player.press(Player.FIRE);
        assertEquals(6, MenuScreen.state);
        Player.press(Player.DOWN);
        Player.press(Player.FIRE);
        assertEquals(6, MenuScreen.state);
        // UP returns to the first slot, which holds the save.
        Player.press(Player.UP);
        Player.press(Player.FIRE);
        scene = Player.sceneAfter(null);
        assertEquals(2, StageScene.mapId);
        assertEquals(200, scene.player.posX);
        assertEquals(150, scene.player.posY);
        NpcData card = scene.game.party.findCard(10);
        assertEquals(2, card.getLevel());
        assertEquals(30, card.getExp());
        assertEquals(hero.getAttribute(3, 2), card.getAttribute(3, 2));
    }
}
