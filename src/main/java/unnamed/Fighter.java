/*
 * Runs one combatant in the turn-based fight. It holds the combatant's card stats, its sprite, its
 * status-effect list and a four-slot actionState that records the chosen action. Each turn,
 * updateTurn steps through status ticks, an optional dialog and a death check, then starts the
 * chosen action by setting phase and playing a SkillEffect. The message ids passed to addMessage
 * (4 to 8 and 10) match the cases of onIndexSelected, which moves the fighter to its target,
 * resolves hits, heals or items, and brings it back. paint is driven by phase each frame: it
 * finishes animations and uses updateState to restore the idle or low-HP pose.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Fighter
  implements IndexListener, Drawable, CellListener
{
  /**
   * Home position stored by setPosition. The sprite jumps to the target during a melee attack and
   * is put back here in onIndexSelected case 5.
   */
  private int posX;
  private int posY;
  /**
   * Slot number matched against entry[2] in keepChoices and written into actionState[0] when
   * startMoveAnim retargets.
   */
  public int position;
  /**
   * Slot 0 is the target slot and slot 1 the action kind (-1 none, 0 move-attack, 1 trick, 2 shi,
   * 3 medicine). Slot 2 is the skill or item id, and slot 3 is the percentage that kind-3 skills
   * apply in onIndexSelected case 9.
   */
  public int[] actionState;
  public NpcData card;
  /**
   * Created lazily by addEffect and set back to null by die, so every reader checks it for null
   * first.
   */
  public Vector statusEffects;
  /**
   * Maps an action name to the rows that SkillEffect.play consumes. It is filled once in the
   * private constructor.
   */
  private Hashtable actionTable;
  /**
   * 0 is idle, 14 is idle at low HP, 1 is a cast or medicine animation, 3 is the move-and-strike
   * sequence, 4 is dead and 5 is a hit reaction. paint switches on this value.
   */
  public int phase;
  public FightScene scene;
  public int element;
  private Sprite2 sprite;
  public boolean visible;
  /**
   * Set to 1 by the party constructor and 2 by the other one. It flips horizontal offsets and
   * picks the damage-number side (2 for team 1, 0 otherwise).
   */
  public byte team;
  public int actionDelay;
  private ActionData talkData;
  private TalkDialog talk;
  public boolean talking;
  /**
   * When true, updateTurn step 1 opens a TalkDialog on talkData before the action runs.
   */
  public boolean pendingAction;
  /**
   * Effect for the current action: the move effect from startMoveAnim or the skill effect from
   * skillCast.
   */
  private SkillEffect effectSprite;
  private SkillEffect prevAnim;
  /**
   * Extra animation that skillCast places at the target's layer for effectType 2 skills. It is
   * removed in onIndexSelected case 1.
   */
  private SkillEffect linkedAnim;
  public boolean moving;
  /**
   * Cursor of the updateTurn state machine (0 effect ticks, 1 dialog, 2 death check, 3 dispatch).
   * onTalkEnd also advances it.
   */
  public int phaseStep;
  /**
   * Reused by updateTurn step 0 as the index of the next kind-0 effect to apply. It is reset to 0
   * once all have run.
   */
  public int targetIndex;
  public Item carriedItem;
  /**
   * Body animation on the fighter's own sprite. Several actions create it only when it is null, so
   * a reused instance keeps its earlier messages.
   */
  private SkillEffect animation;
  private Fighter target;
  /**
   * Set in onIndexSelected case 8 after a melee hit. paint case 3 then starts the return trip once
   * all damage texts are gone.
   */
  private boolean comboFlag;
  /**
   * Damage of the last hit, read by the counter in case 8 and the drain effect id 12. It stays 0
   * after a miss or a block.
   */
  private int lastDamage;
  private Fighter[] targets;
  /**
   * Skill or item being resolved. The cast, medicine and skillCast paths set it before
   * onIndexSelected cases 6 and 9 read it.
   */
  private Prop skill;
  public Vector queuedChoices;

  /**
   * Shared setup for both public constructors. It fills actionTable with the six named action
   * scripts and starts actionState at four zeros.
   */
  private Fighter(FightScene scene)
  {
    this.moving = false;
    this.element = 0;
    this.scene = scene;
    this.actionTable = new Hashtable();
    // "trickact" has three rows, "shi" and "eatmed" two, and "acta", "bact" and "death" one each.
    // Each row has three ints.
    int[][] command = new int[3][];
    int[] val = { 2, 2, 0 };
    command[0] = val;
    val = new int[] { 3, -1, 0 };
    command[1] = val;
    val = new int[] { 2, 2, 1 };
    command[2] = val;
    this.actionTable.put("trickact", command);
    command = new int[2][];
    val = new int[] { 1, 1, 0 };
    command[0] = val;
    val = new int[] { 1, 1, 1 };
    command[1] = val;
    this.actionTable.put("shi", command);
    command = new int[1][];
    val = new int[] { 7, 1, 0 };
    command[0] = val;
    this.actionTable.put("acta", command);
    command = new int[1][];
    val = new int[] { 4, 2, 0 };
    command[0] = val;
    this.actionTable.put("bact", command);
    command = new int[1][];
    val = new int[] { 6, 1, 0 };
    command[0] = val;
    this.actionTable.put("death", command);
    command = new int[2][];
    val = new int[] { 0, 1, 0 };
    command[0] = val;
    val = new int[] { 0, 1, 1 };
    command[1] = val;
    this.actionTable.put("eatmed", command);
    this.actionState = new int[] { 0, 0, 0, 0 };
  }

  /**
   * Builds a party member on team 1. Its sprite data file and image share the numeric file name.
   */
  public Fighter(FightScene scene, int partyId) {
    this(scene);
    // Ids 2 and 3 reuse the sprite files of id 1, so only 0, 1 and other values get their own
    // file. For example, id 3 loads "/res/fight/hero/1.png".
    int fileId = partyId == 2 ? 1 : partyId == 3 ? 1 : partyId;
    Logger.log(new StringBuffer().append("file:").append(fileId).toString());
    this.team = 1;
    this.sprite = new Sprite2(new StringBuffer().append("/res/fight/hero/").append(fileId).append(".andyliu").toString(), 
      GameUtil.loadImage(new StringBuffer().append("/res/fight/hero/").append(fileId).append(".png").toString()));
  }

  /**
   * Builds a team-2 fighter from separate sprite-data and image names. When mirrored is set, it
   * applies transform 2 to the sprite.
   */
  public Fighter(FightScene scene, String spriteName, String imageName, boolean mirrored)
  {
    this(scene);
    this.team = 2;
    this.sprite = new Sprite2(new StringBuffer().append("/res/fight/hero/").append(spriteName).append(".andyliu").toString(), 
      GameUtil.loadImage(new StringBuffer().append("/res/fight/hero/").append(imageName).append(".png").toString()));

    if (mirrored)
      this.sprite.setTransform(2);
  }

  /**
   * Re-adds every team-defined effect as a repeatable item. It runs on each resetBattle, so the
   * stacking rules in addEffect decide how repeats combine.
   */
  public final void refreshTeamEffects()
  {
    // Each spec row gives the effect template id in [0] and the second cloneWith argument in [1].
    // The first argument is always -1.
    if (this.card.effectSpecs != null)
      for (int index = 0; index < this.card.effectSpecs.size(); index++) {
        int[] buffParams = (int[])this.card.effectSpecs.elementAt(index);
        SkillEffect2 template = FightScene.findEffect(buffParams[0]);
        SkillEffect2 effect = template.cloneWith(-1, buffParams[1]);
        effect.repeatable = true;
        addEffect(effect);
      }
  }

  public final void startTalk(int talkId)
  {
  }

  /**
   * Closes the dialog that updateTurn step 1 opened. Advancing phaseStep moves the next updateTurn
   * on to the death check, and it turns key polling back on.
   */
  public final void onTalkEnd(int action, int id)
  {
    this.talking = false;
    this.phaseStep += 1;
    this.scene.hidePanel = false;
    endTalk();
    GameView.setKeyPollEnabled(true);
  }

  public final void endTalk() {
    if (this.talk != null) {
      this.talk.release();
      this.talk = null;
    }
  }

  /**
   * Replaces the whole chosen action and clears slot 3. If the array is missing, it is rebuilt.
   */
  public final void setState(int mode, int direction, int index) {
    if (this.actionState == null) {
      this.actionState = new int[] { mode, direction, index, 0 };
      return;
    }

    this.actionState[0] = mode;
    this.actionState[1] = direction;
    this.actionState[2] = index;
    this.actionState[3] = 0;
  }

  /**
   * Changes only the target slot. Slot 3 is raised to 1 when it is still 0, so a kind-3 percentage
   * is never left at zero this way.
   */
  public final void setActionTarget(int mode) {
    this.actionState[0] = mode;
    if (this.actionState[3] == 0)
      this.actionState[3] = 1;
  }

  public final void resetState()
  {
    this.actionState[0] = 0;
    this.actionState[1] = 0;
    this.actionState[2] = 0;
    this.actionState[3] = 0;
  }

  /**
   * Draws according to phase. Finished animations are cleaned up here, so the frame loop also
   * advances the action state.
   */
  public final void paint(Graphics g)
  {
    switch (this.phase) {
    case 0:
    case 14:
      this.sprite.stepForward();
      this.sprite.paint(g);
      break;
    // When the cast or medicine animation ends, its effect is removed, the pose is refreshed and
    // the scene is unpaused.
    case 1:
      if (this.animation.active) {
        this.animation.paint(g);
        break;
      }
      this.scene.battleField.removeEffect(this.prevAnim);
      this.prevAnim = null;
      this.animation = null;
      updateState();
      this.phase = 0;
      this.sprite.paint(g);
      this.scene.paused = false;
      break;
    // During the move sequence, only the effect is drawn. Once damage texts are gone and a hit has
    // been resolved, case 3 of onIndexSelected starts the return.
    case 3:
      if ((this.effectSprite != null) && (this.effectSprite.active)) {
        this.effectSprite.paint(g);
      }
      if ((this.scene.damageTexts != null) || (!this.comboFlag)) break;
      onIndexSelected(3); break;
    case 4:
      if ((this.animation != null) && (this.animation.active))
        this.animation.paint(g); break;
    // A hit reaction that leaves HP at or below 0 turns into the death animation, and the dialog
    // is not drawn that frame.
    case 5:
      if (this.card.getHp() <= 0) {
        this.animation = null;
        die();
        return;
      }
      if ((this.animation != null) && (this.animation.active)) {
        this.animation.paint(g);
      } else {
        this.animation = null;
        this.phase = 0;
        this.sprite.paint(g);
        updateState();
      }break;
    case 2:
    }
    if (this.talking)
      this.talk.paint(g);
  }

  /**
   * Negative values are damage and positive values are gains. Both change HP through changeHp,
   * with the sign passed through unchanged, and only the style argument differs (1 for negative, 0
   * otherwise).
   */
  public final void showDamageNumber(int damage)
  {
    // The number is centred on the sprite's frame and drawn 10 pixels above the sprite's y.
    if (damage < 0)
      this.scene.addDamageNumber(damage, getLeft() + getWidth() / 2, 
        getSpriteY() - 10, 
        this.team == 1 ? 2 : 0, 
        1);
    else {
      this.scene.addDamageNumber(damage, getLeft() + getWidth() / 2, 
        getSpriteY() - 10, 
        this.team == 1 ? 2 : 0, 
        0);
    }
    applyDamage(damage);
  }

  /**
   * Shown with style 3. The amount is added to MP as given, so castTrick's negative cost spends MP
   * and a positive value restores it.
   */
  public final void showMpChange(int amount)
  {
    this.scene.addDamageNumber(amount, getLeft() + getWidth() / 2, 
      getSpriteY() - 10, 
      this.team == 1 ? 2 : 0, 
      3);
    this.card.changeMp(amount);
  }

  /**
   * The number is shown only when showNumber is true, but the amount is always applied.
   */
  public final void showStatus(int amount, boolean showNumber)
  {
    // attackTarget and strikeTarget use this path, with style 2, for critical hits.
    if (showNumber)
      this.scene.addDamageNumber(amount, getLeft() + getWidth() / 2, 
        getSpriteY() - 10, 
        this.team == 1 ? 2 : 0, 
        2);
    applyDamage(amount);
  }

  private final void applyDamage(int amount)
  {
    this.card.changeHp(amount);
  }

  /**
   * Returns true when a dialog is open and has taken the key, so the caller can skip its own
   * handling.
   */
  public final boolean sendTalkKey(int key)
  {
    if (this.talking) {
      this.talk.keyPressed(key);
      return true;
    }
    return false;
  }

  /**
   * Besides the start of a fight, this also revives dead targets of multi-target item skills (flag
   * false, stats untouched). Slot 1 set to -1 means the next dispatch only unpauses the scene.
   */
  public final void resetBattle(boolean flag) {
    refreshTeamEffects();
    if (flag)
      this.card.resetStats();
    this.sprite.setSequence(0);
    this.animation = null;
    this.phase = 0;
    this.actionState[1] = -1;
  }

  /**
   * Called on the defender. With effect id 8, the hit is blocked: a style-4 number with value 0 is
   * shown and true is returned. Otherwise, the "bact" reaction plays and the attacker applies
   * damage.
   */
  public final boolean tryAttack()
  {
    if (findEffect(8) != null) {
      this.scene.addDamageNumber(0, getLeft() + getWidth() / 2, 
        getSpriteY() - 10, 
        this.team == 1 ? 2 : 0, 
        4);
      return true;
    }
    if (this.animation == null) {
      this.animation = new SkillEffect(this.sprite);
      this.animation.owner = this;
    }
    this.animation.play((int[][])this.actionTable.get("bact"));
    this.phase = 5;
    return false;
  }

  /**
   * Phase 4 is set first so updateState and the death check in updateTurn stop treating the
   * fighter as alive.
   */
  public final void die()
  {
    this.phase = 4;
    this.moving = false;
    if (this.animation == null) {
      this.animation = new SkillEffect(this.sprite);
      this.animation.owner = this;
    }
    this.animation.play((int[][])this.actionTable.get("death"));
    // Walked from the end, since each detach removes its element.
    if (this.statusEffects != null)
      for (int index = this.statusEffects.size() - 1; index >= 0; index--)
        detachEffect((SkillEffect2)this.statusEffects.elementAt(index));
    // A carried item goes back to the party inventory with a count of 1.
    if (this.carriedItem != null) {
      this.scene.parent.inventory.addItem(this.carriedItem, 1);
      this.carriedItem = null;
    }
    this.pendingAction = false;
    this.talkData = null;
    this.talking = false;
    this.statusEffects = null;
    System.gc();
    this.phase = 4;
  }

  /**
   * Moves the sprite as well, so the stored home and the drawn position start equal.
   */
  public final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
    setSpriteOffset(x, y);
  }

  /**
   * The list is emptied once after the loop, so the forward walk never skips entries.
   */
  public final void clearEffects()
  {
    if (this.statusEffects != null) {
      for (int index = 0; index < this.statusEffects.size(); index++) {
        SkillEffect2 itemToDelete = (SkillEffect2)this.statusEffects.elementAt(index);
        itemToDelete.turnsLeft = 0;
        itemToDelete.detach(this);
      }
      this.statusEffects.removeAllElements();
    }
  }

  /**
   * A null argument is ignored, so callers can pass findEffect results directly, as skill id 45
   * does. The turn count is zeroed before detach runs.
   */
  public final void detachEffect(SkillEffect2 effect)
  {
    if (effect == null) return;
    effect.turnsLeft = 0;
    effect.detach(this);
    this.statusEffects.removeElement(effect);
  }

  /**
   * Adding effect id 8 first strips every category-2 effect. After that, category-2 effects are
   * refused while id 8 is present, and ids named by linkedId of effects 6 or 7 are refused as well.
   */
  public final void addEffect(SkillEffect2 effect)
  {
    if ((effect.id == 8) && 
      (this.statusEffects != null)) {
      // index is stepped back after each detach because removal shifts the next element into the
      // current slot.
      for (int index = 0; index < this.statusEffects.size(); index++) {
        SkillEffect2 current = (SkillEffect2)this.statusEffects.elementAt(index);
        if (current.category == 2) {
          detachEffect(current);
          index--;
        }
      }
    }
    if ((findEffect(8) != null) && (effect.category == 2)) {
      this.scene.addDamageNumber(0, getLeft() + getWidth() / 2, 
        getSpriteY() - 10, 
        this.team == 1 ? 2 : 0, 
        4);
      return;
    }
    // An active effect 6 or 7 blocks the single id named in its linkedId.
    if ((findEffect(6) != null) && (effect.id == findEffect(6).linkedId))
    {
      return;
    }
    if ((findEffect(7) != null) && (effect.id == findEffect(7).linkedId))
    {
      return;
    }

    // Kind-6 effects are detached right after insertion, so their turnsLeft becomes 0 while they stay
    // in the list until the next tick.
    if (this.statusEffects == null) {
      this.statusEffects = new Vector(5, 1);
      this.statusEffects.addElement(effect);
      if (effect.kind == 6)
        effect.detach(this);
    }
    else {
      // Merges with every entry of the same id. Relative effects add amounts and keep the longer
      // duration: amount 10 for 2 turns plus relative 5 for 3 turns gives 15 for 3 turns.
      // Otherwise the larger amount is kept, and a negative new duration makes the entry permanent
      // (-1).
      int found = 0;
      for (int index = 0; index < this.statusEffects.size(); index++) {
        SkillEffect2 hit = (SkillEffect2)this.statusEffects.elementAt(index);
        if (hit.id != effect.id)
        {
          continue;
        }
        if (effect.relative) {
          hit.amount += effect.amount;
          hit.turnsLeft = Math.max(hit.turnsLeft, effect.turnsLeft);
        } else if (hit.turnsLeft != -1) {
          hit.amount = Math.max(hit.amount, effect.amount);
          if (effect.turnsLeft < 0)
            hit.turnsLeft = -1;
          else
            hit.turnsLeft = Math.max(hit.turnsLeft, effect.turnsLeft);
        } else if ((hit.turnsLeft < 0) && (effect.turnsLeft < 0)) {
          hit.amount = Math.max(hit.amount, effect.amount);
        }
        found++;
      }

      // Only an id not already present is appended.
      if (found <= 0) {
        this.statusEffects.addElement(effect);
        if (effect.kind == 6)
          effect.detach(this);
      }
    }
    sortEffects(this.statusEffects);
  }

  // Walks the list pairwise but leaves its order unchanged.
  private static final void sortEffects(Vector list)
  {
    for (int i = 0; i < list.size(); i++) {
      Object x = list.elementAt(i);
      Object y = null;
      for (int k = list.size() - 1; k > i; k--) {
        y = list.elementAt(k);
      }
    }
  }

  /**
   * Called repeatedly until it returns true. That happens only at step 3, after the chosen action
   * is dispatched and phaseStep is reset.
   */
  public final boolean updateTurn() {
    switch (this.phaseStep) {
    case 0:
      SkillEffect2[] statuses;
      // The kind-0 list is rebuilt on every call. Each entry's applyEffect runs on every pass
      // until its animation ends, or until no damage texts remain when it has no animation.
      if ((statuses = findEffectsByType(0)) != null) {
        if (this.targetIndex >= statuses.length) {
          if (!this.pendingAction)
            this.phaseStep = 2;
          else
            this.phaseStep += 1;
          this.targetIndex = 0;
          return false;
        }
        statuses[this.targetIndex].applyEffect(this);
        if (statuses[this.targetIndex].animationId > 0) {
          if (!statuses[this.targetIndex].animation.active) {
            this.scene.battleField.removeEffect(statuses[this.targetIndex].animation);
            statuses[this.targetIndex].applied = false;
            statuses[this.targetIndex].animation = null;
            this.targetIndex += 1;
          }
        }
        else if (this.scene.damageTexts == null) {
          statuses[this.targetIndex].applied = false;
          this.targetIndex += 1;
        }
      }
      else
      {
        if (!this.pendingAction)
          this.phaseStep = 2;
        else
          this.phaseStep += 1;
      }
      return false;
    case 1:
      // The step does not advance here. It waits for onTalkEnd to increment phaseStep.
      if (this.pendingAction) {
        this.talking = true;
        this.scene.hidePanel = true;
        this.talk = new TalkDialog(this.scene.parent);
        this.talk.owner = this;
        this.talk.enter(this.talkData, this.phase, 1);
        // Key polling stays off until onTalkEnd closes the dialog.
        GameView.setKeyPollEnabled(false);
        this.pendingAction = false;
      }
      return false;
    case 2:
      // A fighter that dropped to 0 HP during the status ticks dies instead of acting, and slot 1
      // is cleared.
      if ((this.card.getHp() <= 0) && (this.phase != 4)) {
        die();
        this.actionState[1] = -1;
        return false;
      }
      // Waits for every damage text to finish before dispatching.
      if (this.scene.damageTexts == null)
        this.phaseStep += 1;
      return false;
    case 3:
      this.moving = false;
      switch (this.actionState[1]) {
      case -1:
        this.scene.paused = false; break;
      case 0:
        startMoveAnim(); break;
      case 1:
        castTrick(); break;
      case 2:
        castShi(); break;
      case 3:
        eatMedicine();
      }

      this.phaseStep = 0;
      return true;
    }

    this.phaseStep = 0;
    return true;
  }

  /**
   * With too little MP, the action falls back to a plain move-attack. For example, a cost of 12
   * with 10 MP attacks instead and spends nothing.
   */
  private final void castTrick() {
    this.skill = this.card.getSkillById(this.actionState[2]);
    if (this.skill.mpCost > this.card.getMp()) {
      this.actionState[1] = 0;
      startMoveAnim();
      return;
    }
    this.card.changeMp(-this.skill.mpCost);
    if (this.animation == null) {
      this.animation = new SkillEffect(this.sprite);
      // Message 6 on the last frame reaches onIndexSelected case 6, which casts the skill.
      this.animation.addMessage("f==fLast", 0, 6);
      this.animation.owner = this;
    }
    this.animation.play((int[][])this.actionTable.get("trickact"));
    this.phase = 1;
  }

  /**
   * An out-of-range target index is replaced by a random live slot. A dead target is swapped for a
   * random nearby unit, and its position is stored back into slot 0.
   */
  private final void startMoveAnim() {
    // A fresh move-effect sprite is loaded on each call.
    Sprite2 spr = new Sprite2("/res/fight/skill/yidong.a", 
      GameUtil.loadImage("/res/fight/skill/yidong.png"));

    this.effectSprite = new SkillEffect(spr);
    Fighter[] units = this.scene.findUnitsAlong(this.team, 1);
    if (this.actionState[0] >= units.length) {
      this.actionState[0] = GameUtil.randomRange(0, units.length - 1);
    }

    Fighter foeFighter = units[this.actionState[0]];
    if (foeFighter.phase == 4) {
      units = this.scene.findNearbyUnits(this.team, 1);
      foeFighter = units[GameUtil.randomRange(0, units.length - 1)];
      this.actionState[0] = foeFighter.position;
    }

    // Placed 24 pixels ahead of the fighter toward the other side (minus for team 2) and 30 pixels
    // above the target's sprite y.
    spr.setPosition(this.posX + (this.team == 1 ? 24 : -24), foeFighter.getSpriteY() - 30);
    if (this.team == 1) {
      this.effectSprite.addCommand(0, 1, 0);
      this.effectSprite.addCommand(1, 2, 0);
    } else {
      this.effectSprite.addCommand(1, 1, 0);
      this.effectSprite.addCommand(0, 2, 0);
    }
    // Messages 4 and 5 trigger the strike (case 4) and the return (case 5) in onIndexSelected.
    this.effectSprite.addMessage("f==fLast", 0, 4);
    this.effectSprite.addMessage("f==fLast", 1, 5);
    this.effectSprite.owner = this;
    this.phase = 3;
  }

  /**
   * No MP check. Message 10 leads to case 10, which loads the item's skill from the inventory by
   * actionState[2].
   */
  private final void eatMedicine()
  {
    if (this.animation == null) {
      this.animation = new SkillEffect(this.sprite);
      this.animation.addMessage("f==fLast", 0, 10);
      this.animation.owner = this;
    }
    this.animation.play((int[][])this.actionTable.get("eatmed"));
    this.phase = 1;
  }

  /**
   * Same as castTrick, but the fallback also clears the skill id in slot 2.
   */
  private final void castShi() {
    this.skill = this.card.getSkillById(this.actionState[2]);
    if (this.skill.mpCost > this.card.getMp()) {
      this.actionState[1] = 0;
      this.actionState[2] = 0;
      startMoveAnim();
      return;
    }
    this.card.changeMp(-this.skill.mpCost);
    if (this.animation == null) {
      this.animation = new SkillEffect(this.sprite);
      this.animation.addMessage("f==fLast", 0, 6);
      this.animation.owner = this;
    }
    this.animation.play((int[][])this.actionTable.get("shi"));
    this.phase = 1;
  }

  /**
   * Returns the first entry with that id, or null when there is none or the list does not exist.
   */
  public final SkillEffect2 findEffect(int id)
  {
    if (this.statusEffects == null) return null;
    for (int index = 0; index < this.statusEffects.size(); index++) {
      SkillEffect2 hit = (SkillEffect2)this.statusEffects.elementAt(index);
      if (hit.id == id) {
        return hit;
      }
    }

    return null;
  }

  /**
   * First collects the matching indices, growing the array by one for each hit, then copies those
   * entries into a snapshot array. It returns null when nothing matches.
   */
  private final SkillEffect2[] findEffectsByType(int type) {
    if (this.statusEffects == null) return null;
    int[] temp = null;
    int index = 0;

    for (index = 0; index < this.statusEffects.size(); index++) {
      SkillEffect2 effect = (SkillEffect2)this.statusEffects.elementAt(index);
      if (effect.kind == type) {
        if (temp == null)
          temp = new int[] { index };
        else {
          temp = GameUtil.resizeArray(temp, 1);
          temp[(temp.length - 1)] = index;
        }
      }
    }

    if (temp == null) return null;
    SkillEffect2[] effects = new SkillEffect2[temp.length];
    for (index = 0; index < effects.length; index++) {
      effects[index] = ((SkillEffect2)this.statusEffects.elementAt(temp[index]));
    }

    return effects;
  }

  /**
   * Entries with -1 never count down. Others lose one turn, and an entry that reaches 0 is removed
   * in the same tick, so 1 turn left means removal now.
   */
  public final void tickEffects()
  {
    if (this.statusEffects == null) {
      return;
    }
    for (int index = 0; index < this.statusEffects.size(); index++) {
      SkillEffect2 current = (SkillEffect2)this.statusEffects.elementAt(index);
      // index is stepped back after a removal for the same reason as in addEffect.
      if (current.turnsLeft != -1) {
        current.turnsLeft -= 1;
      }
      if (current.turnsLeft != 0) continue;
      detachEffect(current);
      index--;
    }
  }

  /**
   * Integer percentage. For example, 40 of 200 HP gives 20, which picks phase 14 and sprite
   * sequence 5. A dead fighter is left untouched.
   */
  public final void updateState()
  {
    if (this.phase == 4) return;

    int hpPercent = this.card.getHp() * 100 / this.card.getMaxHp();
    if (hpPercent <= 20) {
      this.phase = 14;
    } else {
      this.phase = 0;
    }

    if (this.card.getHp() <= 0) {
      this.phase = 4;
    }

    switch (this.phase) {
    case 0:
      this.sprite.setSequence(0);
      return;
    case 4:
      die();
      return;
    case 14:
      this.sprite.setSequence(5);
      break;
    }
  }

  /**
   * Callback for animation messages. Each case continues a different stage of the current action.
   */
  public final void onIndexSelected(int index) {
    switch (index) {
    // Advances the body animation and removes the skill and linked effects. If prevAnim exists, it
    // is advanced too.
    case 1:
      this.animation.nextCommand();
      this.scene.battleField.removeEffect(this.effectSprite);
      this.scene.battleField.removeEffect(this.linkedAnim);
      this.linkedAnim = null;
      this.effectSprite = null;
      if (this.prevAnim != null) {
        this.prevAnim.nextCommand();
        return;
      }
      break;
    // Moves the effect onto the target's sprite centre before its next command.
    case 2:
      this.effectSprite.setPosition(this.target.getSpriteCenterX(), this.target.getSpriteCenterY());
      this.effectSprite.nextCommand();
      return;
    // Ends a melee hit. It drops the animation references of effects 12 and 13 on the attacker and
    // of effect 13 on the target, then reshows the move effect 39 pixels behind the sprite for the
    // trip home.
    case 3:
      this.comboFlag = false;
      this.scene.battleField.removeEffect(this.animation);
      SkillEffect2 item = findEffect(12);
      if ((item != null) && (item.animation != null)) {
        findEffect(12).animation = null;
      }
      item = findEffect(13);
      if ((item != null) && (item.animation != null)) {
        findEffect(13).animation = null;
      }
      if ((this.target != null) && 
        ((item = this.target.findEffect(13)) != null) && (item.animation != null)) {
        this.target.findEffect(13).animation = null;
      }

      this.animation = null;
      this.effectSprite.active = true;
      this.effectSprite.nextCommand();
      this.effectSprite.setPosition(this.sprite.posX + (this.team == 1 ? -39 : 39), this.posY - 30);

      break;
    // Starts the strike. The sprite jumps onto the first unit in the chosen slot, "act" fires case
    // 7 (damage) and the last frame fires case 8 (counter), and the move effect is hidden
    // meanwhile.
    case 4:
      if (this.animation == null) {
        this.animation = new SkillEffect(this.sprite);
        this.animation.addMessage("act", 0, 7);
        this.animation.addMessage("f==fLast", 0, 8);
        this.animation.owner = this;
      }
      this.target = this.scene.findUnitsInRect(this.team, 1, this.actionState[0], 1)[0];
      this.sprite.setPosition(this.target.getSpriteX(), this.target.getSpriteY());
      this.animation.play((int[][])this.actionTable.get("acta"));
      this.scene.battleField.addEffect(this.animation);
      this.effectSprite.active = false;
      return;
    case 10:
      this.skill = Inventory.getSkill(this.actionState[2]);
      skillCast();
      break;
    // Each cast adds 1 plus Logger.bonus to the skill's use count.
    case 6:
      skillCast();
      this.skill.useCount += 1;
      this.skill.useCount += Logger.bonus;
      return;
    // The return trip has ended. The sprite goes back to its home position and the idle or low-HP
    // pose is restored.
    case 5:
      this.scene.paused = false;
      this.sprite.setPosition(this.posX, this.posY);
      this.effectSprite = null;
      this.phase = 0;
      updateState();
      return;
    // Resolves the cast on every target: kind 1 deals damage, kind 2 supports and kind 3 applies
    // item effects. Self-targeted (mode 2) effects are rolled once per target, so three targets
    // give the caster three rolls.
    case 9:
      switch (this.skill.kind) {
      case 1:
        for (int index2 = 0; index2 < this.targets.length; index2++) {
          strikeTarget(this.targets[index2], this.skill.calcValue(this.card));
        }
        break;
      case 2:
        for (int index2 = 0; index2 < this.targets.length; index2++)
        {
          // Skill id 45 removes eight specific effect ids from each target before any heal.
          if (this.skill.id == 45) {
            this.targets[index2].detachEffect(this.targets[index2].findEffect(1));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(5));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(14));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(23));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(24));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(25));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(29));
            this.targets[index2].detachEffect(this.targets[index2].findEffect(30));
          }
          if (this.skill.category != 0) {
            int healAmount = this.skill.calcValue(this.card);
            // Effect 15 raises the heal by 20%: 50 becomes about 60.
            if (findEffect(15) != null)
              healAmount += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(healAmount), 
                FixedPoint.parse("0.2")));
            this.targets[index2].showDamageNumber(healAmount);
            if (!this.targets[index2].equals(this)) {
              this.targets[index2].updateState();
            }
          }
          applySkillEffects(this.targets[index2], 1);
          applySkillEffects(this, 2);
        }
        break;
      case 3:
        boolean deadTarget = false;
        // Dead targets are revived only when more than one target is hit.
        if (this.targets.length > 1) {
          deadTarget = true;
        }
        this.carriedItem = null;
        for (int index2 = 0; index2 < this.targets.length; index2++) {
          if ((deadTarget) && (this.targets[index2].phase == 4)) {
            this.targets[index2].resetBattle(false);
          }

          switch (this.skill.category) {
          case -1:
            // Restores a percentage of max MP. For example, 150 max MP with slot 3 at 20 gives 30.
            this.targets[index2].showMpChange(this.targets[index2].card.getMaxMp() * this.actionState[3] / 100);
            if (!this.targets[index2].equals(this)) {
              this.targets[index2].updateState();
            }
            break;
          case 0:
            this.targets[index2].showDamageNumber(this.targets[index2].card.getMaxHp() * this.actionState[3] / 100);
            if (!this.targets[index2].equals(this)) {
              this.targets[index2].updateState();
            }
            break;
          }

          applySkillEffects(this.targets[index2], 1);
          applySkillEffects(this, 2);
        }
      }

      return;
    // Attack minus half the target's defence, plus a random -7 to 7. Attack 50 against defence 30
    // gives 28 to 42. Any result of 0 or less becomes a random 1 to 10.
    case 7:
      int damageVal = this.card.getAttack() - (this.target.card.getDefense() >> 1) + 
        GameUtil.randomRange(-7, 7);
      if (damageVal <= 0) {
        damageVal = GameUtil.randomRange(1, 10);
      }

      attackTarget(this.target, damageVal);
      return;
    // Each id-13 effect of kind 4 on the target returns part of the hit. For example, lastDamage
    // 40 at amount 25 costs the attacker 10 HP. The counter is skipped when lastDamage is 0.
    case 8:
      SkillEffect2[] bucket = null;

      if ((bucket = this.target.findEffectsByType(4)) != null) {
        for (int index2 = 0; index2 < bucket.length; index2++) {
          if ((bucket[index2].id != 13) || 
            (this.lastDamage <= 0)) continue;
          bucket[index2].activate(this.target);
          showDamageNumber(-this.lastDamage * bucket[index2].amount / 100);
        }
      }

      this.comboFlag = true;
    }
  }

  private final void attackTarget(Fighter opponent, int attackAmount)
  {
    // Miss chance is the target's accuracy plus the agility gap divided by 15. Accuracy 5 with
    // agility 60 against 30 gives 7.
    int miss = opponent.card.getAccuracy() + (opponent.card.getAgility() - this.card.getAgility()) / 15;

    if (GameUtil.chance(miss)) {
      this.lastDamage = 0;
      this.scene.addDamageNumber(1, opponent.getLeft() + opponent.getWidth() / 2, 
        opponent.getSpriteY() - 10, 
        opponent.team == 1 ? 2 : 0, 
        4);
      return;
    }
    // lastDamage is stored before the crit roll, and a crit doubles it and uses the critical
    // style.
    if (!opponent.tryAttack()) {
      this.lastDamage = attackAmount;
      if (GameUtil.chance(this.card.getCritRate())) {
        this.lastDamage *= 2;
        opponent.showStatus(-this.lastDamage, true);
      } else {
        opponent.showDamageNumber(-this.lastDamage);
      }

      SkillEffect2[] bucket = null;

      // Attacker effects of kind 1: id 12 heals by a share of the damage (40 at amount 10 heals
      // 4), and any other id applies its on-hit action to the opponent.
      if ((bucket = findEffectsByType(1)) != null) {
        for (int index = 0; index < bucket.length; index++)
          if (bucket[index].id == 12) {
            bucket[index].activate(this);
            showDamageNumber(this.lastDamage * bucket[index].amount / 100);
          } else {
            bucket[index].applyOnHit(opponent);
          }
      }
    } else {
      this.lastDamage = 0;
    }
  }

  private final void strikeTarget(Fighter opponent, int attackAmount)
  {
    // Same form as the melee miss roll, but uses dodge and speed. A miss shows a style-4 number
    // with value 2.
    int miss = opponent.card.getDodge() + (opponent.card.getSpeed() - this.card.getSpeed()) / 15;

    if (GameUtil.chance(miss)) {
      this.lastDamage = 0;
      this.scene.addDamageNumber(2, opponent.getLeft() + opponent.getWidth() / 2, 
        opponent.getSpriteY() - 10, 
        opponent.team == 1 ? 2 : 0, 
        4);
    }
    else if (!opponent.tryAttack()) {
      this.lastDamage = adjustDamage(opponent.element, this.skill.element, attackAmount, StageScene.mapStage);
      this.lastDamage += GameUtil.randomRange(-7, 7);

      // After the element adjustment and the ±7 spread, a result of 0 or less becomes a random 1
      // to 10.
      this.lastDamage = (this.lastDamage <= 0 ? GameUtil.randomRange(1, 10) : this.lastDamage);

      if ((this.skill.element == 1) && (findEffect(22) != null)) {
        this.lastDamage += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(this.lastDamage), 
          FixedPoint.parse("0.2")));
      }

      if ((this.skill.element == 3) && (findEffect(32) != null) && 
        (GameUtil.chance(20)))
        opponent.addEffect(FightScene.findEffect(1).cloneWith(3, 0));
      if ((this.skill.element == 2) && (findEffect(21) != null) && 
        (GameUtil.chance(20)))
        opponent.showMpChange(opponent.card.getMaxMp() * 3 / 100);
      if ((this.skill.id == 3) && (findEffect(31) != null)) {
        this.lastDamage += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(this.lastDamage), 
          FixedPoint.parse("0.2")));
      }
      // A critical hit multiplies by 1.5 and stores the result as a negative value, so lastDamage
      // is negative afterwards.
      if (GameUtil.chance(this.card.getCritRate())) {
        this.lastDamage = (-FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(this.lastDamage), 
          FixedPoint.parse("1.5"))));
        opponent.showStatus(this.lastDamage, true);
      }
      else {
        opponent.showDamageNumber(-this.lastDamage);
      }
      // Target effects apply only on a landed, unblocked hit, while caster effects below are
      // rolled even after a miss.
      applySkillEffects(opponent, 1);
    }
    applySkillEffects(this, 2);
  }

  /**
   * element1 is the defender's element and element2 the skill's. Elements 1, 2 and 3 each deal 20%
   * more to one element and 20% less to another. The stage then adds or removes 10% per skill
   * element. For example, 100 against element 1 with skill element 3 gives 120, and the default
   * stage adds about 12 more.
   */
  private static final int adjustDamage(int element1, int element2, int damageAmount, int skillMode)
  {
    int adjusted = damageAmount;

    switch (element1) {
    case 1:
      if (element2 == 2) {
        adjusted -= FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.2")));
      }
      if (element2 == 3) {
        adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.2")));
      }
      break;
    case 2:
      if (element2 == 1) {
        adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.2")));
      }
      if (element2 == 3) {
        adjusted -= FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.2")));
      }

      break;
    case 3:
      if (element2 == 2) {
        adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.2")));
      }
      if (element2 == 1) {
        adjusted -= FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.2")));
      }
    }

    switch (skillMode) {
    case StageScene.STATIC_SUB_STAGE1:
      if (element2 == 3) {
        adjusted -= FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.1")));
      }
      if (element2 == 1) {
        adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.1")));
      }

      if (element2 != 2)
        break;
      adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
        FixedPoint.parse("0.1"))); break;
    case StageScene.STATIC_SUB_STAGE3:
      if (element2 == 3) {
        adjusted -= FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.1")));
      }
      if (element2 != 2) break;
      adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
        FixedPoint.parse("0.1"))); break;
    default:
      if (element2 == 3) {
        adjusted += FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
          FixedPoint.parse("0.1")));
      }
      if (element2 != 2) break;
      adjusted -= FixedPoint.toInt(FixedPoint.mul(FixedPoint.fromInt(adjusted), 
        FixedPoint.parse("0.1")));
    }

    return adjusted;
  }

  /**
   * Effect rows give the template id in [0], the mode in [1] (1 target, 2 caster), the two
   * cloneWith arguments in [2] and [3], and the chance in [4]. The chance is rolled before the
   * mode check, so rows for the other mode also use up a roll.
   */
  private final void applySkillEffects(Fighter fighter, int mode)
  {
    if (this.skill.effects == null) return;
    for (int index = 0; index < this.skill.effects.length; index++) {
      if (!GameUtil.chance(this.skill.effects[index][4])) continue;
      int value = this.skill.effects[index][2];
      // Skill 15 with effect 18 active adds 1 to the first cloneWith argument.
      if ((this.skill.id == 15) && (findEffect(18) != null)) {
        value++;
      }
      if (this.skill.effects[index][1] != mode)
        continue;
      switch (mode) {
      case 1:
        fighter.addEffect(FightScene.findEffect(this.skill.effects[index][0]).cloneWith(value, 
          this.skill.effects[index][3]));
        break;
      case 2:
        addEffect(FightScene.findEffect(this.skill.effects[index][0]).cloneWith(value, 
          this.skill.effects[index][3]));
      }
    }
  }

  /**
   * Picks the targets, builds the skill's effect sprite, and places it on the caster, the main
   * target or each target by effectType and target count.
   */
  private final void skillCast()
  {
    // Kinds 2 and 3 pass 2 as the side key to findUnitsInRect, and every other kind passes 1.
    int key = 1;
    if ((this.skill.kind == 2) || (this.skill.kind == 3)) {
      key = 2;
    }
    this.targets = this.scene.findUnitsInRect(this.team, key, this.actionState[0], this.skill.targetCount());
    this.target = this.targets[0];
    // Multi-target item skills replace the rect search with getOpposingUnits(1, 2), while target
    // stays the first rect result.
    if ((this.skill.kind == 3) && (this.skill.targetCount() > 1)) {
      this.targets = this.scene.battle.getOpposingUnits(1, 2);
    }
    // The linked animation is inserted at the layer index returned for the main target.
    int layerIndex = this.scene.battleField.nextIndex(this.target);

    SkillData current = FightScene.findSkill(this.skill.animationId);
    this.effectSprite = current.buildEffect(this.team);
    if (current.effectType == 2) {
      this.linkedAnim = FightScene.findSkill(current.linkedId).buildEffect(this.team);
      current.applyEffect(this.linkedAnim, this.target);
      this.linkedAnim.addCommand(0, 1, 0);
      this.scene.battleField.addEffect(this.linkedAnim, layerIndex);
    }

    if (current.effectType == 1)
      current.applyEffect(this.effectSprite, this);
    else if (this.skill.targetCount() > 1) {
      // The effect is placed on as many targets as were found. If 3 are requested and 2 found, it
      // is placed twice.
      int length = this.skill.targetCount();
      if (this.skill.targetCount() > this.targets.length) {
        length = this.targets.length;
      }
      for (int index = 0; index < length; index++)
        current.applyEffect(this.effectSprite, this.targets[index]);
    }
    else {
      current.applyEffect(this.effectSprite, this.target);
    }
    SkillData.addScriptCommands(this.effectSprite, current.effectType, this.target);
    this.scene.battleField.addEffect(this.effectSprite);
    this.effectSprite.owner = this;
  }

  public final void keepChoices(Vector choices)
  {
    // Keeps only entries whose third field matches this fighter's position, and each call replaces the
    // earlier ones.
    if (this.queuedChoices == null) {
      this.queuedChoices = new Vector(1, 1);
    } else {
      clearChoices();
    }
    for (int index = 0; index < choices.size(); index++) {
      int[] entry = (int[])choices.elementAt(index);
      int belongsTo = entry[2];
      if (belongsTo != this.position)
        continue;
      this.queuedChoices.addElement(entry);
    }
  }

  /**
   * The old vector is emptied before being replaced, so any other holder of it sees an empty list.
   */
  private final void clearChoices()
  {
    this.queuedChoices.removeAllElements();
    this.queuedChoices = new Vector(1, 1);
  }

  /** The sprite's centre y; the skill placement code uses it as a y coordinate. */
  public final int getSpriteCenterY() {
    return this.sprite.getCenterY();
  }
  /** The sprite's centre x; the skill placement code uses it as an x coordinate. */
  public final int getSpriteCenterX() {
    return this.sprite.getCenterX();
  }
  public final void setSpriteOffset(int x, int y) {
    this.sprite.setPosition(x, y);
  }
  public final int getSpriteX() {
    return this.sprite.posX;
  }
  public final int getSpriteY() {
    return this.sprite.posY;
  }
  /**
   * Frame metrics are read at (0, 0) of the sprite.
   */
  public final int getLeft() {
    return this.sprite.getLeftAt(0, 0);
  }
  public final int getTop() {
    return this.sprite.getTopAt(0, 0);
  }
  public final int getWidth() {
    return this.sprite.getWidthAt(0, 0);
  }
  /**
   * Fixed -1 regardless of the sprite.
   */
  public final int getLineHeight() {
    return -1;
  }
  /**
   * Always false, whatever the visible field holds.
   */
  public final boolean isVisible() {
    return false;
  }

  public final void showFace(int id, int face, int type)
  {
  }

  public final void hideFace(int id)
  {
  }
}
