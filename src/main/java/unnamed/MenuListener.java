/*
 * Single-method callback interface that receives one int index through onIndexChanged.
 */
package unnamed;

public interface MenuListener {
    void onIndexChanged(int index);
}
