package unnamed;

public final class DataLoader {
    /**
     * Status-effect templates. Row x: id, title, description, quantity, kind, color, value,
     * amount, sign, turns, power, effectId, relative, repeatable, ratio, skillId (booleans 0 or 1).
     */
    public static final SkillEffect2[] loadItems() {
        StringTable table = DataFile.open("/res/data/effect.txt");
        SkillEffect2[] data = new SkillEffect2[table.getInt("count")];
        for (int x = 0; x < data.length; x++) {
            String[] row = table.splitText(Integer.toString(x));
            SkillEffect2 effect = new SkillEffect2();
            readBase(effect, row);
            effect.amount = Integer.parseInt(row[7]);
            effect.sign = Integer.parseInt(row[8]);
            effect.turns = Integer.parseInt(row[9]);
            effect.power = Integer.parseInt(row[10]);
            effect.effectId = Integer.parseInt(row[11]);
            effect.relative = row[12].equals("1");
            effect.repeatable = row[13].equals("1");
            effect.ratio = Integer.parseInt(row[14]);
            effect.skillId = Integer.parseInt(row[15]);
            data[x] = effect;
        }
        table.reset();
        return data;
    }

    /**
     * The first seven columns of the item tables: id, title, description, quantity, kind, color,
     * value.
     */
    private static final void readBase(ItemBase item, String[] row) {
        item.id = Integer.parseInt(row[0]);
        item.title = row[1];
        item.description = row[2];
        item.quantity = Integer.parseInt(row[3]);
        item.kind = Byte.parseByte(row[4]);
        item.color = Integer.parseInt(row[5]);
        item.value = Integer.parseInt(row[6]);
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

    /**
     * Skills. Row x: id, title, description, quantity, kind, color, value, range, power, level3,
     * element, baseValue, requiredLevel, cooldown, nextSkillId, mpCost, tier, effects ("n", or rows
     * effectId|mode|turns|amount|chance joined by '&').
     */
    public static final Prop[] loadPoints() {
        StringTable table = DataFile.open("/res/data/prop.txt");
        Prop[] data = new Prop[table.getInt("count")];
        for (int x = 0; x < data.length; x++) {
            String[] row = table.splitText(Integer.toString(x));
            Prop prop = new Prop();
            readBase(prop, row);
            prop.range = Integer.parseInt(row[7]);
            prop.power = Integer.parseInt(row[8]);
            prop.level3 = Integer.parseInt(row[9]);
            prop.element = Integer.parseInt(row[10]);
            prop.baseValue = Integer.parseInt(row[11]);
            prop.requiredLevel = Integer.parseInt(row[12]);
            prop.cooldown = Integer.parseInt(row[13]);
            prop.nextSkillId = Integer.parseInt(row[14]);
            prop.mpCost = Integer.parseInt(row[15]);
            prop.tier = Integer.parseInt(row[16]);
            prop.effects = GameUtil.parseRows(row[17]);
            data[x] = prop;
        }
        table.reset();
        return data;
    }
}
