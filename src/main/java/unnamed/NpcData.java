package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Stat card of one party member or monster: level and experience, hit points and mana, the five
 * base attributes (1 根骨, 2 灵力, 3 臂力, 4 资质, 5 身法) with the values derived from them, temporary
 * fight bonuses and skills.
 *
 * The code does not give the stat formulas; these are plain choices. Max HP = 30 + 5 根骨, max MP
 * = 10 + 3 灵力, attack = 2 臂力 + (资质 + 身法) / 2, defence = 2 资质, speed = 身法 + (资质 + 根骨)
 * / 4, crit = (身法 + 臂力 + 资质 + 灵力) / 20 percent; setting a base value recomputes them. A
 * level needs 100 experience per level reached and gives 5 attribute points. A party card starts
 * at 20 in every attribute. The derived values are columns of the attribute table: (1,3) max HP,
 * (2,3) max MP, (3,2) attack, (4,2) defence, (5,4) speed, (5,2) crit.
 */
public final class NpcData {
    public int id;
    public int typeId;
    public String name;
    public int tao;
    public Prop[] skills;
    public int[] skillIds;
    /** int[]{effectId, amount} entries re-added at the start of every fight. */
    public Vector effectSpecs;
    public int attackBonus, defenseBonus, speedBonus, hitBonus;
    public EquipmentItem[] equipped = new EquipmentItem[6];
    private int level = 1;
    private int exp;
    private int hp;
    private int mp;
    private int points;
    /** Row attr - 1, column 0 the base value, the other columns the derived values. */
    private int[][] attributes = new int[5][5];

    /**
     * A new party card: 10 is the hero, 20 and 23 the companions.
     */
    public static final NpcData forId(int id) {
        NpcData card = new NpcData();
        card.id = id;
        card.name = id == 20 ? "莫凡和尚" : id == 23 ? "莲瑶" : "楚凌轩";
        // MAX_VALUE reads as full: getHp and getMp clamp to the maxima the loop below sets.
        card.hp = card.mp = Integer.MAX_VALUE;
        for (int attr = 1; attr <= 5; attr++) {
            // Every base write recalculates. With 20 everywhere this gives max HP 130, max MP 70,
            // attack 60, defence 40, speed 30 and crit 4.
            card.setStat(attr, 0, 20);
        }
        return card;
    }

    /**
     * A monster card; the caller sets the base attributes for its level and recalculates.
     */
    public static final NpcData create(int typeId, String name, int level, int[] skillIds) {
        NpcData card = new NpcData();
        card.typeId = typeId;
        card.name = name;
        card.level = level;
        // Full, whatever maxima the caller's base values give.
        card.hp = card.mp = Integer.MAX_VALUE;
        card.setSkills(skillIds);
        return card;
    }

    private final void setSkills(int[] ids) {
        // skills keeps the order of skillIds; null ids leave both null.
        skillIds = ids;
        skills = null;
        if (ids != null) {
            skills = new Prop[ids.length];
            for (int i = 0; i < ids.length; i++) {
                skills[i] = Inventory.getSkill(ids[i]).copyWithUseCount(0);
            }
        }
    }

    /**
     * The field order must match read exactly. Only the five base values are stored; read rebuilds
     * the derived columns from them.
     */
    public static final void write(DataOutputStream out, NpcData card) throws IOException {
        out.writeInt(card.id);
        out.writeUTF(card.name);
        out.writeInt(card.level);
        out.writeInt(card.exp);
        out.writeInt(card.getHp());
        out.writeInt(card.getMp());
        out.writeInt(card.points);
        out.writeInt(card.tao);
        for (int attr = 1; attr <= 5; attr++) {
            out.writeInt(card.getAttribute(attr, 0));
        }
        ArrayCodec.writeIntArray(out, card.skillIds);
    }

    public static final void read(DataInputStream in, NpcData card) throws IOException {
        card.id = in.readInt();
        card.name = in.readUTF();
        card.level = in.readInt();
        card.exp = in.readInt();
        // These are set before the bases, so they are not clamped here; getHp and getMp clamp them
        // once the bases are read.
        card.hp = in.readInt();
        card.mp = in.readInt();
        card.points = in.readInt();
        card.tao = in.readInt();
        for (int attr = 1; attr <= 5; attr++) {
            card.setStat(attr, 0, in.readInt());
        }
        card.setSkills(ArrayCodec.readIntArray(in));
    }

    public static final int deriveHp(int constitution) {
        // e.g. 根骨 20 gives 30 + 100 = 130.
        return 30 + constitution * 5;
    }

    public static final int deriveMp(int spirit) {
        return 10 + spirit * 3;
    }

    public static final int deriveAttack(int strength, int aptitude, int agility) {
        return strength * 2 + (aptitude + agility) / 2;
    }

    public static final int deriveDefense(int aptitude) {
        return aptitude * 2;
    }

    public static final int deriveSpeed(int agility, int aptitude, int constitution) {
        // e.g. 身法 20, 资质 20, 根骨 20 gives 20 + 40 / 4 = 30.
        return agility + (aptitude + constitution) / 4;
    }

    public static final int deriveCrit(int agility, int strength, int aptitude, int spirit) {
        // Integer division: crit stays 0 until the four values sum to 20. A sum of 79 gives 3.
        return (agility + strength + aptitude + spirit) / 20;
    }

    public final int getAttribute(int attr, int col) {
        return attributes[attr - 1][col];
    }

    /**
     * Setting a base value (column 0) recomputes the derived columns.
     */
    public final void setStat(int attr, int col, int value) {
        attributes[attr - 1][col] = value;
        // Only a base write recomputes. recalculate writes columns other than 0, so this does not
        // recurse.
        if (col == 0) {
            recalculate();
        }
    }

    /**
     * Recomputes the derived columns from the bases, as the point editor does.
     */
    public final void recalculate() {
        int constitution = getAttribute(1, 0);
        int spirit = getAttribute(2, 0);
        int strength = getAttribute(3, 0);
        int aptitude = getAttribute(4, 0);
        int agility = getAttribute(5, 0);
        setStat(1, 3, deriveHp(constitution));
        setStat(2, 3, deriveMp(spirit));
        setStat(3, 2, deriveAttack(strength, aptitude, agility));
        setStat(4, 2, deriveDefense(aptitude));
        setStat(5, 4, deriveSpeed(agility, aptitude, constitution));
        setStat(5, 2, deriveCrit(agility, strength, aptitude, spirit));
    }

    public final int getLevel() {
        return level;
    }

    public final int getExp() {
        return exp;
    }

    public final int getNextExp() {
        // Experience counts within the current level: at level 3, 300 more are needed.
        return level * 100;
    }

    /**
     * Returns true when the experience reaches one level or more; each level refills HP and MP.
     */
    public final boolean addExp(int amount) {
        boolean levelUp = false;
        exp += amount;
        // Loops, so one gain can pass several levels. At level 1 with 0 exp, 350 reaches level 3
        // (100 + 200), leaves 50 and gives 10 points.
        while (exp >= getNextExp()) {
            exp -= getNextExp();
            level++;
            points += 5;
            levelUp = true;
        }
        if (levelUp) {
            // Refilled only on a level-up; spending the points is left to the point editor.
            hp = getMaxHp();
            mp = getMaxMp();
        }
        return levelUp;
    }

    public final int getAvailablePoints() {
        return points;
    }

    public final void setAvailablePoints(int points) {
        this.points = points;
    }

    /** HP and MP never read above their maxima, which follow the base values. */
    public final int getHp() {
        // Reading through the clamp keeps stored values above the maximum, such as MAX_VALUE, from
        // showing.
        return Math.min(hp, getMaxHp());
    }

    public final int getMp() {
        return Math.min(mp, getMaxMp());
    }

    public final int getMaxHp() {
        return getAttribute(1, 3);
    }

    public final int getMaxMp() {
        return getAttribute(2, 3);
    }

    public final void setHp(int hp) {
        // Clamped into 0..max HP; any negative value gives 0.
        this.hp = Math.max(0, Math.min(hp, getMaxHp()));
    }

    /** Adds a signed amount: negative is damage. */
    public final void changeHp(int delta) {
        // Starts from the clamped value, so damage counts from what is shown.
        setHp(getHp() + delta);
    }

    /** Adds a signed amount: negative is a cost. */
    public final void changeMp(int delta) {
        mp = Math.max(0, Math.min(getMp() + delta, getMaxMp()));
    }

    public final int getAttack() {
        return getAttribute(3, 2) + attackBonus;
    }

    public final int getDefense() {
        return getAttribute(4, 2) + defenseBonus;
    }

    public final int getSpeed() {
        return getAttribute(5, 4) + speedBonus;
    }

    public final int getAgility() {
        return getAttribute(5, 0);
    }

    /** Percent chance to avoid a skill. */
    public final int getDodge() {
        // Integer division: 身法 25 gives 2 percent.
        return getAgility() / 10;
    }

    /** Percent chance to avoid a plain attack. */
    public final int getAccuracy() {
        return getAgility() / 10 + hitBonus;
    }

    public final int getCritRate() {
        return getAttribute(5, 2);
    }

    public final int getMagicAttack() {
        return getWisdom() * 2;
    }

    public final int getMagicDefense() {
        return getWisdom();
    }

    public final int getWisdom() {
        return getAttribute(2, 0);
    }

    /** Drops the temporary fight bonuses. */
    public final void refresh() {
        // HP and MP are kept; resetStats also refills them.
        attackBonus = defenseBonus = speedBonus = hitBonus = 0;
    }

    /** Drops the bonuses and restores HP and MP. */
    public final void resetStats() {
        refresh();
        hp = getMaxHp();
        mp = getMaxMp();
    }

    public final Prop getSkillById(int skillId) {
        // A null skill list counts as none; the first matching id wins.
        for (int i = 0; skills != null && i < skills.length; i++) {
            if (skills[i].id == skillId) {
                return skills[i];
            }
        }
        return null;
    }
}
