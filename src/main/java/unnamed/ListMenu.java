package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Row 3 of the in-game tab menu: the three save slots. Fire or the left soft key saves the game
 * into the highlighted slot and names it with the current time; the right soft key leaves.
 */
public final class ListMenu {
    private Logger game;
    private String[] names;
    private int selected;

    public ListMenu(Logger game, MainScreen owner) {
        this.game = game;
        names = RecordStorage.loadSaveNames();
    }

    /**
     * Highlights the given row first.
     */
    public final void select(int row) {
        // No range check: row must lie within the loaded names, or the next save fails on
        // names[selected].
        selected = row;
    }

    /**
     * Returns 1 when the list is done (saved or left), 0 otherwise.
     */
    public final int handleKey(int keyCode) {
        switch (keyCode) {
            case 13:
                selected = GameUtil.wrapIndex(selected, names.length, 0);
                return 0;
            case 14:
                selected = GameUtil.wrapIndex(selected, names.length, 1);
                return 0;
            case 17:
            case 19:
                // The game is written first. The slot then takes the current time as its name, and
                // the whole name list is stored again so the title's list shows it.
                game.saveState(selected);
                names[selected] = GameUtil.currentTimeText();
                RecordStorage.saveSaveNames(names);
                return 1;
            case 18:
                return 1;
            default:
                return 0;
        }
    }

    public final void paint(Graphics g) {
        Logger.frame.drawOptionMenu(g, "保存进度", names, 120, 160, 16777215, selected);
    }

    /**
     * Only for disposal: handleKey and paint must not run after this, since both read names.
     */
    public final void release() {
        names = null;
        game = null;
    }
}
