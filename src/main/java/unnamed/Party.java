/*
 * Holds a growing array of NpcWalker units, the NpcData cards they use and a list of at most three
 * slot ids. addUnit appends a unit, its card and its slot together and refreshes unitIds.
 * releaseUnits keeps only ids and cards and drops the walkers; loadUnits later rebuilds walkers
 * from unitIds by looking up each id among the cards. write and read store the cards, ids, slots,
 * the leader's place and leaderId in one fixed order inside a game save.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps the walker units (units[0] is the leader), the NpcData cards they use and up to three slot
 * ids. unitIds mirrors the getId values of units.
 */
public final class Party {
    private NpcWalker[] units;
    private int leaderId;
    private Vector cards;
    public int[] slots;
    public int[] unitIds;

    /**
     * A new party starts with walker and card id 10. This leader loads its resources here, and
     * addUnit makes it the leader.
     */
    public final void setupNew(StageScene stage) {
        NpcWalker unit = new NpcWalker(stage, 10);
        unit.loadResources();
        unit.npcData = NpcData.forId(10);
        addUnit(unit);
    }

    /**
     * Returns null after releaseUnits or clear, when no walkers are held.
     */
    public final NpcWalker getLeader() {
        return units != null ? units[0] : null;
    }

    /**
     * The first unit becomes the leader and its getId value is stored as leaderId. Later
     * units are appended only when no unit with the same getId value exists. unitIds is
     * rebuilt on every call.
     */
    public final void addUnit(NpcWalker unit) {
        int index = -1;
        if (units == null) {
            units = new NpcWalker[1];
            leaderId = unit.getId();
            units[0] = unit;
            if (cards == null) {
                cards = new Vector(1, 1);
                cards.addElement(unit.npcData);
            } else {
                addCard(unit.npcData);
            }
            addSlot(leaderId);
        } else {
            // Duplicates are found by getId value, not by object identity.
            index = indexOfUnit(unit);
            if (index < 0) {
                NpcWalker[] oldArray = units;
                units = new NpcWalker[units.length + 1];
                System.arraycopy(oldArray, 0, units, 0, oldArray.length);
                units[units.length - 1] = unit;
                addCard(unit.npcData);
                addSlot(unit.getId());
            }
        }
        unitIds = collectUnitIds();
    }

    /**
     * Vector.indexOf compares with equals, so a card is skipped when an equal one is already held.
     * cards must be non-null here.
     */
    public final void addCard(NpcData card) {
        int index = cards.indexOf(card);
        if (index == -1) {
            cards.addElement(card);
        }
    }

    /**
     * Run before the walkers are dropped, so every unit's card stays findable for loadUnits.
     */
    public final void addAllCards() {
        for (int i = 0; i < units.length; i++) {
            addCard(units[i].npcData);
        }
    }

    /**
     * Matches by getId and returns the last matching index, or -1.
     */
    private final int indexOfUnit(NpcWalker unit) {
        int index = -1;
        for (int i = 0; i < units.length; i++) {
            if (units[i].getId() == unit.getId()) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Returns the last index holding slotId, or -1.
     */
    private final int indexOfSlot(int slotId) {
        int index = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slotId) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Returns the first card whose id matches. It returns null when there are no cards or none
     * matches, and then a walker rebuilt by loadUnits gets no npcData.
     */
    public final NpcData findCard(int id) {
        if (cards == null) {
            return null;
        }
        for (int i = 0; i < cards.size(); i++) {
            NpcData card = (NpcData) cards.elementAt(i);
            if (card.id == id) {
                return card;
            }
        }
        return null;
    }

    /**
     * units must be non-null, so this cannot be called after releaseUnits or clear.
     */
    public final int getUnitCount() {
        return units.length;
    }

    /**
     * Does nothing once slots holds exactly three ids, which caps the list at three. A new id is
     * appended only if it is absent, and then the list is compacted.
     */
    public final void addSlot(int slotId) {
        if (slots == null || slots.length != 3) {
            int index;
            if (slots == null) {
                slots = new int[1];
                slots[0] = slotId;
            } else {
                index = indexOfSlot(slotId);
                if (index < 0) {
                    slots = GameUtil.resizeArray(slots, 1);
                    slots[slots.length - 1] = slotId;
                }
            }
            compactSlots();
        }
    }

    /**
     * One pass carries each -1 all the way to the end: [-1, 4, 7] becomes [4, -1, 7] at i=0 and
     * [4, 7, -1] at i=1. With three or more slots, the leader is then swapped into index 1, so
     * [10, 4, 7] with leaderId 10 becomes [4, 10, 7]. Shorter lists keep their order.
     */
    private final void compactSlots() {
        int i = 0;
        while (i < slots.length) {
            if (slots[i] == -1 && i != slots.length - 1) {
                slots[i] = slots[i + 1];
                slots[i + 1] = -1;
            }
            i++;
        }
        if (slots.length < 3) {
            return;
        }
        for (i = 0; i < slots.length; i++) {
            if (slots[i] == leaderId) {
                int temp = slots[i];
                slots[i] = slots[1];
                slots[1] = temp;
                return;
            }
        }
    }

    /**
     * ids are captured before units is dropped, because collectUnitIds needs the walkers.
     * Afterwards getLeader returns null until loadUnits runs.
     */
    public final void releaseUnits() {
        unitIds = collectUnitIds();
        addAllCards();
        units = null;
    }

    /**
     * Rebuilds one walker per id in unitIds order, so unitIds[0] becomes the leader again. Only
     * that leader loads its resources, and unitIds must not be empty.
     */
    public final void loadUnits(StageScene stage) {
        units = new NpcWalker[unitIds.length];
        for (int i = 0; i < unitIds.length; i++) {
            NpcWalker unit = new NpcWalker(stage, unitIds[i]);
            unit.npcData = findCard(unitIds[i]);
            units[i] = unit;
        }
        units[0].loadResources();
    }

    private final int[] collectUnitIds() {
        int[] ids = new int[units.length];
        for (int i = 0; i < units.length; i++) {
            ids[i] = units[i].getId();
        }
        return ids;
    }

    /**
     * Layout: a card count byte, the cards, unitIds, slots, leader x and y as shorts, facing as a
     * byte, then leaderId as an int. read must follow the same order.
     */
    public static final void write(DataOutputStream out, Party party) {
        try {
            // The count is one byte and read takes it as signed, so the party must hold at most
            // 127 cards for read to get them all back.
            out.writeByte(party.cards.size());
            for (int i = 0; i < party.cards.size(); i++) {
                NpcData.write(out, (NpcData) party.cards.elementAt(i));
            }
            ArrayCodec.writeIntArray(out, party.unitIds);
            ArrayCodec.writeIntArray(out, party.slots);
            out.writeShort(party.getLeader().posX);
            out.writeShort(party.getLeader().posY);
            out.writeByte(party.getLeader().direction);
            out.writeInt(party.leaderId);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * The leader position goes into StageScene's saved fields, not into the rebuilt walker. Units
     * are rebuilt from unitIds before slots and leaderId are read.
     */
    public static final void read(StageScene stage, DataInputStream in, Party party) {
        try {
            byte count = in.readByte();
            party.cards = new Vector();
            for (int i = 0; i < count; i++) {
                NpcData card = new NpcData();
                NpcData.read(in, card);
                party.cards.addElement(card);
            }
            party.unitIds = ArrayCodec.readIntArray(in);
            party.loadUnits(stage);
            party.slots = ArrayCodec.readIntArray(in);
            StageScene.savedX = in.readShort();
            StageScene.savedY = in.readShort();
            StageScene.savedFace = in.readByte();
            party.leaderId = in.readInt();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * unitIds and leaderId are kept; only the walkers, cards and slots are dropped.
     */
    public final void clear() {
        units = null;
        if (cards != null) {
            cards.removeAllElements();
        }
        cards = null;
        slots = null;
    }
}
