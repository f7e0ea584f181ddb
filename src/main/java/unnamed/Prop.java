/*
 * Skill data on top of ItemBase: range, element, tier, MP cost and a base value that calcValue
 * scales by a card's level and wisdom. A skill upgrades through nextSkillId once useCount reaches
 * requiredUses; getNextSkill looks that skill up through Inventory and returns a fresh copy.
 * copyWithUseCount clones the fields and sets the copy's description to the formatted text from
 * describe.
 */
package unnamed;

public final class Prop extends ItemBase {
    public int[][] effects;
    public int range = 0;
    public int power;
    public int element = 0;
    public int animationId;
    public int baseValue;
    public int requiredUses;
    public int useCount;
    public int nextSkillId;
    public int mpCost;
    public int tier;

    /**
     * Codes 1 to 3 give distinct fixed strings; code 4 and any other code give the same string.
     */
    public static final String elementName(int type) {
        switch (type) {
            case 1:
                return "\u5143\u7d20\uff1a\u81ea\u7136\u7cfb\u3002";
            case 2:
                return "\u5143\u7d20\uff1a\u6c34\u7cfb\u3002";
            case 3:
                return "\u5143\u7d20\uff1a\u706b\u7cfb\u3002";
            case 4:
                return "\u5143\u7d20\uff1a\u65e0\u3002";
            default:
                return "\u5143\u7d20\uff1a\u65e0\u3002";
        }
    }

    /**
     * Codes 0 to 2 give fixed strings; any other code gives the empty string.
     */
    public static final String rangeName(int code) {
        switch (code) {
            case 0:
                return "\u5355\u4f53\u3002";
            case 1:
                return "\u53cc\u4f53\u3002";
            case 2:
                return "\u5168\u4f53\u3002";
            default:
                return "";
        }
    }

    /**
     * Levels 1 to 3 give fixed strings; any other level gives the empty string, which leaves empty
     * parentheses in describe.
     */
    public static final String tierName(int level) {
        switch (level) {
            case 1:
                return "\u521d\u7ea7";
            case 2:
                return "\u4e2d\u7ea7";
            case 3:
                return "\u9ad8\u7ea7";
            default:
                return "";
        }
    }

    /**
     * Builds lines for the title with its tier name, the range, the element and the MP cost. The
     * base value line is added only when baseValue is positive. This skill's own description is
     * appended last.
     */
    private final String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append(title).append("(").append(tierName(tier)).append(")").append("\uff1a\n").toString());
        sb.append(new StringBuffer().append("\u8303\u56f4:").append(rangeName(range)).append("\n").toString());
        sb.append(new StringBuffer().append("\u6280\u80fd").append(elementName(element)).append("\n").toString());
        sb.append(new StringBuffer().append("\u6d88\u8017\u7075\u529b:").append(mpCost).append("\n").toString());
        if (baseValue > 0) {
            sb.append(new StringBuffer().append("\u57fa\u672c\u6548\u679c\u503c:").append(baseValue).append("\n").toString());
        }
        sb.append(description);
        return sb.toString();
    }

    /**
     * A tier of zero or below gives power 0, whatever power holds.
     */
    public final int getPower() {
        if (tier <= 0) {
            return 0;
        }
        return power;
    }

    /**
     * Targets a skill reaches: range 0, 1 and 2 (single, two, all) give 1, 2 and 3, the attack
     * types that BattleManager.selectTargets takes.
     */
    public final int targetCount() {
        return range + 1;
    }

    /**
     * Integer arithmetic: level 10 and wisdom 5 give base 25. With baseValue 40 and tier 2 the
     * total is 25*40*2 = 2000, and 2000/1500 = 1, so the result is 41.
     */
    public final int calcValue(NpcData card) {
        int base = card.getLevel() * 2 + card.getWisdom();
        int total = base * baseValue * tier;
        return baseValue + total / 1500;
    }

    /**
     * Returns null when there is no next id or useCount is below requiredUses. Otherwise it
     * returns a copy of the next skill with useCount 0.
     */
    public final Prop getNextSkill() {
        if (nextSkillId == 0 || useCount < requiredUses) {
            return null;
        }
        return Inventory.getSkill(nextSkillId).copyWithUseCount(0);
    }

    /**
     * effects is shared by reference with the source. The copy gets describe()'s text as its
     * description instead of the source's description.
     */
    public final Prop copyWithUseCount(int useCount) {
        Prop prop = new Prop();
        prop.id = id;
        prop.title = title;
        prop.category = category;
        prop.description = describe();
        prop.element = element;
        prop.kind = kind;
        prop.color = color;
        prop.effects = effects;
        prop.tier = tier;
        prop.useCount = useCount;
        prop.mpCost = mpCost;
        prop.baseValue = baseValue;
        prop.requiredUses = requiredUses;
        prop.range = range;
        prop.power = power;
        prop.nextSkillId = nextSkillId;
        prop.animationId = animationId;
        prop.range = range;
        return prop;
    }
}
