/*
 * Defines the printer destination a driver such as PrtDSC writes to: public state fields the
 * driver reads and sets directly, shared helpers, and abstract output operations left to
 * subclasses. PrinterResponse forwards responses to the registered parent only while
 * m_iResponseFlag is positive and counts it down per delivered response. PrintCpi and
 * PrintLineDensity adjust the configured values when m_COR_ACTIVE is set, then call the abstract
 * setters and emit a sequence. Transparent data is appended unchanged to m_PrintBuffer, while hex
 * helpers, OutputDump and a trace file in the home directory support diagnostics.
 */
package hob.comm.a;

import hob.comm.PrtOut;
import hob.tools.AHM;
import hob.tools.CHM;
import hob.tools.MessageDialog;
import hob.tools.PrnInfo;

import java.awt.Frame;
import java.io.FileWriter;
import java.io.IOException;

/**
*   Base class for printer destinations;
*   abstract methods implemented in subclasses
*/



public abstract class PrtDest extends Frame
                                            implements PrtOut.i_printer_ready
{
  /**
   * Collects transparent data; both Transparent overloads append to it without translation.
   */
  protected StringBuffer    m_PrintBuffer = new StringBuffer("");
  //set when print data is received
  public boolean            m_bPrintDataReceived;
  //set when the printer could not be opened, cleared by EndBracket
  public boolean            m_bOpenPrinterFailed;

  /**
   * Receiver of forwarded printer responses, set by LoadPrinterResponse.
   */
  public 	PrtOut.i_printer_ready   m_ParentCL;
  /**
   * PrtDSC clears this at job start and sends a zero response at job end only while it is still
   * false.
   */
  public 	boolean                    m_bResponsePending;
  public 	int                        m_iResponseFlag; // 0=no  !0 = if response requested from emulator
  public    int                      m_iEmuType;
  public 	PrnInfo                    m_PrtInfo;

  public boolean            m_bPrintNative;
  public boolean            m_bUseWinPrn;
  public boolean            m_bFFPerformed;
  public boolean            m_bInitEveryJob;
  public Frame							m_MainFrame;

  public String         		m_sFontName;

  public int                m_iCodePage;
  public double             m_dblCpi;
  public int                m_iLpi;

  public int                m_nPageLength;

  /**
   * Page height and width in 1440ths of an inch; PrtDSC sets 15840 and 12240 for an 11 by 8.5 inch
   * page.
   */
  public int                m_iPageLength1440;
  public int                m_iPageWidth1440;

  /**
   * When set, PrintCpi maps 10, 12 and 17 CPI to denser pitches and PrintLineDensity scales the
   * density by 0.7.
   */
  public boolean            m_COR_ACTIVE;
  public int                m_nEscColumn;
  public int                m_nGdiColumn;



  public boolean           bHexDump;
  public int               m_iHMIValue;
  public int               m_iVMIValue;
  public int               m_iFontsize;
  public int               m_iDrawer;
  /**
   * Set by PrintCpi: false when the COR mapping applies, true otherwise.
   */
  protected boolean        m_bHMI;

  public String         sPrinterPort;
  public String         sPrinterDriver;

  public FileWriter     TraceWriter = null;
  public boolean        bPrintToFile;
  public String         sFilename;
  public boolean        bFileNumbering;
  public boolean        bAppendFile;
  public boolean        bFFAtDocumentEnd;



  /**
   * True while the current page holds no printed content; PrtDSC clears it on non-space and
   * transparent output, sets it after an eject, and its FF skips ejecting a blank page while
   * paging is on.
   */
  public boolean 				m_bBlankPage=true;
  protected int             m_iCurrentOrientation;

  protected int             m_wJtfHorPos1440;
  /**
   * Line density used by PrintLineDensity, 8 by default.
   */
  protected double  				m_dblLineDensity48;
  protected int 		        m_iOrientation;
  protected int             m_iHexDumpPage;
  protected String          m_OutputName;
  protected String          m_OutputNameSave;
  protected String          sFileSeparator;
  	public String         sLineSeparator;
  /**
   * Home directory with a trailing separator, so a file name can be appended directly.
   */
  protected String          m_sUserHome;
  private boolean							bInWait = false;

//-----------------------------------------------------------------------------
//
//-----------------------------------------------------------------------------
  public PrtDest()
  {
    m_iCodePage     = 2;
    m_dblCpi        = 10f;
    m_iLpi          = 6;
    m_dblLineDensity48 = 8f;
    m_iHexDumpPage  = 1;
    // Separators come from the running JVM; the home path gets a trailing separator if it lacks
    // one, so checkOpenTraceFile can simply append "PrtTrace.txt".
    sFileSeparator  = System.getProperty("file.separator");
    sLineSeparator  = System.getProperty("line.separator");
    m_sUserHome     = CHM.m_OurHome;
    if(!m_sUserHome.endsWith(sFileSeparator))
      m_sUserHome+=sFileSeparator;
    m_bPrintDataReceived = false;
  }



//-----------------------------------------------------------------------------
//
  public void LoadPrinterResponse(PrtOut.i_printer_ready ParentCl)
  {
    // Responses go to ParentCl. Setting the flag to 0 makes PrinterResponse a no-op until the flag
    // is raised again.
    m_ParentCL = ParentCl;
    m_iResponseFlag = 0;
  }



//-----------------------------------------------------------------------------
//
  @Override
  public synchronized void PrinterResponse(int iResponse)
  {
    // m_iResponseFlag counts how many responses may still be forwarded; each delivered one uses
    // one up, while a call that throws is only logged and does not.
    if (m_iResponseFlag > 0 && m_ParentCL != null)
    {
      try
      {
        m_ParentCL.PrinterResponse(iResponse);
        m_iResponseFlag--;
      }
      catch(Exception e)
      {
        System.out.println("PrtDest: calling Parent PrinterResponse failed.");
      }
    }
  }


//-----------------------------------------------------------------------------
// einheitliche CPI-Behandlung fuer alle Treiber
  public void PrintCpi()
  {
    double dblCPI = m_dblCpi;

    // Works on a local copy, so m_dblCpi keeps its configured value and repeated calls do not
    // compound the mapping; values other than 10, 12 and 17 pass unchanged.
    if( m_COR_ACTIVE )
    {
      if( dblCPI == 10 )
        dblCPI = 13;
      else if( dblCPI==12 )
        dblCPI = 15;
      else if( dblCPI==17 )
        dblCPI = 18.2;
      m_bHMI = false;
    }
    else
      m_bHMI = true;

    setCpi(dblCPI);
    PrintSequence(3);
  }



//-----------------------------------------------------------------------------
// einheitliche Line Density-Behandlung fuer alle Treiber
  public void PrintLineDensity()
  {
    double dblLineDensity48 = m_dblLineDensity48;

    // Scales a local copy, e.g. 8 becomes 5.6, leaving the stored density unchanged for later
    // calls.
    if (m_COR_ACTIVE)
      dblLineDensity48 = dblLineDensity48 * 0.7;

    setLineDensity(dblLineDensity48);
    PrintSequence(7);
  }



//-----------------------------------------------------------------------------
/**
* transparent data to Output
*/
  public void Transparent(StringBuffer lpData)
  {
    m_PrintBuffer.append(lpData);
  }



//-----------------------------------------------------------------------------
/**
* transparent data to Output
*/
  public void Transparent(char cData)
  {
    m_PrintBuffer.append(cData);
  }



//-----------------------------------------------------------------------------
//
  public void PrinterMessage(String sWarning)
  {
    MessageDialog.messageBox(AHM.getNearestFrame(this),
                          "Printer Warning",
                          sWarning,
                          131073);
  }



//-----------------------------------------------------------------------------
//
  public boolean PrinterInfo(String sInfo)
  {
    MessageDialog.messageBox(AHM.getNearestFrame(this),
                          "Printer Information",
                          sInfo,
                          65537);
    return(true);
  }



//-----------------------------------------------------------------------------
//
  public String getAsciiString(int iHex)
  {
    // Masks to one byte first so negative input still yields two digits, e.g. -1 gives "FF" and
    // 0x3F gives "3F".
    iHex &= 0xFF;
    char[] cAscii = new char[2];
    cAscii[0] = (char)HexToAsciiDigit((byte)(iHex >> 0x04));
    cAscii[1] = (char)HexToAsciiDigit((byte)(iHex & 0x0f));
    return(new String(cAscii));
  }



//-----------------------------------------------------------------------------
  byte HexToAsciiDigit(byte x)
  {
    // Adds 0x30 for 0..9 and 0x37 for 10..15, giving uppercase hex digits.
    return(x > 0x09 ? x += 0x37 : (x += 0x30));
  }



//-----------------------------------------------------------------------------
//
  boolean isHexChar(char x)
  {
    // Accepts decimal digits and the letters A to F in either case.
    return(x>='0' && x<='9' || x >='A' && x<='F' || x>='a' && x<='f');
  }



//-----------------------------------------------------------------------------
//
  public int getHexByte(String sStr, int iPos)
  {
    int   byLow=0,
          byHigh=0;

    // Returns -1 unless two characters exist from iPos on and both are hex digits.
    if (iPos+1>=sStr.length())
      return(-1);
    char asciiHigh = sStr.charAt(iPos),
         asciiLow  = sStr.charAt(iPos+1);
    if (!isHexChar(asciiHigh) || !isHexChar(asciiLow))
      return(-1);

    //wandeln
    if(asciiHigh >= 'a')
      asciiHigh -= 32;
    if(asciiLow >= 'a')
      asciiLow -= 32;
    byLow  = (asciiLow > '9'  ? asciiLow  - 'A' + 10 : asciiLow - '0');
    byHigh = (asciiHigh > '9' ? asciiHigh - 'A' + 10 : asciiHigh - '0');
    return(byHigh * 16 + byLow);
  }



//-----------------------------------------------------------------------------
/**
* hex dump of the output, 16 bytes per line
*/
  public void OutputDump(StringBuffer sbOutput)
  {
    int         iIndex=0;
    int         iAscii=0;
    // iMod16 starts at 1 so the first pass does not flush an empty line; after every 16th
    // character it becomes 0 and the next pass flushes the finished line before adding more.
    int         iMod16=1;
    StringBuffer	sbHex = new StringBuffer();
    StringBuffer	sbAscii = new StringBuffer();

    while (sbOutput.length() > iIndex)
    {
      if (iMod16==0)
      { //every 16 bytes
        sbHex.append("        ");
        sbHex.append(sbAscii);
        FlushHexDump(sbHex);
        sbHex.setLength(0);
        sbAscii.setLength(0);
      }
      // Each character shows as two hex digits and a space; characters below 32 appear as '.' in
      // the text column, others as themselves.
      iAscii = sbOutput.charAt(iIndex);
      sbHex.append(getAsciiString(iAscii));
      sbHex.append(' ');   //every Hex digit is separated from the next
      if(iAscii>=32)
        sbAscii.append((char)iAscii);
      else
        sbAscii.append('.');
      iIndex++;
      iMod16 = iIndex % 16;
    }
    // the rest
    if (sbHex.length() > 0)
    {
      // The last line, full or partial, is flushed here, e.g. 20 characters give one line of 16
      // and one of 4.
      sbHex.append("        ");
      sbHex.append(sbAscii);
      FlushHexDump(sbHex);
    }
  }



//-----------------------------------------------------------------------------
//
  public boolean checkOpenTraceFile()
  {
      // An open writer is reused; otherwise PrtTrace.txt in the home directory is opened for
      // appending, and on failure a warning is shown and false returned with the writer left null.
      if (TraceWriter != null)
          return true;
      try
      {
          String sTraceFileName = m_sUserHome;
          sTraceFileName += "PrtTrace.txt";
          System.out.println("TraceFileName: " + sTraceFileName);
          TraceWriter = new FileWriter(sTraceFileName, true);
          return true;
      } catch (IOException e)
        {
              PrinterMessage("Fehler beim Zugriff auf DruckerPort: "+e);
              TraceWriter = null;
              return(false);
        }
  }



//-----------------------------------------------------------------------------
//
  public void CloseTraceFile()
  {
    if ( TraceWriter != null )
    {
        // A form feed (value 12) is written before closing; write or close errors are ignored and
        // the writer is set to null either way, so the next checkOpenTraceFile opens the file
        // anew.
        byte arByte[] = new byte[1];
        arByte[0] = 12; // FF
        String sFF = new String(arByte);
        try
        {
            TraceWriter.write(sFF,0,sFF.length());
            TraceWriter.close();
        } catch (Exception e) {}
        TraceWriter = null;
    }
  }



//-----------------------------------------------------------------------------
//
  public int RoundDiv(int x, int y)
  {
      // Adds half the divisor before integer division to round to nearest for non-negative
      // operands, e.g. RoundDiv(7, 2) = 8 / 2 = 4 and RoundDiv(5, 3) = 6 / 3 = 2; a divisor of 0
      // throws ArithmeticException.
      return( (x+y/2)/y );
  }

//-----------------------------------------------------------------------------
//
  abstract public void setDefaultValues();

//-----------------------------------------------------------------------------
//
  abstract public int StartPrinter();

//-----------------------------------------------------------------------------
//
  abstract public boolean ClosePrinter();

//-----------------------------------------------------------------------------
//
  abstract public void ClosePage();

//-----------------------------------------------------------------------------
//
  abstract public void StopPrinter();

//-----------------------------------------------------------------------------
//
  abstract public void PrtoutSync();

//-----------------------------------------------------------------------------
//
  abstract public void PrintChar(int iChar);

//-----------------------------------------------------------------------------
//
  abstract public boolean Flush();

//-----------------------------------------------------------------------------
//
  abstract public void setCpi(double dblCpi);

//-----------------------------------------------------------------------------
//
  abstract public void setLineDensity(double dblLineDensity);

//-----------------------------------------------------------------------------
//
  abstract public boolean setLpi(int iLpi);

//-----------------------------------------------------------------------------
//
  abstract public void PrintSequence(int iSequence);

//-----------------------------------------------------------------------------
//
  abstract public void PrintSequence(String sSequence);

//-----------------------------------------------------------------------------
//
  abstract public void setBold(boolean bOn);

//-----------------------------------------------------------------------------
//
  abstract public void setUnderline(boolean bOn);

//-----------------------------------------------------------------------------
//
  abstract public void setOrientation(int iOrientation);

//-----------------------------------------------------------------------------
//
  abstract public boolean CR();

//-----------------------------------------------------------------------------
//
  abstract public boolean LF();

//-----------------------------------------------------------------------------
/**
* eject page and reset all
*/
  abstract public boolean FF();

//-----------------------------------------------------------------------------
//
  abstract public void resetPageCursorX();

//-----------------------------------------------------------------------------
//
  abstract public void resetPageCursorY();

//-----------------------------------------------------------------------------
//
  abstract public boolean BS();

//-----------------------------------------------------------------------------
//
  abstract public boolean MoveLines(int iLines);

//-----------------------------------------------------------------------------
//
  abstract public boolean MoveColumns(int iColumns);

//-----------------------------------------------------------------------------
//
  abstract public boolean setColumn(int iColumn);

//-----------------------------------------------------------------------------
//
  abstract public void MoveRight720(int iValue);

//-----------------------------------------------------------------------------
//
  abstract public void MoveHalfRow(int iValue);

//-----------------------------------------------------------------------------
//
  abstract public void setPageOffsets(int i_top, int i_left);

//-----------------------------------------------------------------------------
//
  abstract public void SetVerticalMargins(int iTop, int iBottom);
//
//-----------------------------------------------------------------------------
//
  abstract public void SetHorizontalMargins(int iLeft, int iRight);

//-----------------------------------------------------------------------------
//
  abstract public void SetPageLength(int iLength);

//-----------------------------------------------------------------------------
//
  abstract public String getSeqFromPdf(String sKey);

//-----------------------------------------------------------------------------
//
  abstract public int[] getEBCDICListFromPdf();

//-----------------------------------------------------------------------------
//
  abstract public void SJMDo(int iValue);

//-----------------------------------------------------------------------------
//
  abstract public void JTFDo(int iValue);

//-----------------------------------------------------------------------------
//
  abstract public void WordUnderscore();

//-----------------------------------------------------------------------------
//
  abstract public void FlushHexDump(StringBuffer sbDump);
}
