/*
 * Equipment item whose bonus variants are built as copies: create fills the raw fields of a new
 * item, while scaledCopy and withCount treat this item as a template and return a new item with a
 * bonus type, bonus amount, percentage and forge level applied. scaledCopy sets attribute fields
 * from the bonus type and scales the template's base stats, choosing them by count, through
 * scaleValue. It then calls buildTooltip, which rewrites the copy's description as a multi-line
 * tooltip that starts with the name from getName and ends with the template's description. The
 * prefixed name comes from describeBonus and categoryNames, and the item colour comes from
 * colorTable.
 */
package unnamed;

import java.util.Vector;

final public class EquipmentItem
    extends Item
{

    /**
     * Bonus type: 0-4 raise two attributes, 5 lowers all attributes,
     * 6-10 raise two attributes and add a special effect, 11 lowers all attributes.
     */
    public int type = -1;
    /**
     * Prefixed display name that scaledCopy sets through describeBonus. It stays null on items
     * made by create or the constructor, and getName then falls back to title.
     */
    public String name;
    /**
     * Copied into each scaled copy. A positive value adds a level-requirement line near the end of
     * the tooltip.
     */
    public int requiredLevel;
    public int rank = 0;
    public boolean identified;
    /**
     * Item colours indexed by forge level for bonus types below 6, while types 6 and above always
     * take the last entry. With seven entries, the forge level must be 0 to 6 for those lower
     * types.
     */
    private static final int[] colorTable = {
        0xFFFFFF, 0x00FF00, 0x3366FF, 0xFF00FF, 0xFF6600, 0xFF0000, 0x8000};

    // Name prefixes per bonus type: column 0 for types below 6, column 1 for types 6 and above
    private static final String[][] categoryNames = {
        {"\u4e13\u6ce8", "\u5929\u547d"},
        {"\u86ee\u6a2a", "\u6212\u5f8b"},
        {"\u51a5\u60f3", "\u6148\u60b2"},
        {"\u7075\u52a8", "\u8d2a\u72fc"},
        {"\u8654\u8bda", "\u684e\u688f"},
        {"", "\u8c1c\u56e2"}
    },

    attributeLabels = {
        // forge level and base stats
        {"\u953b\u9020\u7b49\u7ea7", "+\u653b\u51fb", "+\u9632\u5fa1", "+\u5185\u529b", "+\u751f\u547d"},
        // attributes
        {"+\u6839\u9aa8", "+\u7075\u529b", "+\u81c2\u529b", "+\u8d44\u8d28", "+\u8eab\u6cd5", "+\u901f\u5ea6"},
        // special effects of bonus types 6 to 11
        {"\u9644\u52a0\u7981\u9b54\u6548\u679c", "\u9644\u52a0\u4f24\u5bb3\u53cd\u5f39\u6548\u679c",
            "\u9644\u52a0\u56de\u84dd\u6548\u679c", "\u9644\u52a0\u5438\u8840\u6548\u679c",
            "\u9644\u52a0\u5b9a\u8eab\u6548\u679c", "\u5982\u5176\u540d\uff0c\u8ff7\u4e00\u6837"},
        // level requirement
        {"\u9700\u8981\u7b49\u7ea7"},
    };

    /**
     * Added flat to each scaled base stat in scaledCopy, used as the colour index, and shown on
     * its own tooltip line when positive.
     */
    public int forgeLevel;

    /**
     * Percentage by which scaledCopy raises the template's base stats. Zero or negative leaves
     * them exactly as in the template, and the forge level is not added either, because scaleValue
     * then returns n untouched.
     */
    public int tier;

    /**
     * Bonus amount. Types 0-4 and 6-10 double it into two attributes, type 11 subtracts it from
     * five attributes, and types below 6 append it after '+' in the name.
     */
    public int baseValue;

    public int attack;

    public int defense;

    public int life;

    public int innerPower;

    public int critical;

    public int dodge;

    public int rootBone;

    public int spirit;

    public int strength;

    public int quality;

    public int bodyPower;

    public int speed;

    /**
     * Written by SwitchPoint's fabao requirement; nothing reads it.
     */
    public int amount;

    /**
     * Both create and scaledCopy build through this constructor, so every equipment starts in
     * category 1 with slot 0.
     */
    public EquipmentItem()
    {
        this.category = 1;
        this.slot = 0;
    }

    /**
     * Raises n by mul percent and adds add; n stays unchanged when mul is not positive.
     */
    private final int scaleValue(int n, int mul, int add)
    {
        // Integer percentage plus a flat add: n = 40, mul = 25, add = 3 gives 40 + 1000 / 100 + 3
        // = 53. The division truncates, so when n * mul is below 100 only the flat add remains.
        return mul > 0 ? n + n * mul / 100 + add : n;
    }

    /**
     * Builds the display name with the bonus prefix, e.g. "(prefix)name+n".
     */
    public final String describeBonus(int type, int amount)
    {
        // Type -1 means no bonus, so the bare title is used, with no prefix or amount.
        if (type == -1)
        {
            return this.title;
        }
        // Types 6 and above show only the column-1 prefix, at row type - 6, with no amount. Lower
        // types index the row by the type itself and add '+' and the amount: type 2 with amount 7
        // gives the row-2 prefix in parentheses, the title, then +7.
        return type >= 6 ?
            "(" + categoryNames[type - 6][1] + ")" + this.title
            :
            "(" + categoryNames[type][0] + ")" + this.title +
            '+' + amount;
    }

    /**
     * Sets only identity, count and bonus fields. Name, title, stats and tooltip stay unset, so
     * the result has no stats to scale.
     */
    public static final EquipmentItem create(int itemId, int count,
        int forgeLevel, int type, int baseValue, int tier)
    {
        EquipmentItem item = new EquipmentItem();
        item.id = itemId;
        item.count = count;
        item.forgeLevel = forgeLevel;
        item.type = type;
        item.baseValue = baseValue;
        item.tier = tier;
        return item;
    }

    /**
     * Creates a copy carrying the given bonus, with scaled stats and a rebuilt tooltip.
     */
    public final EquipmentItem scaledCopy(int forgeLevel, int
        type,
        int baseValue, int tier)
    {
        EquipmentItem d = new EquipmentItem();

        d.id = this.id;
        d.forgeLevel = forgeLevel;
        d.weight = this.weight;
        // Must follow the assignment of forgeLevel only logically; the colour depends on the same
        // forgeLevel and on the bonus type.
        d.color = colorTable[
            type >= 6 ? colorTable.length - 1 : forgeLevel];

        d.baseValue = baseValue;
        // describeBonus reads this.title, the template's title, so the name can be built before
        // d.title is assigned. The prefix follows the type argument, and the number shown is the
        // bonus amount.
        d.name = describeBonus(type, baseValue);
        d.title = this.title;
        d.requiredLevel = this.requiredLevel;
        d.tier = tier;
        // The template's description becomes the last line of the tooltip that buildTooltip writes
        // back into d.description.
        d.description = this.description;
        d.rank = this.rank;
        d.kind = this.kind;

        d.level2 = this.level2;
        d.identified = this.identified;
        // The stat switch below reads this.count, and buildTooltip later reads d.count, so both
        // pick the same base stats because count is copied here.
        d.count = this.count;

        // The byte cast leaves types -1 to 11 unchanged. Types -1 and 5 match no case, so the copy
        // gets no attribute values.
        d.type = (byte) type;
        switch (d.type)
        {
            case 0:
                // Each raising type sets two attributes to twice the amount: baseValue 5 gives
                // strength 10 and bodyPower 10.
                d.strength = baseValue << 1;
                d.bodyPower = baseValue << 1;
                break;
            case 1:
                d.strength = baseValue << 1;
                d.rootBone = baseValue << 1;
                break;
            case 2:
                d.rootBone = baseValue << 1;
                d.spirit = baseValue << 1;
                break;
            case 3:
                d.bodyPower = baseValue << 1;
                d.quality = baseValue << 1;
                break;
            case 4:
                d.spirit = baseValue << 1;
                d.quality = baseValue << 1;
                break;
            // Types 6 to 10 raise the same pairs as types 0 to 4, in the same order.
            case 6:
                d.strength = baseValue << 1;
                d.bodyPower = baseValue << 1;
                break;
            case 7:
                d.strength = baseValue << 1;
                d.rootBone = baseValue << 1;
                break;
            case 8:
                d.rootBone = baseValue << 1;
                d.spirit = baseValue << 1;
                break;
            case 9:
                d.bodyPower = baseValue << 1;
                d.quality = baseValue << 1;
                break;
            case 10:
                d.quality = baseValue << 1;
                d.spirit = baseValue << 1;
                break;
            // Type 11 lowers five attributes by the amount itself, not doubled, and leaves speed
            // alone. The tooltip's positive-value checks do not list these negative values.
            case 11:
                d.spirit = -baseValue;
                d.rootBone = -baseValue;
                d.strength = -baseValue;
                d.quality = -baseValue;
                d.bodyPower = -baseValue;
                break;
        }

        // count picks which base stats of the template are scaled into the copy, and the others
        // stay zero. Counts outside 0 to 4 scale nothing.
        switch (this.count)
        {
            case 0:
            case 1:
                // Example: defense 40, tier 25 and forge level 3 give a copy with defense 53.
                d.defense = scaleValue(this.defense, tier, forgeLevel);
                d.innerPower = scaleValue(this.innerPower, tier, forgeLevel);
                d.life = scaleValue(this.life, tier, forgeLevel);
                break;
            case 2:
                d.attack = scaleValue(this.attack, tier, forgeLevel);
                d.critical = scaleValue(this.critical, tier, forgeLevel);
                break;
            case 3:
                d.defense = scaleValue(this.defense, tier, forgeLevel);
                d.innerPower = scaleValue(this.innerPower, tier, forgeLevel);
                break;
            case 4:
                d.defense = scaleValue(this.defense, tier, forgeLevel);
                d.life = scaleValue(this.life, tier, forgeLevel);
                d.speed = scaleValue(this.speed, tier, forgeLevel);
                break;
        }
        // Runs last, because the tooltip is built from the copy's finished fields.
        buildTooltip(d);
        return d;
    }

    /**
     * Appends one text line per shown value to sb and adds one colour entry per line to colors,
     * keeping the two lists the same length. Any line added here needs exactly one colour entry as
     * well, or later colours shift against their lines.
     */
    private static final void buildTooltip(EquipmentItem it)
    {
        StringBuffer sb = new StringBuffer();
        // one colour per tooltip line
        Vector colors = new Vector();

        final int DEFENSE_INNER_COLOR = 0xFE7600,
            ATTACK_CRITICAL_COLOR = 0xFE7600;

        int[]
            img;

        // The first line is the name, which is the prefixed bonus name on a scaled copy.
        img = new int[1];
        img[0] = 0xFBFF9A;
        colors.addElement(img);
        sb.append(it.getName() + "\n");
        // A forge level of 0 adds no line.
        if (it.forgeLevel > 0)
        {
            sb.append(attributeLabels[0][0] + it.forgeLevel + "\n");
            img = new int[1];
            img[0] = 0x79AD3B;
            colors.addElement(img);
        }
        // Chooses the stat lines by the same count as scaledCopy. Count 0 shows defense and inner
        // power, count 1 also shows life, and count 2 shows attack only.
        int cat = it.count;
        switch (cat)
        {
            case 0:
            case 1:
                sb.append(attributeLabels[0][2] + it.defense + "\n");
                sb.append(attributeLabels[0][3] + it.innerPower + "\n");
                img = new int[1];
                img[0] = DEFENSE_INNER_COLOR;
                colors.addElement(img);
                // The same single-value array is added once for each of the two lines just
                // appended. It is only read later, so sharing it is harmless.
                colors.addElement(img);
                if (cat == 1)
                {
                    sb.append(attributeLabels[0][4] + it.life + "\n");
                    colors.addElement(img);
                }
                break;
            case 2:
                sb.append(attributeLabels[0][1] + it.attack + "\n");
                img = new int[1];
                img[0] = ATTACK_CRITICAL_COLOR;
                colors.addElement(img);
                break;
            case 3:
                sb.append(attributeLabels[0][2] + it.defense + "\n");
                sb.append(attributeLabels[0][3] + it.innerPower + "\n");
                img = new int[1];
                img[0] = DEFENSE_INNER_COLOR;
                colors.addElement(img);
                colors.addElement(img);
                break;
            case 4:
                sb.append(attributeLabels[0][2] + it.defense + "\n");
                sb.append(attributeLabels[0][4] + it.life + "\n");
                img = new int[1];
                img[0] = DEFENSE_INNER_COLOR;
                colors.addElement(img);
                colors.addElement(img);
                break;
            // Count 5 lists positive attributes here in place of base stats, each with its own
            // colour entry.
            case 5:
                if (it.spirit > 0)
                {
                    sb.append(attributeLabels[1][1] + it.spirit + "\n");
                    img = new int[1];
                    img[0] = 0x23B6D0;
                    colors.addElement(img);
                }
                if (it.quality > 0)
                {
                    sb.append(attributeLabels[1][3] + it.quality + "\n");
                    img = new int[1];
                    img[0] = 0xCCB932;
                    colors.addElement(img);
                }
                if (it.strength > 0)
                {
                    sb.append(attributeLabels[1][2] + it.strength + "\n");
                    img = new int[1];
                    img[0] = 0x23B6D0;
                    colors.addElement(img);
                }
                if (it.rootBone > 0)
                {
                    sb.append(attributeLabels[1][0] + it.rootBone + "\n");
                    img = new int[1];
                    img[0] = 0xCCB932;
                    colors.addElement(img);
                }
                if (it.bodyPower > 0)
                {
                    sb.append(attributeLabels[1][4] + it.bodyPower + "\n");
                    img = new int[1];
                    img[0] = 0x23B6D0;
                    colors.addElement(img);
                }
                break;
        }

        // attribute bonuses of the bonus type
        switch (it.type)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Only positive attributes are listed, in a fixed order that does not depend on
                // which pair the type raised.
                if (it.rootBone > 0)
                {
                    sb.append(attributeLabels[1][0] + it.rootBone + "\n");
                    img = new int[1];
                    img[0] = 0xCCB932;
                    colors.addElement(img);
                }
                if (it.spirit > 0)
                {
                    sb.append(attributeLabels[1][1] + it.spirit + "\n");
                    img = new int[1];
                    img[0] = 0x23B6D0;
                    colors.addElement(img);
                }
                if (it.strength > 0)
                {
                    sb.append(attributeLabels[1][2] + it.strength + "\n");
                    img = new int[1];
                    img[0] = 0x23B6D0;
                    colors.addElement(img);
                }
                if (it.quality > 0)
                {
                    sb.append(attributeLabels[1][3] + it.quality + "\n");
                    img = new int[1];
                    img[0] = 0xCCB932;
                    colors.addElement(img);
                }
                if (it.bodyPower > 0)
                {
                    sb.append(attributeLabels[1][4] + it.bodyPower + "\n");
                    img = new int[1];
                    img[0] = 0x23B6D0;
                    colors.addElement(img);
                }
                break;
            // Type 5 shows one fixed line in place of attribute values.
            case 5:
                sb.append("\u6240\u6709\u5c5e\u6027\u6709\u6240\u51cf\u5c11\uff01\n");
                img = new int[1];
                img[0] = 0xB371DC;
                colors.addElement(img);
                break;
        }

        // Types 6 to 11 add their special-effect label from row 2 at index type - 6. For type 11
        // this label is the only bonus line, since its attributes are negative.
        if (it.type > 5)
        {
            sb.append(attributeLabels[2][it.type - 6] + "\n");
            img = new int[1];
            img[0] = 0xB371DC;
            colors.addElement(img);
        }
        // Critical and dodge use inline labels rather than entries in attributeLabels.
        if (it.critical > 0)
        {
            sb.append("+\u66b4\u51fb" + it.critical + "\n");
            img = new int[1];
            img[0] = 0xFE0007;
            colors.addElement(img);
        }
        if (it.dodge > 0)
        {
            sb.append("+\u95ea\u907f" + it.dodge + "\n");
            img = new int[1];
            img[0] = 0xFE0007;
            colors.addElement(img);
        }

        if (it.speed > 0)
        {
            sb.append(attributeLabels[1][5] + it.speed + "\n");
            img = new int[1];
            img[0] = 0x37FF69;
            colors.addElement(img);
        }
        // Here the colour is added before the text, which keeps the pairing because each happens
        // exactly once.
        if (it.requiredLevel > 0)
        {
            img = new int[1];
            img[0] = 0x6167CC;
            colors.addElement(img);
            sb.append("\u9700\u8981\u7b49\u7ea7" + it.requiredLevel + "\n");
        }

        // The template's description always ends the tooltip, with its own colour entry.
        sb.append(it.description + "\n");
        img = new int[1];
        img[0] = 0xCCCCCC;
        colors.addElement(img);

        // Copies the colour entries into cc in line order.
        int[] cc = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++)
        {
            cc[i] = ( (int[]) colors.elementAt(i))[0];
        }
        colors.removeAllElements();

        // Replaces the description, so the text it held before becomes the last tooltip line.
        it.description = sb.toString();

        GameUtil.splitString(it.description, "\n");

    }

    /**
     * Falls back to title when no bonus name has been built.
     */
    public final String getName()
    {
        if (this.name == null)
        {
            return this.title;
        }
        return this.name;
    }

    /**
     * The count argument is ignored, since an equipment's count is its equip slot. The copy keeps
     * this item's forge level, bonus type, bonus amount and percentage.
     */
    public final Item withCount(int count)
    {
        return scaledCopy(this.forgeLevel, this.type, this.baseValue, this.tier);
    }

}
