/*
 * Drives the in-game tab menu by keys: LEFT_SOFT opens it, DOWN moves through the rows and FIRE
 * chooses one. The menu object is read from StageScene's private dialog field. The tests cover the
 * status view and going back, the point editor's preview, discard and commit, equipment listing
 * and naming, and a reward that needs coins and can be taken once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class MenuTest {

    /**
     * The field is looked up on the given declaring class, so a field from a superclass of owner
     * can still be read.
     */
    static Object field(Object owner, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static MainScreen menu(StageScene scene) throws Exception {
        return (MainScreen) field(scene, StageScene.class, "dialog");
    }

    /** Opens the tab menu and chooses a row. */
    static MainScreen row(StageScene scene, int row) throws Exception {
        Player.press(Player.LEFT_SOFT);
        for (int i = 0; i < row; i++) {
            Player.press(Player.DOWN);
        }
        Player.press(Player.FIRE);
        return menu(scene);
    }

    @Test
    public void theMenuShowsAMembersStatusAndGoesBack() throws Exception {
        StageScene scene = Player.inGame();
        // Row 1 opens mode 3 with the hero's card while the scene is in state 2; RIGHT keeps mode
        // 3, one RIGHT_SOFT returns to mode 0, and a second closes the menu back to state 1.
        MainScreen menu = row(scene, 1);
        assertEquals(2, scene.state);
        assertEquals(3, menu.mode);
        assertEquals(scene.game.party.findCard(10), menu.character);
        Player.press(Player.RIGHT);
        assertEquals(3, menu.mode);
        Player.press(Player.RIGHT_SOFT);
        assertEquals(0, menu.mode);
        Player.press(Player.RIGHT_SOFT);
        assertEquals(1, scene.state);
    }

    @Test
    public void spentPointsRaiseTheDerivedValuesAndDiscardRestoresThem() throws Exception {
        StageScene scene = Player.inGame();
        NpcData hero = scene.game.party.findCard(10);
        // Adding exactly getNextExp always gives one level: exp starts below level × 100, so after
        // one subtraction it is below the next threshold; level 1 with exp 0 plus 100 becomes
        // level 2 with exp 0 and 5 points.
        hero.addExp(hero.getNextExp());
        int points = hero.getAvailablePoints();
        int constitution = hero.getAttribute(1, 0);
        int maxHp = hero.getMaxHp();
        assertTrue(points > 0);

        MainScreen menu = row(scene, 2);
        assertEquals(4, menu.mode);
        // RIGHT adds one point to the first attribute only in the editor's statValues copy; row 0
        // holds the new base and its derived max HP while the card stays unchanged.
        Player.press(Player.RIGHT);
        int[][] values = (int[][]) field(menu, MainScreen.class, "statValues");
        assertEquals(constitution + 1, values[0][0]);
        assertEquals(NpcData.deriveHp(constitution + 1), values[0][1]);
        // RIGHT_SOFT discards the pending point, leaving the base and the points as they were.
        Player.press(Player.RIGHT_SOFT);
        assertEquals(constitution, hero.getAttribute(1, 0));
        assertEquals(points, hero.getAvailablePoints());
        Player.press(Player.RIGHT_SOFT);

        menu = row(scene, 2);
        Player.press(Player.RIGHT);
        // FIRE commits the point, so max HP rises by deriveHp(1) - deriveHp(0) = 35 - 30 = 5.
        Player.press(Player.FIRE);
        assertEquals(constitution + 1, hero.getAttribute(1, 0));
        assertEquals(points - 1, hero.getAvailablePoints());
        assertEquals(maxHp + NpcData.deriveHp(1) - NpcData.deriveHp(0), hero.getMaxHp());
        Player.press(Player.FIRE);
        Player.press(Player.RIGHT_SOFT);
        Player.press(Player.RIGHT_SOFT);
        assertEquals(1, scene.state);
    }

    @Test
    public void equipmentOfEverySlotIsListedAndCopiesKeepTheirName() {
        Inventory inventory = Player.inGame().game.inventory;
        // the mirror (83) goes in the sixth equip slot, index 5
        inventory.addItem(Inventory.getItemOf(1, 83), 1);
        Item[] equipment = inventory.getItems(1);
        boolean listed = false;
        for (int i = 0; i < equipment.length; i++) {
            listed |= equipment[i].id == 83;
        }
        assertTrue(listed);
        // The mirror is removed again so the inventory is as it was.
        inventory.removeItem(Inventory.getItemOf(1, 83), 1);
        // A zero-count copy of item 10 of table 1 must read as its bare title.
        assertEquals("青锋剑", Inventory.getItemOf(1, 10).withCount(0).getName());
    }

    @Test
    public void aRewardIsRefusedWithoutCoinsAndGrantedOnce() throws Exception {
        StageScene scene = Player.inGame();
        // the steward's choice 领取奖励 opens the reward list
        scene.startTalk(2);
        Player.press(Player.FIRE);
        Player.press(Player.DOWN);
        Player.press(Player.DOWN);
        Player.press(Player.FIRE);
        // Mode 29 is the reward list.
        assertEquals(29, menu(scene).mode);
        Field task = TaskView.class.getDeclaredField("task");
        task.setAccessible(true);

        // Without coins the first reward is refused with 消费未达到, and its flag stays 0; the next
        // FIRE closes the message.
        Player.press(Player.FIRE);
        assertEquals("消费未达到。", ((DialogData) task.get(scene.menu)).labels[0]);
        assertEquals(0, Logger.rewardFlags[0]);
        Player.press(Player.FIRE);

        // With five coins the choice sets the flag to 1 and gives one of item 7 of table 3;
        // choosing again shows 已领取 and the count stays 1.
        Logger.coins = 5;
        Player.press(Player.FIRE);
        assertEquals(1, Logger.rewardFlags[0]);
        assertEquals(1, Inventory.getItemOf(3, 7).count);
        Player.press(Player.FIRE);
        Player.press(Player.FIRE);
        assertEquals("已领取。", ((DialogData) task.get(scene.menu)).labels[0]);
        assertEquals(1, Inventory.getItemOf(3, 7).count);
        // coins is static, so it is set back to 0 for the tests that follow.
        Logger.coins = 0;
    }
}
