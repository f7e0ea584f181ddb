package unnamed;

/**
 * The conditions a bound film waits for, and the calls that start it.
 */
public interface InputHandler {

	public boolean filmSceneMatches();

	public boolean playerInFilmRect();

	public boolean missionMatches();

	public boolean isRight();

	public boolean isFire();

	public boolean filmLevelReached();

	public void setState(int state, int value);

	public void startFilm();

}
