package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The title's "仙路重游" list: the three save slots. Choosing a saved slot continues it through
 * the new-game path; an empty slot is refused.
 */
public final class HelpPanel {
    private String[] names;
    private int selected;

    /** Loads the slot names; there is one kind of list. */
    public final void init(int kind) {
        // Reloaded on every init, so slot names written by the in-game save list show up here.
        names = RecordStorage.loadSaveNames();
        selected = 0;
    }

    /**
     * Returns 1 when the list is left with the right soft key, 0 otherwise.
     */
    public final int handleKey(int keyCode) {
        switch (keyCode) {
            case 13:
                // Moves the highlight by one row; the last argument picks the direction.
                selected = GameUtil.wrapIndex(selected, names.length, 0);
                break;
            case 14:
                selected = GameUtil.wrapIndex(selected, names.length, 1);
                break;
            case 17:
            case 19:
                // Only a slot that loads is taken; an empty slot loads null and the list stays
                // open. State 2 hands saveSlot and loadRequested to the new-game path.
                if (RecordStorage.loadGame(selected) != null) {
                    Logger.saveSlot = selected;
                    Logger.loadRequested = true;
                    MenuScreen.state = 2;
                }
                break;
            case 18:
                return 1;
        }
        return 0;
    }

    public final void paint(Graphics g) {
        Logger.frame.drawBlackBox(g, 0, 0, 240, 320);
        Logger.frame.drawOptionMenu(g, "仙路重游", names, 120, 160, 16777215, selected);
    }
}
