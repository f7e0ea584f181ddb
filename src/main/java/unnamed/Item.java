/*
 * Adds slot (2 by default), count, weight and level2 to ItemBase; isEquippable accepts only level2
 * values of 0, 2, 4 or 6.
 */
package unnamed;

public abstract class Item extends ItemBase {
    public byte slot;
    public int level2;
    public int count;
    public int weight;
    
    public Item() {
        this.slot = 2;
    }
    
    public abstract Item withCount(final int count);
    
    public abstract String getName();
    
    public final boolean isEquippable() {
        return this.level2 == 0 || this.level2 == 2 || this.level2 == 4 || this.level2 == 6;
    }
}
