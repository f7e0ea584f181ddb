/*
 * Declares splitting text into a String array, a reset, and integer lookup by string key.
 */
package unnamed;

public interface StringTable {
    public String[] splitText(String text);

    public void reset();

    public int getInt(String key);
}
