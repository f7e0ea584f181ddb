/*
 * Settings and labels that FightScene passes to a TaskView sub-scene.
 */
package unnamed;

public final class DialogData {
    public byte type = 2;
    public int timeout = 1000;
    public byte mode = 1;
    public int[] values;
    public String[] labels;
}
