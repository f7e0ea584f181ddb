package unnamed;

import java.util.Vector;

/**
 * Undo stack of {stepId, groupId} entries; the subclass applies each step.
 */
public abstract class StepStack implements GameState
{
  public int startValue;
  public Logger world;
  public Inventory inventory;
  public Vector entries;
  /** The sub-screen the subclass shows now. */
  public int mode;

  public abstract void enterState(int stepId, int groupId);

  public abstract void returnToMap();

  public StepStack(Logger game, int startValue)
  {
    this.startValue = startValue;
    this.world = game;
    this.inventory = game.inventory;
    // enterState runs from this constructor, before the subclass's own field initialisers, so it
    // must not rely on them.
    applyStart();
  }

  private final void applyStart()
  {
    enterState(this.startValue, 0);
  }

  public final void setState(int stepId, int groupId)
  {
    // The list is created on the first push, so onBack needs a setState first.
    if (this.entries == null)
    {
      this.entries = new Vector(1, 1);
    }
    int[] entry = new int[2];
    entry[0] = stepId;
    entry[1] = groupId;
    this.entries.addElement(entry);
  }

  public final void update()
  {
  }

  public final boolean enter(int key)
  {
    return false;
  }

  public final void onBack()
  {
    // The top entry is applied and then removed. The last remaining entry is never popped; returnToMap
    // is called instead.
    if (this.entries.size() > 1)
    {
      int[] entry = (int[]) this.entries.elementAt(this.entries.size() - 1);
      enterState(entry[0], entry[1]);
      this.entries.removeElementAt(this.entries.size() - 1);
    }
    else if (this.entries.size() == 1)
    {
      returnToMap();
    }
  }
}
