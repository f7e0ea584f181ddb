/*
 * Draws one cell of a sprite sheet cut into a grid of columns by rows, and steps through the cells
 * over time. The constructor or setImage works out the cell size from the image. paint advances at
 * most once per frameDelay milliseconds, and only while advanceRequested and playing are both set;
 * drawFrame then clips to one cell. Frames come from frameSequence when it is set, and from
 * advanceLinear otherwise. loopMode -1 wraps around, and any other value stops playback at the end
 * and resets to cell 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends Sprite {
    private Image image;
    /**
     * frameCol and frameRow are the zero-based cell that gets drawn. They are public, so a caller
     * can set a still frame directly.
     */
    public int frameCol;
    public int frameRow;
    private int columns;
    private int rows;
    /**
     * Compared with a strict greater-than, so with 100 a step needs at least 101 ms since the last
     * one.
     */
    public int frameDelay;
    /**
     * In sequence mode this is the column cursor into frameSequence. In linear mode it counts
     * rows, or columns when rows is 0.
     */
    private int colIndex;
    private int rowIndex;
    /**
     * Starts at 0, so the first advance happens on the first playing paint.
     */
    private long lastFrameTime;
    private int loopMode;
    private int[] frameSequence;
    private boolean playing;
    private boolean advanceRequested;

    /**
     * A columns or rows value of 0 counts as a single cell on that axis. For example, a
     * 96-pixel-wide image with 3 columns gives width 32. Playback is flagged for nonzero loopMode,
     * but no frame moves until restart or setPlaying(true) sets advanceRequested.
     */
    public FrameAnimation(Image image, int columns, int rows, int loopMode) {
        if (image != null) {
            this.image = image;
            if (columns != 0) {
                this.width = image.getWidth() / columns;
            } else {
                this.width = image.getWidth();
            }

            if (rows != 0) {
                this.height = image.getHeight() / rows;
            } else {
                this.height = image.getHeight();
            }

            this.loopMode = loopMode;
            if (this.loopMode != 0) {
                this.playing = true;
            }

            this.columns = columns;
            this.rows = rows;
        } else {
            throw new NullPointerException("图片不存在！");
        }
    }

    public FrameAnimation() {
    }

    /**
     * Recomputes only the cell size. The columns and rows fields from the constructor are kept, so
     * stepping still uses the old grid counts.
     */
    public final void setImage(Image image,int col,int row) {
        if(image !=null){
            this.image = image;
            if(col != 0){
                this.width = image.getWidth() / col;
            }else{
                this.width = image.getWidth();
            }

            if(row != 0){
                this.height = image.getHeight() / row;
            }else{
                this.height = image.getHeight();
            }

        }
    }

    private final void advanceFrame() {
        if (System.currentTimeMillis() - lastFrameTime > frameDelay) {
            // Resets to the current time instead of adding frameDelay, so time lost between paints
            // is not made up.
            lastFrameTime = System.currentTimeMillis();
            if (frameSequence != null) {
                // Column and row keep separate cursors over the same sequence, and both start at
                // 0. With both counts nonzero they move together, so sequence {0,2} gives cells
                // (0,0) and then (2,2).
                if (columns != 0 && colIndex < frameSequence.length) {
                    frameCol = frameSequence[colIndex];
                    ++colIndex;
                }

                if (rows != 0 && rowIndex < frameSequence.length) {
                    frameRow = frameSequence[rowIndex];
                    ++rowIndex;
                }

                // The row end is checked before the column end. In a non-looping run either one
                // reaching the end stops playback.
                if (rowIndex == frameSequence.length) {
                    if (loopMode == -1) {
                        rowIndex = 0;
                    } else {
                        advanceRequested = false;
                        playing = false;
                        frameRow = 0;
                        rowIndex = 0;
                    }
                }

                if (colIndex == frameSequence.length) {
                    if (loopMode == -1) {
                        colIndex = 0;
                    } else {
                        advanceRequested = false;
                        playing = false;
                        frameCol = 0;
                        colIndex = 0;
                    }
                }
            } else {
                advanceLinear();
            }
        }

    }

    private final void advanceLinear() {
        if (rows != 0) {
            // colIndex is the row cursor. When rowIndex is inside the column range, it picks the
            // column.
            if (colIndex < rows) {
                frameRow = colIndex;
                ++colIndex;
                if (rowIndex < columns) {
                    frameCol = rowIndex;
                }
            }

            // With rows 4, frameRow steps 0,1,2,3 and colIndex then equals 4. loopMode -1 wraps to
            // row 0, and any other mode stops on row 0. rowIndex never changes in this method, so
            // the column stays fixed.
            if (colIndex == rows) {
                if (loopMode == -1) {
                    colIndex = 0;
                } else {
                    advanceRequested = false;
                    playing = false;
                    frameRow = 0;
                    colIndex = 0;
                }
            }
        } else {
            // With no rows, only the column cycles and frameRow keeps its value.
            if (colIndex < columns) {
                frameCol = colIndex;
                ++colIndex;
            }

            if (colIndex == columns) {
                if (loopMode == -1) {
                    colIndex = 0;
                } else {
                    advanceRequested = false;
                    playing = false;
                    frameCol = 0;
                    colIndex = 0;
                }
            }
        }

    }

    private final void drawFrame(Graphics g) {
        // The clip shows a single cell. The image is shifted left and up by whole cells so the
        // chosen cell lands at posX, posY.
        g.setClip(this.posX, this.posY, this.width, this.height);
        // With a cell width of 32 and frameCol 2, the image is drawn at posX - 64.
        g.drawImage(this.image, this.posX - this.frameCol * this.width, this.posY - this.frameRow * this.height, Graphics.TOP | Graphics.LEFT);
        // Resets the clip to the fixed 240 by 320 rectangle, so later drawing is not confined to
        // this cell.
        g.setClip(0, 0, 240, 320);

    }

    public final void paint(Graphics g) {
        if (this.visible && this.image != null) {
            if (this.advanceRequested && this.playing) {
                // Advancing before the draw shows the newly chosen cell in this same call.
                this.advanceFrame();
            }
            drawFrame(g);
        }

    }

    /**
     * Cursors are not reset here. After a run that stopped by itself they are already 0, so the
     * animation starts over.
     */
    public final void restart() {
        this.advanceRequested = true;
        this.playing = true;
    }

    /**
     * false freezes on the current cell, and true resumes from the current cursor.
     */
    public final void setPlaying(boolean playing) {
        this.advanceRequested = playing;
        this.playing = playing;
    }

}
