/*
 * An Item variant carrying defense, speed, experience and bonus stats, with a count-aware display
 * name and a copy method that swaps in a new value.
 */
package unnamed;

public final class Treasure extends Item
{
  static
  {
    String[] type = new String[]
    {
      "\u6062\u590d\u73a9\u5bb6", "\u751f\u547d\u503c", "\u5185\u529b\u503c", "%"
    };
  }
  public int defense;
  public int speed;
  public int experience;
  public int bonus;

  public final String getName()
  {
    // The value is appended after an X only when positive: title Gem with value 3 gives GemX3, and
    // value 0 gives Gem.
    return (this.title + ((this.value > 0) ? ("X" + this.value) : "")) ;
  }

  public final Item withCount(int newCount)
  {
    // Copy with value set to newCount; count is copied unchanged and category stays at the
    // constructor's 0.
    Treasure c = new Treasure();
    c.count = this.count;
    c.value = newCount;
    c.title = this.title;
    c.bonus = this.bonus;
    c.kind = this.kind;
    c.slot = this.slot;
    c.speed = this.speed;
    c.id = this.id;
    c.description = this.description;
    c.experience = this.experience;
    c.weight = this.weight;
    c.defense = this.defense;
    return c;
  }

  public Treasure()
  {
    this.bonus = 0;
    this.category = 0;
  }
}
