/*
 * Checks BmpFont's glyph lookup, its text measures and its drawing against one 12×10 image filled
 * red and cut into two solid glyphs. Game.menu brings up the headless game before any image is
 * made. The characters are given unsorted, B at x 0 and 5 wide, then A at x 5 and 7 wide, and the
 * positions and widths follow that order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** BmpFont's glyph table and measures, on a strip of two solid glyphs: B 5 wide, A 7 wide. */
public class BmpFontTest {
	private BmpFont font;

	@Before
	public void twoGlyphs() throws Exception {
		Game.menu();
		Image strip = Image.createImage(12, 10);
		Graphics g = strip.getGraphics();
		g.setColor(0xff0000);
		g.fillRect(0, 0, 12, 10);
		font = new BmpFont(strip, new short[] { 'B', 'A' }, new short[] { 0, 5 }, new byte[] { 5, 7 }, 1, false);
	}

	@Test
	public void sortingKeepsAnIndexTableThatReordersPositionsAndWidths() {
		short[] chars = { 67, 65, 66 };
		// Sorting {67, 65, 66} in place gives {65, 66, 67}, and the returned table names each
		// sorted entry's old index: 65 came from 1, 66 from 2 and 67 from 0.
		assertArrayEquals(new short[] { 1, 2, 0 }, BmpFont.SortArray(chars, true));
		assertArrayEquals(new short[] { 65, 66, 67 }, chars);
		assertNull(BmpFont.SortArray(new short[] { 2, 1 }, false));

		assertEquals(7, font.GetCharWidth('A'));
		assertEquals(5, font.GetCharWidth('B'));
		// A character missing from the table measures 0.
		assertEquals(0, font.GetCharWidth('Z'));
	}

	@Test
	public void widthsCountSpacingSkipBackslashPairsAndUnknownCharacters() {
		// Each glyph adds its width and a one-pixel gap, and one gap comes off at the end: 8 + 6 -
		// 1 = 13, so an empty string gives -1.
		assertEquals(13, font.GetTextWidth("AB"));
		// A backslash and the character after it add nothing.
		assertEquals(13, font.GetTextWidth("A\\AB"));
		assertEquals(13, font.GetTextWidth("AZB"));
		assertEquals(-1, font.GetTextWidth(""));
	}

	@Test
	public void drawingReturnsTheNextXAndCentresOnTheGivenLine() {
		Image screen = Image.createImage(100, 100);
		Graphics g = screen.getGraphics();
		// DrawText returns the x after the last gap: 10 + 8 + 6 = 24.
		assertEquals(24, font.DrawText(g, 10, 0, "AB"));

		// A is centred across 100 px at (100 - 7) / 2 = 46, and the next x is 46 + 8.
		assertEquals(46 + 8, font.DrawCenteredText(g, 100, 50, "A"));
		int[] column = new int[2];
		// The glyph's top sits at 50 - 10 / 2 = 45, so y 44 stays white and y 45 is red.
		screen.getRGB(column, 0, 1, 46, 44, 1, 2);
		assertEquals(0xffffff, column[0] & 0xffffff);
		assertEquals(0xff0000, column[1] & 0xffffff);
	}
}
