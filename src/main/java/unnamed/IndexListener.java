/*
 * Single callback that hands the implementer a selected int index.
 */
package unnamed;

public interface IndexListener {
    void onIndexSelected(int index);
}
