/*
 * Splits a string into rows that fit a pixel width in one font, giving each row's begin and end
 * offsets and its drawing position. Rows stack one font height apart below y, and empty text gives
 * no rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextWrapper {

	private final Font font;

	public TextWrapper(Font font) {
		this.font = font;
	}

	// break text at spaces into rows {begin, end, x, y} no wider than width
	public int[][] wrap(String text, int width, int x, int y) {
		Vector rows = new Vector();
		int begin = 0;
		while (begin < text.length()) {
			int end = text.length();
			while (font.substringWidth(text, begin, end - begin) > width) {
				int space = text.lastIndexOf(' ', end - 1);
				// A word wider than width has no earlier space to break at, so it stays whole on a
				// row that overflows.
				if (space <= begin) {
					break;
				}
				end = space;
			}
			rows.addElement(new int[] {begin, end, x, y + rows.size() * font.getHeight()});
			begin = end;
			// Spaces at a break are skipped, so no row starts with one.
			while (begin < text.length() && text.charAt(begin) == ' ') {
				++begin;
			}
		}
		int[][] result = new int[rows.size()][];
		rows.copyInto(result);
		return result;
	}
}
