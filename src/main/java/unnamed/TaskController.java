/*
 * Contract of four calls: run, select an index, close, show options.
 */
package unnamed;

public interface TaskController {
    void runTask();

    void onSelect(int index);

    void closeTask();

    void showMessage(String[] options, byte type);
}
