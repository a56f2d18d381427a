/*
 * Wraps text to a pixel width and draws it on a MIDP Graphics, with inline '~' tags for colour,
 * wavy and straight underlines, bold and embedded pictures. preprocessText, preprocessTextCh and
 * preprocessTextSL return a Vector holding the wrapped lines followed by two strings of per-line
 * counts (gaps between words and pixel widths of tag markup). addSpaces reads those counts to
 * justify lines, and drawLineSeparatedText reads them to centre lines before drawing each one
 * through drawTagText. Most of these methods write into shared fields (vecLineSepStr, sbSpaces,
 * sbTags, linesAddSpaces, vecDefColor and the static sb) instead of new objects, so reset() has to
 * run between texts. Widths come from stringWidth, which measures with X.game.bmpFont while a
 * system font is set and uses a fixed cell width for an image font; drawFont draws an image font
 * by clipping one cell of the font sheet per character.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CFont {
    
    /**
     * Static scratch buffer used by nbOfReplacementRepleace and addSpaces; every constructor call
     * replaces it, so all instances share whichever buffer was created last.
     */
    static public StringBuffer sb;
    public int iCharGap;
    /**
     * Pixel width of one character cell in the image font, from setFont(Image, String, int);
     * stringWidth and drawFont step by it.
     */
    public int iStepX;
    public int iNbRows;
    public int iCharsInLine;
    public int iLengthOfAlphabet;
    /**
     * Pixel height of one cell row in the font sheet; drawFont clips to this height.
     */
    public int iCharHeight;
    /**
     * Extra pixels added to the font height for each row drawn by drawLineSeparatedText.
     */
    public int iLineSpacing;
    /**
     * At most one of imgActiveFontImage and fntActiveFont is non-null after either setFont call,
     * because each call clears the other; stringWidth checks fntActiveFont first.
     */
    public Image imgActiveFontImage = null;
    public String sActiveFontCharMap = null;
    public Font fntActiveFont = null;
    /**
     * Set to a bold small system font by the 'b' tag in drawTagText.
     */
    public Font fntDefaultF;
    /**
     * Pictures addressed by the three-digit number in a ~p tag; the array must exist before
     * preprocessing or drawing text that holds ~p, and a null slot means no picture.
     */
    public Image[] imgTempPic;
    public int nbOfLinesOnScreen;
    
    /**
     * Output of the preprocess methods: the wrapped lines, then the sbSpaces string, then the
     * sbTags string as the last two elements.
     */
    public Vector vecLineSepStr;
    /**
     * The candidate line being built while wrapping: words are appended with their delimiter until
     * the line no longer fits.
     */
    public StringBuffer sbStr = new StringBuffer();
    /**
     * Per-line count of gaps between words, stored as " n" for each line, so the string starts
     * with a space as getIntFromString needs.
     */
    public StringBuffer sbSpaces = new StringBuffer();
    /**
     * Per-line pixel width of tag markup in the same " n" format; it is subtracted from the
     * measured width to get the visible width.
     */
    public StringBuffer sbTags = new StringBuffer();
    /**
     * Result buffer of deleteTags and deleteTagsP.
     */
    public StringBuffer fixedSB = new StringBuffer();
    
    /**
     * Width passed to preprocessText or preprocessTextCh; drawTagText centres ~p pictures within
     * it.
     */
    public int screenWidth;
    /**
     * startX, startY and vlnovkaColor are set by a ~c tag and read by a later ~d tag, which draws
     * the wavy line from startX to its own position.
     */
    public int startX = 0;
    public int vlnovkaColor = 0;
    public int startY = 0;
    /**
     * Scratch string shared by several methods; during wrapping it holds the last candidate line
     * that fitted.
     */
    public String sHlpString;
    public int endX = 0;
    public int endY = 0;
    /**
     * Number of rows of the current line height that fit in the height given to
     * drawLineSeparatedText.
     */
    public int iLinesOnScreen;
    /**
     * Colour active at the end of the last drawn line; a ~c sets it and ~d resets it, so a colour
     * opened on one line carries into the next.
     */
    public int iExitColor;
    public boolean bAddedSpaces = false;
    /**
     * Justified lines built by addSpaces; never cleared there, only by reset().
     */
    public Vector linesAddSpaces;
    /**
     * When true, drawLineSeparatedText centres each line by half of its free width.
     */
    public boolean bCentering;
    /**
     * Colour to start each line with, as decimal strings indexed by absolute line number; filled
     * lazily by drawTagText.
     */
    public Vector vecDefColor;
    /**
     * Upper bound on both the extra spaces per gap and the remainder spaces in addSpaces; the
     * constructor sets it to 4.
     */
    public int iMaxSpaces;
    
    /**
     * Vertical offset added to tagged lines, only in the branch of drawLineSeparatedText taken
     * when the text fills the frame.
     */
    public int dilatationY;
    
    public Font fntDefFont;
    /**
     * Selects drawTagText (true) or plain drawString (false) in drawLineSeparatedText; deleteTags
     * sets it to false.
     */
    public boolean bTags = true;
    /**
     * Set while scanning a ~p tag whose picture exists; when the line is emitted it adds filler
     * rows and a "1" entry to vecIsImage.
     */
    public boolean bImgInLine = false;
    /**
     * Picture height in pixels as a decimal string for each emitted text line, "0" for lines
     * without a picture; filler rows get no entry.
     */
    public Vector vecImageH;
    public Vector vecIsImage;  // 1 ak je na riadku obrazok
    public Font fntBoldFont;
    
    
    /**
     * The vectors created here are the ones reset() clears and the preprocess methods fill.
     */
    public CFont() {
        bTags = true;
        vecLineSepStr = new Vector();
        linesAddSpaces = new Vector();
        vecDefColor = new Vector();
        iMaxSpaces = 4;
        vecImageH = new Vector();
        vecIsImage = new Vector();
        sb = new StringBuffer();
        fntBoldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);
    }
    
    
    /** Sets a system font as the active font
     */
    public void setFont(Font objFont) {
        // Clearing the image font makes stringWidth take the system-font branch; fntDefFont keeps
        // this font.
        imgActiveFontImage = null;
        fntActiveFont = objFont;
        fntDefFont = objFont;
    }
    
    public int FONT_HEIGHT;
    
    public void setFontHeight(int fontHeight) {
        FONT_HEIGHT = fontHeight;
    }
    
    /**
     * Derives the cell grid from the sheet: a 96-character map in 6 rows on a 192x60 image gives
     * 16 characters per row, iStepX 12 and iCharHeight 10. nbOfRows of zero throws
     * ArithmeticException, and the map length should be a multiple of the row count for the grid
     * to line up.
     */
    public void setFont(Image picFont, String chrMap, int nbOfRows) {
        fntActiveFont = null;
        imgActiveFontImage = picFont;
        sActiveFontCharMap = chrMap;
        iNbRows = nbOfRows;
        iLengthOfAlphabet = sActiveFontCharMap.length();
        iCharsInLine = iLengthOfAlphabet/iNbRows;
        
        iStepX = imgActiveFontImage.getWidth() / iCharsInLine;
        
        iCharHeight = imgActiveFontImage.getHeight() / iNbRows;
    }
    
    /**
     * @return width of text string (if image font set, it will ignore char gap)
     */
    public int stringWidth(String string) {
        // Returns -1 when neither font is set. With an image font every character is counted as
        // iStepX wide, so "abc" with iStepX 12 gives 36, and no character gap is added.
        int i = -1;
        
        if(fntActiveFont != null) {
            // Measured through X.game.bmpFont rather than fntActiveFont itself, so wrapping
            // matches drawString, which draws through the same object.
            i = X.game.bmpFont.GetTextWidth(string);
        } 
        else 
            if( imgActiveFontImage != null) {
                
                // Image font it is !!
                i = string.length() * (iStepX);
            }
        return i;
        
    }// end stringWidth()
    
    /**
     * Clears every buffer the preprocess, addSpaces and drawTagText methods append to, so a new
     * text starts with no old lines, counts or line colours; vecIsImage and vecImageH are left as
     * they are.
     */
    public void reset() {
        sb.setLength(0);
        vecDefColor.setSize(0);
        vecLineSepStr.setSize(0);
        linesAddSpaces.setSize(0);
        sbStr.setLength(0);
        sbSpaces.setLength(0);
        sbTags.setLength(0);
        fixedSB.setLength(0);
        textPosYY = 0;
    }
    
    /**
     * Returns the idx-th (zero-based) integer of a string laid out as " a b c", each field
     * preceded by one space. For " 2 0 3" and idx 1 the loop ends with sIdx 2 and nIdx 4, so "0"
     * is parsed; for idx 2, nIdx is -1 and the rest of the string, "3", is parsed. A string with
     * no space, such as "0", yields its whole text for every index, since indexOf keeps returning
     * -1.
     */
    public int getIntFromString(String str,int idx){
        int sIdx=0, iStIdx=0, nIdx=0, actualIdx=0,iValue=0;
        while(actualIdx <= idx ) {
            sIdx = str.indexOf(" ",iStIdx);
            nIdx = str.indexOf(" ",sIdx+1);
            iStIdx = nIdx;
            actualIdx++;
        }
        // nIdx of -1 means the field is the last one, so it runs to the end of the string.
        if(nIdx != -1){
            iValue = Integer.parseInt(str.substring(sIdx+1,nIdx));
        }
        else iValue = Integer.parseInt(str.substring(sIdx+1,str.length()));
        
        return iValue;
        
    }
    
    
    
    /**
     * Replaces the first nbRepleacement matches of target, a literal text and not a pattern. Each
     * search starts after the inserted replacement, so spaces inside it are not matched again. "a
     * b c" with 1, " ", "   " gives "a   b c". Zero or less returns str unchanged; asking for more
     * matches than remain after the first makes substring fail with index -1.
     */
    public String nbOfReplacementRepleace(int nbRepleacement,String str,String target,String replacement){
        String string = str;
        int repLength = replacement.length();
        int targetLength = target.length();
        int idx = str.indexOf(target);
        // A match at index 0 is skipped only when target is the same String object as the literal "
        // ", since == compares references. The callers here pass that literal, so a leading space
        // is not widened.
        if(idx == 0 && target == " ")
            idx = str.indexOf(target,idx+1);
        
        sb.setLength(0);
        if(idx != -1){
            for(int i = 0; i <nbRepleacement;i++){
                String leftString = string.substring(0,idx);
                String rightString = string.substring(idx+targetLength,string.length());
                string = sb.append(leftString).append(replacement).append(rightString).toString();
                idx = string.indexOf(target,idx+repLength);
                sb.setLength(0);
            }
        }
        return string;
        
    }
    
    /**
     * Draws a line under str at posY plus the font height divided by posLine: with height 12,
     * posLine 1 puts it at posY+12 and posLine 2 at posY+6. It reads fntActiveFont, so a system
     * font must be set.
     */
    private void drawUnderlineText(String str,int posX,int posY, int posLine,Graphics g){
        
        g.drawLine(posX,posY+fntActiveFont.getHeight()/posLine, posX+stringWidth(str),posY+fntActiveFont.getHeight()/posLine);
    }
    
    
    /** Draws a string using the bitmap font
     */
    public void drawString( String string, int iPosX, int iPosY, Graphics g){//draw string
        X.game.bmpFont.DrawText(g,iPosX,iPosY,string);
    }

    /**
     * Removes tag markup and keeps the text: a ~c tag takes 10 characters (marker plus its colour
     * argument, as in "~c(000000)") and any other '~' takes 2. Output is appended to fixedSB,
     * which this method does not clear, so it must be empty beforehand.
     */
    public String deleteTags(String str) {
        
        int startPosition=0, lastChange = 0, idxOfTag = 0;
        char c;
        while (str.indexOf('~', startPosition) != -1) {
            
            idxOfTag = str.indexOf('~', startPosition);
            // A '~' as the last character makes charAt throw StringIndexOutOfBoundsException.
            c = str.charAt(idxOfTag + 1);
            startPosition = idxOfTag + 1;
            
            switch(c) {
                case 'c': fixedSB.append(str.substring(lastChange, idxOfTag));
                lastChange = idxOfTag + 10;
                break;
                default: fixedSB.append(str.substring(lastChange, idxOfTag));
                lastChange = idxOfTag + 2;
            }
            
        }
        
        if(lastChange < str.length()) {
            fixedSB.append(str.substring(lastChange, str.length()));
        }
        
        // Stripped text has no tags left, so drawLineSeparatedText is switched to plain
        // drawString.
        bTags = false;
        return fixedSB.toString();
    }
    
    /**
     * Removes only ~p picture tags, each 7 characters long; other tags stay because lastChange
     * moves only for 'p'. preprocessText calls it when the picture slot is null.
     */
    public String deleteTagsP(String str) {
        
        int startPosition=0, lastChange = 0, idxOfTag = 0;
        char c;
        // Cleared here, unlike deleteTags, so the result holds only this string.
        fixedSB.setLength(0);
        
        while (str.indexOf('~', startPosition) != -1) {
            
            idxOfTag = str.indexOf('~', startPosition);
            c = str.charAt(idxOfTag + 1);
            startPosition = idxOfTag + 1;
            
            switch(c) {
                
                case 'p': fixedSB.append(str.substring(lastChange, idxOfTag));
                lastChange = idxOfTag + 7;
                break;
         
            }
            
        }
        
        if(lastChange < str.length()) {
            fixedSB.append(str.substring(lastChange, str.length()));
        }
        
        return fixedSB.toString();
    } // EndDELETETagsP
    
    
    
    /**
     * Word-wraps str to width like preprocessText but without tag widths or pictures, using plain
     * stringWidth. sbStr is not cleared on entry, and results are appended to vecLineSepStr,
     * sbSpaces and sbTags, so reset() must run first. An empty string adds nothing, not even the
     * two count strings.
     */
    public Vector preprocessTextSL(String str,int width){
        
        int iLengthOfString = str.length();
        int iActualPosition = 0;
        int iPosOfEndLn = 0;
        int iPosOfSpace = 0;
        int iStartPosOfSubstr = 0;
        int iEndPosOfSubstr = 0;
        int iNbOfSpaces =0;
        int iHlpActualPos = 0;
        int iHlpSpaces =0;
        int iHlpTags = 0;
        int iTagWidth = 0;
        boolean newLine = false;
        if(iLengthOfString != 0){
            while (iActualPosition < iLengthOfString){
                // The next break is whichever of '\n' and ' ' comes first; a space counts one more
                // gap, a newline marks that the line must end after this word.
                iPosOfEndLn = str.indexOf('\n',iActualPosition);
                iPosOfSpace = str.indexOf(' ',iActualPosition);
                
                // Ak neexistuje nic na indexe a hladat viac moc nichcem
                if(iPosOfEndLn == -1 && iPosOfSpace == -1){
                    iActualPosition = iLengthOfString;
                    iEndPosOfSubstr = iLengthOfString;
                }
                else
                    // ak existujuu obidva tak davam iba jeden
                    if(iPosOfEndLn != -1 && iPosOfSpace != -1){
                        if(iPosOfEndLn < iPosOfSpace){
                            iEndPosOfSubstr = iPosOfEndLn;
                            newLine = true;
                        }
                        if(iPosOfEndLn > iPosOfSpace){
                            iEndPosOfSubstr = iPosOfSpace;
                            iNbOfSpaces++;
                        }
                    }
                
                // ak existuje iba jeden pridefinuj ho
                if(iPosOfEndLn != -1 && iPosOfSpace == -1){
                    iEndPosOfSubstr = iPosOfEndLn;
                    newLine = true;
                }
                
                if(iPosOfEndLn == -1 && iPosOfSpace != -1){
                    iEndPosOfSubstr = iPosOfSpace;
                    iNbOfSpaces ++;
                }
                
                //prevrati to do puffra
                if(iPosOfEndLn == -1 && iPosOfSpace == -1){
                    sbStr.append(str.substring(iStartPosOfSubstr,iEndPosOfSubstr));
                }
                else
                    
                    sbStr.append(str.substring(iStartPosOfSubstr,iEndPosOfSubstr + 1));
                
                
                // ak je sirka substringu vacsia ko sirka lcd a ak sa v substringu nachadza 0 alebo medzier tak sa posuvam
                if((iNbOfSpaces == (0) || iNbOfSpaces==(1)) && (stringWidth(sbStr.toString()) > (width))){
                    if(sbStr.toString().charAt(sbStr.toString().length()-1) == ' ')
                        iNbOfSpaces--;
                    if(iNbOfSpaces==(0)){
                        iStartPosOfSubstr = iStartPosOfSubstr+1;
                        iActualPosition = iActualPosition +1;
                        
                        vecLineSepStr.addElement(sbStr.toString());
                        sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                        sbTags.append(" ").append(Integer.toString(iHlpTags));
                        sbStr.setLength(0);
                        iNbOfSpaces =0;
                        
                        
                        
                    }
                }
                
                //
                // jedina moznost ako sa posunut dalej je, ze doj ma aj '\n' adebo rozsah <TAG> </TAG>
                // a sirka slova je mensia ako sirka lcd teda sa posuniem dalej
                if(stringWidth(sbStr.toString()) <= (width)){
                    sHlpString = sbStr.toString();
                    iHlpSpaces = iNbOfSpaces;
                    iHlpTags = iTagWidth;
                    
                    
                    // A leading space is dropped and both a leading and a trailing space are
                    // removed from the gap count, so "aa bb " counts 1 gap.
                    if(sHlpString.length() > 1 && sHlpString.charAt(0) == ' '){
                        sHlpString = sHlpString.substring(1,sHlpString.length());
                        iHlpSpaces--;
                    }
                    if(sHlpString.length() != 0 && sHlpString.charAt(sHlpString.length()-1) == ' '){
                        iHlpSpaces--;
                    }
                    
                    // A newline closes the line at once; the last character (the '\n') is cut off
                    // and the saved gap count is recorded.
                    if(newLine){
                        if(sHlpString.length()-1==0)sHlpString = " ";
                        
                        sHlpString = sHlpString.substring(0,sHlpString.length()-1);
                        
                        vecLineSepStr.addElement(sHlpString);
                        sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                        sbTags.append(" ").append(Integer.toString(iHlpTags));
                        
                        newLine = false;
                        sbStr.setLength(0);
                        iNbOfSpaces =0;
                    }
                    // iHlpActualPos remembers where the last fitting word ended, so an overflow
                    // can restart right after it.
                    iHlpActualPos = iEndPosOfSubstr;
                    iStartPosOfSubstr = iEndPosOfSubstr+1;
                    iActualPosition = iEndPosOfSubstr +1;
                }// ENDIF
                else{
                    // The candidate overflowed: the last fitting line is emitted and scanning
                    // restarts after it. For "aa bb cc" where "aa bb " fits and "aa bb cc" does
                    // not, "aa bb " is emitted with 1 gap and scanning resumes at index 6, so "cc"
                    // starts the next line.
                    vecLineSepStr.addElement(sHlpString);
                    sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                    sbTags.append(" ").append(Integer.toString(iHlpTags));
                    sbStr.setLength(0);
                    iNbOfSpaces =0;
                    iStartPosOfSubstr =iHlpActualPos +1;
                    iActualPosition =iHlpActualPos +1;
                }//ENDELSE
            }//ENDWHILE
            
            // Emits the last fitting line left over when the loop ends without a newline.
            if(sHlpString.length() > 0){
                vecLineSepStr.addElement(sHlpString);
                
                if(sHlpString.length() != 0 && sHlpString.charAt(sHlpString.length()-1) == ' '){
                    iNbOfSpaces--;
                }
                sbSpaces.append(" ").append(Integer.toString(iNbOfSpaces));
                sbTags.append(" ").append(Integer.toString(iTagWidth));
                sbStr.setLength(0);
            }
            // The two count strings always follow the lines, which is why readers use size()-2 as
            // the line count.
            vecLineSepStr.addElement(sbSpaces.toString());
            vecLineSepStr.addElement(sbTags.toString());
        }
        return vecLineSepStr;
    }
    
    /**
     * Splits a string to lines of sarial with length "width"
     * @param width    - max width of the lineS
     * @param str      - string to split
     */
    public Vector preprocessText(String str,int width){
        // Word-wraps str so that each line's width, less the width of its tag markup, fits width,
        // and records pictures from ~p tags. For "aa bb cc" where "aa bb " fits but the whole does
        // not, the lines are "aa bb " and "cc" with gap counts " 1 0". Results are appended to the
        // shared vectors, so reset() must run first; an empty string adds nothing.
        int iFontHeight = X.game.bmpFont.getHeight();
        int iLineInImg = 0;
        int iTmpImageH = 0;
        screenWidth = width;
        
        int iLengthOfString = str.length();
        int iActualPosition = 0;
        int iPosOfEndLn = 0;
        int iPosOfSpace = 0;
        int iStartPosOfSubstr = 0;
        int iEndPosOfSubstr = 0;
        int iNbOfSpaces =0;
        int iHlpActualPos = 0;
        int iHlpSpaces =0;
        int iHlpTags = 0;
        int iTagWidth = 0;
        boolean newLine = false;
        // Pixel widths of the two-character tag markers, measured once so the scan below only sums
        // them.
        int iBTag = stringWidth("~b");
        int iUTag = stringWidth("~u");
        int iDTag = stringWidth("~d");
        int iLTag = stringWidth("~l");
        int iCTag = stringWidth("~c");
        // A ~* marker counts 3 pixels more than its own width.
        int iStarTag =3 + stringWidth("~*"); 
        int iIdxOfTag ;
        
        // Only the candidate buffer is cleared here; earlier lines in vecLineSepStr and the count
        // strings stay until reset().
        sbStr.setLength(0);
        if(iLengthOfString != 0){
            
            while (iActualPosition < iLengthOfString){
                iPosOfEndLn = str.indexOf('\n',iActualPosition);
                iPosOfSpace = str.indexOf(' ',iActualPosition);
                
                // Ak neexistuje nic na indexe a hladat viac moc nichcem
                if(iPosOfEndLn == -1 && iPosOfSpace == -1){
                    iActualPosition = iLengthOfString;
                    iEndPosOfSubstr = iLengthOfString;
                }
                else
                    // ak existujuu obidva tak davam iba jeden
                    if(iPosOfEndLn != -1 && iPosOfSpace != -1){
                        if(iPosOfEndLn < iPosOfSpace){
                            iEndPosOfSubstr = iPosOfEndLn;
                            newLine = true;
                        }
                        if(iPosOfEndLn > iPosOfSpace){
                            iEndPosOfSubstr = iPosOfSpace;
                            iNbOfSpaces++;
                        }
                    }
                
                // ak existuje iba jeden pridefinuj ho
                if(iPosOfEndLn != -1 && iPosOfSpace == -1){
                    iEndPosOfSubstr = iPosOfEndLn;
                    newLine = true;
                }
                
                if(iPosOfEndLn == -1 && iPosOfSpace != -1){
                    iEndPosOfSubstr = iPosOfSpace;
                    iNbOfSpaces ++;
                }
                
                //prevrati to do puffra
                if(iPosOfEndLn == -1 && iPosOfSpace == -1){
                    sbStr.append(str.substring(iStartPosOfSubstr,iEndPosOfSubstr));
                }
                else
                    
                    sbStr.append(str.substring(iStartPosOfSubstr,iEndPosOfSubstr + 1));
                // Tag width is recomputed from scratch over the whole candidate each time a word
                // is added, so it always matches the current candidate.
                iTagWidth = 0;                    
                iIdxOfTag = 0;
                char c;
                int iPosOfTag = 0;
                while(sbStr.toString().indexOf("~",iPosOfTag) != -1 ) {
                    iIdxOfTag = sbStr.toString().indexOf("~",iPosOfTag);
                    
                    c = sbStr.toString().charAt(iIdxOfTag+1);
                    
                    if( iIdxOfTag != -1) {
                        switch(c) {
                            case '*': iTagWidth += iStarTag;
                            iPosOfTag = iIdxOfTag+1;
                            break;
                            
                            case 'b' : iTagWidth += iBTag;
                            iPosOfTag = iIdxOfTag+1;
                            break;    
                            case 'c' :
                                
                                // The 8 characters after "~c" are its colour argument; their width
                                // counts as markup too.
                                String sHlpText = sbStr.toString().substring(iIdxOfTag + 2, iIdxOfTag + 10);
                                
                                iTagWidth+= stringWidth(sHlpText) + iCTag;
                                iPosOfTag = iIdxOfTag+1;
                                break;
                                
                            case 'd': iTagWidth += iDTag;
                            iPosOfTag = iIdxOfTag+1;
                            break;
                            
                            case 'l': iTagWidth+=iLTag;
                            iPosOfTag = iIdxOfTag+1;
                            
                            break;
                            
                            case 'p':  newLine = false;
                            bImgInLine = false;
                            
                            // The picture number is the three digits at offsets 3 to 5 of the tag;
                            // a non-numeric value throws NumberFormatException and a number past
                            // the array end throws ArrayIndexOutOfBoundsException.
                            int iNb = Integer.parseInt(sbStr.toString().substring(iIdxOfTag + 3, iIdxOfTag + 6));
                            if(imgTempPic[iNb] != null) {
                                iTmpImageH = imgTempPic[iNb].getHeight();
                                if(iTmpImageH <= 0)iTmpImageH = 1;
                                // Reserves blank rows for the picture height: height 40 with font
                                // height 12 gives 3 rows when the tag opens the candidate and 4
                                // when text precedes it (index above 1). A tag at index 1 leaves
                                // the previous value.
                                if(iIdxOfTag == 0) iLineInImg = iTmpImageH/iFontHeight;
                                if(iIdxOfTag > 1) iLineInImg = iTmpImageH/iFontHeight + 1;
                                // A found picture forces the line to end after this word so the
                                // picture gets its own rows.
                                newLine = true;
                                bImgInLine = true;
                            }
                            else {
                                // With no picture in the slot, the ~p markup is stripped from the
                                // candidate and the line wraps as text.
                                String tmpStr = deleteTagsP(sbStr.toString());
                                sbStr.setLength(0);
                                sbStr.append(tmpStr);
                            }
                            
                            iPosOfTag = iIdxOfTag+1;
                            break;
                            
                            case 'u': iTagWidth+=iUTag;
                            iPosOfTag = iIdxOfTag+1;
                            
                            break;
                            
                            default: iPosOfTag = iIdxOfTag+1;
                            break;
                        }//EndSWITCH 
                    }// ENDIF
                } // ENDWHILE
                
                
                // ak je sirka substringu vacsia ko sirka lcd a ak sa v substringu nachadza 0 alebo medzier tak sa posuvam
                if( (stringWidth(sbStr.toString()) - iTagWidth > width ) && ( (iNbOfSpaces == 0) || (iNbOfSpaces==1))){    
                    if(sbStr.toString().charAt(sbStr.toString().length()-1) == ' ')
                        iNbOfSpaces--;
                    if(iNbOfSpaces==0){
                        iStartPosOfSubstr = iStartPosOfSubstr+1;
                        iActualPosition = iActualPosition +1;
                        
                        vecLineSepStr.addElement(sbStr.toString());
                        sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                        sbTags.append(" ").append(Integer.toString(iHlpTags));
                        
                        // After a picture line come iLineInImg empty strings with 0 gaps and 0 tag
                        // width, so drawLineSeparatedText leaves room for the picture.
                        if(bImgInLine){
                            vecIsImage.addElement(Integer.toString(1));
                            vecImageH.addElement(Integer.toString(iTmpImageH));
                            
                            for(int i = 0; i < iLineInImg; i++){
                                vecLineSepStr.addElement("");
                                sbSpaces.append(" ").append(Integer.toString(0));
                                sbTags.append(" ").append(Integer.toString(0));
                            }
                            
                        }
                        else{
                            vecIsImage.addElement(Integer.toString(0));
                            vecImageH.addElement(Integer.toString(0));
                        }
                        
                        bImgInLine = false;
                        iTmpImageH = 0;
                        
                        sbStr.setLength(0);
                        iNbOfSpaces =0;
                        
                        
                        
                    }
                }
                
                // jedina moznost ako sa posunut dalej je, ze doj ma aj '\n' adebo rozsah <TAG> </TAG>
                // a sirka slova je mensia ako sirka lcd teda sa posuniem dalej
                if( (stringWidth(sbStr.toString()) - iTagWidth <= width)){
                    sHlpString = sbStr.toString();
                    iHlpSpaces = iNbOfSpaces;
                    iHlpTags = iTagWidth;
                    
                    
                    if(sHlpString.length() > 1 && sHlpString.charAt(0) == ' '){
                        sHlpString = sHlpString.substring(1,sHlpString.length());
                        iHlpSpaces--;
                    }
                    if(sHlpString.length() != 0 && sHlpString.charAt(sHlpString.length()-1) == ' '){
                        iHlpSpaces--;
                    }
                    
                    if(newLine){
                        if(sHlpString.length()-1==0)sHlpString = " ";
                        
                        sHlpString = sHlpString.substring(0,sHlpString.length()-1);
                        
                        vecLineSepStr.addElement(sHlpString);
                        
                        if(bImgInLine){
                            vecIsImage.addElement(Integer.toString(1));
                            vecImageH.addElement(Integer.toString(iTmpImageH));
                            
                            for(int i = 0; i < iLineInImg; i++){
                                vecLineSepStr.addElement("");
                                sbSpaces.append(" ").append(Integer.toString(0));
                                sbTags.append(" ").append(Integer.toString(0));
                            }
                            
                        }
                        else{
                            
                            vecIsImage.addElement(Integer.toString(0));
                            vecImageH.addElement(Integer.toString(0));
                        }
                        
                        bImgInLine = false;
                        iTmpImageH = 0;
                        
                        // Lines ended by a newline are recorded with 0 gaps, which makes addSpaces
                        // leave them unjustified.
                        sbSpaces.append(" ").append(Integer.toString(0));
                        sbTags.append(" ").append(Integer.toString(0));
                        newLine = false;
                        sbStr.setLength(0);
                        iNbOfSpaces =0;
                    }
                    iHlpActualPos = iEndPosOfSubstr;
                    iStartPosOfSubstr = iEndPosOfSubstr+1;
                    iActualPosition = iEndPosOfSubstr +1;
                }// ENDIF
                else{
                    
                    // Overflow: the saved line and its counts are emitted, plus picture rows if a
                    // picture tag was seen, and scanning resumes after the last word that fitted.
                    vecLineSepStr.addElement(sHlpString);
                    sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                    sbTags.append(" ").append(Integer.toString(iHlpTags));
                    if(bImgInLine){
                        vecIsImage.addElement(Integer.toString(1));
                        vecImageH.addElement(Integer.toString(iTmpImageH));
                        
                        for(int i = 0; i < iLineInImg; i++){
                            vecLineSepStr.addElement("");
                            sbSpaces.append(" ").append(Integer.toString(0));
                            sbTags.append(" ").append(Integer.toString(0));
                        }
                        
                    }
                    else{
                        
                        vecIsImage.addElement(Integer.toString(0));
                        vecImageH.addElement(Integer.toString(0));
                    }
                    bImgInLine = false;
                    
                    
                    iTmpImageH = 0;
                    
                    sbStr.setLength(0);
                    
                    iNbOfSpaces =0;
                    iStartPosOfSubstr = iHlpActualPos + 1;
                    iActualPosition = iHlpActualPos + 1;
                }//ENDELSE
            }//ENDWHILE
            
            // Flushes the last fitting line, with its picture rows if one is pending.
            if(sHlpString.length() > 0){
                vecLineSepStr.addElement(sHlpString);
                if(bImgInLine){
                    for(int i=0;i<iLineInImg;i++){
                        vecLineSepStr.addElement("");
                        sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                        sbTags.append(" ").append(Integer.toString(iHlpTags));
                    }
                    vecIsImage.addElement(Integer.toString(1));
                    vecImageH.addElement(Integer.toString(iTmpImageH));
                    
                }
                else{
                    vecIsImage.addElement(Integer.toString(0));
                    vecImageH.addElement(Integer.toString(0));
                }
                bImgInLine = false;
                
                if(sHlpString.length() != 0 && sHlpString.charAt(sHlpString.length()-1) == ' '){
                    iNbOfSpaces--;
                }
                sbSpaces.append(" ").append(Integer.toString(iNbOfSpaces));
                sbTags.append(" ").append(Integer.toString(iTagWidth));
                
                sbStr.setLength(0);
            }
            // Appends the two count strings after the lines, the layout addSpaces and
            // drawLineSeparatedText expect.
            vecLineSepStr.addElement(sbSpaces.toString());
            vecLineSepStr.addElement(sbTags.toString());
        }
        
        return vecLineSepStr;
    }
    
    /*
     * Public method of the CFont class for end-line-divided long string in chinesse characters
     * Input is a string and int screen _width to calculate
     * number of full characters per line
     * Returns the lines in a Vector
     */
    public Vector preprocessChina(String str, int width) {
        // Wraps character by character instead of at spaces, for text without word gaps. Each
        // character goes into sbHlp1 for measuring and, when the line still fits, into sbHlp2 for
        // output with '\n' turned into a space. Returns a new Vector of lines only, with no count
        // strings, and its last element is whatever remains, possibly empty.
        int lengthOfString = str.length();
        int actualIdx = 0;
        char c;
        int tagWidth = 0;
        boolean bNextLine = false;
        Vector preprocessTxt = new Vector();
        String spaces = null;
        String tags = null;
        StringBuffer sbHlp1 = new StringBuffer();
        StringBuffer sbHlp2 = new StringBuffer();
        
        while( actualIdx < lengthOfString) {
            c = str.charAt(actualIdx);
            
            if(c == '~') {
                
                // Each tag marker adds its markup width when the '~' is met; a '~' as the last
                // character makes charAt throw.
                if(str.charAt(actualIdx+1) == 'c')
                    tagWidth += stringWidth("~c(000000)");
                if(str.charAt(actualIdx+1) == 'd')
                    tagWidth += stringWidth("~d");
                if(str.charAt(actualIdx+1) == 'u')
                    tagWidth += stringWidth("~u");
                if(str.charAt(actualIdx+1) == 'l')
                    tagWidth += stringWidth("~l");
                if(str.charAt(actualIdx+1) == 'b')
                    tagWidth += stringWidth("~b");
                if(str.charAt(actualIdx+1) == 'p')
                    tagWidth += stringWidth("~p");
                
            }
            
            actualIdx++;
            sbHlp1.append(c);
            
            if(c == '\n') bNextLine = true;
            
            // Visible width excludes the markup widths summed so far on this line.
            if( stringWidth(sbHlp1.toString()) - tagWidth <= width ) {
                if(c =='\n') 
                    c = ' ';
                sbHlp2.append(c);
                if(bNextLine) {
                    // A newline on a line of at most two characters discards the line instead of
                    // emitting it.
                    if(sbHlp2.length() <= 2 ) {
                        sbHlp1.setLength(0);
                        sbHlp2.setLength(0);
                        bNextLine = false;
                        
                    }
                    else {
                        preprocessTxt.addElement(sbHlp2.toString());
                        
                        spaces += " 0";
                        tags += (" " + Integer.toString(tagWidth));
                        tagWidth = 0;
                        sbHlp1.setLength(0);
                        sbHlp2.setLength(0);
                        bNextLine = false;
                    
                    } // ENDELSEEMPTY
                    
                }
            }// ENDIF
            else {
                
                // The character that overflowed was not copied into sbHlp2, so the emitted line is
                // the part that fit.
                preprocessTxt.addElement(sbHlp2.toString());
                spaces += " 0";
                tags += (" " + Integer.toString(tagWidth));
                tagWidth = 0;
                
                
                sbHlp1.setLength(0);
                sbHlp2.setLength(0);
                // Stepping back makes the overflowing character start the next line.
                actualIdx--;
            }
            
        }// ENDWHILE
        
        preprocessTxt.addElement(sbHlp2.toString());
        
        return preprocessTxt;
        
    }
    
    /**
     * Splits a string to lines of sarial with length "width"
     * @param width    - max width of the lineS
     * @param str      - string to split
     */
    public Vector preprocessTextCh(String str,int width){
        
        
        // Same wrapping as preprocessText with two differences: picture rows are sized with
        // fntActiveFont's height, so a system font must be set, and there is no ~* case, so that
        // marker adds no width.
        int iFontHeight = fntActiveFont.getHeight();
        int iLineInImg = 0;
        int iTmpImageH = 0;
        screenWidth = width;
        
        int iLengthOfString = str.length();
        int iActualPosition = 0;
        int iPosOfEndLn = 0;
        int iPosOfSpace = 0;
        int iStartPosOfSubstr = 0;
        int iEndPosOfSubstr = 0;
        int iNbOfSpaces =0;
        int iHlpActualPos = 0;
        int iHlpSpaces =0;
        int iHlpTags = 0;
        int iTagWidth = 0;
        boolean newLine = false;
        int iBTag = stringWidth("~b");
        int iUTag = stringWidth("~u");
        int iDTag = stringWidth("~d");
        int iLTag = stringWidth("~l");
        int iCTag = stringWidth("~c");
        int iIdxOfTag ;
        char chinesseCh;
        
        sbStr.setLength(0);
        if(iLengthOfString != 0){
            
            while (iActualPosition < iLengthOfString){
                iPosOfEndLn = str.indexOf('\n',iActualPosition);
                iPosOfSpace = str.indexOf(' ',iActualPosition);
                chinesseCh = str.charAt(iActualPosition);
                str.indexOf(chinesseCh,iActualPosition);
                
                // Ak neexistuje nic na indexe a hladat viac moc nichcem
                if(iPosOfEndLn == -1 && iPosOfSpace == -1){
                    iActualPosition = iLengthOfString;
                    iEndPosOfSubstr = iLengthOfString;
                }
                else
                    // ak existujuu obidva tak davam iba jeden
                    if(iPosOfEndLn != -1 && iPosOfSpace != -1){
                        if(iPosOfEndLn < iPosOfSpace){
                            iEndPosOfSubstr = iPosOfEndLn;
                            newLine = true;
                        }
                        if(iPosOfEndLn > iPosOfSpace){
                            iEndPosOfSubstr = iPosOfSpace;
                            iNbOfSpaces++;
                        }
                    }
                
                // ak existuje iba jeden pridefinuj ho
                if(iPosOfEndLn != -1 && iPosOfSpace == -1){
                    iEndPosOfSubstr = iPosOfEndLn;
                    newLine = true;
                }
                
                if(iPosOfEndLn == -1 && iPosOfSpace != -1){
                    iEndPosOfSubstr = iPosOfSpace;
                    iNbOfSpaces ++;
                }
                
                //prevrati to do puffra
                if(iPosOfEndLn == -1 && iPosOfSpace == -1){
                    sbStr.append(str.substring(iStartPosOfSubstr,iEndPosOfSubstr));
                }
                else
                    sbStr.append(str.substring(iStartPosOfSubstr,iEndPosOfSubstr + 1));
                
                
                iTagWidth = 0;                    
                iIdxOfTag = 0;
                char c;
                int iPosOfTag = 0;
                while(sbStr.toString().indexOf("~",iPosOfTag) != -1 ) {
                    iIdxOfTag = sbStr.toString().indexOf("~",iPosOfTag);
                    
                    c = sbStr.toString().charAt(iIdxOfTag+1);
                    
                    if( iIdxOfTag != -1) {
                        switch(c) {
                            
                            case 'b' : iTagWidth += iBTag;
                            iPosOfTag = iIdxOfTag+1;
                            break;
                            
                            case 'c' :
                                
                                String sHlpText = sbStr.toString().substring(iIdxOfTag + 2, iIdxOfTag + 10);
                                
                                iTagWidth+= stringWidth(sHlpText) + iCTag;
                                iPosOfTag = iIdxOfTag+1;
                                break;
                                
                            case 'd': iTagWidth += iDTag;
                            iPosOfTag = iIdxOfTag+1;
                            break;
                            
                            case 'l': iTagWidth+=iLTag;
                            iPosOfTag = iIdxOfTag+1;
                            
                            break;
                            
                            case 'p':  newLine = false;
                            bImgInLine = false;
                            
                            int iNb = Integer.parseInt(sbStr.toString().substring(iIdxOfTag + 3, iIdxOfTag + 6));
                            if(imgTempPic[iNb] != null) {
                                iTmpImageH = imgTempPic[iNb].getHeight();
                                if(iTmpImageH <= 0)iTmpImageH = 1;
                                if(iIdxOfTag == 0) iLineInImg = iTmpImageH/iFontHeight;
                                if(iIdxOfTag > 1) iLineInImg = iTmpImageH/iFontHeight + 1;
                                newLine = true;
                                bImgInLine = true;
                            }
                            else {
                                String tmpStr = deleteTagsP(sbStr.toString());
                                sbStr.setLength(0);
                                sbStr.append(tmpStr);
                            }
                            
                            iPosOfTag = iIdxOfTag+1;
                            break;
                            
                            case 'u': iTagWidth+=iUTag;
                            iPosOfTag = iIdxOfTag+1;
                            
                            break;
                            
                            default: iPosOfTag = iIdxOfTag+1;
                            break;
                        }//EndSWITCH 
                    }// ENDIF
                } // ENDWHILE
                
                
                // ak je sirka substringu vacsia ko sirka lcd a ak sa v substringu nachadza 0 alebo medzier tak sa posuvam
                if( (stringWidth(sbStr.toString()) - iTagWidth > width ) && ( (iNbOfSpaces == 0) || (iNbOfSpaces==1))){    
                    if(sbStr.toString().charAt(sbStr.toString().length()-1) == ' ')
                        iNbOfSpaces--;
                    if(iNbOfSpaces==0){
                        iStartPosOfSubstr = iStartPosOfSubstr+1;
                        iActualPosition = iActualPosition +1;
                        vecLineSepStr.addElement(sbStr.toString());
                        sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                        sbTags.append(" ").append(Integer.toString(iHlpTags));
                        
                        if(bImgInLine){
                            vecIsImage.addElement(Integer.toString(1));
                            vecImageH.addElement(Integer.toString(iTmpImageH));
                            
                            for(int i = 0; i < iLineInImg; i++){
                                vecLineSepStr.addElement("");
                                sbSpaces.append(" ").append(Integer.toString(0));
                                sbTags.append(" ").append(Integer.toString(0));
                            }
                            
                        }
                        else{
                            
                            vecIsImage.addElement(Integer.toString(0));
                            vecImageH.addElement(Integer.toString(0));
                        }
                        
                        bImgInLine = false;
                        iTmpImageH = 0;
                        sbStr.setLength(0);
                        iNbOfSpaces =0;
                    }
                }
                
                // jedina moznost ako sa posunut dalej je, ze doj ma aj '\n' adebo rozsah <TAG> </TAG>
                // a sirka slova je mensia ako sirka lcd teda sa posuniem dalej
                if( (stringWidth(sbStr.toString()) - iTagWidth <= width)){
                    sHlpString = sbStr.toString();
                    iHlpSpaces = iNbOfSpaces;
                    iHlpTags = iTagWidth;
                    
                    
                    if(sHlpString.length() > 1 && sHlpString.charAt(0) == ' '){
                        sHlpString = sHlpString.substring(1,sHlpString.length());
                        iHlpSpaces--;
                    }
                    if(sHlpString.length() != 0 && sHlpString.charAt(sHlpString.length()-1) == ' '){
                        iHlpSpaces--;
                    }
                    
                    if(newLine){
                        if(sHlpString.length()-1==0)sHlpString = " ";
                        
                        sHlpString = sHlpString.substring(0,sHlpString.length()-1);
                        vecLineSepStr.addElement(sHlpString);
                        
                        if(bImgInLine){
                            vecIsImage.addElement(Integer.toString(1));
                            vecImageH.addElement(Integer.toString(iTmpImageH));
                            
                            for(int i = 0; i < iLineInImg; i++){
                                vecLineSepStr.addElement("");
                                sbSpaces.append(" ").append(Integer.toString(0));
                                sbTags.append(" ").append(Integer.toString(0));
                            }
                            
                        }
                        else{
                            
                            vecIsImage.addElement(Integer.toString(0));
                            vecImageH.addElement(Integer.toString(0));
                        }
                        bImgInLine = false;
                        
                        iTmpImageH = 0;
                        sbSpaces.append(" ").append(Integer.toString(0));
                        sbTags.append(" ").append(Integer.toString(0));
                        newLine = false;
                        sbStr.setLength(0);
                        iNbOfSpaces =0;
                    }
                    iHlpActualPos = iEndPosOfSubstr;
                    iStartPosOfSubstr = iEndPosOfSubstr+1;
                    iActualPosition = iEndPosOfSubstr +1;
                }// ENDIF
                else{
                    
                    vecLineSepStr.addElement(sHlpString);
                    sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                    sbTags.append(" ").append(Integer.toString(iHlpTags));
                    if(bImgInLine){
                        vecIsImage.addElement(Integer.toString(1));
                        vecImageH.addElement(Integer.toString(iTmpImageH));
                        
                        for(int i = 0; i < iLineInImg; i++){
                            vecLineSepStr.addElement("");
                            sbSpaces.append(" ").append(Integer.toString(0));
                            sbTags.append(" ").append(Integer.toString(0));
                        }
                        
                    }
                    else{
                        
                        vecIsImage.addElement(Integer.toString(0));
                        vecImageH.addElement(Integer.toString(0));
                    }
                    bImgInLine = false;
                    
                    
                    
                    iTmpImageH = 0;
                    
                    sbStr.setLength(0);
                    
                    
                    
                    iNbOfSpaces =0;
                    iStartPosOfSubstr =iHlpActualPos + 1;
                    iActualPosition =iHlpActualPos + 1;
                }//ENDELSE
            }//ENDWHILE
            
            if(sHlpString.length() > 0){
                vecLineSepStr.addElement(sHlpString);
                if(bImgInLine){
                    for(int i=0;i<iLineInImg;i++){
                        vecLineSepStr.addElement("");
                        sbSpaces.append(" ").append(Integer.toString(iHlpSpaces));
                        sbTags.append(" ").append(Integer.toString(iHlpTags));
                    }
                    vecIsImage.addElement(Integer.toString(1));
                    vecImageH.addElement(Integer.toString(iTmpImageH));
                    
                }
                else{
                    vecIsImage.addElement(Integer.toString(0));
                    vecImageH.addElement(Integer.toString(0));
                }
                bImgInLine = false;
                
                if(sHlpString.length() != 0 && sHlpString.charAt(sHlpString.length()-1) == ' '){
                    iNbOfSpaces--;
                }
                
                sbSpaces.append(" ").append(Integer.toString(iNbOfSpaces));
                sbTags.append(" ").append(Integer.toString(iTagWidth));
                
                sbStr.setLength(0);
                
            }
            
            
            vecLineSepStr.addElement(sbSpaces.toString());
            vecLineSepStr.addElement(sbTags.toString());
        }
        
        return vecLineSepStr;
    }
    
    
    
    /**
     * Will add the spaces and returns the vector with string formated as the text with same (aproximate) size.
     * @param vecLines       - vector with input strings
     * @return  linesAddSpaces - Vector with edited strings.
     */
    public Vector addSpaces(Vector vecLines,int width){
        // Justifies each line by widening gaps until it fills width, reading the gap counts and
        // tag widths from the two trailing strings of vecLines. Results are appended to
        // linesAddSpaces, which is not cleared here.
        int vectorLength = vecLines.size() - 2;
        int spaceSize = stringWidth(" ");
        int stringLength;
        int parseint;
        String spaces = vecLines.elementAt(vectorLength).toString();
        String spacesT = vecLines.elementAt(vectorLength+1).toString();
        int addForEach ;
        int addSpace;
        int nbSpaces;
        bAddedSpaces = true;
        for(int i =0; i < vectorLength; i++){
            sHlpString = vecLines.elementAt(i).toString();
            // Visible width: measured width less the line's tag markup width.
            stringLength = stringWidth(sHlpString) - getIntFromString(spacesT,i);
            // Number of whole spaces that fit in the free width: width 120, space width 4 and
            // visible width 96 give 24/4 = 6.
            nbSpaces = ( width - stringLength)/spaceSize;
            
            parseint = getIntFromString(spaces,i);
            
            // Lines with no gaps, including lines ended by a newline, are copied unchanged.
            if(parseint == 0)
                linesAddSpaces.addElement(sHlpString);
            else
            {
                // Extra spaces per gap and the leftover: 6 spaces over 4 gaps give addForEach 1
                // and addSpace 2, each capped at iMaxSpaces. A negative gap count gives 0 for
                // both, and an overfull line gives negative values because Java's / and % keep the
                // sign.
                if(parseint >=0)  addForEach = nbSpaces / parseint;
                else addForEach = 0;
                if(addForEach > iMaxSpaces) addForEach = iMaxSpaces;
                
                if(parseint >=0)  addSpace = nbSpaces % parseint;
                else addSpace = 0;
                if(addSpace > iMaxSpaces) addSpace = iMaxSpaces ;
                // Builds the gap text of 1 + addForEach spaces in sb.
                sb.append(" ");
                if(addForEach != 0){
                    for(int x = 0;x<addForEach;x++){
                        sb.append(" ");
                    }
                    // sb.toString() is taken before the call because nbOfReplacementRepleace
                    // clears the same static sb. The first pass widens each gap; the second turns
                    // addSpace more single spaces into double ones to use up the remainder.
                    sHlpString = nbOfReplacementRepleace(parseint,sHlpString," ",sb.toString());
                    sHlpString = nbOfReplacementRepleace(addSpace,sHlpString," ","  ");
                    linesAddSpaces.addElement(sHlpString);
                }
                if( addSpace != 0 && addForEach == 0){
                    sHlpString = nbOfReplacementRepleace(addSpace,sHlpString," ","  ");
                    linesAddSpaces.addElement(sHlpString);
                }
                if( addForEach == 0 && addSpace == 0 ) {
                    linesAddSpaces.addElement(sHlpString);
                }
                sb.setLength(0);
            }
        }
        // Two "0" strings stand in for the count strings; getIntFromString returns 0 for any index
        // of "0", so the justified lines can be passed to drawLineSeparatedText.
        linesAddSpaces.addElement("0");
        linesAddSpaces.addElement("0");
        return linesAddSpaces;
    }
    
////////////////////Font////////////////
    public void drawFont( int posX, int posY, String str, int chG, Graphics g ){//draw font without outline
 
        // Draws str in the image font, advancing iStepX + chG pixels per character; chG is also
        // stored in iCharGap.
        int iStrLen = str.length();
        int x, ix, iy, iOfsX = posX, iIncX = iStepX + chG;
        char c;
        iCharGap = chG;
        
        for( int i = 0; i < iStrLen;i++ ){
            
            c = str.charAt( i );
            
            // A character missing from the map gives x = -1, so ix is -1 and iy 0.
            x = sActiveFontCharMap.indexOf(c);
            
            // Cell coordinates in the sheet: with 16 characters per row, map index 18 gives column
            // 2, row 1.
            ix = x % iCharsInLine;
            iy = x / iCharsInLine;
        
            // clip to a single character cell of the font image
            g.setClip( iOfsX, posY, iStepX, iCharHeight);
            // The whole sheet is shifted so the wanted cell lands at iOfsX; the clip hides the
            // rest. The clip is left at the last cell on return.
            g.drawImage(imgActiveFontImage, iOfsX - iStepX * ix, posY - iCharHeight * iy, Graphics.TOP | Graphics.LEFT);
     
            iOfsX += iIncX;
        }
    }   
    
    
    
    /**
     * Draws one line, splitting it at each '~': the text before the first tag is drawn plainly,
     * and each tag's letter decides how its text up to the next '~' is drawn, with position
     * tracking the x offset. line + strLine is the absolute line number used to look up the colour
     * the line starts with in vecDefColor.
     */
    public void drawTagText(String str,int posX, int posY, int index,int line, int lineCount, int strLine, Graphics g){
        int startIndex = 0, nxtIndex;
        char sTag = ' ';
        String str1,str2;
        int position = 0;
        int farba;
        // The colour on entry is the default: a ~d returns to it and it is restored on exit.
        int defaultColor = g.getColor();
        g.getFont();
        sHlpString = str;
        if(str.length() != 0){
            startIndex = sHlpString.indexOf("~");
            nxtIndex = sHlpString.indexOf("~",startIndex+1);
            
            int i = line + strLine;
            
            if(vecDefColor.size() == 0){
                vecDefColor.addElement(Integer.toString(defaultColor));
                iExitColor = defaultColor;
            }
            // When this line has no entry yet, it inherits the colour active at the end of the
            // previous line, so text coloured by ~c continues across lines until a ~d.
            if(vecDefColor.size() == i){
                vecDefColor.addElement(Integer.toString(iExitColor));
            }
            
            if(vecDefColor.size() >= i)g.setColor(Integer.parseInt(vecDefColor.elementAt(i).toString()));
            
            // With no tag, startIndex becomes 0 so the loop below runs once with sTag ' ', matches
            // no case and ends at the next indexOf.
            if(startIndex == -1){
                startIndex = 0;
                drawString(str, posX, posY, g);
            }
            
            else{
                // The last tag's text runs to the end of the line.
                if(nxtIndex == -1) nxtIndex = sHlpString.length();
                str1 = sHlpString.substring(0,startIndex);
                sTag = sHlpString.charAt(startIndex+1);
                position = stringWidth(str1);
                drawString(str1, posX, posY, g);
            }
            
            // Each pass handles the tag at startIndex, whose text ends at nxtIndex.
            while( startIndex != -1){
                switch(sTag){
                    
                    // Draws picture number n (three digits at offsets 3 to 5) centred in
                    // screenWidth: width 176 and picture width 40 give an offset of 88 - 20 = 68.
                    // A tag that opens the line draws at posY, otherwise one font height lower.
                    case 'p': 
                        String sHlpText = sHlpString.substring(startIndex+3,startIndex+6);
                        int iNb = Integer.parseInt(sHlpText);
                        
                        if(imgTempPic[iNb] != null) {    
                            if(startIndex==0){
                                int posXp = (screenWidth>>1)-(imgTempPic[iNb].getWidth()>>1);
                                g.drawImage(imgTempPic[iNb],posX+posXp , posY, 0);
                            }
                            else{
                                int posXp = (screenWidth>>1)-(imgTempPic[iNb].getWidth()>>1);
                                g.drawImage(imgTempPic[iNb],posX+posXp, fntActiveFont.getHeight()+posY, 0);
                            }
                        }// ENDIF
                        break;
                    // Text after ~* is drawn 5 pixels further right, and position grows only by
                    // those 5 pixels, not by the text width.
                    case '*': // star Tag
                        str2 = sHlpString.substring(startIndex+2,nxtIndex);
                        position += 5;
                        drawString(str2, posX+position, posY, g);
                        break;
                    // Sets a bold system font on g for this text; the 'd' case and
                    // drawLineSeparatedText set fntActiveFont back.
                    case 'b': 
                        
                        str2 = sHlpString.substring(startIndex+2,nxtIndex);
                        fntDefaultF = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(fntDefaultF);
                        
                        
                        drawString(str2, posX+position, posY, g);
                        position += stringWidth(str2);
                        break;
                        
                        
                        
                        
                        
                    // Remembers where coloured text begins so a later ~d can draw the wavy line
                    // from here.
                    case 'c' : this.startX = posX+position;
                    this.startY = posY;
                    str2 = sHlpString.substring(startIndex+2,nxtIndex);
                    // The argument has the form of "(RRGGBB)": six hex digits after one leading
                    // character, so "(ff0000)" gives 0xff0000.
                    farba = Integer.parseInt(str2.substring(1, 7),16);
                    // maps the text colour to the colour index of the wavy underline
                    switch (farba) {
                        case 0x000001: vlnovkaColor = Defines.RUZOVA; break;
                        case 0x0000ff: vlnovkaColor = Defines.MODRA; break;
                        case 0x00ff00: vlnovkaColor = Defines.ZELENA; break;
                        case 0x00ffff: vlnovkaColor = Defines.ZLTA; break;
                        case 0xff0000: vlnovkaColor = Defines.CERVENA; break;
                        case 0xff00ff: vlnovkaColor = Defines.FIALOVA; break;
                    }
                    // The text starts 10 characters after the '~', past the marker and its
                    // 8-character argument.
                    str2 = sHlpString.substring(startIndex +10, nxtIndex);
                    g.setColor(farba);
                    
                    drawString(str2, posX+position, posY, g);
                    position += stringWidth(str2);
                    // Recorded so the next line starts in this colour.
                    iExitColor = farba;
                    break;
                    
                    // Ends coloured text: draws the wavy line from startX to the current position,
                    // then draws the rest in the default colour and font and makes the default the
                    // carried-over colour.
                    case 'd': 
                        X.game.paintVlnovka(startX,posX + position,startY+X.game.bmpFont.getHeight(), vlnovkaColor, g);
                        
                        str2 = sHlpString.substring(startIndex+2,nxtIndex);
                        g.setColor(defaultColor);
                    g.setFont(fntActiveFont);
                    drawString(str2,posX+position, posY, g);
                    position += stringWidth(str2);
                    iExitColor = defaultColor;
                    break;
                    
                    // Line through the middle of the text (posLine 2).
                    case 'l': 
                        
                        str2 = sHlpString.substring(startIndex+2,nxtIndex);
                        
                    
                    
                    drawUnderlineText(str2, posX+position, posY,2, g);
                    position += stringWidth(str2);
                    break;
                    
                    // Line at the bottom of the text (posLine 1).
                    case 'u': 
                        str2 = sHlpString.substring(startIndex+2,nxtIndex);
                    
                    drawUnderlineText(str2, posX+position, posY,1, g);
                    position += stringWidth(str2);
                    break;
                    
                    //////////////////////////////////////////////////////
                }//ENDSWITCH
                
                // When no '~' is left, startIndex becomes -1; charAt(0) then reads a harmless
                // character and the loop ends.
                startIndex = sHlpString.indexOf("~",startIndex+1);
                sTag = sHlpString.charAt(startIndex+1);
                nxtIndex = sHlpString.indexOf("~",startIndex+1);
                
                if(nxtIndex == -1) nxtIndex = sHlpString.length();
            } // ENDWHILE
            
            g.setColor(defaultColor);
        }
        
        
        // Records the carried-over colour for this line when the body above did not, as for an
        // empty string.
        int i = line + strLine;
        
        if(vecDefColor.size() == i){
            vecDefColor.addElement(Integer.toString(iExitColor));
        }
        
    }
    
    int textPosYY =0;

    /**
     * Draws the lines of the vector starting at startLine, as many as fit into height
     * @param vecLines      vector with strings for output
     * @param startLine     number of first line for drawing
     * @param posX          start X position
     * @param width         width of the output frame, needed for centering
     * @param height        height of the output frame, determines the number of drawn lines
     * @param g             graphics class used for drawing
     */
    public void drawLineSeparatedText(Vector vecLines, int startLine, int posX, int posY, int width, int height, Graphics g){
        
        // Draws the lines of a preprocess result (lines plus two count strings) from startLine
        // downwards, one row of bmpFont height + iLineSpacing per line.
        int iFontHeight = X.game.bmpFont.getHeight()  + iLineSpacing;
        
        // Rows that fit: height 100 with font height 12 and spacing 2 gives 100/14 = 7.
        iLinesOnScreen = height/iFontHeight;
        int vectorLength = vecLines.size() - 2;
        int i=0;
        int numberOfSpaces = 0;
        int alignmentForX = 0;
        String sTags = vecLines.elementAt(vecLines.size()-1).toString();
        
        // Text that fills the frame is drawn as a window of iLinesOnScreen lines from startLine;
        // shorter text is drawn whole.
        if(vectorLength >= iLinesOnScreen){
            for(i =0;i<iLinesOnScreen; i++){
                // Stops drawing past the last line when the window runs off the end.
                if(i+startLine < vectorLength){
                
                if(bCentering){
                    // Free width is width minus visible width (measured width less tag width), and
                    // half of it is added to posX: width 176 with a line measuring 120 including
                    // 10 of tag markup gives 66, so the line starts 33 pixels in.
                    numberOfSpaces = width - stringWidth(vecLines.elementAt(startLine+i).toString()) + getIntFromString(sTags,startLine+i);
                    alignmentForX = numberOfSpaces;
                }
                if(!bCentering){
                    alignmentForX = 0;
                }
                if(bTags) {
                    // drawTagText receives i as line and startLine as strLine, so colours are
                    // tracked by absolute line number.
                    drawTagText(vecLines.elementAt(startLine+i).toString(),posX+(alignmentForX/2),posY+dilatationY,i-startLine,i,iLinesOnScreen,startLine,g);
                } else if(!bTags){
                    drawString(vecLines.elementAt(startLine+i).toString(), (alignmentForX/2)+posX,posY, g);
                }
                posY += iFontHeight;
                }
            } 
        }
        else{
            for(i =0; i < vectorLength; i ++){
                
                if(bCentering){
                   
                    numberOfSpaces = width - stringWidth(vecLines.elementAt(i).toString()) + getIntFromString(sTags,i);
                    alignmentForX = numberOfSpaces;
                }
                if(!bCentering){
                    alignmentForX  = 0;
                }
                if(bTags) {
                    drawTagText(vecLines.elementAt(startLine+i).toString(),posX+(alignmentForX/2), posY,i-startLine,i, iLinesOnScreen,startLine,g);
                } else if(!bTags){
                    drawString(vecLines.elementAt(startLine+i).toString(), (alignmentForX/2) + posX,posY, g);
                }
                posY += iFontHeight;
            }
        }
        
        // Restores the active font in case a ~b tag left the bold font set.
        g.setFont(fntActiveFont);
    }//END DRAWLINESEPARATEDTEXT
    
}//END CLASS
