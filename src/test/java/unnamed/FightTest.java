/*
 * Plays fights on the phone through key presses and frame waits. fight waits for the fight scene
 * and its HUD. fightItOut presses keys until the fight is gone, and field and setField reach
 * private state by reflection. The tests cover a fight started by touching an enemy, the damage of
 * one blow and the winnings, a defeat that ends at the title screen, the speed-ordered turns,
 * poison ticks and cleansing, and the money from three enemies.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(OnPhone.class)
public class FightTest {

    /**
     * Returns the fight scene once the current scene is the game data and its fight scene has a
     * HUD; the assertion fails if waitUntil gives up.
     */
    static FightScene fight() {
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return GameView.currentScene == GameView.gameData && GameView.gameData.fightScene != null
                        && GameView.gameData.fightScene.hud != null;
            }
        }));
        return GameView.gameData.fightScene;
    }

    /** Attacks every turn and reads out every message until the fight scene has gone. */
    static void fightItOut() {
        // At most 200 rounds; the loop also stops once gameData or its fight scene is null, which
        // is how both a win and a defeat end it.
        for (int i = 0; i < 200 && GameView.gameData != null && GameView.gameData.fightScene != null; i++) {
            FightScene fight = GameView.gameData.fightScene;
            // A sub-scene takes one FIRE to pass, phase 1 takes two FIRE presses to attack, and
            // any other phase just lets two frames run.
            if (fight.subSceneActive) {
                Player.press(Player.FIRE);
            } else if (fight.phase == 1) {
                Player.press(Player.FIRE);
                Player.press(Player.FIRE);
            } else {
                Player.frames(2);
            }
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not inherited.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void touchingAWeakEnemyStartsAFightWonByAttacking() throws Exception {
        StageScene scene = Player.inGame();
        scene = SwitchPointTest.toMapTwo(scene);
        NpcData hero = scene.game.party.findCard(10);
        // a strong arm makes the spider or the wolf of this map fall in two blows
        hero.setStat(3, 0, 40);
        // Experience plus 1000 per level still grows across a level-up, where addExp subtracts the
        // threshold: at level 1 with exp 90, gaining 20 gives level 2 with exp 10, so 1090 becomes
        // 2010.
        int exp = hero.getExp() + hero.getLevel() * 1000;
        int money = ((Integer) field(scene.game.inventory, "money")).intValue();

        // enemy 0 patrols around (80,130); standing just above it makes it chase and touch
        scene.player.setPosition(88, 100);
        FightScene fight = fight();
        Fighter monster = fight.battle.getTeamUnits(2)[0];
        int hp = monster.card.getHp();
        // With the other attributes at their starting 20, deriveAttack gives 2 × 40 + (20 + 20) /
        // 2 = 100 before the fight bonus.
        int hit = hero.getAttack() - monster.card.getDefense() / 2;
        // These two FIRE presses give the first attack, the same pair fightItOut uses in phase 1.
        Player.press(Player.FIRE);
        Player.press(Player.FIRE);
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                return GameView.gameData.fightScene.phase == 1 || GameView.gameData.fightScene.subSceneActive;
            }
        }));
        // attack less half the defence, 7 either way; a miss deals nothing and a critical doubles
        int dealt = hp - monster.card.getHp();
        // For a hit of 90 this accepts 0, 83 to 97, or 166 to 194.
        assertTrue(dealt == 0 || Math.abs(dealt - hit) <= 7 || Math.abs(dealt - 2 * hit) <= 14);

        fightItOut();
        scene = Player.sceneAfter(null);
        assertEquals(2, StageScene.mapId);
        assertTrue(hero.getExp() + hero.getLevel() * 1000 > exp);
        assertTrue(((Integer) field(scene.game.inventory, "money")).intValue() > money);
        Player.frames(3);
        // Three frames let the stage update before the beaten enemy is checked as hidden.
        assertFalse(((Enemy[]) field(scene, "enemies"))[0].visible);
    }

    @Test
    public void aStrongMonsterWinsAndTheGameGoesBackToTheTitle() {
        StageScene scene = Player.inGame();
        // The arguments are the monster type and its level, as the reward test's comment reads
        // them; monster 4 at level 20 beats the party.
        FightScene.queueMonster(4, 20);
        scene.game.startFight();
        fight();
        fightItOut();
        assertTrue(Player.waitUntil(new Player.Condition() {
            public boolean holds() {
                // The defeat clears gameData and brings back the MenuScreen title.
                return GameView.currentScene instanceof MenuScreen && GameView.gameData == null;
            }
        }));
    }

    @Test
    public void turnsFollowSpeedAndPoisonTicksOutOrIsCleansed() throws Exception {
        StageScene scene = Player.inGame();
        FightScene.queueMonster(1, 1);
        FightScene.queueMonster(4, 20);
        scene.game.startFight();
        FightScene fight = fight();
        BattleManager rules = fight.battle;

        // Column 1 of the order never increases from row to row, and the first row's column 0 is
        // 2, the monsters' team of getTeamUnits.
        rules.buildTurnOrder();
        for (int i = 1; i < rules.turnOrder.length; i++) {
            assertTrue(rules.turnOrder[i - 1][1] >= rules.turnOrder[i][1]);
        }
        assertEquals(2, rules.turnOrder[0][0]);

        Fighter hero = rules.getTeamUnits(1)[0];
        int hp = hero.card.getHp();
        // The asserts below fix what cloneWith(2, 5) gives: updateTurn takes 5 HP, and the effect
        // outlasts one tickEffects call but not a second.
        SkillEffect2 poison = FightScene.findEffect(5);
        assertNotNull(poison);
        hero.addEffect(poison.cloneWith(2, 5));
        // phaseStep 0 puts the hero at the start of its turn, where updateTurn applies the poison.
        hero.phaseStep = 0;
        hero.targetIndex = 0;
        hero.updateTurn();
        assertEquals(hp - 5, hero.card.getHp());
        hero.tickEffects();
        assertNotNull(hero.findEffect(5));
        hero.tickEffects();
        assertEquals(null, hero.findEffect(5));

        // the cleansing skill 45 on two targets clears both
        Fighter monster = rules.getTeamUnits(2)[0];
        hero.addEffect(poison.cloneWith(2, 5));
        monster.addEffect(poison.cloneWith(2, 5));
        // Only id 45 and kind 2 are set on this skill; it is put into the hero's private skill and
        // targets fields, and onIndexSelected(9) applies it to both targets.
        Prop cleanse = new Prop();
        cleanse.id = 45;
        cleanse.kind = 2;
        setField(hero, "skill", cleanse);
        setField(hero, "targets", new Fighter[] {monster, hero});
        hero.onIndexSelected(9);
        assertEquals(null, monster.findEffect(5));
        assertEquals(null, hero.findEffect(5));
        // The fight is played out so that no fight scene is left behind.
        fightItOut();
    }

    /**
     * Like field, this only finds fields declared on the object's own class.
     */
    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    @Test
    public void theRewardFollowsTheLargestDelayOfThreeEnemies() throws Exception {
        StageScene scene = Player.inGame();
        // monsters 4, 1 and 2 at level 1, with the delays 3, 1 and 2
        FightScene.queueMonster(4, 1);
        FightScene.queueMonster(1, 1);
        FightScene.queueMonster(2, 1);
        int money = ((Integer) field(scene.game.inventory, "money")).intValue();
        scene.game.startFight();
        FightScene fight = fight();
        Fighter[] enemies = fight.battle.getTeamUnits(2);
        assertEquals(3, enemies.length);
        // every blow fells an enemy, and the hero outlasts theirs
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].card.setHp(1);
        }
        NpcData hero = scene.game.party.findCard(10);
        int constitution = hero.getAttribute(1, 0);
        // A base of 200 gives 30 + 5 × 200 = 1030 max HP, which setHp fills; the old base is
        // restored after the fight.
        hero.setStat(1, 0, 200);
        hero.setHp(hero.getMaxHp());
        fightItOut();
        hero.setStat(1, 0, constitution);
        scene = Player.sceneAfter(null);
        // 10 x delay 3 x level 1 x 3 enemies
        assertEquals(money + 90, ((Integer) field(scene.game.inventory, "money")).intValue());
    }
}
