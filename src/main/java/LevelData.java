public class LevelData
{
  /**
   * The loaded level's sprites, one per cell (row * 3 + column). MainCanvas fills them when it
   * loads a level and leaves empty cells null.
   */
  public SpriteX[] levelImage = new SpriteX[9];

  /**
   * The displayed level whose intro text each level shows, 0 for a level that continues the puzzle
   * before it on the same timer. The texts are LEVEL_1 .. LEVEL_23 in g.csr.
   */
  private static final int[] INTRO =
  {
    1, 2, 3, 4, 0, 5, 6, 7, 8, 0, 9, 10, 11, 12, 13, 14,
    15, 16, 17, 0, 0, 18, 0, 0, 19, 0, 20, 0, 0, 21, 0, 22,
    0, 0, 0, 23
  };

  /**
   * The right cell of each level, -1 on the waiting levels, where no cell is right and the time
   * running out moves on.
   */
  private static final int[] ANSWER =
  {
    5, 2, 0, 0, 4, 6, 7, 5, 0, 2, -1, 4, 5, 3, 7, 1,
    4, -1, 3, 4, 5, 0, 2, 7, 4, 2, 2, 8, 6, 1, 7, 4,
    3, 2, 1, -1
  };

  /**
   * Each level's doodle image per cell, "" for an empty cell.
   */
  public String[][] elementImage =
  {
    { "", "zeleny", "", "modry", "", "cerveny", "", "zlty", "" },
    { "cerveny", "", "modry", "", "zlty", "", "zeleny", "", "fialovy" },
    { "hnedy", "", "zlty", "", "", "", "zeleny", "", "cerveny" },
    { "zeleny", "", "hnedy", "", "fialovy", "", "", "", "oranzovy" },
    { "", "", "hnedy", "", "fialovy", "", "", "", "oranzovy" },
    { "modry", "modry", "modry", "modry", "modry", "modry", "tyrkysovy", "modry", "modry" },
    { "", "modry", "", "", "", "", "zlty", "ruzovy", "hnedy" },
    { "", "", "", "cerveny", "cerveny", "cerveny", "", "", "" },
    { "ruzovy", "", "zlty", "", "fialovy", "", "modry", "", "cerveny" },
    { "", "", "zlty", "", "fialovy", "", "modry", "", "cerveny" },
    { "cerveny", "", "modry", "", "zlty", "", "zeleny", "", "ruzovy" },
    { "zlty", "", "", "cerveny", "hnedy", "zeleny", "", "", "modry" },
    { "", "", "", "modry", "", "zeleny", "", "", "" },
    { "", "", "", "cerveny", "", "zlty", "", "", "" },
    { "", "ruzovy", "", "", "", "", "", "fialovy", "" },
    { "", "hnedy", "", "", "", "", "", "tyrkysovy", "" },
    { "cerveny", "zeleny", "modry", "", "zlty", "", "modry", "zeleny", "cerveny" },
    { "", "zlty", "", "ruzovy", "", "modry", "", "cerveny", "" },
    { "zlty", "", "", "cerveny", "modry", "zeleny", "", "", "fialovy" },
    { "zlty", "", "", "", "modry", "zeleny", "", "", "fialovy" },
    { "zlty", "", "", "", "", "zeleny", "", "", "fialovy" },
    { "fialovy", "", "modry", "", "oranzovy", "", "zlty", "cerveny", "" },
    { "", "fialovy", "modry", "", "oranzovy", "", "zlty", "cerveny", "" },
    { "", "", "", "", "oranzovy", "", "zlty", "cerveny", "" },
    { "modry", "", "", "", "zeleny", "", "", "", "cerveny" },
    { "modry", "", "zeleny", "", "", "", "", "", "cerveny" },
    { "zlty", "", "oranzovy", "", "hnedy", "", "tyrkysovy", "", "ruzovy" },
    { "zlty", "", "", "", "hnedy", "", "tyrkysovy", "", "ruzovy" },
    { "zlty", "", "", "", "hnedy", "", "tyrkysovy", "", "" },
    { "", "zlty", "", "cerveny", "modry", "zeleny", "", "ruzovy", "" },
    { "", "", "", "cerveny", "modry", "zeleny", "", "ruzovy", "" },
    { "oranzovy", "", "hnedy", "", "zeleny", "", "modry", "", "zlty" },
    { "oranzovy", "", "", "ruzovy", "zeleny", "", "", "", "zlty" },
    { "", "fialovy", "hnedy", "", "", "", "modry", "", "" },
    { "", "fialovy", "", "", "", "cerveny", "", "", "" },
    { "zlty", "fialovy", "cerveny", "hnedy", "modry", "oranzovy", "tyrkysovy", "ruzovy", "zeleny" }
  };

  public String[] levelText = new String[INTRO.length];
  /**
   * Pixel offsets of each level's doodles from their cells' centres.
   */
  public int[][] elementX = new int[INTRO.length][9];
  public int[][] elementY = new int[INTRO.length][9];
  public boolean[][] elementAnswer = new boolean[INTRO.length][9];

  public LevelData()
  {
    for ( int i = 0; i < INTRO.length; i++ )
    {
      levelText[ i ] = INTRO[ i ] == 0 ? "" : MainCanvas.texts.getHashedString( "LEVEL_" + INTRO[ i ] );
      if ( ANSWER[ i ] >= 0 )
      {
        elementAnswer[ i ][ ANSWER[ i ] ] = true;
      }
    }
    // Level 8 asks for the doodle that is out of line: the right one of its row sits higher.
    elementY[ 7 ][ 5 ] = -70;
  }
}
