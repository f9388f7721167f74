/*
 * Interprets a stream of host print bytes and turns it into calls on pDest, keeping cursor line
 * and column, margins, tab stops, justification and page state in step with what is sent. Print
 * moves each input chunk through a ten-byte look-ahead window and calls PrintChar once per byte.
 * PrintChar either handles an ordinary byte through PrintHostChar or gives it to the multi-byte
 * function in progress, recorded in m_Function and m_FunctionState. m_nFunctionLength counts down
 * the bytes left in that function, and ordinary handling (function 15) resumes when the function
 * ends. Line ends, page ejects and EndBracket close out justification and pages, and each Print
 * call ends by answering the host.
 */
package hob.comm.a;

import hob.comm.PrtOut;
import hob.te.Soul;

import java.util.Locale;

public class PrtSCS extends PrintAbstract {

    /**
     * Codes read through pDest.getEBCDICListFromPdf in the constructor. A printable byte found
     * here sends a named sequence instead of a character. When the field is null, the lookup is
     * skipped.
     */
    protected int[] m_arSubstEBCDIC = null;

    /**
     * Set when an STO command starts. While it is true, PageOrientation does nothing. SEA or the
     * STO value 0xFFFF clears it.
     */
    private boolean m_STO_ACTIVE;

    /**
     * Chooses how NonPrintables treats bytes below 0x40 that have no case of their own. True
     * prints the substitute character silently; false also raises a sense code and a message. SGEA
     * sets it.
     */
    private boolean m_bPrintSubstituteGraphic;
    /**
     * Substitute character from SGEA. It goes through EBCDIC_Char, so it is translated like any
     * host byte.
     */
    private byte m_bySubstituteGraphicChar;
    /**
     * First parameter byte of STAB, kept as received.
     */
    private byte m_byFixedTab;
    /**
     * When true, a printable byte or a relative column move that would pass m_nPageWidth first
     * forces NL. It is turned on for PRT_EMUTYPE 1 and by a short SHF, and turned off by the
     * page-length part of SPPS.
     */
    private boolean m_bAutoNewline;
    /**
     * SJM mode, 0 or 1. Only 1 lets CR, LF and FF call pDest.SJMDo. Out-of-range parameters are
     * stored as 0.
     */
    private int m_SJMActive;
    /**
     * Set only while RNL or RFF run, so the line end they cause skips SJM justification.
     */
    private boolean m_bSJMSperren;
    /**
     * Becomes true when a JTF command reaches its end while SJM mode is 0. The next CR, LF or FF
     * hands the current column to pDest.JTFDo, and LF also clears the flag.
     */
    private boolean m_bJtfActive;
    /**
     * JTF percentage, kept to 0, 50 or 100. Only 100 makes a following JTF call JTF_100 first.
     */
    private int m_byJtfPercent;
    /**
     * Set by RLM for one line. The next CR, LF or FF clears it and restores the normal left margin
     * through SetLeftMargin.
     */
    private boolean m_bRLMActive;
    /**
     * SLS spacing, 2, 3, 4 or 6 after clamping, and 0 until SLS is seen. LF feeds one extra line
     * for any value above 2.
     */
    public int m_MultipleLineSpacing;
    /**
     * Index into m_awTab chosen by SIL. SIC and the start of SIL reset it to 0.
     */
    public int m_byIndentLevel;
    /**
     * Scratch value for the two-byte parameters of SHM, SPPS and SVM, built high byte first. Only
     * the function in progress uses it.
     */
    private short wValue;
    /**
     * SSLD line density in 1440ths of an inch, built from two bytes and clamped to 60..360.
     */
    private short wLineDensity1440;
    /** font ID and width of SFG, gathered over its bytes */
    private short wGFID;
    /**
     * Font width from SFG; it selects the characters per inch.
     */
    private short wFontWidth;

    /**
     * Horizontal stops set by STAB, in the order received. SIL uses them by index, and
     * FindTabPosition scans them when PRT_EMUTYPE is not 1.
     */
    private int[] m_awTab;

    /**
     * Tab flags indexed by position 0..255, so any parameter byte fits. Bit 1 marks a horizontal
     * stop from SHF and bit 2 a vertical stop from SVF.
     */
    private int[] m_abyTab;
    /**
     * Number of valid entries in m_awTab; STAB restarts it at 0.
     */
    private int m_TabCount;

    private boolean m_bNullLineSuppression;

    /**
     * Code page number from SCG, high byte first.
     */
    private short m_CPGID;

    /**
     * Font class 0..4 derived from the range the SFG font ID falls in.
     */
    private int m_FontID;

    private byte m_byFontId;
    private byte m_byFontAttribute;
    private boolean m_bUnderscore;
    private boolean m_bOverstrike;
    /**
     * EBCDIC code printed over each printable character while m_bOverstrike is true.
     */
    private int m_iOverstrikeCharacter;
    private byte m_byOverstrikeOption;
    private byte m_byUnprintableChar;
    private int m_byMaximumPrintLines;
    private int m_byMaximumPrintPosition;
    private int m_iSuppressedNL;
    /**
     * PPM quality byte. A value of 1 makes PageOrientation use CalculateCORValues for pages too
     * large for the normal orientation test.
     */
    private byte m_byPrinterQuality;
    private boolean m_bAllowCOR;

    /**
     * STO value: degrees times 128, or one of the codes 0xFFFE and 0xFFFF.
     */
    private int iRotationAngle = 0;
    /**
     * Net count of half-row moves: SPS adds one and SBS takes one away.
     */
    private int m_iSemaphoreRow;

    /**
     * Set by CR when the line held text, which makes CR shift the next pass right.
     */
    private boolean m_DoublePrint;
    private boolean m_DoublePrintCarriedOut;

    /**
     * Line and raw position of the previous PP absolute horizontal move. A repeat of both shifts
     * the second pass so it does not land on the first.
     */
    private int m_iLastLine;
    private int m_iLastAHM;

    /**
     * Connects this interpreter to pDest, sets page defaults and reads overrides.
     * CreateDestination must run before any pDest use. LoadPrinterResponse registers ParentCL for
     * the responses that Print sends.
     */
    public PrtSCS(Soul pSoul, char[] cEbcdicToUnicode,
                  PrtOut.i_printer_ready ParentCL) {
        m_Soul = pSoul;
        m_cEbcdicToUnicode = cEbcdicToUnicode;
        CreateDestination();
        // With PRT_CODEPAGE 2, one entry of the translation table is overwritten. The array is the
        // caller's own, assigned without a copy, so every holder of it sees the change.
        if (PRT_CODEPAGE == 2)
            m_cEbcdicToUnicode[0x9F] = (char) 0x80;
        pDest.LoadPrinterResponse(ParentCL);
        m_bPrintSubstituteGraphic = true;

        m_awTab = new int[255];
        m_abyTab = new int[256];
        m_Function = 15;
        m_nFunctionLength = 1;

        // Default page size in 1440ths of an inch. DPInitialization and WPInitialization restore
        // the same values.
        pDest.m_iPageLength1440 = 17500;
        pDest.m_iPageWidth1440 = 12240;

        m_nPageWidth = PRT_PAGE_WIDTH;

        if (PRT_EMUTYPE == 1)
            m_bAutoNewline = true;
        m_nCursorLine = 1;
        m_nCursorColumn = 1;

        m_bNullLine = true;
        pDest.m_bBlankPage = true;
        // A configured characters-per-inch or lines-per-inch value of 0 or less falls back to 10
        // and 6.
        if (PRT_CPI > 0)
            pDest.setCpi(PRT_CPI);
        else
            pDest.setCpi(10.0);
        if (PRT_LPI > 0)
            pDest.setLpi(PRT_LPI);
        else
            pDest.setLpi(6);

        m_arSubstEBCDIC = pDest.getEBCDICListFromPdf();

        // An optional page length from getSeqFromPdf overrides the default for both this object
        // and pDest. A non-numeric value makes Integer.parseInt throw, and construction fails.
        String sPL = pDest.getSeqFromPdf("PAGE_LENGTH_value");
        if (sPL != null && sPL.length() > 0) {
            m_nPageLength = Integer.parseInt(sPL);
            pDest.m_nPageLength = m_nPageLength;
        }

        m_bJtfActive = false;
        m_byJtfPercent = 100;
        m_bUnderscore = false;
        m_bOverstrike = false;
        m_bRLMActive = false;
        m_MultipleLineSpacing = 0;
        m_TabCount = 0;
        m_byIndentLevel = 0;

        m_DoublePrint = false;

        m_bNullLineSuppression = PRT_SCS_0_LINE_SUPPRESSION;

        // Both tab tables start with no stops.
        int n;
        for (n = m_abyTab.length - 1; n >= 0; n--)
            m_abyTab[n] = 0;
        for (n = m_awTab.length - 1; n >= 0; n--)
            m_awTab[n] = 0;
    }

    /**
     * Bereinigt den Destination-Abschnitt
     */
    protected void finalize() {
        // Runs only when the garbage collector finalizes this object, so the time the printer is
        // stopped is not fixed.
        pDest.StopPrinter();
    }

    /**
     * Takes one chunk of host data, runs it through the interpreter and returns the sense code, or
     * 0 when nothing was flagged. A multi-byte function may span chunks, because m_Function,
     * m_FunctionState and the window contents survive between calls.
     */
    public int Print(byte[] BufDef, int offset, int len, int iDummyWcc) {
        boolean bOK = true;
        // PrintChar reads at m_HostBufferOffset plus m_HostBufferIndex, so with the offset at 0
        // the window always starts at m_HostBuffer[0].
        m_HostBufferOffset = 0;
        int iInputLen = len + offset;
        int iInputIndex = offset;
        pDest.m_bResponsePending = false;
        pDest.m_bPrintDataReceived = true;
        m_iSense = 0;
        ResetTimer();
        pDest.m_iResponseFlag++;

        if (PRT_HEXDUMP) {
            pDest.FlushHexDump(new StringBuffer("INPUT: Length = " + len));
            InputDump(BufDef, offset, len);
        }
        // A Stop byte from an earlier call does not carry over into this one.
        m_bAbortPrint = false;

        // Ten bytes are kept in the window before one is decoded. This lets CR look at the byte
        // after it and lets TRN and ATRN take up to ten bytes at once. Bytes that never fill a
        // window stay in m_HostBuffer, counted by m_HostBufferLength, until the next call adds
        // more. A false result or Stop ends the loop, and the rest of BufDef is not read.
        while (bOK && !m_bAbortPrint && iInputLen > iInputIndex) {
            while (m_HostBufferLength < 10 && iInputLen > iInputIndex) {
                m_HostBuffer[m_HostBufferLength] = BufDef[iInputIndex];
                iInputIndex++;
                m_HostBufferLength++;
            }
            // After PrintChar the consumed byte is dropped and the rest slides to the front. TRN
            // and ATRN advance the index and shrink the length by the extra bytes they took, so
            // the copy skips those too. Example: a five-byte transparent run taken at index 0
            // leaves the index at 4; the increment makes it 5, and the five remaining bytes move
            // to position 0.
            if (m_HostBufferLength == 10) {
                bOK = PrintChar();
                m_HostBufferIndex++;
                m_HostBufferLength--;
                if (m_HostBufferLength > 0)
                    System.arraycopy(m_HostBuffer, m_HostBufferIndex,
                                     m_HostBuffer, 0, m_HostBufferLength);
                m_HostBufferIndex = 0;
            }
        }
        // When a function failed without a sense code, a count of 1 makes PrintChar end that
        // function after the next byte it handles.
        if (!bOK && m_iSense == 0)
            m_nFunctionLength = 1;

        // Each call ends in one of three ways: the sense code is reported, a 0 response is sent
        // when none is pending, or pDest syncs with the pending response.
        if (m_iSense != 0)
            pDest.PrinterResponse(m_iSense);
        else {
            if (!pDest.m_bResponsePending)
                pDest.PrinterResponse(0);
            else
            {
                pDest.PrtoutSync();
            }
        }
        return m_iSense;
    }

    /**
     * Decodes the byte at the front of the window. With m_Function 15 an ordinary byte goes to
     * Bypass and then PrintHostChar; any other value routes the byte to the multi-byte function in
     * progress.
     */
    public boolean PrintChar() {
        boolean bOK = true;
        // A failed printer open stops the whole chunk with a fixed sense code before any byte is
        // interpreted.
        if (pDest.m_bOpenPrinterFailed) {
            m_bAbortPrint = true;
            m_iSense = 0x08010000;
            return false;
        }

        m_iHostChar = m_HostBuffer[m_HostBufferOffset + m_HostBufferIndex]
                      & 0xFF;

        // Each case other than 15 resumes a function that PrintHostChar or a selector function
        // started on an earlier byte.
        switch (m_Function) {
            case 15:
                if (!Bypass(m_iHostChar))
                    bOK = PrintHostChar();
                break;
            case 5:
                NoOp(m_nFunctionLength);
                break;
            case 1: // EBCDIC-Code D1
                bOK = D1();
                break;
            case 2: // EBCDIC-Code D2
                bOK = D2();
                break;
            case 3: // EBCDIC-Code D4
                bOK = D4();
                break;
            case 4: // SCS-Code GE
                bOK = GE();
                break;
            case 6: // SCS-Code PP
                bOK = PP();
                break;
            case 7: // SCS-Code SA
                bOK = SA();
                break;
            case 10:
                bOK = SHF();
                break;
            case 11:
                bOK = SLD();
                break;
            case 12:
                bOK = SCD();
                break;
            case 14:
                bOK = SVF();
                break;
            case 13:
                bOK = SHM();
                break;
            case 8: // EBCDIC-Code 2B
                bOK = SETF();
                break;
            case 9: // EBCDIC-Code 2B Function C8
                bOK = SGEA();
                break;
            case 28: // EBCDIC-Code 2B Function D3
                bOK = STO();
                break;
            case 20:
                bOK = SIL();
                break;
            case 21:
                bOK = SLS();
                break;
            case 22:
                bOK = SJM();
                break;
            case 23:
                bOK = SSLD();
                break;
            case 18:
                bOK = STAB();
                break;
            case 19:
                bOK = JTF();
                break;
            case 29:
                bOK = ATRN();
                break;
            case 16:
                bOK = TRN();
                break;
            case 32: // begin overstrike
                bOK = BOS();
                break;
            case 25:
                bOK = PPM();
                break;
            case 27:
                bOK = SPSU();
                break;
            case 24:
                bOK = SIC();
                break;
            case 30:
                bOK = SFG();
                break;
            case 31:
                bOK = SCG();
                break;
            case 26:
                bOK = SVM();
                break;
            case 33:
                bOK = SPPS();
                break;
            case 34:
            case 35:
                bOK = Bypass(m_iHostChar);
                break;
            default:
                pDest.PrinterMessage("Error SCS-Print-Function.");
                break;
        }
        // The byte handled while the count is 1 or less is the last of the function; after it,
        // ordinary bytes resume. Example: D2 stores a length byte of 4, and the count drops to 3
        // after that byte. The code byte and the first parameter bring it to 1, and the second
        // parameter, handled at 1, ends the function. So a length of 4 covers itself and three
        // more bytes.
        if (m_nFunctionLength <= 1)
            m_Function = 15;
        else
            m_nFunctionLength--;
        return bOK;
    }

    /**
     * Acts on one byte outside any multi-byte function. Control bytes below 0x40 run their command
     * or start a multi-byte function, and the rest print.
     */
    public boolean PrintHostChar() {
        boolean bOK = true;
        switch (m_iHostChar) {
            case 0x00:
                // Ignore; (NULL or fill character)
                NoOp(1);
                break;
            case 0x03:
                bOK = ATRN();
                break;
            case 0x05:
                bOK = HT();
                break;
            case 0x06:
                bOK = RNL();
                break;
            case 0x08: // SCS-Code GE
                bOK = GE();
                break;
            case 0x09:
                bOK = SPS();
                break;
            case 0x0A:
                // Ignore
                NoOp(1);
                break;
            case 0x0B:
                bOK = VT();
                break;
            case 0x0C:
                bOK = FF();
                break;
            case 0x0D:
                // m_HostBufferLength is above 1 whenever Print calls with a full window, so the
                // next byte is at hand. A CR just before NL is dropped, so the line ends once and
                // without CR's double-print shift.
                if ((m_HostBufferLength > 1)
                    && (((int) m_HostBuffer[m_HostBufferIndex + 1] & 0xFF) == 0x15)) {
                    // Trap CRNL sequence
                    // Ignore; NL command will do the work
                } else
                    bOK = CR();
                break;
            case 0x14:
                // Ignore
                NoOp(1);
                break;
            case 0x15:
                bOK = NL();
                break;
            case 0x16:
                bOK = BS();
                break;
            case 0x19:
                break;
            case 0x1A:
                bOK = BS();
                break;
            case 0x1E:
                bOK = NL();
                break;
            case 0x23:
                bOK = WUS();
                break;
            case 0x24:
                // Ignore
                NoOp(1);
                break;
            case 0x25:
                bOK = LF();
                break;
            case 0x28: // SCS-Code SA
                bOK = SA();
                break;
            case 0x2A:
                // Ignore
                NoOp(1);
                break;
            case 0x2B: // EBCDIC-Code 2B
                bOK = SETF();
                break;
            case 0x2F:
                Stop();
                break;
            case 0x33:
                bOK = RNL();
                break;
            case 0x34: // SCS-Code PP
                bOK = PP();
                break;
            case 0x35:
                bOK = TRN();
                break;
            case 0x36:
                bOK = BS();
                break;
            case 0x38:
                bOK = SBS();
                break;
            case 0x39:
                bOK = IT();
                break;
            case 0x3A:
                bOK = RFF();
                break;
            default:
                // A byte in the substitute list prints its named sequence instead and leaves
                // m_nCursorColumn unchanged.
                if (m_arSubstEBCDIC != null) {
                    if (checkSubstEBCDIC(m_iHostChar)) {
                        return true;
                    }
                }
                if (IsPrintableEbcdic(m_iHostChar)) {
                    // With PRT_EMUTYPE 1 the margin cancels out, and only the column is compared
                    // with the width. Example: with width 132 and column 133, 133 > 132, so NL
                    // runs and the character lands on the new line.
                    if (m_nPageWidth > 0) {
                        int iAdjust = 0;
                        if (PRT_EMUTYPE == 1)
                            iAdjust = m_nLeftMargin;
                        if (m_bAutoNewline
                            && (m_nCursorColumn + m_nLeftMargin - iAdjust > m_nPageWidth))
                            NL();
                    }
                    bOK = EBCDIC_Char(m_iHostChar);
                    // Overstrike prints the byte, steps back and prints m_iOverstrikeCharacter in
                    // the same cell. When pDest.BS() succeeds, the column advances by one in all.
                    if (bOK && m_bOverstrike) {
                        BS();
                        int iTmpOverstrikeCharacter = m_iOverstrikeCharacter;
                        EBCDIC_Char(iTmpOverstrikeCharacter);
                    }
                } else
                    bOK = NonPrintables(1);
                break;
        }
        return bOK;
    }

    /**
     * Prints nNo substitute characters. With m_bPrintSubstituteGraphic false, it also raises a
     * sense code and reports the byte in m_iHostChar. An nNo of 0 or less prints nothing and
     * returns false.
     */
    boolean NonPrintables(int nNo) {
        boolean bOK = nNo > 0;
        if (nNo > 0) {
            if (m_bPrintSubstituteGraphic) {
                for (int i = 0; i < nNo; i++)
                    EBCDIC_Char(m_bySubstituteGraphicChar);
            } else {
                Sense(0x10030000L);
                pDest.PrinterMessage("Invalid SCS-character: "
                                     + pDest.getAsciiString(m_iHostChar));
                for (int i = 0; i < nNo; i++)
                    EBCDIC_Char(m_bySubstituteGraphicChar);
            }
        }
        return bOK;
    }

    /**
     * Linear search of m_arSubstEBCDIC. On a match, the sequence name is EBCDIC- followed by the
     * code in upper-case hex without padding: 0x4A gives EBCDIC-4A, and 0x05 would give EBCDIC-5.
     * The result tells whether a sequence was sent.
     */
    boolean checkSubstEBCDIC(int iHostChar) {
        for (int i = 0; i < m_arSubstEBCDIC.length; i++) {
            if (iHostChar == m_arSubstEBCDIC[i]) {
                String sHex = Integer.toHexString(iHostChar);
                String sFunction = "EBCDIC-" + sHex.toUpperCase(Locale.ENGLISH);
                pDest.PrintSequence(sFunction);
                return true;
            }
        }
        return false;
    }

    /**
     * Carriage return for a lone 0x0D. It finishes pending justification, moves to column 1 and,
     * if the line held text, shifts the next pass so it does not print exactly over the first.
     */
    boolean CR() {
        m_DoublePrint = false;
        // Leading-space skipping starts again on every new line.
        m_nSpacesSkipped = 0;
        if (m_bRLMActive) {
            m_bRLMActive = false;
            SetLeftMargin();
        }
        if (m_nCursorColumn > 1)
            m_DoublePrint = true;
        // SJM and JTF exclude each other here: an active JTF takes the line and SJM is skipped.
        // RNL and RFF block SJM through m_bSJMSperren.
        if (m_SJMActive == 1 && !m_bSJMSperren && !m_bJtfActive)
            pDest.SJMDo(m_nCursorColumn);
        if (m_bJtfActive)
            pDest.JTFDo(m_nCursorColumn);
        pDest.CR();
        m_nCursorColumn = 1;
        // Under PRT_EMUTYPE 1 with a margin above 1, HT moves on to the next horizontal stop after
        // column 1.
        if (PRT_EMUTYPE == 1 && m_nLeftMargin > 1)
            HT();
        m_bNullLine = true;
        if (m_DoublePrint) {
            // shift slightly right when the line is printed over again
            pDest.MoveRight720(6);
            m_DoublePrintCarriedOut = true;
        }
        return true;
    }

    /**
     * wie CR(), jedoch ohne die Berücksichtigung der Sonderfälle die bei
     * Druckern bei direktem aufeinander folgenden CRs entstehen.
     */
    boolean CR_WithoutDoublePrint() {
        m_nSpacesSkipped = 0;
        if (m_bRLMActive) {
            m_bRLMActive = false;
            SetLeftMargin();
        }
        if (m_SJMActive == 1 && !m_bSJMSperren && !m_bJtfActive)
            pDest.SJMDo(m_nCursorColumn);
        if (m_bJtfActive)
            pDest.JTFDo(m_nCursorColumn);
        pDest.CR();
        m_nCursorColumn = 1;
        if (PRT_EMUTYPE == 1 && m_nLeftMargin > 1)
            HT();
        m_bNullLine = true;
        return true;
    }

    /**
     * Line feed. It closes justification like CR but keeps the column, may swallow the feed at the
     * top of a page, and ejects the page when the cursor reaches the last line.
     */
    boolean LF() {
        boolean bOK = true;
        if (m_bRLMActive) {
            m_bRLMActive = false;
            SetLeftMargin();
        }
        if (m_SJMActive == 1 && !m_bSJMSperren && !m_bJtfActive)
            pDest.SJMDo(m_nCursorColumn);
        // LF is where a JTF setting is used up; CR and FF apply it but leave it active.
        if (m_bJtfActive) {
            pDest.JTFDo(m_nCursorColumn);
            m_bJtfActive = false;
        }
        // FF resets m_nLinesSkipped to 0, so the first m_nSkipLines feeds before any non-space
        // character are dropped. EBCDIC_Char sets the counter to m_nSkipLines on the first such
        // character, which ends the skipping. Example: with m_nSkipLines 2 and a page that opens
        // with three NLs, only the third one feeds.
        if (m_nLinesSkipped < m_nSkipLines) {
            m_nLinesSkipped++;
            return true;
        }
        // Spacing above 2 adds one extra feed and line count before the normal one, with no
        // page-end test in between.
        if (m_MultipleLineSpacing > 2) {
            pDest.LF();
            if (m_nPageLength != 0)
                m_nCursorLine = (m_nCursorLine + 1 - 1) % m_nPageLength + 1;
            else
                m_nCursorLine++;
        }
        if (m_nPageLength != 0 && pDest.getSeqFromPdf("PAGELENGTH") == null
            && m_nCursorLine >= m_nPageLength)
            FF();
        else {
            bOK = pDest.LF();
            if (m_nPageLength != 0)
                m_nCursorLine = (m_nCursorLine + 1 - 1) % m_nPageLength + 1;
            else
                m_nCursorLine++;
        }
        return bOK;
    }

    /**
     * New line as CR plus LF, using the CR variant without the double-print shift.
     */
    boolean NL() {
        CR_WithoutDoublePrint();
        LF();
        return true;
    }

    /**
     * Same as NL, except that SJMDo is skipped for this line.
     */
    boolean RNL() {
        m_bSJMSperren = true;
        boolean bOK = NL();
        m_bSJMSperren = false;
        return bOK;
    }

    /**
     * Page eject. A premature eject after a timeout does not eject, and neither does a page with
     * nothing printed when a page length is set; each only moves the cursors back to the top.
     * Example: with page length 66, two FFs after printed text give one pDest.FF, because the
     * first one sets m_bBlankPage.
     */
    boolean FF() {
        m_nSpacesSkipped = 0;
        m_nLinesSkipped = 0;
        if (!m_bPrematureFF && (pDest.m_bBlankPage == false || m_nPageLength == 0)) {
            if (m_bRLMActive) {
                m_bRLMActive = false;
                SetLeftMargin();
            }
            if (m_SJMActive == 1 && !m_bSJMSperren && !m_bJtfActive)
                pDest.SJMDo(m_nCursorColumn);
            if (m_bJtfActive)
                pDest.JTFDo(m_nCursorColumn);
            m_nCursorLine = 1;
            m_nCursorColumn = 1;
            m_bNullLine = true;
            boolean bRet = pDest.FF();
            pDest.m_bBlankPage = true;
            return bRet;
        } else {
            // The premature flag is used up here, so only one FF is absorbed after a timeout.
            pDest.resetPageCursorY();
            pDest.resetPageCursorX();
            m_nCursorLine = 1;
            m_nCursorColumn = 1;
            m_bNullLine = true;
            pDest.m_bBlankPage = true;
            m_bPrematureFF = false;
            return true;
        }
    }

    boolean RFF() {
        // RFF ejects the page without the SJM justification, as RNL ends a line.
        m_bSJMSperren = true;
        boolean bRet = pDest.FF();
        m_bSJMSperren = false;
        pDest.m_bBlankPage = true;
        return bRet;
    }

    /**
     * Reads a command introduced by 0x2B 0xD1. A length byte of at least 2 comes first, counting
     * itself. A code byte follows and hands the rest to SCG, SFG, SCGL, BES or EES. Unknown states
     * pass the count to NoOp.
     */
    boolean D1() {
        // The first call only switches into this function. PrintChar calls D1 again, with
        // m_Function 1, for each following byte.
        if (m_Function != 1) {
            m_Function = 1;
            m_FunctionState = 2;
        } else {
            switch (m_FunctionState) {
                case 2:
                    // A length below 2 raises a sense code. With a count of 1 or less, PrintChar
                    // then ends the function after this byte.
                    m_nFunctionLength = (short) m_iHostChar;
                    if (m_nFunctionLength < 2)
                        Sense(0x10050000L);
                    else
                        m_FunctionState = 3;
                    break;
                case 3:
                    switch ((short) m_iHostChar) {

                        case 0x01:
                            return SCG();
                        case 0x05:
                            return SFG();
                        case 0x81:
                            return SCGL();
                        case 0x8A:
                            return BES();
                        case 0x8E:
                            return EES();
                        default:
                            Sense(0x10030000L);
                            break;
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Same two-step reading as D1, for commands introduced by 0x2B 0xD2. Its larger code set
     * covers tabs, indent, spacing, margins, justification, density, page setup and SEA.
     */
    boolean D2() {
        if (m_Function != 2) {
            m_Function = 2;
            m_FunctionState = 4;
        } else {
            switch (m_FunctionState) {
                case 4:
                    m_nFunctionLength = (short) m_iHostChar;
                    if (m_nFunctionLength < 2)
                        Sense(0x10050000L);
                    else
                        m_FunctionState = 5;
                    break;
                case 5:
                    switch ((short) m_iHostChar) {
                        case 0x01:
                            return STAB();
                        case 0x03:
                            return JTF();
                        case 0x07:
                            return SIL();
                        case 0x09:
                            return SLS();
                        case 0x0B:
                            return RLM();
                        case 0x0D:
                            return SJM();
                        case 0x11:
                            return SHM();
                        case 0x15:
                            return SSLD();
                        case 0x29:
                            return SCD();
                        case 0x40:
                            return SPPS();
                        case 0x45:
                            return SIC();
                        case 0x48:
                            return PPM();
                        case 0x49:
                            return SVM();
                        case 0x4C:
                            return SPSU();
                        case 0x85:
                            return SEA();
                        default:
                            Sense(0x10030000L);
                            break;
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Same two-step reading, for commands introduced by 0x2B 0xD4: begin and end underscore, and
     * begin and end overstrike.
     */
    boolean D4() {
        if (m_Function != 3) {
            m_Function = 3;
            m_FunctionState = 6;
        } else {
            switch (m_FunctionState) {
                case 6:
                    m_nFunctionLength = (short) m_iHostChar;
                    if (m_nFunctionLength < 2)
                        Sense(0x10050000L);
                    else
                        m_FunctionState = 7;
                    break;
                case 7:
                    switch (m_iHostChar) {
                        case 0x0A:
                            return BUS();
                        case 0x0E:
                            return EUS();
                        case 0x72:
                            return BOS();
                        case 0x76:
                            return EOS();
                        default:
                            Sense(0x10030000L);
                            break;
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Prints one host byte: it translates the byte, applies leading-space skipping and advances
     * the column. Only a byte other than 0x40 marks the page as used and ends blank-line skipping
     * in LF, so a page of spaces still counts as blank for FF.
     */
    boolean EBCDIC_Char(int iEbcChar) {
        m_bPrematureFF = false;
        if (iEbcChar != 0x40) { // not for spaces
            pDest.m_bBlankPage = false;
            m_nLinesSkipped = m_nSkipLines;
        }
        int iAscii = Translate(iEbcChar);
        // Skipping compares the translated value with the ASCII space. Example: with
        // m_nSkipLeadingSpace 3, a line of five spaces and then X prints two spaces and X, because
        // the counter reaches 3 after the first three.
        if (m_nSpacesSkipped < m_nSkipLeadingSpace) {
            if (iAscii == 0x20) {
                m_nSpacesSkipped++;
                return true;
            }
            m_nSpacesSkipped = m_nSkipLeadingSpace;
        }
        pDest.PrintChar(iAscii);
        m_nCursorColumn++;
        m_bNullLine = false;

        return true;
    }

    /**
     * Ends the job. It clears the pipeline, answers the host if nothing is pending, closes page
     * and printer, and resets the line and width for the next job. A timeout sets m_bPrematureFF,
     * so the next FF only returns to the top instead of ejecting. Clearing m_bOpenPrinterFailed
     * lets PrintChar accept data again.
     */
    public boolean EndBracket(boolean bTimeout) {
        ClearPipeline();
        if (!pDest.m_bResponsePending)
            pDest.PrinterResponse(0);
        if (bTimeout)
            m_bPrematureFF = true;
        pDest.Flush();
        pDest.ClosePage();
        pDest.ClosePrinter();
        m_nCursorLine = 1;
        m_nPageWidth = PRT_PAGE_WIDTH;
        pDest.m_bOpenPrinterFailed = false;
        return true;
    }

    /**
     * Every byte from 0x40 up counts as printable, and lower bytes as controls.
     */
    private boolean IsPrintableEbcdic(int iEbcdic) {
        if (iEbcdic >= 0x40) {
            return true;
        }
        return false;
    }

    /**
     * Clears one kind of tab flag at all positions: 1 for horizontal stops, 2 for vertical. Any
     * other type leaves the table alone. Index 0 is never set, so the loop stops at 1.
     */
    void ResetTabs(byte byTabType) {
        if (byTabType == 1 || byTabType == 2)
            for (int n = m_abyTab.length - 1; n > 0; n--)
                m_abyTab[n] &= ~byTabType;
    }

    /**
     * Reads the 0x28 command: a type byte, then a value byte. The count is fixed at 3, so the
     * function ends after the value. Type 0x00 resets everything; 0x41 selects blink, reverse or
     * underline; 0x42 selects a color; and 0x43 sets APL.
     */
    boolean SA() {
        boolean bOK = true;
        if (m_Function != 7) {
            m_Function = 7;
            m_FunctionState = 14;
            m_nFunctionLength = 3;
        } else {
            switch (m_FunctionState) {
                case 14:
                    switch (m_iHostChar) {
                        case 0x00:
                            m_FunctionState = 15;
                            break;
                        case 0x41:
                            m_FunctionState = 16;
                            break;
                        case 0x42:
                            m_FunctionState = 17;
                            break;
                        case 0x43:
                            m_FunctionState = 18;
                            break;
                        default:
                            Sense(0x10030000L);
                            break;
                    }
                    break;
                case 15:
                    // The reset type accepts only a value of 0.
                    if (m_iHostChar == 0)
                        // Rückstellen auf Defaults
                        bOK = SetUnderline(false) && SetReverse(false)
                              && SetColor(0);
                    else {
                        Sense(0x10030000L);
                    }
                    break;
                case 16:
                    switch (m_iHostChar) {
                        case 0x00:
                            // Rückstellen auf Defaults
                            bOK = SetBlink(false) && SetUnderline(false)
                                  && SetReverse(false);
                            break;
                        case 0xF1:
                            bOK = SetBlink(true) && SetUnderline(false)
                                  && SetReverse(false);
                            break;
                        case 0xF2:
                            bOK = SetBlink(false) && SetUnderline(false)
                                  && SetReverse(true);
                            break;
                        case 0xF4:
                            bOK = SetBlink(false) && SetUnderline(true)
                                  && SetReverse(false);
                            break;
                        default:
                            Sense(0x10050000L);
                            break;
                    }
                    break;
                case 17:
                    // Colors are taken as the low three bits, so 0xF2 becomes 2 and 0x00 stays 0.
                    // Bytes from 0x01 to 0xEF raise a sense code.
                    if (m_iHostChar == 0 || m_iHostChar >= 0xF0)
                        bOK = SetColor((byte) (m_iHostChar & 7));
                    else {
                        Sense(0x10050000L);
                    }
                    break;
                case 18:
                    switch (m_iHostChar) {
                        case 0x00:
                            // Rückstellen auf Defaults
                            bOK = SetAPL(false);
                            break;
                        case 0xF1:
                            bOK = SetAPL(true);
                            break;
                        // An unknown APL value raises one of two sense codes, depending on whether
                        // it is below 0x40, and APL is turned off either way.
                        default:
                            if (m_iHostChar < 0x40)
                                Sense(0x08630000L);
                            else
                                Sense(0x10050000L);
                            bOK = SetAPL(false);
                            break;
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Reads the byte after 0x2B and dispatches to the function it names. That function takes over
     * m_Function and usually sets its own count from the next byte. The fixed count of 3 covers
     * 0x2B, the selector and one more byte for functions that do not.
     */
    boolean SETF() {
        boolean bOK = true;
        if (m_Function != 8) {
            m_Function = 8;
            m_FunctionState = 19;
            m_nFunctionLength = 3;
        } else {
            switch (m_FunctionState) {
                case 19:
                    switch (m_iHostChar) {
                        case 0xC1:
                            bOK = SHF();
                            break;
                        case 0xC2:
                            bOK = SVF();
                            break;
                        case 0xC6:
                            bOK = SLD();
                            break;
                        case 0xC8:
                            bOK = SGEA();
                            break;
                        case 0xD1:
                            bOK = D1();
                            break;
                        case 0xD2:
                            bOK = D2();
                            break;
                        case 0xD3:
                            bOK = STO();
                            break;
                        case 0xD4:
                            bOK = D4();
                            break;
                        default:
                            Sense(0x10030000L);
                            break;
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Builds the horizontal stop list. The first parameter is kept as m_byFixedTab. Each stop then
     * takes three bytes: one ignored, then a two-byte value, high byte first. Example: 00 00 14
     * adds stop 20. Stops past the 255th are read but not stored.
     */
    boolean STAB() {
        if (m_Function != 18) {
            m_Function = 18;
            m_FunctionState = 40;
        } else {
            switch (m_FunctionState) {
                case 40:
                    m_TabCount = 0;
                    m_byFixedTab = (byte) m_iHostChar;
                    m_FunctionState = 41;
                    break;
                case 41:
                    // follows fixed tab
                    m_FunctionState = 42;
                    break;
                case 42:
                    if (m_TabCount < m_awTab.length)
                        m_awTab[m_TabCount] = m_iHostChar << 8;
                    m_FunctionState = 43;
                    break;
                case 43:
                    if (m_TabCount < m_awTab.length) {
                        m_awTab[m_TabCount] += m_iHostChar;
                        m_TabCount++;
                    }
                    m_FunctionState = 41;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Reads a JTF command: a two-byte position in 1440ths for pDest, then a percentage if the
     * command is long enough. If a new JTF starts while an earlier one at 100% is active, JTF_100
     * applies the earlier one first.
     */
    boolean JTF() {
        if (m_Function != 19) {
            if (m_bJtfActive && m_byJtfPercent == 100)
                JTF_100();

            m_bJtfActive = false;
            m_Function = 19;
            m_FunctionState = 44;
        } else {
            switch (m_FunctionState) {
                case 44:
                    pDest.m_wJtfHorPos1440 = m_iHostChar << 8;
                    m_FunctionState = 45;
                    break;
                case 45:
                    pDest.m_wJtfHorPos1440 += m_iHostChar;
                    // At the last byte of the command the count is 1: no percentage follows.
                    if (m_nFunctionLength <= 1)
                        m_FunctionState = 47;
                    else
                        m_FunctionState = 46;
                    break;
                case 46:
                    if (m_SJMActive == 0) {
                        m_byJtfPercent = m_iHostChar;
                        if (m_byJtfPercent != 0 && m_byJtfPercent != 50
                            && m_byJtfPercent != 100)
                            // illegaler JTF Parameter
                            m_byJtfPercent = 0;
                    }
                    m_FunctionState = 47;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        // The check runs after every byte, so JTF becomes active as soon as state 47 is reached.
        // With SJM mode 1, JTF never activates, and the percentage stays as SJM set it.
        if (m_FunctionState == 47 && m_SJMActive == 0) {
            m_bJtfActive = true;
            pDest.Flush();
        }
        return true;
    }

    /**
     * Applies justification at 100% and moves the cursor to the column of the JTF position.
     * Example: position 2880 at 10 characters per inch gives 2880 * 10 / 1440 = 20. With left
     * margin 0, the column becomes 21 and m_nEscColumn is also 21.
     */
    void JTF_100() {
        pDest.JTFDo(m_nCursorColumn);
        m_nCursorColumn = (int) ((pDest.m_wJtfHorPos1440
                                  * pDest.m_dblCpi / 1440) - m_nLeftMargin + 1);
        pDest.m_nEscColumn = m_nCursorColumn + m_nLeftMargin;

    }

    /**
     * Sets the indent from a stored stop. The parameter is an index into m_awTab. The byte 255
     * lies outside the 255-entry table and leaves the position unchanged.
     */
    boolean SIL() {
        if (m_Function != 20) {
            m_byIndentLevel = 0;
            m_Function = 20;
            m_FunctionState = 48;
        } else {
            switch (m_FunctionState) {
                case 48: {
                    m_byIndentLevel = m_iHostChar;
                    if (m_byIndentLevel >= 0 && m_byIndentLevel < m_awTab.length) {
                        int nTabPos = m_awTab[m_byIndentLevel];
                        pDest.setColumn(nTabPos);
                        m_nCursorColumn = nTabPos;
                    }
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Clamps the spacing: 0, 1 and 2 become 2; 5 and anything above 6 become 6; 3, 4 and 6 stay as
     * they are.
     */
    boolean SLS() {
        if (m_Function != 21) {
            m_Function = 21;
            m_FunctionState = 49;
        } else {
            switch (m_FunctionState) {
                case 49:
                    m_MultipleLineSpacing = m_iHostChar;
                    if (m_MultipleLineSpacing < 2)
                        m_MultipleLineSpacing = 2;
                    if (m_MultipleLineSpacing == 5 || m_MultipleLineSpacing > 6
                       )
                        m_MultipleLineSpacing = 6;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Sets pDest's horizontal margins to (1, 0) for the current line only. The flag makes the next
     * CR, LF or FF restore m_nLeftMargin.
     */
    boolean RLM() {
        m_bRLMActive = true;
        pDest.SetHorizontalMargins(1, 0);
        pDest.PrintSequence(11);
        return true;
    }

    /**
     * Reads an SJM command: a mode byte, then a percentage. Starting it cancels any JTF and resets
     * mode and percentage, so a command cut short leaves mode 0.
     */
    boolean SJM() {
        if (m_Function != 22) {
            m_bJtfActive = false;
            m_SJMActive = 0;
            m_byJtfPercent = 0;
            m_Function = 22;
            m_FunctionState = 50;
        } else {
            switch (m_FunctionState) {
                case 50:
                    m_SJMActive = m_iHostChar;
                    if (m_SJMActive > 1)
                        // illegaler SJM Parameter
                        m_SJMActive = 0;
                    m_FunctionState = 51;
                    break;
                case 51:
                    m_byJtfPercent = m_iHostChar;
                    if (m_byJtfPercent != 0 && m_byJtfPercent != 50
                        && m_byJtfPercent != 100)
                        // illegaler SJM Parameter
                        m_byJtfPercent = 0;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        // if this sequence is followed by newline then SJM will be done
        // automatically
        return true;
    }

    /**
     * Reads left and right margins as two-byte values in 1440ths. A value of 0 leaves the margin
     * as it is, and 1 stands for 0. The left value becomes columns through pDest.RoundDiv at the
     * current density: 1440 at 10 cpi gives 10 columns. A high byte of 0x80 or more makes the
     * short negative, so that value is ignored.
     */
    boolean SHM() {
        boolean bOK = true;
        if (m_Function != 13) {
            m_Function = 13;
            m_FunctionState = 32;
        } else {
            switch (m_FunctionState) {
                case 32:
                    wValue = (short) (m_iHostChar * 256);
                    m_FunctionState = 33;
                    break;
                case 33:
                    wValue += (short) m_iHostChar;
                    if (wValue > 0) {
                        if (wValue == 1)
                            wValue = 0;
                        m_nLeftMargin = pDest
                                        .RoundDiv((int) (wValue * pDest.m_dblCpi), 1440);
                        SetLeftMargin();
                    }
                    if (m_nFunctionLength > 0)
                        m_FunctionState = 34;
                    break;
                case 34:
                    wValue = (short) (m_iHostChar * 256);
                    m_FunctionState = 35;
                    break;
                case 35:
                    wValue += (short) m_iHostChar;
                    if (wValue > 0) {
                        if (wValue == 1)
                            wValue = 0;
                        pDest.SetHorizontalMargins(0, wValue);
                        SetRightMargin();
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    boolean SSLD() // set secondary line density
    {
        boolean bLineDensityOk = false;

        if (m_Function != 23) {
            m_Function = 23;
            m_FunctionState = 52;
        } else {
            switch (m_FunctionState) {
                case 52:
                    wLineDensity1440 = (short) m_iHostChar;
                    wLineDensity1440 <<= 8;
                    m_FunctionState = 53;
                    break;
                case 53:
                    wLineDensity1440 |= m_iHostChar;
                    bLineDensityOk = true;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }

        // Clamping keeps the result between 2 and 12 forty-eighths, since 1440 / 48 = 30. For
        // example, 240 gives 8, 30 is raised to 60 and gives 2, and 480 is cut to 360 and gives
        // 12. While COR is active, nothing is passed to pDest.
        if (bLineDensityOk) {
            if (wLineDensity1440 < 60)
                wLineDensity1440 = 60;
            if (wLineDensity1440 > 360)
                wLineDensity1440 = 360;
            if (pDest.m_COR_ACTIVE == false) {
                // 1440ths of an inch to 48ths
                pDest.setLineDensity(wLineDensity1440
                                     / 30);
                pDest.PrintSequence(7);
            }
        }
        return true;
    }

    /**
     * Reads character density. SCD is called at the code byte, when the count is the command
     * length minus 1. A count of 1 means no parameter; with PRT_SCSCMD it flushes and returns to
     * PRT_CPI. A count of 3 means a 0 byte followed by the density. Other lengths raise a sense
     * code.
     */
    boolean SCD() {
        boolean bOK = true;
        if (m_Function != 12) {
            if (m_nFunctionLength != 1 && m_nFunctionLength != 3)
                Sense(0x10050000L);
            else {
                m_Function = 12;
                m_FunctionState = 30;
                if (m_nFunctionLength == 1 && PRT_SCSCMD) {
                    bOK = pDest.Flush();
                    pDest.setCpi(PRT_CPI);
                    pDest.PrintSequence(3);
                }
            }
        } else {
            switch (m_FunctionState) {
                case 30:
                    if (m_iHostChar == 0) // column size code 0
                        m_FunctionState = 31;
                    else
                        NoOp(m_nFunctionLength);
                    break;
                case 31: {
                    // A density byte of 0 keeps the current value, and 0xFF means 10 cpi.
                    byte byCpi = (byte) m_iHostChar;
                    if (byCpi == 0) // same as before
                        bOK = true;
                    else {
                        if (PRT_SCSCMD) {
                            if (byCpi == (byte) 0xFF)
                                // automatic cpi -> 10
                                byCpi = 10;
                            pDest.setCpi(byCpi);
                            pDest.PrintSequence(3);
                        }
                    }
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Reads page width and page length as two-byte values in 1440ths. A value of 0 leaves the
     * setting unchanged, and 1 stands for 0. The values reach pDest only with PRT_SCSCMD. The
     * length part also turns auto newline off and sets the orientation.
     */
    boolean SPPS() {
        boolean bOK = true;
        if (m_Function != 33) {
            m_Function = 33;
            m_FunctionState = 36;
        } else {
            switch (m_FunctionState) {
                case 36:
                    wValue = (short) (m_iHostChar * 256);
                    m_FunctionState = 37;
                    break;
                case 37:
                    wValue += (short) m_iHostChar;
                    if (wValue > 0) {
                        if (wValue == 1)
                            wValue = 0;
                        if (PRT_SCSCMD)
                            pDest.m_iPageWidth1440 = wValue;
                    }
                    if (m_nFunctionLength > 0)
                        m_FunctionState = 38;
                    break;
                case 38:
                    wValue = (short) (m_iHostChar * 256);
                    m_FunctionState = 39;
                    break;
                case 39:
                    m_bAutoNewline = false;
                    wValue += (short) m_iHostChar;
                    if (wValue > 0)
                        if (PRT_SCSCMD) {
                            if (wValue == 1)
                                wValue = 0;
                            // PageOrientation reads the exact length before the stored length is
                            // raised by 1000.
                            pDest.m_iPageLength1440 = wValue;
                            PageOrientation();
                            pDest.m_iPageLength1440 = wValue + 1000;
                            int iTmp = (wValue * PRT_CPI) / 1440;
                            wValue = (short) iTmp;
                        }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Chooses an orientation unless STO controls it. Without auto orientation,
     * PRT_PapierAusrichtung decides: 0 uses COR, 1 gives orientation 0, and other values give 1.
     * With auto orientation, the sides are swapped so that width is the shorter one; a page that
     * fits 12240 by 20160 gets 1 if it is wider than long, else 0. Example: width 15840 and length
     * 12240 become 12240 by 15840, which fits, so the page gets 1.
     */
    void PageOrientation() {
        boolean bNewOrientation = false;
        if (!m_STO_ACTIVE) {
            if (PRT_AutoOrientation == false) {
                if (PRT_PapierAusrichtung == 0) {
                    CalculateCORValues();
                }
                else if (PRT_PapierAusrichtung == 1) {
                    bNewOrientation = true;
                    pDest.setOrientation(0);
                } else {
                    bNewOrientation = true;
                    pDest.setOrientation(1);
                }
            } else {
                int depth = pDest.m_iPageLength1440;
                int width = pDest.m_iPageWidth1440;
                if (width > depth) {
                    depth = pDest.m_iPageWidth1440;
                    width = pDest.m_iPageLength1440;
                }
                if (width <= 12240 && depth <= 20160) {
                    bNewOrientation = true;
                    if (pDest.m_iPageWidth1440 < pDest.m_iPageLength1440)
                        pDest.setOrientation(0);
                    else
                        pDest.setOrientation(1);
                } else {
                    // An oversized page is left alone unless PRT_PapierAusrichtung is 0. In that
                    // case quality 1 from PPM, or a short side of 20160 or more, uses COR, and
                    // anything else gets orientation 0.
                    if (PRT_PapierAusrichtung == 0) {
                        if (m_byPrinterQuality == 1 || width >= 20160) {
                            CalculateCORValues();
                        } else {
                            bNewOrientation = true;
                            pDest.setOrientation(0);
                        }
                    }
                }
            }
        }
        // COR sends its own orientation sequence, so sequence 12 goes out only when an orientation
        // was set here.
        if (bNewOrientation)
            pDest.PrintSequence(12);
    }

    boolean SIC() // Set Implicit Copy Control
    {
        boolean bOK = true;
        if (m_Function != 24) {
            m_byIndentLevel = 0;
            m_Function = 24;
            m_FunctionState = 54;
        } else {
            switch (m_FunctionState) {
                // Any value clears m_bPrintDataReceived; 0x01 also runs WPInitialization and 0xFF
                // runs DPInitialization.
                case 54:
                    pDest.m_bPrintDataReceived = false;
                    if (m_iHostChar == 0x01)
                        WPInitialization();
                    if (m_iHostChar == 0xFF)
                        DPInitialization();
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Restores defaults: the constructor's page size, margins 0, 6 lines per inch and 10
     * characters per inch. The right margin is 19008 * PRT_LPI / 1440 in integer arithmetic with
     * the multiplication done first, so at 6 lpi it is 114048 / 1440 = 79.
     */
    void DPInitialization() {
        pDest.PrintSequence(55);
        pDest.PrintSequence(5);
        pDest.m_iPageLength1440 = 17500;
        pDest.m_iPageWidth1440 = 12240;
        m_nLeftMargin = 0;
        m_nRightMargin = 19008 * PRT_LPI / 1440;
        m_nTopMargin = 0;
        m_bRLMActive = false;
        m_byFontId = (byte) 0x0B;
        pDest.setLpi(6);
        m_byMaximumPrintLines = 0x01;
        m_byMaximumPrintPosition = 0x00;
        pDest.setCpi(10.0);
        pDest.PrintSequence(3);
        m_byFontAttribute = (byte) 0x01;
        m_byUnprintableChar = (byte) 0x60;
    }

    /**
     * Sets an 85 by 72 page with margins 15 and 75 and top margin 7, clears the stop count and
     * moves pDest to column 15. Unlike DPInitialization, it sends no density sequence.
     */
    void WPInitialization() {
        pDest.PrintSequence(55);
        pDest.PrintSequence(5);
        pDest.m_iPageLength1440 = 17500;
        pDest.m_iPageWidth1440 = 12240;

        m_nPageWidth = 85;
        m_nPageLength = 72;
        m_nLeftMargin = 15;
        m_nRightMargin = 75;
        m_nTopMargin = 7;
        m_byFontId = (byte) 0x57;
        pDest.setLpi(6);
        m_byMaximumPrintLines = 0x01;
        m_byMaximumPrintPosition = 0x00;
        pDest.setCpi(10.0);
        m_TabCount = 0;
        m_byIndentLevel = 0;
        m_byFontAttribute = (byte) 0x01;
        m_byUnprintableChar = (byte) 0x60;
        pDest.setColumn(m_nLeftMargin);
    }

    /**
     * Reads source drawer, a print-position byte, destination drawer, quality and duplex, in that
     * order. Only drawers 1 to 3 are passed on. A second byte of 0xFE resets
     * m_byMaximumPrintPosition. Quality 1 sets m_bAllowCOR, and m_byPrinterQuality is kept for
     * PageOrientation.
     */
    boolean PPM() {
        boolean bOK = true;
        if (m_Function != 25) {
            m_iSuppressedNL = 0;
            m_Function = 25;
            m_FunctionState = 55;
            NoOp(4);
        } else {
            switch (m_FunctionState) {
                case 55: {
                    byte bySourceDrawer = (byte) m_iHostChar;
                    if (bySourceDrawer >= 1 && bySourceDrawer <= 3)
                        SetDrawer(bySourceDrawer);
                    m_FunctionState = 56;
                }
                break;
                case 56: {
                    if (m_iHostChar == 0xFE)
                        m_byMaximumPrintPosition = 0x00;
                    m_FunctionState = 57;
                }
                break;
                case 57: {
                    byte byDestinationDrawer = (byte) m_iHostChar;
                    m_FunctionState = 58;
                }
                break;
                case 58: {
                    m_byPrinterQuality = (byte) m_iHostChar;
                    if (m_byPrinterQuality == 0x01)
                        m_bAllowCOR = true;
                    if (m_byPrinterQuality == 0x02) {
                    }
                    if (m_byPrinterQuality == 0x03) {
                    }
                    m_FunctionState = 59;
                }
                break;
                case 59: {
                    byte byDuplex = (byte) m_iHostChar;
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Reads a top margin in 1440ths and passes over the rest. pDest gets the value as given, while
     * m_nTopMargin takes whole inches, truncated: 2160 gives 1.
     */
    boolean SVM() {
        boolean bOK = true;
        if (m_Function != 26) {
            m_Function = 26;
            m_FunctionState = 60;
        } else {
            switch (m_FunctionState) {
                case 60:
                    wValue = (short) (m_iHostChar * 256);
                    m_FunctionState = 61;
                    break;
                case 61:
                    wValue += (short) m_iHostChar;
                    if (wValue > 0) {
                        pDest.SetVerticalMargins(wValue, 0);
                        m_nTopMargin = wValue / 1440;
                    }
                    if (m_nFunctionLength > 0)
                        m_FunctionState = 62;
                    break;
                case 62:
                    m_FunctionState = 63;
                    break;
                case 63:
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Steps through the parameter bytes one state at a time, producing no output.
     */
    boolean SPSU() {
        boolean bOK = true;
        if (m_Function != 27) {
            m_Function = 27;
            m_FunctionState = 64;
        } else {
            switch (m_FunctionState) {
                case 64:
                    // zero
                    m_FunctionState = 65;
                    break;
                case 65: {
                    byte byFeedMechanism = (byte) m_iHostChar;
                    m_FunctionState = 66;
                }
                break;
                case 66:
                    // zero
                    m_FunctionState = 66;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Returns to defaults: STO and COR off, PRT_CPI characters per inch, and a line density of 48
     * / PRT_LPI forty-eighths, which is 8 at 6 lpi. The remaining command bytes go to NoOp.
     */
    boolean SEA() {
        m_STO_ACTIVE = false;
        pDest.m_COR_ACTIVE = false;
        pDest.setCpi(PRT_CPI);
        pDest.PrintSequence(3);
        pDest.setLineDensity(48 / PRT_LPI);
        NoOp(m_nFunctionLength);
        return true;
    }

    /**
     * Reads a rotation command. Starting it marks STO active, which keeps SPPS from choosing an
     * orientation, and turns COR off. The second two-byte value replaces the first and picks the
     * result: degrees times 128 select an orientation (90 * 128 = 11520 gives 1), 0xFFFE turns on
     * COR, and 0xFFFF ends STO. Other values change nothing.
     */
    boolean STO() {
        boolean bOK = true;
        if (m_Function != 28) {
            m_Function = 28;
            m_FunctionState = 67;
            m_STO_ACTIVE = true;
            pDest.m_COR_ACTIVE = false;
        } else {
            switch (m_FunctionState) {
                case 67:
                    // length
                    m_nFunctionLength = m_iHostChar;
                    m_FunctionState = 68;
                    break;
                case 68:
                    // zero
                    m_FunctionState = 69;
                    break;
                case 69:
                    // rotation angle
                    iRotationAngle = m_iHostChar * 256;
                    m_FunctionState = 70;
                    break;
                case 70:
                    iRotationAngle += m_iHostChar;
                    m_FunctionState = 71;
                    break;
                case 71:
                    iRotationAngle = m_iHostChar * 256;
                    m_FunctionState = 72;
                    break;
                case 72:
                    iRotationAngle += m_iHostChar;
                    switch (iRotationAngle) {
                        case 0:
                            pDest.setOrientation(0);
                            pDest.PrintSequence(12);
                            break;
                        case (90 * 128):
                            pDest.setOrientation(1);
                            pDest.PrintSequence(12);
                            break;
                        case (180 * 128):
                            pDest.setOrientation(2);
                            pDest.PrintSequence(12);
                            break;
                        case (270 * 128):
                            pDest.setOrientation(3);
                            pDest.PrintSequence(12);
                            break;
                        case 0xfffe:
                            CalculateCORValues();
                            break;
                        case 0xffff:
                            m_STO_ACTIVE = false;
                            pDest.m_COR_ACTIVE = false;
                            break;
                    }
                    ;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Turns COR on, sets orientation 3 and resends density and line density. While COR is active,
     * SSLD and SLD do not send line density.
     */
    void CalculateCORValues() {
        pDest.m_COR_ACTIVE = true;
        pDest.setOrientation(3);
        pDest.PrintSequence(12);
        pDest.PrintCpi();
        pDest.PrintLineDensity();
    }

    /**
     * Byte 0x2F ends the current Print call; input after it in that chunk is never read.
     */
    void Stop() {
        m_bAbortPrint = true;
    }

    /**
     * Reads substitute settings. The length byte must be 3 to go on. The substitute character
     * follows, then an option: 0x01 prints it silently, and 0x03 makes NonPrintables also raise a
     * sense code.
     */
    boolean SGEA() {
        if (m_Function != 9) {
            m_Function = 9;
            m_FunctionState = 20;
        } else {
            switch (m_FunctionState) {
                case 20:
                    m_nFunctionLength = (byte) m_iHostChar;
                    if (m_nFunctionLength == 3)
                        m_FunctionState = 21;
                    break;
                case 21:
                    m_bySubstituteGraphicChar = (byte) m_iHostChar;
                    m_FunctionState = 22;
                    break;
                case 22:
                    switch (m_iHostChar) {
                        case 0x01:
                            m_bPrintSubstituteGraphic = true;
                            break;
                        case 0x03:
                            m_bPrintSubstituteGraphic = false;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Reads horizontal format: length, maximum print position, left margin, one byte passed over,
     * then horizontal stops. A length under 4 turns on auto newline, and all horizontal stops are
     * cleared before new ones are read.
     */
    boolean SHF() {
        int n = m_iHostChar;
        if (m_Function != 10) {
            m_Function = 10;
            m_FunctionState = 23;
        } else {
            switch (m_FunctionState) {
                case 23:
                    m_nFunctionLength = n;
                    if (m_nFunctionLength < 1)
                        return true;
                    if (m_nFunctionLength < 4)
                        m_bAutoNewline = true;
                    ResetTabs((byte) 1);
                    m_FunctionState = 24;
                    return true;
                case 24:
                    if (n != 0) {
                        int iCpi = 10;
                        int iLineDensity48 = 8;
                        if (PRT_SCSCMD) {
                            m_nPageWidth = n;
                            if (PRT_SCALE_TO_FIT_MARGINS) {
                                // Scales density to the width: 132 or more gives 17, 120 or more
                                // gives 15, 96 or more gives 12, and anything narrower stays at
                                // 10.
                                if (m_nPageWidth >= 132)
                                    iCpi = 17; // compression;
                                else if (m_nPageWidth >= 120)
                                    iCpi = 15;
                                else if (m_nPageWidth >= 96)
                                    iCpi = 12;
                                pDest.setCpi(iCpi);
                                pDest.PrintSequence(3);
                            }
                        }
                    }
                    m_FunctionState = 25;
                    return true;
                case 25:
                    // A left margin past a known width is rejected.
                    if (PRT_SCSCMD && n != 0)
                        if (m_nPageWidth != 0 && n > m_nPageWidth)
                            return true;
                        else
                            m_nLeftMargin = n;
                    m_FunctionState = 26;
                    break;
                case 26:
                    m_FunctionState = 27;
                    return true;
                case 27:
                    break;
                default:
                    return true;
            }
            // Reached for the left-margin byte and for every stop byte. A position from the margin
            // to the width gets the horizontal flag, and so does any position when the width is 0.
            if (n > 0)
                if (m_nPageWidth == 0 || n >= m_nLeftMargin && n <= m_nPageWidth)
                    m_abyTab[n] |= 1;

        }
        return true;
    }

    /**
     * Reads line density. A length of 1 flushes and resets to PRT_LPI, and a length of 2 supplies
     * a density byte; other lengths read no density byte.
     */
    boolean SLD() {
        int iLineDensity48 = 8;
        boolean bOK = true;
        if (m_Function != 11) {
            m_Function = 11;
            m_FunctionState = 28;
        } else {
            switch (m_FunctionState) {
                case 28:
                    m_nFunctionLength = m_iHostChar;
                    if (m_nFunctionLength >= 1 && m_nFunctionLength <= 2)
                        m_FunctionState = 29;
                    if (m_nFunctionLength == 1)
                        bOK = pDest.Flush() && pDest.setLpi(PRT_LPI);
                    break;
                case 29: {
                    int ld = m_iHostChar;
                    // Maps the byte to forty-eighths of an inch: 0 and 12 to 8, 7 and 8 to 5, 9 to
                    // 11 to 6, 13 to 17 to 9, 18 and 1 to 6 to 12, and anything above 18 to 4.
                    switch (ld) {
                        case 0:
                        case 12:
                            iLineDensity48 = 8;
                            break;
                        case 7:
                        case 8:
                            iLineDensity48 = 5;
                            break;
                        case 9:
                        case 10:
                        case 11:
                            iLineDensity48 = 6;
                            break;
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            iLineDensity48 = 9;
                            break;
                        case 18:
                            iLineDensity48 = 12;
                            break;
                        default:
                            if (ld <= 6)
                                iLineDensity48 = 12;
                            else
                                iLineDensity48 = 4;
                            break;
                    }
                    if (pDest.m_COR_ACTIVE == false)
                        if (PRT_SCSCMD) {
                            pDest.setLineDensity(iLineDensity48);
                            pDest.PrintSequence(7);
                        }
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Reads vertical format: length, maximum lines, top margin, bottom margin, then vertical
     * stops. With PRT_SCSCMD the page starts as 66 lines with top 1 and bottom 66. All vertical
     * stops are cleared first.
     */
    boolean SVF() {
        int n = m_iHostChar;
        if (m_Function != 14) {
            m_Function = 14;
            m_FunctionState = 73;
        } else {
            switch (m_FunctionState) {
                case 73:
                    m_nFunctionLength = n;
                    if (m_nFunctionLength < 1)
                        break;
                    if (PRT_SCSCMD) {
                        m_nTopMargin = 1;
                        m_nPageLength = 66;
                        m_nBottomMargin = m_nPageLength;
                    }
                    ResetTabs((byte) 2);
                    m_FunctionState = 74;
                    break;
                case 74: {
                    if (PRT_SCSCMD) {
                        // A larger line count grows the page. With PRT_SCALE_TO_FIT_MARGINS it
                        // selects 8 lpi from 70 lines up and 6 below, sent as 6 or 8
                        // forty-eighths. Otherwise the bottom margin becomes the page length.
                        if (n != 0 && n > m_nPageLength) {
                            m_nPageLength = n;
                            if (PRT_SCALE_TO_FIT_MARGINS) {
                                int iLpi = 6;
                                if (m_nPageLength >= 70)
                                    iLpi = 8;
                                pDest.setLineDensity(48 / iLpi);
                                pDest.PrintSequence(4);
                            }
                        } else
                            m_nBottomMargin = m_nPageLength;
                    }
                    m_nCursorLine = 1;
                    SetLine(m_nCursorLine);
                    m_FunctionState = 75;
                }
                break;
                case 75:
                    if (n != 0 && PRT_SCSCMD) {
                        // A top margin past the page length is ignored. A valid one also becomes a
                        // vertical stop, and the cursor moves there.
                        if (m_nPageLength != 0 && n > m_nPageLength) {
                            break;
                        }
                        m_nTopMargin = n;
                        m_abyTab[n] |= 2;
                        SetLine(n);
                    }
                    m_FunctionState = 76;
                    break;
                case 76:
                    // The bottom margin must lie between the top margin and the page length.
                    if (m_nPageLength != 0 && n > 0)
                        if (n >= m_nTopMargin && n <= m_nPageLength)
                            m_nBottomMargin = n;
                    m_FunctionState = 77;
                    break;
                case 77:
                    // A stop byte is flagged only if it lies above the top margin and not below
                    // the bottom margin.
                    if (n != 0)
                        if (m_nPageLength == 0
                            || (n > m_nTopMargin && n <= m_nBottomMargin))
                            m_abyTab[n] |= 2;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        // On the last byte, the page length is passed to pDest.
        if (PRT_SCSCMD && m_nFunctionLength == 1)
            pDest.SetPageLength(m_nPageLength);
        return true;
    }

    /**
     * Turns underscore on; EUS turns it off. The command's remaining bytes go to NoOp.
     */
    boolean BUS() {
        NoOp(m_nFunctionLength);
        pDest.setUnderline(true);
        return true;
    }

    boolean EUS() {
        NoOp(m_nFunctionLength);
        pDest.setUnderline(false);
        return true;
    }

    /**
     * Reads overstrike: the character to print over each printable byte, then an option byte that
     * is only stored. EOS turns overstrike off.
     */
    boolean BOS() {
        if (m_Function != 32) {
            m_Function = 32;
            m_FunctionState = 91;
        } else {
            switch (m_FunctionState) {
                case 91:
                    m_iOverstrikeCharacter = m_iHostChar;
                    m_bOverstrike = true;
                    m_FunctionState = 92;
                    break;
                case 92:
                    m_byOverstrikeOption = (byte) m_iHostChar;
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    boolean EOS() {
        NoOp(m_nFunctionLength);
        m_bOverstrike = false;
        return true;
    }

    /**
     * Handles transparent data after 0x35: a length byte, then that many bytes. With PRT_3174TRN,
     * each window's worth of bytes is passed on untranslated in one piece, and the window and
     * count move past them. Otherwise bytes go one at a time, and printable ones are translated
     * through EBCDIC_Char.
     */
    boolean TRN() {
        boolean bOK = true;

        if (m_Function != 16) {
            m_Function = 16;
            m_FunctionState = 87;
            m_nFunctionLength = 2;
        } else {
            switch (m_FunctionState) {
                case 87:
                    // The count is set one above the length, so PrintChar can count the data bytes
                    // down to 1. Example: length 5 gives 6, which is 5 after this byte. If the
                    // window holds all five bytes, the first data byte takes them and leaves 1,
                    // which ends the function.
                    m_nFunctionLength = (short) m_iHostChar + 1;
                    m_FunctionState = 88;
                    break;
                case 88: {
                    if (PRT_3174TRN)
                    {
                        StringBuffer sbTmp = new StringBuffer();
                        int iRestLength = m_HostBufferLength;
                        int nLength = min(iRestLength, m_nFunctionLength);
                        for (int i = m_HostBufferIndex; i < m_HostBufferIndex
                                                           + nLength; i++) {
                            int iHostChar = m_HostBuffer[m_HostBufferOffset + i] & 0xFF;
                            // With PRT_IGNORE_FF_TRN, a 0x0C byte is left out of the transparent
                            // data but still consumed.
                            if (PRT_IGNORE_FF_TRN) {
                                if (iHostChar != 0x0C)
                                    sbTmp.append((char) iHostChar);
                            } else {
                                sbTmp.append((char) iHostChar);
                            }
                        }
                        Transparent(sbTmp);
                        m_HostBufferLength -= nLength - 1;
                        m_HostBufferIndex += nLength - 1;
                        m_nFunctionLength -= nLength - 1;
                    } else {
                        if (IsPrintableEbcdic(m_iHostChar)) {
                            bOK = EBCDIC_Char(m_iHostChar);
                            break;
                        }
                        StringBuffer sbTmp = new StringBuffer();
                        sbTmp.append((char) m_iHostChar);
                        Transparent(sbTmp);
                    }
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Same block handling as TRN under PRT_3174TRN, entered from 0x03, with no byte filtered out.
     */
    boolean ATRN() {
        boolean bOK = true;

        if (m_Function != 29) {
            m_Function = 29;
            m_FunctionState = 89;
            m_nFunctionLength = 2;
        } else {
            switch (m_FunctionState) {
                case 89:
                    m_nFunctionLength = ((m_iHostChar) + 1);
                    m_FunctionState = 90;
                    break;
                case 90: {
                    StringBuffer sbTmp = new StringBuffer();
                    int iRestLength = m_HostBufferLength;
                    // nLength is limited by the bytes left in the window, so a longer run is
                    // passed on over several calls.
                    int nLength = min(iRestLength, m_nFunctionLength);
                    for (int i = m_HostBufferIndex; i < m_HostBufferIndex
                                                       + nLength; i++)
                        sbTmp.append((char) (m_HostBuffer[m_HostBufferOffset
                                                          + i] & 0xFF));

                    Transparent(sbTmp);
                    m_HostBufferLength -= nLength - 1;
                    m_HostBufferIndex += nLength - 1;
                    m_nFunctionLength -= nLength - 1;
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    /**
     * Goes to the next vertical stop below the cursor line. If none is found, FF ejects. SetLine
     * runs only if a stop was found or FF returns false, and with a page length set it ignores
     * positions below 1.
     */
    boolean VT() {
        int nPosition = FindTabPosition(4);
        return ((nPosition < 1 && FF()) || SetLine(nPosition));
    }

    boolean WUS() {
        pDest.WordUnderscore();
        return true;
    }

    /**
     * Reads a code page: two bytes are passed over, then a two-byte ID is stored in m_CPGID.
     */
    boolean SCG() {
        if (m_Function != 31) {
            m_Function = 31;
            m_FunctionState = 83;
        } else {
            switch (m_FunctionState) {
                case 83:
                    // length
                    m_FunctionState = 84;
                    break;
                case 84:
                    // 0x00
                    m_FunctionState = 85;
                    break;
                case 85:
                    m_CPGID = (short) (m_iHostChar * 256);
                    m_FunctionState = 86;
                    break;
                case 86:
                    m_CPGID += m_iHostChar;
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    boolean SFG() {
        if (m_Function != 30) {
            m_Function = 30;
            m_FunctionState = 78;
        } else {
            switch (m_FunctionState) {
                case 78:
                    wGFID = (short) (m_iHostChar * 256);
                    m_FunctionState = 79;
                    break;
                case 79:
                    wGFID += m_iHostChar;
                    m_FunctionState = 80;
                    break;
                case 80:
                    wFontWidth = (short) (m_iHostChar * 256);
                    m_FunctionState = 81;
                    break;
                case 81:
                    wFontWidth += m_iHostChar;
                    m_FunctionState = 82;
                    int iCpi = 0;
                    // Width selects density: up to 96 gives 17, up to 120 gives 12, up to 144
                    // gives 10, and a wider font leaves the density unchanged. For example, 120
                    // gives 12.
                    if (wFontWidth <= 96)
                        iCpi = 17; // compression
                    else if (wFontWidth <= 120)
                        iCpi = 12;
                    else if (wFontWidth <= 144)
                        iCpi = 10;
                    if (PRT_SCSCMD && iCpi > 0) {
                        pDest.setCpi(iCpi);
                        pDest.PrintSequence(3);
                    }
                    // The font ID falls into ranges: up to 65 is class 0, up to 153 class 1, up to
                    // 200 class 2, up to 210 class 3 and up to 239 class 4. A larger ID keeps the
                    // old class. For example, 85 gives 1.
                    if (wGFID <= 65)
                        m_FontID = 0;
                    else if (wGFID <= 153)
                        m_FontID = 1;
                    else if (wGFID <= 200)
                        m_FontID = 2;
                    else if (wGFID <= 210)
                        m_FontID = 3;
                    else if (wGFID <= 239)
                        m_FontID = 4;
                    break;
                case 82: {
                    short byFa = (short) m_iHostChar;
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    boolean SCGL() {
        NoOp(2);
        int byLocalId = m_iHostChar;
        return true;
    }

    /**
     * Turns bold on; EES turns it off. The remaining bytes go to NoOp.
     */
    boolean BES() {
        NoOp(m_nFunctionLength);
        pDest.setBold(true);
        return true;
    }

    boolean EES() {
        NoOp(m_nFunctionLength);
        pDest.setBold(false);
        return true;
    }

    /**
     * Moves half a row one way, and SBS the other way; m_iSemaphoreRow tracks both.
     */
    boolean SPS() {
        pDest.MoveHalfRow(1);
        m_iSemaphoreRow++;
        return true;
    }

    boolean SBS() {
        pDest.MoveHalfRow(-1);
        m_iSemaphoreRow--;
        return true;
    }

    /**
     * Converts the margin from columns to 1440ths at the current density: 10 columns is 1440 at 10
     * cpi and 1200 at 12 cpi. The cast drops any fraction.
     */
    void SetLeftMargin() {
        int Value1440 = (int) ((double) m_nLeftMargin * 1440 / pDest.m_dblCpi);
        pDest.SetHorizontalMargins(Value1440, 0);
        pDest.PrintSequence(11);
    }

    void SetRightMargin() {
    }

    void SetDrawer(byte byDrawer) {
    }

    int FindTabPosition(int nType) {
        int nFirstPosition;
        int nMaxPosition;
        byte byTabType;
        int nDefaultTab;

        switch (nType) {
            case 1:
                nFirstPosition = 2;
                nMaxPosition = m_nPageWidth;
                byTabType = 1;
                nDefaultTab = PRT_DEFAULT_HT;
                break;
            case 2:
                nFirstPosition = m_nCursorColumn + 1;
                nMaxPosition = m_nPageWidth;
                byTabType = 1;
                nDefaultTab = PRT_DEFAULT_HT;
                break;
            case 3:
                nFirstPosition = 2;
                nMaxPosition = m_nPageLength;
                byTabType = 2;
                nDefaultTab = PRT_DEFAULT_VT;
                break;
            case 4:
                nFirstPosition = m_nCursorLine + 1;
                nMaxPosition = m_nPageLength;
                byTabType = 2;
                nDefaultTab = PRT_DEFAULT_VT;
                break;
            default:
                return -1;
        }

        int nPosition;
        // With a width of 0, the result is the next column, whatever the type.
        if (m_nPageWidth == 0) {
            if (nDefaultTab > 0) {
                nPosition = nFirstPosition - 1 + nDefaultTab;
                nPosition += (-nPosition) % nDefaultTab + 1;
            }
            return m_nCursorColumn + 1;
        }

        // Under PRT_EMUTYPE 1 the flag table is scanned up to the limit. If no flag is found, the
        // next default-grid position is used: a start of 5 with default 8 gives 4 + 8 - 3 = 9, on
        // the grid 1, 9, 17. With no default, the search start is used. The result is capped at
        // the limit.
        if (PRT_EMUTYPE == 1) {
            for (nPosition = nFirstPosition; nPosition <= nMaxPosition
                 && ((m_abyTab[nPosition] & byTabType) == 0); nPosition++)
                ;
            if (nPosition > nMaxPosition) {
                if (nDefaultTab == 0)
                    nPosition = nFirstPosition;
                else {
                    nPosition = nFirstPosition - 1;
                    nPosition += nDefaultTab - (nPosition - 1) % nDefaultTab;
                }
            }
            if (nPosition > nMaxPosition)
                nPosition = nMaxPosition;
        } else
        {
            // Otherwise the first entry, in stored order, that is greater than m_nCursorColumn is
            // chosen.
            for (nPosition = 0; nPosition < m_TabCount
                                && m_nCursorColumn >= m_awTab[nPosition]; nPosition++)
                ;

            // Without a stop beyond the cursor the default grid is used, or else the search start.
            if (nPosition >= m_TabCount) {
                if (nDefaultTab > 0) {
                    nPosition = nFirstPosition - 1;
                    nPosition += nDefaultTab - (nPosition - 1) % nDefaultTab;
                } else
                    nPosition = nFirstPosition;
            } else
                nPosition = m_awTab[nPosition];
        }
        return nPosition;
    }

    /**
     * Passes the byte after 0x08 on untranslated and marks the page as used.
     */
    boolean GE() {
        if (m_Function != 4) {
            m_Function = 4;
            m_FunctionState = 8;
            m_nFunctionLength = 2;
        } else {
            switch (m_FunctionState) {
                case 8: {
                    StringBuffer sbTmp = new StringBuffer();
                    sbTmp.append((char) m_iHostChar);
                    Transparent(sbTmp);
                    pDest.m_bBlankPage = false;
                }
                break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return true;
    }

    /**
     * Moves to the next horizontal stop after the cursor. If none is found (result below 1), it
     * starts a new line and goes to column 2.
     */
    boolean HT() {
        boolean bOK = true;
        int nTabPos = FindTabPosition(2);
        if (nTabPos < 1) {
            bOK = (CR() && LF());
            nTabPos = 2;
        }
        m_nCursorColumn = nTabPos;
        return (bOK && pDest.setColumn(nTabPos));
    }

    /**
     * Moves to the first horizontal stop from column 2 on, whatever the current column.
     */
    boolean IT() {
        int nTabPos = FindTabPosition(1);
        pDest.setColumn(nTabPos);
        m_nCursorColumn = nTabPos;
        return true;
    }

    /**
     * Reads a position command: a selector byte, then one value. n is taken from each byte as it
     * arrives, so in the value states it holds the parameter. 0xC0 sets an absolute column, 0xC4
     * an absolute line, 0xC8 moves by columns and 0x4C moves down by lines.
     */
    boolean PP() {
        boolean bOK = true;
        int n = (short) m_iHostChar;

        if (m_Function != 6) {
            m_Function = 6;
            m_FunctionState = 9;
            m_nFunctionLength = 3;
        } else {
            switch (m_FunctionState) {
                case 9:
                    switch ((short) m_iHostChar) {
                        case 0x4C:
                            m_FunctionState = 13;
                            break;
                        case 0xC0:
                            m_FunctionState = 10;
                            break;
                        case 0xC4:
                            m_FunctionState = 11;
                            break;
                        case 0xC8:
                            m_FunctionState = 12;
                            break;
                        default:
                            Sense(0x10030000L);
                            break;
                    }
                    break;
                case 10: {
                    CR_WithoutDoublePrint();
                    // The margin is subtracted from the absolute position: n 20 with margin 5
                    // gives column 15. Results below 1 become 1.
                    m_nCursorColumn = n - m_nLeftMargin;
                    if (m_nCursorColumn < 1)
                    {
                        m_nCursorColumn = 1;
                        // setze Spaltenposition auf 1 zurueck
                    }
                    pDest.setColumn(m_nCursorColumn);
                    // Repeating the same absolute position on the same line prints slightly to the
                    // right of the first pass.
                    if (m_iLastLine == m_nCursorLine && n == m_iLastAHM) {
                        pDest.MoveRight720(6);
                    }
                    m_iLastAHM = n;
                    m_iLastLine = m_nCursorLine;
                }
                break;
                case 11: {
                    // A line above the cursor needs a new page first. A line past the page length
                    // raises a sense code and no move is made.
                    if (n < m_nCursorLine)
                        bOK = FF();
                    if (m_nPageLength > 0 && n > m_nPageLength) {
                        Sense(0x10050000L);
                        break;
                    }
                    SetLine(n);
                }
                break;
                case 12: {
                    MoveColumns(n);
                }
                break;
                case 13:
                    // A relative move that would pass the page length raises a sense code.
                    if (m_nPageLength > 0
                        && m_nCursorLine + n > m_nPageLength)
                        Sense(0x10050000L);
                    else
                        bOK = MoveLines(n);
                    break;
                default:
                    NoOp(m_nFunctionLength);
                    break;
            }
        }
        return bOK;
    }

    boolean SetBlink(boolean bOn) {
        return true;
    }

    boolean SetReverse(boolean bOn) {
        return true;
    }

    boolean SetColor(int iColor) {
        return true;
    }

    boolean SetAPL(boolean bOn) {
        return true;
    }

    boolean SetUnderline(boolean bOn) {
        pDest.setUnderline(bOn);
        return true;
    }

    boolean MoveLines(int nLines) {
        m_bPrematureFF = false;
        if (m_nPageLength != 0
            && (m_nCursorLine + nLines < 1 || m_nCursorLine + nLines > m_nPageLength))
            return false;
        m_nCursorLine += nLines; // neue Zeilenpositionierung
        pDest.MoveLines(nLines);
        return true;
    }

    /**
     * Moves by relative columns. With auto newline on, a move past the width becomes NL instead,
     * under the same margin rule as printable bytes.
     */
    boolean MoveColumns(int nColumns) {
        int iAdjust = 0;
        m_bPrematureFF = false;
        int iColumn = (m_nCursorColumn + nColumns);
        if (PRT_EMUTYPE == 1)
            iAdjust = m_nLeftMargin;
        if (m_bAutoNewline
            && (iColumn + m_nLeftMargin - iAdjust > m_nPageWidth)) {
            NL();
            return true;
        }
        pDest.MoveColumns(nColumns);
        m_nCursorColumn += nColumns;
        return true;
    }

    /**
     * Moves to an absolute line as a relative move from m_nCursorLine. When a page length is set,
     * out-of-range lines are ignored.
     */
    boolean SetLine(int nLine) {
        m_bPrematureFF = false;
        if (m_nPageLength == 0 || (nLine >= 1 && nLine <= m_nPageLength)) {
            int imovelines = nLine - m_nCursorLine;
            if (imovelines != 0)
                MoveLines(imovelines);
        }
        return true;
    }

    /**
     * A backspace counts only when pDest.BS() reports it done, and the column does not go below 0.
     */
    boolean BS() {
        if (pDest.BS())
            if (m_nCursorColumn > 0)
                m_nCursorColumn--;
        return true;
    }
}
