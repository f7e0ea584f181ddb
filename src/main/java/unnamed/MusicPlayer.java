/*
 * Wraps one media Player built from a class resource: the constructor creates it, realizes it and
 * sets its loop count, play starts it and pause stops it in place. Once stop has closed it, the
 * player is null and play and pause do nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound resource through the phone's media API. Any failure means no sound.
 */
public final class MusicPlayer {
    private Player player;

    /**
     * loops is the play count, -1 for endless.
     */
    public MusicPlayer(String path, String mime, int loops) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, mime);
            player.realize();
            player.setLoopCount(loops);
        } catch (Exception e) {
            // A failed load leaves no player, so the object stays silent instead of throwing.
            player = null;
        }
    }

    public final void play() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public final void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
