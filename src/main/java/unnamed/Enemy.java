/*
 * Drives a map enemy that wanders around its spawn point and starts a fight when it touches the
 * player. update() runs a state machine once per frame. State 0 patrols through patrol() until the
 * enabled player comes within 40 units, and state 1 then chases the player. State 3 walks back
 * home while StageScene.frozen is set, and state 2 idles after contact. Contact goes through
 * meet(), which marks the enemy's stateFlags entry and, if no monsters are pending, fills
 * FightScene's queue through queueMonsters() with the levels fixed in the constructor.
 */
package unnamed;

public final class Enemy extends Sprite2 {

  private StageScene game;

  /**
   * Home point: each patrol swing goes out from here and back, and state 3 returns the enemy here.
   */
  private int targetX;

  private int targetY;

  private int speed;

  /**
   * True on the outbound leg of a patrol swing, false on the way back to the home point.
   */
  private boolean facingForward;

  private int moveMode;

  private Trajectory path;

  /**
   * Index into the game's stateFlags; meet() sets that entry to 1.
   */
  public int flagIndex;

  private int[] monsterIds;

  /**
   * 0 patrol, 1 chase, 2 met, 3 return home; starts at 0.
   */
  private int state;

  public Enemy(StageScene game, int x, int y, int flagIndex, int[] monsterIds, int minLevel, int maxLevel) {
    super(GameUtil.loadImage("/res/map/eff/effect2.png"), 15, 20);
    facingForward = true;
    // Three precomputed levels, one per queued monster; queueMonsters queues at most three.
    levels = new int[3];
    this.game = game;
    path = new Trajectory();
    setPosition(x, y);
    speed = 3;
    targetX = x;
    targetY = y;
    this.flagIndex = flagIndex;
    this.monsterIds = monsterIds;

    // levels near the player's grade, clamped to [min, max]
    for (int i = 0; i < levels.length; i++) {
      int rand = GameUtil.randomRange(-7, 1);
      // Example: a player at level 20 with rand -3 gives 17. With minLevel 18 the stored level
      // becomes 18, and with maxLevel 15 it becomes 15.
      int temp = game.player.npcData.getLevel() + rand;
      if (temp <= minLevel) {
        levels[i] = minLevel;
      } else if (temp >= maxLevel) {
        levels[i] = maxLevel;
      } else {
        levels[i] = temp;
      }
    }

  }

  public void update() {

    nextFrame();
    switch (state) {
      case 0:
        patrol(10);

        // Chase starts only while both the player and this enemy are enabled and within 40 units,
        // measured by Trajectory.distance on the absolute axis offsets.
        if ((game.player.enabled) &&
            (Trajectory.distance(Math.abs(game.player.posX - posX),
                Math.abs(game.player.posY -
                    posY)) <= 40) &&
            (enabled)) {
          state = 1;
        }
        break;
      case 1:
        // Aims at the player's position shifted so the bottoms of both sprites line up, then moves
        // one step at speed+5, which is 8 with the default speed 3.
        path.setTarget(game.player.posX,
            game.player.posY +
                game.player.getHeight() -
                getHeight());

        path.setOrigin(posX, posY);
        path.setSpeed(speed + 5, speed + 5);
        path.aim(path.slopeIndex());
        moveBy(path.getVelocityX(), path.getVelocityY());

        if (game.player.collidesWith(this)) {
          meet();
        }

        // While StageScene.frozen is set, the chase gives way to walking home in state 3.
        if (StageScene.frozen) {
          state = 3;
        }
        break;
      // State 2: met; the fight has been started.
      case 2:
        break;
      case 3:
        // Within 10 units the enemy snaps exactly onto home, so the next patrol swing starts from
        // targetX, targetY; otherwise it steps toward home at speed+2.
        if ((Trajectory.distance(targetX - posX, targetY - posY) <= 10)) {
          setPosition(targetX, targetY);
          state = 0;
        } else {
          path.setTarget(targetX, targetY);

          path.setOrigin(posX, posY);
          path.setSpeed(speed + 2, speed + 2);
          path.aim(path.slopeIndex());
          moveBy(path.getVelocityX(), path.getVelocityY());

          if (game.player.collidesWithSprite(this, 0, 1, 1)) {
            meet();
          }
        }
    }
  }

  /**
   * Moves one step along the current mode's axis, out to more than boundary from home and then
   * back; on reaching home it picks a fresh random mode. Example with speed 3 and boundary 10 in
   * mode 0: x offsets go 3, 6, 9, 12, and the 12 exceeds 10 and turns the enemy. They then go 9,
   * 6, 3, 0, where posX <= targetX ends the swing.
   */
  private void patrol(int boundary) {
    switch (moveMode) {
      case 0:
        if (facingForward) {
          moveBy(speed, 0);
        } else {
          moveBy(-speed, 0);
        }
        if (Math.abs(posX - targetX) > boundary) {
          facingForward = false;
        }
        if (posX <= targetX) {
          facingForward = true;
          moveMode = GameUtil.randomBelow(4);
        }
        break;
      // Mode 1 mirrors mode 0 toward the left; modes 2 and 3 do the same upward and downward on
      // the y axis.
      case 1:
        if (facingForward) {
          moveBy(-speed, 0);
        } else {
          moveBy(speed, 0);
        }
        if (Math.abs(posX - targetX) > boundary) {
          facingForward = false;
        }
        if (posX >= targetX) {
          facingForward = true;
          moveMode = GameUtil.randomBelow(4);
        }
        break;
      case 2:
        if (facingForward) {
          moveBy(0, -speed);
        } else {
          moveBy(0, speed);
        }
        if (Math.abs(posY - targetY) > boundary) {
          facingForward = false;
        }
        if (posY >= targetY) {
          facingForward = true;
          moveMode = GameUtil.randomBelow(4);
        }
        break;
      case 3:
        if (facingForward) {
          moveBy(0, speed);
        } else {
          moveBy(0, -speed);
        }
        if (Math.abs(posY - targetY) > boundary) {
          facingForward = false;
        }
        if (posY <= targetY) {
          facingForward = true;
          moveMode = GameUtil.randomBelow(4);
        }
    }
  }

  /**
   * Contact marks stateFlags[flagIndex] so the refreshed map leaves this enemy out, and starts one
   * fight: an enemy touched while another's monsters are queued adds none.
   */
  private void meet() {
    game.game.stateFlags[flagIndex] = 1;
    state = 2;
    if (FightScene.pendingMonsters == null) {
      queueMonsters();
      game.game.startFight();
    }
  }

  public void queueMonsters() {
    // s stays 0 for a party count below 1, so nothing is queued.
    int s = 0;
    // One monster for a solo player, one to three for a party; levels holds exactly three
    // levels.
    if (game.game.party.getUnitCount() == 1) {
      s = 1;
    } else if (game.game.party.getUnitCount() >= 2) {
      s = GameUtil.randomRange(1, 3);
    }

    for (int i = 0; i < s; i++) {
      // Each pick is an independent random entry of the shared monsterIds list, so one id can be
      // queued more than once; the i-th monster gets levels[i].
      FightScene.queueMonster(monsterIds[GameUtil.randomRange(0, monsterIds.length - 1)], levels[i]);
    }
  }

  private int[] levels;

  /**
   * Reads /res/emeny/<mapId>.txt: a count, the shared id list, a two-value level range (min, max),
   * and one row e0, e1, ... per enemy holding x, y and flagIndex. A count of 0, or any
   * NullPointerException while reading, returns null, so callers must handle a null result.
   */
  public static final Enemy[] loadEnemies(StageScene game, int mapId) {
    int[] monsterIds = null;
    int[] levelRange = null;
    int[] row = null;
    try {
      DataFile file;
      int count;
      if ((count = (file = DataFile.open("/res/emeny/" + mapId + ".txt")).getInt("count")) == 0) {
        return null;
      }

      Enemy[] enemies = new Enemy[count];
      monsterIds = file.getIntArray("id");
      levelRange = file.getIntArray("level");

      for (int i = 0; i < enemies.length; i++) {
        row = file.getIntArray("e" + i);
        enemies[i] = new Enemy(game, row[0], row[1], row[2], monsterIds, levelRange[0], levelRange[1]);
      }
      return enemies;
    } catch (NullPointerException e) {
    }
    return null;
  }
}
