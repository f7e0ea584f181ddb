package unnamed;

public final class DataLoader {
    public static final SkillEffect2[] loadItems() {
        return null;
    }

    public static final Treasure[] loadMedicines() {
        // Reads the "count" entry for the number of rows; row x is stored under the key "x" and
        // has at least 11 fields in the order id, title, description, price, weight, level,
        // effect, duration, kind, slot, color.
        StringTable table = DataFile.open("/res/data/medicine.txt");
        int capacity = table.getInt("count");
        Treasure[] data = new Treasure[capacity];
        Treasure medicine = null;
        for (int x = 0; x < capacity; x++) {
            String[] row = table.splitText(Integer.toString(x));
            medicine = new Treasure();
            medicine.id = Integer.parseInt(row[0]);
            medicine.title = row[1];
            medicine.description = row[2];
            medicine.defense = Integer.parseInt(row[3]);
            medicine.weight = Integer.parseInt(row[4]);
            medicine.speed = Integer.parseInt(row[5]);
            // Each medicine starts with a quantity of zero.
            medicine.quantity = 0;
            medicine.experience = Integer.parseInt(row[6]);
            medicine.bonus = Integer.parseInt(row[7]);
            medicine.kind = Byte.parseByte(row[8]);
            medicine.slot = Byte.parseByte(row[9]);
            medicine.color = Integer.parseInt(row[10]);
            data[x] = medicine;
        }
        // The table is cleared and a collection is requested once every row has been copied.
        table.reset();
        Runtime.getRuntime().gc();
        return data;
    }

    public static final Armor[] loadUnits() {
        return null;
    }

    public static final ConsumableItem[] loadBlocks() {
        return null;
    }

    public static final EquipmentItem[] loadTraps() {
        return null;
    }

    public static final Prop[] loadPoints() {
        return null;
    }
}
