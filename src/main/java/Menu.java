/**
 * A screen's number, its lines and, for each line, a kind telling choose what that line does.
 */
public class Menu {

	public int screen;
	public String[] lines;
	public int[] kinds;
	public int size;
	public int startIndex = 0;

	public Menu(int screen, String[] lines, int[] kinds) {
		this.screen = screen;
		this.lines = lines;
		this.kinds = kinds;
		this.size = lines.length;
	}
}
