package unnamed;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	public final static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
    /**
     * The text metrics are computed once, from defaultFont, when the class loads.
     */
    public static final int lineSpacing = GameUtil.defaultFont.getHeight() + 3;
    /**
     * Character cells are the width of one reference character plus 5 pixels.
     */
    public static final int charWidth = GameUtil.defaultFont.stringWidth("\u963f") + 5;
    public static final int rowHeight = GameUtil.lineSpacing + 2;

	private static final Random random = new Random();

	/**
	 * The check compares a*100 draws against a*maxRate + 1 hits, so it passes about maxRate
	 * percent of the time. For example, with maxRate 30 and a = 50, b <= 1500 holds for 1501 of
	 * 5000 values.
	 */
	public static final boolean chance(int maxRate) {
		int a = randomRange(1, 100);
		int b = randomBelow(a * 100);

		if (b <= a * maxRate) {

			return true;
		}
		return false;
	}

	/**
	 * Returns a random value in the range 0 to a - 1.
	 */
	public final static int randomBelow(int a) {
		// Masking clears the sign bit, so the result is never negative. A value of 0 for a throws
		// ArithmeticException.
		return (random.nextInt() & Integer.MAX_VALUE) % a;

	}

	/**
	 * Returns a random value in the range a to b, both included.
	 */
	public final static int randomRange(int a, int b) {
		// b must be at least a. For example, randomRange(3, 5) gives 3, 4 or 5.
		return randomBelow(b - a + 1) + a;
	}

	public static final int randomElement(int i[]) {
		return i[randomRange(0, i.length - 1)];
	}

	/**
	 * Loads an image, or returns null if it can't be loaded.
	 */
	public final static Image loadImage(String fn) {
		Image i = null;
		if (fn == null) {
			return null;
		}
		try {
			i = Image.createImage(fn);
		} catch (Exception e) {
			Logger.log(fn + "\u5a11???\u3129????");
		}
		return i;

	}

	/**
	 * Returns the current time as "month/day  hour:minute".
	 */
	public final static String currentTimeText() {
		TimeZone timezone = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance(timezone);
		StringBuffer calendarBuff = new StringBuffer();
		calendarBuff.append(1 + calendar.get(Calendar.MONTH));
		calendarBuff.append("/");
		calendarBuff.append(calendar.get(Calendar.DATE) + "  ");
		calendarBuff.append(calendar.get(Calendar.HOUR_OF_DAY));
		calendarBuff.append(calendar.get(Calendar.MINUTE) < 10 ? ":0" : ":");
		calendarBuff.append(calendar.get(Calendar.MINUTE));
		return calendarBuff.toString();
	}

	public final static void resetClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	public final static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
		g.setClip(0, 0, 240, 320);
	}

	public static final int wrapIndex(int i, int total, int type) {
		switch (type) {
		case 0:
			// Type 0 steps back and wraps from 0 to total - 1; type 1 steps forward modulo total.
			// With total 5, index 0 goes back to 4 and index 4 goes forward to 0. In type 1, a
			// total of 0 throws.
			i = (i - 1 < 0) && total > 0 ? total - 1 : i - 1;
			break;
		case 1:
			i = (i + 1) % (total);
			break;
		default:
			return 0;
		}
		return i;
	}

	public static final int ceilDiv(int a, int b) {
		// This rounds up for positive operands, so 7 and 3 give 3.
		return a % b != 0 ? a / b + 1 : a / b;
	}

	/**
	 * Draws text wrapped to the clip width, shifted up by the scroll offset.
	 * Returns the full text height if it overflows the clip, otherwise 0.
	 */
	public final static int drawWrappedText(Graphics graphics, String text, int x, int y,
			int width, int height, int color, int scrollOffset) {
		graphics.setClip(x, y, width, height);
		graphics.setColor(color);
		char blank = '\n';
		int lineStart = 0;
		int length = text.length();
		int rowCount = 0;
		boolean isOverflow = false;
		int lineLength = 0;
		while (lineStart < length) {
			while ((blank = text.charAt(lineLength + lineStart)) != '\n'
					&& defaultFont.substringWidth(text, lineStart,
							lineLength + 1) < width) {
				lineLength++;
				if (lineLength + lineStart >= length) {
					break;
				}
			}
			graphics.drawSubstring(text, lineStart, lineLength, x, y
					+ (rowCount * lineSpacing) - scrollOffset, Graphics.TOP | Graphics.LEFT);
			// A newline ends the line and is skipped, not drawn.
			lineStart += (blank == '\n' ? lineLength + 1 : lineLength);
			lineLength = 0;
			rowCount++;
			if (rowCount > height / lineSpacing) {
				isOverflow = true;
			}
		}
		int overflow = 0;
		if (isOverflow) {
			// The two terms add up to rowCount * lineSpacing, the full text height. For example,
			// with 5 rows, lineSpacing 16 and height 48, the result is 2*16 + 48 = 80.
			overflow = ((rowCount - height / lineSpacing) * lineSpacing) + ((height
					/ lineSpacing * lineSpacing));
		}
		resetClip(graphics);
		return overflow;

	}

	/**
	 * Draws wrapped text with a one-pixel outline around it.
	 */
	public final static void drawOutlinedText(Graphics g, int color,
			int outlineColor, String str, int x, int y, int width, int height,
			int scrollOffset) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		// Eight passes, offset by one pixel each, are drawn in outlineColor. The final pass draws
		// on top in color.
		drawWrappedText(g, str, x, y, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x - 1, y, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x + 1, y, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x, y + 1, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x, y - 1, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x + 1, y - 1, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x - 1, y - 1, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x + 1, y + 1, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x - 1, y + 1, width, height, outlineColor, scrollOffset);
		drawWrappedText(g, str, x, y, width, height, color, scrollOffset);

	}

	/** Counts the characters that are not the color markers '#' and '$'. */
	public final static int countVisibleChars(String text) {
		int a = 0;

		for (int b = 0; b < text.length(); b++) {
			if (text.substring(b, b + 1).equals("#")
					|| text.substring(b, b + 1).equals("$"))
				continue;
			a++;
		}
		return a;
	}

	/**
	 * Draws one page of fixed-width text; '#' switches to red and '$' back to
	 * the given color.
	 */
	public final static void drawColoredText(Graphics g, String txt, int x,
			int y, int w, int h, int color, int rowsPerPage, int page) {
		g.setClip(x, y, w, h);
		g.setColor(color);
		int max = txt.length();
		int i = 0;
		int i2 = 0;
		int charsPerRow = w / charWidth;
		int rows = h / rowHeight;
		int j = 0;

		// skip the characters of the previous pages
		for (i = 0; i < max; i++, i2++) {
			// The marker characters '#' and '$' don't count toward the skipped rowsPerPage * page *
			// charsPerRow positions. A colour they set in this skipped text carries over onto the
			// page.
			if (i2 == rowsPerPage * page * charsPerRow) {
				break;
			}
			String sub = txt.substring(i, i + 1);
			if (sub.equals("#")) {
				g.setColor(0xFF0000);
				i2--;
				continue;
			}
			if (sub.equals("$")) {
				g.setColor(color);
				i2--;
				continue;
			}
		}
		int js = i;
		for (int row = 0; row < rows; row++) {
			if (row == 0)
				j += 0;
			else
				j += charsPerRow;
			for (i = js + j; i < js + j + charsPerRow; i++) {
				if (i + 1 > txt.length()) {
					resetClip(g);
					return;
				}
				String sub = txt.substring(i, i + 1);
				if (sub.equals("#")) {
					g.setColor(0xFF0000);
					// Raising js keeps a marker from using up a character cell, so later
					// characters shift left by one cell.
					js++;
					continue;
				}
				if (sub.equals("$")) {
					g.setColor(color);
					js++;
					continue;
				}
				g.drawSubstring(txt, i, 1, x + (i - js - j) * charWidth + 0, y
						+ (row * rowHeight), Graphics.TOP | Graphics.LEFT);
			}
		}
		resetClip(g);
	}

	/**
	 * Number of lines needed for the visible characters at cellWidth pixels each.
	 */
	public final static int countRows(String text, int maxWidth, int cellWidth) {
		int chars = countVisibleChars(text);
		int charsPerRow = maxWidth / cellWidth;
		// charsPerRow must be above 0. For example, 25 visible characters at maxWidth 100 and
		// cellWidth 10 give 10 per line and 3 lines.
		int rows = (chars / charsPerRow) + 1;
		if (chars % charsPerRow == 0) {
			rows--;
		}

		return (rows);
	}

	/**
	 * Counts the lines the text takes when wrapped to the given width.
	 */
	public final static int countLines(String text, int width) {
		int s = text.length();

		char sub = '\n';
		int currentWidth = 0;
		int currentHeight = 0;
		int i = 0;
		while (i < s) {
			while ((sub = text.charAt(currentWidth + i)) != '\n') {
				if (text.charAt(currentWidth + i) == '#') {

				} else if (text.charAt(currentWidth + i) == '$') {

				}
				if (defaultFont.substringWidth(text, i, currentWidth + 1) < width) {
					currentWidth++;
					if (currentWidth + i >= s) {
						break;
					}
					continue;
				}
				break;
			}
			// This uses the same wrapping as drawWrappedText: a newline ends the line and is
			// skipped.
			i += (sub == '\n' ? currentWidth + 1 : currentWidth);

			currentWidth = 0;
			currentHeight++;

		}
		return currentHeight;
	}

	/**
	 * Parses a decimal or "0x" hexadecimal number; returns 0 if it can't.
	 */
	public final static int parseInt(String num) {
		int l = 0;
		if (num == null || num.equals("")) {
			return 0;
		}
		try {
			// A leading "0x" or "0X" is read as hex. Unparseable text prints a stack trace and
			// returns 0.
			if (num.startsWith("0x") || num.startsWith("0X")) {
				l = Integer.parseInt(num.substring(2), 16);
			} else {
				l = Integer.parseInt(num);
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return l;
	}

	/**
	 * Splits the text at the separator and parses each part as an int.
	 */
	public final static int[] splitToInts(String source, String matched) {
		String[] str = splitString(source, matched);
		int[] value = null;
		// This returns null when splitString finds no non-empty part.
		if (str != null) {
			value = new int[str.length];
			for (int i = 0; i < str.length; i++) {
				value[i] = parseInt(str[i]);
			}
		}
		return value;
	}

	/**
	 * Draws one frame of an image laid out as a grid of width x height frames.
	 */
	public final static void drawImageTile(Graphics g, Image img, int x, int y,
			int width, int height, int transform, int index, int anchor) {
		int cols = img.getWidth() / width;
		int col = 0;
		// This works out to row = index / cols. For example, with 4 frames per row, index 5 gives
		// row 1, column 1.
		int row = (index + 1) % cols == 0 ? (index + 1) / cols - 1 : (index + 1) / cols;
		col = index - (cols * row);
		g.drawRegion(img, col * width, row * height, width, height, transform, x, y,
				anchor);
	}

	/**
	 * Draws one frame of a strip (0 vertical, 1 horizontal) or grid (2) through a clip.
	 */
	public final static void drawImageAligned(Graphics g, Image img, int x, int y,
			int width, int height, int index, int layout) {
		g.setClip(x, y, width, height);
		switch (layout) {
		case 0:
			g.drawImage(img, x, y - height * index, 0);
			break;
		case 1:
			g.drawImage(img, x - width * index, y, 0);
			break;
		case 2:
			int cols = img.getWidth() / width;

			g.drawImage(img, x - width * (index % cols),
					y - height * (index / cols), 0);
			break;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws a number with digit frames; returns the x after the last digit.
	 */
	public final static int drawNumber(Graphics g, Image img, int value, int x, int y, int frames) {
		int w, h;
		int num = Integer.toString(value).length();
		x += 2;
		w = img.getWidth() / frames;
		h = img.getHeight();
		for (int i = num; i > 0; i--) {
			// Digit i from the left is value % 10^i / 10^(i-1). For 472 and i = 3, that gives 472
			// % 1000 / 100 = 4.
			drawImageTile(g, img, x, y, w, h, 0, value % power(10, i)
					/ (i - 1 >= 1 ? power(10, i - 1) : 1), 0);
			x += img.getWidth() / frames;
		}
		return x;
	}

	/**
	 * Draws a number with digit frames, aligned by the given anchor.
	 */
	public final static int drawNumberAligned(Graphics g, Image img, int value, int x, int y,
			int frames, int align) {
		int w, h;
		int num = Integer.toString(value).length();
		int lineWidth = (value < 0 ? num - 1 : num) * (img.getWidth() / frames);
		int x1 = x;
		int y1 = y;
		h = img.getHeight();
		switch (align) {
		case Graphics.HCENTER | Graphics.VCENTER:

			x1 = x - (lineWidth / 2) + 1;
			y1 = y - (h >> 1);
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			x1 = x - lineWidth;
			y1 = y - h;
		}
		w = img.getWidth() / frames;

		// The minus sign is not drawn, only the digits of the absolute value. The width leaves
		// space for digits only.
		num = value < 0 ? num - 1 : num;
		value = Math.abs(value);
		for (int i = num; i > 0; i--) {
			drawImageTile(g, img, x1, y1, w, h, 0, value % power(10, i)
					/ (i - 1 >= 1 ? power(10, i - 1) : 1), 0);
			x1 += w;
		}
		// The returned x is half a width beyond the last digit.
		x1 += (lineWidth >> 1);

		return x1;

	}

	/**
	 * Draws two numbers separated by the given separator frame.
	 */
	public final static int drawNumberWithSuffix(Graphics g, Image img, int first,
			int second, int x, int y, int frames, int separatorFrame) {
		int posX = drawNumber(g, img, first, x, y, frames);
		int w = img.getWidth() / frames;
		int h = img.getHeight();
		drawImageTile(g, img, posX, y, w, h, 0, separatorFrame, 0);
		posX += (img.getWidth() / frames) - 4;
		posX = drawNumber(g, img, second, posX, y, frames);
		return posX;
	}

	/**
	 * Returns a copy resized by delta entries (delta == -1 drops the last one).
	 */
	public final static int[][] resizeArray2D(int[][] array, int delta) {
		int resized[][] = new int[array.length + delta][];
		// delta == -1 copies all but the last entry. A positive delta copies everything and leaves
		// the new slots empty, so length 3 with delta = 2 gives length 5.
		System.arraycopy(array, 0, resized, 0, delta == -1 ? array.length - 1 : array.length);
		return resized;
	}

	/**
	 * Returns a copy resized by delta entries (delta == -1 drops the last one).
	 */
	public final static int[] resizeArray(int[] array, int delta) {
		int resized[] = new int[array.length + delta];
		System.arraycopy(array, 0, resized, 0, delta == -1 ? array.length - 1 : array.length);
		return resized;

	}

	public final static String[] splitString(final String text, final String separator) {
		String groups[] = null;
		int pos;
		int lps = 0;
		if (text == null || separator == null) {
			return null;
		}
		while (lps < text.length()) {
			pos = text.indexOf(separator, lps);
			if (pos == -1) {
				if (!text.substring(lps).equals("")) {
					if (groups == null) {
						groups = new String[1];
					} else {
						String newGroups[] = new String[groups.length + 1];
						System.arraycopy(groups, 0, newGroups, 0, groups.length);
						groups = newGroups;
					}
					groups[groups.length - 1] = text.substring(lps);
				}
				break;
			}
			// Empty pieces are dropped, so "a,,b," split on "," gives {"a","b"}. If nothing
			// remains, the result is null rather than an empty array.
			if (!text.substring(lps, pos).equals("")) {
				if (groups == null) {
					groups = new String[1];
				} else {
					String[] newGroups = new String[groups.length + 1];
					System.arraycopy(groups, 0, newGroups, 0, groups.length);
					groups = newGroups;
				}
				groups[groups.length - 1] = text.substring(lps, pos);
			}
			lps = pos + separator.length();
		}
		return groups;
	}

	public final static Object parseData(String line) {
		if (line.equals("n")) {
			return null;
		}
		String groups[];
		// Text without '&' gives an int[] split on '|'; text with '&' gives an int[][]. For
		// example, "1|2&3" gives {{1,2},{3}}. A part that isn't a number throws
		// NumberFormatException.
		if ((groups = splitString(line, "&")) != null) {
			if (groups.length == 1) {
				groups = splitString(line, "|");
				int arr[] = new int[groups.length];
				for (int i = 0; i < arr.length; i++) {
					arr[i] = Integer.parseInt(groups[i]);
				}
				return arr;
			}
			int arr[][] = new int[groups.length][];
			for (int i = 0; i < groups.length; i++) {
				String subGroups[] = splitString(groups[i], "|");
				arr[i] = new int[subGroups.length];
				for (int j = 0; j < subGroups.length; j++) {
					arr[i][j] = Integer.parseInt(subGroups[j]);
				}
			}
			return arr;
		}
		return null;
	}

	/**
	 * parseData's result as rows: a single group (no '&') is one row, and "n" gives null.
	 */
	public final static int[][] parseRows(String line) {
		Object data = parseData(line);
		return data instanceof int[] ? new int[][] { (int[]) data } : (int[][]) data;
	}

	/**
	 * Integer power; negative exponents return the value itself.
	 */
	public final static int power(final int value, int power) {
		int result = value;
		if (power == 0) {
			return 1;
		}
		if (power == 1) {
			return value;
		} else if (power > 1) {
			for (int i = 0; i < power - 1; i++) {
				// Overflow wraps silently. For example, power(10, 3) = 1000.
				result = result * value;
			}
			return result;
		}
		return value;
	}
}
