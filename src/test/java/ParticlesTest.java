/*
 * Checks the particle system through its static calls. Each test starts with no particles. pixel
 * paints the live particles onto a fresh white 100×100 image and reads one point. update steps
 * every particle a given number of times.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The timer's sparks, seen where paintParticles draws them. */
public class ParticlesTest {
	private static final int RED = 0xff0000;

	@Before
	public void noParticles() throws Exception {
		Game.menu();
		Particles.resetParticles();
	}

	private static int pixel(int x, int y) {
		Image screen = Image.createImage(100, 100);
		Particles.paintParticles(screen.getGraphics());
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	private static void update(int times) {
		for (int i = 0; i < times; i++) {
			Particles.updateParticles();
		}
	}

	@Test
	public void particlesAccelerateStopAtTheirFloorAndDie() {
		Particles.createParticle(10, 0, 100, 0, 3, 0, 1, 1, RED);
		update(3);
		// After three steps the first particle has fallen to y 12.
		assertEquals(RED, pixel(10, 12));

		Particles.resetParticles();
		// resetParticles removes live particles at once.
		assertEquals(0xffffff, pixel(10, 12));

		Particles.createParticle(20, 0, 5, 1, 3, 0, 1, 1, RED);
		update(3);
		// The second particle is stopped at (22, 5). It is still drawn there after ten steps in
		// all and is gone after the eleventh.
		assertEquals(RED, pixel(22, 5));
		update(7);
		assertEquals(RED, pixel(22, 5));
		update(1);
		assertEquals(0xffffff, pixel(22, 5));
	}

	@Test
	public void aRequestForABusySlotIsDropped() {
		// Every slot is filled, so the next request is dropped rather than taking a busy slot.
		for (int i = 0; i < Particles.MAX_PARTICLES; i++) {
			Particles.createParticle(10, 10, 100, 0, 0, 0, 0, 1, RED);
		}
		Particles.createParticle(50, 50, 100, 0, 0, 0, 0, 1, RED);
		assertEquals(RED, pixel(10, 10));
		assertEquals(0xffffff, pixel(50, 50));
	}
}
