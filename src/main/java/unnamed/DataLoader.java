package unnamed;

public final class DataLoader {
    /**
     * Status-effect templates. Row x: id, title, description, category, kind, color, value,
     * amount, turnsLeft, turns, power, animationId, relative, repeatable, ratio, linkedId (booleans
     * 0 or 1).
     */
    public static final SkillEffect2[] loadEffects() {
        String[][] rows = readRows("/res/data/effect.txt");
        SkillEffect2[] data = new SkillEffect2[rows.length];
        for (int x = 0; x < rows.length; x++) {
            String[] row = rows[x];
            SkillEffect2 effect = new SkillEffect2();
            readBase(effect, row);
            effect.amount = Integer.parseInt(row[7]);
            effect.turnsLeft = Integer.parseInt(row[8]);
            effect.turns = Integer.parseInt(row[9]);
            effect.power = Integer.parseInt(row[10]);
            effect.animationId = Integer.parseInt(row[11]);
            effect.relative = row[12].equals("1");
            effect.repeatable = row[13].equals("1");
            effect.ratio = Integer.parseInt(row[14]);
            effect.linkedId = Integer.parseInt(row[15]);
            data[x] = effect;
        }
        return data;
    }

    /**
     * Rows "0" to count - 1 of a table, split on ','.
     */
    static final String[][] readRows(String path) {
        StringTable table = DataFile.open(path);
        String[][] rows = new String[table.getInt("count")][];
        for (int x = 0; x < rows.length; x++) {
            rows[x] = table.splitText(Integer.toString(x));
        }
        table.reset();
        return rows;
    }

    /**
     * The first seven columns of the item tables: id, title, description, category, kind, color,
     * value.
     */
    private static final void readBase(ItemBase item, String[] row) {
        item.id = Integer.parseInt(row[0]);
        item.title = row[1];
        item.description = row[2];
        item.category = Integer.parseInt(row[3]);
        item.kind = Byte.parseByte(row[4]);
        item.color = Integer.parseInt(row[5]);
        item.value = Integer.parseInt(row[6]);
    }

    /**
     * readBase, then the columns of Item: slot, level2, count, weight.
     */
    private static final void readItem(Item item, String[] row) {
        readBase(item, row);
        item.slot = Byte.parseByte(row[7]);
        item.level2 = Integer.parseInt(row[8]);
        item.count = Integer.parseInt(row[9]);
        item.weight = Integer.parseInt(row[10]);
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
            // Medicines are category 0, the first item table.
            medicine.category = 0;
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

    /**
     * The fourth item table (type 3). Row x: the columns of readItem.
     */
    public static final Armor[] loadArmors() {
        String[][] rows = readRows("/res/data/unit.txt");
        Armor[] data = new Armor[rows.length];
        for (int x = 0; x < rows.length; x++) {
            data[x] = new Armor();
            readItem(data[x], rows[x]);
        }
        return data;
    }

    /**
     * Drinks (type 2). Row x: the columns of readItem.
     */
    public static final ConsumableItem[] loadDrinks() {
        String[][] rows = readRows("/res/data/block.txt");
        ConsumableItem[] data = new ConsumableItem[rows.length];
        for (int x = 0; x < rows.length; x++) {
            data[x] = new ConsumableItem();
            readItem(data[x], rows[x]);
        }
        return data;
    }

    /**
     * Equipment (type 1; count is the equip slot). Row x: the columns of readItem, then type,
     * requiredLevel, rank, identified, forgeLevel, tier, baseValue, attack, defense, life,
     * innerPower, critical, dodge, rootBone, spirit, strength, quality, bodyPower, speed.
     */
    public static final EquipmentItem[] loadEquipment() {
        String[][] rows = readRows("/res/data/trap.txt");
        EquipmentItem[] data = new EquipmentItem[rows.length];
        for (int x = 0; x < rows.length; x++) {
            String[] row = rows[x];
            EquipmentItem item = new EquipmentItem();
            readItem(item, row);
            item.type = Integer.parseInt(row[11]);
            item.requiredLevel = Integer.parseInt(row[12]);
            item.rank = Integer.parseInt(row[13]);
            item.identified = row[14].equals("1");
            item.forgeLevel = Integer.parseInt(row[15]);
            item.tier = Integer.parseInt(row[16]);
            item.baseValue = Integer.parseInt(row[17]);
            item.attack = Integer.parseInt(row[18]);
            item.defense = Integer.parseInt(row[19]);
            item.life = Integer.parseInt(row[20]);
            item.innerPower = Integer.parseInt(row[21]);
            item.critical = Integer.parseInt(row[22]);
            item.dodge = Integer.parseInt(row[23]);
            item.rootBone = Integer.parseInt(row[24]);
            item.spirit = Integer.parseInt(row[25]);
            item.strength = Integer.parseInt(row[26]);
            item.quality = Integer.parseInt(row[27]);
            item.bodyPower = Integer.parseInt(row[28]);
            item.speed = Integer.parseInt(row[29]);
            data[x] = item;
        }
        return data;
    }

    /**
     * Skills. Row x: id, title, description, category, kind, color, value, range, power, element,
     * animationId, baseValue, requiredUses, useCount, nextSkillId, mpCost, tier, effects ("n", or rows
     * effectId|mode|turns|amount|chance joined by '&').
     */
    public static final Prop[] loadSkills() {
        String[][] rows = readRows("/res/data/prop.txt");
        Prop[] data = new Prop[rows.length];
        for (int x = 0; x < rows.length; x++) {
            String[] row = rows[x];
            Prop prop = new Prop();
            readBase(prop, row);
            prop.range = Integer.parseInt(row[7]);
            prop.power = Integer.parseInt(row[8]);
            prop.element = Integer.parseInt(row[9]);
            prop.animationId = Integer.parseInt(row[10]);
            prop.baseValue = Integer.parseInt(row[11]);
            prop.requiredUses = Integer.parseInt(row[12]);
            prop.useCount = Integer.parseInt(row[13]);
            prop.nextSkillId = Integer.parseInt(row[14]);
            prop.mpCost = Integer.parseInt(row[15]);
            prop.tier = Integer.parseInt(row[16]);
            prop.effects = GameUtil.parseRows(row[17]);
            data[x] = prop;
        }
        return data;
    }
}
