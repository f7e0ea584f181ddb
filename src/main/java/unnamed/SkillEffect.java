/*
 * Plays a Sprite2 through a table of command rows {sequence, kind, flag}. Flag 0 steps frames
 * forward and flag 1 steps backward from the last frame. Kind decides whether a command holds at
 * its end frame (1) or moves on to the next row (2). Each paint runs one step, and a queue of
 * messages can fire owner.onIndexSelected when the current command index is reached and all
 * '&'-joined conditions on position, frame or movement hold. When a kind-2 command on the last row
 * ends, finished is set and active is cleared, which isVisible reports.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SkillEffect implements Drawable {
    private Sprite2 sprite;
    private int[][] commands;
    /**
     * Number of rows; play sets it to the table length and addCommand increments it.
     */
    private int commandCount;
    public IndexListener owner;
    /**
     * When set, the sprite is drawn once at each stored point instead of at its own position.
     */
    private int[][] points;
    private int commandIndex;
    public boolean active = true;
    private Vector messages;
    private int messageIndex;
    private TextLabel currentMessage;
    /**
     * Set only when the last row ends through kind 2; isVisible returns it.
     */
    private boolean finished;
    private boolean moveDone;
    /**
     * Recounted on every checkConditions call.
     */
    private int conditionsMet = 0;
    private Trajectory trajectory;

    public SkillEffect(Sprite2 sprite) {
        this.sprite = sprite;
    }

    /**
     * Each point adds one more copy of the sprite to every paint.
     */
    public final void addPoint(int x, int y) {
        if (points == null) {
            points = new int[1][];
            points[0] = new int[]{x, y};
            return;
        }
        points = GameUtil.resizeArray2D(points, 1);
        points[points.length - 1] = new int[]{x, y};
    }

    /**
     * Appends a row and re-applies the row at commandIndex; that is the new row only when the
     * table was empty.
     */
    public final void addCommand(int sequence, int kind, int flag) {
        if (commands == null) {
            commands = new int[][]{{sequence, kind, flag}};
        } else {
            commands = GameUtil.resizeArray2D(commands, 1);
            commands[commands.length - 1] = new int[]{sequence, kind, flag};
        }
        commandCount++;
        applyCommand();
    }

    /**
     * Copies every row element by element, so later changes to data do not reach the playing
     * table. commandIndex is not reset, so playback resumes at the current index.
     */
    public final void play(int[][] data) {
        commandCount = data.length;
        commands = new int[commandCount][];
        for (int i = 0; i < commandCount; i++) {
            int[] cmd = new int[data[i].length];
            for (int j = 0; j < cmd.length; j++) {
                cmd[j] = data[i][j];
            }
            commands[i] = cmd;
        }
        applyCommand();
    }

    public final void nextCommand() {
        commandIndex++;
        if (commandIndex > commandCount) {
            commandIndex = 0;
        }
        applyCommand();
    }

    /**
     * An index past the table is ignored. Flag 1 starts the sequence on its last frame, so
     * backward play runs down to frame 0.
     */
    private final void applyCommand() {
        if (commandIndex >= commands.length) {
            return;
        }
        sprite.setSequence(commands[commandIndex][0]);
        if (commands[commandIndex][2] == 1) {
            sprite.setFrame(sprite.getFrameCount() - 1);
        }
    }

    /**
     * Each paint call advances the animation one step, so playback speed follows the paint rate.
     * Nothing advances once active is false.
     */
    @Override
    public final void paint(Graphics g) {
        if (!active) {
            return;
        }
        runCurrent();
        if (points != null) {
            for (int i = 0; i < points.length; i++) {
                sprite.setPosition(points[i][0], points[i][1]);
                sprite.paint(g);
            }
        } else {
            sprite.paint(g);
        }
    }

    /**
     * The message check runs before the frame step, so conditions see the frame left by the
     * previous paint. A flag other than 0 or 1 never steps the sprite.
     */
    private final void runCurrent() {
        checkMessage();
        switch (commands[commandIndex][2]) {
            case 0:
                runForward();
                break;
            case 1:
                runBackward();
                break;
        }
    }

    /**
     * x holds the command index the message waits for, y the value handed to the owner, and text
     * the condition string. The first message added becomes current.
     */
    public final void addMessage(String condition, int command, int value) {
        TextLabel msg = new TextLabel();
        msg.text = condition;
        msg.x = command;
        msg.y = value;
        if (messages == null) {
            messages = new Vector();
            currentMessage = msg;
        }
        messages.addElement(msg);
    }

    /**
     * Fires at most once per message: x is set to -1 and the next message becomes current. owner
     * must be set before a message can fire.
     */
    private final void checkMessage() {
        // A message added with command 2 stays pending while rows 0 and 1 play, and is checked on
        // every paint while row 2 plays.
        if (currentMessage != null && currentMessage.x == commandIndex && checkConditions(currentMessage.text)) {
            messageIndex++;
            owner.onIndexSelected(currentMessage.y);
            currentMessage.x = -1;
            currentMessage = null;
            if (messageIndex < messages.size()) {
                currentMessage = (TextLabel) messages.elementAt(messageIndex);
            }
            // Move state is cleared so the next message's move and mto parts start fresh.
            resetMessageState();
            System.gc();
        }
    }

    /**
     * Kind 1 stops stepping at the last frame and stays on that row. Kind 2 at the last frame
     * advances to the next row, or on the last row ends playback with finished set. Other kinds
     * step on every call.
     */
    private final void runForward() {
        switch (commands[commandIndex][1]) {
            case 1:
                if (sprite.frameIndex >= sprite.getFrameCount() - 1) {
                    return;
                }
                break;
            case 2:
                if (sprite.frameIndex >= sprite.getFrameCount() - 1) {
                    if (commandIndex >= commandCount - 1) {
                        finished = true;
                        active = false;
                        return;
                    }
                    nextCommand();
                    return;
                }
                break;
        }
        sprite.stepForward();
    }

    /**
     * At frame 0, kind 1 on the last row resets the sequence to 0 and stops without setting
     * finished, so isVisible stays false. Kind 2 does the same but sets finished, and on an
     * earlier row it moves to the next row.
     */
    private final void runBackward() {
        switch (commands[commandIndex][1]) {
            case 1:
                if (sprite.frameIndex <= 0) {
                    if (commandIndex >= commandCount - 1) {
                        sprite.setSequence(0);
                        active = false;
                    }
                    return;
                }
                break;
            case 2:
                if (sprite.frameIndex <= 0) {
                    if (commandIndex >= commandCount - 1) {
                        finished = true;
                        sprite.setSequence(0);
                        active = false;
                        return;
                    }
                    nextCommand();
                    return;
                }
                break;
        }
        sprite.stepBackward();
    }

    private final void resetMessageState() {
        moveDone = false;
        conditionsMet = 0;
        trajectory = null;
    }

    /**
     * conditionsMet counts the '&' parts that hold on this call; a move or a move-to that is done
     * keeps holding until the message fires. The result is true once every part holds.
     */
    private final boolean checkConditions(String condition) {
        String[] parts = GameUtil.splitString(condition, "&");
        conditionsMet = 0;
        for (int i = 0; i < parts.length; i++) {
            // x, y and f parts compare the rest of the part with posX, posY or the frame index.
            // For example, f==fLast&x>100 holds on the last frame once posX exceeds 100.
            if (parts[i].startsWith("x")) {
                if (checkCondition(parts[i].substring(1), sprite.posX)) {
                    conditionsMet++;
                }
            } else if (parts[i].startsWith("y")) {
                if (checkCondition(parts[i].substring(1), sprite.posY)) {
                    conditionsMet++;
                }
            } else if (parts[i].startsWith("f")) {
                if (checkCondition(parts[i].substring(1), sprite.frameIndex)) {
                    conditionsMet++;
                }
            } else if (parts[i].startsWith("move")) {
                // The rest of the part, such as =3,4, is checked with value 0: checkCondition
                // shifts the sprite by 3,4 and returns true, and moveDone then keeps the part met
                // without moving again.
                if (moveDone || checkCondition(parts[i].substring(4), 0)) {
                    moveDone = true;
                    conditionsMet++;
                }
            } else if (!moveDone && parts[i].startsWith("mto")) {
                // substring(4) skips "mto" and one separator character, leaving "x,y". The
                // Trajectory is built on first use and dropped when the message fires.
                String[] xy = GameUtil.splitString(parts[i].substring(4), ",");
                if (trajectory == null) {
                    trajectory = new Trajectory();
                    trajectory.setTarget(GameUtil.parseInt(xy[0]), GameUtil.parseInt(xy[1]));
                    trajectory.setOrigin(sprite.posX, sprite.posY);
                    trajectory.setSpeed(15, 15);
                    trajectory.aim(trajectory.slopeIndex());
                }
                // Arrival is judged only on the x coordinate, in the direction given by xDirection
                // value. The sprite moves by the trajectory velocity on every call until then.
                switch (trajectory.xDirection) {
                    case -5:
                        if (sprite.posX <= GameUtil.parseInt(xy[0])) {
                            conditionsMet++;
                            moveDone = true;
                        }
                        break;
                    case 5:
                        if (sprite.posX >= GameUtil.parseInt(xy[0])) {
                            conditionsMet++;
                            moveDone = true;
                        }
                        break;
                }
                sprite.moveBy(trajectory.getVelocityX(), trajectory.getVelocityY());
            } else if (parts[i].startsWith("mto")) {
                conditionsMet++;
            } else if (parts[i].startsWith("act") && sprite.getWidth(0) > 0) {
                conditionsMet++;
            }
        }
        return conditionsMet >= parts.length;
    }

    // Compares value against an expression such as ">5", ">=5", "<>5", "<=5" or "==fLast";
    // a single "=x,y" moves the sprite by that offset instead.
    private final boolean checkCondition(String expr, int value) {
        if (expr.startsWith(">")) {
            if (expr.startsWith("=", 1)) {
                if (value >= GameUtil.parseInt(expr.substring(2))) {
                    return true;
                }
            } else if (value > GameUtil.parseInt(expr.substring(1))) {
                return true;
            }
        } else if (expr.startsWith("<")) {
            // <> means not equal.
            if (expr.startsWith(">", 1)) {
                if (value != GameUtil.parseInt(expr.substring(2))) {
                    return true;
                }
            } else if (expr.startsWith("=", 1)) {
                if (value <= GameUtil.parseInt(expr.substring(2))) {
                    return true;
                }
            } else if (value < GameUtil.parseInt(expr.substring(1))) {
                return true;
            }
        } else if (expr.startsWith("=")) {
            // fLast matches any frame at or past the last one, and fFrist matches frame 0.
            if (expr.startsWith("=", 1)) {
                if (expr.substring(2).equals("fLast")) {
                    if (value >= sprite.getFrameCount() - 1) {
                        return true;
                    }
                } else if (expr.substring(2).equals("fFrist")) {
                    if (value == 0) {
                        return true;
                    }
                } else if (value == GameUtil.parseInt(expr.substring(2))) {
                    return true;
                }
            } else {
                String[] xy = GameUtil.splitString(expr.substring(1), ",");
                sprite.moveBy(GameUtil.parseInt(xy[0]), GameUtil.parseInt(xy[1]));
                return true;
            }
        }
        // An expression starting with any other character never holds.
        return false;
    }

    /**
     * Has no effect on drawing while points is set, since paint repositions the sprite at each
     * point.
     */
    public final void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    public final int getOffset() {
        return sprite.getWidth();
    }

    @Override
    public final int getLineHeight() {
        return -1;
    }

    @Override
    public final boolean isVisible() {
        return finished;
    }
}
