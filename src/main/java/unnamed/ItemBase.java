/*
 * Holds the data shared by all items; color starts at 16777215, the RGB value for white.
 */
package unnamed;

public abstract class ItemBase {
    public int id;
    public String title;
    public String description;
    public int category;
    public byte kind;
    public int color;
    public int value;
    
    public ItemBase() {
        this.color = 16777215;
    }
}
