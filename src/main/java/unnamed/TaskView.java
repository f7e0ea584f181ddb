/*
 * Shows a dialog described by a DialogData, either one label at a time or as an option menu, and
 * reports the outcome to a TaskController. start copies the label count and mode; modes 2 and 4
 * allow moving a selection. Type 2 dialogs are driven by keys: keyPressed consumes every key and
 * calls back into the controller on confirm or cancel. Type 1 dialogs are timed: update blocks
 * input and steps to the next label every timeout milliseconds, running the task after the last
 * one. release clears the state for the next start.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TaskView implements GameState {
	private DialogData task;
	private int labelIndex;
	public int selectedIndex;
	private long lastTime;
	public int itemCount;
	public int mode;
	public TaskController controller;
	private boolean selectable;
	private int subCount;
	private int subIndex;

	/**
	 * Only modes 2 and 4 turn selection on, and only release turns it off, so start relies on
	 * release having run after the previous dialog. lastTime starts the clock for timed dialogs.
	 */
	public final void start(DialogData dialogData) {
		this.task = dialogData;
		this.itemCount = dialogData.labels.length;
		this.mode = dialogData.mode;
		switch (this.mode) {
			case 2: {
				this.selectable = true;
				break;
			}
			case 4: {
				this.selectable = true;
				break;
			}
		}
		this.lastTime = System.currentTimeMillis();
	}

	public final boolean enter(final int step) {
		return false;
	}

	public final boolean keyPressed(final int keyCode) {
		// A type 2 dialog swallows every key, returning true even for keys it ignores, so nothing
		// beneath it reacts while it is open.
		if (this.task.type == 2) {
			switch (keyCode) {
				case 14: {
					if (this.selectable) {
						this.selectedIndex = GameUtil.wrapIndex(this.selectedIndex, this.itemCount, 1);
						Logger.log("itemindex:" + this.selectedIndex);
						return true;
					}
					break;
				}
				case 13: {
					if (this.selectable) {
						this.selectedIndex = GameUtil.wrapIndex(this.selectedIndex, this.itemCount, 0);
						return true;
					}
					break;
				}
				case 18: {
					switch (this.mode) {
						case 2: {
							Logger.log("end index:" + this.selectedIndex);
							this.controller.closeTask();
							break;
						}
						case 4: {
							this.controller.closeTask();
							break;
						}
					}
					return true;
				}
				// Confirm: mode 1 runs the task only after the last label, mode 2 runs it at once,
				// and mode 4 passes the value paired with the selected label.
				case 19: {
					switch (this.mode) {
						case 1: {
							if (this.advance()) {
								this.controller.runTask();
							}
							return true;
						}
						case 2: {
							this.controller.runTask();
							return true;
						}
						case 4: {
							this.controller.onSelect(this.task.values[this.selectedIndex]);
							return true;
						}
					}
					break;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Steps through a label's sub-pages first, then moves to the next label. Returns true once it
	 * passes the last label: labelIndex 2 of 3 becomes 3 and returns true.
	 */
	private boolean advance() {
		if (this.subCount > 1 && this.subIndex + 1 < this.subCount) {
			++this.subIndex;
			return false;
		}
		this.subIndex = (this.subCount = 0);
		++this.labelIndex;
		if (this.labelIndex >= this.itemCount) {
			return true;
		}
		return false;
	}

	public final boolean keyReleased(final int keyCode) {
		return false;
	}

	public final boolean pointerPressed(final int x, final int y) {
		return false;
	}

	public final void update() {
		if (this.task.type == 1) {
			GameView.setInputEnabled(false);
			GameView.setKeyPollEnabled(false);
			// lastTime is reset at each step, so every label gets a full timeout. Input is turned
			// back on only once the last label has passed.
			if (System.currentTimeMillis() - this.lastTime > this.task.timeout) {
				this.lastTime = System.currentTimeMillis();
				if (this.advance()) {
					this.controller.runTask();
					GameView.setInputEnabled(true);
					GameView.setKeyPollEnabled(true);
				}
			}
		}
	}

	public final void paint(final Graphics graphics) {
		switch (this.mode) {
			case 1: {
				this.paintSingle(graphics);
				break;
			}
			case 2: {
				this.paintChoice(graphics);
				break;
			}
			case 4: {
				this.paintSelectTask(graphics);
				break;
			}
		}
	}

	private void paintSingle(final Graphics graphics) {
		// labelIndex stays below itemCount while painting, since the task runs as soon as it reaches
		// itemCount.
		Logger.frame.drawWrappedText(graphics, this.task.labels[this.labelIndex], 120, 160, 150, 16777215);
	}

	private void paintChoice(final Graphics graphics) {
		Logger.frame.drawOptionMenu(graphics, null, this.task.labels, 120, 160, 16777215, this.selectedIndex);
	}

	private void paintSelectTask(final Graphics graphics) {
		Logger.frame.drawOptionMenu(graphics, "\u9009\u62e9\u4efb\u52a1", this.task.labels, 120, 160, 16777215, this.selectedIndex);
	}

	/**
	 * Resets every counter and turns selection off, so a mode 1 dialog started next does not
	 * inherit a selectable state.
	 */
	public final void release() {
		this.task = null;
		this.selectedIndex = (this.subIndex = (this.subCount = (this.labelIndex = 0)));
		this.selectable = false;
	}
}
