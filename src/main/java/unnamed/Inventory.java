/*
 * Tracks what the player holds. Armors, consumables and treasures sit in static catalog tables
 * loaded by DataLoader, and each entry's count field is the amount held, so adding or removing
 * only adjusts that entry. Equipment pieces are kept instead as five-int tuples in one Vector per
 * slot, and listing turns them back into EquipmentItem objects through the equips catalog. addItem
 * consults exceedsLimit first; getItems and getItem read held items only, while getItemOf and
 * getItemsByType read the catalogs. clear nulls both the slots and the static tables, so a new
 * Inventory has to be built before further use.
 */
package unnamed;

import java.util.Vector;

// 背包类
public final class Inventory {
    /**
     * Each element is one owned piece as an int[5]; identical pieces are stored as separate
     * elements, which is what countEquip counts.
     */
    private java.util.Vector[] slots;    // 动态数组
    /**
     * Static catalogs shared by every Inventory; constructing another instance replaces all five
     * references.
     */
    public static EquipmentItem[] equips;
    public static Treasure[] treasures;
    public static Prop[] skills;
    public static ConsumableItem[] consumables;
    public static Armor[] armors;
    private int money;    // 重量

    public static final Armor[] getArmors() {
        return armors;
    }

    /**
     * Both constructors do the same work: they load the tables and create the empty slot array
     * that every equipment method indexes.
     */
    public Inventory() {
        loadTables();
    }

    public Inventory(Logger log) {
        loadTables();
    }

    private final void loadTables() {
        skills = DataLoader.loadSkills();
        consumables = DataLoader.loadDrinks();
        treasures = DataLoader.loadMedicines();
        armors = DataLoader.loadArmors();
        equips = DataLoader.loadEquipment();
        // Six slot lists indexed by the equip slot (EquipmentItem.count); a list stays null until
        // its first item arrives.
        slots = new Vector[6];    // 按部位存放装备
    }

    // 添加物品，nNum为数量
    public final boolean addItem(Item item, int nNum) {
        // A true result means the limit would be exceeded and the add is refused.
        if (exceedsLimit(item, nNum)) {
            return false;
        }
        // Categories 0, 2 and 3 add nNum to the matching catalog entry. Category 1 appends a tuple
        // to the list picked by the item's count field, which for equipment is the slot index. Any
        // other category changes nothing and still returns true.
        switch (item.category) {    // 四类东西
            case 3:    // 盔甲
                adjustCount(getArmors(), item.id, nNum);
                break;
            case 2:    // 饮品
                adjustCount(consumables, item.id, nNum);
                break;
            case 0:    // 宝物
                adjustCount(treasures, item.id, nNum);
                break;
            case 1:    // 装备
                EquipmentItem equipmentItem = (EquipmentItem) item;
                // Stored tuple order is id, forgeLevel, type, baseValue, tier; indexOfEquip,
                // countEquip and toEquipArray all read this same order.
                int[] nEquip = {equipmentItem.id, equipmentItem.forgeLevel,
                        equipmentItem.type, equipmentItem.baseValue,
                        equipmentItem.tier};
                // A missing list is created with capacity 1, growing by 1; both branches append a
                // single tuple whatever nNum is.
                if (slots[equipmentItem.count] == null) {
                    slots[equipmentItem.count] = new Vector(1, 1);
                    slots[equipmentItem.count].addElement(nEquip);
                } else {
                    slots[equipmentItem.count].addElement(nEquip);
                }
                break;
        }
        return true;
    }

    // 物品id，表类型，增加的数量
    public final boolean addItem(int nItemId, int nTableType,
                                     int nNum) {
        // The catalog entry carries its current held count, and exceedsLimit adds nNum to that
        // count.
        return addItem(getItemOf(nTableType, nItemId), nNum);    // 根据表类型和id获取物品
    }

    // 添加装备
    public final boolean addEquipment(int nItemId, int nSlot, int nForgeLevel,
                                  int nType, int nBaseValue,
                                  int nTier) {    // 见EquipmentItem
        // Requests one piece built from the six fields.
        return addItem(
                EquipmentItem.create(nItemId, nSlot, nForgeLevel, nType,
                        nBaseValue, nTier), 1);
    }

    /**
     * Returns the position of the first tuple matching all five fields, or -1; the slot list must
     * be non-null, since its size is read directly.
     */
    public final int indexOfEquip(EquipmentItem equipitem) {
        int nEquip[];
        for (int i = 0; i < slots[equipitem.count].size(); i++) {
            nEquip = (int[]) slots[equipitem.count].elementAt(i);
            if (nEquip[0] == equipitem.id &&
                    nEquip[1] == equipitem.forgeLevel &&
                    nEquip[2] == equipitem.type &&
                    nEquip[3] == equipitem.baseValue &&
                    nEquip[4] == equipitem.tier) {
                return i;
            }
        }
        return -1;
    }

    // 移除物品
    public final boolean removeItem(Item item, int nNum) {
        // Non-equipment with no held count is refused; equipment skips this test because its count
        // field holds the slot index, not an amount.
        if (item.count <= 0 && item.category != 1) {
            return false;
        }
        int nEquip;
        switch (item.category) {
            case 0:
                adjustCount(treasures, item.id, -nNum);
                return true;
            case 2:
                adjustCount(consumables, item.id, -nNum);
                return true;
            case 1:
                EquipmentItem equipmentItem = (EquipmentItem) item;
                // One matching tuple is removed whatever nNum is, and a miss is only logged and
                // still returns true. Removing the last tuple resets the list to null, the empty
                // state that countEquip, listEquips and exceedsLimit test for.
                if ((nEquip = indexOfEquip(equipmentItem)) < 0) {
                    Logger.log("移除装备出错！！！！！");
                } else if (slots[equipmentItem.count].size() == 1) {
                    slots[equipmentItem.count] = null;
                } else {
                    slots[equipmentItem.count].removeElementAt(nEquip);
                }
                return true;
            case 3:
                adjustCount(getArmors(), item.id, -nNum);
                return true;
        }
        return false;
    }

    /**
     * Adds nNum to every entry with id nId, so duplicate ids all change and an unknown id changes
     * nothing; a negative nNum lowers the count.
     */
    private final void adjustCount(Item item[], int nId, int nNum) {
        for (int i = 0; i < item.length; i++) {
            if (item[i].id == nId) {
                item[i].count += nNum;
            }
        }
    }

    // 统计相同装备的数量
    public final int countEquip(int nId, int nSlotIndex, int nForgeLevel,
                                int nType, int nBaseValue, int nTier) {
        java.util.Vector array;
        // A slot that was never filled, or that removeItem emptied, is null and counts 0;
        // otherwise two identical tuples give 2.
        if ((array = slots[nSlotIndex]) == null) {
            return 0;
        }
        int nEquip[];
        int nCount = 0;
        for (int i = 0; i < array.size(); i++) {
            nEquip = (int[]) array.elementAt(i);
            if (nEquip[0] == nId &&
                    nEquip[1] == nForgeLevel &&
                    nEquip[2] == nType &&
                    nEquip[3] == nBaseValue &&
                    nEquip[4] == nTier) {
                nCount++;
            }
        }
        return nCount;
    }

    public final void addMoney(int nMoney) {
        money += nMoney;
    }

    /**
     * Each tuple is matched to the first catalog entry with the same id. Slot-5 catalog entries
     * are added as the shared catalog object itself. Any other match becomes a scaledCopy built
     * from the tuple's forge level, type, base value and tier. Tuples whose id is not in the
     * catalog are dropped, and an empty result is returned as null.
     */
    private final EquipmentItem[] toEquipArray(java.util.Vector vEquipIdList) {
        java.util.Vector vector = new java.util.Vector(5, 2);
        if (vEquipIdList == null) {
            return null;
        }
        int nEquip[];
        for (int i = 0; i < vEquipIdList.size(); i++) {
            nEquip = (int[]) vEquipIdList.elementAt(i);
            for (int n = 0; n < equips.length; n++) {
                if (nEquip[0] != equips[n].id) {
                    continue;
                }
                if (equips[n].slot == 5) {
                    vector.addElement(equips[n]);
                } else {
                    vector.addElement(
                            equips[n].scaledCopy(nEquip[1], nEquip[2], nEquip[3],
                                    nEquip[4]));
                }
                break;
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        EquipmentItem eqArray[] = new EquipmentItem[vector.size()];
        for (int i = 0; i < eqArray.length; i++) {
            eqArray[i] = (EquipmentItem) vector.elementAt(i);
        }
        return eqArray;
    }

    /**
     * Only entries with a positive count are included, each as the object that withCount returns
     * for its current count.
     */
    private final void collectItems(java.util.Vector vector, Item[] item) {
        for (int i = 0; i < item.length; i++) {
            if (item[i].count > 0) {
                vector.addElement(item[i].withCount(item[i].count));
            }
        }
    }

    /**
     * Category 1 returns early through listEquips; an unknown type, or a table with nothing held,
     * gives null.
     */
    private final Item[] listItemsOfType(int nTableType) {
        java.util.Vector vector = new java.util.Vector(5, 2);    // 容量,增量
        Item unitArray[];
        switch (nTableType) {
            case 3:    // 盔甲
                unitArray = getArmors();
                collectItems(vector, unitArray);
                break;
            case 2:
                collectItems(vector, consumables);
                break;
            case 0:
                collectItems(vector, treasures);
                break;
            case 1:
                return listEquips();    // 装备的特殊返回
        }
        if (vector.size() == 0) {
            return null;
        }
        unitArray = new Item[vector.size()];
        for (int i = 0; i < unitArray.length; i++) {
            unitArray[i] = (Item) vector.elementAt(i);
        }
        return unitArray;
    }

    // 获取某类的物品
    public final Item[] getItems(int table) {
        return listItemsOfType(table);
    }

    // 给定物品表和id，找到对应的物品
    private static final Item findItem(Item[] table, int itemId) {
        // Linear search returning the first entry with the id, or null.
        for (int i = 0; i < table.length; ) {
            if (table[i].id == itemId) return table[i];
            else i++;
        }
        return null;
    }

    // 根据表类型和物品id找到对应的物品
    public static final Item getItemOf(int nTable, int nItemId) {
        switch (nTable) {
            case 3:
                return findItem(getArmors(), nItemId);
            case 2:
                return findItem(consumables,
                        nItemId);
            case 0:
                return findItem(treasures, nItemId);
            case 1:
                return findItem(equips, nItemId);
        }
        return null;
    }

    /**
     * Only items whose isEquippable is true are passed to removeItem; the result says whether
     * removal was attempted, not whether a tuple was found.
     */
    public final boolean removeIfPresent(Item item, int count) {
        if (item.isEquippable()) {
            removeItem(item, count);
            return true;
        }
        return false;
    }

    /**
     * Searches the held listing only, so a catalog item with a zero count is not found; for type 1
     * the listing is built from the slot tuples.
     */
    public final Item getItem(int type, int itemId) {
        Item[] items;
        if ((items = getItems(type)) == null) {
            return null;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == itemId) {
                return items[i];
            }
        }
        return null;
    }

    private final EquipmentItem[] listEquips() {
        EquipmentItem[][] equips;
        // Every slot is gathered, the sixth (index 5) included.
        equips = new EquipmentItem[slots.length][];
        // The first pass converts every slot and sums the lengths to size the flat array.
        int nCount = 0;
        for (int i = 0; i < equips.length; i++) {
            equips[i] = toEquipArray(slots[i]);
            if (equips[i] != null) {
                nCount += equips[i].length;
            }
        }
        if (nCount == 0) {
            return null;
        }
        EquipmentItem allequips[] = new EquipmentItem[nCount];
        // nTotal is the offset where the current slot's pieces start; slots holding 2 and then 3
        // pieces fill indices 0-1 and then 2-4.
        int nTotal = 0;
        for (int i = 0; i < equips.length; i++) {
            if (equips[i] != null) {
                for (int n = 0; n < equips[i].length; n++) {
                    allequips[n + nTotal] = equips[i][n];
                }
                nTotal += equips[i].length;
            }
        }
        return allequips;
    }

    private final Item[] concat(Item[] item1, Item[] item2) {
        // A null array counts as empty. With both present, indices below item1.length copy item1
        // and the rest copy item2 shifted back; lengths 2 and 3 put item2[0] at index 2.
        if (item1 == null && item2 == null) return null;
        else if (item1 == null) return item2;
        else if (item2 == null) return item1;
        Item allitem[] = new Item[item1.length + item2.length];
        for (int i = 0; i < allitem.length; )
            if (i <= item1.length - 1) {
                allitem[i] = item1[i++];
            } else allitem[i] = item2[i++ - item1.length];
        return allitem;
    }

    /**
     * Reads the catalogs rather than held items, so results do not depend on counts. For category
     * 0, concat with null returns the treasure list unchanged, and unknown categories give null.
     */
    public final Item[] getItemsByType(int category) {    // 获取某类物品
        switch (category) {
            case 0:
                return concat(collectUsable(treasures), null);
            case 1:
                return collectUsable(equips);
            case 2:
                return collectUsable(consumables);
            case 3:
                return collectUsable(getArmors());
            default:
                return null;
        }
    }

    /**
     * Keeps slots 0 to 3 and returns them as zero-count copies, which describes the item kinds
     * rather than what is held.
     */
    private final Item[] collectUsable(Item[] items) {
        java.util.Vector vector = new java.util.Vector(6, 1);
        for (int i = 0; i < items.length; i++)
            switch (items[i].slot) {
                case 0:
                case 1:
                case 2:
                case 3:
                    vector.addElement(items[i].withCount(0));
                    break;
            }
        // A table with no entry in slots 0 to 3 gives null rather than an empty array.
        if (vector.size() == 0) return null;
        Item aitem[] = new Item[vector.size()];
        for (int i = 0; i < aitem.length; )
            aitem[i] = (Item) vector.elementAt(i++);
        return aitem;
    }

    public static final Prop getSkill(int nSkillId) {    // 根据id获取道具
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].id == nSkillId) {
                return skills[i];
            }
        }
        return null;
    }

    // 重置背包
    public final void clear() {
        // Each list is emptied before it is dropped. Afterwards every lookup, add or remove
        // touches a null array, so a new Inventory must be constructed first; System.gc only
        // requests a collection.
        for (int i = 0; i < slots.length; i++) {    // 数组全部置空
            if (slots[i] != null) {
                slots[i].removeAllElements();
                slots[i] = null;
            }
        }
        armors = null;
        equips = null;
        treasures = null;
        consumables = null;
        skills = null;
        slots = null;
        System.gc();
    }

    // 超出上限时返回true
    public final boolean exceedsLimit(Item item, int count) {
        // Equipment counts tuples across all slots: with 1260 stored, adding 10 gives 1270 and is
        // refused. Other kinds add count to the item's own count: 95 plus 4 is allowed, while 95
        // plus 5 gives 100 and is refused.
        switch (item.category) {
            case 1:    // 装备，总数不能超过1270
                int nSize = 0;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] != null) nSize += slots[i].size();
                }
                if (nSize + count >= 1270) return true;
                break;
            case 0:
            case 2:
            case 3:    // 单种数量不能超过99
                if (item.count + count > 99) return true;
        }
        return false;
    }

    // 获得物品数量
    public final int getCount(int table, int itemId) {
        // Gives 0 for ids not currently held, since getItem searches only the held listing.
        Item item;
        if ((item = getItem(table, itemId)) == null) {
            return 0;
        }
        return item.count;
    }
}
