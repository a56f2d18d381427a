/**
 * Shared constants: screen size copied from X.game, key bit masks, eight direction codes plus a
 * none value, color indices and mode identifiers.
 */
public final class Defines
{

  // ------------------------------------------------------
  // -------------------- rozmery obrazovky ---------------
  // ------------------------------------------------------
  public static int WIDTH   = X.game.WIDTH ;
  /**
   * WIDTH and HEIGHT are copied from X.game once, when Defines is first loaded; they are not
   * final, and later changes in X.game do not reach them unless they are reassigned.
   */
  public static int HEIGHT  = X.game.HEIGHT;

  //------------------------------------------------------
  //---------- klavesy ----------------------------------
  //------------------------------------------------------
  public static final int UP_PRESSED    = 1<<1;
  /**
   * Each key constant is one distinct bit, so several pressed keys can share one int, combined
   * with | and tested with &.
   */
  public static final int RIGHT_PRESSED = 1<<5;
  public static final int DOWN_PRESSED  = 1<<6;
  public static final int LEFT_PRESSED  = 1<<2;
  public static final int FIRE_PRESSED  = 1<<8;
  public static final int GAME_A_PRESSED= 1<<9;
  public static final int GAME_B_PRESSED= 1<<10;
  public static final int GAME_D_PRESSED= 1<<12;

  //------------------------------------------------------
  //----------------smer holubice -----------------------
  //---------------------------------------------------
  public static final int DIR_NONE      = 8;
  /**
   * The eight real directions use codes 0 to 7, so they fit an eight-entry array; DIR_NONE is 8,
   * just outside that range.
   */
  public static final int DIR_UP        = 1;
  public static final int DIR_RIGHT     = 2;
  public static final int DIR_DOWN      = 0;
  public static final int DIR_LEFT      = 3;
  public static final int DIR_UPLEFT    = 4;
  public static final int DIR_UPRIGHT   = 5;
  public static final int DIR_DOWNLEFT  = 6;
  public static final int DIR_DOWNRIGHT = 7;
  public static final int RUN_LENGTH = 45;
  
  //---------------------------------------------
  //--------- farebna maska ---------------------
  //---------------------------------------------
  public static final int ZLTA = 0;
  /**
   * Color codes run from 0 to 8 with no gaps.
   */
  public static final int FIALOVA = 1;
  public static final int CERVENA = 2;
  public static final int HNEDA = 3;
  public static final int MODRA = 4;
  public static final int ORANZOVA = 5;
  public static final int TYRKYSOVA = 6;
  public static final int RUZOVA   = 7;
  public static final int ZELENA   = 8;
  //---------------------------------------------------
  //----------- zobrazovane obrazovky ----------------
  //---------------------------------------------------
  public static final int MODE_SOUND      =  1;
  /**
   * Mode values are distinct small integers rather than bit flags, so an int holds just one mode
   * at a time.
   */
  public static final int MODE_MENU       =  2;
  public static final int MODE_GAME       =  3;
  public static final int MODE_GAME_OVER  =  4;
  public static final int MODE_RANK       =  5;
  public static final int MODE_GAME_MENU  =  6;
  public static final int MODE_OPTIONS    =  7;
  public static final int MODE_INSTRUCTIONS=8;  
  public static final int MODE_ABOUT      =  9;
  public static final int MODE_SPLASH     =  10;
  public static final int MODE_LEVEL_TEXT =  12;

};
