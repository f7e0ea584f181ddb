package unnamed;

/**
 * Callback for changes to cells, taps, the selected index and the state.
 */
public interface CellListener {
    void onCellChange(int x, int y, int value);

    void onCellTap(int x, int y);

    void onIndexChange(int index);

    void onStateChange(int state);
}
