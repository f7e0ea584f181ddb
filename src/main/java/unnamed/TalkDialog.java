/*
 * Dialog state that steps through an ActionData script one line at a time, drawing each line as a
 * paged text box, centred wrapped text or an option list with a finger pointer, chosen by the
 * line's mode. enter stores the script and the state to return to, and loadCurrent reads the
 * current line's mode, speaker and face. Key 19 runs exitCurrent, nextLine and then loadCurrent to
 * advance. When nextLine reports the end, the owner receives onTalkEnd with the return state and
 * the value selected through cursorOffset, and may be asked to start a follow-up talk. owner must
 * be assigned before enter, since loadCurrent calls it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class TalkDialog
    implements GameState
{

    private ActionData script;

    /**
     * Current line within the current entry. Together with entryIndex it indexes modes, labels,
     * speakerIds, faces and nextLines.
     */
    private int lineIndex;

    private int entryIndex;

    /**
     * -1 on plain lines. On option-list lines it is the selected position, which nextLine uses to
     * skip ahead and key 19 uses to index choiceValues.
     */
    private int cursorOffset;

    private int returnState;

    /**
     * Number of lines in the current entry, taken from the length of its labels row.
     */
    private int lineCount;

    /**
     * The script's toState array. At the end the value at cursorOffset is reported, and for
     * ActionData.type 4 the value two places later names a follow-up talk.
     */
    private int[] choiceValues;

    private int pageIndex;

    /**
     * Page count returned by the last drawTextBox call, so it is known only after the line has
     * been painted once.
     */
    private int pageLength;
    private int mode;
    /**
     * Pointer state passed to drawPagedList. tickForward and tickBack move it within the limits
     * held in visibleRows.
     */
    private int animTick;
    private int animFrame;
    /**
     * Set by drawPagedList on each paint of an option-list line. tickForward reads index 1 as the
     * limit for animTick and index 0 as the limit for animFrame, so the line must be painted
     * before the pointer keys act.
     */
    private int[] visibleRows;
    private Image headImage;
    private String speakerName;
    public CellListener owner;
    private Image fingerImage;
    /**
     * Two text rows plus 10 pixels. The drawing code places the box at y = 320 - boxHeight across
     * a width of 240.
     */
    public static final int boxHeight = GameUtil.rowHeight*2 + 10;
    /**
     * Indexed by speaker id. getSpeakerName maps id 1000 to 10 and returns null for ids outside
     * the table.
     */
    private static String[] speakerNames =
        {
        "", "\u5e08\u5085", "\u771f\u4eba", "\u7384\u5143\u771f\u4eba", "\u4f17\u4eba",
        "\u7ba1\u5bb6", "\u5c0f\u5c11\u7237", "\u6c34\u9e92\u9e9f", "\u90aa\u83e9\u8428",
        "\u7075\u667a\u7985\u5e08", "\u695a\u51cc\u8f69", "\u695a\u6e58\u5f1f\u5b50", "\u82cf\u5e55\u906e",
        "\u67af\u8349", "\u9f99\u884c\u7a7a", "\u4f55\u5b50\u4ea6", "\u843d\u7fbd\u4ed9", "\u7fe1\u7fe0",
        "\u738b\u6c38\u4f20", "\u98de\u5934\u86ee", "\u83ab\u51e1\u548c\u5c1a", "\u674e\u5c0f\u4e50",
        "\u516d\u8033\u7315\u7334", "\u83b2\u7476", "\u4f55\u4f2f", "\u4fee\u771f\u8005", "\u738b\u4e09\u91d1",
        "\u9ed1\u8863\u4eba", "\u51f6\u7389\u5973", "\u866c\u9f99", "\u5c0f\u5b69", "\u5987\u5973",
        "\u6076\u91d1\u7ae5", "\u6d3b\u77f3\u72ee", "\u820d\u5f97\u5e08\u59b9", "\u5510\u946b\u638c\u67dc",
        "\u96e8\u7455\u5c0f\u5e08\u59b9", "\u201c\u6211\u201d\u5e08\u5144", "\u836f\u7ae5",
        "\u5c0f\u4e38\u5b50\u5e08\u59d0", "\u7389\u6e05\u5b50\u5e08\u5144", "\u6e05\u8fde\u5c71\u5e08\u5144",
        "\u62fe\u82b1\u5e08\u5f1f", "\u6d77\u82b8", "\u5317\u5cb8", "\u5de6\u536b\u9752", "\u9ec4\u6d69\u54f2",
        "\u6234\u91d1\u9ca4", "\u5305\u5b50", "\u8463\u6653\u7897", "\u5c0f\u4f73", "\u5c0f\u78ca", "\u5c0f\u6770",
        "\u738b\u9ad8", "\u4f55\u9e4f", "\u4f55\u62a4\u536b", "\u5ed6\u7d20\u76ae", "\u5468\u8001\u677f",
        "\u5982\u82b1", "\u4f3c\u7389", "\u59da\u62a4\u536b", "\u5272\u5934\u5c0f\u9b3c",
        "\u5272\u5934\u5c0f\u5996", "\u9b3c\u59e5\u59e5", "\u9b3c\u5a46\u5a46", "\u98de\u5934\u602a",
        "\u98de\u5934\u86ee", "\u7ffc\u72ac", "\u98de\u9e9f\u72ac", "\u91ce\u718a", "\u72c2\u66b4\u718a",
        "\u6811\u7cbe", "\u8463\u7ecd", "\u9c7c\u602a", "\u76d4\u9c7c\u602a", "\u9c7c\u5996",
        "\u767e\u5e74\u9c7c\u5996", "\u516d\u8033\u7334\u5996", "\u5973\u4e3b\u89d2", "\u4fee\u771f\u8005",
        "\u9ed1\u8863\u4eba", "\u51f6\u7389\u5973", "\u866c\u9f99", "\u6076\u91d1\u7ae5", "\u77f3\u72ee",
        "\u6c34\u9e92\u9e9f", "\u8001\u548c\u5c1a", "\u5272\u5934\u5c0f\u5996"
    };

    private boolean blinkFlag;

    public TalkDialog(Logger owner)
    {
        // The owner argument is not stored.
    }

    public final void enter(ActionData data, int nextState, int bg)
    {
        this.script = data;
        Logger.log(nextState + "returnState");
        this.returnState = nextState;
        loadCurrent();
    }

    /**
     * Returns true when the dialog is over, or false when another page or line is ready for
     * loadCurrent. A nextLines value of -1 moves to the following line, -2 ends at once, and any
     * other value jumps to that line in the same entry.
     */
    private final boolean nextLine()
    {
        // more pages of the current text left to show
        if (this.pageLength > 1)
        {
            // With 3 pages, two presses take pageIndex from 0 to 2, and the third press moves past
            // this text.
            if (this.pageIndex + 1 < this.pageLength)
            {
                this.pageIndex++;
                return false;
            }
        }
        // Reset before moving, so the next line starts on its first page until drawText reports
        // its page count.
        this.pageLength = 0;
        this.pageIndex = 0;
        final int next = this.script.nextLines[this.entryIndex][this.lineIndex];
        if (next == -1)
        {
            // step to the next line, skipping past the chosen option in choice mode
            this.lineIndex = (this.mode == 3) ?
                (++this.lineIndex + this.cursorOffset) :
                (this.lineIndex + 1);
            if (this.lineIndex >= this.lineCount)
            {
                this.lineIndex = 0;
                if (this.script.kind == 2)
                {
                    return checkEnd();
                }
                if ( (++this.entryIndex) >= this.script.count)
                {
                    return (true);
                }
            }
        }
        else if (next == -2)
        {
            return (true);
        }
        else
        {
            // jump to the given line
            this.lineIndex = this.script.nextLines[this.entryIndex][this.
                lineIndex];
        }
        return false;
    }

    private final boolean checkEnd()
    {
        return false;
    }

    /**
     * Moves the pointer one step forward. With visibleRows {1, 3}, the third press wraps animTick
     * to 0 and raises animFrame to 1, and the sixth press wraps animFrame back to 0 and resets
     * cursorOffset to 0.
     */
    private final void tickForward()
    {
        this.cursorOffset++;
        this.animTick++;
        if (this.animTick >= visibleRows[1])
        {
            this.animTick = 0;
            if (this.animFrame >= visibleRows[0])
            {
                this.animFrame = 0;
                this.cursorOffset = 0;
            }
            else
            {
                this.animFrame++;
            }
        }
    }

    /**
     * Moves the pointer one step back. At frame 0 it stops at 0 instead of wrapping, and from a
     * later frame it drops one frame and sets animTick to 0.
     */
    private final void tickBack()
    {
        cursorOffset--;
        if (cursorOffset < 0)
        {
            cursorOffset = 0;
        }
        this.animTick--;
        if (this.animTick < 0)
        {
            if (this.animFrame <= 0)
            {
                this.animFrame = 0;
                this.animTick = 0;
            }
            else
            {
                this.animFrame--;
                this.animTick = 0;
                this.cursorOffset -= 2;
            }
        }
    }

    public final boolean enter(int justOne)
    {
        return true;
    }

    /**
     * For kind 2 scripts, an entry whose labels row is null or empty is replaced by entry 5 before
     * the line is read.
     */
    private final void clampIndex()
    {
        if (this.script.labels[this.entryIndex] == null ||
            this.script.labels[this.entryIndex].length <= 0)
        {
            this.entryIndex = 5;
        }
    }

    /**
     * Reads everything the current line needs. It runs after enter and after each advance that
     * does not end the dialog.
     */
    private final void loadCurrent()
    {
        this.blinkFlag = !this.blinkFlag;
        if (this.script.kind == 2)
        {
            clampIndex();
        }
        this.mode = this.script.modes[this.entryIndex][this.lineIndex];
        // Mode 3 restarts the pointer at the first option, mode 4 selects position 0, and other
        // modes use -1, which makes key 19 report -1 at the end.
        switch (this.mode)
        {
            case 3:
                this.cursorOffset = 0;
                this.animTick = 0;
                this.animFrame = 0;
                break;
            case 4:
                this.cursorOffset = 0;
                break;
            default:
                this.cursorOffset = -1;
        }
        // ActionData.type 4 always selects position 0, so the end of the dialog reports a value
        // and can look up a follow-up talk in choiceValues.
        if (ActionData.type == 4)
        {
            this.cursorOffset = 0;
        }
        // nextLine's wrap uses this count of texts in the current entry.
        this.lineCount = this.script.labels[this.entryIndex].length;
        this.speakerName = getSpeakerName(this.script.speakerIds[this.entryIndex][this.lineIndex]);
        this.headImage = loadHead(this.script.speakerIds[this.entryIndex][this.lineIndex]);
        this.choiceValues = this.script.toState;

        // Mode 2 lines show no face, although exitCurrent still asks to hide one.
        if (this.mode != 2)
        {
            this.owner.showFace(this.script.speakerIds[this.entryIndex][this.lineIndex],
                               this.script.faces[this.entryIndex][this.lineIndex], ActionData.type);
        }
    }

    /**
     * Drops the images so loadHead and drawPointer load them again for the next line, and hides
     * the face of the line being left. It must run before nextLine changes the indexes.
     */
    private final void exitCurrent()
    {
        this.headImage = null;
        this.fingerImage = null;
        this.owner.hideFace(this.script.speakerIds[this.entryIndex][this.lineIndex]);
    }

    public final boolean keyPressed(int c)
    {
        switch (c)
        {
            // Keys 13 and 14 move the pointer back and forward, only on option-list lines. Each
            // first re-reads the mode from the script.
            case 13:
                if ( (this.mode = this.script.modes[this.entryIndex][this.lineIndex]) ==
                    3)
                {
                    tickBack();
                }
                break;
            case 14:
                if ( (this.mode = this.script.modes[this.entryIndex][this.lineIndex]) ==
                    3)
                {
                    tickForward();
                }
                break;
            // Key 18 on an option-list line closes the dialog and reports -1 as the selected
            // value.
            case 18:
                if ( (this.mode = this.script.modes[this.entryIndex][this.lineIndex]) ==
                    3)
                {
                    exitCurrent();
                    this.owner.onTalkEnd(returnState, -1);
                }
                break;
            // Key 19 advances the dialog. At the end the value at cursorOffset is reported, or -1
            // when the last line had no cursor.
            case 19:
                exitCurrent();
                boolean over = nextLine();
                if (!over)
                {
                    loadCurrent();
                }
                else
                {
                    // dialog finished: report the selected value
                    int type = ActionData.type;
                    // type was read before onTalkEnd runs, so the follow-up check below uses the
                    // value from that moment. Example: cursorOffset 1 with toState {5, 8, 0, 12}
                    // reports 8; under type 4 the value at index 3 is 12, which is positive, so
                    // talk 12 starts.
                    Logger.log("val select:" + this.cursorOffset);
                    this.owner.onTalkEnd(this.returnState,
                                    (this.choiceValues == null || this.cursorOffset < 0) ? -1 :
                                    this.choiceValues[this.cursorOffset]);
                    if ((type == 4) && this.choiceValues != null
                        && this.cursorOffset + 2 < this.choiceValues.length
                        && (this.choiceValues[this.cursorOffset + 2] > 0))
                    {
                        this.owner.startTalk(this.choiceValues[this.cursorOffset
                            + 2]);
                    }
                }
                break;
        }
        return false;
    }

    public final boolean keyReleased(int keyCode)
    {
        return false;
    }

    public final boolean pointerPressed(int x, int y)
    {
        return false;
    }

    public final void update()
    {
    }

    /**
     * Mode 1 draws a paged text box, mode 2 centred wrapped text, and mode 3 the option list.
     * Other modes, including 4, draw nothing.
     */
    public final void paint(Graphics g)
    {

        switch (this.mode)
        {
            case 1:
                drawText(g);
                break;
            case 2:
                drawChoices(g);
                break;
            case 3:
                drawPointer(g);
                break;
        }
    }

    public final void release()
    {
        this.script = null;
        ActionData.type = -1;
        this.entryIndex = 0;
        this.lineIndex = 0;
        this.pageIndex = 0;
        this.pageLength = 0;
    }

    /**
     * The portrait sits against the right edge directly above the text box. The name label sits at
     * the left above the box, sized to the name width plus 20 by the font height plus 10.
     */
    private final void drawPortraitAndName(Graphics g)
    {
        if (this.headImage != null)
        {
            g.drawImage(this.headImage, 240 -
                        this.headImage.getWidth(),
                        320 - this.boxHeight - this.headImage.getHeight(),
                        0);
        }
        if (this.speakerName != null && !this.speakerName.equals(""))
        {
            Logger.frame.drawCenteredLabel(g, this.speakerName,
                                              0, 320 - this.boxHeight -
                                              GameUtil.defaultFont.
                                              getHeight() - 10,
                                              GameUtil.defaultFont.
                                              stringWidth(this.speakerName) +
                                              20,
                                              GameUtil.defaultFont.
                                              getHeight() + 10,
                                  0xFFFFFF);
        }
    }

    /**
     * Only ids 8, 10, 20, 23 and 1000 have portraits, and 1000 uses the image of 10, matching
     * getSpeakerName's mapping. Any other id gets null, and no portrait is drawn.
     */
    private final Image loadHead(int npcId)
    {
        switch (npcId)
        {
            case 8:
                return GameUtil.loadImage("/res/npc/head/8.png");
            case 10:
                return GameUtil.loadImage("/res/npc/head/10.png");
            case 20:
                return GameUtil.loadImage("/res/npc/head/20.png");
            case 23:
                return GameUtil.loadImage("/res/npc/head/23.png");
            case 1000:
                return GameUtil.loadImage("/res/npc/head/10.png");
        }
        return null;
    }

    private final String getSpeakerName(int npcId)
    {
        if (npcId == 1000)
        {
            npcId = 10;
        }
        return (npcId >= 0 && npcId < speakerNames.length) ?
            speakerNames[npcId] :
            null;
    }

    private final void drawText(Graphics g)
    {
        // The returned page count feeds nextLine, and pageIndex picks the page, so key 19 turns
        // pages before moving to the next line.
        this.pageLength =
            Logger.frame.drawTextBox(g,
                                 this.script.labels[this.
                                 entryIndex][this.lineIndex],
                                 0, 320 -
                                 TalkDialog.boxHeight,
                                 240,
                                 TalkDialog.boxHeight,
                                 0xFFFFFF, pageIndex);
        drawPortraitAndName(g);
    }

    private final void drawChoices(Graphics g)
    {
        Logger.frame.drawWrappedText(g,
                                               this.script.labels[this.entryIndex][this.
                lineIndex],
                                               120,
                                               160,
                                               200,
                                   0xFFFFFF);
    }

    /**
     * The finger image is loaded once per line, since exitCurrent clears it. Options are separated
     * by '&' in the line's label.
     */
    private final void drawPointer(Graphics g)
    {
        if (this.fingerImage == null)
        {
            this.fingerImage = GameUtil.loadImage("/res/data/talk/finger.png");
        }
        // The returned limits are what tickForward checks the pointer against.
        this.visibleRows =
            Logger.frame.drawPagedList(g,
            GameUtil.
            splitString(this.script.labels[
            this.entryIndex][this.lineIndex], "&"),
            0, 320 -
            TalkDialog.boxHeight,
            240,
            TalkDialog.boxHeight,
            0xFFFFFF, animTick, animFrame, this.fingerImage);
        drawPortraitAndName(g);

    }
}
