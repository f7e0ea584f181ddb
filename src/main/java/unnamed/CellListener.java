package unnamed;

/**
 * Callbacks of a talk: a speaker's face is shown or hidden, a talk starts, and a talk ends with
 * an action.
 */
public interface CellListener {
    void showFace(int id, int face, int type);

    void onTalkEnd(int action, int id);

    void startTalk(int talkId);

    void hideFace(int id);
}
