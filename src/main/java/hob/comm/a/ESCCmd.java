/*
 * Collects printable text and printer control sequences in a shared print buffer and sends that
 * buffer as bytes to a PrtOut device or file. Logical actions such as CR, LF, FF, bold, underline,
 * margins, pitch and line density become calls to PrintSequence. PrintSequence looks up a driver
 * entry by name and ReadSequence turns it into characters. Driver entries can hold hex bytes,
 * quoted text, nested [name] references and Text/Byte expressions. Those expressions are evaluated
 * through getPDFByteValue, CalculateExpression and CalculateRevPolNot, which share the arRevPolNot
 * stack and read current settings through getParameter. setDefaultValues must load the driver
 * table before any sequence can resolve. Flush opens the printer on first use, and ClosePrinter
 * sends EXIT, flushes, closes and may append a temporary output file to the real one.
 */
package hob.comm.a;

import hob.comm.PrtOut;
import hob.tools.CHM;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * Printer destination driven by a driver property table. It keeps column and line counters,
 * margins both in columns and in 1/1440 inch, the open PrtOut and the expression stack used while
 * sequences are built.
 */
public
class  ESCCmd
extends PrtDest
{

    /**
     * Driver table of function name to sequence text, filled by LoadPrinterDriverData; while it is
     * null, getSeqFromPdf returns null and every PrintSequence call appends nothing.
     */
    private Properties propsEscSeq      = null;
    /**
     * Created by OpenPrinter and dropped by ClosePrinter; PrintText refuses to write while it is
     * null.
     */
    private PrtOut   myPrtOut           = null;
    private boolean m_bFlush;
    /**
     * Guards the INIT and DRAWER sequences so OpenPrinter sends them once, until ClosePrinter
     * clears it for emulation type 1 or when every job must be initialised.
     */
    private boolean m_bInitialized      = false;

    public int m_nEscLine;
    /**
     * Left margin in columns, kept at 1 or more by SetHorizontalMargins; column counting restarts
     * at this value plus one after CR, FF and INIT.
     */
    public int m_nLeftMargin;
    /**
     * Right margin in columns, derived from the 1/1440-inch value and the pitch.
     */
    public int m_nRightMargin;
    public boolean m_bBlankLine         = true;

    /**
     * Returned as the PAGE_WIDTH variable in driver expressions.
     */
    private int     m_nPageWidth;                           // page_width
    /**
     * Margins and offsets in this group are in 1/1440 inch, the unit shared with m_iLineSize1440
     * and m_CursorOffset.
     */
    public int     m_iRightMargin1440;
    public int     m_iLeftMargin1440;
    public int     m_iTopMargin1440;
    private int     m_iBottomMargin1440;
    /**
     * Added to every positive top margin passed to SetVerticalMargins.
     */
    private int     m_iTopOffset1440;
    private int     m_iLeftOffset1440;

    private boolean bPrinterOpen        = false;
    /**
     * Only x is used: the left page offset in 1/1440 inch, sent as half its value in a MOVERIGHT
     * sequence each time the horizontal cursor is reset.
     */
    private Point   m_CursorOffset     = new Point(0,0);  // Ortsmarkengeneration
    /**
     * Operand for the MOVERIGHT entry; MoveRight720 stores it just before emitting that entry so
     * getParameter(8) picks it up.
     */
    private int     m_iMoveRight720;
    /**
     * Read as the MOVEVERT720 variable; getParameter also records its sign in m_sSign.
     */
    private int     m_iMoveVert720      = 0;
    /**
     * Line pitch in 1/1440 inch; the default 240 is 1440/240 = 6 lines per inch. It is the divisor
     * when margins are turned into line numbers.
     */
    private int     m_iLineSize1440     = 240;

    /**
     * Set by getParameter: "+" or "-" for MOVEVERT720, empty for every other variable.
     */
    private String  m_sSign;

    /**
     * Limits checkOpenPrinter to one StartPrinter attempt until ClosePrinter or setDefaultValues
     * clears it.
     */
    private boolean m_bOpenPrinterAlreadyChecked;

    protected int TestCounter = 0;

    /**
     * Expression stack: row 0 holds the entry kind (1 operator, 2 operand) and row 1 the operator
     * code or operand value. indexPolNot counts the used slots and getPDFByteValue resets it for
     * each bracket pass.
     */
    private double  arRevPolNot[][];    // Umgekehrte-polnische-Notation
    private int     indexPolNot         = 0;

    /**
     * Names usable as variables in driver entries. The array index is the id that getParameter
     * switches on, and FunctionNameToId returns 0 when a name is not listed.
     */
    private
    static
    final
    String[]  arEscVariable = {
         ""
        ,"PAGE_WIDTH"
        ,"PAGELENGTH"
        ,"CPI"
        ,"LPI"
        ,"CODEPAGE"
        ,"LINEDENSITY"
        ,"FONT_ID"
        ,"MOVERIGHT"
        ,"RIGHTMARGIN"
        ,"LEFTMARGIN"
        ,"ORIENTATION"
        ,"TOPMARGIN"
        ,"TOPMARGIN1440"
        ,"MOVEVERT720"
        ,"DRAWER"
        ,"HMIxy"
        };

    /**
     * Set by LoadFont before each write and cleared by setDefaultValues.
     */
    private boolean m_bValidFont;
    private boolean m_bUnderline;



    public
    ESCCmd() {
        super();
        setLayout(null);
        setSize(430, 270);
        setVisible(false);
        setTitle("JPrint-Escape");

        this.m_bOpenPrinterFailed   = false;
        // The stack has 22 slots per row, which caps how many entries one expression may push.
        this.arRevPolNot            = new double[2][22];

    } // constructor ESCCmd.



    /**
     * Resolves the output name before opening, because OpenPrinter copies m_OutputName into the
     * PrtOut. Always returns 0; checkOpenPrinter calls it lazily from Flush.
     */
    public
    int StartPrinter() {
        this.getOutputName();
        this.OpenPrinter();
        this.OpenPage();
        this.m_bOpenPrinterFailed = false;

        return 0;
    } // ;;StartPrinter



    /**
     * Flushes pending text first so it reaches the device before the closing form feed and EXIT;
     * ClosePage and ClosePrinter each flush again after appending their sequences.
     */
    public
    void StopPrinter() {
        this.Flush();
        this.ClosePage();
        this.ClosePrinter();
    } // ;;StopPrinter.



    /**
     * Moves nLength chars from lpData into the print buffer and removes them from lpData, keeping
     * what follows. For example, lpData "ABCDE" with iStart 1 and nLength 2 appends "BC" and
     * leaves "ADE". The column counter is not advanced, and a non-positive length does nothing.
     * Always returns true.
     */
    public
    boolean PrintBuffer (
        final StringBuffer  lpData,
        final int           iStart,
        final int           nLength
        ) {

        boolean bOK = true;
        if (nLength > 0) {
            char[]arChar = new char[nLength];
            lpData.getChars(iStart, iStart+nLength, arChar, 0);
            this.m_PrintBuffer.append(arChar);
            // delete PrintBuffer form lpData ohne Substring zu verwenden
            int iTrailing = lpData.length() - (iStart+nLength);
            // The tail after the moved chars is saved before lpData is cut back to iStart, then
            // re-appended.
            if (iTrailing > 0)  {
                arChar = new char[iTrailing];
                lpData.getChars(iStart+nLength, lpData.length(), arChar, 0);
                lpData.setLength(iStart);
                lpData.append(arChar);
            }
            else {
                lpData.setLength(iStart);
            }
        }

        return bOK;
    } // ;;PrintBuffer.



    public
    void setCpi (
        double  dblCpi
        ) {

        // A zero or negative pitch is ignored so the previous value stays in effect for the later
        // column and width arithmetic.
        if (dblCpi > 0.0)  {
            this.m_dblCpi = dblCpi;
        }

    } // setCpi



    public
    boolean setLpi (
        final int   iLpi
        ) {

        // Converts lines per inch to a line pitch in 1/48 inch with RoundDiv; for example, 6 lpi
        // gives 8.
        int iLineDensity = RoundDiv(48, iLpi);
        this.setLineDensity (iLineDensity);

        return true;
    } // ;;setLpi.



    public
    void setLineDensity(
        double  dblLinedensity48    // 1/48Zoll
        ) {
        // A density of 0 falls back to 8/48 inch, i.e. 6 lines per inch.
        if (dblLinedensity48 == 0.0) {
            dblLinedensity48 = 8;
        }
        // The VMI value is added in 1/50 steps. With a density of 8 and VMI 100, the pitch becomes
        // 10/48 inch and the line size 10*30 = 300/1440.
        double dblVMIValue = this.m_iVMIValue/50.0;
        this.m_dblLineDensity48 = dblLinedensity48 + dblVMIValue;
        this.m_iLineSize1440 = (int) (this.m_dblLineDensity48 * 30.0);
    } // setLineDensity.



    public
    boolean setColumn (
        final int   nColumn
        ) {

        // Moves by the difference between the target and the current column. For example, with
        // left margin 1 at column 5, setColumn(10) prints 10+1-5 = 6 spaces.
        this.MoveColumns (nColumn + this.m_nLeftMargin - this.m_nEscColumn);

        return true;
    } // ;;setColumn.



    public
    boolean MoveColumns (
        int nColumns
        ) {

        // Forward moves print spaces through PrintChar, which advances the column. Backward moves
        // call BS, which flushes each time and stops moving once the column reaches 0. Zero does
        // nothing.
        if (nColumns > 0) {
            while (nColumns-- > 0) {
                this.PrintChar(' ');
            }
        }
        else {
            while (nColumns++ <0) {
                this.BS();
            }
        }

        return true;
    } // MoveColumns



    public
    boolean MoveLines (
        final int    nLines
        ) {

        boolean bOK;
        bOK = (this.m_nEscLine + nLines >= 1);
        int iLines = nLines;
        while (bOK && iLines-- > 0) {
            bOK = this.LF ();
        }
        return bOK;
    } // MoveLines



    public
    boolean Flush () {

        // Nothing is sent until print data has been received. The printer is opened on first use
        // here, and on failure the buffer is kept and false is returned.
        if (this.m_PrintBuffer.length() > 0 && this.m_bPrintDataReceived) {
            this.LoadFont();
            if (!this.checkOpenPrinter()) return false;
            if (!this.PrintText(this.m_PrintBuffer)) {
                return false;
            }
        }

        // Reached after a successful write, and also when nothing was sent because no print data
        // was received; in that case the buffered sequences are dropped.
        this.m_PrintBuffer.setLength(0);

        return true;
    } // ;;Flush.



    public
    boolean BS () {
        // Flushes first so the backspace starts a fresh buffer; at column 0 nothing is appended
        // and false is returned.
        this.Flush();
        if (this.m_nEscColumn > 0) {
            this.m_PrintBuffer.append('\b');
            this.m_nEscColumn--;
            return true;
        }
        return false;
    } // BS.



    public
    boolean CR () {
        // The CR is flushed before resetPageCursorX, so any left-offset MOVERIGHT it appends opens
        // the next buffer and goes out with the following flush.
        this.PrintSequence(51);      // CR
        this.Flush ();
        this.resetPageCursorX();
        return true;
    } // ;;CR.



    public
    boolean LF () {
        // The line counter is raised even if the flush fails; the method always returns true.
        this.PrintSequence(52);      // LF
        this.Flush ();
        this.m_nEscLine ++;
        return true;
    } // LF.



    public
    boolean FF () {

        // The FF-performed flag is set before flushing. The column is set directly to margin+1
        // without the left-offset MOVERIGHT that resetPageCursorX would add.
        this.PrintSequence(50);      // FF
        this.m_bFFPerformed = true;
        this.Flush();
        this.resetPageCursorY();
        m_nEscColumn = this.m_nLeftMargin + 1;

        return true;
    } // FF.



    public
    void SetVerticalMargins(
        final int   iTop,
        final int   iBottom
        ) {

        if (iTop > 0) {
            this.m_iTopMargin1440 = iTop + this.m_iTopOffset1440;
        }
        if (iBottom > 0) {
            this.m_iBottomMargin1440 = iBottom;
        }
        this.resetPageCursorY ();
        this.PrintSequence(61);      // Set Top Margin - per Programm

    } // SetVerticalMargins



    public
    void SetHorizontalMargins (
        final int   iLeft,
        final int   iRight
        ) {

        // Values of zero or less leave that side unchanged. With pitch 10, a left margin of 1440
        // becomes RoundDiv(14400, 1440) and a right margin of 11520 becomes 11520*10/1440 = 80 by
        // truncation. No sequence is sent here.
        if (iLeft > 0) {
            this.m_iLeftMargin1440  = iLeft;
            this.m_nLeftMargin = RoundDiv (this.m_iLeftMargin1440 * (int)this.m_dblCpi, 1440);
            if (this.m_nLeftMargin < 1) {
                this.m_nLeftMargin = 1;
            }
            this.m_iLeftMargin1440  = iLeft;
        }
        if (iRight > 0) {
            this.m_nRightMargin = iRight * (int)this.m_dblCpi / 1440;
            this.m_iRightMargin1440 = iRight;
        }

    } // SetHorizontalMargins



    public
    void SetPageLength (
        final int nMPL
        ) {

        // The value is stored even when it is not positive, but the PAGELENGTH entry is only sent
        // for positive lengths.
        this.m_nPageLength = nMPL;
        if (nMPL > 0) {
            this.PrintSequence(2);       // PAGELENGTH
        }

    } // SetPageLength



    public
    void WordUnderscore () {
        boolean bWordDelimiter = false;
        // Scans back from the end for the last char at or below a space. The post-decrement leaves
        // the index one before it, so adding 2 points at the word start: in "AB CD" the blank is
        // at 2 and the word starts at 3.
        int iPosition = this.m_PrintBuffer.length() - 1;
        while (iPosition >= 0 && !bWordDelimiter) {
            if (this.m_PrintBuffer.charAt(iPosition--) <= ' ')  {
                bWordDelimiter = true;
                iPosition += 2;
            }
        }
        // With no delimiter the whole buffer is the word. A trailing blank makes an empty word, so
        // only UL_ON and UL_OFF are appended.
        if (iPosition < 0) {
            bWordDelimiter = true;
            iPosition = 0;
        }
        if (bWordDelimiter) {
            int iWordLength = this.m_PrintBuffer.length() - iPosition;
            char[]pBuffer = new char [iWordLength];
            this.m_PrintBuffer.getChars(iPosition, iPosition+iWordLength, pBuffer, 0);
            // The word is cut from the buffer and re-appended between UL_ON and UL_OFF; the column
            // counter does not change.
            this.m_PrintBuffer.setLength(iPosition);

            this.setUnderline(true);
            StringBuffer sbChar = new StringBuffer();
            sbChar.append(pBuffer, 0, iWordLength);
            this.PrintBuffer(sbChar, 0, iWordLength);
            this.setUnderline(false);

        }

    } // WordUnderscore.



    public
    void SJMDo (
        final int iCurrentColumn
        ) {

        int iSpaceCount = 0;
        // Finds the last non-blank char of the buffer (iZeilenEnde), then walks back counting
        // spaces until a control char below ' ', whose next index is the line start.
        int iPosition   = this.m_PrintBuffer.length()-1;
        while (iPosition > 0) {
            if (this.m_PrintBuffer.charAt(iPosition--) > ' ')  {
                iPosition ++;
                break;
            }
        }

        int iZeilenEnde = iPosition;
        while (iPosition >= 0) {
            if (this.m_PrintBuffer.charAt(iPosition) == ' ') iSpaceCount ++;
            if (this.m_PrintBuffer.charAt(iPosition--) < ' ')  {
                iPosition += 2;
                break;
            }
        }
        if (iPosition < 0) iPosition = 0;
        int iZeilenStart = iPosition;


        // Leading blanks move the line start forward and are subtracted from the space count, so
        // only inner spaces receive extra width.
        for (iPosition=iZeilenStart; iPosition<iZeilenEnde; iPosition++)  {
            if (this.m_PrintBuffer.charAt(iPosition) <= ' ') iSpaceCount--;
            else break;
        }

        iZeilenStart = iPosition;
        int iLineLength = iZeilenEnde - iZeilenStart + 1;

        // Lines at column 3 or less, or without inner spaces, are not stretched.
        if ( iCurrentColumn > 3 && iSpaceCount > 0) {
            // Default-Werte
            int iLeftMargin         = this.m_nLeftMargin;
            // Counts the chars from the last non-blank to the buffer end, so a line without
            // trailing blanks gives 1.
            int iLineTrailingSpace  = this.m_PrintBuffer.length() - iZeilenEnde;

            // Freie Breite / 2
            int iLineLengthSoll720  = (this.m_iRightMargin1440 - this.m_iLeftMargin1440) / 2;
            // Wie viel haben wir schon ? ohne fuehrende Spaces !
            int iLineLengthIst720   = (iCurrentColumn-iLineTrailingSpace)*720/(int)this.m_dblCpi;
            // Wieviel Muss pro Space				// n720 / n Space
            int iMove720PerSpace    = (iLineLengthSoll720 - iLineLengthIst720) / iSpaceCount;
            // Target width is half the gap between the margins in 1/1440 inch, i.e. 1/720 units.
            // For example, with margins 1440 and 12960 it is 5760; at column 61, pitch 10 and
            // trailing 1 the text has 60*720/10 = 4320, so 9 spaces each get (5760-4320)/9 = 160.
            char[]pBuffer = new char [iLineLength];
            this.m_PrintBuffer.getChars(iPosition, iPosition+iLineLength, pBuffer, 0);
            // Cutting at the line start also drops blanks after the last non-blank; the line is
            // then rebuilt with a MOVERIGHT sequence after each space.
            this.m_PrintBuffer.setLength(iZeilenStart);

            for (int i=0; i<iLineLength; i++) {
                this.m_PrintBuffer.append(pBuffer[i]);
                if (pBuffer[i] == ' ') {
                    this.MoveRight720(iMove720PerSpace);
                }
            }
        }

        this.m_bFlush = true;

    } // SJMDo



    public
    void JTFDo (
        final int iCurrentColumn
        ) {

        int iSpaceCount = 0;
        int iPosition   = 0;
        int iZeilenEnde = this.m_PrintBuffer.length()-1;
        // Takes the whole buffer as one line from its first non-blank char to its last char.
        // Spaces are counted in that range, excluding the last char.
        for (iPosition=0; iPosition<iZeilenEnde; iPosition++)  {
            if (this.m_PrintBuffer.charAt(iPosition) <= ' ') continue;
            break;
        }

        int iZeilenStart = iPosition;
        int iLineLength = iZeilenEnde - iZeilenStart + 1;

        for (iPosition=iZeilenStart; iPosition<iZeilenEnde; iPosition++)  {
            if (this.m_PrintBuffer.charAt(iPosition) == ' ') iSpaceCount ++;
        }

        if ( iCurrentColumn > 3 && iSpaceCount > 0) {

            // Difference in 1/720 inch between the justification target and the current end. For
            // example, a target of 11520/2 = 5760, column 61 at pitch 10 (4320) and left margin
            // 1440/2 = 720 gives 720, and 8 spaces then get 90 each.
            int iDiff = (this.m_wJtfHorPos1440/2) - ( ((iCurrentColumn-1)*720/(int)this.m_dblCpi) + this.m_iLeftMargin1440/2);
            int iMove720PerSpace = iDiff / iSpaceCount;
            char[]pBuffer = new char [iLineLength];
            this.m_PrintBuffer.getChars(iZeilenStart, iZeilenStart + iLineLength, pBuffer, 0);
            this.m_PrintBuffer.setLength(iZeilenStart);

            // Each space is followed by a MOVERIGHT sequence carrying the per-space share.
            for (int i=0; i<iLineLength; i++) {
                this.m_PrintBuffer.append(pBuffer[i]);
                if (pBuffer[i] == ' ') {
                    this.MoveRight720(iMove720PerSpace);
                }
            }

        }

    } // JTFDo.



    public
    void MoveRight720(
        final int n720
        ) {

        // Stored before emitting because the MOVERIGHT entry reads this value through
        // getParameter. A value of 0 makes ReadSequence return null, so nothing is sent.
        this.m_iMoveRight720 = n720;
        this.PrintSequence(9);       // MOVERIGHT

    } // MoveRight720.



    public
    void MoveHalfRow(
        final int nHalfRow
        ) {

        // Positive values select the move-up entry; zero or negative values select move-down.
        if (nHalfRow > 0) {
            this.PrintSequence(53);     // Move Row up
        }
        else {
            this.PrintSequence(54);	// Move Row down
        }

    } // MoveHalfRow



    public
    void PrintSequence(
        final int   iFunction
        ) {

        String sSeqFunction = "";

        // Maps function codes to driver entry names. Codes not listed, as well as 8 and 62, map to
        // no name and append nothing. Code 12 sends LANDSCAPE for orientation 1 or 3 and PORTRAIT
        // otherwise.
        switch (iFunction) {
        case 1:     sSeqFunction = "PAGE_WIDTH" ;   break;
        case 2:     sSeqFunction = "PAGELENGTH" ;
            if (this.m_nPageLength == 0) return;
            break;
        case 3:     sSeqFunction = "CPI";           break;
        case 5:     sSeqFunction = "CODEPAGE";      break;
        case 7:     sSeqFunction = "LINEDENSITY";   break;
        case 8:     sSeqFunction = "";              break;
        case 9:     sSeqFunction = "MOVERIGHT";     break;
        case 11:    sSeqFunction = "LEFTMARGIN";    break;
        case 12:
            if (this.m_iCurrentOrientation != 1 && this.m_iCurrentOrientation != 3)
                    sSeqFunction="PORTRAIT"; else sSeqFunction="LANDSCAPE";
            break;

        case 15:    sSeqFunction = "DRAWER";        break;
        case 50:    sSeqFunction = "FF";            break;
        case 51:    sSeqFunction = "CR";            break;
        case 52:    sSeqFunction = "LF";            break;
        case 53:    sSeqFunction = "MOVEROWUP";     break;
        case 54:    sSeqFunction = "MOVEROWDOWN";   break;
        case 55:    sSeqFunction = "INIT";          break;
        case 57:    sSeqFunction = "UL_ON";         break;
        case 58:    sSeqFunction = "UL_OFF";        break;
        case 59:    sSeqFunction = "BOLD_ON";       break;
        case 60:    sSeqFunction = "BOLD_OFF";      break;
        case 61:    sSeqFunction = "TOPMARGIN";     break;
        case 62:    sSeqFunction = "";              break;
        case 63:    sSeqFunction = "NEWPAGE";       break;
        case 64:    sSeqFunction = "EXIT";          break;
        }

        // A name without a driver entry appends nothing, so an action the driver does not support
        // produces no output.
        if (sSeqFunction.length() > 0) {
            StringBuffer sb = this.ReadSequence(sSeqFunction);
            if (sb != null) {			// Ausgeben,wennEscSeq in PDF gefunden
                this.m_PrintBuffer.append(sb);
            }
        }

        // After INIT the horizontal cursor is reset, so the left-offset MOVERIGHT follows the init
        // sequence.
        if (iFunction == 55) {
            this.resetPageCursorX();
        }

    } // PrintSequence



    public
    void PrintSequence(
        final String    sSeqFunction
        ) {

        // Looks up a driver entry by name, without the PAGELENGTH and INIT special cases of the
        // numeric variant.
        if (sSeqFunction.length() > 0) {
            StringBuffer sb = this.ReadSequence(sSeqFunction);
            if (sb != null) {            // Ausgeben,wennEscSeq in PDF gefunden
                this.m_PrintBuffer.append(sb);
            }
        }

    } // PrintSequence



    public
    void setOrientation(
            final int iOrientation
        ) {

        // Only stored; it takes effect when code 12 is emitted.
        this.m_iCurrentOrientation = iOrientation;

    } // setOrientation



    private
    boolean checkOpenPrinter () {

        // The flag is set whatever StartPrinter achieved, so later calls only report the state
        // until ClosePrinter resets it.
        if ((this.myPrtOut == null || !this.bPrinterOpen) && !this.m_bOpenPrinterAlreadyChecked) {
            this.StartPrinter();
        }
        this.m_bOpenPrinterAlreadyChecked = true;

        return (this.myPrtOut != null && this.bPrinterOpen);

    } // checkOpenPrinter



    public
    boolean OpenPrinter () {
        if (this.myPrtOut == null) {
            // The PrtOut is created once and reused until ClosePrinter drops it; native mode and
            // output name are copied into it on every open.
            this.myPrtOut = new PrtOut (this.m_MainFrame, this.m_PrtInfo, this);
            if (this.myPrtOut == null) {
                System.out.println ("ESCCmd: OpenPrinter(): new PrtOut failed!");
                return false;
            }
        }

        this.myPrtOut.bPrintNative = this.m_bPrintNative;
        this.myPrtOut.sOutputName = this.m_OutputName;

        // The open flag is set before Open() is tried; an exception from Open() is only logged and
        // does not change the result.
        this.bPrinterOpen = true;

        try {
            if (this.bHexDump) {
                StringBuffer sbOutput = new StringBuffer("PRINTER OPEN:");
                this.FlushHexDump(sbOutput);
            }
            this.myPrtOut.Open();
        }
        catch (Exception e) {
            System.out.println ("ESCCMD: PrtOut.Open() failed!");
        }

        // One-Time-Aufgaben bei OPEN
        if (!this.m_bInitialized) {
            // Init und Drawer-Open Sequenzen ausgeben, abhaengig vom Druckertyp
            StringBuffer    sbSavedPrintBuffer = new StringBuffer("");
            // Pending text is moved aside so INIT and the optional DRAWER sequence are placed
            // ahead of it in the buffer.
            sbSavedPrintBuffer.append(this.m_PrintBuffer);
            this.m_PrintBuffer.setLength(0);

            this.PrintSequence(55);             // Init

            if ( this.m_iDrawer > 0 ) {
                this.PrintSequence(15); } 		// DrawerOpen    etc.
            this.m_PrintBuffer.append(sbSavedPrintBuffer);
            this.m_bInitialized = true;
        }
        // running  one-time-actions
        this.m_bFFPerformed = false;

        return true;
    } // ;;OpenPrinter.



    public
    boolean ClosePrinter () {
        // Does nothing and returns false unless a PrtOut exists and is marked open.
        if ((this.myPrtOut != null) && this.bPrinterOpen) {
            try {
                // EXIT is appended and flushed before Close() so it still reaches the device.
                this.PrintSequence(64);
                this.Flush ();
                this.myPrtOut.Close();
                if (this.m_iEmuType == 1 || this.m_bInitEveryJob) {
                    this.m_bInitialized = false;
                }
                this.bPrinterOpen = false;

                if (this.bHexDump) {
                    StringBuffer sbOutput = new StringBuffer("PRINTER CLOSE:");
                    this.FlushHexDump(sbOutput);
                }
            }
            catch(Exception e) {
                System.out.println ("myPrtOut: "+e);
            }
            CloseTraceFile();
            // Dropping the PrtOut and clearing the check flag lets the next Flush reopen the
            // printer through checkOpenPrinter.
            this.myPrtOut = null;
            this.m_bOpenPrinterAlreadyChecked = false;
            // In append mode output went to a temporary file, which is copied onto the real file
            // once the device is closed.
            if (this.bPrintToFile && this.bAppendFile) {
                this.AppendOutputFile();
            }
            return true;
        }
        return false;
    } // ;;ClosePrinter.



    public
    boolean OpenPage () {

        // Has no page setup of its own and always returns true.
        return true;
    } // OpenPage



    public
    void ClosePage () {
        // A form feed is sent only for a page with content and only when a feed at document end is
        // wanted; marking the page blank stops a second ClosePage from feeding again.
        if (!this.m_bBlankPage) {
            if (this.bFFAtDocumentEnd) {
                this.FF ();
                this.m_bBlankPage = true;
            }
        }
    } // ;;ClosePage.



    public
    void LoadFont() {

        // Sets the flag only; fonts come from the driver sequences.
        this.m_bValidFont = true;

    } // LoadFont



    public
    void setBold (
        final boolean   bBold
        ) {

        // Sends the driver's bold on or off entry.
        if (bBold) {
            this.PrintSequence(59);  // bold on
        } else {
            this.PrintSequence(60);  // bold off
        }

    } // ;;setBold.



    public
    void setUnderline(
        boolean bUnderline
        ) {

        // Sends the driver's underline on or off entry; the m_bUnderline field is not updated.
        if (bUnderline) {
            this.PrintSequence(57);  // Underline on
        } else {
            this.PrintSequence(58);  // Underline off
        }

    } // ;;setUnderline.



    public
    void PrintChar (
        final int   charAscii
        ) {

        // The cast keeps the low 16 bits. The column counter advanced here is what BS and
        // setColumn work against.
        this.m_PrintBuffer.append((char)charAscii);
        this.m_nEscColumn ++;

    } // ;;PrintChar.



    public
    boolean PrintText (
        final StringBuffer  sbBuffer
        ) {

        if (this.myPrtOut == null) {
            return false;
        }

        // Each char keeps only its low 8 bits, so char 0x141 is sent as byte 0x41.
        int len = sbBuffer.length();
        byte  []arBuffer  = new byte[len];

        int i;
        for (i=0; i<len; i++) {
            arBuffer[i] = (byte)(sbBuffer.charAt(i)&0xff);
        }

        try {
             // The response flag is raised before the write; a write exception is logged and
             // returns false.
             this.m_bResponsePending = true;
             this.myPrtOut.write(arBuffer);
        }
        catch(Exception e) {
            System.out.println("EscCmd: myPrtOut (write): "+e);
            return false;
        }

        // In hex-dump mode an OUTPUT marker line is traced, followed by the data through
        // OutputDump.
        if (this.bHexDump) {
            StringBuffer sbOutput = new StringBuffer("OUTPUT: ");
            this.FlushHexDump(sbOutput);
            this.OutputDump(sbBuffer);
        }

        return true;
    } // ;;PrintText.



    public
    void PrtoutSync() {

        // Without a PrtOut there is nothing to sync; exceptions from Sync() are ignored.
        if (this.myPrtOut == null) {
            return;
        }

        try {
            this.myPrtOut.Sync();
        }
        catch(Exception e) {
            ;
        }

    } // PrtoutSync



    public
    void setDefaultValues() {

        // Resets the per-job flags and reloads the driver table, which PrintSequence needs before
        // any entry can resolve.
        this.m_bBlankLine                 = true;
        this.m_bValidFont                 = false;

        this.m_CursorOffset.x                = 0;
        this.m_bUnderline                 = false;
        this.m_bOpenPrinterAlreadyChecked = false;
        this.LoadPrinterDriverData();

    } // setDefaultValues



    public
    void setPageOffsets(
        final int     iTopOffset1440,
        final int     iLeftOffset1440
        ) {

        // Zero leaves an offset unchanged. A new top offset also becomes the top margin, and the
        // left offset becomes the cursor offset sent by resetPageCursorX.
        if (iTopOffset1440 != 0) {
            this.m_iTopOffset1440   = iTopOffset1440;
            this.m_iTopMargin1440   = this.m_iTopOffset1440;
        }
        if (iLeftOffset1440 != 0) {
            this.m_iLeftOffset1440  = iLeftOffset1440;
            this.m_CursorOffset.x = this.m_iLeftOffset1440;
        }

    } // setPageOffsets



    public
    void resetPageCursorX() {

        // The offset is in 1/1440 inch and MOVERIGHT takes 1/720, so it is halved: an offset of
        // 360 sends MOVERIGHT 180.
        if (this.m_CursorOffset.x > 0) {
            this.MoveRight720 (this.m_CursorOffset.x/2);
        }
        this.m_nEscColumn = this.m_nLeftMargin +1;

     } // resetPageCursorX



    public
    void resetPageCursorY() {

        // Example: top margin 720 with line size 240 gives line 3. A margin made negative by the
        // printer's edge gives line 0, so a move down from the top is not refused.
        this.m_nEscLine = Math.max(0, this.m_iTopMargin1440 / this.m_iLineSize1440);

    } // resetPageCursorY



  // Parser
//------------------------------------------------------------------------------------------------------------------

    StringBuffer ReadSequence (
        final String    sFunction
        ) {

        // Builds the chars for one driver entry. A variable name with a positive value first tries
        // "NAME-value", e.g. CPI at 12 tries "CPI-12", and falls back to the plain entry. A
        // variable whose value is 0, such as MOVERIGHT 0 or FONT_ID, returns null. The entry is
        // then parsed token by token.
        StringBuffer	            retStringBuffer	= new StringBuffer();

        String      strSource;
        String      sResult;
        int         lenSource;

        int         nSource 	    = 0;
        int         newPosition	    = 0;
        int         iByte		    = 0;
        double      dblByte		    = 0;
        double      dblValue        = 0;

        int iID = this.FunctionNameToId(sFunction);
        if (iID > 0) {
            dblValue = this.getParameter(iID);
            if (dblValue > 0) {         // sub-Index verwenden
                // nach Konventionen in Printertreiber-PDF umsetzen
                // z.B. CPI 10 wird umgesetzt in CPI-10
                int iParameter = (int)(dblValue);
                // The value is truncated, so a pitch of 16.67 looks up "CPI-16".
                String subFunction = sFunction + "-" + iParameter;
                String subSource = this.getSeqFromPdf(subFunction);
                if (subSource != null) {                                // umgesetzter index gefunden
                    StringBuffer sbSeq = this.ReadSequence(subFunction);
                    if (sbSeq != null) {
                        return sbSeq;
                    }
                }
            }                       // ;;uebersetzen des Index
        }                           // ;;Index gesetzt
        // A negative variable value skips this return and the "-value" lookup, so the plain entry
        // is used.
        if (iID > 0 && dblValue == 0) {
            // Index gesetzt, aber umgesetzten Index nicht gefunden
            return null;
        }

        // Index nicht im PDF-Namen verwendet
        strSource = this.getSeqFromPdf(sFunction);
        if (strSource == null) {
            sResult = new String("Escape-Sequence not found in PDF-class: "+sFunction);
            return null;
        }

        lenSource = strSource.length();
        while (nSource < lenSource) {
            newPosition = this.SkipWhiteSpace (strSource, nSource);
            nSource = newPosition;
            // A ';' or '#' ends the entry, so the rest of the line can carry remarks.
            if (nSource >= lenSource || strSource.charAt(nSource) == ';' ||
                strSource.charAt(nSource) == '#') {     // Comment through
                break;                                  // .. end of String
            }
            // When getHexByte accepts the text at this position, two chars are consumed and one
            // char with that value is appended.
            if ((iByte = this.getHexByte(strSource, nSource)) >= 0) {
                retStringBuffer.append((char)iByte);
                nSource += 2;
            }
            else if (strSource.charAt(nSource) == '"') {// beginnt Klartext-Text?
                nSource ++;                         // schluckt die Anfuehrungszeichen
                while (nSource < lenSource) {
                    if (strSource.charAt(nSource) == '"') {
                        nSource ++;         // schluckt abschliessende Anfuehrungszeichen
                        break;
                    }
                    retStringBuffer.append(strSource.charAt(nSource));
                    nSource ++;
                }
            }
            else if (strSource.charAt(nSource) == '[') {
                nSource ++;  //ExtractGroup [..],  Nested Brackets
                // A bracketed name is expanded recursively as another entry. The index then skips
                // the name and its closing bracket, and an empty or unmatched section ends the
                // parse.
                String sSection = this.getStrBetweenBrackets (strSource, nSource, '[');
                if (sSection.length() > 0) {
                    StringBuffer sbSeq = this.ReadSequence (sSection);
                    if (sbSeq != null) {            // Ausgeben,wenn Esc-Seq in PDF gefunden
                        retStringBuffer.append(sbSeq);
                    }
                    nSource += sSection.length() +1 ;
                }
                else {
                    break;
                }
            }
            else {						// Format-TextWert [N..=Nat/R=Rechts,]  byte(0..255),
                boolean bRound = true;
                // "TextRnd" is tried before "Text" because Token matches prefixes, so "Text" would
                // also match the start of "TextRnd". The same holds for "ByteDez" and "Byte"
                // below.
                newPosition = this.Token (strSource, nSource, "TextRnd");
                if (newPosition < 0) {
                    newPosition = this.Token (strSource, nSource, "Text");
                    bRound = false;
                }

                if (newPosition >= 0) {		// Text beginnt
                    nSource = newPosition;
                    if ((newPosition = this.Token (strSource, nSource, "(")) >= 0) {
                        nSource = newPosition;
                        String sText = this.getStrBetweenBrackets (strSource, nSource, '(');
                        if (sText.length() > 0) {
                            // The bracket content is evaluated as an expression. TextRnd truncates
                            // it to an int, so 10.7 gives "10", while Text keeps the double text,
                            // so 10 gives "10.0".
                            dblByte = this.getPDFByteValue (sText);
                            String sRet;
                            if (bRound) {
                                iByte = (int)dblByte;           // round down fractional part
                                sRet = "" + iByte;              // table entry w/ int value
                            }
                            else {
                                sRet = "" + dblByte;            // table enrty with double value
                            }
                            // The text is cut to 5 chars, so 12.345678 becomes "12.34".
                            if (sRet.length() > 5) {
                                sRet = sRet.substring(0,5);
                            }
                            retStringBuffer.append(sRet);
                            nSource += sText.length()+1;
                        }
                        // The index skips the expression and its closing parenthesis. A Text token
                        // without "(" reaches the break below and ends the parse.
                        continue;
                    }
                }
                else {          // Byte or ByteDez gefordert?
                    boolean bByteDez = false;
                    newPosition = this.Token (strSource, nSource, "ByteDez");
                    if (newPosition >= 0) {
                        bByteDez = true;
                    }
                    else {
                        newPosition = this.Token (strSource, nSource, "Byte");
                    }
                    if (newPosition >= 0) {		// ByteTokenNr. gefunden
                        nSource = newPosition;
                        if ((newPosition = this.Token (strSource, nSource, "(")) >= 0) {
                            nSource = newPosition;
                            String sText = this.getStrBetweenBrackets (strSource, nSource, '(');
                            if (sText.length() > 0) {
                                dblByte = this.getPDFByteValue (sText);
                                if (bByteDez) {
                                    // ByteDez appends the value itself as one char, truncated
                                    // toward zero, so 27.0 appends char 27. Byte appends its
                                    // decimal text instead.
                                    retStringBuffer.append((char)dblByte);
                                }
                                 else {
                                    String sRet = "" + dblByte;
                                    if (sRet.length() > 5) {
                                        sRet = sRet.substring(0,5);
                                    }
                                    retStringBuffer.append(sRet);
                                }
                                nSource += sText.length()+1;
                            }
                            continue;
                        }
                    }
                    else {                      // Esc-Funktionseintrag als direkter Text
                        // An entry that starts with no known token is copied raw up to a quote or
                        // its end. The method returns there, ignoring anything after the quote.
                        newPosition = this.SkipWhiteSpace(strSource, nSource);
                        nSource = newPosition;
                        if (nSource < lenSource) {
                            while (nSource < lenSource) {
                                if (strSource.charAt(nSource) == '"') {
                                    nSource ++;     //Umfasste " schlucken
                                    return (retStringBuffer);
                                }
                                retStringBuffer.append(strSource.charAt(nSource));		// Uebernahme in AusgabeBuffer ohne Conv
                                nSource ++;
                            }
                            return (retStringBuffer);
                        }
                    }
                }
                // Reached when a Text or Byte token lacks its parenthesis; parsing stops with what
                // has been built so far.
                break;
            }
         }

        return retStringBuffer;
    } // ;;ReadSequence



    /**
     * Returns the text after an opening bracket up to its matching close, counting nested pairs.
     * For example, from just after the first '(' of "(A(B)C)D" it returns "A(B)C". An unmatched
     * bracket yields an empty string.
     */
    String getStrBetweenBrackets(
        final String    sSource,
        final int       iStart,
        final char      cOpenBracket
        ) {

        int         iOpenBracketCount       = 1;
        int         iIndex                  = iStart;
        char        cCloseBracket           = '#';

        if (cOpenBracket == '(') cCloseBracket = ')';
        if (cOpenBracket == '[') cCloseBracket = ']';

        int iLen = sSource.length();
        StringBuffer sbText = new StringBuffer();
        while (iOpenBracketCount > 0 && iIndex < iLen) {
            if(sSource.charAt(iIndex) == cOpenBracket)  {
                iOpenBracketCount ++;
            }
            if(sSource.charAt(iIndex) == cCloseBracket) {
                iOpenBracketCount --;
            }
            // When the count drops to 0 the index is not advanced, so it stays on the closing
            // bracket that the check below looks at.
            if (iOpenBracketCount > 0)  {
                sbText.append(sSource.charAt(iIndex++));
            }
         }

        // cOpenBracket braucht einen passenden cCloseBracket ,
        // wenn keiner gefunden, zurueck mit Leerstring
        if (sbText.length()>0 && (iIndex >= iLen || sSource.charAt(iIndex) != cCloseBracket)) {
            sbText.setLength(0);
        }

        return new String(sbText);

    } // ;;getStrBetweenBrackets



    /**
     * Evaluates an arithmetic expression over numbers and variable names. The first parenthesised
     * group is replaced by its computed value, and this repeats until no '(' remains; the final
     * pass gives the result. For example, "2*(3+4)" becomes "2*7.0" and then 14.0.
     */
    double getPDFByteValue(
        final String    sText
        ) {

        double          dblResult   = 0;
        String          sExpression;
        String          sReturn;
        int             iBracketPos = 0;
        boolean         bSearchBrackets = true;
        String          sBracket = sText;

        while (bSearchBrackets) {
            this.indexPolNot = 0;
            iBracketPos = sBracket.indexOf('(');                // Klammer erkannt
            if (iBracketPos >= 0) {                             // dann Klammer ausrechnen
                sReturn = this.getBracketString(sBracket, iBracketPos +1);
                sExpression = sReturn;
            }
            else {      // keine weiteren Klammern
                sExpression = sBracket;
                sReturn     = null;
                bSearchBrackets = false;
            }
            // Each CalculateExpression call folds one operator into the stack and replaces its
            // operands by the marker "X", and a lone operand by "X". It runs until only "X" is
            // left.
            while (!sExpression.equals("X")) {
                sExpression = this.CalculateExpression(sExpression);
            }
            dblResult = this.CalculateRevPolNot ();             // Berechnung

            sExpression = "" + dblResult;
            if (sReturn != null) {      // wenn Klammern vorhanden/ bearbeitet, Teilergebnis in String zurueckschreiben
                String sPart1 = sBracket.substring(0, iBracketPos);
                // The +2 skips both parentheses around the group, which assumes the group had its
                // closing ')'.
                String sPart2 = sBracket.substring(iBracketPos + sReturn.length() + 2);
                sBracket = sPart1 + sExpression + sPart2;       // Teilergebnis eingefuegt
            }
        }

        return dblResult;

    } // ;;getPDFByteValue



    /**
     * Like getStrBetweenBrackets for '(' but without the match check, so an unclosed group returns
     * the rest of the text.
     */
    String getBracketString (
        final String    strSource,
        final int       iStartpos
        ) {

        int         iOpenBracketCount = 1;
        int         lenSource         = strSource.length();
        StringBuffer sbText           = new StringBuffer();
        int         iIndex            = iStartpos;

        while (iOpenBracketCount > 0 && iIndex < lenSource) {
            if(strSource.charAt(iIndex) == '(') {
                iOpenBracketCount ++;
            }
            if(strSource.charAt(iIndex) == ')') {
                iOpenBracketCount --;
            }
            if (iOpenBracketCount > 0) {
                sbText.append(strSource.charAt(iIndex++));
            }
        }

        return new String(sbText);

    } // ;;getBracketString



    /**
     * Walks the stack in order, collecting operators and operands. Whenever two operands are held
     * it applies the most recently collected operator and keeps the result as the first operand.
     * For example, [+, 3, 4] gives 7. Division by zero gives 0.
     */
    double CalculateRevPolNot () {

        double[] dblArOperator      = new double[10];
        double[] dblArOperand       = new double[5];
        double   dblResult          = 0.0;
        int      iOperatorIndex     = 0;
        int      iOperandenIndex    = 0;
        int      i;
        for (i=0; i<(this.indexPolNot); i++)  {
            double dblOperation = this.arRevPolNot[0][i];
            if (dblOperation == 1)  {
                dblArOperator[iOperatorIndex++] = this.arRevPolNot[1][i];
            }
            if (dblOperation != 1)  {
               dblArOperand[iOperandenIndex++] = this.arRevPolNot[1][i];
            }

            if (iOperandenIndex > 1) {
                iOperatorIndex--;
                switch ((int)dblArOperator[iOperatorIndex]) {
                    case 1:     dblResult = dblArOperand[0] + dblArOperand[1];  break;
                    case 2:     dblResult = dblArOperand[0] - dblArOperand[1];  break;
                    case 3:     dblResult = dblArOperand[0] * dblArOperand[1];  break;
                    case 4:
                        if (dblArOperand[1] != 0) {
                            dblResult = dblArOperand[0] / dblArOperand[1];
                        }
                        else{
                            dblResult = 0.0;
                        }
                        break;
                    }
                dblArOperand[0] = dblResult;
                iOperandenIndex = 1;
            }
        }
        return dblResult;
    } // ;;CalculateRevPolNot



    String CalculateExpression (
        final String sExpression
        ) {

        // Folds one operator step into arRevPolNot and returns the expression with that step
        // replaced by "X". '*' is chosen first, then '/', '+' and '-'. An operator at index 0
        // counts as a sign, so "-5" is a single operand.
        int     iPos, iPosLeft, iPosRight, iPosStart, iPosEnd;
        double  dblOperand;
        String  sOperand;
        String  sResultExpression = sExpression;

        // Each step writes its operator to slot 0, so earlier entries are first moved up one slot.
        if (this.indexPolNot > 0) {      // Stack fuer Com-Not Operanden Aufbereiten
            this.ShiftArrayRevPolNot ();
        }
        this.arRevPolNot[0][0] = 1;
        this.arRevPolNot[1][0] = 3;                   //  Mul '*'
        iPos = this.FindOperator (sExpression, 3);    //  Mul '*'
        if (iPos < 0) {
            this.arRevPolNot[1][0] = 4;
            iPos = this.FindOperator (sExpression, 4);   //  Div '/'
        }

        if (iPos < 0) {
            this.arRevPolNot[1][0] = 1;
            iPos = this.FindOperator (sExpression, 1);     //  Add '+'
        }

        if (iPos < 0) {
            this.arRevPolNot[1][0] = 2;
            iPos = this.FindOperator (sExpression, 2);    //  Sub '-'
        }

        // Counts the operator slot just written.
        this.indexPolNot ++;
        if (iPos < 0) {    // Fall: Nur Ein Operand
            // Konstante oder Variable ?
            int iID = this.FunctionNameToId (sExpression);
            // A lone variable or constant is encoded as "value + 0", so CalculateRevPolNot still
            // sees two operands and returns its value.
            if (iID > 0) {
                dblOperand = this.getParameter (iID);
            }
            else {
                // Text that is neither a variable name nor a number counts as 0.
                try {
                    dblOperand = new Double (sExpression).doubleValue();
                }
                catch (NumberFormatException e) {
                    dblOperand = 0;
                }
            }
            this.arRevPolNot[0][0] = 1;
            this.arRevPolNot[1][0] = 1;           //  Add '+'
            // Variable or constant
            this.arRevPolNot[0][this.indexPolNot] = 2;
            this.arRevPolNot[1][this.indexPolNot] = dblOperand;
            this.indexPolNot ++;
            // Konstante 0
            this.arRevPolNot[0][this.indexPolNot] = 2;
            this.arRevPolNot[1][this.indexPolNot] = 0;
            this.indexPolNot ++;

            sResultExpression = "X";
        }
        else {
            // bis vor Operator
            iPosLeft = this.getLeftPosOperand (sExpression, iPos);
            iPosStart = iPosLeft;
            sOperand = sExpression.substring(iPosLeft, iPos+1);
            sOperand = sOperand.trim();
            // An operand containing "X" is a result already on the stack, so nothing is pushed for
            // it.
            if (sOperand.indexOf("X") == -1) {
                // kein 'X' ,kein vorher aufgeloestes Zwischenergebnis
                // Konstante oder Variable ?
                int iID = this.FunctionNameToId (sOperand);
                if (iID > 0) {
                    dblOperand = this.getParameter (iID);
                }
                else {
                    try {
                        dblOperand = new Double (sOperand).doubleValue();
                    }
                    catch (NumberFormatException e) {
                        dblOperand = 0;
                    }
                }
                // After the first step the stack is shifted again so the new left operand sits in
                // slot 1, directly after this step's operator.
                if (this.indexPolNot > 1) {
                    this.ShiftArrayRevPolNot ();
                }
                this.arRevPolNot[0][1] = 2;
                this.arRevPolNot[1][1] = dblOperand;
                this.indexPolNot ++;
            }
            // bis nach Operator
            iPosLeft = iPos + 1;
            iPosRight = this.getRightPosOperand (sExpression, iPosLeft);
            iPosEnd = iPosRight;
            // The right operand starts after the operator char and ends at the next blank or
            // operator.
            sOperand = sExpression.substring(iPosLeft+1, iPosRight);
            sOperand = sOperand.trim();
            if (sOperand.indexOf("X") == -1) {
                // kein 'X' ,kein vorher aufgeloestes Zwischenergebnis
                int iID = this.FunctionNameToId (sOperand);
                if (iID > 0) {
                    dblOperand = this.getParameter (iID);
                }
                else {
                    try {
                        dblOperand = new Double (sOperand.trim()).doubleValue();
                    }
                    catch (NumberFormatException e) {
                        dblOperand = 0;
                    }
                }
                this.arRevPolNot[0][this.indexPolNot] = 2;
                this.arRevPolNot[1][this.indexPolNot] = dblOperand;
                this.indexPolNot ++;
            }

            // The span from the left operand to the right operand is replaced by "X" for the next
            // pass.
            sResultExpression = sExpression.substring (0, iPosStart);
            sResultExpression = sResultExpression + "X ";
            sResultExpression = sResultExpression + sExpression.substring(iPosEnd);
        }

        return sResultExpression.trim();

    } // ;;CalculateExpression



    void ShiftArrayRevPolNot() {

        // Moves slots 0..indexPolNot up by one, freeing slot 0. The row has 22 slots, so
        // indexPolNot must stay below 21 here or the write goes out of bounds.
        for (int i=this.indexPolNot; i>=0; i--) {
            this.arRevPolNot[0][i+1] = this.arRevPolNot[0][i];
            this.arRevPolNot[1][i+1] = this.arRevPolNot[1][i];
        }

    } // ;;ShiftArrayRevPolNot



    /**
     * Returns the operator's index minus one, so -2 means not found. Callers treat any result
     * below 0 as absent, so an operator at index 0 is a sign, not an operator.
     */
    int FindOperator (
        final String    sExpression,
        final double    OperatorType
        ) {

        int iRet = -1;
        char cChar = '~';       // invalid oparator, not expected in print area
        // Operator codes match row 1 of arRevPolNot and CalculateRevPolNot: 1 '+', 2 '-', 3 '*', 4
        // '/'.
        switch ((int)OperatorType) {
            case 1:
                cChar = '+';
                break;
            case 2:
                cChar = '-';
                break;
            case 3:
                cChar = '*';
                break;
            case 4:
                cChar = '/';
                break;
            default:
                break;
        }

        iRet = sExpression.indexOf(cChar);

        return (iRet -1);       // Operator wegrechnen

    } // ;;FindOperator



    int getLeftPosOperand (
        final String    sExpression,
        int     iCurrentPos
        ) {

        // Skips blanks left of the position, then walks left over non-blank chars. The result is
        // the blank before the operand, or 0. For example, in "10 * 4" with position 2 it returns
        // 0 and the operand is "10".
        while (--iCurrentPos > 0 && sExpression.charAt(iCurrentPos) == ' ') {
            ;
        }
        while (--iCurrentPos >= 0 && sExpression.charAt(iCurrentPos) > ' ') {
            ;
        }
        if (iCurrentPos < 0) iCurrentPos = 0;

        return iCurrentPos;

    } // ;;getLeftPosOperand



    int getRightPosOperand (
        final String    sExpression,
        int     iCurrentPos
        ) {

        int     iLength   = sExpression.length();
        char    cChar;

        // Skips blanks after the operator, then stops at the next blank or operator char. The
        // operand's first char is not tested, so in "3 * -2" the right operand is "-2".
        while (++iCurrentPos < iLength && sExpression.charAt(iCurrentPos) == ' ') {
            ;
        }
        while (++iCurrentPos < iLength) {
            cChar = sExpression.charAt(iCurrentPos);
            if (cChar <= ' ' || cChar == '*' || cChar == '/' ||cChar == '+' ||cChar == '-') {
                    break;
                }
        }

        return iCurrentPos;

    } // ;;getRightPosOperand



    public
    String getSeqFromPdf(
        final String    sFunction
        ) {

        try {
            // An entry that is missing or empty returns null, like a missing table, so callers
            // treat both as "no sequence".
            if (this.propsEscSeq == null) return null;
            String sSeq = this.propsEscSeq.getProperty(sFunction, "");
            if (sSeq.length() == 0) sSeq = null;
            return sSeq;
        }
        catch (Exception e) {
            System.out.println ("Printer-Pdf file not found Exception: "+e);
        }

        return null;

    } // ;;getSeqFromPdf



    private
    void LoadPrinterDriverData() {

        String  sPdfName    = null;
        byte [] byarEscSeq  = null;

        try {
            // The resource name is the driver name without its extension plus ".gif", under
            // /hob/comm/prt/; for example, "LQ.PDF" loads "/hob/comm/prt/LQ.gif". A name starting
            // with '.' is used whole.
            int pos = this.sPrinterDriver.indexOf('.');
            if (pos > 0) {
                sPdfName = "/hob/comm/prt/" + this.sPrinterDriver.substring (0,pos) + ".gif";
            }
            else {
                sPdfName = "/hob/comm/prt/" + this.sPrinterDriver + ".gif";
            }
            // The bytes are parsed as a Properties table. If the resource is missing or fails to
            // load, the table loaded before is kept.
            byarEscSeq = CHM.getResourceAsByte (getClass(), sPdfName);
            if (byarEscSeq != null) {
                ByteArrayInputStream byips = new ByteArrayInputStream(byarEscSeq);
                this.propsEscSeq = new Properties();
                this.propsEscSeq.load(byips);
                byips.close();
            }
            else {
                System.out.println ("Printer-Pdf file not found: "+ sPdfName);
            }
        }
        catch (Exception e) {
            System.out.println ("Printer-Pdf file not found: "+ sPdfName + " Exception: "+e);
        }

    } // ;;LoadPrinterDriverData



    public
    int[] getEBCDICListFromPdf () {

        int[] iEBCDICList = null;
        int[] iList       = null;
        int   iCount      = 0;
        int   i;

        if (this.propsEscSeq != null) {
            // Collects keys of the form "EBCDIC-xx" whose hex suffix is above 0, e.g. "EBCDIC-4A"
            // gives 74. Returns null when there is no table or it is empty.
            iCount = this.propsEscSeq.size();
        }
        if (iCount > 0) {
            // EBCDIC Mapping aus PDF lesen
            iList = new int[iCount];
            iCount = 0;
            Enumeration e = this.propsEscSeq.propertyNames();
            while (e.hasMoreElements()) {
                String sKey = (String)e.nextElement();
                int iPos = sKey.indexOf ("EBCDIC-");
                if (iPos == 0) {
                    String sEBCDICValue = sKey.substring(7);
                    if (sEBCDICValue == null) {
                        System.out.println ("invalid EBCDIC entry in Printer Driver: "+sKey);
                        continue;
                    }
                    // A suffix that is not hex throws NumberFormatException out of this method.
                    int iEBCDICValue = Integer.parseInt(sEBCDICValue, 16);      // EBCDIC charagter in hex
                    if (iEBCDICValue > 0) {
                        iList[iCount++] = iEBCDICValue;
                    }
                    else {
                        System.out.println ("invalid EBCDIC entry in Printer Driver: "+sKey);
                        continue;
                    }
                }
            }
            // The list is sized for every property and then copied into an array of exactly the
            // matched count.
            iEBCDICList = new int[iCount];
            for (i=0; i<iCount; i++) {
                iEBCDICList[i] = iList[i];
            }
        }
        return iEBCDICList;

    } // getEBCDICListFromPdf



  // diverse
//------------------------------------------------------------------------------------------------------------------

    private
    int Token (
        final String    sSource,
        int     nSource,
        final String    sToken
        ) {

        // Skips whitespace, then matches the token as a case-insensitive prefix. Returns the index
        // after it, or -1 when it does not match or the text is too short.
        int newPosition = 0;
        int lenToken = sToken.length();
        int lenSource = sSource.length();

        newPosition = this.SkipWhiteSpace(sSource, nSource);
        nSource = newPosition;
        if (lenSource - nSource >= lenToken && sSource.regionMatches (true, nSource,sToken, 0, lenToken)) {
            nSource += lenToken;
        }
        else  return -1;

        return nSource;
    } // ;;Token



    private
    int SkipWhiteSpace (
        final String	sStr,
        int     currentPos
        ) {

        int		iSpaceCount = 0;
        char	currentChar;

        // Returns the index of the first char above ' ', or the text length.
        while (currentPos < sStr.length()) {
            currentChar = sStr.charAt(currentPos);
            if (currentChar > ' ')  break;
            if (currentChar == '\t') iSpaceCount += 4;
            else                     iSpaceCount += 1;
            currentPos ++;
        }

        return currentPos;

    } // ;;SkipWhiteSpace



	private
    double getParameter (
        final int   iParameter
        ) {

        // The sign is cleared for every variable except MOVEVERT720.
        this.m_sSign = "";
        // Returns the current value of a variable id. LPI is 48 divided by the truncated density,
        // so 8 gives 6. TOPMARGIN rounds to the nearest line: (1080+120)/240 = 5. Ids 7 and 11 and
        // unknown ids give 0, which makes ReadSequence drop entries named after them.
        switch (iParameter) {
            case 1:  return this.m_nPageWidth;      // PAGE_WIDTH
            case 2:  return this.m_nPageLength;     // PAGELENGTH

            case 3:  return this.m_dblCpi;          // CPI
            case 4:  return 48/(int)this.m_dblLineDensity48; // LPI
            case 5:  return this.m_iCodePage;           // CODEPAGE
            case 6:  return this.m_dblLineDensity48;    // LINEDENSITY (1/48 Zoll)
            case 8:  return this.m_iMoveRight720;       // MOVERIGHT (1/720 Zoll)
            case 9:  return this.m_nRightMargin;    // RIGHTMARGIN
            case 10: return this.m_nLeftMargin;     // LEFTMARGIN
            case 12: return this.m_iTopMargin1440 > 0 ? (this.m_iTopMargin1440 + this.m_iLineSize1440 /2) / this.m_iLineSize1440 : 0; // TOPMARGIN (Zeilenabstand)
            case 13: return this.m_iTopMargin1440;      // TOPMARGIN1440 (1/1440 Zoll)
            case 14:  // MOVEVERT720, mit Vorzeichen
                this.m_sSign = "+";
                if (this.m_iMoveVert720 < 0) this.m_sSign = "-";
                return this.m_iMoveVert720;
            case 15: return this.m_iDrawer;             // Pin1/3/4
            case 16: return this.m_iHMIValue;           // HMI
            default: return 0;
        }

    } // getParameter



    private
    int FunctionNameToId (
        final String strText
        ) {

        // Matching is an exact, case-insensitive comparison under the English locale; 0 means the
        // text is not a variable.
        String sText = strText.toUpperCase(Locale.ENGLISH);
        for (int i=0; i<arEscVariable.length; i++) {
            if (arEscVariable[i].compareTo(sText) == 0) return i;
        }

        return 0;

    } // ;;FunctionNameToId



    void getOutputName() {

        // Output goes to the printer port, or to the file name. A '#' run after the first char
        // asks for numbering. In append mode without numbering, output goes to tmpOutput.prn in
        // the same '\\'-separated directory, and the real name is kept for AppendOutputFile.
        if (!this.bPrintToFile) {
            this.m_OutputName = this.sPrinterPort;
        }
        else {
            this.m_OutputName = this.sFilename;
            if (this.bFileNumbering) {
                int posStart = this.sFilename.indexOf('#');
                if (posStart > 0) {
                    int posEnd   = this.sFilename.lastIndexOf('#');
                    this.m_OutputName = this.getNumberedFilename(this.sFilename, posStart, posEnd);
                }
            }
            if (!this.bFileNumbering && this.bAppendFile) {
                this.m_OutputNameSave = this.m_OutputName;
                int posEnd = this.sFilename.lastIndexOf('\\');
                if (posEnd > 0) {
                    this.m_OutputName = this.m_OutputNameSave.substring(0, posEnd + 1);
                    this.m_OutputName = this.m_OutputName + "tmpOutput.prn";
                }
                else {
                    this.m_OutputName = "tmpOutput.prn";
                }
            }
        }

    } // getOutputName



    String getNumberedFilename (
        final String sFilename,
        final int    posStart,
        final int    posEnd
        ) {

        DecimalFormat   df;
        FileReader      f;
        String          sNumber;
        int             i;
        int             maxCount;
        boolean         bBreakFlag  = false;
        String          sTestFile   = sFilename;

        // The '#' span sets the width: one sign tries up to 9 numbers, two try up to 99 without
        // zero padding ("##"), and three or more try up to 999 padded to 3 digits.
        if (posEnd >= posStart) {
            switch (posEnd - posStart) {
                case 0: df=new DecimalFormat("#");      // 1 digit
                        maxCount = 9;
                        break;
                case 1: df=new DecimalFormat("##");     // 2 digits
                        maxCount = 99;
                        break;
                default: df=new DecimalFormat("000");   // 3 digits
                        maxCount = 999;
                        break;
            }
            String sPart1 = sFilename.substring (0, posStart);
            String sPart2 = sFilename.substring (posEnd+1);
            // Returns the first numbered name that cannot be opened for reading, e.g. "job##.prn"
            // with job0 and job1 present gives "job2.prn". If every tried name exists, the last
            // one tried is returned.
            for (i=0; i<maxCount && !bBreakFlag; i++) {
                sNumber = df.format(i);
                sTestFile = sPart1 + sNumber + sPart2;
                try {
                    f = new FileReader(sTestFile);
                    f.close();
                }
                catch (FileNotFoundException e) {
                    bBreakFlag = true;
                }
                catch (IOException e) {
                    ;
                }
            }
        }

        return sTestFile;

    } // ;;getNumberedFilename



    void AppendOutputFile() {

        // append temporary output file to spool file
        // Copies line by line, so line ends become the platform newline and a final newline is
        // always written. The temp file is deleted only if copying succeeds.
        try (BufferedReader  inData  = new BufferedReader(new FileReader(this.m_OutputName));
             BufferedWriter  outData = new BufferedWriter(new FileWriter(this.m_OutputNameSave, true))) {
            String sCurrentLine = inData.readLine();
            while (sCurrentLine != null) {
                int iLineLen = sCurrentLine.length();
                if (iLineLen > 0) {
                    outData.write(sCurrentLine, 0, iLineLen);
                }
                // Empty lines still get their newline, so blank lines are kept.
                outData.newLine();
                sCurrentLine = inData.readLine();
            }
            outData.flush();
            // Both streams are closed before the delete so the temporary file is no longer held
            // open.
            outData.close();
            inData.close();
            File f = new File(this.m_OutputName);
            f.delete();
        }
        catch (IOException e) {
            System.out.println("EscCmd: AppendOutputFile: "+e);
        }

    } // ;;AppendOutputFile



    public
    void FlushHexDump(
        final StringBuffer sbInput
        ) {

        // The line end is CR LF, appended after each trace entry.
        byte []NLByte = new byte[2];
        NLByte[0] = 13;
        NLByte[1] = 10;
        String sNL = new String(NLByte);

        try {
            // Non-empty input opens the trace file if needed and writes a tab-indented line. Empty
            // input skips that check and writes only the line end.
            if (sbInput.length() > 0)  {
                if (!checkOpenTraceFile ())  {
                    return;
                }
                String sBuffer = "\t" + sbInput;
                this.TraceWriter.write(sBuffer, 0, sBuffer.length());
            }
            this.TraceWriter.write(sNL, 0, sNL.length());
        }
        catch  (Exception e) {
            System.out.println("TraceWriter: "+e);
        }

    } // ;;FlushHexDump


} // end class ESCCmd
