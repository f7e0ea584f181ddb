/*
 * Holds one skill animation's settings and turns them into SkillEffect objects for a fight.
 * allSkills reads the settings as rows from a text resource. buildEffect loads the sprite and may
 * apply a transform depending on skillKind and the team argument. applyEffect places the effect
 * relative to a target Fighter according to effectTarget, and addScriptCommands attaches a fixed
 * script chosen by index.
 */
package unnamed;

public final class SkillData {
   public String iconPath;
   public String iconName;
   public byte effectType;
   public byte effectTarget;
   public int linkedId;
   public int skillKind;
   public int id;

   /**
    * Indexes 0 and 2 get the same script on track 0. Index 1 adds a move message to the target's
    * sprite x and center y, read at this moment, followed by the same two messages on track 1. Any
    * other index adds nothing.
    */
   public static final void addScriptCommands(SkillEffect fx, int index, Fighter target) {
      switch(index) {
      case 0:
      case 2:
         fx.addCommand(0, 1, 0);
         fx.addMessage("act", 0, 9);
         fx.addMessage("f==fLast", 0, 1);
         break;
      case 1:
         fx.addCommand(0, -1, 0);
         fx.addCommand(1, 1, 0);
         fx.addMessage("mto " + target.getSpriteX() + "," + target.getSpriteCenterY(), 0, 2);
         fx.addMessage("act", 1, 9);
         fx.addMessage("f==fLast", 1, 1);
      }

   }

   public final SkillEffect buildEffect(int team) {
      Sprite2 _spr = new Sprite2("/res/fight/skill/" + this.iconName, GameUtil.loadImage("/res/fight/skill/" + this.iconPath));
      // skillKind 1 applies setTransform(2) for team 2, and skillKind 2 applies it for team 1.
      // Every other combination leaves the sprite as loaded.
      switch(this.skillKind) {
      case 1:
         switch(team) {
         case 2:
            _spr.setTransform(2);
         default:
         }
         break;
      case 2:
         switch(team) {
         case 1:
            _spr.setTransform(2);
         }
      }

      SkillEffect fx = new SkillEffect(_spr);
      return fx;
   }

   public final void applyEffect(SkillEffect fx, Fighter target) {
      // Chooses the anchor point on the target. Case 4 takes its y from FightScene.rowY[1],
      // whatever the target's height. Values above 5 leave the position unset.
      switch(this.effectTarget) {
      case 0:
         fx.setPosition(target.getSpriteCenterX(), target.getSpriteY());
         break;
      case 1:
         fx.setPosition(target.getSpriteCenterX(), target.getSpriteCenterY());
         break;
      case 2:
         fx.setPosition(target.getSpriteX(), target.getSpriteCenterY());
         break;
      case 3:
         fx.setPosition(target.getSpriteCenterX(), target.getTop());
         break;
      case 4:
         fx.setPosition(target.getSpriteCenterX(), FightScene.rowY[1]);
         break;
      case 5:
         // The effect's own offset is added for team 1 and subtracted for any other team.
         if (target.team == 1) {
            fx.setPosition(target.getSpriteX() + fx.getOffset(), target.getSpriteCenterY());
         } else {
            fx.setPosition(target.getSpriteX() - fx.getOffset(), target.getSpriteCenterY());
         }
      }

   }

   /**
    * Skill animations. Row x: iconPath, iconName, effectType, effectTarget, linkedId, skillKind,
    * id (the id FightScene.findSkill matches).
    */
   public static final SkillData[] allSkills() {
      // A field that is not a number throws NumberFormatException, and a row with fewer than seven
      // fields throws ArrayIndexOutOfBoundsException.
      String[][] rows = DataLoader.readRows("/res/data/skill.txt");
      SkillData[] data = new SkillData[rows.length];
      for (int x = 0; x < rows.length; x++) {
         String[] row = rows[x];
         SkillData skill = new SkillData();
         skill.iconPath = row[0];
         skill.iconName = row[1];
         skill.effectType = Byte.parseByte(row[2]);
         skill.effectTarget = Byte.parseByte(row[3]);
         skill.linkedId = Integer.parseInt(row[4]);
         skill.skillKind = Integer.parseInt(row[5]);
         skill.id = Integer.parseInt(row[6]);
         data[x] = skill;
      }
      return data;
   }
}
