package unnamed;

/**
 * Callbacks for entering, selecting in and leaving a task, and showing typed choices.
 */
public interface TaskController {
    void onEnter();

    void onSelect(int index);

    void onExit();

    void showChoices(String[] options, byte type);
}
