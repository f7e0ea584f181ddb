/*
 * Runs under the default JUnit runner, without the emulator, so only the pure data classes are
 * exercised. It round-trips int arrays and string lists through ArrayCodec and checks NpcData
 * levelling, clamping and serialisation through write and read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The saved records: int arrays, string lists and stat cards, and the card rules. */
public class RecordsTest {

    @Test
    public void intArraysAndStringListsRoundTrip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        ArrayCodec.writeIntArray(out, new int[] {3, -1, 70000});
        // A null array and an empty array are written one after the other, and the reads must tell
        // them apart: null, then a zero-length array.
        ArrayCodec.writeIntArray(out, null);
        ArrayCodec.writeIntArray(out, new int[0]);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new int[] {3, -1, 70000}, ArrayCodec.readIntArray(in));
        assertNull(ArrayCodec.readIntArray(in));
        assertArrayEquals(new int[0], ArrayCodec.readIntArray(in));
        // The trailing empty string checks that packing keeps empty elements instead of dropping
        // them.
        String[] names = {"没有存档", "12/12  9:5", ""};
        assertArrayEquals(names, ArrayCodec.unpackStrings(ArrayCodec.packStrings(names)));
    }

    @Test
    public void aCardRoundTripsAndLevelsUp() throws Exception {
        NpcData card = NpcData.forId(20);
        assertEquals(card.getMaxHp(), card.getHp());
        // One experience point short of getNextExp returns false (no level-up), and the single
        // remaining point returns true.
        assertFalse(card.addExp(card.getNextExp() - 1));
        // HP is lowered before the level-up so the next assertions can show that levelling refills
        // HP to the new maximum.
        card.changeHp(-40);
        assertTrue(card.addExp(1));
        assertEquals(2, card.getLevel());
        assertEquals(0, card.getExp());
        assertEquals(5, card.getAvailablePoints());
        assertEquals(card.getMaxHp(), card.getHp());
        card.setStat(3, 0, 25);
        // HP far below zero and MP far above the maximum: the copy reads HP 0 and MP equal to
        // getMaxMp, so both are stored clamped.
        card.changeHp(-1000);
        card.changeMp(1000);
        card.tao = 4;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NpcData.write(new DataOutputStream(bytes), card);
        NpcData copy = new NpcData();
        NpcData.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), copy);
        assertEquals(20, copy.id);
        assertEquals(card.name, copy.name);
        assertEquals(2, copy.getLevel());
        assertEquals(5, copy.getAvailablePoints());
        assertEquals(4, copy.tao);
        assertEquals(0, copy.getHp());
        assertEquals(copy.getMaxMp(), copy.getMp());
        // The 25 set through setStat(3, 0, 25) comes back as the first argument of deriveAttack.
        assertEquals(NpcData.deriveAttack(25, 20, 20), copy.getAttack());
    }
}
