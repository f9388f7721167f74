package hob.comm.a;

import hob.comm.DSSUP;
import hob.tools.BundleListener;
import hob.tools.CHM;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 *	IBM 3270 Datastream Terminals
 *
 */
public class DS3270 extends DSSUP implements BundleListener {

    // tn3270 definitions

    private int m_iRowDef;					// default number of rows
    private int m_iColDef;					// default number of columns
    private int m_iRowAlt;					// alternate number of rows
    private int m_iColAlt;					// alternate number of columns

    private int m_iScreenSize;				// length of the formatted array

    // inbound 3270 datastream 
    private int m_iSendLen;            	// length in characters to send
    /**
     * At a field attribute cell this holds the attribute byte: 0x20 set keeps the field from being
     * erased, 0x01 marks it modified.
     */
    private int m_iChar[];          		// contains characters
    /**
     * Bits 0xc0000000 mark the cell as a field attribute. For other cells, the low bits carry
     * graphics and the 0x08 graphic escape flag.
     */
    private int m_iAttr[];					// contains attributes
    private byte m_sTcpSend[];              // buffer for sending

    // start position of the sscp data
    private int m_iPosSscp;
    // read action specific
    private byte m_byAid;
    /**
     * If bits 0xc0000000 are clear, read buffer sends field attributes as 0x1d; otherwise they are
     * sent as 0x29 with attribute pairs.
     */
    private int m_iReplyMode;
    private boolean m_bReplyReadPart;
    /**
     * Bit set choosing which query replies sendreplyrp appends.
     */
    private int m_iReplyId;

    // flags
    private boolean m_bLPSSOff;
    private boolean m_bINSSP;
    private boolean m_bScreenUpdate;		// screen buffer was modified

    private boolean m_bPrinter;             // lu3 connected

    // file transfer buffer size
    private int m_iFtBufferSize;

    // cellsize for the terminal
    private byte m_byCellWidth;
    private byte m_byCellHeight;

    // query reply structures
    private static final byte[] byQNull = {0, 4, -127, -1, -1};
    private static final byte[] byQColorOrg = {0, 22, -127, -122, 0, 8, 0, -12, -15, -15, -14, -14, -13, -13, -12, -12,
            -11, -11, -10, -10, -9, -9};
    private static final byte[] byQHighlight = {0, 13, -127, -121, 4, 0, -16, -15, -15, -14, -14, -12, -12};
    private static final byte[] byQCharSet = {0, 27, -127, -123, -126, 0, 9, 16, 0, 0, 0, 0, 7, 0, 0, 0, -35, -35, -35,
            -35, 1, 0, -15, 3, -61, 1, 54};
    private static final byte[] byQImpPart = {0, 17, -127, -90, 0, 0, 11, 1, 0, 0, -35, 0, -35, 0, -35, 0, -35};
    private static final byte[] byQReplyMode = {0, 7, -127, -120, 0, 1, 2};
    private static final byte[] byQSummary = {0, 21, -127, -128, -122, -121, -123, -127, -90, -120, -128, -103, -124,
            -88, -80, -79, -78, -77, -76, -74, -107};
    private static final byte[] byQAlphaPart = {0, 8, -127, -124, 0, -35, -35, 4};
    private static final byte[] byQTransp = {0, 9, -127, -88, 2, 0, -16, -1, -1, -1, -1};
    private static final byte[] byQSegment = {0, 21, -127, -80, 0, 2, 0, 0, 0, -4, 0, 5, 2, 0, 0, 0, 5, 2, 4, -128, 0};
    private static final byte[] byQProc = {0, 21, -127, -79, 0, 1, 0, 0, 0, -4, 0, 6, 64, 6, 64, 6, 1, -1, -1, -1, -1,
            -1, -1, -16};
    private static final byte[] byQLineType = {0, 24, -127, -78, 0, 9, 0, 7, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7,
            8, 8};
    private static final byte[] byQDDM = {0, 12, -127, -107, 0, 0, -35, -35, -35, -35, 1, 1};
    private static final byte[] byAuxDev = {0, 6, -127, -103, 0, 0};
    private static final byte[] byBEoF = {0, 6, -127, -97, 0, 0};

    // ( end tn3270 definitions )

    // erase unprotected to address
    private void sub_erase_unprotected_to_addr(int start, int end, boolean creset) {
        m_bScreenUpdate = true;
        int i2 = start;
        if (creset) icursora = 0;
        // Search backwards from start, wrapping past position 0, for the field attribute that owns
        // start. The search gives up once it is back at start.
        do {                                                    // goto field start
            if ((m_iAttr[i2] & 0xc0000000) != 0) {
                int i = start;
                boolean bcursor = creset;
                // Walk forward to end, tracking the current field in i2. Only cells of fields
                // whose attribute byte has 0x20 clear are erased. If start equals end, the whole
                // screen is walked.
                do {
                    if ((m_iAttr[i] & 0xc0000000) != 0) {
                        i2 = i;
                        // With creset, the modified bit (0x01) of each erasable field's attribute
                        // is cleared, so read modified will not report that field.
                        if ((creset) && ((m_iChar[i2] & 0x20) == 0)) {
                            m_iChar[i] &= 0xfe;
                        }
                    } else if ((m_iChar[i2] & 0x20) == 0) {
                        // With creset, the cursor goes to the first erased position.
                        if (bcursor) {
                            icursora = i;
                            bcursor = false;
                        }
                        m_iChar[i] = 0;
                        m_iAttr[i] = 0;
                        if (ichangeb > i) ichangeb = i;
                        if (ichangee < i + 1) ichangee = i + 1;
                    }
                    i++;
                    if (i >= m_iScreenSize) {
                        i = 0;
                    }
                } while (i != end);                             // end of field
                return;
            }
            if (i2 == 0)
                i2 = m_iScreenSize;
        } while (--i2 != start);
        // no field attribute found - clear everything up to the address
        int i = start;
        do {
            m_iChar[i] = 0;
            m_iAttr[i] = 0;
            i++;
            if (i >= m_iScreenSize) {
                i = 0;
            }
        } while (i != end);
        // A range that wraps past the end marks the whole screen as changed.
        if (end > start) {
            if (ichangeb > start) ichangeb = start;
            if (ichangee < end) ichangee = end;
        } else {
            ichangeb = 0;
            ichangee = m_iScreenSize;
        }
    }

    private void get_address(final int i_position) {
        if (i_position <= 0xfff) {
            // Positions up to 0xfff go out as two 6-bit halves mapped through byAdrCode. For
            // example, 1919 uses entries 29 and 63.
            m_sTcpSend[m_iSendLen++] = byAdrCode[i_position >> 6 & 0x3f];
            m_sTcpSend[m_iSendLen++] = byAdrCode[i_position & 0x3f];
        } else {
            byte byl_addr[] = new byte[2];
            byl_addr[0] = (byte) ((i_position & 0xff00) >> 8);
            byl_addr[1] = (byte) (i_position & 0xff);
            m_sTcpSend[m_iSendLen++] = byl_addr[0];
            // A 0xff byte is doubled so telnet does not read it as IAC.
            if (byl_addr[0] == (byte) 0xff) m_sTcpSend[m_iSendLen++] = (byte) 0xff;
            m_sTcpSend[m_iSendLen++] = byl_addr[1];
            if (byl_addr[1] == (byte) 0xff) m_sTcpSend[m_iSendLen++] = (byte) 0xff;
        }
    }

    private void sendreadmod(final boolean bop1) {
        /*
			imode 0 - first scan of the buffer
			imode 1 - no field attribute found, send all characters
			imode 2 - unmodified field, skip its characters
			imode 3 - send characters of a modified field
			imode 4 - send up to the next field attribute
			imode 5 - send the aid only
         */
        int imode = 0;
        int iattrold_u = 0;
        CreateInbound(6144);
        m_sTcpSend[m_iSendLen++] = m_byAid;
        if (!bop1) {
            // Without bop1, these aid values send the aid byte alone, with no cursor address or
            // data.
            if ((m_byAid >= 107) && (m_byAid <= 110)) imode = 5;	   // aid only
        }
        // buffer address of the cursor
        if (imode < 5) get_address(icursora);
        int i = 0;
        int ix = 0;
        // The loop runs in passes. Pass 0 scans for field attributes; characters ahead of the
        // first one are not sent. If a pass ends with no attribute found, pass 1 resends every
        // character. If it ends inside a modified field (mode 3), mode 4 continues from position 0
        // until the next attribute, so a field that wraps past the end is sent whole.
        while (imode < 5) {
            if (m_iSendLen > 0x17f0) SendTcpData(false, false);               // send buffer
            if ((m_iAttr[i] & 0xc0000000) != 0) {                                // field attribute
                if (imode == 4) {
                    return;    // end of all modified fields
                }
                if ((m_iChar[i] & 1) != 0) { // modif field found
                    imode = 3;                                         // next letter modif state
                    m_sTcpSend[m_iSendLen++] = 0x11;
                    ix = i + 1;
                    if (ix >= m_iScreenSize) ix = 0;
                    get_address(ix);
                    // With aid 0x7e, the address of a modified field is sent but its characters
                    // are not.
                    if (m_byAid == 0x7e) imode = 2;
                } else {
                    imode = 2;                                         // field not modified
                }
            } else {                                                    // normal character
                // Null cells are never sent.
                if (((imode == 1) || (imode >= 3)) && (m_iChar[i] != 0)) {                         // valid character
                    // With INSSP, the gap between the last position sent (ix) and this character
                    // is filled with 0x40 bytes. For example, ix = 10 and i = 13 emits three of
                    // them, for positions 10, 11 and 12.
                    if ((m_bINSSP) && (i != ix)) {                         // this is done for inssp
                        for (;;) {
                            if (m_iSendLen > 0x17f0) SendTcpData(false, false);            // send buffer
                            int i_help = m_iChar[i] & 0x200077;
                            if (i_help != iattrold_u) {			// different graphics
                                iattrold_u = ReadCharAttr(iattrold_u, i_help);
                            }
                            m_sTcpSend[m_iSendLen++] = 0x40;
                            ix++;
                            if (ix >= m_iScreenSize) {
                                ix = 0;
                            }
                            // ix is advanced after each 0x40 is written, so the loop stops exactly
                            // at the character's own position, wrapping at the screen end.
                            if (ix == i) {
                                break;
                            }
                        }
                    }
                    int i_help = m_iAttr[i] & 0x200077;
                    if (i_help != iattrold_u) {			// different graphics
                        iattrold_u = ReadCharAttr(iattrold_u, i_help);
                    }
                    if ((m_iAttr[i] & 8) != 0) {                    // check for ge-bit
                        m_sTcpSend[m_iSendLen++] = 0x08;
                    }
                    m_sTcpSend[m_iSendLen++] = (byte) m_iChar[i];
                    // A character stored as -1 goes out as 0xff and is doubled for telnet.
                    if (m_iChar[i] == -1) m_sTcpSend[m_iSendLen++] = (byte) 0xff; // IAC
                    ix = i + 1;                   // next pos
                    if (ix >= m_iScreenSize) {
                        ix = 0;
                    }
                }
            }
            i++;
            if (i < m_iScreenSize) {
                continue;
            }

            // end of buffer reached
            i = 0;
            // Modes 1 and 2 end after this pass. Mode 3 becomes 4 to send the wrapped rest of the
            // last modified field.
            if ((imode == 1) || (imode == 2)) {
                break;
            }
            if (imode == 0) {
                imode = 1;
            }
            if (imode == 3) {		    // last modified fld
                imode = 4;
            }
        }
    }

    private void sendreadbuffer() {
        // read buffer
        CreateInbound(6144);
        m_sTcpSend[m_iSendLen++] = m_byAid;
        get_address(icursora);
        int i_help;
        int iattrold_u = 0;
        for (int i = 0; i < m_iScreenSize; i++) {
            // The flush threshold 0x17f0 (6128) leaves 16 bytes of the 6144 buffer. The longest
            // field entry below needs 11: 0x29, count, three pairs and the doubled 0xff.
            if (m_iSendLen > 0x17f0) SendTcpData(false, false);		// send buffer
            if ((m_iAttr[i] & 0xc0000000) != 0) {
                if ((m_iReplyMode & 0xc0000000) == 0) {
                    m_sTcpSend[m_iSendLen++] = 0x1d;
                    m_sTcpSend[m_iSendLen++] = byAdrCode[m_iChar[i] & 0x3d];
                } else {
                    m_sTcpSend[m_iSendLen++] = 0x29;
                    // The pair count is written back into this reserved byte after the optional
                    // pairs are known. No flush can happen in between, because the size check runs
                    // only once per position.
                    int i_lenhelp = m_iSendLen++; // save pos to store length
                    // Starts at 1 for the mandatory 0xc0 pair; each added pair raises it.
                    int i_countmax = 1;
                    m_sTcpSend[m_iSendLen++] = (byte) 0xc0;
                    m_sTcpSend[m_iSendLen++] = byAdrCode[m_iChar[i] & 0x3d];
                    if ((m_iAttr[i] & 0x70) != 0) {
                        i_countmax++;
                        m_sTcpSend[m_iSendLen++] = 0x41;
                        switch (m_iAttr[i] & 0x70) {
                            case 0x10:
                                m_sTcpSend[m_iSendLen++] = (byte) 0xf2;
                                break;
                            case 0x20:
                                m_sTcpSend[m_iSendLen++] = (byte) 0xf4;
                                break;
                            case 0x40:
                                m_sTcpSend[m_iSendLen++] = (byte) 0xf1;
                                break;
                        }
                    }
                    if ((m_iAttr[i] & 0x7) != 0) {
                        i_countmax++;
                        m_sTcpSend[m_iSendLen++] = 0x42;
                        byte by_help;
                        switch (m_iAttr[i] & 0x7) {
                            case 1:
                                by_help = (byte) 0xf1;
                                break;
                            case 2:
                                by_help = (byte) 0xf2;
                                break;
                            case 3:
                                by_help = (byte) 0xf3;
                                break;
                            case 4:
                                by_help = (byte) 0xf4;
                                break;
                            case 5:
                                by_help = (byte) 0xf5;
                                break;
                            case 6:
                                by_help = (byte) 0xf6;
                                break;
                            case 7:
                                by_help = (byte) 0xf7;
                                break;
                            default:
                                by_help = 0;
                                break;
                        }
                        m_sTcpSend[m_iSendLen++] = by_help;
                    }
                    if ((m_iAttr[i] & 0x200000) != 0) {
                        i_countmax++;
                        m_sTcpSend[m_iSendLen++] = 0x46;
                        m_sTcpSend[m_iSendLen++] = (byte) 0xff;
                        m_sTcpSend[m_iSendLen++] = (byte) 0xff;
                    }
                    m_sTcpSend[i_lenhelp] = (byte) i_countmax;
                }
            } else {
                i_help = m_iAttr[i] & 0x77;
                if (i_help != iattrold_u) {			// different graphics
                    iattrold_u = ReadCharAttr(iattrold_u, i_help);
                }
                if ((m_iAttr[i] & 8) != 0) {  // check for ge-bit
                    m_sTcpSend[m_iSendLen++] = 0x08;
                }
                m_sTcpSend[m_iSendLen++] = (byte) m_iChar[i];
                if (m_iChar[i] == -1) m_sTcpSend[m_iSendLen++] = (byte) 0xff; // IAC
            }
        }
    }

    private int sendreplyrp(final int iposix, final byte[] byData, int ipos) {
        byData[ipos++] = (byte) 0x88;	   // query reply

        if (m_iReplyId == 0) {
            ipos = addBytes(byData, ipos, byQNull);
        } else {
            // reply id -> 1 color
            if ((m_iReplyId & 1) != 0) {
                ipos = addBytes(byData, ipos, byQColorOrg);
            }
            // reply id -> 2 highlighting
            if ((m_iReplyId & 2) != 0) {
                ipos = addBytes(byData, ipos, byQHighlight);
            }
            // reply id -> 4 character sets
            if ((m_iReplyId & 4) != 0) {
                // The static reply structures are patched in place before each append. They are
                // shared by all instances, so every use must patch them again first.
                addBytes(byQCharSet, 16, m_byGCID);
                ipos = addBytes(byData, ipos, byQCharSet);
            }
            // reply id -> 8 usable area
            if ((m_iReplyId & 8) != 0) {
                // This size is used if the toolkit throws, for example when no display is
                // available.
                java.awt.Dimension d_screenh = new java.awt.Dimension(1024, 768);
                try {
                    Toolkit kit;
                    kit = Toolkit.getDefaultToolkit();
                    d_screenh = kit.getScreenSize();
                } catch (Exception e) {
                    CHM.showException(4043, e, 0, "DS3270");
                }
                int i_screenx = d_screenh.width;
                int i_screeny = d_screenh.height;
                // Width and height are written big-endian into both copies inside the structure.
                byQUsableArea[13] = byQUsableArea[38] = (byte) (i_screenx >> 8);
                byQUsableArea[14] = byQUsableArea[39] = (byte) i_screenx;
                byQUsableArea[17] = byQUsableArea[42] = (byte) (i_screeny >> 8);
                byQUsableArea[18] = byQUsableArea[43] = (byte) i_screeny;
                // Only 1152 and 1280 wide screens keep the measured height. A 640 width forces the
                // height to 480 (0x01e0), 800 forces 600 (0x0258), and any other width forces 1024
                // by 768 (0x0400 by 0x0300).
                switch (i_screenx) {
                    case 640 -> {
                        if (i_screeny != 480) {
                            byQUsableArea[17] = byQUsableArea[42] = 1;
                            byQUsableArea[18] = byQUsableArea[43] = (byte) 0xe0;
                        }
                        byQUsableArea[11] = byQUsableArea[36] = 0;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0xd0;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0x9c;
                    }
                    case 800 -> {
                        if (i_screeny != 600) {
                            byQUsableArea[17] = byQUsableArea[42] = 2;
                            byQUsableArea[18] = byQUsableArea[43] = (byte) 0x58;
                        }
                        byQUsableArea[11] = byQUsableArea[36] = 0;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0xd9;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0x9f;
                    }
                    case 1152, 1280 -> {
                        byQUsableArea[11] = byQUsableArea[36] = 1;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0x40;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0xf0;
                    }
                    default -> {
                        if (i_screeny != 768) {
                            byQUsableArea[17] = byQUsableArea[42] = 3;
                            byQUsableArea[18] = byQUsableArea[43] = 0;
                        }
                        byQUsableArea[11] = byQUsableArea[36] = 1;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0x10;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0xcc;
                        byQUsableArea[13] = byQUsableArea[38] = 4;
                        byQUsableArea[14] = byQUsableArea[39] = 0;
                    }
                }
                byQUsableArea[19] = byQUsableArea[44] = m_byCellWidth;
                byQUsableArea[20] = byQUsableArea[45] = m_byCellHeight;

                // Columns and rows take one byte each here, so values above 255 are truncated.
                byQUsableArea[7] = (byte) m_iColAlt;
                byQUsableArea[9] = (byte) m_iRowAlt;

                // Buffer size as a 16-bit value. For example, 27 by 132 gives 3564, written as
                // 0x0d 0xec.
                int i_help = m_iColAlt * m_iRowAlt;
                byQUsableArea[21] = (byte) (i_help >> 8);
                byQUsableArea[22] = (byte) i_help;
                ipos = addBytes(byData, ipos, byQUsableArea);
            }
            // reply id -> 16 Implicit Partition
            if ((m_iReplyId & 16) != 0) {
                byQImpPart[10] = (byte) m_iColDef;
                byQImpPart[12] = (byte) m_iRowDef;
                byQImpPart[14] = (byte) m_iColAlt;
                byQImpPart[16] = (byte) m_iRowAlt;
                ipos = addBytes(byData, ipos, byQImpPart);
            }
            // reply id -> 32 Reply Modes
            if ((m_iReplyId & 32) != 0) {
                ipos = addBytes(byData, ipos, byQReplyMode);
            }
            // reply id -> 128 alphanumeric partitions
            if ((m_iReplyId & 128) != 0) {
                // The larger of the two screen sizes is reported. For example, 24x80 = 1920 and
                // 32x80 = 2560 gives 2560 (0x0a 0x00).
                int i_help = Math.max(m_iColAlt * m_iRowAlt, m_iColDef * m_iRowDef);
                byQAlphaPart[5] = (byte) (i_help >> 8);
                byQAlphaPart[6] = (byte) i_help;
                ipos = addBytes(byData, ipos, byQAlphaPart);
            }
            // reply id -> 256 Transparency
            if ((m_iReplyId & 256) != 0) {
                ipos = addBytes(byData, ipos, byQTransp);
            }
            // reply id -> 512 segment
            if ((m_iReplyId & 512) != 0) {
                ipos = addBytes(byData, ipos, byQSegment);
            }
            // reply id -> 1024 procedure
            if ((m_iReplyId & 1024) != 0) {
                ipos = addBytes(byData, ipos, byQProc);
            }
            // reply id -> 2048 line type
            if ((m_iReplyId & 2048) != 0) {
                ipos = addBytes(byData, ipos, byQLineType);
            }
            // reply id -> 4096 mouse
            if ((m_iReplyId & 4096) != 0) {
                ipos = addBytes(byData, ipos, byQMouse);
            }
            // reply id -> 8192 color
            if ((m_iReplyId & 8192) != 0) {
                ipos = addBytes(byData, ipos, byQColor);
            }
            // reply id -> 16384 symbol sets
            if ((m_iReplyId & 16384) != 0) {
                if (m_bLPSSOff) {
                    addBytes(byQSymSet, 27, m_byGCID);
                    addBytes(byQSymSet, 43, m_byGCID);
                    ipos = addBytes(byData, ipos, byQSymSet);
                } else {
                    addBytes(byQSymSetOn, 31, m_byGCID);
                    addBytes(byQSymSetOn, 47, m_byGCID);
                    ipos = addBytes(byData, ipos, byQSymSetOn);
                }
            }
            // reply id -> 32768 DDM (file transfer buffer size)
            if ((m_iReplyId & 32768) != 0) {
                // The transfer buffer size is written twice as a big-endian 16-bit value, e.g.
                // 4096 as 0x10 0x00.
                byQDDM[6] = byQDDM[8] = (byte) (m_iFtBufferSize >> 8);
                byQDDM[7] = byQDDM[9] = (byte) m_iFtBufferSize;
                ipos = addBytes(byData, ipos, byQDDM);
            }
            // reply id -> 64 Summary
            if ((m_iReplyId & 64) != 0) {
                // The summary is appended after the other replies, not in bit order.
                ipos = addBytes(byData, ipos, byQSummary);
            }
            // reply id -> 131072 (LU 3 EOF)
            if (((m_iReplyId & 131072) != 0) && (m_bPrinter)){
                // Sent only when connected as a printer (LU 3), even if the bit is set.
                ipos = addBytes(byData, ipos, byBEoF);
            }
            // reply id -> 65536 (Auxiliary Device)
            if ((m_iReplyId & 65536) != 0) {
                ipos = addBytes(byData, ipos, byAuxDev);
            }

        }
        // IAC EOR ends the telnet record.
        byData[ipos++] = (byte) 0xff; // IAC
        byData[ipos++] = (byte) 0xef;
        m_bReplyReadPart = false;
        return ipos;
    }

    private void sendsscpdata() {
        // A new buffer is made only when nothing is pending; otherwise the data is appended to the
        // pending bytes.
        if (m_iSendLen == 0) {
            m_sTcpSend = new byte[6144];
        }
        // One byte 7 and four zero bytes come before the SSCP text.
        m_sTcpSend[m_iSendLen++] = 7;
        for (int i = 0; i < 4; i++) {
            m_sTcpSend[m_iSendLen++] = 0;
        }
        for (int i = m_iPosSscp; i < m_iScreenSize; i++) {
            // Null cells are dropped, so the text is shorter than the screen area it came from.
            if (m_iChar[i] != 0) {
                m_sTcpSend[m_iSendLen++] = (byte) m_iChar[i];
            }
        }
    }

    public int[] getFieldsEx() {
	        /*
			// pos 0 		num of fields
			// pos n + 0 field info of the attribute
			// pos n + 1 position of the field attribute
			// pos n + 2 start buffer position
			// pos n + 3 field length
			 */
        int i_count = 1;
        int[] i_fields = null;
        try {
            if (i_fields == null) {
                // Four slots per field, plus slot 0. Half the screen size is the most fields there
                // can be, since each field needs at least its attribute cell.
                i_fields = new int[m_iScreenSize * 4 / 2];
                for (int i = 0; i < m_iScreenSize; i++) {
                    if ((m_iAttr[i] & 0xc0000000) != 0) { // attribute found
                        i_fields[i_count++] = getField(i);
                        i_fields[i_count++] = i; i_fields[i_count++] = i + 1;
                        // Once a second field is found, the previous field's length is this
                        // field's attribute position minus the previous start. For example,
                        // attributes at 0 and 10 give the first field a length of 9.
                        if (i_count > 4) {
                            // length of the previous field
                            i_fields[i_count - 4]
                                    = i_fields[i_count - 2] - i_fields[i_count - 5];
                            // For adjacent attributes (length 0), the empty field's start is set
                            // to its own attribute position.
                            if (i_fields[i_count - 4] == 0) {
                                i_fields[i_count - 5]
                                        = i_fields[i_count - 6];
                            }
                        }
                        i_count++;
                    }
                }
                if (i_count > 1) {
                    // The last field's length wraps past the screen end to the first field's
                    // start.
                    if (i_fields[i_count - 3] == m_iScreenSize - 1) {
                        i_fields[i_count - 2] = 0;
                        i_fields[i_count - 1] = i_fields[2];
                        if (i_fields[2] == 0) {
                            i_fields[i_count - 2] = i_fields[i_count - 3];
                        }
                    } else
                        i_fields[i_count - 1] = m_iScreenSize
                                - i_fields[i_count - 2] + i_fields[2];
                }
                // The field count is (i_count - 1) / 4. For example, 3 fields leave i_count at 13,
                // giving 3. A screen without attributes gives 0.
                i_fields[0] = i_count / 4;
            }
        } catch (Exception e) {
            CHM.showException(4137, e, 0, "DS3270");
        }
        return (i_fields);
    }

}
