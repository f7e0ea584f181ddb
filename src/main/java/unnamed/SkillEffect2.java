/*
 * Holds one battle status effect whose behavior is chosen by id, with amount, turn counts and
 * ratios as its data. applyOnHit looks up the effect named by linkedId and adds a 3-turn copy made
 * by cloneWith to the target. applyEffect performs an instant reaction once per instance and then
 * calls activate to attach the skill animation to the battle field. detach adds amount to one of
 * the card's stat bonuses. BattleMenu also reads turnsLeft and startTime to blink an icon in its
 * last turn.
 */
package unnamed;

public final class SkillEffect2 extends ItemBase implements IndexListener {
    public int amount;
    public int turnsLeft;
    public int turns;
    public int power;
    /**
     * Time of the last blink reset in milliseconds; BattleMenu's drawStatus writes it while
     * painting.
     */
    public long startTime;
    public int animationId;
    /**
     * When true, id 4 treats amount as a percentage of the target's maximum MP.
     */
    public boolean relative;
    public boolean repeatable;
    public int ratio;
    public int linkedId;
    /**
     * Set by applyEffect so that its reaction runs only once per instance.
     */
    public boolean applied;
    public SkillEffect animation;

    /**
     * The copy carries the effect data but not startTime, repeatable, applied or effect, so
     * it starts unapplied.
     */
    public final SkillEffect2 cloneWith(int turnsLeft, int amount) {
        SkillEffect2 copy = new SkillEffect2();
        copy.turnsLeft = turnsLeft;
        copy.id = this.id;
        copy.category = this.category;
        copy.animationId = this.animationId;
        copy.amount = amount;
        copy.kind = this.kind;
        copy.relative = this.relative;
        copy.turns = this.turns;
        copy.power = this.power;
        copy.ratio = this.ratio;
        copy.linkedId = this.linkedId;
        return copy;
    }

    public final void applyEffect(Fighter target) {
        // This runs at most once per instance, and id selects the immediate reaction.
        if (!this.applied) {
            switch (this.id) {
            case 1:
                target.actionState[1] = -1;
                break;
            case 3:
                target.showDamageNumber(this.amount);
                break;
            case 4:
                // Example: a relative amount of 20 with maximum MP 150 gives 20 * 150 / 100 = 30.
                int value = this.amount;
                if (this.relative) {
                    value = value * target.card.getMaxMp() / 100;
                }
                target.showMpChange(value);
                break;
            case 5:
                target.showDamageNumber(-this.amount);
                break;
            case 14:
            case 34:
                // An action state of 3 is left alone; otherwise a moving target gets -1 and a
                // still one gets 0.
                if (target.actionState[1] != 3) {
                    if (target.moving) {
                        target.actionState[1] = -1;
                    } else {
                        target.actionState[1] = 0;
                    }
                }
                break;
            }

            activate(target);
            this.applied = true;
        }
    }

    public final void applyOnHit(Fighter target) {
        switch (this.id) {
        case 2:
            // Here amount is the percentage chance.
            if (GameUtil.chance(this.amount)) {
                // Each case queues a fresh copy of the effect found by linkedId, with 3 turns left.
                target.addEffect(FightScene.findEffect(this.linkedId).cloneWith(3, 0));
            }
            break;
        case 19:
            target.addEffect(FightScene.findEffect(this.linkedId).cloneWith(3, 500));
            break;
        case 26:
            // Example: attack 81 gives -(81 * 50 / 100) = -40, half the stat truncated.
            target.addEffect(FightScene.findEffect(this.linkedId).cloneWith(3, -((target.card.getAttack() * 50) / 100)));
            break;
        case 27:
            target.addEffect(FightScene.findEffect(this.linkedId).cloneWith(3, -((target.card.getDefense() * 50) / 100)));
            break;
        case 28:
            target.addEffect(FightScene.findEffect(this.linkedId).cloneWith(3, -((target.card.getMagicAttack() * 50) / 100)));
            break;
        case 29:
            target.addEffect(FightScene.findEffect(this.linkedId).cloneWith(3, -((target.card.getMagicDefense() * 50) / 100)));
            break;
        }

    }

    public final void detach(Fighter target) {
        if (this.turnsLeft == 0) {
            // amount is negated in place, so each call with 0 turns left flips its sign again.
            this.amount = -this.amount;
        }

        // Example for id 9: amount 40 with turnsLeft 0 becomes -40, and attackBonus drops by 40.
        // Other ids leave the card unchanged.
        switch (this.id) {
        case 9:
            target.card.attackBonus += this.amount;
            break;
        case 10:
            target.card.defenseBonus += this.amount;
            break;
        case 16:
            target.card.speedBonus += this.amount;
            break;
        case 17:
            target.card.hitBonus += this.amount;
            break;
        }

    }

    public final void activate(Fighter target) {
        // The visual effect is built only once, and only when animationId is positive.
        if (this.animationId > 0 && this.animation == null) {
            SkillData skill = FightScene.findSkill(this.animationId);
            this.animation = skill.buildEffect(this.category);
            skill.applyEffect(this.animation, target);
            this.animation.addCommand(0, 2, 0);
            target.scene.battleField.addEffect(this.animation);
        }
    }

    public final void onIndexSelected(int index) {
    }
}
