/*
 * Checks SoundManager's volume range, the answers Play gives and how the playlist is changed,
 * using MicroEmulator's players. Game.menu brings the game up. MainCanvas.music is on for each
 * test, and afterwards the manager is released and music switched off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SoundManager's playlist and its answers, on MicroEmulator's players. */
public class SoundManagerTest {
	private final SoundManager sound = new SoundManager(1);
	private final String[] files = { "/menu.mid", "/win.mid" };

	@Before
	public void musicOn() throws Exception {
		Game.menu();
		MainCanvas.music = true;
	}

	@After
	public void musicOff() {
		sound.Release();
		MainCanvas.music = false;
	}

	@Test
	public void volumeIsClampedToZeroToAHundred() {
		// Volumes above 100 become 100 and those below 0 become 0.
		sound.SetVolume(0, 150);
		assertEquals(100, sound.GetVolume(0));
		sound.SetVolume(0, -5);
		assertEquals(0, sound.GetVolume(0));
	}

	@Test
	public void playAnswersTrueWhenItHasNothingToPlay() {
		// Play answers true with no playlist loaded, with sound off, with MainCanvas.music off and
		// when the file plays. The last call loops win.mid with a repeat of -1, so it is stopped.
		assertTrue(sound.Play(0, 1));
		sound.LoadPlayList(files, new byte[] { 0, 0 }, new byte[] { 0, 0 });
		sound.SetSoundOn(false);
		assertFalse(sound.IsSoundOn());
		assertTrue(sound.Play(0, 1));
		sound.SetSoundOn(true);
		MainCanvas.music = false;
		assertTrue(sound.Play(0, 1));
		MainCanvas.music = true;
		assertTrue(sound.Play(1, -1));
		sound.Stop();
	}

	@Test
	public void thePlaylistIsChangedInPlaceUntilReleased() {
		// Changing an entry fails until a playlist is loaded and again after Release.
		assertFalse(sound.ChangeSfxInPlayList(1, "/lost.mid", (byte) 0, (byte) 0));
		sound.LoadPlayList(files, new byte[] { 0, 0 }, new byte[] { 0, 0 });
		assertTrue(sound.ChangeSfxInPlayList(1, "/lost.mid", (byte) 0, (byte) 0));
		// The change is written into the array the caller passed to LoadPlayList.
		assertEquals("/lost.mid", files[1]);
		sound.Release();
		assertFalse(sound.ChangeSfxInPlayList(1, "/win.mid", (byte) 0, (byte) 0));
	}
}
