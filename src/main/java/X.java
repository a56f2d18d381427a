/*
 * MIDlet entry point that owns the single MainCanvas and a SoundManager loaded with three MIDI
 * tracks. The static block fills the track arrays before the constructor passes them to
 * LoadPlayList. startApp creates the canvas on first start and resumes it later, while pauseApp
 * and destroyApp forward to the canvas and the sound manager.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class X extends MIDlet
{
    /**
     * SND_MENU, SND_WIN and SND_LOST match the positions of their files in GAME_SOUND_FILES.
     */
    public static final int SND_MENU = 0;
    public static final int SND_WIN = 1;
    public static final int SND_LOST = 2;
    static X singleton;
    static MainCanvas game;
    private static final String[] GAME_SOUND_FILES;
    public static int BG_C;
    public static int LINE_C;
    public static int FONT_C;
    private static final byte[] GAME_SOUND_TYPES;
    private static final byte[] GAME_SOUND_FLAGS;
    public static SoundManager soundManager;
    
    public X() {
        X.singleton = this;
        X.soundManager = new SoundManager(1);
        X.soundManager.LoadPlayList(X.GAME_SOUND_FILES, X.GAME_SOUND_TYPES, X.GAME_SOUND_FLAGS);
    }
    
    @Override
    public void startApp()
    {
        // Taken before the canvas starts its thread, which asks for the same Display.
        final Display display = Display.getDisplay(X.singleton);
        // The first call to startApp builds the canvas. Calls after a pause reuse it and call
        // showNotify instead.
        if (X.game == null) {
            X.game = new MainCanvas();
        }
        else {
            X.game.showNotify();
        }
        display.setCurrent(X.game);
    }
    
    @Override
    public void pauseApp() {
        X.game.hideNotify();
    }
    
    @Override
    public void destroyApp(final boolean unconditional) {
        X.soundManager.Stop();
    }
    
    static void quitApp() {
        // destroyApp runs before notifyDestroyed, so sound is stopped before the MIDlet ends.
        X.singleton.destroyApp(true);
        X.singleton.notifyDestroyed();
    }
    
    static {
        X.game = null;
        GAME_SOUND_FILES = new String[] { "/menu.mid", "/win.mid", "/lost.mid" };
        X.BG_C = 0xf3f5c0;
        X.LINE_C = 0x623400;
        X.FONT_C = 0xffffff;
        GAME_SOUND_TYPES = new byte[] { SoundManager.KSTMIDI, SoundManager.KSTMIDI, SoundManager.KSTMIDI };
        GAME_SOUND_FLAGS = new byte[] { 0, 1, 2 };
        X.soundManager = null;
    }
}
