package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.game.GameCanvas;

import com.MainMIDlet;

/**
 * What a player does on the phone, for tests run by OnPhone: key presses and held keys go to the
 * game's canvas, and time passes in frames of the game loop (80 ms).
 */
public final class Player {
    /**
     * Raw key codes for keyPressed, as the emulated phone sends them; hold and holdUntil take
     * GameCanvas bit masks instead.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    public static GameView view() {
        return MainMIDlet.midlet.game;
    }

    public static void press(int key) {
        view().keyPressed(key);
        // Two frames let the game loop handle the press before the caller checks state.
        frames(2);
    }

    /** Holds a direction for some frames; GameView polls the key state every frame. */
    public static void hold(int gameCanvasKey, int frames) throws Exception {
        keyState(gameCanvasKey);
        frames(frames);
        // Zero clears every key; the two extra frames let the loop see the release.
        keyState(0);
        frames(2);
    }

    /** Holds a direction until the condition holds (at most 20 s), then lets go. */
    public static boolean holdUntil(int gameCanvasKey, Condition condition) throws Exception {
        keyState(gameCanvasKey);
        boolean came = waitUntil(condition);
        keyState(0);
        return came;
    }

    private static void keyState(int keys) throws Exception {
        // Both the current and the latched state are written, so the next poll sees exactly these
        // keys and nothing left from earlier presses.
        String[] names = {"actualKeyState", "latchedKeyState"};
        for (int i = 0; i < names.length; i++) {
            Field state = GameCanvas.class.getDeclaredField(names[i]);
            state.setAccessible(true);
            state.setInt(view(), keys);
        }
    }

    public static void frames(int count) {
        try {
            Thread.sleep(80L * count);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The map scene of the running game, with the story left out (no film bound or playing);
     * starts a new game from the title when none runs.
     */
    public static StageScene inGame() {
        StageScene scene = inStory();
        // With no film bound the story does not start; a scene already in state 3 still has a film
        // manager, which is destroyed.
        NpcWalker.currentFilm = null;
        if (scene.state == 3) {
            scene.destroyFilmManager();
        }
        return scene;
    }

    /** The map scene of the running game; starts a new game from the title when none runs. */
    public static StageScene inStory() {
        // No game or no map scene yet: wait for the title menu in state 1 and take its first row
        // with FIRE.
        if (GameView.gameData == null || GameView.gameData.stageScene == null) {
            waitUntil(new Condition() {
                public boolean holds() {
                    return MenuScreen.state == 1 && GameView.currentScene instanceof MenuScreen;
                }
            });
            press(FIRE);
        }
        return sceneAfter(null);
    }

    /** Waits until a map scene other than the given one runs. */
    public static StageScene sceneAfter(final StageScene old) {
        if (!waitUntil(new Condition() {
            public boolean holds() {
                // currentScene equal to gameData means the map game is the active scene.
                return GameView.currentScene == GameView.gameData && GameView.gameData.stageScene != null
                        && GameView.gameData.stageScene != old;
            }
        })) {
            throw new AssertionError("no map scene");
        }
        // the map fades in over about 16 frames; talks are drawn only after it
        final StageScene scene = GameView.gameData.stageScene;
        waitUntil(new Condition() {
            public boolean holds() {
                return scene.fadeTicks > 16;
            }
        });
        return scene;
    }

    /** Waits up to 250 frames (20 s) for the condition, and says whether it came. */
    public static boolean waitUntil(Condition condition) {
        for (int i = 0; i < 250; i++) {
            if (condition.holds()) {
                return true;
            }
            frames(1);
        }
        // One last check after the final frame, so a condition that came during the last wait
        // still counts.
        return condition.holds();
    }
}
