package unnamed;

/**
 * NPC that walks along a path or step by step toward a target tile.
 */
public final class NpcWalker extends NpcActor {

	/**
	 * Type codes 10, 20 and 23 map to npcType 0, 1 and 2. Any other code leaves npcType at its
	 * default of 0.
	 */
	public NpcWalker(StageScene stage, int partyId) {
		super(stage);
		switch (partyId) {
		case 10:
			npcType = 0;
			break;
		case 20:
			npcType = 1;
			break;
		case 23:
			npcType = 2;
			break;
		}
	}

	public static int missionId = 0;

	/** Resource names, indexed by npcType. */
	private final static String npcNames[] = { "bbb", "ddd", "ccc" };

	public static Film currentFilm;

	/** Current NPC type. */
	public int npcType;

	/** Loads the sprite of the current NPC type. */
	public final void loadResources() {
		String base = "/res/npc/";
		// npcType indexes npcNames, so it must stay in 0..2. Both the ".a" file and the ".png"
		// file are built from the same name.
		String spriteFile = base + npcNames[npcType] + ".a";
		String imageFile = base + npcNames[npcType] + ".png";

		loadSprite(spriteFile, imageFile);
		activate();
	}

	public final void dispose() {
		deactivate();
		SpriteLoader.clearSprite(this);
	}

	/**
	 * Tries to move in the given direction (0 down, 1 up, 2 left, 3 right)
	 * and scrolls the stage when close to the screen edge.
	 */
	public final void moveInDirection(int dir) {
		// The stage scrolls only when moveByDirection returns false. When it returns true, the
		// method returns before any scroll check.
		switch (dir) {
		case 0:
			if (moveByDirection(0))
				return;
			// The down case scrolls by moveSpeed only past the 160 threshold. The left and right
			// cases below use 120 against cameraX instead.
			if (getCenterY() - StageScene.cameraY > 160) {
				stage.scroll(0, moveSpeed);
			}
			break;
		case 1:
			if (moveByDirection(1))
				return;
			// Scrolling up or left also needs the camera to be above 0, so the view never scrolls
			// to negative coordinates.
			if (StageScene.cameraY > 0 && posY - StageScene.cameraY <= 160) {
				stage.scroll(0, -moveSpeed);
			}
			break;
		case 2:
			if (moveByDirection(2))
				return;

			if (StageScene.cameraX > 0 && posX - StageScene.cameraX <= 120) {
				stage.scroll(-moveSpeed, 0);

			}
			break;
		case 3:
			if (moveByDirection(3))
				return;
			if (getCenterX() - StageScene.cameraX > 120) {
				stage.scroll(moveSpeed, 0);
			}
			break;

		default:
			break;
		}
	}

	public final boolean enter(int inputParam) {
		return false;
	}

	public final boolean keyPressed(int key) {
		if (!enabled) {
			return false;
		}

		// Key 19 always logs the position. If the walker was waiting for a key, it also clears the
		// wait.
		if (key == 19) {
			Logger.log("getY" + posY + "getX" + posX);
		}

		boolean handled = false;
		if (waitingForKey) {
			switch (key) {
			case 19:
				waitingForKey = false;
				handled = true;
				break;
			}
		}
		// This is true only when key 19 ended a wait. Every other key is reported as not handled.
		return handled;
	}

	public final boolean pointerPressed(int x, int y) {
		return false;
	}

	public final void release() {

	}

	public final int[] getBounds() {
		return findMapCollision(stage.getMapLayer(), 3);

	}

	public final void onUpdate() {

	}

	public final int getId() {
		return npcData.id;
	}

	public NpcData npcData;

	/** Walks along the given waypoints; returns true after the last one is reached. */
	public final boolean followPath(int path[][]) {
		// An axis counts as reached once the distance on it is within moveSpeed. Horizontal moves
		// happen only while the vertical offset is already within that margin.
		if (Math.abs(posX - path[pathIndex][0]) > moveSpeed
				&& Math.abs(posY - path[pathIndex][1]) <= moveSpeed) {
			if (posX < path[pathIndex][0]) {
				direction = 3;
				moveInDirection(3);
			} else {
				direction = 2;
				moveInDirection(2);
			}
		} else if (Math.abs(posY - path[pathIndex][1]) > moveSpeed) {
			if (posY < path[pathIndex][1]) {
				direction = 0;
				moveInDirection(0);
			} else {
				direction = 1;
				moveInDirection(1);
			}
		} else {
			// With both axes within moveSpeed the current waypoint counts as reached. The walker
			// then moves on to the next waypoint, or finishes after the last one.
			if (pathIndex < path.length - 1) {
				setActionState((byte) 4);
				pathIndex++;
			} else {
				setActionState((byte) 4);
				Logger.log("printlaslflsl");
				// Reset for the next path.
				pathIndex = 0;
				return true;
			}
		}
		return false;
	}

	/** Index of the current waypoint. */
	private int pathIndex;

	private boolean waitingForKey;

	/**
	 * Moves one step toward the target tile; axisOrder 0 aligns the column first,
	 * axisOrder 1 the row first. Returns true once the target tile is reached.
	 */
	public final boolean stepToward(int curX, int curY, int targetX, int targetY,
			int axisOrder) {
		// column and row are read once, before any step is taken.
		column = getColumn();
		row = getRow();
		Logger.log(new StringBuffer().append(column).append(",").append(row).toString());

		// Only axisOrder values 0 and 1 trigger a move. Any other value just checks whether the walker
		// is on the target.
		switch (axisOrder) {
		case 0:
			if (column != targetX) {
				// A non-null getBounds means a collision on layer 3, so the walker tries a detour
				// step. Otherwise it moves straight along the axis.
				if (getBounds() != null) {
					if (curX < targetX) {
						tryHorizontalStep(targetY, 0);
					} else {
						tryHorizontalStep(targetY, 1);
					}
				} else {
					Logger.log(" 1 if");
					if (column < targetX) {
						moveAlongAxis(3);
					} else {
						moveAlongAxis(2);
					}
				}

			} else {
				if (row != targetY) {
					if (getBounds() != null) {

						if (curY > targetY) {
							tryVerticalStep(targetX, 0);
						} else {
							tryVerticalStep(targetX, 1);
						}

					} else {
						if (row < targetY)

							moveAlongAxis(0);
						else
							moveAlongAxis(1);

					}
				}
			}
			break;
		case 1:
			if (row != targetY) {
				if (getBounds() != null) {
					if (curY > targetY) {
						tryVerticalStep(targetX, 0);
					} else {
						tryVerticalStep(targetX, 1);
					}

				} else {
					Logger.log(" 1 if");
					if (row < targetY) {
						moveAlongAxis(0);
					} else {
						moveAlongAxis(1);
					}

				}
			} else {
				if (column != targetX) {
					if (getBounds() != null) {
						if (curX < targetX) {
							tryHorizontalStep(targetY, 0);
						} else {
							tryHorizontalStep(targetY, 1);
						}

					} else {
						if (column < targetX) {
							moveAlongAxis(3);
						} else {
							moveAlongAxis(2);
						}

					}
				}
			}
			break;
		}
		// This compares the column and row read before this call's step. So true comes back only
		// on a call that starts on the target tile.
		if (column == targetX && row == targetY) {
			setActionState((byte) 4);
			return true;
		}
		return false;
	}

	/**
	 * Steps vertically toward targetY, then sideways (mode 0 right, 1 left)
	 * if the tile beside is free.
	 */
	private void tryHorizontalStep(int targetY, int mode) {
		// Each branch first moves one step vertically. It then moves sideways only if there is no
		// collision and the layer-3 tile beside it is 0.
		switch (mode) {
		case 0:
			if (getRow() <= targetY) {
				moveAlongAxis(0);
				if (getBounds() != null) {
				} else if (stage.map.tiles.getTile(getColumn() + 1, getRow(),
						3) != 0) {
				} else {
					moveAlongAxis(3);
				}

			} else {
				moveAlongAxis(1);
				if (getBounds() != null) {
				} else if (stage.map.tiles.getTile(getColumn() + 1, getRow(),
						3) != 0) {
				} else {
					moveAlongAxis(3);
				}

			}
			break;
		case 1:
			if (getRow() <= targetY) {
				moveAlongAxis(0);
				if (getBounds() != null) {

				} else if (stage.map.tiles.getTile(getColumn() - 1, getRow(),
						3) != 0) {
				} else {
					moveAlongAxis(2);
				}

			} else {
				moveAlongAxis(1);
				if (getBounds() != null) {

				} else if (stage.map.tiles.getTile(getColumn() - 1, getRow(),
						3) != 0) {
				} else {
					moveAlongAxis(2);
				}

			}
			break;
		}

	}

	/**
	 * Steps horizontally relative to targetX, then up (mode 0) or down (mode 1)
	 * if the tile there is free.
	 */
	private void tryVerticalStep(int targetX, int mode) {
		// Each branch first moves one step horizontally. It then moves vertically only if there is
		// no collision and the layer-3 tile above (mode 0) or below (mode 1) is 0.
		switch (mode) {
		case 0:
			if (getColumn() <= targetX + 1) {
				moveAlongAxis(3);
				if (getBounds() != null) {
				} else if (stage.map.tiles.getTile(getColumn(), getRow() - 1,
						3) != 0) {
				} else {
					moveAlongAxis(1);
				}

			} else {
				moveAlongAxis(2);
				if (getBounds() != null) {
				} else if (stage.map.tiles.getTile(getColumn(), getRow() - 1,
						3) != 0) {
				} else {
					moveAlongAxis(1);
				}

			}
			break;
		case 1:
			if (getColumn() <= targetX + 1) {
				moveAlongAxis(3);
				if (getBounds() != null) {
				} else if (stage.map.tiles.getTile(getColumn(), getRow() + 1,
						3) != 0) {
				} else {
					moveAlongAxis(0);
				}

			} else {
				moveAlongAxis(2);
				if (getBounds() != null) {
				} else if (stage.map.tiles.getTile(getColumn(), getRow() + 1,
						3) != 0) {
				} else {
					moveAlongAxis(0);
				}

			}
			break;
		}

	}

	/** Moves by one step in the given direction and scrolls the stage near the edges. */
	private void moveAlongAxis(int dir) {
		// Any direction outside 0..3 changes nothing, not even direction.
		switch (dir) {
		case 0:
			direction = dir;
			moveBy(0, moveSpeed);
			if (getCenterY() - StageScene.cameraY > 160) {
				stage.scroll(0, moveSpeed);
			}
			break;
		case 1:
			direction = dir;
			moveBy(0, -moveSpeed);
			if (StageScene.cameraY > 0 && posY - StageScene.cameraY <= 160) {
				stage.scroll(0, -moveSpeed);
			}
			break;
		case 2:
			direction = dir;
			moveBy(-moveSpeed, 0);
			if (StageScene.cameraX > 0 & posX - StageScene.cameraX <= 120) {
				stage.scroll(-moveSpeed, 0);
			}
			break;
		case 3:
			direction = dir;
			moveBy(moveSpeed, 0);
			if (getCenterX() - StageScene.cameraX > 120) {
				stage.scroll(moveSpeed, 0);
			}
			break;
		}
	}

	public final boolean isMostlyHorizontal(int x1, int y1, int x2, int y2) {
		// This is true when the x distance is larger than the y distance. A tie returns false.
		return Math.abs(x1 - x2) > Math.abs(y1 - y2);
	}
}
