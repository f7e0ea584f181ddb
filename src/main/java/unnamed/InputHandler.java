package unnamed;

/**
 * Polled directional and action state for one input source.
 */
public interface InputHandler {

	public boolean isUp();

	public boolean isDown();

	public boolean isLeft();

	public boolean isRight();

	public boolean isFire();

	public boolean isMenu();

	public void setPosition(int x, int y);

	public void onAction();

}
