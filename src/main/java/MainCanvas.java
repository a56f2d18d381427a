/*
 * Runs the whole game on one full-screen canvas. A thread started in the constructor loops in
 * run(), advancing the state of the current mode and requesting a repaint on each tick, and
 * paint() switches on the same mode field to pick one paint method per screen. Key and pointer
 * events feed keyPressed_Game. It changes the mode, the menu selections, the selected cell on the
 * 3x3 element grid and the keyStates bitmask, which updateKeysForRun copies into player flags each
 * tick. loadLevel loads up to nine element sprites from LevelData and wraps the intro or rank text
 * with CFont, and modeGameOver wraps the losing text the same way. Shared static counters
 * (startTimeCounter, pauseTimeCounter, levelTime) are shifted by load and pause time, so a level's
 * timer bar counts only time spent playing.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class MainCanvas extends Canvas implements Runnable
{
    /**
     * Sentinel returned by menuTouch when no row is hit; pointerDragged compares moveTableY
     * against it before scrolling.
     */
    public static final int INT_NULL = -9999;
    /**
     * Raw key codes used for the two soft keys. keyPressed_Game compares keyCode against them, and
     * fnkTouch produces them from taps on the soft key labels.
     */
    public static final int iLeftKey = -6;
    public static final int iRightKey = -7;

    static MainCanvas canvas;
    
    /**
     * The first paint copies the canvas size into Defines.WIDTH and Defines.HEIGHT, then clears
     * this flag.
     */
    public boolean      firstPaint                      = true;
    /**
     * show_notify and hide_notify are always set opposite to each other. Each notify method acts
     * only once until the other one has run.
     */
    public boolean      show_notify                     = false;
    public boolean      hide_notify                     = false;
    /**
     * Margin in pixels around the text panels, chosen by screen width in the constructor: 5 at
     * width 176, 0 at 128, otherwise width / 10 (48 at width 480).
     */
    public int          ITEM_OFFSET                     = 0;
    public int          menuSelected                    = 0;
    public int          optionSelected                  = 0;
    public int          gameMenuSelected                = 0;
    public int          fnkLeftWidth                    = 0;
    public int          fnkRightWidth                   = 0;
	public int	        instRows;		
	public int			instRow		                    = 0;
	public int			scroll		                    = 0;
	public boolean		scrollInc	                    = true;
	public int			LANG_OFF	                    = 5;
	public int			kruzokX		                    = -1;
	public int			kruzokY		                    = 2;
	/**
	 * Height of the current wrapped text, counted as (lines - 2) times the line pitch. Scroll
	 * limits and the arrow hints compare it with instructionH.
	 */
	public int			cFontH;
	/**
	 * Current screen, one of the Defines.MODE_* constants. run(), paint(), the pointer handlers
	 * and keyPressed_Game all switch on it.
	 */
	public int			mode		                    = Defines.MODE_SPLASH;
	/**
	 * Visible height of the text panel: screen height minus the soft key row and two margins, less
	 * the game-over sprite in modeGameOver.
	 */
	public int			instructionH;
	
	public Vector       about, instructions;
	public Image splash, button, selector, menu_selector, background, timer;
	static Texts		    texts                           = new Texts();
	static CFont		    cfont;
	public static BmpFont bmpFont;
	public Image font        		= null;
    /**
     * Start x of each glyph in the font strip, built as running sums of the glyph widths in the
     * constructor.
     */
    public static short[] KFontChar,KFontCharXPos,KFontCharXPosOutlined;
	public static byte[] KFontCharWidth,KFontCharWidthOutlined;
	public static int controlLength;
	public static int controlLengthOutlined;
	public SpriteX spr_game_over;
	static public Font fontSN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Top offset of the play area below the header. The grid rows and the timer bar are placed
	 * under it.
	 */
	public static int barHeight;
	public static int WIDTH = 480, HEIGHT = 800;
		
	/**
	 * Current level, 1-based. level - 1 is the row index into every LevelData array.
	 */
	public static int level = 15;
	/**
	 * Count of shown level intro texts. The game screen labels the level as showLevel - 1, and the
	 * rank and timeout rules test it.
	 */
	public static int showLevel = 0;
	/**
	 * Column and row (each 0..2) of the selected grid cell. Its index in the nine-entry arrays is
	 * row * 3 + column.
	 */
	public static int selectElementX = 1;
	public static int selectElementY = 1;
	public static boolean music = false;
	public static boolean vibration = true;
	/**
	 * Set by the right soft key on a rank screen, so that the following loadLevel skips the rank
	 * text and loads the level. Every loadLevel clears it again.
	 */
	public static boolean rank = false;
	public static int answerSelected = 0;
	/**
	 * True while loadLevel runs. paint() draws nothing, and FIRE and the left soft key do nothing
	 * while it is set.
	 */
	public static boolean loading = false;
	public static int MENU_OFF = 0xf;
	/**
	 * Amount by which moveTableAcc decays toward zero on each tick of runInstruction.
	 */
	public static int tableAccDec = 2;
	/**
	 * False while a finger is down on a text panel. runInstruction applies momentum only after it
	 * turns true in pointerReleased.
	 */
	public static boolean instructionReleased = true;
	public static boolean menuMusic;
	public static boolean repaintText;
	/**
	 * Vertical offset of the text inside its panel. 0 is the top and negative values scroll
	 * further down the text; text shorter than the panel gets a positive centring offset instead.
	 */
	public static int tableMove;

	public static long runLen , lastRun;
	static final Random   randGenerator    = new Random();
	/**
	 * moveTableY is the last pointer y of a drag; moveTableAcc is the scroll speed in pixels per
	 * tick, set by keys or by the drag distance.
	 */
	public static int moveTableY = 0;
	public static int moveTableAcc = 0 ;
	/**
	 * getGameAction result for the current key, or the reset value 0x270f when no game action
	 * applies.
	 */
	static int            gameKey          = 0x270f;
	/**
	 * Bitmask of the Defines.*_PRESSED bits, plus 0x200 and 0x400 for the left and right soft
	 * keys.
	 */
	static int            keyStates        = 0;
	static int   lastKeyStates      = 0;
    static boolean        keyDown          = false;
	static int            actualKeyCode    = 0;		
	static boolean key_up, key_down, key_left, key_right, key_fire, key_fn1, key_fn2;
	static boolean key_num0, key_num1, key_num2, key_num3, key_num4, key_num5, key_num6, key_num7, key_num8, key_num9;
	boolean playerUp, playerDown, playerLeft, playerRight;
	/**
	 * selectX and selectY are the pixel centre of the selector image; timerPos is how many pixels
	 * of the timer bar have run out.
	 */
	public static int selectX, selectY, timerPos;
	public static int menuSpacing, menuY;
	public Vector levelText;
	public SpriteX spr_loading;
	public Image[] vlnovka;
    public SpriteX spr_sipky;
    public Image menu_text, sipky;
    public Sprite spr_trojuholniky;
    public Image trojuholniky;
	public static long startTimeCounter = 0, pauseTimeCounter, 
	currentTimeCounter, 
	startLoading;
	static long startTimer, endTimer;
	public String keyText;	
        Thread mainThread;
	String[] menuItem;
	String[] gameMenuItem;
	String[] optionItem;
	/**
	 * Milliseconds the splash stays up, measured from startTimeCounter.
	 */
	public int SPLASH_DELAY = 3000;
	/**
	 * Milliseconds played in the current level. runGame adds each tick's length and turns it into
	 * timerPos.
	 */
	public long levelTime;
	/**
	 * elementW2 and elementH2 hold half the width and height of the sprite in each of the nine
	 * cells, 0 for an empty cell. elementPositionX and elementPositionY hold the centres of the
	 * three columns and three rows.
	 */
	public static int elementW2[], elementH2[], elementPositionX[], elementPositionY[];
	static LevelData levelData;
	
    public MainCanvas()
 	{   	  
		cfont = new CFont();
		cfont.reset();
		cfont.setFont( fontSN );
		levelTime = 0;
		// Nine entries, one per grid cell, filled by loadLevel.
		elementW2 = new int[]{0,0,0,0,0,0,0,0,0};
		elementH2 = new int[]{0,0,0,0,0,0,0,0,0};
		// Images load in order, so a failure leaves that image and all later ones in this block
		// null. The exception is only traced.
		try
		{
			font = Image.createImage("/font.png");	
			splash = Image.createImage("/splash.png");
			timer = Image.createImage("/cas.png");
			selector = Image.createImage("/rucka.png");
			menu_selector = Image.createImage("/ceruzka.png");
			spr_sipky = new SpriteX("sipky.png", 1, 2);
		}	
		
		catch (IOException e)
		{
			trace("Exception :"+e);
		}	
		loadVlnovka();
			
		// Order must match the indices handled in enterMenuItem: 0 start, 1 options, 2 help, 3
		// about, 4 quit.
		menuItem = new String[] {
			texts.getHashedString( "START" ),
			texts.getHashedString( "OPTIONS" ),
			texts.getHashedString( "HELP" ),
			texts.getHashedString( "ABOUT" ),
			texts.getHashedString( "QUIT" ),
	    };    	
		
        // Rows 1 and 2 start as OFF and ON to match the initial music = false and vibration =
        // true. enterOptionItem rewrites them whenever those flags change.
        gameMenuItem = new String[] {
			texts.getHashedString( "CONTINUE" ),
			texts.getHashedString( "MUSIC" )+ " " + texts.getHashedString( "OFF" ),
			texts.getHashedString( "VIBRATION" )+ " " + texts.getHashedString( "ON" ),
			texts.getHashedString( "MAIN_MENU" ),
	    };
				
        optionItem = new String[] {
			texts.getHashedString( "MUSIC" )+ " " + texts.getHashedString( "OFF" ),
	  		texts.getHashedString( "VIBRATION" ) + " " + texts.getHashedString( "ON" ),
            texts.getHashedString( "BACK" ),
        };
					
		// These arrays take the length of the width table before a screen-specific table is picked
		// below. The loop then indexes them up to the chosen table's length, so that table must
		// not be longer.
		KFontCharXPos = new short[ Fnt.KFontCharWidth.length ];
		KFontCharWidthOutlined = new byte[ Fnt.KFontCharWidth.length ];
		KFontCharXPosOutlined = new short[ Fnt.KFontCharWidth.length ];
		
		// && binds tighter than ||, so this matches width 240 at any height, or width 480 only at
		// height 320 or 360. A 480x800 screen matches no branch and keeps the default table.
		if ( getWidth() == 240 || getWidth() == 480 && ( getHeight() == 320 || getHeight() == 360 ) )
		{
			Fnt.KFontCharWidth = Fnt.KFontCharWidth240;
		}
		else if( getWidth() == 176 )
		{
		    Fnt.KFontCharWidth = Fnt.KFontCharWidth176;
		}
		else if( getWidth() == 320 && getHeight() != 480 )
		{
		    Fnt.KFontCharWidth = Fnt.KFontCharWidth176;
		}
		else if( getWidth() == 128 )
		{
		    Fnt.KFontCharWidth = Fnt.KFontCharWidth128;
		}
		 
		// Prefix sums over the glyph widths. Example: widths 5, 6, 4 give plain starts 0, 5, 11,
		// and outlined widths 7, 8, 4 (the last is not widened) give outlined starts 0, 7, 15.
		for ( int i = 0; i < Fnt.KFontCharWidth.length; i++ )
		{
		    // Every glyph except the last gets 2 extra pixels in the outlined table.
		    if( i != Fnt.KFontCharWidth.length - 1 )
			{
				KFontCharWidthOutlined[ i ] = (byte) ( Fnt.KFontCharWidth[ i ] + 2 );
			}
		    else
		    {
		        KFontCharWidthOutlined[ i ] = Fnt.KFontCharWidth[ i ];
		    }
		
			// Each start is stored before adding the current width, so each entry is where that
			// glyph begins.
			KFontCharXPos[i] = (short)controlLength;
		    KFontCharXPosOutlined[ i ] = ( short ) controlLengthOutlined;
		  
		    controlLength += Fnt.KFontCharWidth[ i ];
		    controlLengthOutlined += KFontCharWidthOutlined[ i ];
		}
	
		// bmpFont uses the plain start table and the chosen width table; the outlined tables only
		// feed the static fields.
		bmpFont = new BmpFont( font, Fnt.KFontChar, KFontCharXPos, Fnt.KFontCharWidth,1, false);

        super.setFullScreenMode(true);
        canvas = this;
        // run() keeps looping only while mainThread refers to the running thread, so replacing or
        // clearing this field ends the loop.
        mainThread = new Thread(this);
        mainThread.start();
        System.gc();
        
		Defines.WIDTH = getWidth();
		Defines.HEIGHT = getHeight();
	
		// On screens wider than 176 the bar is one and a half font heights, e.g. 24 px for a 16 px
		// font; on narrower screens it is a fixed 3 px.
		if( Defines.WIDTH  > 176 )
		{
		    barHeight = ( bmpFont.getHeight() >> 1 ) * 3;
		}
		else
		{
		    barHeight = 3;
		}
		
		if ( getWidth() == 176 )
		{
		    ITEM_OFFSET = 5;
		}
		else if ( getWidth() == 128 )
		{
		    ITEM_OFFSET = 0;
		}
		else
		{
		    ITEM_OFFSET = getWidth() / 10;
		}
		
		// Example at 480x800 with a 16 px font: ITEM_OFFSET is 48, so the panel height is 800 - 16
		// - 96 = 688.
		instructionH = Defines.HEIGHT  - bmpFont.getHeight() - ( ITEM_OFFSET << 1 );
		
		// Needs menuItem and bmpFont, so it must run after both are set up above.
		setMenuProps();
		// Start time for the splash delay checked in runSplash.
		startTimeCounter = System.currentTimeMillis();
	}

    protected void hideNotify()
    {
        if( !hide_notify )
        {
        	// Stored so that choosing continue in the game menu can add the paused time to
        	// startTimeCounter.
        	pauseTimeCounter = System.currentTimeMillis();
        	hide_notify = true;
            show_notify = false;
            X.soundManager.Stop();
			// Losing visibility mid-game pauses into the game menu with its first row selected.
			// run() also calls this method after a tick gap of more than 3 s.
			if( mode == Defines.MODE_GAME )
			{
				gameMenuSelected = 0;
				mode = Defines.MODE_GAME_MENU;
			}
    	}
    }

    protected void showNotify()
    {
        if( !show_notify )
        {
            show_notify = true;
            hide_notify = false;
			// Menu music restarts only on menu-type screens; the game, pause menu, game over, rank
			// and level text screens stay silent.
			if( mode != Defines.MODE_GAME && mode != Defines.MODE_GAME_MENU && mode != Defines.MODE_GAME_OVER && mode != Defines.MODE_RANK && mode != Defines.MODE_LEVEL_TEXT )
			{
				X.soundManager.Play( X.SND_MENU, -1 );
			}
        }
    }
	
	public void paintVlnovka(int x1, int x2, int y, int color, Graphics g)
	{
		// Draws (x2 - x1) / tileWidth + 1 tiles from x1, so the last tile may pass x2. Example: x1
		// 0, x2 100, tile 30 gives 4 tiles covering 0..120, each vertically centred on y. color
		// indexes the array filled by loadVlnovka.
		for( int i = 0; i < ( ( x2 - x1 ) / vlnovka[ color ].getWidth() ) + 1; i++ )
		{
			g.drawImage( vlnovka[ color ], ( vlnovka[ color ].getWidth() * i ) + x1, y, Graphics.LEFT | Graphics.VCENTER );
		}
	}
	
	public void loadVlnovka()
	{
		// Nine slots indexed by the Defines colour constants. A failed load leaves that slot and
		// later ones null.
		vlnovka = new Image[9];
		
		try
		{
			vlnovka[ Defines.ZLTA ] = Image.createImage( "/zlta.png" );
			vlnovka[ Defines.FIALOVA ] = Image.createImage( "/fialova.png" );
			vlnovka[ Defines.CERVENA ] = Image.createImage( "/cervena.png" );
			vlnovka[ Defines.HNEDA ] = Image.createImage( "/hneda.png" );
			vlnovka[ Defines.MODRA ] = Image.createImage( "/modra.png" );
			vlnovka[ Defines.ORANZOVA ] = Image.createImage( "/oranzova.png" );
			vlnovka[ Defines.TYRKYSOVA ] = Image.createImage( "/tyrkysova.png" );
			vlnovka[ Defines.RUZOVA ] = Image.createImage( "/ruzova.png" );
			vlnovka[ Defines.ZELENA ] = Image.createImage( "/zelena.png" );
		}
		catch( Exception e )
		{
			trace("exception :"+e);
		}
	}
	
	public void trace(String string)
	{
		System.out.println(string);
	}

	public void calculateElementPosition()	
	{	
	  	// Column centres at 1/6, 1/2 and 5/6 of the width, e.g. 80, 240, 400 at width 480.
	  	elementPositionX = new int[] { Defines.WIDTH / 6, Defines.WIDTH / 2, Defines.WIDTH / 6 * 5 };
		// Rows use the same fractions of the area between barHeight and the soft key row. Example:
		// height 800, bar 24, font 16 gives a span of 760 and rows 150, 404 and 654; the integer
		// division happens before the multiply by 5, so 126 * 5 = 630, plus 24.
		elementPositionY = new int[] { ( ( Defines.HEIGHT - barHeight - bmpFont.getHeight() )  / 6 ) + barHeight, 
									( ( Defines.HEIGHT - barHeight - bmpFont.getHeight() ) / 2 ) + barHeight, 
									( ( Defines.HEIGHT - barHeight - bmpFont.getHeight() )  / 6 * 5 ) + barHeight };
	}
	
	public void updateSelector(final int level)
	{			
	  	// Recomputed each time, so the positions follow the current Defines size.
	  	calculateElementPosition();
		// level is 1-based here, as is the row stored in LevelData.
		int i = ( level - 1 );
	 	// The selector sits at the cell centre plus that level's offset for the cell; paintGame
	 	// centres the sprite on the same point.
	 	selectX = elementPositionX[ selectElementX ] + levelData.elementX[ i ][ selectElementY * 3 + selectElementX ];
		selectY = elementPositionY[ selectElementY ]  + levelData.elementY[ i ][ selectElementY * 3 + selectElementX ];
	}	
	
	public void loadLevel( int level )
	{ 			
		// Blocks painting and FIRE input until the load finishes. startLoading lets the end of the
		// load shift the timers by its duration.
		loading = true;
		startLoading = System.currentTimeMillis();
	    scroll = 0;
		// From here the local level is the 0-based row index, while MainCanvas.level stays
		// 1-based.
		level--;
		trace("ACTUAL LEVEL :" + MainCanvas.level);
		// rank screens are decided by the current game level, not by the loaded one
		if( MainCanvas.level == 8 || MainCanvas.level == 13 || MainCanvas.level == 18 || MainCanvas.level == 32 || MainCanvas.level == 37 )
		{
			// rank is true only right after the player has left the rank screen, so the second
			// call for the same level falls through and loads it.
			if( !rank )
			{
				cfont.reset();
				cfont.bCentering = true;
		 		String str = "";
				if( MainCanvas.level == 8 )
				{
					trace("RANK1");
					str = texts.getHashedString( "RANK1" );
				}
				else if( MainCanvas.level == 13 )
				{
					trace("RANK2");
					str = texts.getHashedString( "RANK2" );
				}
				else if( MainCanvas.level == 18 )
				{
					trace("RANK3");
					str = texts.getHashedString( "RANK3" );
				}
				else if( MainCanvas.level == 32 )
				{
					trace("RANK4");
					str = texts.getHashedString( "RANK4" );
				}
				else if( MainCanvas.level == 37 )
				{
					trace("RANK5");
					str = texts.getHashedString( "RANK5" );
				}
			
		   		// Recomputed because modeGameOver may have shrunk instructionH for its sprite.
		   		instructionH = Defines.HEIGHT  - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) ;
				levelText = cfont.preprocessText(str,	Defines.WIDTH - ( ITEM_OFFSET << 1 ));	
		   		// The same (size - 2) measure that run() and pointerDragged use to decide whether
		   		// the text scrolls.
		   		cFontH = ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing );
		   		// Short text is centred by half the free space. Example: panel 688 and 10 counted
		   		// lines at pitch 20 (200 px) give tableMove 244.
		   		if( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) < instructionH )
		   		{	  	
			        tableMove  = ( instructionH - ( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) ) ) >> 1 ;
		   		}
		   		else
		   		{	
			        tableMove = 0;
		   		}
				X.soundManager.Play( X.SND_WIN, 1 );
		    	// Returns before any level images load. The level itself loads when the right soft
		    	// key calls loadLevel again with rank set.
		    	mode = Defines.MODE_RANK;
				rank = false;	
				// The load time is added to the start counter and removed from levelTime, so the
				// timer bar does not count it.
				startTimeCounter+=(System.currentTimeMillis()-startLoading);
				levelTime-=(System.currentTimeMillis()-startLoading);
				loading = false;
				return;
			}
		}
		// Old sprites are dropped and collected before the new ones load, so both sets are never
		// held at once.
		for( int i = 0; i < 9; i++ )
		{
			levelData.levelImage[ i ] = null;	
		}
		System.gc();
		for( int i = 0; i < 9; i++ )
		{
			// A cell with an empty image name keeps a null sprite and zero half sizes. paintGame,
			// the touch hit test and the FIRE handler all skip such cells.
			if(levelData.elementImage[ level ][ i ] != "")
			{
				String file_name = levelData.elementImage[ level ][ i ] + ".png";
				levelData.levelImage[ i ] = new SpriteX(file_name, 3, 1, 3);				
				// Half sizes are cached so paintGame can centre each sprite on its cell position.
				elementW2[ i ] = ( levelData.levelImage[ i ].getWidth() ) >> 1;
				elementH2[ i ] = ( levelData.levelImage[ i ].getHeight() ) >> 1;
			}
			else
			{
				elementW2[ i ] = 0;
				elementH2[ i ] = 0;
			}
		}		
		loading = false;
		// A level with intro text resets the selector to the centre cell and the particles, then
		// shows the text. A level without text goes straight to play and keeps the current
		// selector cell.
		if( levelData.levelText[ level ] != "" )
		{
			selectElementX = 1;
			selectElementY = 1;
			// Passes the 1-based MainCanvas.level, which updateSelector expects.
			updateSelector(MainCanvas.level);
			Particles.resetParticles();
			cfont.reset();
			cfont.bCentering = true;
		   	instructionH = Defines.HEIGHT  - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) ;
			levelText = cfont.preprocessText( levelData.levelText[level], Defines.WIDTH - ( ITEM_OFFSET << 1 ));	
	   		cFontH = ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing );
	   		if( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) < instructionH )
	   		{
		        tableMove = ( ( instructionH - ( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) ) ) >> 1 ); 
				
	   		}
	   		else
	   		{
		        tableMove = 0;
	   		}
	    	mode = Defines.MODE_LEVEL_TEXT;
			// Counted only for levels with intro text, so the game screen's "LEVEL" label advances
			// only on those.
			showLevel++;
		}
		else
		{
			mode = Defines.MODE_GAME;
		}	
		// Cleared on every full load, so the next milestone level shows its rank screen again.
		rank = false;	
		startTimeCounter+=(System.currentTimeMillis()-startLoading);
		levelTime-=(System.currentTimeMillis()-startLoading);
		loading = false;
	}
	
	public void paintSplash( final Graphics g )
	{		     
		g.drawImage( splash, Defines.WIDTH >> 1, Defines.HEIGHT >> 1, Graphics.HCENTER | Graphics.VCENTER );		
	}
	
	public void modeGameOver()
	{
		spr_game_over = new SpriteX("hnedy.png", 3, 1);
		String str;
		cfont.reset();
		cfont.bCentering = true;
		// The text depends on the level reached, with the same thresholds as the rank milestones;
		// e.g. level 15 falls in the "< 18" branch and gets GAME_OVER_3.
		if( level < 8 )
		{
			str = texts.getHashedString( "GAME_OVER_1" );
		}
		else if( level < 13 )
		{
			str = texts.getHashedString( "GAME_OVER_2" );
		}
		else if( level < 18 )
		{
			str = texts.getHashedString( "GAME_OVER_3" );
		}
		else if( level < 32 )
		{
			str = texts.getHashedString( "GAME_OVER_4" );
		}
		else
		{
			str = texts.getHashedString( "GAME_OVER_5" );
		}
	    // The panel also leaves room for the game-over sprite drawn above the soft key row.
	    instructionH = Defines.HEIGHT  - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) - spr_game_over.getHeight();
		
		cfont.reset();
		cfont.bCentering = true;
		levelText = cfont.preprocessText( str, Defines.WIDTH - ( ITEM_OFFSET << 1 ) ); 
	    cFontH = ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ); 
		if( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) < instructionH )
		{
	        tableMove = ( ( instructionH - ( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) ) ) >> 1 ); 
		}
		else
		{
	        tableMove = 0;
		}
		mode = Defines.MODE_GAME_OVER;
		// Progress resets only after the text has been chosen from the old level, so both replay
		// and menu start again from level 1.
		level = 1;
		showLevel = 1;
		X.soundManager.Play( X.SND_LOST, 1 );
	}			

	public void runInstruction()
	{	
	        // Holding up or down keeps the speed at +4 or -4 on every tick.
	        if ( playerUp )
		    {
		        moveTableAcc = 4;
		    }
	        else if ( playerDown )
		    {
		        moveTableAcc = -4;
		    }
		    
		    // Momentum runs only while no finger is on the panel; during a drag, pointerDragged
		    // moves the text directly.
		    if ( instructionReleased )
		    {
		        // The speed is added and then decays by tableAccDec toward 0. Example: speed 4
		        // moves 4 then 2, for 6 px in total.
		        if ( moveTableAcc > 0 )
			    {
			        tableMove += moveTableAcc;
			        moveTableAcc -= tableAccDec;
			    
			        if ( moveTableAcc < 0 )
			        {
			            moveTableAcc = 0;
			        }
			    
			        // tableMove may not go above 0, which keeps the text from scrolling past its
			        // top.
			        if ( tableMove > 0 )
			        {
			            tableMove = 0;
			            moveTableAcc = 0;
			        }
			    }
		        else if ( moveTableAcc < 0 )
			    {
			        tableMove += moveTableAcc;
			        moveTableAcc += tableAccDec;
			    
			        if ( moveTableAcc > 0 )
			        {
			            moveTableAcc = 0;
			        }
			    
			       // The lower limit -(cFontH - instructionH) stops the text once its end reaches
			       // the bottom of the panel.
			       if ( tableMove < -( cFontH - instructionH ) )
			        {
			            tableMove = -( cFontH - instructionH );
			            moveTableAcc = 0;
			        }
			    }   
			    
		    }
	}
	
	public void paintInstructions(final Graphics g)
	{
		g.drawImage(background,0,0,0);
	    g.setColor( 0xffffff );
		cfont.setFont(fontSN);
        // The clip limits the text to the panel, so scrolled lines do not draw over the margins or
        // the soft key row.
        g.setClip(ITEM_OFFSET, ITEM_OFFSET, Defines.WIDTH - ( ITEM_OFFSET << 1 ), Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) );
		cfont.drawLineSeparatedText(instructions, 0, ITEM_OFFSET, ITEM_OFFSET + tableMove, Defines.WIDTH - ( ITEM_OFFSET << 1 ), (instructions.size()) * ( bmpFont.getHeight() + cfont.iLineSpacing ), g);
		// The full clip is restored so the arrows and soft keys can draw in the margins.
		g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
		
		 // Frame 0 above the panel shows that more text lies above; frame 1 below it shows more
		 // text below, and is drawn only when the text is taller than the panel.
		 if ( tableMove < 0 )
		    {
		        spr_sipky.setFrame( 0 );
		        spr_sipky.setPosition( (Defines.WIDTH - spr_sipky.getWidth()) >> 1, ITEM_OFFSET - spr_sipky.getHeight() );
		        spr_sipky.paint( g );
		    }
		    if ( cFontH > instructionH )
		    {
		        if ( tableMove > -( cFontH - instructionH ) )
			    {
			        spr_sipky.setFrame( 1 );
			        spr_sipky.setPosition( (Defines.WIDTH - spr_sipky.getWidth()) >> 1, Defines.HEIGHT - ITEM_OFFSET - bmpFont.getHeight() );
			        spr_sipky.paint( g );
			    }
		    }
			
		paintSoftKeys( texts.getHashedString( "BACK" ), "", g );
	}
	
	public void paintLevelText(final Graphics g)
	{
		
		g.drawImage(background,0,0,0);
	    g.setColor( 0xffffff );
		cfont.setFont(fontSN);
	    g.setClip(ITEM_OFFSET, ITEM_OFFSET, Defines.WIDTH - ( ITEM_OFFSET << 1 ), Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) );
		cfont.drawLineSeparatedText(levelText, 0, ITEM_OFFSET, ITEM_OFFSET + tableMove, Defines.WIDTH - ( ITEM_OFFSET << 1 ), ( levelText.size() )  * ( bmpFont.getHeight() + cfont.iLineSpacing ), g);
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
	    
	    if ( tableMove < 0 )
	    {
	        spr_sipky.setFrame( 0 );
	        spr_sipky.setPosition( (Defines.WIDTH - spr_sipky.getWidth()) >> 1, ITEM_OFFSET - spr_sipky.getHeight() );
	        spr_sipky.paint( g );
	    }
	    if ( cFontH > instructionH )
	    {
	        if ( tableMove > -( cFontH - instructionH ) )
		    {
		        spr_sipky.setFrame( 1 );
		        spr_sipky.setPosition( (Defines.WIDTH - spr_sipky.getWidth()) >> 1, Defines.HEIGHT - ITEM_OFFSET - bmpFont.getHeight() );
		        spr_sipky.paint( g );
		    }
	    }
		// The right label is the literal "PLAY", not a translated text. The right soft key in this
		// mode starts the level.
		paintSoftKeys("", "PLAY", g);
	}
		
	public void setMenuProps()
	{
		// Example at height 800: menuY is 133, and with five 16 px items the spacing is (532 - 80)
		// / 5 = 90, so the rows start at 133 + 106 * i.
		menuY = Defines.HEIGHT / 6;
		menuSpacing =  ( ( menuY << 2 ) - ( menuItem.length * bmpFont.getHeight() ) ) / menuItem.length;
	}
	
	public void paintMenuBg( final Graphics g)
	{
		g.drawImage(background, 0, 0, 0);
	}	
	
	public void paintMenuLayout1( final String[] item, final int selected, final String left, final String right, final Graphics g)
	{
		paintMenuBg(g);
		int index, textPosX, textPosY = 0;
		for( index = 0; index < item.length; index++ )
		{
			// Subtraction binds tighter than >>, so this is (WIDTH - textWidth) / 2, which centres
			// the text.
			textPosX = Defines.WIDTH - bmpFont.GetTextWidth(item[ index ]) >> 1;
			textPosY = ( bmpFont.getHeight() +  menuSpacing ) * index + menuY;
			bmpFont.DrawText( g, textPosX, textPosY, item[ index ] );
			if(selected == index)
			{
				// The selection marker sits just right of the selected text, with its bottom at
				// the text's vertical middle.
				g.drawImage( menu_selector, bmpFont.GetTextWidth( item[ index ] ) + textPosX, ( bmpFont.getHeight() >> 1 ) + textPosY - menu_selector.getHeight(), 0 );
			}
		}
				
        paintSoftKeys(left, right, g);
	}
	
	public void paintMenu(final Graphics g)
	{
		paintMenuLayout1(menuItem, menuSelected, texts.getHashedString( "SELECT" ), "", g);
	}	
	
	public void paintSound(final Graphics g)
	{
		paintMenuBg( g );
		bmpFont.DrawText( g, ( Defines.WIDTH - bmpFont.GetTextWidth( texts.getHashedString( "ENABLE_SOUNDS" ) ) ) >> 1 , ( Defines.HEIGHT - bmpFont.getHeight() ) >> 1, texts.getHashedString( "ENABLE_SOUNDS" ) );
		// The left soft key turns music on through enterOptionItem(0); the right one goes to the
		// menu without music.
		paintSoftKeys( texts.getHashedString( "ON" ), texts.getHashedString( "OFF" ), g );
	}
	
	public void paintOptions(final Graphics g)
	{
	 	paintMenuLayout1(optionItem, optionSelected, texts.getHashedString( "SELECT" ), "", g);
	}
	
	static void vibrate(int time)
	{
		// Does nothing when vibration is off. Any error from the display call is ignored.
		if( vibration )
		{
			try
			{
				Display.getDisplay( X.singleton ).vibrate(time);	
			}
			catch( Throwable th ) { }
		}
	}		
	
	/**
	 * selected is the option row: 0 music, 1 vibration, 2 back. Both menus' labels are updated
	 * together so they stay in step.
	 */
	public void enterOptionItem(int selected)
	{
		if( selected == 0 )
		{	
			// Turning music off stops the sound at once.
			if( music )
			{																	
				X.soundManager.Stop();
				music = false;
				optionItem[ 0 ] = texts.getHashedString( "MUSIC" ) + " " + texts.getHashedString( "OFF" );
				gameMenuItem[ 1 ] = texts.getHashedString( "MUSIC" ) + " " + texts.getHashedString( "OFF" );
			}
			else
			{
				music = true;
				optionItem[ 0 ] = texts.getHashedString( "MUSIC" ) + " " + texts.getHashedString( "ON" );
				gameMenuItem[ 1 ] = texts.getHashedString( "MUSIC" ) + " " + texts.getHashedString( "ON" );
				// Turning music on from the pause menu does not start menu music over the paused
				// game.
				if( mode != Defines.MODE_GAME_MENU )
				{
					X.soundManager.Play( X.SND_MENU, -1 );
				}
	   		}
		}
		else if( selected == 1 )
		{
			if( vibration )
			{
				vibration = false;
				optionItem[ 1 ] = texts.getHashedString( "VIBRATION" ) + " " + texts.getHashedString( "OFF" );
				gameMenuItem[ 2 ] = texts.getHashedString( "VIBRATION" ) + " " + texts.getHashedString( "OFF" );
			}
			else
			{
				vibration = true;
				optionItem[ 1 ] = texts.getHashedString( "VIBRATION" ) + " " + texts.getHashedString( "ON" );
				gameMenuItem[ 2 ] = texts.getHashedString( "VIBRATION" ) + " " + texts.getHashedString( "ON" );
				// A short buzz confirms that vibration is now on.
				vibrate( 80 );
			}
		}
		else if( selected == 2 )
		{
			mode = Defines.MODE_MENU;
		}
	}
										
	public void enterGameMenuItem(int selected)
	{
		// The first three rows read gameMenuSelected, and the last reads the parameter.
		// keyPressed_Game passes gameMenuSelected, so both name the same row.
		if(gameMenuSelected == 0)
		{
			repaintText = true;
			mode = Defines.MODE_GAME;
			// Shifting the start counter by the time spent paused keeps the pause out of the
			// elapsed game time.
			startTimeCounter += System.currentTimeMillis() - pauseTimeCounter;
		}
		 
		else if( gameMenuSelected == 1 )
        {
			enterOptionItem( 0 );
        }
		else if( gameMenuSelected == 2 )
        {
            enterOptionItem( 1 );
        }
		else if( selected == 3 )
        {
			// Leaving to the main menu drops progress back to level 1.
			mode = Defines.MODE_MENU;
			level = 1;				
			showLevel = 1;
			X.soundManager.Play( X.SND_MENU, -1 );
        }
	}
	
	public void enterMenuItem(int selected)
	{	 			
		if(selected == 0)
		{			
			level = 1;
			showLevel = 1;
			// loadLevel may leave the game on an intro text or directly in play. The menu sound is
			// stopped afterwards in both cases.
			loadLevel(level);
			X.soundManager.Stop();
		}
		else if( selected == 1 )
		{
			mode = Defines.MODE_OPTIONS;
		}
		else if ( selected == 2 )
		{        
            instRow = 0;

	  		cfont.reset();
	  		cfont.setFont( fontSN );
	  		cfont.bCentering = false;
			// Help text is wrapped without centring, to the panel width between the two margins.
			instructions = cfont.preprocessText( texts.getHashedString( "INST_TXT" ), Defines.WIDTH - ( ITEM_OFFSET << 1 ) );	
	        cFontH = ( instructions.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing );
	        instructionH = Defines.HEIGHT  - bmpFont.getHeight() - ( ITEM_OFFSET << 1 );
	        // Help always opens scrolled to the top; runInstruction scrolls it only when it is
	        // taller than the panel.
	        tableMove = 0;
			mode = Defines.MODE_INSTRUCTIONS;
		}
		else if( selected == 3 )
		{
	  		cfont.reset();
	  		cfont.setFont( fontSN );
	  		cfont.bCentering = true;
			// Wrapped to width - 20 to match the 10 px margins that paintAbout draws with.
			about = cfont.preprocessText( texts.getHashedString( "ABOUT_TXT" ), Defines.WIDTH - 20 );
			mode = Defines.MODE_ABOUT;
		}
		else if( selected == 4 )
		{	
			X.quitApp();		
		}
	}
	
	public void paintGame(final Graphics g)
	{
		g.drawImage(background, 0, 0, 0);
		
		// The level header is drawn only on screens wider than 176.
		if( Defines.WIDTH > 176 )
		{
			bmpFont.DrawText(g, (Defines.WIDTH - bmpFont.GetTextWidth( "LEVEL " + (showLevel - 1) ) ) >> 1,  ( bmpFont.getHeight() >> 2 ), "LEVEL " + (showLevel - 1) );
		}
		
		for( int y = 0; y < 3; y++ )
		{
			for( int x = 0; x < 3; x++ )
			{
				if(levelData.elementImage[ level - 1 ][ y * 3 + x ] != "")
				{
					// The sprite's top-left corner is the cell centre plus the level offset minus
					// half its size, so it is centred on the same point that updateSelector uses.
					int img_x = elementPositionX[ x ] + ( levelData.elementX[ level - 1 ][ y * 3 + x ] ) - elementW2[ y * 3 + x ];
					int img_y = elementPositionY[ y ] + ( levelData.elementY[ level - 1 ][ y * 3 + x ] ) - elementH2[ y * 3 + x ];
					
					levelData.levelImage[ y * 3 + x ].setPosition( img_x, img_y );
					levelData.levelImage[ y * 3 + x ].paintAnimation( g );
				}
			}
		}		
		
		// On shown levels 11 to 14 direction words are drawn beside the side cells or the top and
		// bottom cells. Level 12 swaps the words of level 11, and level 14 swaps those of level
		// 13.
		if( showLevel - 1 == 11 )
		{
			bmpFont.DrawText( g,  elementPositionX[ 0 ] - elementW2[ 3 ], elementPositionY[ 1 ] + elementH2[ 3 ] , texts.getHashedString( "LEFT" ) );
			bmpFont.DrawText( g,  elementPositionX[ 2 ] + elementW2[ 3 ] - bmpFont.GetTextWidth( texts.getHashedString( "RIGHT" ) ), elementPositionY[ 1 ] + elementH2[ 5 ], texts.getHashedString( "RIGHT" ) );
		}
		else if( showLevel - 1 == 12 )
		{
			bmpFont.DrawText( g,  elementPositionX[ 0 ] - elementW2[ 3 ], elementPositionY[ 1 ] + elementH2[ 3 ] , texts.getHashedString( "RIGHT" ) );
			bmpFont.DrawText( g,  elementPositionX[ 2 ] + elementW2[ 3 ] - bmpFont.GetTextWidth( texts.getHashedString( "LEFT" ) ), elementPositionY[ 1 ] + elementH2[ 5 ], texts.getHashedString( "LEFT" ) );
		}
		else if( showLevel - 1 == 13 )
		{
			bmpFont.DrawText( g, elementPositionX[ 1 ] - ( bmpFont.GetTextWidth( texts.getHashedString( "UPPER" ) ) >> 1 ) , elementPositionY[ 0 ] + elementH2[ 1 ], texts.getHashedString( "UPPER" ) );
			bmpFont.DrawText( g, elementPositionX[ 1 ] - ( bmpFont.GetTextWidth( texts.getHashedString( "DOWN" ) ) >> 1 ), elementPositionY[ 2 ] - elementH2[ 7 ] - bmpFont.getHeight(), texts.getHashedString( "DOWN" ) );
		}
		else if( showLevel - 1 == 14 )
		{
			bmpFont.DrawText( g, elementPositionX[ 1 ] - ( bmpFont.GetTextWidth( texts.getHashedString( "DOWN" ) ) >> 1 ) , elementPositionY[ 0 ] + elementH2[ 1 ], texts.getHashedString( "DOWN" ) );
			bmpFont.DrawText( g, elementPositionX[ 1 ] - ( bmpFont.GetTextWidth( texts.getHashedString( "UPPER" ) ) >> 1 ), elementPositionY[ 2 ] - elementH2[ 7 ] - bmpFont.getHeight(), texts.getHashedString( "UPPER" ) );
		}			
		
		// The clip width shrinks by timerPos, so the bar empties from the right. Example: a 200 px
		// bar with timerPos 50 shows 150 px.
		g.setClip( 0, 0, timer.getWidth() - timerPos, ( barHeight + timer.getHeight() ) );
		g.drawImage( timer, 0, barHeight, 0 );
		g.setClip( 0, 0, Defines.WIDTH, Defines.HEIGHT );
		
		Particles.paintParticles( g );
		
		// The selector image is centred on selectX and selectY.
		g.drawImage( selector, selectX - ( selector.getWidth() >> 1 ), selectY - ( selector.getHeight() >> 1 ), 0 );
		
		paintSoftKeys( texts.getHashedString( "SELECT" ) , texts.getHashedString( "MENU" ), g);
	}
	
	public void paintGameOver(final Graphics g)
	{
		g.drawImage(background,0,0,0);
	    cfont.setFont(fontSN);
        // The clip stops above the game-over sprite, which is drawn between the panel and the soft
        // key row.
        g.setClip(ITEM_OFFSET, ITEM_OFFSET, Defines.WIDTH - ( ITEM_OFFSET << 1 ), Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) - spr_game_over.getHeight() );
		cfont.drawLineSeparatedText( levelText, 0, ITEM_OFFSET, ITEM_OFFSET + tableMove, Defines.WIDTH - ( ITEM_OFFSET << 1 ), ( levelText.size() ) * ( bmpFont.getHeight() + cfont.iLineSpacing ), g );
		g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
		spr_game_over.setPosition( ( Defines.WIDTH - spr_game_over.getWidth() ) >> 1, Defines.HEIGHT - spr_game_over.getHeight() - bmpFont.getHeight() );
		spr_game_over.paint( g );
		// The left soft key replays from level 1, and the right one returns to the main menu.
		paintSoftKeys(texts.getHashedString( "REPLAY" ), texts.getHashedString( "MENU" ), g);
	}
	
	public void paintSoftKeys(final String fkleft, final String fkright, final Graphics g)
	{
		g.setColor( 0xffffff );
		if ( fkleft != "" )
		{
		    // The label widths are kept so that fnkTouch can test taps against them. An empty
		    // label stores 0, so taps on that side do nothing.
		    fnkLeftWidth = bmpFont.GetTextWidth( fkleft );
		    bmpFont.DrawText( g, 0, Defines.HEIGHT - bmpFont.getHeight() - 1, fkleft );
		}
		else
		{
		    fnkLeftWidth = 0;
		}
	    
		if ( fkright != "" )
		{
		    fnkRightWidth = bmpFont.GetTextWidth( fkright );
		    bmpFont.DrawText( g, Defines.WIDTH - bmpFont.GetTextWidth( fkright ) - 1 , Defines.HEIGHT - bmpFont.getHeight() - 1, fkright);
		}
		else
		{
		    fnkRightWidth = 0;
		}
	}
	
	public void paintRank( final Graphics g)
	{
		g.drawImage(background,0,0,0);
	    g.setColor( 0xffffff );
		cfont.setFont(fontSN);
        g.setClip(ITEM_OFFSET, ITEM_OFFSET, Defines.WIDTH - ( ITEM_OFFSET << 1 ), Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) );
		cfont.drawLineSeparatedText(levelText, 0, ITEM_OFFSET, ITEM_OFFSET + tableMove, Defines.WIDTH - ( ITEM_OFFSET << 1 ), ( levelText.size() )  * ( bmpFont.getHeight() + cfont.iLineSpacing ), g);
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
		
		// Past showLevel 23 the rank screen offers the main menu instead of the next level; the
		// right soft key handler uses the same test.
		if( showLevel > 23 )
		{
			paintSoftKeys("", texts.getHashedString( "MENU" ), g);
		}
		else
		{
			paintSoftKeys("", texts.getHashedString( "NEXT" ), g);
		}
	}
	
 	public void paintGameMenu(final Graphics g)
	{
	 	paintMenuBg(g);
		paintMenuLayout1(gameMenuItem, gameMenuSelected, texts.getHashedString( "SELECT" ), "", g);
	}	
	
	public void paintAbout(final Graphics g)
	{
		g.drawImage(background,0,0,0);
	    g.setColor( 0xffffff );
		cfont.setFont(fontSN);
		// The about text uses fixed 10 px margins and leaves two system-font heights at the bottom
		// for the soft key.
		cfont.drawLineSeparatedText(about, 0, 10, 10, Defines.WIDTH - 20, Defines.HEIGHT - 20 - ( fontSN.getHeight() << 1 ), g);
		paintSoftKeys( texts.getHashedString( "BACK" ), "", g);
	}
        
	public void paint(Graphics g)
	{
		if( firstPaint ) 
		{
			Defines.WIDTH = getWidth();
			Defines.HEIGHT = getHeight();
			firstPaint = false;
		}

	    // Nothing is drawn while loadLevel runs, so half-loaded sprite arrays are never painted.
	    if ( !loading  )
	    {
	        g.setFont( fontSN  );
	    
	        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);
	        
			switch(mode)
			{
				case Defines.MODE_SOUND:
        		        	paintSound(g);
				break;
				
				case Defines.MODE_MENU:
					paintMenu(g);
				break;
				
				case Defines.MODE_GAME:
					paintGame(g);
				break;
				
				case Defines.MODE_GAME_OVER:
					paintGameOver(g);
				break;
				
				case Defines.MODE_RANK:
					paintRank(g); 
				break;
				
				case Defines.MODE_GAME_MENU:
					paintGameMenu(g); 
				break;
				
				case Defines.MODE_OPTIONS:
					paintOptions(g);		
				break;
				
				case Defines.MODE_INSTRUCTIONS:
					paintInstructions(g);		
				break;
				
				case Defines.MODE_ABOUT:
					paintAbout(g);
				break;
				
				case Defines.MODE_SPLASH:
					paintSplash( g );
				break;

				case Defines.MODE_LEVEL_TEXT:
					paintLevelText(g);
				break;
			}
	    }	    
	}
		
	public void updateKeysForRun()
	{
		// Copies the keyStates bits into the player flags once per tick; runInstruction reads the
		// up and down flags.
		playerLeft = (keyStates & Defines.LEFT_PRESSED) != 0;
		playerRight = (keyStates & Defines.RIGHT_PRESSED) != 0;
		playerUp = (keyStates & Defines.UP_PRESSED) != 0;
		playerDown = (keyStates & Defines.DOWN_PRESSED) != 0;
	}
    
	public void runSplash()
	{
        currentTimeCounter = System.currentTimeMillis();
        
	    // After the splash delay, the grid positions and level data are set up, the splash image
	    // is dropped for collection, and the background is loaded. A failed background load is
	    // ignored and leaves background null.
	    if( currentTimeCounter - startTimeCounter > SPLASH_DELAY )
	    {		
			calculateElementPosition();
			levelData = new LevelData();
	    	// The next screen is the sound prompt, not the menu.
	    	mode = Defines.MODE_SOUND;
			splash = null;
            System.gc();

            try
            {
                background = Image.createImage("/bck.png");
            }catch (Exception ex){}
		}
	}

  static final int getRandomInt( final int max )
  {
        // Keeps the sign of nextInt, so the result lies in -(max - 1)..max - 1, e.g. -2..2 for max
        // 3.
        return randGenerator.nextInt() % max;
  }

  static final int getRandomUInt( final int max )
  {
        // The remainder's absolute value gives 0..max - 1, e.g. 0..8 for max 9.
        return Math.abs( randGenerator.nextInt() % max ); 
  }
	
	public void runGame()
	{
		// On about one tick in twenty, a random cell that has a sprite gets one more animation
		// loop.
		if(getRandomUInt(20) == 0)
		{
			final int obj = getRandomUInt(9);
			if( levelData.levelImage[ obj ] != null )
			{
				levelData.levelImage[ obj ].setLoop( levelData.levelImage[ obj ].getLoop() + 1 );
			}
		}
		
		// runLen here still holds the time since the previous tick ended, set at the top of run().
		levelTime += runLen;
		currentTimeCounter = System.currentTimeMillis();
		
		if( Defines.WIDTH == 128 )
		{
			// Each pixel of the bar stands for 10000 / barWidth ms. Example: a 200 px bar gives 50
			// ms per pixel, so timerPos passes 200 once levelTime reaches 10050 ms.
			timerPos = ( (int) levelTime / ( 10000 / timer.getWidth() ) );
		}
		else
		{
			timerPos = ( (int) levelTime / ( 10000 / timer.getWidth() ) );
		}
		
		// Four particles per tick start at the bar's current right edge, level with its middle.
		for( int i = 0; i < 4; i++ )
		{
			Particles.createParticle( timer.getWidth() - timerPos - 1, barHeight + ( timer.getHeight() >> 1 ), Defines.HEIGHT, getRandomInt( 3 ), getRandomInt( 3 ), 0, 1, getRandomUInt( 2 ) + 1, 0 );
		}	
		
		if( mode == Defines.MODE_GAME && !loading )
		{
			if( timerPos > timer.getWidth() )
			{
				// When the time runs out on shown levels 9, 16 or 23, the game moves to the next
				// level instead of ending.
				if( showLevel - 1 != 9 && showLevel - 1 != 16 && showLevel - 1 != 23 )
				{
					modeGameOver();
				}
				else
				{
					level++;
		    		loadLevel( level );
				}
			}
		}
			
		Particles.updateParticles();
	}
    
	public void runMenu()
	{
	}
    
    public void run()
    {
        while(mainThread == Thread.currentThread())
        {			
            long startRun = System.currentTimeMillis();
            
            // A tick runs only while this canvas is on screen and at least Defines.RUN_LENGTH ms
            // have passed since the last tick ended.
            if (((Display.getDisplay(X.singleton).getCurrent() == this) && (startRun - lastRun >= Defines.RUN_LENGTH))) 
            {
                runLen = startRun - lastRun;
                
                // A gap over 3 s during play is treated as an interruption: the start counter is
                // shifted by the gap and hideNotify pauses into the game menu.
                if ((runLen > 3000) && (mode == Defines.MODE_GAME))
                {
                	startTimeCounter += startRun - lastRun;
					hideNotify();
                }
                
                updateKeysForRun();

                switch(mode)
                {					
					case Defines.MODE_MENU:
						runMenu();						
					break;
					
					case Defines.MODE_GAME:
						runGame();
					break;
					
					case Defines.MODE_GAME_OVER:
						// Text screens scroll only when the text is at least as tall as the panel;
						// otherwise tableMove keeps its centring offset.
						if( ( levelText.size() - 2) * ( bmpFont.getHeight() + cfont.iLineSpacing ) >= instructionH )
						{
							runInstruction();
						}
					break;
					
					case Defines.MODE_RANK: 
						if( ( levelText.size() - 2 )* ( bmpFont.getHeight() + cfont.iLineSpacing ) >= instructionH )
						{
							runInstruction();
						}			
					break;
				
					case Defines.MODE_INSTRUCTIONS:
						if( ( instructions.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) >= instructionH )
						{
							runInstruction();
						}	
					break;
					
					case Defines.MODE_SPLASH:
						runSplash();
					break;
					
					case Defines.MODE_LEVEL_TEXT:
						if( ( levelText.size() - 2 ) * ( bmpFont.getHeight() + cfont.iLineSpacing ) >= instructionH )
						{
							runInstruction();
						}	
					break;
					
                }
                
                repaint();
		
	        	// runLen is overwritten with this tick's own run time and is replaced again at the
	        	// top of the next tick.
	        	lastRun = System.currentTimeMillis();		
				runLen = lastRun - startRun;
            }
        }
    }
	
	protected void pointerReleased(int x, int y)
    {
        // Ends a drag, which lets runInstruction continue with the speed left by the last drag
        // step.
        instructionReleased = true;
    }
    
    public int menuTouch( final int len , final int x, final int y )
    {
        int retValue = INT_NULL;
        for ( int i = 0; i < len; i++ )
        {
            // Each row's hit band runs from half a font height above its top to half a font height
            // below its bottom. The x position is not checked, and if bands overlap the later row
            // wins. Example: font 16, spacing 90, menuY 133 put row 1 at 239, so it matches y from
            // 232 to 262.
            if ( y > ( bmpFont.getHeight() +  menuSpacing ) * i + menuY - ( bmpFont.getHeight() >> 1 )  && y < ( bmpFont.getHeight() +  menuSpacing ) * i + menuY + bmpFont.getHeight() + ( bmpFont.getHeight() >> 1 ) )
            {
                retValue = i;
            }
        }
        return retValue;
    }
    
    public void fnkTouch( final int x, final int y )
    {
        // Only taps in the bottom strip one font height tall count as soft keys. Left matches x
        // within the left label's width, right matches x within the right label's width from the
        // right edge.
        if ( y > Defines.HEIGHT - bmpFont.getHeight() )
        {
            if ( x < fnkLeftWidth )
            {
                keyPressed_Game( iLeftKey );
            }
            else if ( x > Defines.WIDTH - fnkRightWidth )
            {
                keyPressed_Game( iRightKey );
            }
        }
    }
    
    protected void pointerPressed(int x, int y)
    {
        // Clears the key flags and gameKey, so the FIRE test in keyPressed_Game sees only the key
        // codes produced by the tap.
        invalidateKeys();
        
        switch ( mode )        
        {
            case Defines.MODE_SOUND:
            {
                 fnkTouch( x, y );
            }
            break;
            
            case Defines.MODE_MENU:
            {
                // Tapping the selected row activates it as key 5 does; tapping another row only
                // selects it.
                if ( menuTouch( menuItem.length, x, y ) != INT_NULL )
                {
                    if ( menuTouch( menuItem.length, x, y ) == menuSelected )
                    {
                        keyPressed_Game( KEY_NUM5 ); 
                    }
                    else
                    {
                        menuSelected = menuTouch( menuItem.length, x, y );
                    }
                }
                fnkTouch( x, y );
            }
            break;
            
            case Defines.MODE_GAME:
            {
                fnkTouch( x, y );
                
                for(int y2 = 0; y2 < 3; y2++ )
				{
					for(int x2 = 0; x2 < 3; x2++ )
					{
						// Each sprite's box, centred as in paintGame, is widened by 10 px on every
						// side. A hit moves the selector there and fires, which runs the answer
						// check.
						if (levelData.levelImage[ y2 * 3 + x2 ] != null && x > elementPositionX[ x2 ] + ( levelData.elementX[ level - 1 ][ y2 * 3 + x2 ] ) - ( levelData.levelImage[ y2 * 3 + x2 ].getWidth() >> 1 ) - 10 && x < elementPositionX[ x2 ] + ( levelData.elementX[ level - 1 ][ y2 * 3 + x2 ] ) + ( levelData.levelImage[ y2 * 3 + x2 ].getWidth() >> 1 ) + 10 && y > elementPositionY[ y2 ] + ( levelData.elementY[ level - 1 ][ y2 * 3 + x2 ] ) - ( levelData.levelImage[ y2 * 3 + x2 ].getHeight() >> 1 ) - 10 && y < elementPositionY[ y2 ] + ( levelData.elementY[ level - 1 ][ y2 * 3 + x2 ] ) + ( levelData.levelImage[ y2 * 3 + x2 ].getHeight() >> 1 ) + 10)
						{
							selectElementX = x2;
							selectElementY = y2;	
							updateSelector( level );
							keyPressed_Game(KEY_NUM5);
						}
					}
				}
            }
            break;
            
            case Defines.MODE_GAME_OVER:
            {
                // A touch inside the text panel starts a drag: it records y and stops momentum
                // until pointerReleased.
                if ( x > ITEM_OFFSET && x < Defines.WIDTH - ( ITEM_OFFSET << 1 ) && y > ITEM_OFFSET && y < Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) )
                {
                    moveTableY = y;
                    instructionReleased = false;
                }
                fnkTouch( x, y );
            }
            break;
            case Defines.MODE_RANK:
            {
                if ( x > ITEM_OFFSET && x < Defines.WIDTH - ( ITEM_OFFSET << 1 ) && y > ITEM_OFFSET && y < Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) )
                {
                    moveTableY = y;
                    instructionReleased = false;
                }
                fnkTouch( x, y );
            }
            break;
            
            case Defines.MODE_GAME_MENU:
            {	
                if ( menuTouch( gameMenuItem.length, x, y )!= INT_NULL )
                {
                    if ( menuTouch( gameMenuItem.length, x, y ) == gameMenuSelected )
                    {
                        keyPressed_Game( KEY_NUM5 ); 
                    }
                    else
                    {
                        gameMenuSelected = menuTouch( gameMenuItem.length, x, y );
                    }
                }
                fnkTouch( x, y );
	        }
            break;
            
            case Defines.MODE_OPTIONS:
            {	
                if ( menuTouch( optionItem.length, x, y ) != INT_NULL )
                {
                    if ( menuTouch( optionItem.length, x, y ) == optionSelected )
                    {
                        keyPressed_Game( KEY_NUM5 ); 
                    }
                    else
                    {
                        optionSelected = menuTouch( optionItem.length, x, y );
                    }
                }
                fnkTouch( x, y );
	        }
            break;
            
            case Defines.MODE_INSTRUCTIONS:
            {
                if ( x > ITEM_OFFSET && x < Defines.WIDTH - ( ITEM_OFFSET << 1 ) && y > ITEM_OFFSET && y < Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) )
                {
                    moveTableY = y;
                    instructionReleased = false;
                }
                fnkTouch( x, y );
            }
            break;
            
            case Defines.MODE_ABOUT:
            {
                // Taps on the top half act as key 2, taps on the bottom half as key 8.
                if ( y < ( Defines.HEIGHT >> 1 ) )
                {
                    keyPressed_Game( KEY_NUM2 );
                }
                else
                {
                    keyPressed_Game( KEY_NUM8 );
                }
                
                fnkTouch( x, y );
            }
            break;
            case Defines.MODE_LEVEL_TEXT:	
            {
                if ( x > ITEM_OFFSET && x < Defines.WIDTH - ( ITEM_OFFSET << 1 ) && y > ITEM_OFFSET && y < Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) )
                {
                    moveTableY = y;
                    instructionReleased = false;
                }
                fnkTouch( x, y );
            }
            break;
        }
    }
    
    protected void pointerDragged(int x, int y)
    {
        switch ( mode )
        {
            case Defines.MODE_GAME_OVER:
            case Defines.MODE_RANK:
            case Defines.MODE_LEVEL_TEXT:
            {
                // Dragging scrolls these screens only when their text is taller than the panel,
                // the same test run() applies.
                if( ( levelText.size() - 2) * ( bmpFont.getHeight() + cfont.iLineSpacing ) >= instructionH )
				{
        		    if ( x > ITEM_OFFSET && x < Defines.WIDTH - ( ITEM_OFFSET << 1 ) && y > ITEM_OFFSET && y < Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) )
        		    {
						if ( moveTableY != INT_NULL )
        		        {
        		            if ( y < moveTableY )
        		            {
        		                // Both branches give y - moveTableY. Example: dragging from 300 to
        		                // 280 gives -20, so the text moves up 20 px, and that value stays
        		                // as the momentum after release.
        		                moveTableAcc = -(moveTableY - y); 
        		            }
        		            else
        		            {
        		                moveTableAcc = y - moveTableY; 
        		            }
        		            tableMove += moveTableAcc;
        		            moveTableY = y;
							instructionReleased = false;
        		        }
        		    }
				}
            }
            break;
            
            case Defines.MODE_INSTRUCTIONS:
            {
                // Help text is dragged with no height check and no test against INT_NULL.
                if ( x > ITEM_OFFSET && x < Defines.WIDTH - ( ITEM_OFFSET << 1 ) && y > ITEM_OFFSET && y < Defines.HEIGHT - bmpFont.getHeight() - ( ITEM_OFFSET << 1 ) )
        		{               			    
    		        if ( y < moveTableY )
				    {
				        moveTableAcc = -(moveTableY - y); 
				    }
				    else
				    {
				        moveTableAcc = y - moveTableY; 
				    }
				    tableMove += moveTableAcc;
				    moveTableY = y;
        			instructionReleased = false;
        		}
            }
            break;
        }
    }
        
    static final void updateKeys( int keyCode)
    {
        // Each flag is true only while a key is down and the key code or its game action matches.
        // Called with keyDown false, it clears every flag.
        key_fn1 = keyDown && iLeftKey == keyCode;
        key_fn2 = keyDown && iRightKey == keyCode;
        key_fire = keyDown && (keyCode == KEY_NUM5 || gameKey ==  Canvas.FIRE);
        key_left = keyDown && (keyCode == KEY_NUM4 || gameKey == Canvas.LEFT);
        key_right = keyDown && (keyCode == KEY_NUM6 || gameKey == Canvas.RIGHT);
        key_down = keyDown && (keyCode == KEY_NUM8 || gameKey == Canvas.DOWN);
        key_num0 = keyDown && keyCode == KEY_NUM0;
        key_num1 = keyDown && keyCode == KEY_NUM1;
        key_num2 = keyDown && keyCode == KEY_NUM2;
        key_num3 = keyDown && keyCode == KEY_NUM3;
        key_num4 = keyDown && keyCode == KEY_NUM4;
        key_num5 = keyDown && keyCode == KEY_NUM5;
        key_num6 = keyDown && keyCode == KEY_NUM6;
        key_num7 = keyDown && keyCode == KEY_NUM7;
        key_num8 = keyDown && keyCode == KEY_NUM8;
        key_num9 = keyDown && keyCode == KEY_NUM9;
    }
	
    protected void keyPressed(int keyCode)
    {
        keyDown = true;
		actualKeyCode = keyCode;
        gameKey = 0x270f;
        
        // Soft key codes are kept from getGameAction, which throws IllegalArgumentException for
        // codes that are not valid keys.
        if (actualKeyCode != iLeftKey && actualKeyCode != iRightKey)
        {
            gameKey = getGameAction(actualKeyCode);
        }
		
		keyPressed_Game( keyCode );
	}
    void keyPressed_Game(int keyCode)
	{
		// The key flags are refreshed first, so any handler below that reads them sees this key.
		updateKeys( keyCode );
		
		// Keys 9, 3, 7 and 1 act as diagonals: each sets two direction bits and clears the two
		// opposite ones.
		if(keyCode == KEY_NUM9)
		{
			keyStates |= Defines.DOWN_PRESSED;
			keyStates |= Defines.RIGHT_PRESSED;
			keyStates &= ~Defines.UP_PRESSED;
			keyStates &= ~Defines.LEFT_PRESSED;
		}
		else if(keyCode == KEY_NUM3)
		{
			keyStates |= Defines.UP_PRESSED;
			keyStates |= Defines.RIGHT_PRESSED;
			keyStates &= ~Defines.DOWN_PRESSED;
			keyStates &= ~Defines.LEFT_PRESSED;
		}
		else if(keyCode == KEY_NUM7)
		{
			keyStates |= Defines.DOWN_PRESSED;
			keyStates |= Defines.LEFT_PRESSED;
			keyStates &= ~Defines.RIGHT_PRESSED;
			keyStates &= ~Defines.UP_PRESSED;
		}
		else if(keyCode == KEY_NUM1)
		{
			// on a level's intro text or grid, also skips to the next level
			keyStates |= Defines.UP_PRESSED;
			keyStates |= Defines.LEFT_PRESSED;
			keyStates &= ~Defines.RIGHT_PRESSED;
			keyStates &= ~Defines.DOWN_PRESSED;
			// loadLevel reads MainCanvas.level for its milestone and selector logic, so the level
			// is increased before the call.
			if( mode == Defines.MODE_GAME || mode == Defines.MODE_LEVEL_TEXT )
			{
				level++;
				loadLevel(level);
			}
		}
		else if((keyCode == KEY_NUM8 || gameKey == Canvas.DOWN))
		{
			keyStates |= Defines.DOWN_PRESSED;	
			
			switch ( mode )
            {		
				case Defines.MODE_MENU:
					if(menuSelected == menuItem.length - 1)
					{
						menuSelected = 0;
					}
					else
					{
						menuSelected++;
					}	
				break;
			
				case Defines.MODE_GAME:
					// Moving down past the bottom row wraps to the top row and also resets the
					// column to the middle.
					if(selectElementY == 2)
					{
						selectElementX = 1;
						selectElementY = 0;
					}
					else
					{
						selectElementY++;
					}
					updateSelector( level );	
				break;
				
				case Defines.MODE_GAME_OVER:
				case Defines.MODE_INSTRUCTIONS:
				case Defines.MODE_LEVEL_TEXT:
					// Text screens get a steady speed that runInstruction applies while the key is
					// held and lets decay after it is released.
					moveTableAcc = -4;
				break;
				case Defines.MODE_GAME_MENU:
					if(gameMenuSelected == gameMenuItem.length - 1)
					{
						gameMenuSelected = 0;
					}
					else
					{
						gameMenuSelected++;
					}
				break;
				
				case Defines.MODE_OPTIONS:
					if(optionSelected == optionItem.length - 1)
					{
						optionSelected = 0;
					}
					else
					{
						optionSelected++;
					}
				break;
			}
		}
		else if((keyCode == KEY_NUM2 || gameKey == Canvas.UP))
		{		
			keyStates |= Defines.UP_PRESSED;	
			
			switch ( mode )
            {
				case Defines.MODE_MENU:
					if(menuSelected == 0)
					{
						menuSelected = menuItem.length - 1;
					}
					else
					{
						menuSelected--;
					}
				break;
				
				case Defines.MODE_GAME:
					// Moving up past the top row wraps to the bottom row and keeps the current
					// column.
					if(selectElementY == 0)
					{
						selectElementY = 2;
					}
					else
					{
						selectElementY--;
					}			
					updateSelector( level );
				break;
				
				case Defines.MODE_GAME_OVER:
				case Defines.MODE_INSTRUCTIONS:
				case Defines.MODE_LEVEL_TEXT:
					moveTableAcc = 4;
				break;
				
				case Defines.MODE_GAME_MENU:
					if(gameMenuSelected == 0)
					{
						gameMenuSelected = gameMenuItem.length - 1;
					}
					else
					{
						gameMenuSelected--;
					}
				break;
			
				case Defines.MODE_OPTIONS:
					if(optionSelected == 0)
					{
						optionSelected = optionItem.length - 1;
					}
					else
					{
						optionSelected--;
					}
				break;
            }
		}
		else if((keyCode == KEY_NUM6 || gameKey == Canvas.RIGHT))
		{
			keyStates |= Defines.RIGHT_PRESSED;	
			keyStates &= ~Defines.LEFT_PRESSED;	
            switch ( mode )
            {
				case Defines.MODE_GAME:
					if(level == 15)
					{
						repaintText = true;
					}
				
					// Columns wrap from 2 back to 0.
					if(selectElementX == 2)
					{
						selectElementX = 0;
					}
					else
					{
						selectElementX++;
					}					
					updateSelector( level );
				break;				
			}
		}
		else if((keyCode == KEY_NUM4 || gameKey == Canvas.LEFT))
		{		
			keyStates |= Defines.LEFT_PRESSED;
			keyStates &= ~Defines.RIGHT_PRESSED;
 
            switch ( mode )
            {
				case Defines.MODE_GAME:
					if(level == 15)
					{
						repaintText = true;
					}
					
					if(selectElementX == 0)
					{
						selectElementX = 2;
					}
					else
					{
						selectElementX--;
					}			
					updateSelector( level );
				break;
            }
		}
 		else if((keyCode == KEY_NUM5 || gameKey == Canvas.FIRE))
		{
			keyStates |= Defines.FIRE_PRESSED;				
			
			switch ( mode )
            {
				case Defines.MODE_GAME:
					if(!loading)
					{
						// Choosing an empty cell or a wrong answer ends the game. The selector
						// moves to the bottom-middle cell with level 1 offsets, since modeGameOver
						// resets to level 1.
						if(levelData.levelImage[ selectElementY * 3 + selectElementX ] != null)
						{
							// A correct answer buzzes and loads the next level, which may show a
							// rank screen or an intro text first.
							if(levelData.elementAnswer[ level - 1 ][ selectElementY * 3 + selectElementX ])
							{
								vibrate( 80 );
								level++;
								loadLevel( level );
							}
							else
							{
								selectElementX = 1;
								selectElementY = 2;
								updateSelector( 1 );
								modeGameOver();
							}
						}
						else
						{
							selectElementX = 1;
							selectElementY = 2;
							updateSelector( 1 );
							modeGameOver();
						}
					}
				break;				

				case Defines.MODE_MENU:
					enterMenuItem( menuSelected );
				break;
				
				case Defines.MODE_GAME_MENU:
					enterGameMenuItem( gameMenuSelected );
				break;
				
				case Defines.MODE_OPTIONS:
					enterOptionItem( optionSelected );
				break;
				
				case Defines.MODE_INSTRUCTIONS:
					mode = Defines.MODE_MENU;
				break;
				
				case Defines.MODE_ABOUT:
					mode = Defines.MODE_MENU;
				break;			
			}
		}
		
        else if(keyCode == iLeftKey)
		{
			// Bit 0x200 marks the left soft key in keyStates, as 0x400 marks the right one.
			keyStates |= 0x200;				
			
			if( !loading )
			{
                
                switch ( mode )
                {
                    case Defines.MODE_SOUND:
                    {
                        // music starts false, so this turns it on and starts menu music before the
                        // menu opens.
                        enterOptionItem( 0 );
                        spr_loading = new SpriteX( "cerveny.png", 3, 1, 2 );
                        spr_loading.setLoop( -1 );
                        mode = Defines.MODE_MENU;
                        startTimeCounter = System.currentTimeMillis();
                    }
                    break;
                
                    case Defines.MODE_MENU:
                    {
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
                
                    case Defines.MODE_GAME:
                    {
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
                    
                    case Defines.MODE_GAME_OVER:
                    {
                        // Replay from the game-over screen starts a fresh run at level 1.
                        level = 1;
                        showLevel = 1;
                        loadLevel( level );
                    }
                    break;
                    
                    case Defines.MODE_RANK:
                    {
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
                    
                    case Defines.MODE_GAME_MENU:
                    {
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
                    
                    case Defines.MODE_OPTIONS:
                    {
                        
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
					
					case Defines.MODE_INSTRUCTIONS:
                    {
                        
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
					
					case Defines.MODE_ABOUT:
                    {
                        
                        keyPressed_Game( KEY_NUM5 );
                    }
                    break;
                    
                }
			}
		}
		else if(keyCode == iRightKey)
		{
			// The right soft key works even while loading, unlike the left one.
			keyStates |= 0x400;	
					
			switch ( mode )
			{
			    case Defines.MODE_SOUND:
				{
					spr_loading = new SpriteX( "cerveny.png", 3, 1, 3 );
					spr_loading.setLoop( -1 );
					mode = Defines.MODE_MENU;
					startTimeCounter = System.currentTimeMillis();
				}
				break;
			
				case Defines.MODE_GAME:
				{
					gameMenuSelected = 0;
					mode = Defines.MODE_GAME_MENU;
					pauseTimeCounter = System.currentTimeMillis();
				}
				break;
				
				case Defines.MODE_RANK:
					// The same showLevel 23 limit that paintRank uses to label this key.
					if(showLevel > 23)
					{				
						X.soundManager.Play( X.SND_MENU, -1 );
						mode = Defines.MODE_MENU;
					}
					else
					{
						// Setting rank before reloading the same level makes loadLevel skip the
						// rank text and load the level itself.
						rank = true;
						loadLevel(level);
					}	
				break;
								
				case Defines.MODE_GAME_OVER:
					mode = Defines.MODE_MENU;
		        	
		        	if( music )
					{
						X.soundManager.Play( X.SND_MENU, -1 );
					}
				break;

				case Defines.MODE_LEVEL_TEXT:
				{
					// Starting play resets the start counter and levelTime, so the timer bar
					// begins full.
					startTimeCounter = System.currentTimeMillis();
					levelTime = 0;
					mode = Defines.MODE_GAME;
					Particles.resetParticles();
				}
				break;
			}
		}
	}

    static final void invalidateKeys()
    {
        // The reset value matches none of the key codes or game actions compared in updateKeys, so
        // all key flags become false.
        actualKeyCode = 0x270f;
        gameKey = 0x270f;
        updateKeys(0x270f); 
    }
        
    void keyReleasedHandled()
    {    
        invalidateKeys();
        repaint();
    }
	    
	protected void keyReleased(int keyCode)
        {
            try
            {
                gameKey = 0x270f;
                // The mask is saved before any bits are cleared below.
                lastKeyStates = keyStates;
                
                if (iLeftKey != keyCode && iRightKey != keyCode )
                {
                    gameKey = getGameAction(keyCode);
                }
                
                // Each branch clears the bits its key set in keyPressed_Game, and every branch
                // sets keyDown to false.
                if (keyCode == KEY_NUM9)
    			{
    	    		keyStates &= ~Defines.DOWN_PRESSED;
    	    		keyStates &= ~Defines.RIGHT_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM3)
    			{
    	    		keyStates &= ~Defines.UP_PRESSED;
    	    		keyStates &= ~Defines.RIGHT_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM7)
    			{
    	    		keyStates &= ~Defines.DOWN_PRESSED;
    	    		keyStates &= ~Defines.LEFT_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM1)
    			{
    	    		keyStates &= ~Defines.UP_PRESSED;
    	    		keyStates &= ~Defines.LEFT_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM8 || gameKey == Canvas.DOWN)
    			{
    	    		keyStates &= ~Defines.DOWN_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM2 || gameKey == Canvas.UP)
    			{
    	    	    keyStates &= ~Defines.UP_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM6 || gameKey == Canvas.RIGHT)
    			{
    	    		keyStates &= ~Defines.RIGHT_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM4 || gameKey == Canvas.LEFT)
    			{
    	    		keyStates &= ~Defines.LEFT_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_NUM5 || gameKey == Canvas.FIRE)
    			{
    	    		keyStates &= ~Defines.FIRE_PRESSED;
                    
    				keyDown=false;
    			}
    			else if (keyCode == KEY_POUND)
                {
                    keyDown = false;
                }
    			else if (keyCode == KEY_STAR)
                {
                    keyDown = false;
                }
                else if (keyCode == iLeftKey)
                {
                    keyDown = false;
                }
                else if (keyCode == iRightKey)
                {
                    keyDown = false;
                }
    			else if (keyCode == KEY_NUM0)
                {
                    keyDown = false;
                }
    			else
                {
                    keyDown = false;
                }
			
    			// keyDown is false by now, so this clears every key flag.
    			updateKeys(keyCode);
            }
            catch( Exception e )
            {
                trace( "keys released error: " + e );
            }
	    }
	
}
