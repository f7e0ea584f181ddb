/*
 * Shows text progressively. setText splits the string into lines at line breaks and wherever the
 * given font would exceed the width, storing each line's start and end offsets. Each drawTyping
 * call then reveals ten more characters and draws the lines reached so far with an outline,
 * scrolling once they exceed the height. setText must run before drawTyping, which reads the line
 * tables, and clear empties everything so setText can start over.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class TypewriterText
{
    public String text;

    /**
     * Characters revealed so far. It grows by 10 on each drawTyping call and is capped at
     * textLength.
     */
    private int charPos;
    private int textLength;

    /**
     * Per line, the offset where it ends and where it starts. Each line draws the characters from
     * its start up to, but not including, its end. Being shorts, offsets cover texts of up to
     * 32767 characters.
     */
    private short[] lineEnds;
    private short[] lineStarts;

    /**
     * visibleLine is the last line the reveal has reached and firstLine is the top line drawn. The
     * scroll check keeps the lines between them within maxHeight.
     */
    private int visibleLine;
    private int firstLine;
    private int lineHeight;
    private int originX;
    private int originY;
    private int maxHeight;

    public TypewriterText()
    {
    }

    public final void clear()
    {
        this.lineEnds = null;
        this.lineStarts = null;
        this.text = null;
        this.charPos = this.visibleLine = this.firstLine = 0;
        this.lineHeight = this.originX = this.originY = this.maxHeight = 0;
        this.textLength = 0;
    }

    public final void setText(String text, Font font, int originX, int originY,
                        int maxWidth, int maxHeight)
    {
        Logger.log("boxboxbox box box ");
        this.text = text;
        this.originX = originX;
        this.originY = originY;
        this.maxHeight = maxHeight;
        this.textLength = text.length();

        // Font height plus 2 pixels of spacing, which the scroll check and line positions both
        // use.
        this.lineHeight = font.getHeight()+2;

        // Each character ends at most one line, so the text has at most textLength + 1 lines.
        short[] lineEnds = new short[this.textLength + 1];
        short[] lineStarts = new short[this.textLength + 1];

        short pos;
        int lineNum = 0;

        lineStarts[0] = 0;
        // split into lines at line breaks and where the width is exceeded
        for (pos = 0; pos < this.textLength; pos++)
        {
            char ch = text.charAt(pos);
            // A break character ends the line at its own offset, and the next line starts after
            // it, so the break is never drawn.
            if (ch == '\r' || ch == '\n')
            {
                lineEnds[lineNum++] = pos;
                lineStarts[lineNum] = (short) (pos + 1);
                continue;
            }
            // Width is measured from the line start up to pos, not including it. If a line from 0
            // first exceeds the width at pos 10, it ends at 9 and shows characters 0 to 8, and the
            // next line starts with character 9.
            if (font.substringWidth(text, lineStarts[lineNum], pos -
                                    lineStarts[lineNum]) > maxWidth)
            {
                lineEnds[lineNum++] = (short) (pos - 1);
                lineStarts[lineNum] = (short) (pos - 1);
            }
        }
        // The final line runs to the end of the text, so its end equals textLength, which
        // drawTyping's finished test looks for.
        lineEnds[lineNum] = (short) this.textLength;

        this.lineEnds = lineEnds;
        this.lineStarts = lineStarts;
    }

    /**
     * Reveals ten more characters and draws the visible lines with an outline,
     * scrolling down once the lines no longer fit the height.
     *
     * @param g Graphics to draw on
     * @param colorA int outline colour
     * @param colorB int text colour
     * @return boolean true once the whole text is shown
     */
    public final boolean drawTyping(Graphics g, int colorA, int colorB)
    {
        boolean finished = false;

        // Ten characters per call, so a 25-character text reaches its end on the third call, with
        // charPos capped at 25.
        if ( (this.charPos += 10) >= this.textLength)
        {
            finished = true;
            this.charPos = this.textLength;
        }
        // At most one new line opens per call, even if ten characters pass several line ends, and
        // later calls catch up. The last line ends at textLength, which charPos never exceeds, so
        // visibleLine cannot pass the last line.
        if (this.charPos > this.lineEnds[this.visibleLine])
        {
            this.visibleLine++;
            // Scrolls when visibleLine - firstLine + 1 lines no longer fit. With lineHeight 14 and
            // maxHeight 40, three lines need 42 pixels, so firstLine moves to 1.
            if (this.lineHeight * (this.visibleLine - this.firstLine + 1) >
                                      this.maxHeight)
            {
                this.firstLine++;
            }
        }

        // Drawing uses the small system font, so the line breaks fit only when setText was given
        // the same font.
        g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
        for (int i = firstLine; i <= visibleLine; i++)
        {
            // outline
            g.setColor(colorA);

            // Eight copies in colorA at one-pixel offsets in every direction form the outline.
            // Each copy draws from the line start to its end or to charPos, whichever comes first,
            // so a line still being typed shows only its revealed part.
            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX - 1,
                            this.originY + this.lineHeight * (i - this.firstLine),
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX + 1,
                            this.originY + this.lineHeight * (i - this.firstLine),
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX,
                            this.originY + this.lineHeight * (i - this.firstLine) - 1,
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX,
                            this.originY + this.lineHeight * (i - this.firstLine) + 1,
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX - 1,
                            this.originY + this.lineHeight * (i - this.firstLine) - 1,
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX + 1,
                            this.originY + this.lineHeight * (i - this.firstLine) - 1,
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX - 1,
                            this.originY + this.lineHeight * (i - this.firstLine) + 1,
                            Graphics.LEFT | Graphics.TOP);

            g.drawSubstring(this.text, lineStarts[i],
                            ( (lineEnds[i] < this.charPos) ? lineEnds[i] :
                             this.charPos) - lineStarts[i],
                            this.originX + 1,
                            this.originY + this.lineHeight * (i - this.firstLine) + 1,
                            Graphics.LEFT | Graphics.TOP);

            // Drawn last, so the text sits on top of its outline.
            g.setColor(colorB);
            g.drawSubstring(text, lineStarts[i],
                            ( (lineEnds[i] < charPos) ? lineEnds[i] : charPos) -
                            lineStarts[i],
                            originX, originY + lineHeight * (i - firstLine),
                            Graphics.LEFT | Graphics.TOP);
        }
        // True only once every character is revealed and the last line has been reached, which can
        // take extra calls after charPos is capped.
        return finished && this.lineEnds[this.visibleLine] >= this.textLength;
    }

}
