/*
 * Drives the game canvas. A background thread repaints about every 80 ms, and each paint updates
 * currentScene, polls keys for it and draws it, or draws a pause overlay instead. A scene change
 * goes through switchScene, which builds nextScene and shows loadingScreen, and then restoreScene,
 * which installs it. The four enable flags gate input, updates, key polling and rendering between
 * those two calls. Platform key codes are mapped to the game's own codes before any scene sees
 * them.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {
   /**
    * 0 repaints on every pass, 2 ends the loop, and any other value leaves the loop idling without
    * drawing.
    */
   private static byte runState = 0;
   private static int keyStates;
   private static boolean running = true;
   private static boolean inputEnabled = true;
   private static boolean renderEnabled = true;
   private static boolean updateEnabled = true;
   private static boolean keyPollEnabled = true;
   public static int sceneId;
   /**
    * Picks the branch that sceneId 2 takes in switchScene. Values other than 1, 3 and 5 leave
    * nextScene as it was.
    */
   public static int gameStage;
   public static GameState currentScene;
   public static GameState previousScene;
   public static GameState nextScene;
   public static GameState loadingScreen;
   public static Logger gameData;
   public static MusicPlayer music = null;
   public static boolean paused = false;

   private long frameTime;

   public GameView() {
      super(false);
      ConfigParser.loadConfig("/bin/sms.txt");
      Logger.loadSettings();
      setFullScreenMode(true);
      startThread();
      currentScene = new MenuScreen();
      currentScene.enter(0);
      // Created once and reused as the interim scene by every switchScene.
      loadingScreen = new LoadingScreen();
   }

   /**
    * The name is used only when no player exists. An existing player is replayed and the argument
    * is ignored.
    */
   public static final void playMusic(String musicName) {
      if (music == null) {
         music = new MusicPlayer(musicName, "audio/midi", -1);
         music.play();
      } else {
         music.play();
      }

   }

   public static final void stopMusic() {
      if (music != null) {
         music.stop();
      }

      // Cleared so the next playMusic builds a new player from its argument.
      music = null;
   }

   /**
    * Builds the target scene into nextScene and shows loadingScreen in the meantime.
    * Only rendering is turned back on. Input, updates and polling stay off until restoreScene.
    */
   public static final void switchScene(int _sceneId) {
      // Everything is switched off first, so the old scene gets no input or updates while the new
      // one is built.
      setAllEnabled(false);
      sceneId = _sceneId;
      switch (sceneId) {
      case 1:
         nextScene = new MenuScreen();
         break;
      case 2:
         switch (gameStage) {
         case 1:
            gameData = new Logger();
            nextScene = new StageScene(gameData);
            break;
         case 3:
            // The scene that gameData returns for 2 becomes currentScene, and stageScene is
            // dropped before a new StageScene is built.
            currentScene = gameData.getScene(2);
            gameData.stageScene = null;
            nextScene = new StageScene(gameData);
            break;
         case 5:
            currentScene = gameData.getScene(3);
            gameData.fightScene = null;
            nextScene = new StageScene(gameData);
            break;
         }
         break;
      case 3:
         // The first fight creates the game data. Later fights come from the stage scene, whose
         // reference is dropped.
         if (gameData == null) {
            gameData = new Logger();
         } else {
            currentScene = gameData.getScene(2);
            gameData.stageScene = null;
         }

         nextScene = new FightScene(gameData);
      }

      // previousScene keeps the scene being left. currentScene shows loadingScreen until
      // restoreScene runs.
      previousScene = currentScene;
      currentScene = null;
      currentScene = loadingScreen;
      setRenderEnabled(true);
   }

   /**
    * When gameData exists, gameData itself becomes currentScene and is handed nextScene through
    * setScene. Otherwise nextScene is shown directly. The flags stay off during the swap and are
    * then all turned on.
    */
   public static final void restoreScene() {
      setAllEnabled(false);
      if (gameData != null) {
         currentScene = gameData;
         gameData.setScene(nextScene);
      } else {
         currentScene = nextScene;
      }

      previousScene = null;
      nextScene = null;
      // Asks for collection once the old scene references have been dropped.
      Runtime.getRuntime().gc();
      setAllEnabled(true);
   }

   public final void flushGraphics() {
      repaint(0, 0, 240, 320);
      // serviceRepaints blocks until paint returns, so the frame time measured in run includes the
      // whole update and draw.
      serviceRepaints();
   }

   public final void paint(Graphics g) {
      g.setFont(GameUtil.defaultFont);
      // Pausing the music again on every paused frame keeps it stopped however the pause was
      // entered.
      if (paused) {
         if (music != null && Logger.musicEnabled) {
            music.pause();
         }

         String pauseText = "游戏暂停中...";
         int _textWidth = g.getFont().stringWidth(pauseText);
         Logger.frame.drawBlackBox(g, 0, 0, 240, 320);
         g.setColor(16777215);
         // Subtraction binds tighter than the shift, so a text width of 100 gives x = (240 - 100)
         // / 2 = 70.
         g.drawString(pauseText, 240 - _textWidth >> 1, 160, 0);
         g.drawString("继续", 5, 320 - g.getFont().getHeight() - 5, 0);
      } else {
         // Order per frame: update the scene, poll held keys, then draw.
         if (updateEnabled) {
            currentScene.update();
         }

         pollKeys();
         if (renderEnabled) {
            currentScene.paint(g);
         }

      }
   }

   /**
    * Fixed key constants are checked first, and any other key goes to its game action. KEY_NUM5
    * and FIRE both map to 19. Keys not listed, such as KEY_NUM2, get 13 to 16 only if the device
    * gives them a direction. Anything else returns -1.
    */
   private final int mapKeyCode(int keyCode) {
      switch(keyCode) {
      case -7:
         return 18;
      case -6:
         return 17;
      case KEY_POUND:
         return 11;
      case KEY_STAR:
         return 12;
      case KEY_NUM0:
         return 1;
      case KEY_NUM1:
         return 2;
      case KEY_NUM3:
         return 4;
      case KEY_NUM5:
         return 19;
      case KEY_NUM7:
         return 8;
      case KEY_NUM9:
         return 10;
      }

      switch(this.getGameAction(keyCode)) {
      case UP:
         return 13;
      case LEFT:
         return 15;
      case RIGHT:
         return 16;
      case DOWN:
         return 14;
      case FIRE:
         return 19;
      }

      return -1;
   }

   public final void keyPressed(int keyCode) {
      if (paused) {
         // While paused, only a key that maps to 17 resumes the game, and other keys are dropped.
         if (this.mapKeyCode(keyCode) == 17) {
            resume();
         }

      } else {
         if (inputEnabled) {
            currentScene.keyPressed(this.mapKeyCode(keyCode));
         } else {
            // With input off the scene is still called, but with -1.
            currentScene.keyPressed(-1);
         }
      }
   }

   /**
    * Reports at most one held key per frame, by priority up, down, left, right, fire. -2 means
    * nothing is held, and -1 means polling is off.
    */
   public final void pollKeys() {
      if (keyPollEnabled) {
         keyStates = this.getKeyStates();
         if ((keyStates & UP_PRESSED) != 0) {
            currentScene.keyReleased(13);
         } else if ((keyStates & DOWN_PRESSED) != 0) {
            currentScene.keyReleased(14);
         } else if ((keyStates & LEFT_PRESSED) != 0) {
            currentScene.keyReleased(15);
         } else if ((keyStates & RIGHT_PRESSED) != 0) {
            currentScene.keyReleased(16);
         } else if ((keyStates & FIRE_PRESSED) != 0) {
            currentScene.keyReleased(19);
         } else {
            currentScene.keyReleased(-2);
         }
      } else {
         keyStates = 0;
         currentScene.keyReleased(-1);
      }

   }

   public final void pointerPressed(int x, int y) {
      if (inputEnabled) {
         currentScene.pointerPressed(x, y);
      } else {
         // Sent instead of the real position while input is disabled.
         currentScene.pointerPressed(0, -1);
      }

   }

   public final void run() {
      while(running) {
         long startTime = System.currentTimeMillis();
         switch(runState) {
         case 0:
            this.flushGraphics();
            break;
         case 2:
            // The loop ends after this pass.
            running = false;
         }

         this.frameTime = System.currentTimeMillis() - startTime;
         // The frame budget is 80 ms. Work taking 30 ms sleeps 50, and work over 80 ms does not
         // sleep at all.
         if (this.frameTime < 80L) {
            try {
               Thread.sleep(80L - this.frameTime);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   private final void startThread() {
      (new Thread(this)).start();
   }

   public static final void pause() {
      paused = true;
      if (music != null && Logger.musicEnabled) {
         music.pause();
      }

   }

   public static final void resume() {
      paused = false;
      if (music != null && Logger.musicEnabled) {
         music.play();
      }

   }

   public static final void exitGame() {
      // Scene work is switched off and the loop is told to end before the MIDlet is destroyed on a
      // separate thread.
      setAllEnabled(false);
      runState = 2;
      (new Thread() {
         public final void run() {
            MainMIDlet.midlet.destroyApp(false);
         }
      }).start();
   }

   /**
    * The game pauses whenever the canvas is hidden. showNotify does nothing, so the player resumes
    * with the key mapped to 17.
    */
   public final void hideNotify() {
      pause();
   }

   public final void showNotify() {
   }

   public static final void setInputEnabled(boolean enabled) {
      inputEnabled = enabled;
   }

   public static final void setRenderEnabled(boolean enabled) {
      renderEnabled = enabled;
   }

   public static final void setUpdateEnabled(boolean enabled) {
      updateEnabled = enabled;
   }

   public static final void setKeyPollEnabled(boolean enabled) {
      keyPollEnabled = enabled;
   }

   /**
    * Sets all four gates at once. switchScene and restoreScene rely on it.
    */
   public static final void setAllEnabled(boolean enabled) {
      keyPollEnabled = enabled;
      updateEnabled = enabled;
      renderEnabled = enabled;
      inputEnabled = enabled;
   }
}
