/*
 * Turns a host print job of character and attribute byte pairs into output on the destination
 * pDest created in the constructor. Print resets per-job state, takes the line width from the WCC,
 * lets PrintInit choose formatted mode and the starting field byte, then feeds pairs through a
 * five-pair window into PrintChar. PrintChar handles the end mark and the current function.
 * PrintHostChar maps each EBCDIC value to a character or to CR, NL or FF, and those methods keep
 * cursor, skip counters and blank-page flag in step with pDest. Print ends by reporting the sense
 * code through pDest.PrinterResponse, and EndBracket closes page and printer.
 */
package hob.comm.a;

import hob.comm.PrtOut;
import hob.te.Soul;

public class PrtDSC extends PrintAbstract
{
  /**
   * Attribute byte of the pair being printed; PrintInit seeds it with a field-control byte (high
   * bit set) found in the job, or with 0 when there is none.
   */
  private byte      m_byField;
  /**
   * Set by PrintChar when an unformatted job reaches its end mark; it stops the loop in Print, so
   * later pairs of that job are not printed.
   */
  private boolean   m_bEndMark;
  /**
   * True only for line widths 40, 64 and 80, as decided in PrintInit; formatted jobs apply
   * attributes and print NL, CR and the end mark as spaces.
   */
  private boolean   m_bIsFormatted;
  /**
   * When set, NUL characters and fields with both 0x0C bits set print as NUL instead of space;
   * PrintInit allows it only for formatted jobs.
   */
  private boolean   m_bNullLineSuppression;
  /**
   * Print resets this to false at the start of every job.
   */
  private boolean   m_bIsTwoColorMode;
  /**
   * Last values passed to pDest.setBold and pDest.setUnderline.
   */
  private boolean   m_bBold;
  private boolean   m_bUnderline;
  /** substitute for EBCDIC characters that cannot be printed */
  private byte      m_bySubstituteGraphicChar;
  /**
   * Job buffer, offset and length as passed to Print; PrintInit scans them and may shorten
   * m_iInputLen so it ends at the end mark.
   */
  private byte[]    m_InputBuffer;
  private int       m_iInputOffset;
  private int       m_iInputLen;



//-----------------------------------------------------------------------------
//
  public PrtDSC(Soul pSoul, char[] cEbcdicToUnicode,
                                            PrtOut.i_printer_ready ParentCL)
  {
    m_Soul = pSoul;
    m_cEbcdicToUnicode = cEbcdicToUnicode;

    // CreateDestination must run first, since every following step uses pDest.
    CreateDestination();

    pDest.LoadPrinterResponse(ParentCL);

    m_bySubstituteGraphicChar = 0x6F; // '?'
    m_bIsTwoColorMode   = false;
    m_bIsFormatted      = false;
    m_bEndMark          = false;
    // Starting with a premature form feed pending makes FF() swallow a form feed that arrives
    // before any output.
    m_bPrematureFF      = true;

    //im Druckziel bereith bekanntmachen
    pDest.m_bBlankPage  = true;
    // Letter-size page in 1440ths of an inch: 11 × 1440 = 15840 high and 8.5 × 1440 = 12240 wide.
    pDest.m_iPageLength1440 = (int)(11f * 1440f);
    pDest.m_iPageWidth1440  = (int)(8.5f * 1440f);

    m_nPageLength           = PRT_PAGE_LENGTH;
    m_bNullLineSuppression  = PRT_DSC_0_LINE_SUPPRESSION;
    // A configured CPI or LPI of zero or less falls back to 10 CPI and 6 LPI.
    if (PRT_CPI > 0)
      pDest.setCpi(PRT_CPI);
    else
      pDest.setCpi(10.0);
    if (PRT_LPI > 0)
      pDest.setLpi(PRT_LPI);
    else
      pDest.setLpi(6);
    // Margins are configured in inches and converted to 1440ths, e.g. 0.5 inch becomes 720.
    pDest.setPageOffsets((int)(PRT_TOPMARGIN_INCH * 1440f),
                                        (int)(PRT_LEFTMARGIN_INCH * 1440f));
    pDest.PrintSequence(0x37);
    pDest.PrintSequence(0x05);

    // Function 0x0F is the normal printing mode in PrintChar; a length of 1 keeps it until another
    // function is set.
    m_Function = 0x0F;
    m_nFunctionLength = 1;
  }



//-----------------------------------------------------------------------------
//
  boolean Attributes(int iHostChar)
  {
    boolean bAPL, bBlink, bUnderline, bReverse;
    byte    Color;

    // Unformatted jobs print without attribute changes and still report success.
    if (!m_bIsFormatted)
      return true;

    // The APL flag comes from the value passed in, while the emphasis bits 0x60 fall back to the
    // field byte when the passed value has none of them set.
    bAPL = (iHostChar & 0x08) != 0;
    Color = (byte)(((iHostChar & 0x07) == 0)
                            ? (m_byField & 0x07) : (iHostChar & 0x07));
    if ((iHostChar & 0x60) == 0)
      iHostChar = m_byField;
    // Bits 0x60 select one emphasis: 0x60 blink, 0x20 underline, 0x40 reverse, 0x00 none; e.g.
    // 0xA4 & 0x60 = 0x20 gives underline.
    if ((iHostChar & 0x60) == 0x60){          //Blink
      bBlink = true;
      bUnderline = bReverse = false;
    } else if ((iHostChar & 0x60) == 0x20){   //Underline
      bUnderline = true;
      bBlink = bReverse = false;
    } else if ((iHostChar & 0x60) == 0x40){   //Reverse Video
      bReverse = true;
      bUnderline = bBlink = false;
    } else
      bUnderline = bBlink = bReverse = false;

    // Only APL, blink and underline are passed on, and each of these calls clears a pending
    // premature form feed.
    SetAPL(bAPL);
    SetBlink(bBlink);
    SetUnderline(bUnderline);
    return true;
  }



//-----------------------------------------------------------------------------
//
  @Override
  public int Print(byte[] BufDef, int offset, int len, int byWCC)
  {
    int   iInputIndex;
    int   iInputEndIndex;
    int   anPrintFormatWidth[] = new int[4];
    int   index;
    boolean bIs2ColorMode = false;

    // Marks that data arrived even when the job turns out to be empty.
    pDest.m_bPrintDataReceived = true;

    m_HostBufferOffset = 0;
    // Pairs left over from a job that ended at its end mark are not printed with this one.
    m_HostBufferLength = 0;

    m_iInputLen=len;
    m_iInputOffset=offset;
    iInputIndex     = offset;
    iInputEndIndex  = len + offset;
    m_InputBuffer=BufDef;

    // Width table indexed by WCC bits 0x30; e.g. WCC 0x28 gives index 2 and width 64, while WCC
    // 0x00 gives 132.
    anPrintFormatWidth[0] = 132;
    anPrintFormatWidth[1] = 40;
    anPrintFormatWidth[2] = 64;
    anPrintFormatWidth[3] = 80;

    // Status of the previous job is cleared before anything is printed, so an old abort, end mark
    // or sense cannot stop or colour this job.
    pDest.m_bResponsePending     = false;
    m_iSense         = 0;
    m_bAbortPrint   = false;
    m_bEndMark      = false;

    ResetTimer();

    // An empty job returns 0 without calling PrintInit or sending any printer response.
    if (len == 0)
      return 0; //empty print


    m_HostBufferIndex = 0;
    // Without WCC bit 0x08 the length seen by PrintInit is 0, so it skips the end-mark scan and
    // uses the first pair's attribute as field byte only if it is a field control, else 0.
    if ((byWCC & 0x08) == 0)
      m_iInputLen = 0;

    // print format width selected by WCC bits 0x30
    index          = (byWCC & 0x30) >> 4;
    m_nPageWidth = anPrintFormatWidth[index];
    m_bIsTwoColorMode = bIs2ColorMode;

    // PrintInit must follow the width choice, because it derives formatted mode from m_nPageWidth.
    PrintInit();

    if (PRT_HEXDUMP)
    {
      pDest.FlushHexDump(new StringBuffer("INPUT: Length = " + len));
      InputDump(BufDef, offset, len);
    }

    // The buffer holds up to five pairs; once the input is used up, the pairs left in it are
    // printed too.
    while (!m_bAbortPrint && !m_bEndMark && (iInputEndIndex > iInputIndex || m_HostBufferLength > 0))
    {
      //fill buffer
      while (m_HostBufferLength < 10
                                    && iInputEndIndex > iInputIndex)
      {
        // Copies one character and its attribute; the window never grows beyond 10 bytes.
        m_HostBuffer[m_HostBufferLength] = BufDef[iInputIndex];
        m_HostBuffer[m_HostBufferLength + 1] = BufDef[iInputIndex + 1];
        iInputIndex+=2;   //char+attr pairs
        m_HostBufferLength+=2;
      }
      //PrtChar
      if (m_HostBufferLength == 10 || iInputEndIndex <= iInputIndex)
      {
        PrintChar();

        // After printing, the bytes left behind the printed pair are moved to the front so the
        // next pair is always read at index 0.
        m_HostBufferIndex+=2;
        m_HostBufferLength-=2;
        if (m_HostBufferLength > 0)
          System.arraycopy(m_HostBuffer,m_HostBufferIndex,m_HostBuffer,0,m_HostBufferLength);
        m_HostBufferIndex=0;
      }
    }

    // A closing newline is written only when a width is set and the cursor is past column 1.
    if (m_nPageWidth != 0 &&
                              m_nCursorColumn != 1)
    {
      if (!NL())
      {
        // A failed closing newline reports sense 0x08020000, the same code PrintChar sets for a
        // failed character.
        Sense(0x08020000L);
        m_bAbortPrint = true;
      }
    }

    // A nonzero sense is always reported; a zero result is reported only when no response is
    // already pending.
    if (m_iSense != 0)
      pDest.PrinterResponse(m_iSense);
    else
      if (!pDest.m_bResponsePending)
        pDest.PrinterResponse(0);

    return(m_iSense);
  }



//-----------------------------------------------------------------------------
//
  @Override
  public boolean PrintChar()
  {
    byte  byChar3270;

    // With no open printer the pair is not printed, sense 0x08010000 is set directly without the
    // skip that Sense performs, and the loop in Print stops.
    if (pDest.m_bOpenPrinterFailed)
    {
      m_bAbortPrint = true;
      m_iSense = 0x08010000;
      return false;
    }

    // Byte 0 of the current pair is the character, masked to 0..255; byte 1 is its attribute.
    byChar3270 = m_HostBuffer[m_HostBufferOffset + m_HostBufferIndex];
    m_iHostChar = byChar3270 & 0x0FF;

    m_byField = m_HostBuffer[m_HostBufferOffset + m_HostBufferIndex + 1];
    //attr
    if ((m_byField & 0x80) == 0)
      if (m_iHostChar == 0x19)
      { // endmark: printed as space in formatted text
        if (m_bIsFormatted)
          m_iHostChar = 0x40;         // space
        else
        {
          m_bEndMark = true;
          // An unformatted end mark ends the job and yields a newline only when PRT_EM_NL is set
          // and the line has content, e.g. at column 5 a NL follows, at column 1 nothing.
          if (m_nCursorColumn == 1 || !PRT_EM_NL)
            return true;

          m_iHostChar = 0x15;       // NL
        }
      }


    // Function 0x0F prints, 0x22 and 0x23 only hand the character to Bypass, and any other value,
    // such as 0x05 set by NoOp, drops the character.
    switch (m_Function)
    {
      case (0x0F):
      {
        if (!Bypass(m_iHostChar))
        {
          if (PrintHostChar())
          {
            m_bAbortPrint = false;

            // Wraps once the cursor passes the width: with width 80 the 80th character moves the
            // cursor to column 81 and triggers NL.
            if (m_nPageWidth!=0 && m_nCursorColumn>m_nPageWidth)
            { // automatisches Zeilenende
              NL();
            }
          } // print char ok
          else
          {
            Sense(0x08020000L);
            m_bAbortPrint = true;
          }
        } // nicht gebypassed
        break;
      }
      case (0x22):
      case (0x23):
      {
        Bypass(m_iHostChar);
        break;
      }
    } // switch Function


    // m_nFunctionLength counts the characters still governed by the current function; at 1 or less
    // the normal printing mode 0x0F resumes.
    if (m_nFunctionLength <= 1)
    {
      m_Function = 0x0F;
    }
    else
    {
      // Anzahl geimpfter Folgezeichen verringern
      m_nFunctionLength--;
    }

    return(!m_bAbortPrint);
  }



//-----------------------------------------------------------------------------
//
  void PrintInit()
  {
    // Width 132 is unformatted and is kept only when PRT_PAGE_WIDTH is nonzero; otherwise the
    // width becomes 0 and no automatic line end happens.
    if (m_nPageWidth == 40 || m_nPageWidth == 64 || m_nPageWidth == 80)
    {
      m_bIsFormatted = true;
    }
    else
    {
        m_bIsFormatted = false;
        if (PRT_PAGE_WIDTH == 0)  // sonst wird ja m_nPageWidth wirksam
          m_nPageWidth = 0;
    }

    m_bNullLineSuppression = m_bIsFormatted && PRT_DSC_0_LINE_SUPPRESSION;

    byte byChar3270, byAttr;

    // Laenge der Eingabe untersuchen: bei nicht-formatierten Daten
    if (m_bIsFormatted==false)
    {
      // n advances twice per pass, in the body and in the loop header, so each pass reads one
      // pair; an end mark in the fourth pair (bytes 6 and 7) cuts the length to 8.
      int n=0;
      for (; n < m_iInputLen ; n++)
      {
        byChar3270 = m_InputBuffer[m_iInputOffset + n];  //hier nur Char!
        n++;
        byAttr = m_InputBuffer[m_iInputOffset + n];
        if ((byAttr & 0x80) == 0)
          if (byChar3270 == 0x19)
          {
            m_iInputLen = n+1; // erweitern, damit Endmark auch
            break;             // mit ausgewertet wird
          }
      }
    }

    // If the first pair is a field control its attribute is used; otherwise pairs are searched
    // backwards from the end of the input, e.g. with length 8 and a field control only in the
    // third pair, n goes 6 then 4 and byte 5 is used, and n ends at 0 when none is found.
    int n = 0;
    byChar3270 = m_InputBuffer[m_iInputOffset + 0];
    byAttr = m_InputBuffer[m_iInputOffset + 1];
    if ((byAttr & 0x80) == 0)
    {
      n = m_iInputLen;
      while (n > 0)
      {
        n -= 2;
        byChar3270 = m_InputBuffer[m_iInputOffset + n];
        byAttr = m_InputBuffer[m_iInputOffset + n+1];
        if ((byAttr & 0x80) != 0)
          break;
      }
    }
    byChar3270 = m_InputBuffer[m_iInputOffset + n];
    byAttr = m_InputBuffer[m_iInputOffset + n + 1];
    if ((byAttr & 0x80) != 0)
      m_byField = byAttr; // Field Control
    else
      m_byField = 0;      // dann halt Default Format
  }



/**
* translate EBCDIC to ASCII
*/
  @Override
  public boolean PrintHostChar()
  {
    boolean bOK;

    bOK = true;

    // A field-control pair prints as one space after it sets bold, which is on only when bits 0x0C
    // equal 0x08.
    if ((m_byField & 0x80) != 0)
    { // field control

      if ((m_byField & 0xC) == 0x08)
        bOK = SetBold(true);
      else
        bOK = SetBold(false);

      // When bits 0x0C equal 0x0C the colour bits 0..2 are cleared from the field byte.
      if ((m_byField & 0xC) == 0x0C){

        m_byField = (byte)(m_byField &  ~7);
      }
      else
      if ((m_byField & 0x07) == 0){

        if (m_bIsTwoColorMode)
        {
          m_byField = (byte)(m_byField & ~7);
        }
        else{
          m_byField = (byte)(m_byField &  ~7);
          }
      }

      m_iHostChar = 0x40;
    }

    // FF is handled before any attribute work, so it ejects in formatted and unformatted jobs
    // alike.
    if (m_iHostChar == 0x0C)    // FF
    {
      if (!FF())
        return(false);
      return(true);
    }

    if((m_byField & 0x0C) == 0x0C || m_iHostChar == 0)
    {
        m_iHostChar = m_bNullLineSuppression ? 0x00 : 0x40;
    }

    // Values 0x40 and above print after the field attributes are applied; lower values are control
    // codes handled by the switch.
    if(IsPrintableEbcdic(m_iHostChar))
    {
      bOK = Attributes(m_byField)
                          && EBCDIC_Char(m_iHostChar);
    }
    else switch (m_iHostChar)
    {
      case (0x00):     // NUL
      {
        bOK = EBCDIC_Char(0x00);
        break;
      }
      case (0x1C):
      {
        bOK = EBCDIC_Char(0x5E);
        break;
      }
      case (0x1E):
      {
        bOK = EBCDIC_Char(0x5C);
          break;
      }
      // In formatted jobs NL and CR print a space instead of moving the cursor, keeping the column
      // layout.
      case (0x15):      // NL
      {
        bOK = m_bIsFormatted ? EBCDIC_Char(0x40) : NL();
        break;
      }
      case (0x0D):     // CR
      {
        bOK = m_bIsFormatted ? EBCDIC_Char(0x40) : CR();
        break;
      }
      // 0x27 writes the escape character straight to the output and counts as page content; the
      // result stays true.
      case (0x27):     // Transparent CtrlString
        {
          Transparent('\u001b');
          pDest.m_bBlankPage = false;
          break;
        }
      default :
      {
        // nicht erkennbare Grafikzeichen
        // werden ersetzt
        bOK = EBCDIC_Char(m_bySubstituteGraphicChar);
        break;
      }
    }  // printable ebc-wert oder C0 ?
    return(bOK);
  }



  /**
   * APL and blink produce no output; the call only clears the premature flag so a later FF counts
   * the page as used.
   */
  boolean SetAPL(boolean bOn)
  {
    m_bPrematureFF = false;
    return(true);
  }



  boolean SetBlink(boolean bOn)
  {
    m_bPrematureFF = false;
    return(true);
  }



  boolean SetBold(boolean bOn)
  {
    m_bPrematureFF = false;
    m_bBold = bOn;
    pDest.setBold(bOn);
    return(true);
  }



  boolean SetUnderline(boolean bOn)
  {
    m_bPrematureFF = false;
    m_bUnderline = bOn;
    pDest.setUnderline(bOn);
    return(true);
  }



/**
* no graphics and C0 characters
*/
  private boolean IsPrintableEbcdic(int iEbcdic)
  {
    if (iEbcdic >= 0x40)
      return(true);
    return(false);
  }



/** translate EBCDIC to ASCII
* real data is printed with this function
*/
  boolean EBCDIC_Char(int iEbcChar)
  {
    int     iAscii;

    m_bPrematureFF = false;

    // Any non-space, including NUL, marks the page as used and sets m_nLinesSkipped to its limit,
    // so LF stops dropping line feeds.
    if (iEbcChar != 0x40) // Space
    {
      pDest.m_bBlankPage = false; //void line only if spaces in it
      m_nLinesSkipped = m_nSkipLines;
    }

    iAscii = Translate(iEbcChar);

    // Leading spaces are dropped until m_nSkipLeadingSpace have been skipped or a non-space
    // appears; with a limit of 2, "   AB" prints " AB" and " A B" prints "A B".
    if (m_nSpacesSkipped < m_nSkipLeadingSpace)
    {
      if (iAscii == 0x20)
      {
        m_nSpacesSkipped++;
        return true;
      }
      m_nSpacesSkipped = m_nSkipLeadingSpace;
    }

    pDest.PrintChar(iAscii);
    m_nCursorColumn++;
    m_bNullLine = false;

    return(true);
  }



/**
* positions 10 and 11 carry the host character in hexadecimal format
*/
  @Override
  void Sense(long lSense)
  {
    char  []SenseMsg = new char[20];

    // Stores the code, then skips the characters still covered by the current function through
    // NoOp.
    m_iSense = (int)lSense;
    NoOp(m_nFunctionLength);

    if (PRT_SENSE_TO_HOST)
    {
      StringBuffer sbTmp;
      // parsen "HexToAscii"
      SenseMsg[9] = (char)HexToAsciiDigit((byte)(m_iHostChar >> 0x04));
      SenseMsg[10] = (char)HexToAsciiDigit((byte)(m_iHostChar & 0x0f));
      sbTmp = new StringBuffer();
      sbTmp.append(SenseMsg);
      Transparent(sbTmp);
    }
  }



//-----------------------------------------------------------------------------
  byte HexToAsciiDigit(byte x)
  {
    // Adds 0x30 for 0..9 and 0x37 for 10..15, giving '0'..'9' and 'A'..'F'; e.g. 11 gives 0x42,
    // 'B'.
    return(x > 0x09 ? x += 0x37 : (x += 0x30));
  }



/**
* set origin (x; 0) to left (=0)
*/
  boolean CR()
  {
    // Also restarts the leading-space skip for the new line and marks the line as empty.
    pDest.CR();
    m_nCursorColumn = 1;
    m_nSpacesSkipped = 0;
    m_bNullLine       = true;

    return(true);
  }



  boolean LF()
  {
    boolean bOK;

    // Line feeds are dropped until m_nSkipLines have been skipped; FF restarts this count at 0 and
    // any printed non-space ends it.
    if (m_nLinesSkipped < m_nSkipLines)
    {
        m_nLinesSkipped++;
        return(true);
    }

    bOK = pDest.LF();

    // page length 0 disables paging
    if (m_nPageLength!=0 && m_nCursorLine>=m_nPageLength)
        FF();
    else
    {
        if (m_nPageLength!=0)
            m_nCursorLine = (m_nCursorLine%m_nPageLength)+1;
        else
            m_nCursorLine++;                    // unlimited page length
    }

    // Returns the destination's LF result even when a form feed followed it.
    return(bOK);
  }



/**
* newline = carriage return and line feed
*/
  boolean NL()
  {
    // Reports whether the line feed succeeded; CR always does.
    CR();
    return(LF());
  }



/**
* eject page and reset all
*/
  boolean FF()
  {
    // Skip counters restart for the next page even when no eject happens.
    m_nSpacesSkipped = 0;
    m_nLinesSkipped = 0;

    // An eject happens only when no premature FF is pending and the page has content or paging is
    // off; otherwise the form feed is swallowed, the premature flag cleared and the cursor left
    // unchanged.
    if (!m_bPrematureFF && (!pDest.m_bBlankPage || m_nPageLength == 0))
    {
      m_nCursorLine      = 1;  // Pos1st line
      m_nCursorColumn    = 1;
      m_bNullLine        = true;
      pDest.m_bBlankPage = true;
      return pDest.FF();
    }
    else
    {
      m_bPrematureFF = false;
      return true;
    }
  }



/**
* skip no-op characters in the rest of the host buffer
*/
  @Override
  void NoOp(int nNo)
  {
    int iRestLength;

    // E.g. with window length 10, index 0 and nNo 3, the index becomes 2 and m_nFunctionLength
    // drops by 2; with fewer than nNo bytes left the whole rest is dropped and function 0x05 with
    // length nNo - rest - 1 makes PrintChar drop the characters still to come.
    iRestLength   = m_HostBufferLength - m_HostBufferIndex;

    if (nNo > 0)
    {
        if (iRestLength < nNo)
        { // not all no-op chars are in the host buffer
            m_Function = 0x05;
            m_nFunctionLength = nNo - iRestLength - 1;
            // skip rest of host buffer
            m_HostBufferIndex   = m_HostBufferLength;
        }
        else
        {
            m_nFunctionLength -= nNo - 1;
            // skip no-op chars
            m_HostBufferIndex   += nNo - 1;
        }
    }
  }



//-----------------------------------------------------------------------------
//--------------------------------PUBLIC-stuff---------------------------------
//-----------------------------------------------------------------------------
/**
* overrides PrintAbstract::EndBracket
*/
  @Override
  public boolean EndBracket(boolean bTimeout)
  {
    // After a timeout the next FF is treated as premature and swallowed; the open-failed flag is
    // cleared so the next job does not abort at once on the old failure.
    if (bTimeout) m_bPrematureFF=true;
    pDest.Flush();
    pDest.ClosePage();
    pDest.ClosePrinter();
    pDest.m_bOpenPrinterFailed = false;
    return true;
  }
}
