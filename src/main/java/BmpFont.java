/*
 * Draws text from one strip image that holds every glyph side by side at full image height. The
 * constructor sorts the supported character codes and reorders the glyph x-positions and widths to
 * match, so lookups can binary-search the codes. GetTextWidth and DrawText walk a string the same
 * way, and DrawText copies each glyph through a clip window.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BmpFont
{
  /**
   * Marker character (code 92); both measuring and drawing skip it together with the character
   * after it, adding no width.
   */
  private static final char KChrFormat = 92;

  public Image iImg;
  private int iHeight;
  /**
   * Character codes kept in ascending order, as BinarySearchA requires; iSupCharXPos and
   * iSupCharWidth match it index by index.
   */
  private short[] iSupChar;
  private short[] iSupCharXPos;
  private byte [] iSupCharWidth;
  private int iHSpacing;
  private int iMaxTxtChrWidth;
  private int iMaxNumChrWidth;

  /**
   * Selection sort in place, ascending; on request it returns a table giving each sorted
   * position's original index. Example: [67,65,66] becomes [65,66,67] with table [1,2,0].
   */
  public static final short[] SortArray(short[] aArray, boolean aCreateIndexTable)
  {
    short[] indexTable = null;
    if(aCreateIndexTable){
      int i = aArray.length;
      indexTable = new short[i];
      while(i!=0)
      {
        --i;
        indexTable[i] = (short)i;
      }
    }

    int i1;
    for(int i = 0; i < aArray.length-1; i++)
    {
      i1 = i;
      for(int i2 = i + 1; i2 < aArray.length; i2++)
        if(aArray[i2] < aArray[i1]) i1 = i2;
      int tmp = aArray[i1];
      aArray[i1] = aArray[i];
      aArray[i] = (short)tmp;
      if(indexTable!=null)
      {
        tmp = indexTable[i1];
        indexTable[i1] = indexTable[i];
        indexTable[i] = (short)tmp;
      }
    }
    return indexTable;
  }

  public BmpFont(Image aImg, short[] aSupChar, short[] aSupCharXPos, byte[] aSupCharWidth, int aHSpacing, boolean aFastNumFont)
  {
    this.iImg = aImg;
    this.iHeight = aImg.getHeight();
    this.iHSpacing = aHSpacing;
    this.iSupChar = aSupChar;
    this.iSupCharXPos = aSupCharXPos;
    this.iSupCharWidth = aSupCharWidth;
    iMaxTxtChrWidth = 0;
    iMaxNumChrWidth = 0;
    // This path skips sorting, so the caller must pass codes already in ascending order, and one
    // maximum over all glyphs goes into iMaxNumChrWidth.
    if(aFastNumFont)
    {
      for(int i = iSupCharWidth.length; i != 0;)
        if(iSupCharWidth[--i] > iMaxNumChrWidth)
          iMaxNumChrWidth = iSupCharWidth[i];
      return;
    }

    // Sorting works on the caller's own arrays, so aSupChar, aSupCharXPos and aSupCharWidth are
    // all changed in place.
    short[] srtChar = BmpFont.SortArray(aSupChar,true);

    {
      int i = srtChar.length;
      short[] srtCharXPos = new short[i];
      byte[] srtCharWidth = new byte[i];
      // Copies are needed because the loop below overwrites the arrays it reads from.
      System.arraycopy(aSupCharXPos,0,srtCharXPos,0,i);
      System.arraycopy(aSupCharWidth,0,srtCharWidth,0,i);

      while(i!=0)
      {
        --i;
        iSupCharXPos[i] = srtCharXPos[srtChar[i]];
        iSupCharWidth[i] = srtCharWidth[srtChar[i]];
      }
    }

    for(int i = iSupChar.length; i != 0;)
    {
      --i;
      int chrW = iSupCharWidth[i];
      int chr = iSupChar[i];
      if(chr >= 48 && chr <= 57){{
      if(chrW > iMaxNumChrWidth) iMaxNumChrWidth = chrW;
    }
      }else
        if(chrW > iMaxTxtChrWidth) iMaxTxtChrWidth = chrW;
    }
  }

  private static final int BinarySearchA(short[] aArray, short aKey)
  {
    int low=0,high=aArray.length-1;
    while(low<=high){
      int mid=(low+high)>>>1;
      int midVal=aArray[mid];
      {
        if(midVal<aKey) low=mid+1;
        else if(midVal>aKey) high=mid-1;
        else return mid;
      }
    }
    // A miss yields a negative value, which callers treat as an unsupported character.
    return ~low;
  }
  public final int GetCharWidth(char aChar)
  {
    int i = BinarySearchA(iSupChar,(short)aChar);
    return i>=0?iSupCharWidth[i]:0;
  }

  public final int GetTextWidth(String aText)
  {
    return GetTextWidth(aText,0,aText.length());
  }

  private final int GetTextWidth(String aText, int aFrom, int aLen)
  {
    int txtWidth=0;
    int chrId;
    while(aLen-->0)
    {
      int chr = aText.charAt(aFrom++);
      if(chr==KChrFormat) {aFrom++;aLen--;}
      else if((chrId=BinarySearchA(iSupChar,(short)chr))>=0)
          txtWidth += iHSpacing+iSupCharWidth[chrId];
    }

    // One spacing is taken off because it is added before every glyph; widths 5 and 6 with spacing
    // 1 give 6+7-1=12.
    return txtWidth-iHSpacing;
  }

  public final int DrawText(Graphics aG, int aX, int aY, String aText)
  {
    return DrawText(aG,aX,aY,aText,0,aText.length());
  }
  
  public final int DrawCenteredText(Graphics aG, int aMaxWidth, int aY, String aText)
  {
    // Text 60 wide in a width of 176 starts at x=58; the y is shifted up by half the font height.
    return DrawText(aG,(aMaxWidth-GetTextWidth(aText))>>1, aY-(iHeight>>1), aText,0,aText.length());
  }

  public final int getHeight(){return this.iHeight; }

  private static final void BitBlt(Image aSrc, Graphics aDes, int aSrcX, int aSrcY, int aSrcW, int aSrcH, int aDesX, int aDesY)
  {
    // clipRect narrows the current clip to the glyph cell, so drawing the whole strip offset by
    // aSrcX shows only that glyph.
    aDes.clipRect(aDesX,aDesY,aSrcW,aSrcH);
    aDes.drawImage(aSrc,aDesX-aSrcX,aDesY-aSrcY,Graphics.TOP|Graphics.LEFT);
  }

  public final int DrawText(Graphics aG, int aX, int aY, String aText, int aFrom, int aLen)
  {
    int clY = aG.getClipY(), clH=aG.getClipHeight(),clX=aG.getClipX(),clW=aG.getClipWidth();
    int x = aX;
    int chrId;

    while(aLen-->0)
    {
      int chr = aText.charAt(aFrom++);
      if(chr==KChrFormat) {aFrom++;aLen--;}
      else if((chrId=BinarySearchA(iSupChar,(short)chr))>=0)
      { 
        int chrWidth = iSupCharWidth[chrId];
        if(chr!=' ')
          BmpFont.BitBlt(iImg, aG, iSupCharXPos[chrId], 0, chrWidth, iHeight, x, aY);
        x += iHSpacing+chrWidth;
      }
      // The saved clip must be restored, because each BitBlt only narrows it further.
      aG.setClip(clX,clY,clW,clH);
    }
    aG.setClip(clX,clY,clW,clH);
    return x;
  }
};
