/*
 * Checks CFont's wrapping, tag handling, gap widening and colour runs, measured with the game's
 * own font once Game.menu has loaded it. preprocessText returns the laid-out lines followed by two
 * lists holding one space-led value per line. The first list counts each line's gaps and the
 * second its tags. The same CFont is reused within a test, and reset is called between layouts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** CFont's layout rules, measured with the game's own bitmap font. */
public class CFontTest {
	private CFont cfont;

	@Before
	public void fontOfTheGame() throws Exception {
		Game.menu();
		cfont = new CFont();
		cfont.setFont(MainCanvas.fontSN);
	}

	private static int width(String text) {
		return MainCanvas.bmpFont.GetTextWidth(text);
	}

	private static Vector lines(String... lines) {
		Vector vector = new Vector();
		for (int i = 0; i < lines.length; i++) {
			vector.addElement(lines[i]);
		}
		return vector;
	}

	@Test
	public void wrapsAtTheWidthEndsLinesAtNewlinesAndListsGapsAndTags() {
		// The wrap falls after the trailing space, so the first line keeps it and lists 1 gap. A
		// line that a newline ends lists 0 gaps even though it holds a space.
		assertEquals(lines("AAA BBB ", "CCC", " 1 0", " 0 0"), cfont.preprocessText("AAA BBB CCC", width("AAA BBB ")));
		cfont.reset();
		assertEquals(lines("AB CD", "EF", " 0 0", " 0 0"), cfont.preprocessText("AB CD\nEF", 400));

		// The tag markup is not drawn, so a line one pixel too wide with it still fits.
		String tagged = "~c(ff0000)RED~d GO";
		cfont.reset();
		// Tag markup is not counted in the width, so a limit one pixel under the full string still
		// leaves a single line plus the two lists.
		Vector one = cfont.preprocessText(tagged, width(tagged) - 1);
		assertEquals(3, one.size());
		assertEquals(tagged, one.elementAt(0));
		assertFalse(" 0".equals(one.elementAt(2)));

		// The SL variant counts the tags and lists none.
		cfont.reset();
		// The SL variant measures the markup too, so the same limit wraps before GO, and both
		// lists stay at 0.
		assertEquals(lines("~c(ff0000)RED~d ", "GO", " 0 0", " 0 0"), cfont.preprocessTextSL(tagged, width(tagged) - 1));
		cfont.reset();
		assertEquals(lines("AAA BBB ", "CCC", " 1 0", " 0 0"), cfont.preprocessTextCh("AAA BBB CCC", width("AAA BBB ")));
	}

	@Test
	public void chinaDropsShortLinesAndReadsTheOverflowingCharacterAgain() {
		// The one-character line X is dropped, AB gets a trailing space, and F, which overflows
		// CDE, starts the next line. No lists follow.
		assertEquals(lines("AB ", "CDE", "F"), cfont.preprocessChina("AB\nX\nCDEF", width("CDE")));
	}

	@Test
	public void addSpacesWidensTheGapsUpToTheirMaximum() {
		Vector wrapped = cfont.preprocessText("AA BB CC", width("AA BB "));
		int space = width(" ");
		// Two spaces' worth of extra width puts two more spaces into the only gap of the first
		// line. The last line is left as it is, and the lists come back as plain 0.
		assertEquals(lines("AA   BB ", "CC", "0", "0"), cfont.addSpaces(wrapped, width("AA BB ") + 2 * space));
		// linesAddSpaces is emptied so the second call's result starts empty.
		cfont.linesAddSpaces.setSize(0);
		// Even at 480 px the gap grows only to five spaces, which is its maximum.
		assertEquals(lines("AA     BB ", "CC", "0", "0"), cfont.addSpaces(wrapped, 480));
	}

	@Test
	public void tagsAreRemovedWhole() {
		cfont.reset();
		// Each tag goes with its parenthesised value, and bTags is false afterwards.
		assertEquals("RED AND BOLD", cfont.deleteTags("~c(ff0000)RED~d AND ~bBOLD"));
		assertFalse(cfont.bTags);
		// deleteTagsP removes only the ~p(...) tag and leaves ~u.
		assertEquals("AB~uC", cfont.deleteTagsP("A~p(001)B~uC"));
	}

	@Test
	public void listValuesAndReplacementsFollowTheirSpaces() {
		// The index picks the n-th space-led value.
		assertEquals(3, cfont.getIntFromString(" 3 0 2", 0));
		assertEquals(0, cfont.getIntFromString(" 3 0 2", 1));
		assertEquals(2, cfont.getIntFromString(" 3 0 2", 2));

		// Only the first n matches are replaced, and 0 replaces none.
		assertEquals("a   b c", cfont.nbOfReplacementRepleace(1, "a b c", " ", "   "));
		assertEquals("a   b   c", cfont.nbOfReplacementRepleace(2, "a b c", " ", "   "));
		assertEquals("a b c", cfont.nbOfReplacementRepleace(0, "a b c", " ", "   "));
		// A space at the very start is not replaced; the first one after it is.
		assertEquals(" a__b", cfont.nbOfReplacementRepleace(1, " a b", " ", "__"));
	}

	@Test
	public void aColourRunLeftOpenColoursTheNextLine() {
		Vector text = cfont.preprocessText("~c(ff0000)RED~d\n~c(00ff00)GREEN\nSTILL~d PLAIN", 400);
		Graphics g = Image.createImage(480, 200).getGraphics();
		g.setColor(0xffffff);
		cfont.drawLineSeparatedText(text, 0, 0, 0, 400, 200, g);
		// Each line records the colour it starts in. The red run closes on line one, so line two
		// starts white (0xffffff). The green run stays open until line three, so that line starts
		// with 65280, which is 0x00ff00.
		assertEquals(lines("16777215", "16777215", "65280"), cfont.vecDefColor);
	}

	@Test
	public void anImageFontCutsEvenCellsAndDrawsTheGlyphsCell() {
		Image font = Image.createImage(60, 24);
		Graphics g = font.getGraphics();
		// Six 20×12 cells in two rows, each filled with its own shade: 0x100000 times the cell's
		// number plus one.
		for (int cell = 0; cell < 6; cell++) {
			g.setColor(0x100000 * (cell + 1));
			g.fillRect(cell % 3 * 20, cell / 3 * 12, 20, 12);
		}
		// Six characters in 2 rows give 3 columns, so each cell is 60 / 3 = 20 wide and 24 / 2 =
		// 12 high.
		cfont.setFont(font, "ABCDEF", 2);
		assertEquals(20, cfont.iStepX);
		assertEquals(12, cfont.iCharHeight);
		assertEquals(40, cfont.stringWidth("AB"));

		Image screen = Image.createImage(20, 12);
		cfont.drawFont(0, 0, "E", 0, screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 10, 6, 1, 1);
		// E is cell 4, so its centre shows 0x500000.
		assertEquals(0x500000, pixel[0] & 0xffffff);

		// The gap asked for spaces the glyphs at once: A is drawn 20 + 20 px in.
		screen = Image.createImage(60, 12);
		cfont.drawFont(0, 0, "EA", 20, screen.getGraphics());
		screen.getRGB(pixel, 0, 1, 50, 6, 1, 1);
		// A is drawn at 20 + 20 = 40, so x 50 lies inside A's cell colour, 0x100000.
		assertEquals(0x100000, pixel[0] & 0xffffff);

		// A CFont with no font set measures -1.
		assertEquals(-1, new CFont().stringWidth("AB"));
	}
}
