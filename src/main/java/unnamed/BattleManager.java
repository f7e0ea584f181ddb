/*
 * Builds and runs a turn-based fight between team 1 (the party) and team 2 (monsters). addUnits
 * fills fighters, and buildTurnOrder snapshots each unit into entries sorted by speed.
 * advanceBattle then walks those entries by turnIndex, finding each actor by team and position,
 * until the table runs out and restartBattle starts the next round. getTeamUnits caches each
 * team's list on its first call and only clear drops the caches, so every unit must be added
 * before that first call. When one side has no living units, advanceBattle either pays out through
 * finishBattle or opens a dialog and sets scene.pendingAction.
 */
package unnamed;

import java.util.Vector;

// 战斗管理器，负责回合调度、单位管理、目标选择、战斗流程控制。
public final class BattleManager {
    // 战场上所有单位
    public Fighter[] fighters;
    // 行动顺序表
    public int[][] turnOrder;
    // 当前回合编号（从 1 开始）
    private int round = 1;
    // 缓存的友方阵营单位
    private Fighter[] playerUnits;
    // 缓存的敌方阵营单位
    private Fighter[] enemyUnits;

    // 所属战斗场景引用
    public FightScene scene;
    // 当前行动顺序索引
    public int turnIndex;
    // 是否为 Boss 战
    public boolean bossBattle;
    // 为 false 时胜利不结算奖励（默认 true）
    public boolean giveRewards = true;

    /**
     * Only stores the scene. fighters stays null until addUnits runs, and most methods dereference
     * it.
     */
    public BattleManager(FightScene fightScene) {
        scene = fightScene;
    }

    // 添加战场单位
    public final void addUnits(byte type, int[][] data) {
        // data[0] holds one id per new unit, and for monsters data[1] holds the level at the same
        // index. New units are appended after any existing ones starting at offset, so a second
        // call grows the array instead of replacing it.
        int offset = 0; // 追加偏移量
        if (fighters == null) {
            fighters = new Fighter[data[0].length]; // 创建新数组
            offset = 0;
        } else {
            // Example: 3 party units already present and 2 monsters added gives an array of 5,
            // with the monsters at indexes 3 and 4.
            Fighter[] expanded = new Fighter[fighters.length + data[0].length]; // 扩容数组
            offset = fighters.length;
            System.arraycopy(fighters, 0, expanded, 0, fighters.length); // 复制现有单位
            fighters = expanded;
        }
        // Only 1 builds party units; any other value loads monster rows.
        if (type == 1) { // 玩家队伍
            for (int i = 0; i < data[0].length; ++i) {
                fighters[i + offset] = new Fighter(scene, data[0][i]);
                // The card is looked up in the party by the same id the Fighter was built from.
                fighters[i + offset].card = scene.parent.party.findCard(data[0][i]); // 从游戏数据获取
                fighters[i + offset].refreshTeamEffects();
                fighters[i + offset].updateState();
                fighters[i + offset].setPosition(FightScene.teamX[0], 0); // 我方位置
            }
        } else { // 敌方队伍
            for (int i = 0; i < data[0].length; ++i) {
                fighters[i + offset] = loadMonster(data[0][i], data[1][i]);
                fighters[i + offset].setPosition(FightScene.teamX[1], 0); // 敌方位置
            }
        }
        // One unit is centred on row rowY[1]. Two or three units take rows 0..n-1, and their
        // position is set to the row index. With a single unit, position keeps whatever value the
        // constructor gave it.
        switch (data[0].length) {
            case 1: {
                // getSpriteX keeps the team column set above and only moves the unit vertically.
                fighters[0 + offset].setPosition(
                    fighters[0 + offset].getSpriteX(),
                    FightScene.rowY[1]
                );
                break;
            }
            case 2:
            case 3: {
                for (int i = 0; i < data[0].length; ++i) {
                    // Every unit in the batch takes the x of the batch's first unit. With four or
                    // more units neither case runs, so y stays 0 from the team placement.
                    fighters[i + offset].setPosition(
                        fighters[0 + offset].getSpriteX(),
                        FightScene.rowY[i]
                    );
                    fighters[i + offset].position = i;
                }
            }
        }
    }

    // 刷新行动顺序表（按速度排序）
    public final void buildTurnOrder() {
        // The first call allocates one entry per fighter. Later calls rebuild the entries in
        // place, so the table keeps the length it had at that first call.
        if (turnOrder == null) {
            turnOrder = new int[fighters.length][];
            for (int i = 0; i < fighters.length; ++i) { // 构建行动条目
                // Each entry is {team, speed, position, visible flag}. advanceBattle finds the
                // actor later from team and position.
                turnOrder[i] = new int[]{
                    fighters[i].team,
                    fighters[i].card.getSpeed(), // 速度属性
                    fighters[i].position,
                    fighters[i].visible ? 1 : 0
                };
            }
            // Sorts descending by speed by comparing slot i with each later slot. Example: speeds
            // {5,9,7} become {7,9,5} and then {9,7,5} at i=0, and i=1 makes no swap.
            for (int i = 0; i < turnOrder.length; ++i) { // 冒泡排序
                for (int ii = turnOrder.length - 1; ii > i; --ii) {
                    if (turnOrder[i][1] < turnOrder[ii][1]) {
                        int[] tmp = turnOrder[i]; // 交换
                        turnOrder[i] = turnOrder[ii];
                        turnOrder[ii] = tmp;
                    }
                }
            }
        } else {
            for (int i = 0; i < fighters.length; ++i) { // 重新构建
                turnOrder[i] = new int[]{
                    fighters[i].team,
                    fighters[i].card.getSpeed(),
                    fighters[i].position,
                    fighters[i].visible ? 1 : 0
                };
            }
        }
        // This pass orders the rebuilt entries. On the first call the table is already sorted
        // here, so nothing moves.
        for (int i = 0; i < turnOrder.length; ++i) { // 再次排序
            for (int ii = turnOrder.length - 1; ii > i; --ii) {
                if (turnOrder[i][1] < turnOrder[ii][1]) {
                    int[] tmp = turnOrder[i];
                    turnOrder[i] = turnOrder[ii];
                    turnOrder[ii] = tmp;
                }
            }
        }
    }

    // 初始化战场单位
    public final void initUnits(byte type) {
        // Consumes the static pendingMonsters table and clears it, so the next fight has to supply
        // a new one.
        if (type == 2) { // 传入敌方数据
            addUnits(type, FightScene.pendingMonsters);
            FightScene.pendingMonsters = null;
        } else { // 从游戏数据获取我方队伍
            // The party's slots become the single row data[0]. addUnits treats only type 1 as
            // party, so other non-2 values would load these ids as monsters.
            addUnits(type, new int[][]{scene.parent.party.slots});
        }
    }

    // 获取指定队伍的所有单位
    public final Fighter[] getTeamUnits(int team) {
        Fighter[] result;
        // Only teams 1 and 2 are cached. Any other team number is rebuilt on every call.
        if (playerUnits != null && team == 1) {
            return playerUnits; // 返回缓存
        }
        if (enemyUnits != null && team == 2) {
            return enemyUnits; // 返回缓存
        }
        // Collects the fighters' indexes for the team in array order, growing the array one slot
        // at a time.
        int[] indices = null;
        for (int i = 0; i < fighters.length; ++i) {
            if (fighters[i].team != team) continue; // 跳过非目标队伍
            if (indices == null) {
                indices = new int[]{i};
            } else {
                indices = GameUtil.resizeArray(indices, 1); // 扩容
                indices[indices.length - 1] = i;
            }
        }
        result = new Fighter[indices.length];
        for (int i = 0; i < indices.length; ++i) {
            result[i] = fighters[indices[i]]; // 填充结果
        }
        // The cached list keeps dead units as well, so callers filter it with filterAlive when
        // they need living ones.
        if (playerUnits == null && team == 1) {
            playerUnits = result; // 缓存友方
        }
        if (enemyUnits == null && team == 2) {
            enemyUnits = result; // 缓存敌方
        }
        return result;
    }

    // 获取对立队伍的所有单位
    public final Fighter[] getOpposingUnits(int myTeam, int type) {
        // Type 2 returns myTeam's own side, and any other type returns the other side. A myTeam
        // other than 1 counts as team 2. Example: myTeam 1 with type 1 gives team 2.
        if (type == 2) { // 目标是本方
            if (myTeam == 1) {
                return getTeamUnits(1); // 自己是友方，目标是友方
            }
            return getTeamUnits(2); // 自己是敌方，目标也是敌方
        }
        if (myTeam == 1) {
            return getTeamUnits(2); // 自己是友方，目标是敌方
        }
        return getTeamUnits(1); // 自己是敌方，目标是友方
    }

    // 获取存活单位的索引列表
    private final int[] getAliveIndices(Fighter[] units) {
        int[] alive = null;
        for (int i = 0; i < units.length; ++i) {
            // Phase 4 marks a dead unit.
            if (units[i].phase == 4) continue; // 跳过死亡单位
            // Returns null rather than an empty array when nobody is alive. advanceBattle relies
            // on that null to detect a wiped-out side.
            if (alive == null) {
                alive = new int[]{i};
            } else {
                alive = GameUtil.resizeArray(alive, 1); // 扩容
                alive[alive.length - 1] = i;
            }
        }
        return alive;
    }

    // 过滤出存活的单位
    public final Fighter[] filterAlive(Fighter[] units) {
        // Stays null when getAliveIndices finds no living unit.
        Fighter[] result = null;
        int[] indices;
        if ((indices = getAliveIndices(units)) != null) {
            result = new Fighter[indices.length];
            for (int i = 0; i < result.length; ++i) {
                result[i] = units[indices[i]]; // 构建结果数组
            }
        }
        return result;
    }

    // 获取指定队伍中存活的单位
    public final Fighter[] getAliveUnits(int myTeam, int type) {
        return filterAlive(getOpposingUnits(myTeam, type));
    }

    // 按位置查找单位
    public final Fighter findUnitByPosition(int team, int pos) {
        // Searches the team's own full list, including dead units, so advanceBattle can see phase
        // 4 and skip the entry. The first unit at that position wins, and null means no match.
        Fighter[] units = getOpposingUnits(team, 2);
        for (int i = 0; i < units.length; ++i) {
            if (units[i].position == pos) {
                return units[i]; // 返回匹配位置的单位
            }
        }
        return null;
    }

    // 选择攻击目标
    public final Fighter[] selectTargets(int myTeam, int type, int mode, int attackType) {
        // mode is read as a position for single attacks and as a list index for paired attacks.
        return pickTargets(getAliveUnits(myTeam, type), mode, attackType);
    }

    // 从单位数组中挑选目标
    private final Fighter[] pickTargets(Fighter[] units, int mode, int attackType) {
        // attackType 1 picks one unit, 2 picks two and 3 picks all. Any other value returns null.
        switch (attackType) {
            case 1: {
                Fighter[] single = new Fighter[1];
                int i = 0;
                while (true) {
                    if (i >= units.length) { // 查找指定位置的单位
                        if (single[0] == null) { // 未找到则随机选择
                            single[0] = units[GameUtil.randomRange(0, units.length - 1)];
                        }
                        return single;
                    }
                    // The last unit whose position equals mode wins. If none matches, a random living
                    // unit is chosen.
                    if (units[i].position == mode) {
                        single[0] = units[i];
                    }
                    ++i;
                }
            }
            case 2: {
                // With two or fewer living units, all of them are returned.
                if (units.length <= 2) return units;
                Fighter[] pair = new Fighter[2];
                // Here mode indexes the living list directly and is not compared with position.
                pair[0] = units[mode]; // 第一个位置
                int rand;
                // Draws again until the value differs from mode, so the second target is a
                // different unit from pair[0].
                while ((rand = GameUtil.randomRange(0, 2)) == mode) {
                    // 空循环，等待随机到不同的目标
                }
                pair[1] = units[rand]; // 第二个位置

                return pair;
            }
            case 3: {
                return units; // 全体攻击
            }
        }
        return null;
    }

    // 推进战斗流程
    public final void advanceBattle() {
        // Does nothing while scene.paused is set.
        if (!scene.paused) {
            // Both calls use myTeam 1: type 2 yields team 1's own units and type 1 yields team 2.
            Fighter[] allies = getAliveUnits(1, 2); // 存活的我方单位
            Fighter[] enemies = getAliveUnits(1, 1); // 存活的敌方单位
            if (allies == null || enemies == null) { // 一方全灭，战斗结束
                // The outcome waits until no damage texts are active. Until then each call just
                // returns and checks again.
                if (scene.damageTexts == null) { // 无伤害飘字动画时才处理
                    // The enemy check comes first, so if both sides are wiped out at once it
                    // counts as a win.
                    if (enemies == null) { // 敌方全灭
                        scene.pendingAction = 3;
                        finishBattle(giveRewards);
                        return;
                    }
                    ++round; // 回合数递增
                    // Sets pendingAction to 2 after a normal defeat and to 3 after a boss defeat.
                    scene.pendingAction = !bossBattle ? 2 : 3;
                    scene.startDialog(new String[]{"\u6218\u6597\u5931\u8d25\uff01"});
                }
                return;
            }
            // When every entry has been used, the next round starts.
            if (turnIndex >= turnOrder.length) { // 行动顺序表用完，重新开始
                if (scene.damageTexts == null) {
                    restartBattle();
                }
                return;
            }
            Fighter fighter;
            // The actor is looked up by team and position from the order entry, so position must be
            // unique within a team.
            if ((fighter = findUnitByPosition(turnOrder[turnIndex][0], turnOrder[turnIndex][2])).phase == 4) {
                // A dead actor is skipped by recursing within the same call, so the next living
                // actor is handled without waiting for another call.
                ++turnIndex; // 跳过已死亡单位
                scene.paused = false;
                advanceBattle();
                return;
            }
            // While updateTurn returns false, turnIndex stays put and the same actor is updated
            // again on the next call.
            if (fighter.updateTurn()) { // 当前单位回合结束
                ++turnIndex; // 进入下一个行动单位
                // actionState[1] of -1 means there is no action to play. Otherwise paused is set,
                // and advanceBattle stays idle until something clears it.
                if (fighter.actionState[1] == -1) { // 无待执行动作
                    scene.paused = false; // 继续推进
                    return;
                }
                scene.paused = true; // 有动作需执行，暂停推进
                return;
            }
        }
    }

    // 结束战斗（胜利）
    private final void finishBattle(boolean withRewards) {
        // Without rewards, only a dialog is shown and the manager pauses.
        if (!withRewards) { // 不结算奖励
            scene.startDialog(new String[]{"\u6218\u6597\u80dc\u5229"});
            scene.paused = true;
            return;
        }
        Vector messages = new Vector(4, 1);
        messages.addElement("\u6218\u6597\u80dc\u5229\uff01");
        int delayIndex = 0;
        Fighter[] enemies = getTeamUnits(2);
        int expBonus = 0;
        // Picks a reference enemy: the first one with the highest actionDelay sets delay and
        // level. Once a later enemy has taken over, level can rise to any later enemy's higher
        // level. Example (delay,level) (1,5),(2,3),(1,8): delay becomes 2 and level becomes 8.
        int level = enemies[0].card.getLevel();
        int delay = enemies[0].actionDelay;
        int[] typeIds = new int[enemies.length]; // 敌方编号列表
        for (int i = 0; i < enemies.length - 1; ++i) { // 遍历敌方
            if (delay < enemies[i + 1].actionDelay) {
                delayIndex = i + 1;
                delay = enemies[i + 1].actionDelay;
                level = enemies[i + 1].card.getLevel();
            }
            if (delayIndex != 0 && level < enemies[i + 1].card.getLevel()) {
                level = enemies[i + 1].card.getLevel();
            }
        }
        // Continuing that example with 3 enemies: 10*2*8*3 = 480, multiplied by moneyRate.
        scene.parent.inventory.addMoney(
            10 * delay * level * enemies.length * Logger.moneyRate
        );
        Fighter[] players = getTeamUnits(1);
        // Same example: 60*2*8*3 = 2880 times expRate, split evenly with integer division, so 3
        // players get 960 each.
        expBonus = 60 * delay * level * enemies.length * Logger.expRate;
        if (players.length < 2) {
            messages.addElement(
                new StringBuffer().append("\u83b7\u5f97").append(expBonus / players.length).append("\u7ecf\u9a8c").toString()
            );
        } else {
            messages.addElement(
                new StringBuffer().append("\u6bcf\u4eba\u83b7\u5f97").append(expBonus / players.length).append("\u7ecf\u9a8c").toString()
            );
        }
        int i = 0;
        for (i = 0; i < players.length; ++i) {
            // Adds a notice for a unit at or above levelCap unless the cap is 70. That unit still
            // receives the experience below.
            if (players[i].card.getLevel() >= Logger.levelCap && Logger.levelCap != 70) {
                messages.addElement(
                    new StringBuffer().append("\u63d0\u793a\uff1a").append(players[i].card.name).append("\u5df2\u7ecf\u8fbe\u5230\u7b49\u7ea7\u6781\u9650\u3002").toString()
                );
            }
            // addExp returns true when the unit levels up, and only then is a level-up line added.
            if (!players[i].card.addExp(expBonus / players.length)) continue;
            messages.addElement(
                new StringBuffer().append(players[i].card.name).append("\u5347\u5230\u4e86").append(players[i].card.getLevel()).append("\u7ea7").toString()
            );
        }
        if (GameUtil.chance(20 * Logger.luckRate)) {
            GameUtil.randomRange(0, 5);
            GameUtil.randomRange(0, 4);
            GameUtil.chance(3 * Logger.luckRate);
        }
        for (i = 0; i < typeIds.length; ++i) {
            typeIds[i] = enemyUnits[i].card.typeId;
        }
        // startDialog takes a String array, so the Vector is copied into one.
        String[] messageArray = new String[messages.size()];
        for (i = 0; i < messageArray.length; ++i) { // 转换为字符串数组
            messageArray[i] = (String) messages.elementAt(i);
        }
        scene.startDialog(messageArray); // 显示战斗结果
        // Pauses so advanceBattle stays idle while the result dialog is open.
        scene.paused = true;
    }

    // 重新开始战斗（新回合）
    public final void restartBattle() {
        // Needs playerUnits already cached by getTeamUnits(1), since it is read directly below.
        turnIndex = 0;
        ++round;
        for (int i = 0; i < playerUnits.length; ++i) {
            // Each carried item goes back to the inventory as a single unit before the reference
            // is cleared.
            if (playerUnits[i].carriedItem != null) { // 归还携带的道具
                scene.parent.inventory.addItem(playerUnits[i].carriedItem, 1);
            }
            playerUnits[i].carriedItem = null;
            playerUnits[i].moving = false;
        }
        // Every fighter is reset, dead ones included, and then its effects tick once.
        for (int i = 0; i < fighters.length; ++i) {
            fighters[i].resetState(); // 重置单位状态
            fighters[i].tickEffects(); // 刷新状态效果
        }
        scene.showMessage(10, 0); // 显示回合提示
        // Starting from -1 makes the search begin at index 0.
        scene.hud.selected = nextAliveIndex(playerUnits, -1); // 选择第一个存活的我方单位
        Fighter fighter = playerUnits[scene.hud.selected];
        int hudValue = 0;
        if (fighter.queuedChoices != null) {
            // When a unit has queued choices, the HUD cursor starts at the second value of the
            // first one. Otherwise it starts at 0.
            hudValue = ((int[]) fighter.queuedChoices.elementAt(0))[1]; // 取第一条记录的第二项
        }
        scene.hud.setMenuIndex(hudValue); // 设置 HUD 光标
        GameView.setInputEnabled(true); // 启用输入
    }

    // 查找下一个存活单位的索引
    public final int nextAliveIndex(Fighter[] units, int startIdx) {
        // Past the end, the index is clamped to the last unit instead of wrapping.
        int nextIdx = startIdx + 1;
        int i;
        if (nextIdx < units.length) {
            i = skipDeadUnits(units, nextIdx);
        } else {
            nextIdx = units.length - 1; // 设为末尾
            i = nextIdx;
        }
        // When the chosen unit already has a positive actionState[3], party input ends. The HUD is
        // reset, each enemy chooses its action, the turn order is rebuilt and -1 is returned.
        if (units[i].actionState != null && units[i].actionState[3] > 0 || i >= units.length) {
            scene.hud.reset();
            scene.phase = 0;
            i = -1;
            for (nextIdx = 0; nextIdx < enemyUnits.length; ++nextIdx) {
                performTurn(enemyUnits[nextIdx]);
            }
            buildTurnOrder();
        }
        return i;
    }

    // 跳过已死亡的单位
    public final int skipDeadUnits(Fighter[] units, int startIdx) {
        int i = startIdx;
        // Steps forward over dead units, wrapping to 0 after the last. Example: length 3, start 2
        // and unit 2 dead gives 0 if unit 0 is alive.
        for (; i < units.length && units[i].phase == 4; i = (i + 1) % units.length) {
            // 循环找到下一个存活单位
        }
        return i;
    }

    // 查找下一个存活单位
    public final int findNextAlive(Fighter[] units, int startIdx, int direction) {
        // Steps one place in the given direction through wrapIndex, then recurses until it lands
        // on a living unit.
        int i = GameUtil.wrapIndex(startIdx, units.length, direction); // 循环递增
        if (units[i].phase == 4) {  // 若已死亡则递归查找
            i = findNextAlive(units, i, direction);
        }
        return i;
    }

    // 执行敌方单位回合
    public final void performTurn(Fighter fighter) {
        // Gives the enemy a 50 percent chance to pick a random skill of its own, and otherwise a
        // plain attack.
        castSkill(fighter, null, 50); // 默认随机技能
    }

    // 让单位释放技能
    public final void castSkill(Fighter fighter, int[] availableItems, int chance) {
        // The target is an index into team 1's full list, which getOpposingUnits(2, 1) returns,
        // and not a position.
        int targetIdx = GameUtil.randomRange(0, getOpposingUnits(2, 1).length - 1); // 随机目标
        if (fighter.card.skills != null && GameUtil.chance(chance)) { // 有概率使用技能
            Prop prop;
            // With no id list, a skill is drawn from the card's skills. Otherwise a random id from
            // the list is resolved through getSkillById.
            if (availableItems == null) {
                int randIdx = GameUtil.randomRange(0, fighter.card.skills.length - 1);
                prop = fighter.card.skills[randIdx];
            } else {
                int skillId = GameUtil.randomElement(availableItems);
                prop = fighter.card.getSkillById(skillId);
            }
            // Support skills (kind 2) retarget to a random index in the enemy team itself.
            if (prop.kind == 2) { // 目标为本方单位
                targetIdx = GameUtil.randomRange(0, getTeamUnits(2).length - 1);
            }
            fighter.setState(targetIdx, prop.kind, prop.id);
            return;
        }
        // Kind 0 with id 0 is the fallback action when no skill is used.
        fighter.setState(targetIdx, 0, 0); // 默认普通攻击
    }

    // 从 ROM 加载怪物数据
    private final Fighter loadMonster(int monsterId, int level) {
        // Scans rows keyed "0" up to count-1. Field 0 is the monster id, fields 1 to 3 build the
        // Fighter, 4 and 6 build the card, 5 is the element and 12 is actionDelay.
        StringTable table = DataFile.open("/res/fight/monster.txt");
        Fighter f = null;
        int count = table.getInt("count"); // 怪物总数
        String[] data = null;
        for (int i = 0; i < count; ++i) {
            data = table.splitText(Integer.toString(i));
            if (Integer.parseInt(data[0]) != monsterId) continue; // 跳过非目标怪物
            f = new Fighter(scene, data[2], data[1], Integer.parseInt(data[3]) == 1);
            f.actionDelay = Integer.parseInt(data[12]);
            f.card = NpcData.create(
                monsterId,
                data[4],
                level,
                (int[]) GameUtil.parseData(data[6])
            );
            f.element = Integer.parseInt(data[5]);
            // Other delays set stats 1 to 5 to level+16, so level 10 gives 26. A delay of 3 uses
            // level*2+16, so level 10 gives 36.
            if (f.actionDelay != 3) {
                f.card.setStat(1, 0, f.card.getLevel() + 16); // 按等级提升属性
                f.card.setStat(2, 0, f.card.getLevel() + 16);
                f.card.setStat(5, 0, f.card.getLevel() + 16);
                f.card.setStat(3, 0, f.card.getLevel() + 16);
                f.card.setStat(4, 0, f.card.getLevel() + 16);
                f.card.recalculate();
                // The first matching row wins. If no row matches, f stays null.
                break;
            }
            f.card.setStat(1, 0, f.card.getLevel() * 2 + 16); // actionDelay 为 3 时按双倍等级提升
            f.card.setStat(2, 0, f.card.getLevel() * 2 + 16);
            f.card.setStat(5, 0, f.card.getLevel() * 2 + 16);
            f.card.setStat(3, 0, f.card.getLevel() * 2 + 16);
            f.card.setStat(4, 0, f.card.getLevel() * 2 + 16);
            f.card.recalculate();
            break;
        }
        return f;
    }

    // 准备友方单位（初始化属性和技能）
    public final void prepareUnits() {
        for (int i = 0; i < playerUnits.length; ++i) {
            // Units at 0 HP enter the fight with 1.
            if (playerUnits[i].card.getHp() == 0) { // 生命为0则设为1
                playerUnits[i].card.setHp(1);
            }
        }
        Fighter[] allies = getTeamUnits(1);
        for (int i = 0; i < allies.length; ++i) {
            allies[i].clearEffects(); // 清除状态效果
            allies[i].card.refresh();
            Prop[] props;
            if ((props = allies[i].card.skills) == null) continue;
            for (int ii = 0; ii < props.length; ++ii) {
                Prop upgraded;
                // Each skill with a next version is replaced, and matching ids in skillIds are
                // rewritten so the ids and the Prop array stay in step. Each call upgrades each
                // skill one step.
                if ((upgraded = props[ii].getNextSkill()) == null) continue; // 无可升级版本
                for (int iii = 0; iii < allies[i].card.skillIds.length; ++iii) {
                    if (allies[i].card.skillIds[iii] != props[ii].id) continue;
                    allies[i].card.skillIds[iii] = upgraded.id; // 替换技能编号
                }
                props[ii] = upgraded;
            }
        }
    }

    // 清理资源
    public final void clear() {
        // Drops every reference, scene included, so the manager cannot run a battle again after
        // this.
        fighters = null;
        playerUnits = null;
        enemyUnits = null;
        turnOrder = null;
        scene = null;
        System.gc();
    }
}
