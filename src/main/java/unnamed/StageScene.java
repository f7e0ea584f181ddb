/*
 * Runs the map-walking screen. enter builds it in three steps: first party and entities, then the
 * map and its stage variant, then sprite registration and enemies. After that, update advances
 * NPCs, the player, switch points, enemies or a playing film each frame, and paint draws the map
 * with whichever overlay is active. Key input goes first to an open menu, then to a running talk,
 * and otherwise to the handler for the current state. Static fields such as the camera, saved
 * position, map id and stage variant outlive the instance, so release can record where the player
 * stood and the next enter restores it. All camera math assumes a 240x320 viewport.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScene implements GameState, SceneView, TaskController, InputHandler, CellListener {

	/**
	 * 1 is walking on the map, 2 is the MainScreen dialog and 3 is film playback. The same values
	 * are used by keyPressed, update, paint and setState.
	 */
	public int state = 1;
	/**
	 * Set by openMenu and cleared by closeMenu and startTalk; while true, menu.keyPressed receives
	 * every key and the talk layer is not painted.
	 */
	public boolean menuOpen;
	/**
	 * Set by startTalk and cleared by endTalk; while true, enemies stop updating and paint draws
	 * the talk overlay.
	 */
	public boolean talking;
	public static boolean showHud = true;
	public GameMap map;
	public Logger game;
	/**
	 * Selects the NPC, switch-point and enemy data to load, and the "w" and "f" keys that
	 * loadStage reads from mapinfo.txt.
	 */
	public static int mapId = 5;
	/**
	 * Top-left corner of the 240x320 viewport in map pixels, handed to scene.setViewOffset on
	 * every paint.
	 */
	public static int cameraX,cameraY;
	public NpcWalker player;
	public SwitchPoint[] switchPoints;
	public Npc[] npcs;
	/**
	 * Written by release and read by restorePlayer in the next enter; a savedX of 0 counts as
	 * nothing saved.
	 */
	public static int savedX,savedY,savedFace;
	private StageAdvancer filmController;
	private LayerController filmManager;
	private TalkDialog talkManager;
	public static int mapStage;
	public static int randomState;
	public static int lastStage;
	/**
	 * Wraps after 500; both update and paintFilm use it so that animation frames advance only
	 * every third tick.
	 */
	private int frameCounter;
	private Enemy[] enemies;
	/**
	 * Picks one of the three patterns paintFade draws: 0 is shrinking squares, 1 is vertical
	 * strips, 2 is horizontal strips.
	 */
	private int fadeType;
	private boolean fading = true;
	/**
	 * Incremented by update in states 1 and 3 while fading is true; paintFade resets it to 0 once
	 * it reaches 8.
	 */
	private int fadeStep;
	private Image wordsImage;
	private MainScreen dialog;
	/**
	 * While true, the player neither updates nor takes keys, switch points neither act nor trigger
	 * on touch, and playerInFilmRect returns false for any film with a rect.
	 */
	public static boolean frozen;
	public Scene scene;
	public TaskView menu;
	/**
	 * Set to 3 by onTalkEnd when a MainScreen dialog opens from inside a film; resumeScene then
	 * goes back to film state and resets it to -1.
	 */
	public static int pendingReturn;
	
	/**
	 * Counts paintFade calls. The first 9 calls paint the screen black, and the talk layer is
	 * drawn only once the count passes 16.
	 */
	public int fadeTicks;

	public StageScene(Logger game) {
		this.game = game;
	}
	
	/**
	 * Because 0 means "nothing saved", a player saved at x 0 is not moved back; release zeroes the
	 * values when no game has started.
	 */
	public final void restorePlayer(){
			if(savedX!=0){
				player.setPosition(savedX,savedY);
				player.setDirection(savedFace);
				player.setActionState((byte)4);
			}
		}
	
	/**
	 * Centres the camera on the walker, then clamps it to the map. Example: a walker at (400,500)
	 * on a 640x960 map gives (280,340), which is already inside the bounds. The check-and-clamp
	 * sequence runs twice, and the second clamp has the final word.
	 */
	public final void centerCamera(NpcWalker n) {
		// An invisible walker leaves the camera where it is.
		if( !n.visible ) {
			return;
		}
		cameraX = n.posX - 120;
		cameraY = n.posY - 160;

		if ( (n.posX + n.getWidth() ) > (cameraX + 240) ) {
			cameraX = n.posX - 120;
		}
		if ( (n.posY + n.getHeight() ) > (cameraY + 320) ) {
			cameraY = n.posY - 160;
		}

		// A map narrower than the screen gets a negative offset that centres it: a width of 200
		// gives (200-240)>>1 = -20.
		if (240 > map.pixelWidth) {
			cameraX = (map.pixelWidth - 240) >> 1;
		} else {
			if (cameraX < 0) {
				cameraX = 0;
			}
			if ((cameraX + 240) > map.pixelWidth) {
				cameraX = (map.pixelWidth - 240);
			}
		}
		if (320 > map.pixelHeight) {
			cameraY = (map.pixelHeight - 320) >> 1;
		} else {
			if (cameraY < 0) {
				cameraY = 0;
			}
			if ((cameraY + 320) > map.pixelHeight) {
				cameraY = (map.pixelHeight - 320);
			}
		}

		// Second round: a walker whose edge still lies past the view is recentred and then clamped
		// again.
		if ( (n.posX + n.getWidth() ) > (cameraX + 240) ) {
			cameraX = n.posX - 120;
		}
		if ( (n.posY + n.getHeight() ) > (cameraY + 320) ) {
			cameraY = n.posY - 160;
		}
		if (240 > map.pixelWidth) {
			cameraX = (map.pixelWidth - 240) >> 1;
		} else {
			if (cameraX < 0) {
				cameraX = 0;
			}
			if ((cameraX + 240) > map.pixelWidth) {
				cameraX = (map.pixelWidth - 240);
			}
		}
		if (320 > map.pixelHeight) {
			cameraY = (map.pixelHeight - 320) >> 1;
			return;
		} else {
			if (cameraY < 0) {
				cameraY = 0;
			}
			if ((cameraY + 320) > map.pixelHeight) {
				cameraY = (map.pixelHeight - 320);
			}
		}
	}

	/**
	 * Clamps an axis only when the map is larger than the screen on that axis. Example: on a
	 * 200-pixel-wide map, 200-240 = -40 is not above 0, so any x is kept as given.
	 */
	public final void setCamera(int x, int y) {
		cameraX = x;
		if (cameraX < 0 && (map.pixelWidth - 240 > 0)) {
			cameraX = 0;
		}
		if (cameraX > (map.pixelWidth - 240) &&
			(map.pixelWidth - 240 > 0)) {
			cameraX = map.pixelWidth - 240;
		}
		cameraY = y;
		if (cameraY < 0 && (map.pixelHeight - 320 > 0)) {
			cameraY = 0;
		}
		if (cameraY > (map.pixelHeight - 320) &&
			(map.pixelHeight - 320 > 0)) {
			cameraY = map.pixelHeight - 320;
		}
	}

	/**
	 * Moves only while the camera is short of the far edge or moving back, and setCamera then
	 * trims any overshoot. Example: a 640-wide map, cameraX 390 and speed 20 give 410, which is
	 * clamped to 400.
	 */
	public final void scroll(int speedX, int speedY) {
		if ( cameraX < (map.pixelWidth - 240) || speedX < 0) {
			cameraX += speedX;
			if (cameraX < 0) {
				cameraX = 0;
			}
		}
		if ( cameraY < (map.pixelHeight - 320) || speedY < 0) {
			cameraY += speedY;
			if (cameraY < 0) {
				cameraY = 0;
			}
		}
		setCamera(cameraX, cameraY);
	}

	/**
	 * Called with steps 0, 1 and 2 in that order and returns true once loading is done. The order
	 * matters: step 1 needs the player from step 0, and step 2 needs map.tiles from step 1.
	 */
	public final boolean enter(int step) {
		switch (step) {
			case 0:
				{
					// A pending save request loads that slot; otherwise a new game starts (or, once
					// a game runs, its party is rebuilt). The flags are set so that release() keeps
					// the player position.
					if (Logger.loadRequested) {
						game.loadState(this);
						Logger.loadSettings();
						Logger.gameStarted = true;
						Logger.loadRequested = false;
					} else {
						game.initGame(this);
					}
					// The leader has to be fetched before restorePlayer here and before
					// centerCamera in step 1.
					player = game.party.getLeader();

					restorePlayer();//restore the saved player pos

					npcs = Npc.loadNpcs(this,mapId);
					filmController = new StageAdvancer(this);
					filmController.controller = this;
					// Maps 0x24 and 0x25 load switch points with their own images; every other map
					// shares point.png.
					if (mapId == 0x24 || mapId == 0x25) {
						switchPoints = SwitchPoint.loadSwitchPointsWithImages(this,mapId);
					} else{
						switchPoints = SwitchPoint.loadSwitchPoints(this,GameUtil.loadImage("/res/map/misc/point.png"),mapId);
					}

					for (int i = 0; i < switchPoints.length; i++) {
						switchPoints[i].scene = this;
					}

					wordsImage = GameUtil.loadImage("/res/ui/words.png");
					return false;
				}

			case 1:
				scene = new Scene();
				map = GameMap.load(mapId, scene);

				// Runs after GameMap.load because hideAnimals reads map.sprites.
				loadStage();

				centerCamera(player);//move camera
				return false;
			case 2:
				{
					// Sprites are added to the tile layer before scene.setTiles hands that layer
					// to the scene.
					map.tiles.addSpriteDefault(player);

					if (npcs != null) {
						for (int i = 0; i < npcs.length; i++) {
							map.tiles.addSpriteDefault(npcs[i]);
						}
					}
					if (switchPoints != null) {
						for (int i = 0; i < switchPoints.length; i++) {
							map.tiles.addSpriteDefault(switchPoints[i]);
						}
					}
					scene.setTiles(map.tiles);
					enemies = Enemy.loadEnemies(this, mapId);

					if (enemies != null) {
						for (int i = 0; i < enemies.length; i++) {
							// Enemies whose stateFlags entry is 1 start hidden but are still added
							// to the scene, because update re-checks the flag every frame.
							if (game.stateFlags[enemies[i].flagIndex] == 1) {
								enemies[i].setVisible(false);
							}
							scene.addEnemy(enemies[i]);
						}
					}

					fadeType = GameUtil.randomBelow(3);

					if(Logger.musicEnabled)
						GameView.playMusic("/res/map.mid");
					return true;
				}
			default:
				return true;
		}
	}

	/**
	 * Returns true only when the menu, the talk, an NPC or a switch point reports that it consumed
	 * the key.
	 */
	public final boolean keyPressed(int key) {
		if(menuOpen){
			return menu.keyPressed(key);
		}
		if(talking  && talkManager != null ){
			return talkManager.keyPressed(key);
		}
		switch(state){
			case 1:
				switch (key) {
					// In walking state, key 11 is dropped before the player sees it.
					case 11:
						return false;
					case 12:
						GameView.setAllEnabled(true);
						break;
					// Key 17 opens the MainScreen dialog with value 0, and the same key is still
					// offered to the player below.
					case 17:
						setState(2, 0);
						break;
				}
				// When the player consumes the key, the method returns false. Otherwise, or when
				// frozen, the key goes to visible NPCs and then to switch points in array order,
				// and the first one to accept it stops the search.
				if( !frozen && player.keyPressed(key) ){
					Logger.log("state" + state);
					return false;
				}else {
					if (npcs != null) {
						for (int i = 0; i < npcs.length; i++) {
							if (npcs[i] != null && npcs[i].visible && npcs[i].keyPressed(key)) {
								return true;
							}
						}
					}
					if (switchPoints != null) {
						for (int i = 0; i < switchPoints.length; i++) {
							if (switchPoints[i] != null && switchPoints[i].visible && !
								frozen && switchPoints[i].onAction(key, player)) {
								return true;
							}
						}
					}
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.keyPressed(key);
				}
				break;
			case 3:
				filmManager.onKey(key);
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Only the player in walking state and the dialog in state 2 get key releases; the result is
	 * always false.
	 */
	public final boolean keyReleased(int key) {

		switch(state){
			case 1:
				if( !frozen && player.keyReleased(key) ){
					return false;
				}
				break;
			case 2:
				if (dialog != null) {
					dialog.keyReleased(key);
				}
				break;
			default:
				break;
		}
		return false;
	}

	public final boolean pointerPressed(int x, int y) {
		return false;
	}

    public final void update(){
	    	// The counter runs from 0 to 500 and wraps. NPC nextFrame() runs only on frames where the
	    	// counter is divisible by 3.
	    	if(frameCounter>=500){
	    		frameCounter = 0;
	    	}else{
	    	frameCounter++;
	    	}
		// The animation frame advances every third tick, while update below runs every tick for
		// visible NPCs.
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				  if(frameCounter%3==0)
					  npcs[i].nextFrame();
			}
		}
		if(!frozen && player != null){
			player.update();
		}
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				if (npcs[i] != null && npcs[i].visible) {
					npcs[i].update();
				}
			}
		}
		if (menuOpen) {
			menu.update();
		}

		switch (state) {
			case 1:
				// The film controller advances only while a film is current; a
				// NullPointerException thrown inside is caught and ignored, so the rest of the
				// frame still runs.
				try{
				if(NpcWalker.currentFilm!=null){
					filmController.advance(); //advance the animation
				}
				}catch(NullPointerException ex){
				}
				if (fading) {
					fadeStep++;
				}
				// The first switch point whose onTouch returns true ends the frame, so enemies are
				// not updated on that tick.
				for (int i = 0; i < switchPoints.length; i++) {
					if (!frozen && switchPoints[i].onTouch(player)) {
						return;
					}
				}
				// Enemies pause while a menu or talk is open; otherwise their visibility follows
				// stateFlags each tick.
				if (enemies != null && !menuOpen && !talking) {
					for (int i = 0; i < enemies.length; i++) {
						if (game.stateFlags[enemies[i].flagIndex] == 1) {
							enemies[i].setVisible(false);
						} else {
							enemies[i].setVisible(true);
							enemies[i].update();
						}
					}
				}
				break;
			// During a film, switch points only animate, every enemy is hidden, and the
			// LayerController drives the rest. State 2 runs no case here.
			case 3:
				for (int i = 0; i < switchPoints.length; i++) {
					switchPoints[i].nextFrame();
				}
				if (enemies != null) {
					for (int i = 0; i < enemies.length; i++) {
						enemies[i].setVisible(false);
					}
				}				
				if (fading) {
					fadeStep++;
				}
				filmManager.update();
				break;
		}
	}
	

	public final TileMap getMapLayer() {
		return map.tiles;
	}

	/**
	 * Clears the screen, draws the layers for the current state, and puts an open menu on top; the
	 * early return means the talk layer is never drawn while a menu is open.
	 */
	public final void paint(Graphics g) {
		GameUtil.fillScreen(g,0);

		switch(state){
			case 1:
				paintMap(g);
				paintFade(g);
				break;
			case 2:
				paintMap(g);
				if (dialog != null) {
					dialog.paint(g);
				}
				break;
			case 3:
				paintMap(g);
				paintFade(g);
				if (filmManager != null) {
					filmManager.paint(g);
				}
				break;
		}

		if (menuOpen) {
			menu.paint(g);

			// 显示_sideEffect及显示_frontEffect及_backEffect图片
			if (filmManager != null && NpcWalker.currentFilm != null &&
				NpcWalker.currentFilm.scriptId == 2) {
				if (filmManager.script.weather != null) { //显示_sideEffect图片
					filmManager.script.weather.stepForward();
				}
				if (filmManager.script.layerForeground != null) { //前景效果
					filmManager.script.layerForeground.stepForward();
				}
				if (filmManager.script.layerBackground != null) { //背景效果
					filmManager.script.layerBackground.stepForward();
				}
			}
			return;
		}

		if (talking) {
			// fadeTicks rises only through paintFade, which runs in states 1 and 3, so the talk
			// appears after at least 17 such paints.
			if (fadeTicks > 0x10) {
				paintFilm(g);
				if (talkManager != null) {
					talkManager.paint(g);
				}
			}
		}
	}

	/**
	 * Draw order sets the layering: scene, switch-point labels, NPC faces, words banner, player,
	 * and then the map-name panel when showHud is on.
	 */
	private final void paintMap(Graphics g) {

		scene.setViewOffset(cameraX, cameraY);
		scene.paint(g);
		//draw switch points next
		if (switchPoints != null) {
			for (int i = 0; i < switchPoints.length; i++) {
				if (switchPoints[i] != null && switchPoints[i].visible) {
					switchPoints[i].paintLabel(g);
				}
			}
		}
		if (npcs != null) {
			for (int i = 0; i < npcs.length; i++) {
				if (npcs[i] != null && npcs[i].visible) {
					npcs[i].paintFace(g);

				}
			}
		}
		// Draws the top half of words.png at the bottom of the screen; anchor 0 counts as TOP|LEFT
		// in MIDP. Example: an image 40 pixels tall puts rows 0 to 19 at y 300.
		if (state != 3&&!talking&&!menuOpen) {
			g.drawRegion(wordsImage,0,0,wordsImage.getWidth(),
				wordsImage.getHeight() / 2,0,0,320 -
				wordsImage.getHeight() / 2,0);
		}

		player.paintFace(g);

		if (showHud) {
			Logger.frame.drawTextPanel(g,map.getName(),0,0,0xffffff);
		}
	}

	/**
	 * Film NPCs are animated on every third tick, but those with ids in the listed set are not
	 * drawn. Script walkers are then painted, and the layers are stepped by scriptId: 1 steps top,
	 * bottom and overlay; 2 steps weather, foreground and background; 15 steps overlay, then top
	 * and bottom.
	 */
	public final void paintFilm(Graphics g) {

		if (filmManager != null && !filmManager.script.sprites.isEmpty()) {
			for (int i = 0;
				 i < filmManager.script.sprites.size(); i++) {
				 
				   if(frameCounter%3==0)
				    ((Npc)filmManager.script.sprites.elementAt(i)).nextFrame();
				    
				int id;
				if ((id = ((Npc)filmManager.script.sprites.elementAt(i)).getId()) !=
					7 && id != 8 && id != 0x13 && id != 0x16 && id != 28 && id != 29 &&
					id != 32 && id != 33) {
					((Npc)filmManager.script.sprites.elementAt(i)).paintFace(g);
				}
			}
		}

		if (filmManager != null) {
			for (int i = 0;
				 i < filmManager.script.scriptSprites.length; i++) {
				if (filmManager.script.scriptSprites[i] != null) {
					filmManager.script.scriptSprites[i].paintFace(g);
				}
			}
		}

		if (filmManager != null && NpcWalker.currentFilm != null && NpcWalker.currentFilm.scriptId == 1) {
			if (filmManager.script.topLayer != null) {
				filmManager.script.topLayer.stepForward();
			}
			if (filmManager.script.bottomLayer != null) {
				filmManager.script.bottomLayer.stepForward();
			}
		}
		if (filmManager != null && NpcWalker.currentFilm != null &&
			(NpcWalker.currentFilm.scriptId == 15 ||
			 NpcWalker.currentFilm.scriptId == 1)) {
			if (filmManager.script.overlay != null) {
				filmManager.script.overlay.stepForward();
			}
		}
		if (filmManager != null && NpcWalker.currentFilm != null && NpcWalker.currentFilm.scriptId == 2) {
			if (filmManager.script.weather != null) {
				filmManager.script.weather.stepForward();
			}
			if (filmManager.script.layerForeground != null) {
				filmManager.script.layerForeground.stepForward();
			}
			if (filmManager.script.layerBackground != null) {
				filmManager.script.layerBackground.stepForward();
			}

		}
		if (filmManager != null && NpcWalker.currentFilm != null &&
			NpcWalker.currentFilm.scriptId == 15) {
			if (filmManager.script.topLayer != null) {
				filmManager.script.topLayer.stepForward();
			}
			if (filmManager.script.bottomLayer != null) {
				filmManager.script.bottomLayer.stepForward();
			}
		}


	}
	
    public final int getMapWidth() {
        return this.map.pixelWidth;
    }

    public final int getMapHeight() {
        return this.map.pixelHeight;
    }
	
	/**
	 * Three cases: with no game started, the saved position and camera are zeroed; with gameStage
	 * other than 3, the player's position and facing are saved; otherwise the previous saved
	 * values stay as they are.
	 */
	public final void release() {
		if (!Logger.gameStarted) {
			savedY = savedX = savedFace = cameraY = cameraX = 0;
		} else if (GameView.gameStage != 3) {
			savedX = player.posX;
			savedY = player.posY;
			savedFace = player.direction;
		}
		GameView.stopMusic();
		game.party.releaseUnits();
		scene = null;

		System.gc();
	}

	public final void changeMap() {
		game.changeMap();
	}

	/**
	 * Only the first call creates a menu. A later call while one is open ignores the dialog
	 * argument, but still turns key polling off.
	 */
	public final void openMenu(DialogData dialog) {
		if (menu == null) {
			menu = new TaskView();
			menu.start(dialog);
			menu.controller = this;
			menuOpen = true;
		}
		GameView.setKeyPollEnabled(false);
	}

	public final void openMenuWithArgs(String[] strings) {
		DialogData dialog = new DialogData();
		dialog.labels = strings;
		openMenu(dialog);
	}

	public final void runTask() {
		closeMenu();
	}

	/**
	 * Id 1000 always refers to the player, and so does an id equal to the player's getId().
	 * Types 0 to 2 search only the map NPCs. Types 3 and 4 also set every matching film NPC and
	 * walker while a film plays.
	 */
	public final void showFace(int id, int face, int type) {

		switch(type){
			case 0:
			case 1:
			case 2:

				if(id==1000){
					player.setFace(true,face);
					return;
				}

				if(player.getId()==id){
					player.setFace(true,face);
					return;
				}
				if (npcs != null) {
					for (int i = 0; i < npcs.length; i++) {
						if (npcs[i] != null && npcs[i].visible
							&& npcs[i].getId() == id) {
							npcs[i].setFace(true,face);
							return;
						}
					}
				}
				break;
			case 3:
			case 4:
				if(id==1000){
					player.setFace(true,face);
					return;
				}

				if(player.getId()==id){
					player.setFace(true,face);
					return;
				}
				// Every film sprite and walker with a matching id gets the face, not just the
				// first one found.
				if (filmManager != null) {
				Vector list = filmManager.script.sprites;
				NpcWalker[] walkers = filmManager.script.scriptSprites;

				for (int i = 0; i < list.size(); i++) {
					if (((Npc)list.elementAt(i)).
						getId() ==
						id) {
						((Npc)list.elementAt(i)).
							setFace(true,face);
					}
				}


				for (int i = 0; i < walkers.length; i++) {
					if (walkers[i] != null && walkers[i].getId()==id) {
						walkers[i].setFace(true,face);
					}
				}
				}

				// Types 3 and 4 then also set the first visible map NPC that matches. A type
				// outside 0 to 4 changes nothing.
				if (npcs != null) {
					for (int i = 0; i < npcs.length; i++) {
						if (npcs[i] != null && npcs[i].visible
							&& npcs[i].getId() == id) {
							npcs[i].setFace(true,face);
							return;
						}
					}
				}
		}
	}
 	
	/**
	 * Unlike showFace, matching the player or a map NPC does not stop the film NPCs and
	 * walkers from being reset too.
	 */
	public final void hideFace(int id) {
		Logger.log("npcID" + id + "faceType");
 		// Id 1000 returns at once, so the film lists are left untouched.
 		if(id==1000){
 			player.setFace(false,0);
 			return;
 		}		
 		
		if(player.getId()==id){
			player.setFace(false,0);
		} else if (npcs != null) {
            for (int i = 0; i < npcs.length; i++) {
                if (npcs[i] != null && npcs[i].visible && npcs[i].getId() == id) {
                    npcs[i].setFace(false,0);
                    // A matching map NPC returns here, so film sprites with the same id keep their
                    // face.
                    return;
                }
            }
        }
		if(filmManager!=null){
			Vector list = filmManager.script.sprites;
			NpcWalker[] walkers = filmManager.script.scriptSprites;

			for (int i = 0; i < list.size(); i++) {
				if (((Npc)list.elementAt(i)).
					getId() ==
					id) {
					((Npc)list.elementAt(i)).
						setFace(false,0);
				}
			}
			for (int i = 0; i < walkers.length; i++) {
				if (walkers[i] != null && walkers[i].getId()==id) {
					walkers[i].setFace(false,0);
				}
			}
		}
	}

	/**
	 * False when no film is current; otherwise true when the film's scene id equals mapId or is 0.
	 */
	public final boolean filmSceneMatches() {
		if (NpcWalker.currentFilm == null) {} else if (mapId ==
			NpcWalker.currentFilm.senceId) {
			return true;
		}

		if (NpcWalker.currentFilm == null) {} else if (NpcWalker.currentFilm.senceId ==
				0) {
				return true;
		}

		return false;
	}

	/**
	 * Uses strict bounds and the non-short-circuit &. Example: with rect {10,20,100,200}, a player
	 * at (50,100) is inside, but one at (10,100) is not, because the edge is excluded.
	 */
	public final boolean playerInFilmRect() {

		if (NpcWalker.currentFilm != null) {
			if (NpcWalker.currentFilm.rect == null) {
				return true;
			} else if (frozen) {
				return false;
			}
			if ((player.posX >
				 NpcWalker.currentFilm.rect[0]) &
				(player.posX <
				 NpcWalker.currentFilm.rect[2]) &
				(player.posY >
				 NpcWalker.currentFilm.rect[1]) &
				(player.posY <
				 NpcWalker.currentFilm.rect[3])) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when no film is current or the film's level is 0; otherwise the leader's level must be
	 * at least the film's. Example: a film level of 5 with a leader at level 4 gives false.
	 */
	public final boolean filmLevelReached() {

		if (NpcWalker.currentFilm!= null) {
			if (NpcWalker.currentFilm.level == 0) {
				return true;
			} else if (player.npcData.getLevel() <
					   NpcWalker.currentFilm.level) {
				return false;
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * True when missionId is 0 or equals NpcWalker.missionId.
	 */
	public final boolean missionMatches() {
		// Returns false when no film is current.
		if (NpcWalker.currentFilm == null) {
		} else if (NpcWalker.missionId ==
			NpcWalker.currentFilm.missionId) {
			return true;
		}

		if (NpcWalker.currentFilm == null) {
		} else if (NpcWalker.currentFilm.missionId ==
				0) {
				return true;
		}

		return false;
	}

	public final boolean isRight() {
		return true;
	}

	/**
	 * Releases the dialog and chooses the next state: film state when pendingReturn is 3 (which is
	 * then reset) or ActionData.type is 3, walking state otherwise. Input and key polling are then
	 * turned back on.
	 */
	public final void resumeScene() {
		if (dialog != null) {
			dialog.release();
			dialog = null;
		}
		if (pendingReturn == 3) {
			setState(3, -1);
			Logger.log("return to flash");
			pendingReturn = -1;
		}
		else if(ActionData.type == 3){
			setState(3, -1);
		}
		else{
			setState(1, -1);
		}
		
		GameView.setAllEnabled(true);
		GameView.setInputEnabled(true);
		GameView.setKeyPollEnabled(true);
		Runtime.getRuntime().gc();
	}

	public final void showMessage(String[] options, byte type) {
	}

	public final void closeTask() {
		closeMenu();
	}

	public final void onSelect(int value) {
	}

	public final boolean isFire() {
		return true;
	}

	/**
	 * Only state 2 needs setup: it builds a MainScreen started from val, with input disabled while
	 * it is built. Any other state is just stored.
	 */
	public final void setState(int state, int val) {
		switch (state) {
			case 2:
				GameView.setAllEnabled(false);
				dialog = new MainScreen(this);
				dialog.startValue = val;
				dialog.switchState(val);
				GameView.setAllEnabled(true);
				break;
		}
		this.state = state;
	}

	/**
	 * Passes the current state to the TalkDialog, and closes an open menu because menu keys would
	 * otherwise take priority over the talk.
	 */
	public final void startTalk(int talkId) {
		talkManager = new TalkDialog(game);
		talkManager.owner = this;
		talkManager.enter(ActionData.parse("/res/data/talk/talk" + talkId + ".txt"),
						  state,talkId);
		talking = true;
		if (menuOpen) {
			menuOpen = false;
			if (menu != null) {
				menu.release();
				menu = null;
			}
		}
		GameView.setKeyPollEnabled(false);
	}

	/**
	 * Maps the talk result to the next state. Action 1 with id of at least 0 opens the dialog.
	 * Action 3 with a negative id resumes the film, and action 3 with a positive id opens the
	 * dialog and marks a return to the film. Action 2 with a negative id sets state 2 without
	 * building a dialog. Anything else walks; for example, action 3 with id 0 gives setState(1,0).
	 */
	public final void onTalkEnd(int action, int id) {
		if (id >= 0 && action == 1) {
			setState(2, id);
		} else if(action==3&&id<0){
			Logger.log("return flash");
			setState(3, id);
		} else if(action==3&&id>0){
			pendingReturn = 3;
			setState(2, id);
		} else if (action == 2 && id < 0) {
			state = 2;
		} else {
			setState(1, id);
		}
		
		player.setFace(false,0);
		endTalk();
		
		GameView.setKeyPollEnabled(true);
	}

	public final void endTalk() {
		if (talkManager != null) {
			talkManager.release();
			talkManager = null;
		}
		talking = false;
	}
	
	/**
	 * Builds the film layers from NpcWalker.currentFilm without changing state; update and
	 * keyPressed reach it only after setState(3, ...).
	 */
	public final void startFilm(){
		filmManager = new LayerController(this, NpcWalker.currentFilm);
	}

	/**
	 * Switches back to walking before disposing the manager; it expects a film manager to exist.
	 */
	public final void destroyFilmManager() {
	Logger.log("destoryFilmManager");
		setState(1,-1);
		filmManager.dispose();
		filmManager = null;
		System.gc();
	}

	/**
	 * Returns the first NPC with the id, visible or not; null when there are no NPCs or no match.
	 */
	public final Npc findNpc(int id) {
		if (npcs == null) {
			return null;
		}
		for (int i = 0; i < npcs.length; i++) {
			if (npcs[i].getId() == id) {
				return npcs[i];
			}
		}
		return null;
	}

	public final void closeMenu() {
		menuOpen = false;
		menu.release();
		menu = null;
		Runtime.getRuntime().gc();
		GameView.setKeyPollEnabled(true);
	}

	/**
	 * For the first 9 calls the screen is filled black, and calls 10 to 12 restart the fade. While
	 * fading, a 16x21 grid of 16-pixel cells is drawn, each inset by fadeStep on the moving sides
	 * and shrunk by 2*fadeStep. Example: at fadeStep 3, pattern 0 draws a 10x10 square offset 3
	 * pixels into each cell. At fadeStep 8 the size reaches 0, and the fade ends.
	 */
	public final void paintFade(Graphics g){
		fadeTicks++;
		int prevColor = g.getColor();
    if (fadeTicks < 10) {
				g.setColor(0x000000);
				g.fillRect(0,0,240,320);
				g.setColor(prevColor);
    }else if(fadeTicks <13){
	        fading = true;
    }
	    

        g.setColor(0);

		switch (fadeType) {
			case 0:
				if (fading) {

					int x = 0;
					int y = 0;
					for (y = 20; y >= 0; y--) {
						for (x = 15; x >= 0; x--) {
							g.fillRect(x * 16 + fadeStep, y * 16 + fadeStep, 16 - (fadeStep << 1), 16 - (fadeStep << 1));
						}
					}
					if ((fadeStep << 1) >= 16) {
						fadeStep = 0;
						fading = false;
						return;
					}
				}
				break;
			case 1:

				if (fading) {

					int x = 0;
					int y = 0;
					for (y = 20; y >= 0; y--) {
						for (x = 15; x >= 0; x--) {
							g.fillRect((x * 16) + fadeStep, y * 16, 16 - (fadeStep << 1), 320);
						}
					}
					if ((fadeStep << 1) >= 16) {
						fadeStep = 0;
						fading = false;
						return;
					}
				}
				break;
			case 2:

				if (fading) {

					int x = 0;
					int y = 0;
					for (y = 20; y >= 0; y--) {
						for (x = 15; x >= 0; x--) {
							g.fillRect(x * 16, (y * 16) + fadeStep, 240, 16 - (fadeStep << 1));
						}
					}
					if ((fadeStep << 1) >= 16) {
						fadeStep = 0;
						fading = false;
					}
				}
				break;
		}
	}

	// hides the map sprites whose element id is in the listed set
	public final void hideAnimals(){
		for(int i = 0;i < map.sprites.length;i++){
			if(map.sprites[i]!=null){
				switch(map.sprites[i].elementId){
					case 0:
					case 6:
					case 9:
					case 10:
					case 11:
					case 12:
						map.sprites[i].setVisible(false);
						break;
				}
			}
		}
	}


	/**
	 * Rolls the random state, then looks up the map's stage set in mapinfo.txt. Set 0 always uses
	 * the base stage; set 1 varies between sub stages 1 and 2, set 2 between sub stages 3 and 4.
	 * State 1 picks the first sub stage, and state 2 picks the first when the map is currently on
	 * the base stage and the second otherwise. Example: set 2, state 2 and a previous mapStage of
	 * 1004 give 1005. Any variant records lastStage and hides the listed sprites.
	 */
	public final void loadStage(){
		rollRandomState();

		DataFile mapInfo = DataFile.open("/res/data/mapinfo.txt");

		int stageSet = mapInfo.getInt("w" + mapId);
		switch(stageSet){
			case 0:
				mapStage = STATIC_CUR_STAGE;
				break;
			case 1:
				switch(randomState){
					case DEFAULT_STATE:
						mapStage = STATIC_CUR_STAGE;
						break;
					case RANDOM_STATE1:
						mapStage = STATIC_SUB_STAGE1;
						lastStage = mapStage;
						hideAnimals();
						break;
					case RANDOM_STATE2:
						if(mapStage==STATIC_CUR_STAGE){
							mapStage = STATIC_SUB_STAGE1;
						}else{
							mapStage = STATIC_SUB_STAGE2;
						}
						lastStage = mapStage;
						hideAnimals();
						break;
				}
				break;
			case 2:
				switch(randomState){
					case DEFAULT_STATE:
						mapStage = STATIC_CUR_STAGE;
						break;
					case RANDOM_STATE1:
						mapStage = STATIC_SUB_STAGE3;
						lastStage = mapStage;
						hideAnimals();
						break;
					case RANDOM_STATE2:
						if(mapStage == STATIC_CUR_STAGE){
							mapStage = STATIC_SUB_STAGE3;
						}else{
							mapStage = STATIC_SUB_STAGE4;
						}
						lastStage = mapStage;
						hideAnimals();
						break;
				}
				break;
		}

		int flash = mapInfo.getInt("f" + mapId);
		if(flash==0){
			return;
		}
	}

	/**
	 * randomState is static and changes only when the roll is at most 20; otherwise the previous
	 * value carries over into loadStage.
	 */
	private final void rollRandomState(){
		int r = GameUtil.randomRange(0,100);
		if(r<=20){//20%
			randomState = GameUtil.randomRange(0,2);
		}
	}

	/**
	 * Values that loadStage stores in mapStage; the three constants below are the values
	 * randomState can take in loadStage's switch.
	 */
	private static final int STATIC_CUR_STAGE = 1000;
	static final int STATIC_SUB_STAGE1 = 1001;
	private static final int STATIC_SUB_STAGE2 = 1002;
	static final int STATIC_SUB_STAGE3 = 1004;
	private static final int STATIC_SUB_STAGE4 = 1005;

	public static final int DEFAULT_STATE = 0x00;
	public static final int RANDOM_STATE1 = 0x01;
	public static final int RANDOM_STATE2 = 0x02;

	private String[] musicFiles = new String[]{
			"",
			"houshang.bin",
			"houshang.bin",
			"houshang.bin",
			"houshang.bin",
	};

}
