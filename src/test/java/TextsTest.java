/*
 * Checks Texts' UTF-8 decoding, its lookup by key and its loading of resources, using the game's
 * g.csr.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Texts reads g.csr and decodes UTF-8. */
public class TextsTest {
	private final Texts texts = new Texts();

	@Test
	public void utf8OfOneToThreeBytesIsDecodedAndTheByteOrderMarkSkipped() {
		// The byte order mark EF BB BF is skipped, C3 A9 is a two-byte é, and E2 82 AC is a
		// three-byte €.
		byte[] bytes = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'A', (byte) 0xc3, (byte) 0xa9, (byte) 0xe2, (byte) 0x82, (byte) 0xac };
		assertEquals("A\u00e9\u20ac", texts.fromUTF8(bytes));
	}

	@Test
	public void stringsAreFoundByKeyAndReadOnce() {
		// An unknown key gives null, and getHashedString returns the same instance on a second
		// call.
		assertEquals("START", texts.getString("START"));
		assertNull(texts.getString("NO_SUCH_KEY"));
		String first = texts.getHashedString("MAIN_MENU");
		assertEquals("MAIN MENU", first);
		assertSame(first, texts.getHashedString("MAIN_MENU"));
	}

	@Test
	public void aMissingResourceLoadsNothing() {
		// A missing resource returns false and leaves the buffer empty.
		assertFalse(texts.loadTextResource("/no-such-resource"));
		assertEquals(0, texts.stringBuffer.length());
		assertTrue(texts.loadTextResource("/g.csr"));
		assertTrue(texts.stringBuffer.toString().contains("ENABLE SOUNDS?"));
	}
}
