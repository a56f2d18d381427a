/*
 * Checks SpriteX's frame animation and its loop count, using zlty.png cut into 3 frames in 1 row
 * and painted on an off-screen image after Game.menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** SpriteX's frame animation, on a doodle of three frames. */
public class SpriteXTest {
	private Graphics g;

	@Before
	public void screen() throws Exception {
		Game.menu();
		g = Image.createImage(100, 100).getGraphics();
	}

	private void paint(SpriteX sprite, int times) {
		for (int i = 0; i < times; i++) {
			sprite.paintAnimation(g);
		}
	}

	@Test
	public void framesAdvanceAfterTheDelayAndLoopsCountDown() {
		SpriteX sprite = new SpriteX("zlty.png", 3, 1, 2);
		assertEquals(96, sprite.getWidth());
		sprite.setLoop(1);
		// With a delay of 2, each frame is held for 3 paints, so one loop of 3 frames takes 9
		// paints. Eight paints leave the loop count at 1, and the ninth ends it.
		paint(sprite, 8);
		assertEquals(1, sprite.getLoop());
		paint(sprite, 1);
		assertEquals(0, sprite.getLoop());
		assertFalse(sprite.isAnimated());

		SpriteX quick = new SpriteX("zlty.png", 3, 1);
		quick.setLoop(2);
		// Without a delay, each paint shows the next frame, so 3 paints finish one of the 2 loops.
		paint(quick, 3);
		assertEquals(1, quick.getLoop());
	}

	@Test
	public void minusOneLoopsForever() {
		SpriteX sprite = new SpriteX("zlty.png", 3, 1, 0);
		sprite.setLoop(-1);
		// A loop count of -1 is never counted down.
		paint(sprite, 30);
		assertEquals(-1, sprite.getLoop());
	}
}
