/*
 * Mutable holder that pairs a text string with an x, y position.
 */
package unnamed;

public final class TextLabel {
    public String text;
    public int x;
    public int y;
}
