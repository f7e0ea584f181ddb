package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen {
   /**
    * Each inner array is one block of unwrapped strings, and a block can span several screen
    * pages.
    */
   private String[][] pages = null;
   private int[] blockPageCounts;
   private int totalPages = 0;
   private int lineHeight;
   private int pageHeight;
   private int linesPerPage;
   private int currentPage;
   private String[] guideText;
   private String[] operationText = new String[0];
   private String[] introText = new String[0];
   private String[] tipText = new String[0];
   /**
    * A pixel shift added to the text start. Scrolling up adds lineHeight, which moves the text
    * down.
    */
   public int scrollOffset;
   public TitleBar titleBar = null;
   public ScrollBar scrollBar = null;
   public int selectedLine;
   public int currentLineCount;
   /**
    * Wrapped row count per block, used for the scroll bar range.
    */
   public int[] pageLineCounts;
   public int mode = 0;
   public String copyrightText = "示例互娱有限公司为游戏的软件著作权\n客服电话:000-00000000\n客服邮箱:support@studio.example\n示例出品\n感谢使用\n";

   public HelpScreen(Logger logger) {
      if (this.titleBar == null) {
         this.titleBar = new TitleBar();
         this.titleBar.setBounds(5, 5, 230, 30);
         this.titleBar.setTitleImage(GameUtil.loadImage("/res/ui/optitle.png"), 0, 3, 1);
      }

      if (this.scrollBar == null) {
         this.scrollBar = new ScrollBar();
         this.scrollBar.layout(235, 38, 270);
      }

   }

   /**
    * page 0 builds the About block, 1 builds the guide, and 2 builds four blocks. Any other value
    * keeps the previous pages but still recomputes the counts.
    */
   public final void loadPages(int page) {
      this.mode = 0;
      this.totalPages = 0;
      this.currentPage = 0;
      if (page > 0) {
         this.guideText = new String[]{"-基本操作之章-", "行走界面：", "“2”、“4”、“6”、“8”键或 “上”、“左”、“右”、“下”键控制人物行走。", "“确定键”或“5”键触发对话，继续对话等。", " 左软键打开菜单", "-游戏简介-" , "三百年前正道第一高手王水冰被魔女率众围剿，寡不敌众最终逃到一口枯井底，并且满身神器尽被夺去。主角楚凌轩误坠井底，被散仙王水冰所救。五年后楚凌轩学满出师，从此踏上替师父报仇之路！     "};
      }

      switch(page) {
      case 0:
         this.mode = 1;
         // The About page is the title line followed by every configured line.
         String[] aboutLines = ConfigParser.splitString(ConfigParser.aboutUs, "\r\n");
         // Without configured about text, one built-in string becomes the only line.
         if (aboutLines == null) {
            this.pages = new String[][]{new String[]{"-游戏关于- \n关于：版本号1.0  \n样例软件公司 \n客服电话:000-00000001 \n客服邮箱:contact@publisher.example"}};
         } else {
            String[] lines = new String[aboutLines.length + 1];
            lines[0] = "游戏关于";

            for(int i = 1; i < lines.length; ++i) {
               lines[i] = aboutLines[i - 1];
            }
            this.pages = new String[][]{lines};
         }

         this.titleBar.panelType = 0;
         break;
      case 1:
         this.pages = new String[][]{this.guideText};
         this.titleBar.panelType = 1;
         break;
      case 2:
         // Only guideText is filled in here. The other three blocks have no text and stay empty.
         this.pages = new String[][]{this.guideText, this.operationText, this.introText, this.tipText};
         this.titleBar.panelType = 2;
         break;
      default:
         break;
      }

      // For example, a font height of 12 gives lineHeight 13 and linesPerPage 3200 / 13 = 246.
      this.pageHeight = 3200;
      int charWidth = GameUtil.defaultFont.stringWidth("啊");
      this.lineHeight = GameUtil.defaultFont.getHeight() + 1;
      // A 12-pixel wide character gives 210 / 12 = 17 characters per row.
      int charsPerLine = 210 / charWidth;
      this.linesPerPage = this.pageHeight / this.lineHeight;
      this.blockPageCounts = new int[this.pages.length];
      this.pageLineCounts = new int[this.pages.length];

      for(int block = 0; block < this.pages.length; ++block) {
         int lineCount = 0;
         this.blockPageCounts[block] = 0;

         for(int line = 0; line < this.pages[block].length; ++line) {
            // Ceiling division. 40 characters at 17 per row give 3 rows, 34 give exactly 2, and an
            // empty string gives 0. pageLineCounts starts at 0 because it was just allocated.
            lineCount += this.pages[block][line].length() % charsPerLine == 0 ? this.pages[block][line].length() / charsPerLine : this.pages[block][line].length() / charsPerLine + 1;
            this.pageLineCounts[block] += this.pages[block][line].length() % charsPerLine == 0 ? this.pages[block][line].length() / charsPerLine : this.pages[block][line].length() / charsPerLine + 1;
         }

         // Always takes block 0's count, whatever block is counted.
         this.currentLineCount = this.pageLineCounts[0];
         // blockPageCounts holds the number of screen pages each text block needs. totalPages is
         // their sum.
         this.blockPageCounts[block] += lineCount % this.linesPerPage == 0 ? lineCount / this.linesPerPage : lineCount / this.linesPerPage + 1;
         this.totalPages += this.blockPageCounts[block];
      }

   }

   public final void render(Graphics g) {
      Logger.frame.drawBlackBox(g, 0, 0, 240, 320);
      if (this.mode == 0) {
         g.setColor(16777215);
         g.setFont(GameUtil.defaultFont);
         // The text starts at y 43, below the title bar, shifted by scrollOffset.
         int startY = 43 + this.scrollOffset;
         int pagesBefore = 0;

         int block;
         // Finds the block that holds currentPage. pagesBefore ends as the number of screen pages before
         // that block.
         for(block = 0; block < this.pages.length; ++block) {
            pagesBefore += this.blockPageCounts[block];
            // With blockPageCounts {1,1,0,0} and currentPage 1, the sum after block 0 is 1, which
            // is less than 2. At block 1 it reaches 2, so pagesBefore goes back to 1 and block 1
            // is drawn.
            if (pagesBefore >= this.currentPage + 1) {
               pagesBefore -= this.blockPageCounts[block];
               break;
            }
         }

         // The clip starts two line heights down and ends at y 280, which keeps the counter row
         // clear.
         g.setClip(10, this.lineHeight * 2, 240, 280 - this.lineHeight * 2);
         // Moves the block up by the pages of this block that come before the current one, each
         // worth linesPerPage rows.
         int y = startY - (this.currentPage - pagesBefore) * this.linesPerPage * this.lineHeight;
         String lineText = null;
         int maxWidth = 210;
         int charWidth = g.getFont().stringWidth("上");
         int charsPerLine = maxWidth / charWidth;

         for(int line = 0; line < this.pages[block].length; ++line) {
            lineText = this.pages[block][line];
            // Same ceiling as in loadPages. 34 characters at 17 give lastRow 1, so rows 0 and 1
            // are drawn. An empty string gives lastRow -1 and draws nothing.
            int lastRow = lineText.length() / charsPerLine;
            if (lineText.length() % charsPerLine == 0) {
               --lastRow;
            }

            for(int row = 0; row < lastRow + 1; ++row) {
               // The end index is clamped to the string length for a short last row.
               String rowText = lineText.substring(row * charsPerLine, lineText.length() < row * charsPerLine + charsPerLine ? lineText.length() : row * charsPerLine + charsPerLine);
               g.drawString(rowText, 10, y, 0);
               y += this.lineHeight;
            }
         }

         g.setClip(0, 0, 240, 320);
         // The counter is 1-based, for example "1/3".
         g.drawString(this.currentPage + 1 + "/" + this.totalPages, 100, 300, 0);
         g.drawString("返回", 190, 300, 0);
         // The scroll bar range is the line count of the block shown less 5 rows. This value also
         // caps downward scrolling in handleKey.
         this.currentLineCount = this.pageLineCounts[block] - 5;
         this.scrollBar.setItemCount(this.currentLineCount);
         this.scrollBar.setThumbPosition(this.selectedLine);
         this.scrollBar.setActive(true);
         this.scrollBar.paint(g);
      } else {
         Font font = g.getFont();
         g.setColor(255, 255, 255);
         // The return value is ignored, so text past the box is simply clipped.
         drawWrappedText(g, this.copyrightText, 5, 40, 235, 260, 16777215);
         g.drawString("返回", 240 - font.stringWidth("返回") - 30, 320 - font.getHeight() - 5, 0);
      }

      this.titleBar.paint(g);
   }

   // Returns the height in pixels of the text that no longer fits the clip area, or 0 when it fits.
   public static final int drawWrappedText(Graphics g, String text, int clipX, int clipY, int lineMaxWidth, int clipHeight, int color) {
      g.setClip(clipX, clipY, lineMaxWidth, clipHeight);
      g.setColor(color);
      Font font = g.getFont();
      int lineHeight = font.getHeight();
      boolean overflowed = false;
      int textEnd = text.length();
      int textStart = 0;
      int row = 0;

      for(int length = 0; textStart < textEnd; length = 0) {

         int ch;
         while(true) {
            // Calls charAt before checking for the end of the text. An empty line between two '\n'
            // gives length 0 and skips only that newline.
            ch = text.charAt(length + textStart);
            if (ch == 10) {
               break;
            }

            // Measures one character more than the row has. The row stops before the character
            // that would reach lineMaxWidth: at 12 px per character with a maximum of 235, 19
            // characters make 228 px, and the 20th would make 240, so it is left out.
            int width = font.substringWidth(text, textStart, length + 1);
             if (width >= lineMaxWidth) {
               break;
            }

            ++length;
            if (length + textStart >= textEnd) {
               break;
            }
         }

         g.drawSubstring(text, textStart, length, clipX, clipY + lineHeight * row, Graphics.TOP | Graphics.LEFT);
         // When the row ended at a newline, the newline itself is skipped.
         textStart += ch == 10 ? length + 1 : length;
         ++row;
         // With clipHeight 260 and lineHeight 16, 16 rows fit, so the 17th row sets the flag.
         if (row > clipHeight / lineHeight) {
            overflowed = true;
         }
      }

      int overflow = 0;
      if (overflowed) {
         int visibleRows = clipHeight / lineHeight;
         // Equal to row * lineHeight, the total height of all drawn rows once the clip height is
         // exceeded.
         overflow = visibleRows * lineHeight + (row - visibleRows) * lineHeight;
      }

      g.setClip(0, 0, 240, 320);
      return overflow;
   }

   /**
    * Drops the text and widgets. render cannot run afterwards, because titleBar and scrollBar are
    * null.
    */
   public final void releaseResources() {
      this.pages = null;
      this.blockPageCounts = null;
      this.guideText = null;
      this.operationText = null;
      this.introText = null;
      this.tipText = null;
      this.titleBar = null;
      this.scrollBar = null;
      System.gc();
   }

   /**
    * Returns 1 only for code 18 and resets the scroll. All other codes return -1.
    */
   public final int handleKey(int keyCode) {
      switch(keyCode) {
      case 13:
         if (this.selectedLine > 0) {
            --this.selectedLine;
            this.scrollOffset += this.lineHeight;
         }
         break;
      case 14:
         // currentLineCount comes from the last render, so the bound follows the block on screen.
         if (this.selectedLine < this.currentLineCount - 1) {
            ++this.selectedLine;
            this.scrollOffset -= this.lineHeight;
         }
         break;
      case 15:
         this.selectedLine = 0;
         if (this.currentPage == 0) {
            this.currentPage = this.totalPages;
         }

         // With totalPages 3, page 0 is first raised to 3 and then becomes (3 - 1) % 3 = 2, the
         // last page.
         this.currentPage = (this.currentPage - 1) % this.totalPages;
         this.scrollOffset = 0;
         break;
      case 16:
         this.selectedLine = 0;
         // (2 + 1) % 3 = 0 wraps back to the first page. A totalPages of 0 makes the modulo throw
         // ArithmeticException.
         this.currentPage = (this.currentPage + 1) % this.totalPages;
         this.scrollOffset = 0;
         break;
      case 18:
         this.scrollOffset = 0;
         this.selectedLine = 0;
         return 1;
      }

      return -1;
   }
}
