/*
 * Acts as the top-level game state. enter(0) builds the inventory, the frame and an empty party,
 * and initGame either seeds that party or rebuilds its walkers. The scenes stored through setScene
 * receive keys, update and paint according to GameView.sceneId. Two save paths exist: saveState
 * and loadState write and read one game slot (party, film, map, stateFlags, mission), while save
 * and loadSettings keep the static settings in record 1. release tears the scenes and party down
 * and clears gameStarted, so the next initGame starts over.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Routes input, update and paint to the map or fight scene by GameView.sceneId, and holds the
 * party, the save/load code and static settings.
 */
public final class Logger implements GameState {
    public StageScene stageScene;
    public FightScene fightScene;
    public Inventory inventory;
    public Party party;
    public static MenuFrame frame;
    public static boolean debugMode = false;
    public static boolean gameStarted = false;
    public static boolean loadRequested = false;
    public static boolean musicEnabled;
    /**
     * Fifteen ints saved with each game slot; loadState replaces the whole array with whatever the
     * record holds, so its length after loading comes from the save.
     */
    public int[] stateFlags = new int[15];
    public static byte fabaoEquipped = 0;
    public static byte allEquipped = 0;
    public static byte levelCap = 70;
    public static int difficulty = 2;
    public static int saveSlotCount = 3;
    public static int startStage = 1;
    public static int lastStage = 2;
    public static int coins = 0;
    public static byte hp;
    public static byte mp;
    public static byte attack;
    public static byte defense;
    public static byte speed;
    public static byte luck;
    public static byte progress;
    public static byte level;
    public static byte rank;
    public static byte stamina;
    public static byte spirit;
    public static byte wins;
    public static byte losses;
    public static byte items;
    public static byte allies;
    public static byte potions;
    public static byte keys;
    public static byte scrolls;
    public static byte relics;
    public static byte flags;
    public static byte mode;
    public static byte checksum;
    public static int[] rewardFlags = {0, 0, 0, 0, 0};
    public static int[] unlocks = {0, 0, 0};
    /**
     * Slot read by loadState; saveState takes its slot as a parameter instead, so the two can
     * differ.
     */
    public static int saveSlot;
    /**
     * Multipliers of the fight rewards (money, experience, drop chance) and the extra use count a
     * cast skill gains; no setting changes them.
     */
    public static int moneyRate = 1, expRate = 1, luckRate = 1, bonus = 0;

    /**
     * gameStarted marks a game already started. The first call seeds a new game. Later calls
     * rebuild the party's walkers from the stored unit ids.
     */
    public final void initGame(StageScene scene) {
        if (!gameStarted) {
            // A new game puts the saved leader position at 50,50 and the camera at 100,100, opens
            // film 1 on map 1 and clears both equip flags before setupNew creates the leader.
            StageScene.savedX =  50;
            StageScene.savedY = 50;
            StageScene.cameraY = 100;
            StageScene.cameraX = 100;
            gameStarted = true;
            NpcWalker.currentFilm = Film.load(1);
            StageScene.mapId = 1;
            fabaoEquipped = 0;
            allEquipped = 0;
            party.setupNew(scene);
        } else {
            // Needs party.unitIds from an earlier addUnit, releaseUnits or Party.read, because
            // loadUnits sizes the walker array from it.
            party.loadUnits(scene);
        }
    }

    /**
     * Read order must match saveState: party, film id int, map id short, stateFlags, then
     * missionId. Any previous party is cleared first. If an IOException occurs partway, fields
     * read so far stay set.
     */
    public final void loadState(StageScene scene) {
        try {
            byte[] data = RecordStorage.loadGame(saveSlot);
            // With no stored slot, the current party, film and map stay as they are.
            if (data == null) return;
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // The old party is cleared and dropped before reading, so no walkers or cards from the
            // previous game remain.
            if (party != null) {
                party.clear();
                party = null;
            }
            log(new StringBuffer().append("resIndex").append(saveSlot).toString());
            party = new Party();
            Party.read(scene, dis, party);
            int filmId = dis.readInt();
            // A stored 0 restores no film, matching how saveState writes a missing film.
            NpcWalker.currentFilm = filmId == 0 ? null : Film.load(filmId);
            StageScene.mapId = dis.readShort();
            // Replaces stateFlags with the stored array rather than copying into the existing 15
            // ints.
            stateFlags = ArrayCodec.readIntArray(dis);
            NpcWalker.missionId = dis.readInt();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Writes to standard output; used here to trace which slot is being loaded.
     */
    public static final void log(String msg) {
        System.out.println(msg);
    }

    /**
     * Party.write reads the leader's position, so the party must still hold its walkers when this
     * runs. The bytes go to slot idx through RecordStorage.saveGame.
     */
    public final void saveState(int idx) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Party.write(dos, party);
            // 0 when the story has released its film.
            dos.writeInt(NpcWalker.currentFilm == null ? 0 : NpcWalker.currentFilm.filmId);
            dos.writeShort(StageScene.mapId);
            ArrayCodec.writeIntArray(dos, stateFlags);
            dos.writeInt(NpcWalker.missionId);
            RecordStorage.saveGame(baos.toByteArray(), idx);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Every numeric field but coins (an int) is written as one byte, so only the low 8 bits survive
     * and loadSettings reads them back signed (-128..127). unlocks and rewardFlags go between mode
     * and checksum.
     */
    public static final void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(difficulty);
            dos.writeByte(startStage);
            dos.writeByte(saveSlotCount);
            dos.writeByte(lastStage);
            dos.writeBoolean(musicEnabled);
            dos.writeByte(levelCap);
            dos.writeInt(coins);
            dos.writeByte(fabaoEquipped);
            dos.writeByte(allEquipped);
            dos.writeByte(hp);
            dos.writeByte(mp);
            dos.writeByte(attack);
            dos.writeByte(defense);
            dos.writeByte(speed);
            dos.writeByte(luck);
            dos.writeByte(progress);
            dos.writeByte(level);
            dos.writeByte(rank);
            dos.writeByte(stamina);
            dos.writeByte(spirit);
            dos.writeByte(wins);
            dos.writeByte(losses);
            dos.writeByte(items);
            dos.writeByte(allies);
            dos.writeByte(potions);
            dos.writeByte(keys);
            dos.writeByte(scrolls);
            dos.writeByte(relics);
            dos.writeByte(flags);
            dos.writeByte(mode);
            ArrayCodec.writeIntArray(dos, unlocks);
            ArrayCodec.writeIntArray(dos, rewardFlags);
            // checksum is written as held; nothing here computes it from the other fields.
            dos.writeByte(checksum);
            // Settings live in record 1, kept apart from the game slots that saveState uses.
            RecordStorage.saveRecord(baos.toByteArray(), 1);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Reads record 1 in exactly the order save wrote it. With no record the static defaults stay,
     * such as difficulty 2 and levelCap 70. A value saved outside byte range changes: difficulty
     * 200 is stored as 0xC8 and read back as -56.
     */
    public static final void loadSettings() {
        try {
            byte[] data = RecordStorage.loadRecord(1);
            if (data == null) return;
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            difficulty = dis.readByte();
            startStage = dis.readByte();
            saveSlotCount = dis.readByte();
            lastStage = dis.readByte();
            musicEnabled = dis.readBoolean();
            levelCap = dis.readByte();
            coins = dis.readInt();
            fabaoEquipped = dis.readByte();
            allEquipped = dis.readByte();
            hp = dis.readByte();
            mp = dis.readByte();
            attack = dis.readByte();
            defense = dis.readByte();
            speed = dis.readByte();
            luck = dis.readByte();
            progress = dis.readByte();
            level = dis.readByte();
            rank = dis.readByte();
            stamina = dis.readByte();
            spirit = dis.readByte();
            wins = dis.readByte();
            losses = dis.readByte();
            items = dis.readByte();
            allies = dis.readByte();
            potions = dis.readByte();
            keys = dis.readByte();
            scrolls = dis.readByte();
            relics = dis.readByte();
            flags = dis.readByte();
            mode = dis.readByte();
            // unlocks and rewardFlags take the stored array lengths, replacing the initial 3 and 5
            // entries.
            unlocks = ArrayCodec.readIntArray(dis);
            rewardFlags = ArrayCodec.readIntArray(dis);
            checksum = dis.readByte();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Button 0 starts a fresh world map and party and keeps any existing frame. Button 1
     * returns true; any other id returns false.
     */
    public final boolean enter(int id) {
        switch (id) {
            case 0:
                // The new Inventory is given this Logger.
                inventory = new Inventory(this);
                if (frame == null) {
                    frame = new MenuFrame();
                }
                // Replaces any earlier party without clearing it; initGame later fills it through
                // setupNew or loadUnits.
                party = new Party();
                break;
            case 1:
                return true;
        }
        return false;
    }

    /**
     * Scene 2 gets the map scene and scene 3 the fight scene. The result is always false.
     */
    public final boolean keyPressed(int key) {
        switch (GameView.sceneId) {
            case 2:
                stageScene.keyPressed(key);
                break;
            case 3:
                fightScene.keyPressed(key);
                break;
        }
        return false;
    }

    /**
     * Only the map scene receives key releases; in the fight scene they are dropped. The result is
     * always false.
     */
    public final boolean keyReleased(int key) {
        switch (GameView.sceneId) {
            case 2:
                stageScene.keyReleased(key);
                break;
        }
        return false;
    }

    /**
     * Each transition sets GameView.gameStage before calling GameView.switchScene; here stage 3
     * goes with map scene 2.
     */
    public final void changeMap() {
        GameView.gameStage = 3;
        GameView.switchScene(2);
    }

    /**
     * Stage 4 goes with scene 3, the fight scene.
     */
    public final void startFight() {
        GameView.gameStage = 4;
        GameView.switchScene(3);
    }

    /**
     * Uses scene 2 like changeMap and differs only in gameStage.
     */
    public final void returnToMap() {
        GameView.gameStage = 5;
        GameView.switchScene(2);
    }

    /**
     * Stores the scene under the current GameView.sceneId, so sceneId must already name the
     * target. A state of the wrong class throws ClassCastException, and other ids are ignored.
     */
    public final void setScene(GameState state) {
        switch (GameView.sceneId) {
            case 2:
                stageScene = (StageScene) state;
                break;
            case 3:
                fightScene = (FightScene) state;
                break;
        }
    }

    /**
     * Returns the stored scene for id 2 or 3, and null for any other id or for a scene not yet
     * set.
     */
    public final GameState getScene(int id) {
        switch (id) {
            case 2:
                return stageScene == null ? null : stageScene;
            case 3:
                return fightScene;
        }
        return null;
    }

    /**
     * A scene not yet stored is skipped, so update and paint do nothing until setScene has run for
     * the current sceneId.
     */
    public final void update() {
        switch (GameView.sceneId) {
            case 2:
                if (stageScene != null)
                    stageScene.update();
                break;
            case 3:
                if (fightScene != null)
                    fightScene.update();
                break;
        }
    }

    public final void paint(Graphics g) {
        switch (GameView.sceneId) {
            case 2:
                if (stageScene != null)
                    stageScene.paint(g);
                break;
            case 3:
                if (fightScene != null)
                    fightScene.paint(g);
                break;
        }
    }

    /**
     * Clearing gameStarted makes the next initGame start a new game. inventory and party must be
     * non-null here.
     */
    public final void release() {
        gameStarted = false;
        if (stageScene != null) stageScene.release();
        stageScene = null;
        if (fightScene != null) fightScene.release();
        fightScene = null;
        // mapId is left at 23 after release.
        StageScene.mapId = 23;
        NpcWalker.currentFilm = null;
        inventory.clear();
        inventory = null;
        party.clear();
        party = null;
    }

    /**
     * Pointer input is ignored and never reported as handled.
     */
    public final boolean pointerPressed(int x, int y) {
        return false;
    }
}
