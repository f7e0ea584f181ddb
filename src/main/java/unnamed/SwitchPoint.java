/*
 * Gates travel between maps. Each point is a sprite placed from a per-map data file and may carry
 * requirements read by loadState(). Points from loadSwitchPoints() start with active 0 and are
 * entered by walking onto them through onTouch(). Points from loadSwitchPointsWithImages() have
 * active 1, draw a bobbing label through paintLabel(), and are entered only with key 19 in
 * onAction(). Both paths run tryEnter(), and on success setEnterState() writes the destination
 * into StageScene's static fields before scene.changeMap(), so scene must be assigned before any
 * point is entered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map exit or entry marker; when the player touches or activates it and every requirement
 * passes, it stores the target map and spawn data in StageScene.
 */
public final class SwitchPoint extends Sprite2 {

  public int pointX;

  public int pointY;
  public int targetMap, spawnX, spawnY;

  /**
   * One value blocks entry while that film is current; two values allow entry only while the film
   * id lies in that inclusive range.
   */
  public int[] filmRange;
  /**
   * Goods rows hold three values (two getCount arguments and a minimum count); equipment rows hold
   * seven (six countEquip arguments and a minimum count).
   */
  public int[][] goodsRequirements, equipmentRequirements;
  /**
   * Flat (card id, minimum level) pairs.
   */
  public int[] gradeRequirements;
  /**
   * Flat (card id, exact tao value) pairs.
   */
  public int[] taoRequirements;
  public int[] useFabaoRequirements;
  /**
   * A value of 1 turns on the one-time check in checkFabaoEquipped(), and needHuomaFlag does the
   * same for checkAllEquipped().
   */
  public int needFabaoFlag;
  public int needHuomaFlag;
  private String name;
  public StageScene scene;
  private StageScene game;

  /**
   * Each key is first read as a string so the marker can be tested before it is parsed as numbers.
   * A missing state file leaves all requirements null or 0, which every check treats as passing.
   */
  public void loadState(int stateId) {
    DataFile file = DataFile.open("/res/data/switchPoint/state" + stateId + ".txt");
    if (file == null) {
      return;
    }

    // "f" marks an entry that is not used for this point
    String str = file.getString("completeMission");
    if (!str.equals("f")) {
      file.getIntArray("completeMission");
    }

    str = file.getString("getMission");
    if (!str.equals("f")) {
      file.getIntArray("getMission");
    }

    str = file.getString("film");
    if (!str.equals("f")) {
      filmRange = file.getIntArray("film");
    }

    str = file.getString("goods");
    if (!str.equals("f")) {
      goodsRequirements = GameUtil.parseRows(file.getString("goods"));
    }

    str = file.getString("equipment");
    if (!str.equals("f")) {
      equipmentRequirements = GameUtil.parseRows(file.getString("equipment"));
    }

    str = file.getString("tao");
    if (!str.equals("f")) {
      taoRequirements = file.getIntArray("tao");
    }

    str = file.getString("usefabao");
    if (!str.equals("f")) {
      useFabaoRequirements = file.getIntArray("usefabao");
    }

    str = file.getString("grade");
    if (!str.equals("f")) {
      gradeRequirements = file.getIntArray("grade");
    }

    str = file.getString("maintask");
    if (!str.equals("f")) {
      file.getIntArray("maintask");
    }

    str = file.getString("sp1");
    if (!str.equals("f")) {
      needFabaoFlag = file.getInt("sp1");
    }

    str = file.getString("sp2");
    if (!str.equals("f")) {
      needHuomaFlag = file.getInt("sp2");
    }

  }

  public SwitchPoint(StageScene game, Image image, int pointX, int pointY, int targetMap, int spawnX, int spawnY, int stateId) {
    super(image, 32, 32);
    this.game = game;

    this.pointX = pointX;
    this.pointY = pointY;
    this.targetMap = targetMap;
    this.spawnX = spawnX;
    this.spawnY = spawnY;

    setPosition(pointX, pointY);
    setVisible(true);

    // A negative stateId, which loadSwitchPoints passes when a row has no sixth value, skips
    // loading requirements.
    if (stateId >= 0) {
      loadState(stateId);
    }

  }

  public SwitchPoint(StageScene game, Image image, int pointX, int pointY, int targetMap, int spawnX, int spawnY,
      int labelRow, int stateId) {
    super(image, image.getWidth(), image.getHeight());
    this.game = game;

    this.pointX = pointX;
    this.pointY = pointY;
    this.targetMap = targetMap;
    this.spawnX = spawnX;
    this.spawnY = spawnY;

    setPosition(pointX, pointY);
    setVisible(true);

    // Selects which of the eight stacked label rows paintLabel() shows.
    this.labelRow = labelRow;
    // Only points built by this constructor start active, which selects key-driven entry and label
    // drawing.
    active = 1;

    if (stateId >= 0) {
      loadState(stateId);
    }

  }

  public int active;
  private static Image frameImage, wordsImage, wordsImage1;
  private int animTick, labelRow;
  /**
   * Set by onTouch() while the player overlaps an active point; paintLabel() then draws wordsImage
   * instead of wordsImage1.
   */
  public boolean hovered;

  public void paintLabel(Graphics g) {
    if (active == 1) {
      animTick++;

      // Centres the frame horizontally over the sprite; the shift binds looser than the minus, so
      // a 48-pixel sprite and a 64-pixel frame give -8. The frame sits above the point and rises 5
      // pixels while animTick % 40 is at most 20.
      int hOffset = getWidth() - frameImage.getWidth() >> 1;
      int vOffset = 10 - frameImage.getHeight() + (animTick % 40 <= 20 ? -5 : 0);

      Image img = wordsImage1;
      if (hovered) {
        img = wordsImage;
      }

      g.drawImage(frameImage, pointX + hOffset - StageScene.cameraX, pointY + vOffset - StageScene.cameraY, 0);

      int px = pointX + hOffset + (frameImage.getWidth() - wordsImage.getWidth()) / 2 - StageScene.cameraX;
      // The label row is centred in a 16-pixel band; with a 128-pixel words image each row is 16
      // tall and the offset is 0.
      int py = pointY + vOffset + (16 - wordsImage.getHeight() / 8) / 2 - StageScene.cameraY;

      // the words image holds 8 stacked labels; clip to the one at labelRow
      g.setClip(px, py, img.getWidth(), img.getHeight() >> 3);
      g.drawImage(img, px, py - (img.getHeight() >> 3) * labelRow, 0);
      // Restores a full 240 by 320 clip for later drawing.
      g.setClip(0, 0, 240, 320);

      // The counter wraps after passing 100, so it never grows without bound.
      if (animTick > 100) {
        animTick = 0;
      }

    }
  }

  /**
   * Only key 19 is handled. It returns true whenever an active point under the player took the
   * key, even if entry was refused.
   */
  public boolean onAction(int key, NpcActor npc) {
    switch (key) {
      case 19:
        if (active == 1 && npc.collidesWith(this)) {
          if (tryEnter(npc)) {
            GameView.setAllEnabled(false);
            setEnterState(npc);
            scene.changeMap();
          }

          return true;
        }
    }

    return false;
  }

  /**
   * Handles walk-on points: for an active point it only tracks hovered, but touching an inactive
   * one tries to enter at once. Entry through here also clears every stateFlags entry, so enemies
   * marked as met by Enemy.meet() lose that mark; key-driven entry in onAction() leaves the flags
   * alone. Unless it returns true, the call advances the sprite's animation frame.
   */
  public boolean onTouch(NpcActor npc) {
    if (npc.collidesWith(this)) {
      if (active == 1) {
        hovered = true;
      }
    } else {
      hovered = false;
    }

    if (npc.collidesWith(this) && active == 0) {
      if (tryEnter(npc)) {
        if (active == 1) {
          hovered = true;
          return false;
        }

        GameView.setAllEnabled(false);
        setEnterState(npc);

        for (int i = 0; i < game.game.stateFlags.length; i++) {
          game.game.stateFlags[i] = 0;
        }
        scene.changeMap();
      }

      return true;
    }
    nextFrame();

    return false;
  }

  private boolean checkLevel() {
    return true;
  }

  private boolean checkPrerequisite() {
    return true;
  }

  /**
   * Reads (card id, value) pairs. A card fails when none of its equipped slots holds an item, and
   * the first occupied slot has its amount set to the pair's second value.
   */
  private boolean checkUseFabao() {
    if (useFabaoRequirements == null) {
      return true;
    }
    for (int i = 0; i < useFabaoRequirements.length >> 1; i++) {
      NpcData data = game.game.party.findCard(useFabaoRequirements[(i << 1)]);
      EquipmentItem[] item = data.equipped;

      boolean exists = false;
      for (int k = 0; k < item.length; k++) {
        if (item[k] != null) {
          item[k].amount = useFabaoRequirements[((i << 1) + 1)];
          exists = true;
          break;
        }
      }

      if (!exists) {
        return false;
      }
    }

    return true;
  }

  private boolean checkRegion() {
    if (filmRange == null) {
      return true;
    }

    // Example: filmRange {4} refuses entry during film 4; {3, 5} allows films 3 to 5 and refuses
    // film 6.
    if (filmRange.length == 1) {
      if (NpcWalker.currentFilm.filmId == filmRange[0]) {
        return false;
      }
      return true;
    }

    // enterable when the current film span overlaps [filmRange[0], filmRange[1]]
    for (int i = 0; i < filmRange.length; i++) {
      if (NpcWalker.currentFilm.filmId <= filmRange[1] && NpcWalker.currentFilm.filmId >= filmRange[0]) {
        return true;
      }
    }
    return false;
  }

  private boolean checkGrade() {
    if (gradeRequirements == null) {
      return true;
    }

    // Example: {2, 15} requires the card with id 2 to be at least level 15; >> 1 counts pairs, so
    // an odd trailing value is ignored.
    for (int i = 0; i < gradeRequirements.length >> 1; i++) {
      NpcData data = game.game.party.findCard(gradeRequirements[(i << 1)]);

      if (data.getLevel() < gradeRequirements[((i << 1) + 1)]) {
        return false;
      }

    }

    return true;
  }

  private boolean checkTao() {
    if (taoRequirements == null) {
      return true;
    }

    // Unlike the grade check, tao must match exactly.
    for (int i = 0; i < taoRequirements.length >> 1; i++) {
      NpcData data = game.game.party.findCard(taoRequirements[(i << 1)]);

      if (data.tao != taoRequirements[((i << 1) + 1)]) {
        return false;
      }

    }

    return true;
  }

  private boolean checkGoods() {
    if (goodsRequirements == null) {
      return true;
    }

    Inventory inventory = game.game.inventory;
    for (int i = 0; i < goodsRequirements.length; i++) {
      // The count that inventory.getCount returns for the row's first two values must reach the
      // third.
      if (inventory.getCount(goodsRequirements[i][0], goodsRequirements[i][1]) < goodsRequirements[i][2]) {
        return false;
      }

    }

    return true;
  }

  /**
   * A one-time gate: once it passes, Logger.fabaoEquipped is saved as 1 and later calls pass
   * without looking. Until then it passes only when Inventory.getItemOf(1, 83) returns an
   * identified item.
   */
  private boolean checkFabaoEquipped() {
    System.out.println("sp_chuanfabao:" + Logger.fabaoEquipped);

    if (needFabaoFlag == 1 && Logger.fabaoEquipped == 0) {
      EquipmentItem fabao = (EquipmentItem) Inventory.getItemOf(1, 83);
      if (fabao != null && fabao.identified) {
        Logger.fabaoEquipped = 1;
        Logger.save();
        return true;
      }
      return false;

    }

    return true;
  }

  private boolean checkAllEquipped() {
    // Same latch for Logger.allEquipped: every equipment slot of the player's own card must be
    // filled once.
    if (needHuomaFlag == 1 && Logger.allEquipped == 0) {
      EquipmentItem[] eq = game.player.npcData.equipped;
      for (int i = 0; i < eq.length; i++) {
        if (eq[i] == null) {
          return false;
        }
      }

      Logger.allEquipped = 1;
      Logger.save();

      return true;
    }
    return true;
  }

  private boolean checkEquipment() {
    if (equipmentRequirements == null) {
      return true;
    }

    Inventory inventory = game.game.inventory;
    for (int i = 0; i < equipmentRequirements.length; i++) {
      if (inventory.countEquip(equipmentRequirements[i][0], equipmentRequirements[i][1],
          equipmentRequirements[i][2], equipmentRequirements[i][3], equipmentRequirements[i][4],
          equipmentRequirements[i][5]) < equipmentRequirements[i][6]) {
        return false;
      }

    }

    return true;
  }

  /**
   * Both entry paths call this just before scene.changeMap(), so the new map gets the spawn point,
   * the player's current facing and the target map id.
   */
  private void setEnterState(NpcActor npc) {
    StageScene.savedX = spawnX;
    StageScene.savedY = spawnY;
    StageScene.savedFace = npc.direction;
    StageScene.mapId = targetMap;
  }

  /**
   * Checks run in this order and stop at the first failure, which shows one message and, unless
   * the current map id is 37, calls pushBack(). The two latching checks come last, so their Logger
   * flags are saved only after every other requirement has passed.
   */
  private boolean tryEnter(NpcActor npc) {
    if (!checkGrade()) {
      game.openMenuWithArgs(new String[] { "等级不够，不能进入" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkPrerequisite()) {
      game.openMenuWithArgs(new String[] { name + "，不能进入" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkLevel()) {
      game.openMenuWithArgs(new String[] { name + "，不能进入" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkRegion()) {
      game.openMenuWithArgs(new String[] { "暂时不能进入!" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkEquipment()) {
      game.openMenuWithArgs(new String[] { "不能进入!" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkUseFabao()) {
      game.openMenuWithArgs(new String[] { "不能进入!" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkGoods()) {
      game.openMenuWithArgs(new String[] { "不能进入!" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkTao()) {
      game.openMenuWithArgs(new String[] { "不能进入!" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkFabaoEquipped()) {
      game.openMenuWithArgs(new String[] {
          "请装备好法宝再出去！打开“菜单”，选择“装备”，把选框移动到“法宝”一栏，按5键进入“法宝选择”界面，找到“已获得”的法宝按5键就可以装备了" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    if (!checkAllEquipped()) {
      game.openMenuWithArgs(new String[] { "请穿好所有装备再下山！打开“菜单”，选择“装备”，穿上所有装备。" });
      if (StageScene.mapId != 37) {
        pushBack(npc);
      }
      return false;
    }

    return true;
  }

  /**
   * Each row i holds x, y, target map, spawn x, spawn y and an optional state id; all points share
   * one image cut into 32 by 32 frames and start inactive.
   */
  public static final SwitchPoint[] loadSwitchPoints(StageScene game, Image image, int mapId) {
    DataFile file = DataFile.open("/res/data/switchPoint/" + mapId + ".txt");
    int[] row = null;

    int count = file.getInt("count");
    SwitchPoint[] points = new SwitchPoint[count];

    for (int i = 0; i < points.length; i++) {
      row = file.getIntArray("" + i);
      points[i] = new SwitchPoint(game, image, row[0], row[1], row[2], row[3], row[4], row.length > 5 ? row[5] : -1);
    }

    file.reset();
    return points;
  }

  /**
   * This must run before any paintLabel() of an active point, because it loads the shared static frame
   * and label images.
   */
  public static final SwitchPoint[] loadSwitchPointsWithImages(StageScene game, int mapId) {
    DataFile file = DataFile.open("/res/data/switchPoint/" + mapId + ".txt");
    String[] row = null;

    int count = file.getInt("count");
    SwitchPoint[] points = new SwitchPoint[count];

    frameImage = GameUtil.loadImage("/res/map/frame.png");
    wordsImage = GameUtil.loadImage("/res/map/words.png");
    wordsImage1 = GameUtil.loadImage("/res/map/words1.png");

    for (int i = 0; i < points.length; i++) {
      // Text rows hold an image file name under /res/map/ followed by the numeric fields of
      // loadSwitchPoints(); the row index also becomes the label row.
      row = file.splitText("" + i);

      points[i] = new SwitchPoint(game, GameUtil.loadImage("/res/map/" + row[0]), Integer.parseInt(row[1]),
          Integer.parseInt(row[2]), Integer.parseInt(row[3]), Integer.parseInt(row[4]),
          Integer.parseInt(row[5]), i, row.length > 6 ? Integer.parseInt(row[6]) : -1);
    }

    file.reset();
    return points;
  }

  /**
   * Moves the player 10 pixels along the axis given by its direction, y for 0 and 1 and x for 2
   * and 3, and scrolls the view by the same offset; other directions leave the player in place.
   */
  private void pushBack(NpcActor npc) {
    switch (npc.direction) {
      case 0:
        npc.setActionState((byte) 4);
        npc.moveBy(0, -10);

        npc.setActionState((byte) 4);
        game.scroll(0, -10);
        return;
      case 1:
        npc.setActionState((byte) 4);
        npc.moveBy(0, 10);

        npc.setActionState((byte) 4);
        game.scroll(0, 10);
        return;
      case 2:
        npc.setActionState((byte) 4);
        npc.moveBy(10, 0);

        npc.setActionState((byte) 4);
        game.scroll(10, 0);
        return;
      case 3:
        npc.setActionState((byte) 4);
        npc.moveBy(-10, 0);

        npc.setActionState((byte) 4);
        game.scroll(-10, 0);
        return;
    }
  }

}
