/*
 * Turns buffered text and cursor moves into printed pages, either through native GDI calls on the
 * Hobjni bridge or through the Graphics of an AWT PrintJob, keeping every position in twips (1440
 * per inch). PrintChar only appends to m_PrintBuffer; Flush draws that buffer at m_Cursor and
 * advances x, and each cursor move (CR, LF, BS, setColumn, MoveRight720, MoveHalfRow) flushes
 * first so buffered text lands at the old position. The job and page open lazily on the first
 * flush through checkOpenPrinter. LF past the page length calls FF, which closes the page, and the
 * next flush opens a fresh one. m_bValidFont is cleared by style, size, cpi, orientation and page
 * changes, and LoadFont rebuilds the font and the per-character advance before drawing.
 */
package hob.comm.a;

import hob.comm.Hobjni;
import hob.tools.AHM;
import hob.tools.CHM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.Properties;

/**
 * Fields used but not declared here, such as m_PrintBuffer, m_sFontName, m_PrtInfo, m_bHMI and
 * bHexDump, come from PrtDest.
 */
final class GDICmd extends PrtDest
{
  /**
   * Created lazily by StartPrinter or readPrnInfo; it stays null when the native library cannot be
   * loaded.
   */
  private Hobjni hobjni;
  private String  sPrinterName;
  /**
   * Set only after a native open succeeds; from then on PrintText, OpenPage, ClosePage,
   * checkOpenPrinter and LoadFont take their native branch.
   */
  private boolean bWinPrt = false;

/*-----------------------------------Variables----------------------------------- */
  private Point m_Cursor = new Point(0,0);
  /**
   * Page origin that resetPageCursorX/Y and setColumn add to the margins; changed through
   * setPageOffsets.
   */
  private Point m_CursorOffset = new Point(0,0);
  /**
   * Horizontal advance per character: 1440/cpi from setDefaultValues, later replaced by LoadFont
   * with the width plus the HMI correction.
   */
  public  int   m_iTwipsPerChar;
  /**
   * Vertical step of LF and of MoveHalfRow, computed by setLineDensity.
   */
  public  int   m_iTwipsPerLine;
  public  int   m_iCursorDumpY = 600;

  private boolean m_bFlush;
  private boolean bHMI = false;
  /**
   * Edges and margins are in twips; the edges are subtracted only in the AWT branch of PrintText
   * and are reset to 0 on each AWT open.
   */
  private int m_iTopEdge1440;
  private int m_iLeftEdge1440;
  private int m_iRightMargin1440;
  private int m_iLeftMargin1440;
  private int m_iTopMargin1440;
  private int m_iBottomMargin1440;
  private boolean m_bPendingFF;
  /**
   * These two flags keep StartPageGdi and EndPageGdi paired: a page is started only when none is
   * open, and ended only when one is.
   */
  private boolean bNativeOpen = false;
  private boolean bNativeStartPage = false;

/**
 * Hidden 430x270 window; when m_MainFrame is null, OpenPrinter looks for a parent Frame from this
 * component.
 */
public GDICmd()
{
    setLayout(null);
    setSize(430,270);
    setVisible(false);
    setTitle("JPrint-GDI");
}
/*-----------------------------------setDefaultValues(): ------------------------------- */
	public void setDefaultValues()
    {
	 	m_iOrientation = 0;
	 	// -1 differs from every real orientation, so the first checkOrientation applies
	 	// orientation 0.
	 	m_iCurrentOrientation = -1;

		m_bValidFont = false;
	 	m_iFontStyle = Font.PLAIN; m_iFontSize = 12;
        // Default 10 cpi gives a 144-twip character cell (1440/10).
        if (m_dblCpi == 0) m_dblCpi = 10;
        m_CharBox.width = (int) (1440/m_dblCpi); m_CharBox.height = 300;
		m_bUnderline = false;
		m_bPendingFF = false;
		m_CursorOffset.y = 0; m_CursorOffset.x = 0;
		m_iTwipsPerChar = m_CharBox.width;
		// setLpi(6) gives a line density of 8/48 inch, which is 12/72; that makes 240 twips per
		// line natively or 252 under AWT, plus the VMI value.
		if (m_iLpi == 0) setLpi(6);
    	// Short.MAX_VALUE leaves the right and bottom limits unbounded until SetHorizontalMargins,
    	// SetVerticalMargins or SetPageLength set them.
    	m_iRightMargin1440 = Short.MAX_VALUE;
		m_iBottomMargin1440 = Short.MAX_VALUE;
		m_iTopEdge1440 = 0; m_iLeftEdge1440 = 0;
    }
/*-----------------------------------StartPrinter(): ----------------------------------- */
    public int StartPrinter()
    {
        // Tries the native bridge once; if loading throws, both native flags are cleared so every
        // later path uses AWT printing. The result is 0 either way.
        if (m_bPrintNative && hobjni == null)
        {
            try {
                hobjni = new Hobjni(CHM.m_OurHome);
            } catch (Throwable ex) {
                m_bPrintNative = false;
                m_bUseWinPrn = false;
            }
        }
        return 0;
    }

	/**
	 * Opens the job and its first page, then takes the bottom margin from the page height. Returns
	 * 1 only when OpenPrinter reports failure.
	 */
	private int StartPrinterGDI()
    {
        if (hobjni == null) StartPrinter();
		if(!OpenPrinter()) return 1;
		OpenPage();
		// The page dimension is in 1/72-inch units, so multiplying by 20 gives twips; an 842-high
		// A4 page yields 16840.
		m_iBottomMargin1440 = (m_PageDimension.height * 20);
        return 0;
    }
/*-----------------------------------StopPrinter(): ------------------------------------ */
   	public void StopPrinter()
    {
     	Flush();
		ClosePrinter();
    }
/*-----------------------------------setPageOffsets(int iTopOffset, int iLeftOffset): at(0,0) */
    public void setPageOffsets(int iTopOffset1440,int iLeftOffset1440)
    {
		// A zero argument keeps the previous offset, so an offset cannot be set back to 0 here;
		// the cursor then moves to the new origin.
		if (iTopOffset1440 != 0)
			m_CursorOffset.y = iTopOffset1440;
		if (iLeftOffset1440 != 0)
			m_CursorOffset.x = iLeftOffset1440;
		resetPageCursorY();
		resetPageCursorX();
    }
/*-----------------------------------Flush()  ------------------------------------ */
	public boolean Flush()
	{
	 	int iAnzahl, iPrintAnzahl, iTextX;
		int iOrientLim;
		boolean bOK = true;

		// Empty buffer: nothing opens or draws, the cursor stays put and the result is true.
		iAnzahl = m_PrintBuffer.length();
		if (iAnzahl> 0)
		{
		// The orientation is checked before opening, so a pending change restarts the job before
		// any text is drawn.
		checkOrientation();
		checkOpenPrinter();
		// Returns before the buffer is cleared, so the text stays buffered when the printer could
		// not be opened.
		if(m_bOpenPrinterFailed) return false;
		LoadFont();//für GDI-Printer
		iTextX     = getTextSizeTwips(iAnzahl);
		int iExtraAnzahl = getExtraAnzahl(iAnzahl, iTextX);
		// Text that starts right of 13240 twips in portrait, or 17500 in orientation 1 or 3, is
		// not drawn, but x still advances past it.
		iOrientLim  = 13240;
		if(m_iOrientation == 1 || m_iOrientation == 3)
			iOrientLim  = 17500;
		if(m_Cursor.x <= iOrientLim)
			{
        int dwMin;
		if (iTextX > 0)
		{
			// Without HMI, iTextX is n times the advance, so all n characters print. With HMI, 10
			// characters at 144 twips give iTextX 1400; 1400/144 is 9, plus the extra count, and
			// the clamp below cuts the total back to 10.
			iPrintAnzahl = iTextX / m_iTwipsPerChar + iExtraAnzahl;
//Only for Dump:
        	if (bHexDump)
      	  		   FlushHexDump(new StringBuffer("Cursor.x = " + m_Cursor.x + "Cursor.y = " + m_Cursor.y + " iAnzahl=" + iAnzahl + " ExtraAnzahl= " + iExtraAnzahl));
			if (iPrintAnzahl > iAnzahl) iPrintAnzahl  = iAnzahl;
		    m_PrintBuffer.setLength(iPrintAnzahl);
			bOK = PrintText(m_PrintBuffer, m_Cursor);
		}
            }//ENDIF
		// x advances by the full text width even when the text was skipped or failed to draw.
		m_Cursor.x += iTextX;
		}//ENDIF(iAnzahl> 0)
		m_PrintBuffer.setLength(0);
		return(bOK);
	}

/**
 * Callers pass a positive count, since the HMI branch divides by it.
 */
private int getTextSizeTwips(int iAnzahl)
{
 	int iTextlenTwips;

	if (!m_bHMI)
		iTextlenTwips = iAnzahl * m_iTwipsPerChar;
	else
	{
		// In HMI mode the width is rounded to whole points and then floored to whole points per
		// character. For 3 characters at 150 twips: (450+10)/20 = 23 points, 23/3 = 7, and 7*20*3
		// = 420 twips.
		iTextlenTwips = (iAnzahl * m_iTwipsPerChar + 10) / 20;	//RoundDiv
		iTextlenTwips = iTextlenTwips / iAnzahl * 20 * iAnzahl;
	}
	return iTextlenTwips;

}

/**
 * In HMI mode, the number of extra character advances that still fit between the text width and
 * the page width; it is clamped at 0.
 */
private int getExtraAnzahl(int iAnzahl, int iTextlenTwips)
{
	int iPlusAnzahl = 0;

	if (m_bHMI)
	{
        iPlusAnzahl = (m_iPageWidth1440 - iTextlenTwips) / m_iTwipsPerChar;
	 	if (iPlusAnzahl < 0) iPlusAnzahl = 0;
	}
	return iPlusAnzahl;
} /* getExtraAnzahl */

/**
 * Acts only when the requested orientation differs from the applied one, and returns true in every
 * case.
 */
public boolean checkOrientation()
{
	if (m_iOrientation != m_iCurrentOrientation)
	{
		if ((m_iOrientation == 1 || m_iOrientation == 3)&& !m_bPrintNative)
         PrinterInfo("Bitte in nachfolgender Drucker-Dialogbox unter Eigenschaften, Querformat einstellen!");
		m_iCurrentOrientation = m_iOrientation;

       // A native library that cannot be loaded turns native printing off here.
       StartPrinter();
       if (m_bPrintNative)
       {
        	// Natively the devMode is switched in place; clearing the page flag makes
        	// checkOpenPrinter start a new page, and the font is reloaded for it.
        	hobjni.OrientationGdi(m_iCurrentOrientation,m_PrtInfo.devMode);
            bNativeStartPage = false;
            m_bValidFont = false;
       }
       else
       {
            // The job starts again in the new orientation; moves made before stay in force.
            Point ptCursor = new Point(m_Cursor);
            // ClosePrinter resets the cursor, which is why it was copied just before and is
            // restored afterwards.
            ClosePrinter();
        	StartPrinterGDI();
            m_Cursor.setLocation(ptCursor);
       }
       if (bHexDump) FlushHexDump(new StringBuffer("Orientation="+m_iCurrentOrientation));
     }
		return true;
}

	/**
	 * The lpi value becomes a line density in 1/48 inch: 8 lpi gives RoundDiv(48,8) = 6.
	 */
	public boolean setLpi(int iLpi)
    {
		m_iLpi = iLpi;
		setLineDensity(RoundDiv(48, iLpi));
		return true;
	}

	/**
	 * The 1/48 density is converted to points (x3/2), then to twips at 20 per point natively or 21
	 * under AWT. Density 6 gives 9 points, which is 180 or 189 twips before VMI.
	 */
	public void setLineDensity(double dblLinedensity48)
    {
		int iLinedensity72;
		// A density of 0 falls back to 8/48, the same as 6 lpi.
		if (dblLinedensity48 == 0) dblLinedensity48 = 8;//Aktiv auch 48er Raster

		iLinedensity72 = (int)(dblLinedensity48 *3 /2);
	 	m_dblLineDensity48 = dblLinedensity48;
       if (m_bPrintNative)
	 	m_iTwipsPerLine = iLinedensity72 * 20;
       else
	 	m_iTwipsPerLine = iLinedensity72 * 21;
	 	m_iTwipsPerLine += m_iVMIValue;

	}
	/**
	 * Columns start at 1. Loading the font first makes m_iTwipsPerChar current: with offset 0,
	 * left margin 720, column 5 and 144 twips, x becomes 720 + 4*144 = 1296.
	 */
	public boolean setColumn(int nColumn)
    {
		Flush();
		if(!m_bValidFont)
        {
			checkOpenPrinter();
			if(!m_bOpenPrinterFailed) LoadFont();//für GDI-Printer
		}
	 	// Kept so the AWT LoadFont can recompute x if the advance changes when the font is loaded
	 	// later.
	 	m_nGdiColumn = nColumn;
		m_Cursor.x = m_CursorOffset.x + m_iLeftMargin1440 + (nColumn-1) * m_iTwipsPerChar;
		if(m_Cursor.x < 0) m_Cursor.x = 0;
		return true;
	}
	/**
	 * Negative counts move left, but not past the left page offset.
	 */
	public boolean MoveColumns(int nColumns)
    {
		Flush();

		m_Cursor.x += (nColumns * m_iTwipsPerChar);

		if(m_Cursor.x < m_CursorOffset.x)
			m_Cursor.x = m_CursorOffset.x;
		return true;
	}
	/**
	 * Stops at the first LF that fails; zero or a negative count does nothing and returns true.
	 */
	public boolean MoveLines(int nLines)
    {
		boolean bOK = true;
		while (bOK && (nLines-- > 0))
			bOK = LF();
		return bOK;
    }
	/**
	 * Values of 0 or less are ignored. For 12 cpi the cell is 120 twips and getFontsize picks 10
	 * points.
	 */
	public void setCpi(double dblCpi)
    {
		Flush();

		if (dblCpi > 0)
        {
			m_dblCpi          = dblCpi;
			m_CharBox.width   = (int) (1440/dblCpi);
            int iFontsize = getFontsize((int)(1440/dblCpi));
            if (iFontsize > 0) setFontSize(iFontsize);
			m_bValidFont = false;
		}
	}

	/**
	 * Only recorded here; it is applied on the next Flush through checkOrientation.
	 */
	public void setOrientation(int iOrientation)
	{
		m_iOrientation = iOrientation;
	}

	public boolean BS()
    {
		// Buffered text is printed first; then it backs up only when a whole character width
		// remains left of x.
		Flush();
		if (m_Cursor.x >= m_iTwipsPerChar)
        {
		 	m_Cursor.x -= m_iTwipsPerChar;
			return true;
		}
		// x stays unchanged when less than one character width remains.
		return false;
	}

	public boolean CR()
    {
		boolean bOK = true;

		bOK = Flush();
		resetPageCursorX();
		return bOK;
	}

	/**
	 * The page break compares against m_iPageLength1440, not the bottom margin; when Flush fails
	 * the cursor does not move down.
	 */
	public boolean LF()
    {
		boolean bOK = Flush();
		if(bOK)
        {
		 	m_Cursor.y += m_iTwipsPerLine;
			if (m_Cursor.y > m_iPageLength1440 )
                bOK = FF();
		}
		return bOK;
	}
	/**
	 * Only closes the page; the next flush opens the new one through checkOpenPrinter.
	 */
	public boolean FF()
    {
        Flush();
		ClosePage();
		resetPageCursorY();
		resetPageCursorX();
		return true;
	}

	public void resetPageCursorX()
	{
		m_Cursor.x = m_CursorOffset.x + m_iLeftMargin1440;//Twip
		// Clearing the pending column stops LoadFont from moving x again.
		m_nGdiColumn = 0;
	}
	public void resetPageCursorY()
	{
		m_Cursor.y = m_CursorOffset.y + m_iTopMargin1440;//Twip
	}

	/**
	 * Only positive values are applied; y returns to the top margin and x is left unchanged.
	 */
	public void SetVerticalMargins(int iTop,int iBottom)
    {
	 	if ( iTop > 0) m_iTopMargin1440 = iTop;
	 	if ( iBottom > 0) m_iBottomMargin1440 = iBottom;
		resetPageCursorY();
	}
//MAXLINES setzen
	public void SetPageLength(int nMPL)
    {
	 	// Leaves room for nMPL lines plus two more: top 720, 240 twips per line and 60 lines give
	 	// 720 + 240*62 = 15600.
	 	if ( nMPL > 0) m_iBottomMargin1440 = m_iTopMargin1440 + m_iTwipsPerLine * (nMPL + 2);
	}

	/**
	 * Only positive values are applied; within this class the right margin is read only by SJMDo.
	 */
	public void SetHorizontalMargins(int iLeft,int iRight)
    {
	 	if ( iLeft > 0) m_iLeftMargin1440 = iLeft;
	 	if ( iRight > 0) m_iRightMargin1440 = iRight;
	}

	/**
	 * Underlines the last word in the buffer. For "ab cd" the backward scan stops at the space,
	 * the word "cd" is cut off, and setUnderline(true) flushes "ab " plain; the word is then
	 * appended and setUnderline(false) flushes it underlined. With no delimiter, the whole buffer
	 * is underlined.
	 */
	public void WordUnderscore()
    {
        boolean bWordDelimiter = false;
		int iPosition = m_PrintBuffer.length() -1; //Das Zeichen zurück

		while (iPosition >= 0 && !bWordDelimiter)
        {
			if (m_PrintBuffer.charAt(iPosition--) <= ' ')//<=' ', nicht > 32
            {
				// The scan has already stepped one past the delimiter, so +2 lands on the first
				// character after it.
				bWordDelimiter = true; iPosition += 2; //Das 2te Zeichen ist Space!
			}
		}
		if (iPosition < 0) { bWordDelimiter = true; iPosition = 0; }

		if(bWordDelimiter)
        {
			int iWordLength = m_PrintBuffer.length() - iPosition;
			char WordBuffer[] = new char[iWordLength];
			m_PrintBuffer.getChars(iPosition, iPosition + iWordLength,
                WordBuffer, 0);
			m_PrintBuffer.setLength(iPosition);
			setUnderline(true);
			m_PrintBuffer.append(WordBuffer);
		 	setUnderline(false);
		}
	}

    /**
     * Spreads the last buffered line out to the right margin by moving right after each space. It
     * finds the last printable character, scans back to a control character while counting spaces,
     * and skips leading blanks, uncounting them. It then compares the target width with the width
     * printed so far, both in 1/720 inch.
     */
    public void SJMDo(int iCurrentColumn)
    {
            int iSpaceCount = 0;
            int iZeilenStart;
            int iZeilenEnde;
            int iPosition   = m_PrintBuffer.length() -1;

            while(iPosition > 0)
            {
                if(m_PrintBuffer.charAt(iPosition--) > ' ')
                {
                    iPosition++; //Zeichen vor Fifo-Pointer
	                break;
                }
            }
            iZeilenEnde = iPosition;

            while(iPosition >= 0)
            {
                if(m_PrintBuffer.charAt(iPosition) == ' ') iSpaceCount++;
                if(m_PrintBuffer.charAt(iPosition--) < ' ')
                {	//Space nicht mitzählen
			 iPosition += 2; // >= ' ' nicht enthalten
			 break;
		}
            }
            if(iPosition < 0) iPosition = 0;//Zeilenanfang
            iZeilenStart = iPosition;
            while(iPosition < iZeilenEnde)
            {
                if(m_PrintBuffer.charAt(iPosition) <= ' ') iSpaceCount--; //erste Spaces nach \r\n nicht mitzählen
                else break;
                iPosition++;
            }
            iZeilenStart = iPosition;//Start mit erstem Zeichen
            int iLineLength = iZeilenEnde - iZeilenStart +1;

            // Only lines past column 3 with at least one inner space are stretched; otherwise the
            // buffer is left unchanged.
            if(iCurrentColumn > 3 && iSpaceCount > 0)
                   {
		    int iLineTrailingSpace;
            int iRightMargin1440;
            int iLineLengthSoll720;
            int iLineLengthIst720;

            iLineTrailingSpace = (m_PrintBuffer.length() - iZeilenEnde);

		// Right margin 11520 becomes 12480 and left margin 720 gives a target of 5880. Column 50
		// at 144 twips without HMI gives 3600 + 360 = 3960, so 8 spaces each get RoundDiv(1920, 8)
		// = 240.
		iRightMargin1440 = (m_iRightMargin1440 + m_iRightMargin1440 / 12);   // ATTENTION
		iLineLengthSoll720 = (iRightMargin1440 - m_iLeftMargin1440) / 2;

		if (m_bHMI)
       			{
			 	iLineLengthIst720 = ((iCurrentColumn - iLineTrailingSpace)* m_iTwipsPerChar) / 2;
       			}
        	else
        		{
                            iLineLengthIst720 = ((iCurrentColumn - iLineTrailingSpace)* m_iTwipsPerChar) / 2 + m_iLeftMargin1440 / 2;  //ATTENTION HACK
        		}
        	int iMove720PerSpace = RoundDiv(iLineLengthSoll720 - iLineLengthIst720,iSpaceCount);

            char pBuffer[] = new char[iLineLength];
            m_PrintBuffer.getChars(iPosition, iPosition + iLineLength, pBuffer, 0);
           	// The line is cut from the buffer and replayed one character at a time; MoveRight720
           	// flushes after each space, so each word segment prints at the current x before the
           	// gap is added.
           	m_PrintBuffer.setLength(iZeilenStart);

                for(int i=0;i<iLineLength;i++)
                {
                    PrintChar(pBuffer[i]);
                    if(pBuffer[i] == ' ')
                    {
                        MoveRight720(iMove720PerSpace);
                    }
                }
            }
            m_bFlush = true;
    }

    /**
     * Stretches the buffered line so it ends at m_wJtfHorPos1440. The line runs from the first
     * printable character to the last buffer index, and spaces are counted over that range except
     * the final character.
     */
    public void JTFDo(int iCurrentColumn)
    {
            int iSpaceCount = 0;
            int iZeilenEnde = m_PrintBuffer.length() -1;
            int iZeilenStart;
            int iPosition = 0;

            while(iPosition < iZeilenEnde)
            {
                if(m_PrintBuffer.charAt(iPosition) > ' ') break;
                iPosition++;
            }
            iZeilenStart = iPosition;
            int iLineLength = iZeilenEnde - iZeilenStart +1;

            //Spaces nach Zeilenstart
            iPosition = iZeilenStart;
            while(iPosition < iZeilenEnde)
            {
                if(m_PrintBuffer.charAt(iPosition) == ' ') iSpaceCount++;
                iPosition++;
            }

            if(iCurrentColumn > 3 && iSpaceCount > 0)
                   {

        	// A target of 10080 gives 5040; column 60 at 144 twips with left margin 720 gives 4320
        	// + 360 = 4680, so 6 spaces each get RoundDiv(360, 6) = 60, which is 120 twips.
        	int iDiff = (m_wJtfHorPos1440/2) -
			((iCurrentColumn*m_iTwipsPerChar)/2 + m_iLeftMargin1440/2);
        	int iMove720PerSpace = RoundDiv(iDiff,iSpaceCount);
                char pBuffer[] = new char[iLineLength];
                m_PrintBuffer.getChars(iZeilenStart, iZeilenStart + iLineLength, pBuffer, 0);
           	m_PrintBuffer.setLength(iZeilenStart);

                for(int i=0;i<iLineLength;i++)
                {
                    PrintChar(pBuffer[i]);
                    if(pBuffer[i] == ' ')
                    {
                        MoveRight720(iMove720PerSpace);
                    }
                }
            }
    }

	/**
	 * One 1/720 inch is 2 twips; the flush first keeps earlier text at the old x, and negative
	 * values move left without a clamp.
	 */
	public void MoveRight720(int n720)
    {
		Flush();
		int nTwips = n720 * 2;
		m_Cursor.x += nTwips;
	}

	/**
	 * Positive values move up and negative values move down, by half a line each: with 240 twips
	 * per line, 1 moves y up by 120.
	 */
	public void MoveHalfRow(int nHalfRow)
    {
		Flush();
		if (nHalfRow > 0)
			m_Cursor.y -= ((nHalfRow * m_iTwipsPerLine) /2);
		else
        {
            nHalfRow *= -1;
		 	m_Cursor.y += ((nHalfRow * m_iTwipsPerLine) /2);
		}
	}

//----------------------------------Windowsspezifisch----------------------------
	public Dimension m_PageDimension = new Dimension(1,1);
	/**
	 * Character cell in twips: the width comes from cpi, or from native metrics after a native
	 * LoadFont, and spaces each character in the AWT HMI drawing.
	 */
	private Dimension m_CharBox = new Dimension(1,1);
	private PrintJob  m_pjob;
	private Graphics  m_prtGraphicsDC;
	private FontMetrics fm;
	private int  m_iPageResolution;

    /**
     * False whenever the font, its attributes or the page Graphics changed; LoadFont sets it true
     * again.
     */
    private boolean m_bValidFont;

	private int m_iFontStyle;
	private int m_iFontSize;
	private String  m_sCurrentFontName;
	private int m_iCurrentFontStyle;
	private int m_iCurrentFontSize;
    private boolean m_bBold;
    private boolean m_bUnderline;

    /**
     * Natively, the printer is chosen through the dialog when m_PrtInfo.prompt is set, otherwise
     * by readPrnInfo. The outcome is stored in m_bOpenPrinterFailed, which Flush checks; this
     * branch returns false only when an exception is thrown.
     */
    public boolean OpenPrinter()
    {  // print job no current job - get a PrintJob
	boolean bDirectFOut = false;
    boolean bRet = true;

    // A recorded failure makes every later open return false at once.
    if(m_bOpenPrinterFailed) return false;
    // A devMode shorter than 32 bytes is dropped, so a new one is fetched or built.
    if(m_PrtInfo.devMode!= null && m_PrtInfo.devMode.length < 32) m_PrtInfo.devMode = null;

    if (m_bPrintNative && m_bUseWinPrn)
    {
        try {
            if (bNativeOpen) ClosePrinter();
            if( m_PrtInfo.prompt)
            {
                bRet = hobjni.OpenPrinterGdiDlg(m_PrtInfo.devMode);
                if(bRet) {
                        m_PrtInfo.devMode = hobjni.m_arDevMode;
                    }
            }
            else
            {
            bRet = readPrnInfo();
            if(bRet)
            {
            //GDI can't work with form name within devMode
            if(m_PrtInfo.devMode != null)
                {
                  // When a devMode is present it alone selects the printer, so the name is cleared
                  // before the open call.
                  sPrinterName = null;
                }
            if(m_PrtInfo.devMode == null)
                {
                   m_PrtInfo.devMode = hobjni.getPrinterDevMode(sPrinterName);
                }
            bRet = hobjni.OpenPrinterGdi(sPrinterName,m_PrtInfo.devMode);
            }
            }
            if(bRet)
	        {
             System.out.println("Native Windows GDIPrinter.");
	         m_bOpenPrinterFailed = false;
		    bWinPrt = true;
            bNativeOpen = true;
            bNativeStartPage = true;
            m_bValidFont = false;
		    LoadFont();//für GDI-Printer
		 }
         else
         {
            m_bOpenPrinterFailed = true;
            System.out.println("Native Windows GDIPrinter: open failed!");
         }
        } catch(Exception e)
        {
            System.err.println("could not open native GDIPrinter!"+e);
            return false;
        }
        if (bHexDump) FlushHexDump(new StringBuffer("OpenPrinter"));
        return true;
        }
	 // AWT path: the print dialog needs a visible Frame as parent, so a hidden one is shown for
	 // the call and hidden again unless it is m_MainFrame.
	 if ( m_pjob != null ) ClosePrinter();

	 Frame myFrame;
	 if(m_MainFrame != null) myFrame = m_MainFrame;
	 else myFrame = AHM.getNearestFrame(this);
	 if(!myFrame.isVisible()) myFrame.setVisible(true);
	 Properties props = new Properties();
     props.put("awt.print.paperSize","a4");	//a4,a5,letter usw.
     props.put("awt.print.orientation","portrait");
	 Toolkit tkit = myFrame.getToolkit();
     if (tkit == null)
		{
		 System.out.println("getToolkit failed!");
		 m_bOpenPrinterFailed = true;
		 return false;
		}
	 else
	 m_pjob = tkit.getPrintJob( myFrame, "JPrint", props);
	 if(myFrame != m_MainFrame)myFrame.setVisible(false);

	if ( m_pjob != null)
	  {
			// Massangaben auf A4-Seite mit Papiergröße = Bildschirmgröße
			m_PageDimension = m_pjob.getPageDimension();
	 		// A page height below 1 falls back to A4 in points (595 by 842).
	 		if(m_PageDimension.height < 1)
			{
	 			m_PageDimension.height = 842;
		  		m_PageDimension.width  = 595;//roll-Papier
			}
	 		// A landscape page swaps the stored twip width and length so they match it.
	 		if(m_PageDimension.width > m_PageDimension.height)
            {
				if (m_iPageWidth1440 < m_iPageLength1440)
				{
					int iTemp = m_iPageWidth1440;
					m_iPageWidth1440 = m_iPageLength1440;
					m_iPageLength1440 = iTemp;
				}
			}

		    m_iPageResolution = m_pjob.getPageResolution();

		    m_iTopEdge1440 = 0;//Nicht möglich bei Windows
		    m_iLeftEdge1440 = 0;//wie oben
	      	m_bOpenPrinterFailed = false;
		    if (bHexDump) FlushHexDump(new StringBuffer("OpenPrinter"));
		    return true;
	  		} else {
                   System.out.println("getPrintJob failed!");
		           m_bOpenPrinterFailed = true;
		            PrinterResponse(3);
            	    return false;
		  		   }
	 } // OpenPrinterWindows
/*----------------------------------------------------------------------------*/
	public boolean ClosePrinter()
	{
    if(bWinPrt)
    {
        hobjni.ClosePrinterGdi();
        bNativeStartPage = false;
        bNativeOpen = false;
        if (bHexDump) FlushHexDump(new StringBuffer("ClosePrinter GDI"));

    }
	if ( m_pjob != null )
	   {
        ClosePage();
		m_pjob.end();
		m_pjob = null;
        if (bHexDump) FlushHexDump(new StringBuffer("ClosePrinter"));
		}
		resetPageCursorY();
		resetPageCursorX();
	    CloseTraceFile();
	    return true;
	}
/*----------------------------------------------------------------------------*/
	public boolean OpenPage()
    {
       if(bWinPrt)
       {
        if(!bNativeStartPage)
        {
            m_bValidFont = false;
            LoadFont();//für GDI-Printer
            hobjni.StartPageGdi();
        }
        bNativeStartPage = true;
        return true;
       }
	   if(m_pjob == null) return false;
	  	m_bValidFont = false;
		m_prtGraphicsDC = m_pjob.getGraphics();
		if(m_prtGraphicsDC != null)
		{
	   		if (bHexDump) FlushHexDump(new StringBuffer("OpenPage"));
			LoadFont();//für Windows
	   		m_bPendingFF = false;
			return(true);
		}
		PrinterMessage("OpenPage failed!");
		return(false);
	}
/*----------------------------------------------------------------------------*/
    public void ClosePage()
    {
        if(bWinPrt)
        {
            if(bNativeStartPage) hobjni.EndPageGdi();
           bNativeStartPage = false;
           return;
        }
    if (m_prtGraphicsDC != null)
	{
	 if (!m_bBlankPage)
	 {
		m_prtGraphicsDC.dispose();
	 	m_prtGraphicsDC = null;
        if (bHexDump) FlushHexDump(new StringBuffer("ClosePage"));
	}
	}
	m_bValidFont = false;
    }

 /**
  * Opens the job and a page just before drawing; Flush and setColumn call it.
  */
 private void checkOpenPrinter()
 {
    if(bWinPrt)
    {
        if(!bNativeOpen) StartPrinterGDI();
        if(!bNativeStartPage) hobjni.StartPageGdi();
        bNativeStartPage = true;
    }
    else
    {
        if(m_pjob == null) StartPrinterGDI();
        if(m_prtGraphicsDC == null) OpenPage();
    }
 }
 /**
  * Natively, the requested cell is 1440/cpi plus HMI wide and 1440/lpi plus VMI and m_iFontsize
  * high, then one twelfth taller. At 10 cpi and 6 lpi with no corrections that is 144 by 260. The
  * advance keeps the requested width, not the returned metrics.
  */
 private void LoadFont()
    {
    if(!m_bValidFont && bWinPrt)
    {
      int iWidth = (int)(1440/m_dblCpi); //Standard
      int iCharWidthTwips  = iWidth + m_iHMIValue;//Standard + konfigurierte Korrektur
      int iCharHeigthTwips = 1440/m_iLpi +
            m_iVMIValue + m_iFontsize;	//Korrektur
      iCharHeigthTwips += (iCharHeigthTwips / 12);//von 7 auf 8LPI! = falsch, aber besser lesbar
        if (bHexDump) FlushHexDump(new StringBuffer("Native Windows Font = "+m_sFontName));
      int arXY[] = hobjni.LoadFont(m_sFontName,iCharWidthTwips,iCharHeigthTwips,m_bBold,m_bUnderline);
      m_iTwipsPerChar = iCharWidthTwips; //Sonderfall WinPrn
      m_CharBox.width = arXY[0];//tmMaxCharWidth
      m_CharBox.height= arXY[1];//tmHeight
      m_bValidFont = true;
      return;
    }
	else if (!m_bValidFont && ( m_prtGraphicsDC != null))
	{
        Font f;
        // The AWT font size is in points; line height comes from the metrics times 20 twips, and
        // the advance is the cpi cell width plus HMI.
        f = new Font(m_sFontName, m_iFontStyle, m_iFontSize);
        m_sCurrentFontName	  = m_sFontName;
		m_iCurrentFontStyle 	  = m_iFontStyle;
		m_iCurrentFontSize	  = m_iFontSize;
		m_prtGraphicsDC.setFont(f);
		m_prtGraphicsDC.setColor(Color.black);

		fm = m_prtGraphicsDC.getFontMetrics(f);
	  	m_CharBox.height = fm.getHeight() * 20; //Twips
	 	m_CharBox.height += m_iVMIValue + m_iFontsize;	//Windows-TunefaktorZeilen
		m_iTwipsPerChar = m_CharBox.width + m_iHMIValue;	//Windows-Tunefaktor
		// A column set before the font was valid is re-placed with the new advance.
		if(m_nGdiColumn > 0)
        {
			m_Cursor.x = m_CursorOffset.x + m_iLeftMargin1440 + (m_nGdiColumn-1) * m_iTwipsPerChar;
			m_nGdiColumn = 0;
        }
	}
	m_bValidFont = true;
   }

 /**
  * Only appends; nothing reaches the printer until a flushing call.
  */
 public void PrintChar(int charAscii)
    {
      m_PrintBuffer.append( (char)charAscii);
	}
// GDI/Windows Text Out
//-------------------------------------------------------------------------
private boolean PrintText(StringBuffer sbBuffer, Point ptXY1440)
{
char data[] = null;
int iBufferLen, iCharWidth, i;
int x, y;
iBufferLen = sbBuffer.length();

if(bWinPrt)
   {
    x = ptXY1440.x; y = ptXY1440.y;
    boolean bRet = hobjni.PrintGdi(x,y, sbBuffer.toString());
    if(!bRet) System.out.println("PrintGdi() failed");
    if(m_bUnderline)
    {
    StringBuffer sbTemp = new StringBuffer(); for(i=0;i<iBufferLen;i++)sbTemp.append('_');
    bRet = hobjni.PrintGdi(x,y,sbTemp.toString());
    }

   }
else
{
	 // Under AWT, twips are rounded to points and y gets 9 points so the text baseline sits below
	 // the cursor: x 1296 gives 65, and y 720 gives (720+180+10)/20 = 45.
	 x = (ptXY1440.x - m_iLeftEdge1440 + 10) / 20;
	 y = (ptXY1440.y - m_iTopEdge1440 + 9*20 + 10) / 20;

	 if (x < 0) x = 0;
	 if (y < 0) y = 0;
     // Returning false here makes Flush return false, so LF will not move down.
     if (m_prtGraphicsDC == null || iBufferLen < 1) return false;
	 if(m_bHMI)		//HMI für nächstes Zeichen!
     {
				data = new char[iBufferLen];
        	sbBuffer.getChars(0, iBufferLen, data, 0);
			iCharWidth = m_CharBox.width;
			for (i=0; i < iBufferLen; i++)
            {
				// In HMI mode each character is placed separately: with a 144-twip cell, character
				// 3 sits (432+10)/20 = 22 points right of x.
				int offset = (i * iCharWidth + 10) / 20;
				m_prtGraphicsDC.drawChars(data, i, 1, x + offset, y);
			}
		}
     else
            m_prtGraphicsDC.drawString(sbBuffer.toString(), x, y);
	if(m_bUnderline)
			{
			StringBuffer sbTemp = new StringBuffer(); for(i=0;i<iBufferLen;i++)sbTemp.append('_');
			m_prtGraphicsDC.drawString(sbTemp.toString(), x, y);
			}
}
        if (bHexDump)
        {
         StringBuffer sbOutput = new StringBuffer("OUTPUT: x="+x+" y="+y+" TwpChar="+m_iTwipsPerChar+" TwpLine="+m_iTwipsPerLine+" UL="+m_bUnderline+" HMI="+m_bHMI);
         FlushHexDump(sbOutput);
         OutputDump(sbBuffer);
        }

 return true;
} //PrintText
//-------------------------------------------------------------------------

   public void setBold(boolean bBold)
   {
	   // Flushing before the change keeps buffered text in the old weight; the style change also
	   // invalidates the font.
	   if (m_bBold != bBold)
	   {
	   	Flush();
	   	m_bBold = bBold;
	   	if (m_bBold) setFontStyle(Font.BOLD);
	   	else  setFontStyle(Font.PLAIN);
	   }
   }

  public void setUnderline(boolean bUnderline)
  {
	   // Flushing first means the underline covers only text buffered after the switch.
	   if (m_bUnderline != bUnderline)
	   {
	   	Flush();
	   	m_bUnderline = bUnderline;
	   }
  }

private void setFontStyle(int iStyle)
{
 // The font is invalidated only on a real change, so repeated calls cause no reload.
 if(m_iFontStyle != iStyle)
    {
     m_iFontStyle = iStyle;
     m_bValidFont = false;
    }
}
private void setFontSize(int iSize)
{
 if(m_iFontSize != iSize)
    {
     m_iFontSize = iSize;
     m_bValidFont = false;
    }
}
/**
 * Maps a character width in twips to a point size: 144 gives 12 and 120 gives 10. Widths 210 to
 * 229 give 0, which setCpi leaves unapplied.
 */
private int getFontsize(int iCharwidth)
    {
      int iFontsize;
    if (iCharwidth < 100) { iFontsize = 8;}
    else if (iCharwidth >= 100 && iCharwidth < 114) { iFontsize = 9;}
    else if (iCharwidth >= 114 && iCharwidth < 127) { iFontsize = 10;}
    else if (iCharwidth >= 127 && iCharwidth < 139) { iFontsize = 11;}
    else if (iCharwidth >= 139 && iCharwidth < 150) { iFontsize = 12;}
    else if (iCharwidth >= 150 && iCharwidth < 170) { iFontsize = 13;}
    else if (iCharwidth >= 170 && iCharwidth < 190) { iFontsize = 15;}
    else if (iCharwidth >= 190 && iCharwidth < 210) { iFontsize = 17;}
    else if (iCharwidth >= 230 && iCharwidth < 250) { iFontsize = 20;}
    else if (iCharwidth >= 250) { iFontsize = 24;}
    else iFontsize = 0;
    return iFontsize;
    }

/**
 * Writes one tab-prefixed line ended by CR LF to the trace file; an IOException is only reported
 * on standard output.
 */
public void FlushHexDump(StringBuffer sbInput)
{
 byte[] arByte = {(byte)0x0d, (byte)0x0a};
String sNL = new String(arByte);
	try
	{
        if (sbInput.length() > 0)
        {
		if (!checkOpenTraceFile()) return;
        String sBuffer = "\t"+sbInput;
	  		TraceWriter.write(sBuffer, 0, sBuffer.length());
        }
	  		TraceWriter.write(sNL, 0, sNL.length());
	}
	catch(IOException e) {System.out.println ("Caught IOException 'PrintText(write) ESC': " + e);}
}
/**
 * Takes the name and port from m_PrtInfo. For the Windows default printer it asks the bridge for a
 * name and port pair and clears the devMode.
 */
private boolean readPrnInfo()
{
        String sPrinter = "";
        String sPrinterDrv = "";
        sPrinterName = m_PrtInfo.nativeName;
        sPrinterPort = m_PrtInfo.prnPort;
        sPrinter = m_PrtInfo.prnPort;
        sPrinterDrv = m_PrtInfo.drv;

    if (m_PrtInfo.toWinDefPrn)
    {
        try
        {
        if (hobjni == null) hobjni = new Hobjni(CHM.m_OurHome);
        String[] retArString = hobjni.getDefaultPrt();
        if (retArString != null)
        {
        System.out.println("DefaultPrinterName: " + retArString[0]);
        System.out.println("DefaultPortName: " + retArString[1]);

		    m_PrtInfo.devMode = null;
            char sFirstChar;
            sFirstChar = retArString[0].charAt(0);
        // A name starting with a backslash is a network share, so the name rather than the port
        // serves as the printer.
        if (sFirstChar == '\\')
        {
            sPrinter = retArString[0];  //Samba-Spool
            }
            else
            {
            sPrinter = retArString[1];
            }

        sPrinterName = retArString[0];
        sPrinterPort = retArString[1];

            int iPos = retArString[0].indexOf(":");
		 // A colon inside the name means name and port came back in the other order, so the two
		 // are swapped.
		 if (iPos > 0)
            {
                sPrinterName = retArString[1];// exchange
                sPrinterPort = retArString[0];// for
		}

	}

        } catch(Exception e)
        {
            System.out.println("no access to Windows Default Printer: "+e);
            return false;
        }
    }//endIf m_toWinDefPrn
    // Native printing needs a name of at least two characters; otherwise false is returned.
    if(sPrinterName == null || sPrinterName.length() < 2)
    {
    System.out.println("No Native-Print possible, because there is no native printer name.");
    return false;
    }
 return true;//OK
}
//--------------------------------------------------------------------------
public void PrintSequence(int iFunction)
{
}
/**
 * Does nothing in this destination, like the int overload above.
 */
public void PrintSequence(String sFunction)
{
}
/**
 * The PDF lookups return null, and PrtoutSync does nothing here.
 */
public String getSeqFromPdf(String sFunc) { return null; }
public int[] getEBCDICListFromPdf() { return null; }
public void PrtoutSync() { }
}
