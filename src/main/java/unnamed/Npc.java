/*
 * Map characters built from per-map or film text data, one line per character. The fields of each
 * line choose between a sprite-file constructor and a sliced-sheet constructor. On each update,
 * onUpdate acts on moveType: the NPC stands, patrols between two endpoints through stepPath, or
 * wanders at random. Touching the player halts movement and sets playerNear, which keyPressed
 * needs before it starts a talk. followPath instead walks a node list given by the caller and
 * latches finished at its end. The shared waitTicks countdown, read through tickWait, paces
 * movement, and lastX/lastY mirror the position after each move for the path checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends NpcActor{
	/**
	 * Step size used by wander; path movement uses moveSpeed, which the constructors set to 4.
	 */
	public int moveStep = 2;
	/**
	 * Countdown read by tickWait; it is reset to 60 for turns and path endpoints and to 50 after a
	 * wander collision.
	 */
	private int waitTicks = 60;
	private int tickCount;
	/**
	 * Rows are nodes and columns are x then y; the loaders fill two rows, and a patrolling NPC
	 * needs this to be non-null before stepPath runs.
	 */
	public int[][] path;
	/**
	 * Target node: stepPath toggles it between 0 and 1, while followPath climbs to the last node
	 * of its own argument.
	 */
	private int pathIndex = 0;
	
	/**
	 * Refreshed on every update from contact with the player; keyPressed acts only while it is
	 * true.
	 */
	private boolean playerNear;
	/**
	 * Copies of posX and posY taken after each move, read by the path logic and by wander.
	 */
	private int lastX;
	private int lastY;
	private int talkIds[];
	public int moveType;
	/**
	 * Indexed by map id from 0 to 40. loadNpcs returns null without opening a file when the entry
	 * is false, and only map 1 is enabled.
	 */
	public static boolean mapsWithNpcs[] = {
		false, 
		true, 
		false, 
		false, 
		false, 
		false,  // 5
		false,  // 6
		false,  // 7
		false,  // 8
		false,  // 9
		false,  // 10
		false,  // 11
		false,  // 12
		false,  // 13
		false,  // 14
		false,  // 15
		false,  // 16
		false,  // 17
		false,  // 18
		false,  // 19
		false,  // 20
		false,  // 21
		false,  // 22
		false,  // 23
		false,  // 24
		false,  // 25
		false,  // 26
		false,  // 27
		false,  // 28
		false,  // 29
		false,  // 30
		false,  // 31
		false,  // 32
		false,  // 33
		false,  // 34
		false,  // 35
		false,  // 36
		false,  // 37
		false,  // 38
		false,  // 39
		false,  // 40
	};
	
	public final boolean enter(int step) {
			return false;
		
	}
	
	/**
	 * Set by followPath when the last node is reached; after that, followPath returns true
	 * immediately.
	 */
	public boolean finished;
	
	public final boolean hasTalk() {
		return false;
	}
	
	/**
	 * Uses the paths as given, whereas the next constructor prefixes both with /res/npc/.
	 * Position, direction, talk ids and moveSpeed 4 are set the same way in all three
	 * constructors.
	 */
	public Npc(StageScene stageScene, int npcId, int x, int y, int orientation,
	int moveType, String imageFile, String spriteFile, int talkIds[], int taskIds[],
    int frameCount, int ability, int[] array, int animationSpeed) {

		super(stageScene,spriteFile,imageFile);
		GameUtil.loadImage("/res/map/misc/icn.png");
		this.lastX = x;
		this.lastY = y;
		this.npcId = npcId;		
		setPosition(x, y);
		
		setDirection(orientation);
		setVisible(true);
		this.moveType = moveType;	// 移动方式
		this.talkIds = talkIds;
		moveSpeed = 4;	// 速度
	}
	
	public Npc(StageScene stageScene, int npcId, int x, int y, int orientation,
	int moveType, String imageFile, String spriteFile, int talkIds[], int taskIds[],
	    int imageId, int RowCount, int[] array) {
		
		super(stageScene,"/res/npc/" + spriteFile,"/res/npc/" + imageFile);
		GameUtil.loadImage("/res/map/misc/icn.png");
		this.lastX = x;
		this.lastY = y;
		this.npcId = npcId;
		setPosition(x, y);
		
		setDirection(orientation);
		setVisible(true);
		this.moveType = moveType;
		this.talkIds = talkIds;
		moveSpeed = 4;	
	}
	
	public Npc(StageScene stageScene, int npcId, int x, int y, int orientation,
	int moveType, Image image, int columns, int rows, int talkIds[],
	     int taskIds[], int imageId, int animationSpeed, int[] array) {
		
		// Frames are the sheet divided by columns and rows, so a 96x128 sheet with 3 columns and 4
		// rows gives 32x32 frames. The rectangle passed to setFrameRect spans the frame width and
		// the bottom 10 pixels (y 22 to 32), and setFrame takes the orientation directly.
		super(stageScene,image,image.getWidth()/columns,image.getHeight()/rows);
		GameUtil.loadImage("/res/map/misc/icn.png");
		this.lastX = x;
		this.lastY = y;
		this.npcId = npcId;
		setPosition(x, y);
		setFrameRect(0, image.getHeight()/rows-10, image.getWidth()/columns, 10);
		setFrame(orientation);
		setVisible(true);
		this.moveType = moveType;
		this.talkIds = talkIds;
		moveSpeed = 4;		
	}
	
	public static final Npc[] loadNpcs(StageScene stageScene, int mapId) {

		if (!mapsWithNpcs[mapId]) return null;
		
		// 加载npc
		DataFile reader;
		if ((reader = DataFile.open("/res/data/npc/" + mapId + ".txt")) == null) return null;
		
		// A zero count yields null rather than an empty array.
		if (reader .getInt("count")==0)return null;
		
		Npc[] npcs;

		// 创建npc列表
		npcs = new Npc[reader.getInt("count")];

		// 循环加载npc
		for (int i=0; i<npcs.length; i++) {

			// Fields of line i: 0 id, 1 x, 2 y, 3 orientation, 4 moveType, 5 image file. When
			// field 6 equals "null", the sheet constructor is used, with columns in 7, rows in 8,
			// imageId in 9, animationSpeed in 10 and a "|"-separated id list in 11. Otherwise 6 is
			// the sprite file, 7 imageId, 8 RowCount and 9 the id list.
			String[] data = reader.splitText(""+i);
			
			// 加载npc的对话和任务id
			
			int[] taskIds = null;
			int[] talks = null;
			// The literal "false" means the NPC has no talk or task list, which leaves the array
			// null.
			if (!reader.getString("talk"+i).equals("false"))  {
				talks = reader.getIntArray("talk"+i);
			}
			if (!reader.getString("task"+i).equals("false")) {			
				taskIds = reader.getIntArray("task"+i);
			}
			
			if (data[6].equals("null")){
				Image img = GameUtil.loadImage("/res/npc/" + data[5]);
				String momeID[] = GameUtil.splitString(data[11],"|");
				int moIds[] = new int[momeID.length];
				for (int j=0;j<moIds.length;j++) {
					moIds[j] = Integer.parseInt(momeID[j]);
				}
				npcs[i] = new Npc( stageScene, Integer.parseInt(data[0])
						, Integer.parseInt(data[1])
						, Integer.parseInt(data[2])
						, Integer.parseInt(data[3])
						, Integer.parseInt(data[4])
						, img
						, Integer.parseInt(data[7])
						, Integer.parseInt(data[8])
						, talks
						, taskIds
						, data.length > 9 ? Integer.parseInt(data[9]) : 0
						, Integer.parseInt(data[10])
						, moIds					
						);
				
			}else {
				String momeID[] = GameUtil.splitString(data[9],"|");
				int moIds[] = new int[momeID.length];
				for (int j=0;j<moIds.length;j++) {
					moIds[j] = Integer.parseInt(momeID[j]);
				}
				npcs[i] = new Npc( stageScene, Integer.parseInt(data[0])
						, Integer.parseInt(data[1])
						, Integer.parseInt(data[2])
						, Integer.parseInt(data[3])
						, Integer.parseInt(data[4])
						, data[5]
						, data[6]
						, talks
						, taskIds
						, data.length > 7 ? Integer.parseInt(data[7]) : 0
						, Integer.parseInt(data[8])
						
						, moIds);
			}
			
		// move<i> lists x0, y0, x1, y1 for the two endpoints, so 10,50,90,50 patrols horizontally
		// between x 10 and x 90; "false" leaves path null.
		int path[] = null;
		if (reader.getString("move"+i).equals("false")) {
			path = null;
		}else path = reader.getIntArray("move"+i);
		
		// 移动路径的两个端点
		if(path != null) {
			npcs[i].path  = new int[2][2];			
		
			npcs[i].path[0][0] = (path[0]);
			npcs[i].path[0][1] = (path[1]);
			npcs[i].path[1][0] = (path[2]);
			npcs[i].path[1][1] = (path[3]);
		}
			
		}

		return npcs;
	}
	
	/**
	 * Same parsing as loadNpcs but for film files, with no mapsWithNpcs gate.
	 */
	public static final Npc[] loadFilmNpcs(StageScene stageScene, int group) {


		// 加载npc
		DataFile reader;
		// Group 3 reads /res/film/npc3.txt; the per-line format is the same as in loadNpcs.
		if ((reader = DataFile.open("/res/film/npc" + group + ".txt")) == null) return null;
		
		if (reader .getInt("count")==0)return null;
		
		Npc[] npcs;

		// 创建npc列表
		npcs = new Npc[reader.getInt("count")];

		// 循环加载npc
		for (int i=0; i<npcs.length; i++) {

			String[] data = reader.splitText(""+i);
			
			// 加载npc的对话和任务id
			
			int[] taskIds = null;
			int[] talks = null;
			if (!reader.getString("talk"+i).equals("false"))  {
				talks = reader.getIntArray("talk"+i);
			}
			if (!reader.getString("task"+i).equals("false")) {			
				taskIds = reader.getIntArray("task"+i);
			}
			
			if (data[6].equals("null")){
				Image img = GameUtil.loadImage("/res/npc/" + data[5]);
				String momeID[] = GameUtil.splitString(data[11],"|");
				int moIds[] = new int[momeID.length];
				for (int j=0;j<moIds.length;j++) {
					moIds[j] = Integer.parseInt(momeID[j]);
				}
				npcs[i] = new Npc( stageScene, Integer.parseInt(data[0])
						, Integer.parseInt(data[1])
						, Integer.parseInt(data[2])
						, Integer.parseInt(data[3])
						, Integer.parseInt(data[4])
						, img
						, Integer.parseInt(data[7])
						, Integer.parseInt(data[8])
						, talks
						, taskIds
						, data.length > 9 ? Integer.parseInt(data[9]) : 0
						, Integer.parseInt(data[10])
						, moIds					
						);
				
			}else {
				String momeID[] = GameUtil.splitString(data[9],"|");
				int moIds[] = new int[momeID.length];
				for (int j=0;j<moIds.length;j++) {
					moIds[j] = Integer.parseInt(momeID[j]);
				}
				npcs[i] = new Npc( stageScene, Integer.parseInt(data[0])
						, Integer.parseInt(data[1])
						, Integer.parseInt(data[2])
						, Integer.parseInt(data[3])
						, Integer.parseInt(data[4])
						, data[5]
						, data[6]
						, talks
						, taskIds
						, data.length > 7 ? Integer.parseInt(data[7]) : 0
						, Integer.parseInt(data[8])
						
						, moIds);
			}
			
		int path[] = null;
		if (reader.getString("move"+i).equals("false")) {
			path = null;
		}else path = reader.getIntArray("move"+i);
		
		// 移动路径的两个端点
		if(path != null) {
			npcs[i].path  = new int[2][2];			
		
			npcs[i].path[0][0] = (path[0]);
			npcs[i].path[0][1] = (path[1]);
			npcs[i].path[1][0] = (path[2]);
			npcs[i].path[1][1] = (path[3]);
		}
			
		}

		return npcs;
	}
	
	/**
	 * Only key code 19 is handled. When the player is touching and talk ids are present, a talk
	 * chosen by randomRange(0, length-1) is started and true is returned. State 7 is followed at
	 * once by state 4, so 4 is the state that remains.
	 */
	public final boolean keyPressed(int keyCode) {
		switch(keyCode) {
			case 19:
					if (playerNear) {
						if (this.hasTalk()) {
							this.setFace(false, 0);
							setActionState((byte) 4);
							return true;
						}else if(talkIds != null ) {
							this.setFace(false, 0);
							stage.startTalk(talkIds[GameUtil.randomRange(0, talkIds.length-1)]);
							this.setActionState((byte) 7); 
							this.setFace(false, 0);
							setActionState((byte) 4);
							return true;
						}
					}
		}
		return false;
	}

	public final boolean pointerPressed(int tx, int ty) {
		
		return false;
	}

	/**
	 * A turn restarts the wait at 60 only when the previous wait had run out. Until the wait
	 * passes, the NPC stands in state 4. Both tickWait calls count down while the direction
	 * differs, so a turn takes about 30 updates. With no turn, tickWait sits at 0 and returns true
	 * on every update, so moves are continuous.
	 */
	public final void walkToward(int orientation) {
		if(orientation != this.direction) {
			if(tickWait()) {
				waitTicks = 60;
			}
		}
		if(!tickWait()) {
			setActionState((byte) 4);
			return;
		}
		
		if(orientation != this.direction) {
			this.setDirection(orientation);
		}
		
		moveInDirection(this.direction);
	}
	
	private final void stepPath() {

		int orientation = 0;
		// 遇到阻挡时修正路径端点并反向行走
		if (getBounds() != null) {
			switch(this.direction) {
				case 0:
					path[1][1] = lastY;
					orientation = 1;
				break;
				case 1:
					path[0][1] = lastY;
					orientation = 0;
				break;
				case 2:
					path[0][0] = lastX;
					orientation = 3;
				break;
				case 3:
					path[1][0] = lastX;
					orientation = 2;
				break;
			}
			walkToward(orientation);
			return;
		}

		// Horizontal moves happen only once y is within moveSpeed of the target; otherwise y is
		// closed first. At (10,50), heading for (30,52) with speed 4, the x gap of 20 exceeds 4
		// and the y gap of 2 does not, so the NPC walks direction 3 and x rises.
		if (Math.abs(lastX - path[pathIndex][0]) > moveSpeed && Math.abs(lastY - path[pathIndex][1]) <= moveSpeed) {
			if (lastX < path[pathIndex][0]) {
				orientation = 3;
			}else {
				orientation = 2;
			}
			walkToward(orientation);
			return;
		}
		
		if (Math.abs(lastY - path[pathIndex][1]) > moveSpeed) {
			if (lastY < path[pathIndex][1]) {
				orientation =  0;
			}
			else {
				orientation = 1;
			}
			walkToward(orientation);
			return;
		}
		// Both gaps are within moveSpeed, so the endpoint counts as reached; the NPC stands until
		// the wait passes, then switches target and reloads 60 ticks.
		if(!tickWait()) {
			setActionState((byte) 4);
			return;
		}
		setActionState((byte) 5);
		this.waitTicks = 60;
		pathIndex++;
		if (pathIndex > 1) { // 路径只有两个端点，越界后回到起点
			pathIndex = 0;
		}

	}

	// 寻径处理
	public final boolean followPath(int[][] path) {
		if(finished) return true;
		Logger.log("moveNode:"+pathIndex);
		if (Math.abs(lastX - path[pathIndex][0]) > moveSpeed &&
			Math.abs(lastY - path[pathIndex][1]) <= moveSpeed) {
			if (lastX < path[pathIndex][0]) {
				direction = 3;
				moveInDirection(3);
			} else {direction = 2; moveInDirection(2);}
			return false;
		}else
		if (Math.abs(lastY - path[pathIndex][1]) > moveSpeed) {
			if (lastY < path[pathIndex][1]) {
				direction = 0;
				moveInDirection(0);
			}
			else {direction = 1; moveInDirection(1);}
			return false;
		} 
		// 未到最后一个节点时前往下一个节点
		if(pathIndex < path.length-1) {
			setActionState((byte) 4);
			pathIndex++;
			return false;
		}else{

			setActionState((byte) 4);
		}
		Logger.log("printlaslflsl");
		if(pathIndex == path.length-1) {
			finished = true;
			pathIndex = 0;
			setActionState((byte) 4);
		}
		return true;
	}

	private final void wander() {
		if(this.isBusy()) {
			this.setDirection(this.direction);
			return;
		}			
		// On a map collision, the NPC takes a random direction, backs off by moveStep against its
		// old heading, plays animation 2 and waits 50 ticks.
		if(getBounds() != null) {
			switch(direction) {
				case 0:
					this.setDirection(GameUtil.randomRange(0,3));
					moveBy(0, -moveStep);	
					break;
				case 1:
					this.setDirection(GameUtil.randomRange(0,3));
					moveBy(0, moveStep);	
					break;
				case 2:
					this.setDirection(GameUtil.randomRange(0,3));
					moveBy(moveStep, 0);			
					break;
				case 3:
					this.setDirection(GameUtil.randomRange(0,3));
					moveBy(-moveStep, 0);	
					break;
			}
			this.playAnimation(direction, (byte) 2);
			this.waitTicks = 50;
			this.lastX = posX;
			this.lastY = posY;
		}

		// Nothing else happens during that wait; afterwards the NPC moves one moveStep per update
		// along the current direction, mapped as in moveInDirection.
		if(!tickWait()) return;
	
		switch(direction) {
			case 0:
				if (Math.abs(lastY - this.lastY) == 0 ) {
					playAnimation(this.direction,(byte) 1);
				}
				moveBy(0, moveStep);	
				break;
			case 1:
				if (Math.abs(lastY - this.lastY) == 0) {
					playAnimation(this.direction,(byte) 1);
				}
				moveBy(0, -moveStep);	
				break;
			case 2:
				if (Math.abs(lastX - this.lastX) == 0) {
					playAnimation(this.direction,(byte) 1);
				}		
				moveBy(-moveStep, 0);			
				break;
			case 3:
				if (Math.abs(lastX - this.lastX) == 0) {
					playAnimation(this.direction,(byte) 1);
				}
				moveBy(moveStep, 0);	
				break;
		}	
		lastX = posX;
		lastY = posY;
		// 超出地图边界时转向
		if(lastX > stage.getMapWidth())  {
			playAnimation(2, (byte) 1);
		}else if(lastX <= 0 - moveStep)  {
			playAnimation(3, (byte) 1);
			
		}else if (lastY > stage.getMapHeight()) {
			playAnimation(1, (byte) 1);
			
		} else if (lastY < 0) {
			playAnimation(0, (byte) 1);
		}			
	}

	public final void release() {
	}
	
	/**
	 * Counts down by one per call and returns true once the count drops below zero. It clamps at
	 * 0, so later calls keep returning true until the count is reloaded; starting from 2, the
	 * calls give false, false, true.
	 */
	private final boolean tickWait() {
		
		if(--waitTicks < 0) {
			waitTicks = 0;
			return true;
		}
		return false;
	}
	
	private final boolean isBusy() {
		return false;
	}

	/**
	 * Directions: 0 adds to y, 1 subtracts from y, 2 subtracts from x, 3 adds to x, each by
	 * moveSpeed. lastX and lastY, which the path logic reads, follow the new position.
	 */
	public final void moveInDirection(int dir) {
		switch (dir) {
			case 0:
				moveBy(0, moveSpeed);
			break;
			case 1:
				moveBy(0, -moveSpeed);
			break;
			case 2:
				moveBy(-moveSpeed, 0);
			break;
			case 3:
				moveBy(moveSpeed, 0);
			break;
		}
		lastX = posX;
		lastY = posY;
	}
	
	/**
	 * stepPath and wander treat any non-null result from findMapCollision, called with the map
	 * layer and 3, as blocked.
	 */
	public final int[] getBounds() {
		int[] b = findMapCollision(stage.getMapLayer(), 3);
		return b;
	}

	public final void onUpdate() {
		
		tickCount++;

		// In each moving type, contact with the player freezes the NPC and re-syncs lastX/lastY.
		// Without contact, state 5 is set first, and the movement step may replace it with 4 while
		// waiting. State 6 is set only when talk ids exist and the state is not already 6.
		switch (this.moveType) {  
			case 0://站着
				if (collidesWith(stage.player)) { 
					playerNear = true;
					if (talkIds != null && this.actionState != 6) {
						setActionState((byte) 6);
					}				
				} else { 
					setActionState((byte) 4);
					playerNear = false; 
				}
			break;
			case 1:// 【移动】
				if (collidesWith(stage.player)) { 
					playerNear = true;
					if (talkIds != null && this.actionState != 6) {
						setActionState((byte) 6);
					}
				
					this.lastX = posX;
					this.lastY = posY;
				} else { 
					playerNear = false; 
					setActionState((byte) 5);
					stepPath();
				}
				
			break;
			case 2://【游荡】
				if (collidesWith(stage.player)) { 
					playerNear = true;
					if (talkIds != null &&  this.actionState != 6) {
						setActionState((byte) 6);
					}
			
					this.lastX = posX;
					this.lastY = posY;
				} else { 
					playerNear = false; 
					setActionState((byte) 5);
					wander();
				}				
			break;
			case 5:
				Logger.log("ldlldflkfldlk");
			break;
			
		}
	}

	

	public final void setVisible(boolean isShow) {
		this.visible = isShow;
	}

	public final int getId() {
		
		return this.npcId;
	}
	
	public final void paintFace(Graphics g) {		
		if(stage.state != 2) {
			super.paintFace(g);
		}	
	}
}
