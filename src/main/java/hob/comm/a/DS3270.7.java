package hob.comm.a;

import hob.comm.DSSUP;
import hob.te.FT3270;
import hob.tools.AHM;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import java.awt.Frame;
import java.io.DataOutputStream;

/**
 * Host session for the 3270 data stream. Outbound replies are queued in m_sTcpSend, counted by
 * m_iSendLen, and written by SendTcpData, which always resets that count afterwards.
 */
public class DS3270 extends DSSUP implements BundleListener {

    /* View definition */
    private int              m_iRowDef;
    private int              m_iColDef;
    private int              m_iRowAlt;
    private int              m_iColAlt;

    private int              m_iRowSet;
    private int              m_iColSet;

    private int              m_iScreenSize;
    /**
     * Capacity of m_iChar and m_iAttr. It only grows, so it is always at least m_iScreenSize.
     */
    private int              m_iScreenSize_alloc;

    /**
     * Number of bytes queued in m_sTcpSend. Zero means the buffer may be replaced rather than
     * appended to.
     */
    private int              m_iSendLen;
    private boolean          m_bNL;
    private int[]            m_iChar;
    private int[]            m_iAttr;
    private DataOutputStream m_dsInbound;
    private int              m_iTStatus;
    private int              m_i3270Stat;
    private int              m_iSfLen2;
    private byte[]           m_sTcpSend;
    private byte[]           m_sHeader;
    private byte[]           m_byGraphInb;
    private int              m_iInDataLen;
    private int              m_iReply;
    private byte             m_byAid;
    private int              m_iReplyMode;
    private boolean          m_bTN3270E;
    private boolean          m_bSSCP;
    private boolean          m_bResponse;
    private boolean          m_bReplyReadPart;
    private boolean          m_bColor7a;
    private boolean          m_bLPSSOff;
    private boolean          m_bScreenChange;
    private boolean          m_bScreenUpdate;
    private boolean          m_bAssPrt;
    private String           m_sAssPrt;
    private String           m_sAssPrtDisplay; // used to show mapping in
                                               // sharing option
    private byte             m_byLuType;
    private boolean          m_bPrtOut;
    private byte[]           m_byPrint;
    private int              m_iPrtLen;
    private boolean          m_bPrtShow;
    private int              m_iWcc;
    private boolean          m_bHobcomPrt;
    private Object           m_Filetr;
    private int              m_iFtBufferSize;
    private int              m_iFtStatus;
    private byte[]           m_bFtData;
    private char[]           m_caLuName;
    private char[]           m_caOwnLuName;
    private char[]           m_caDeviceName;
    private int              m_iOwnLuName;
    private boolean          m_bGraphicSendAid;
    private boolean          m_bOnline;
    private boolean          m_bConnected;
    private boolean          m_bBindPresent;
    private int              m_iStatus;
    private boolean          m_bReadRetry;
    private boolean          m_bReadRetryState;
    private byte[]           m_sReadRetry;
    private StringBuffer     m_sNVTMsg;

    public char[]            tabchar;
    private JtGraphic        m_Graphic;
    private PrintAbstract    m_oPrint;

    private void InitVariables() {
        this.iseccur = -1; // Cursor location
        this.m_iTStatus = 0;
        this.m_i3270Stat = 0x22;
        this.m_iSfLen2 = 0;
        this.m_iSendLen = 0;
        this.m_iReply = 0;
        this.m_iReplyMode = 0;
        this.m_byAid = 0x60;
        this.byKeyBoard = 0;
        this.m_bTN3270E = false;
        this.m_bSSCP = false;
        this.m_bResponse = false;
        this.m_bReplyReadPart = false;
        this.m_bColor7a = false;
        this.m_bScreenChange = false;
        this.m_dsInbound = null;
        this.m_bGraphicSendAid = false;
        this.m_byGraphInb = null;
        this.m_iInDataLen = 0;
        this.m_bConnEstabl = false;
        this.m_bConnected = false;
        this.m_bOnline = false;
        this.m_caLuName = null;
        this.m_caOwnLuName = null;
        this.m_caDeviceName = null;
        this.m_iStatus = 0;
        this.m_bBindPresent = false;
        this.m_Filetr = null;
        this.m_byPrint = null;
        this.m_iPrtLen = 0;
        this.m_bPrtShow = false;
        this.m_sNVTMsg = null;
        this.m_bNL = false;
        this.m_bAssPrt = false;
        // Remove the shared feature while its name is still known; clearing the name first would
        // leave it registered.
        if (this.m_sAssPrtDisplay != null) {
            HobContext.removeFeature(this.m_sAssPrtDisplay);
        }
        this.m_sAssPrtDisplay = null;
        this.m_sAssPrt = null;
        this.bAplKey = false;
        this.m_bLPSSOff = false;
    }

    /**
     * Read char attr for OUTBOUND PS (Field Attribute)
     */
    private int ReadCharAttr(final int iAttrU, final int iHelp) {

        // Only attributes that differ from the previous character and are enabled by the reply
        // mode produce orders. Example: previous 0x12, new 0x14, mode 0x77 gives 0x06, so only the
        // colour pair is written.
        int iHelp2 = (iAttrU ^ iHelp) & this.m_iReplyMode;
        if ((iHelp2 & 0x70) != 0) {
            // Each changed attribute is written as three bytes: 0x28, a type byte and a value. A
            // zero value stands for any setting not listed in the switch.
            this.m_sTcpSend[this.m_iSendLen++] = 0x28;
            this.m_sTcpSend[this.m_iSendLen++] = 0x41;
            switch (iHelp & 0x70) {
            case 0x10:
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xf2;
                break;
            case 0x20:
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xf4;
                break;
            case 0x40:
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xf1;
                break;
            default:
                this.m_sTcpSend[this.m_iSendLen++] = 0x00;
                break;
            }
        }
        // Foreground color
        if ((iHelp2 & 0x07) != 0) {
            this.m_sTcpSend[this.m_iSendLen++] = 0x28;
            this.m_sTcpSend[this.m_iSendLen++] = 0x42;
            byte byHelp;
            switch (iHelp & 0x07) {
            case 1: // Blue
                byHelp = (byte) 0xf1;
                break;
            case 2: // red
                byHelp = (byte) 0xf2;
                break;
            case 3: // magenta
                byHelp = (byte) 0xf3;
                break;
            case 4: // gruen
                byHelp = (byte) 0xf4;
                break;
            case 5: // turqoise
                byHelp = (byte) 0xf5;
                break;
            case 6: // yellow
                byHelp = (byte) 0xf6;
                break;
            case 7: // white
                byHelp = (byte) 0xf7;
                break;
            default:
                byHelp = 0x00;
                break;
            }
            this.m_sTcpSend[this.m_iSendLen++] = byHelp;
        }
        if ((iHelp2 & 0x200000) != 0) {
            this.m_sTcpSend[this.m_iSendLen++] = 0x28;
            this.m_sTcpSend[this.m_iSendLen++] = 0x46;
            // A set flag writes 0xff twice, because Telnet escapes a data byte of 0xff by doubling
            // it. A cleared flag writes a single 0x00.
            if ((iHelp & 0x200000) != 0) {
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xff;
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xff;
            } else {
                this.m_sTcpSend[this.m_iSendLen++] = 0x00;
            }
        }
        // Returns the new attribute so the caller can compare the next character against it.
        return iHelp;
    }

    /**
     * SendSense for all extended data stream devices
     * 
     * @param bGeneral
     *            true = sense flag byte 1 <br>
     *            false = sense flag byte 0
     * @param bySenseByte
     *            senseByte
     * @return always 0
     */
    private int SendSense(final boolean bGeneral, final byte bySenseByte) {
        // Outbound PS  SENSE
        int iReturnCode = 0;
        // An empty queue gets a fresh buffer. Otherwise the sense message is appended after the
        // bytes already queued.
        if (this.m_iSendLen == 0) {
            this.m_sTcpSend = new byte[6144];
        }
        this.m_sTcpSend[this.m_iSendLen++] = 0x2;
        this.m_sTcpSend[this.m_iSendLen++] = 0;
        if (bGeneral) {
            this.m_sTcpSend[this.m_iSendLen++] = 1;
        } else {
            this.m_sTcpSend[this.m_iSendLen++] = 0;
        }
        this.m_sTcpSend[this.m_iSendLen++] = this.m_sHeader[3];
        // Header bytes of 0xff (-1) are doubled as the Telnet escape, so the header can add up to
        // two extra bytes.
        if (this.m_sHeader[3] == -1) {
            this.m_sTcpSend[this.m_iSendLen++] = -1;
        }
        this.m_sTcpSend[this.m_iSendLen++] = this.m_sHeader[4];
        if (this.m_sHeader[4] == -1) {
            this.m_sTcpSend[this.m_iSendLen++] = -1;
        }
        this.m_sTcpSend[this.m_iSendLen++] = bySenseByte;
        // The message already ends with IAC EOR (-1, -17), so it is sent below without the trailer
        // option.
        this.m_sTcpSend[this.m_iSendLen++] = -1;
        this.m_sTcpSend[this.m_iSendLen++] = -17;
        this.m_bResponse = false;
        // The send error is not passed on; this method always returns 0.
        SendTcpData(true, false);
        return iReturnCode;
    }

    /**
     * SendTcpData (Construct,return bytes)
     * 
     * @param bDeleteBuffer
     *            true = release the send buffer afterwards
     * @param bAddTrailer
     *            true = append IAC EOR
     * @return the error code of the send
     */
    private int SendTcpData(final boolean bDeleteBuffer,
            final boolean bAddTrailer) {

        // Construct,return bytes
        int iReturnCode = 0;
        int j = 0;
        int iOffset = 0;
        // Without an inbound stream nothing is written, but the counters and buffers below are
        // still reset.
        if (this.m_dsInbound != null) {
            try {
                if (bAddTrailer) {
                    if (this.m_iSendLen != 0) {
                        this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xff;
                        this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xef;
                    } else {
                        // With nothing queued in m_sTcpSend, the trailer goes onto the graphic
                        // data instead, so that buffer needs two spare bytes.
                        this.m_byGraphInb[this.m_iInDataLen++] = (byte) 0xff;
                        this.m_byGraphInb[this.m_iInDataLen++] = (byte) 0xef;
                    }
                }
                if (this.m_byGraphInb != null) {
                    // Nine bytes hold up to five TN3270E header bytes followed by a four-byte
                    // prefix for the queued reply.
                    final byte[] bySendData = new byte[9];
                    if (this.m_bTN3270E) {
                        iOffset = 5;
                    }
                    if (this.m_iSendLen != 0) {
                        // With TN3270E the first five queued bytes are the header. They must go
                        // out before the graphic data, so they are copied aside and m_sTcpSend is
                        // resumed at that offset.
                        for (int i = 0; i < iOffset; i++) {
                            bySendData[j++] = this.m_sTcpSend[i];
                        }
                        bySendData[j++] = 0;
                        bySendData[j++] = 0;
                        bySendData[j++] = (byte) 0x80;
                        bySendData[j++] = 0;
                    }
                    // Write order: header, graphic data, then the four-byte prefix, then the rest
                    // of m_sTcpSend. With iOffset 0 this first write sends nothing.
                    this.m_dsInbound.write(bySendData, 0, iOffset);
                    this.m_dsInbound.write(this.m_byGraphInb, 0,
                            this.m_iInDataLen);

                    if (this.m_iSendLen != 0) {
                        this.m_dsInbound.write(bySendData, iOffset, 4);
                        this.m_dsInbound.write(this.m_sTcpSend, iOffset,
                                this.m_iSendLen - iOffset);
                    }
                } else if (this.m_iSendLen != 0) {
                    this.m_dsInbound.write(this.m_sTcpSend, 0, this.m_iSendLen);
                }
            } catch (final Exception e) {
                iReturnCode = CHM.showException(4061, e, 0, "DS3270");
            }
        }
        // The reset runs whether or not the write failed, so a failed reply is not kept for
        // resending.
        this.m_iInDataLen = 0;
        this.m_byGraphInb = null;
        this.m_iSendLen = 0;
        // m_sTcpSend is kept only when the caller wants to reuse it, as SendKeepAlive does.
        if (bDeleteBuffer) {
            this.m_sTcpSend = null;
        }
        return iReturnCode;
    }

    /**
     * Set the view size
     * 
     * @return 1 if the size has changed, else 0
     */
    private int SetViewSize(final int iRows, final int iCols) {

        int iReturnCode = 0;
        // Arrays are replaced only when the new size exceeds the allocation, and old contents are
        // not copied. Example: 24x80 = 1920 cells, then 32x80 = 2560 reallocates; going back to
        // 24x80 keeps the 2560-cell arrays.
        if (this.icola != iCols || this.irowa != iRows) {
            this.icola = iCols;
            this.irowa = iRows;
            this.m_iScreenSize = this.icola * this.irowa;
            if (this.m_iScreenSize > this.m_iScreenSize_alloc) {
                this.m_iScreenSize_alloc = this.m_iScreenSize;
                this.m_iChar = new int[this.m_iScreenSize];
                this.m_iAttr = new int[this.m_iScreenSize];
            }
            iReturnCode = 1;
        }
        return iReturnCode;
    }

    /**
     * m_getSLUname
     * 
     * return the OwnLuName <br>
     *        can be any Logical Unit Local Name
     * 
     * @return the local lu name
     */
    public String m_getSLUname() {
        if (this.m_caOwnLuName != null) {
            final StringBuffer str_SLuName = new StringBuffer();
            // m_iOwnLuName, not the array length, bounds the name. Each char is mapped through
            // tabchar by its low eight bits.
            for (int iml_1 = 0; iml_1 < this.m_iOwnLuName; iml_1++) {
                str_SLuName
                        .append(this.tabchar[this.m_caOwnLuName[iml_1] & 255]);
            }
            return str_SLuName.toString();
        }
        return null;
    }

    /**
     * Simulate a BIND
     * 
     * @param byLuType
     *            the lu type
     */
    private void SimulateBind(final byte byLuType,
            final int[] iReturnAr) {
        this.m_byLuType = byLuType;
        // The configured size becomes the alternate size before EstablishBind runs.
        this.m_iColAlt = this.m_iColSet;
        this.m_iRowAlt = this.m_iRowSet;
        this.EstablishBind(iReturnAr);
    }

    /**
     * sf_CreatePartition (Initialize Screen)
     */
    private void sf_CreatePartition(final byte[] byData,
            final int[] iReturnArray) {

        int iViewRows = this.m_iRowDef;
        int iViewCols = this.m_iColDef;
        if (byData != null) {
            // A non-zero first byte is only reported; the partition is still created.
            if (byData[0] != 0) {
                CHM.showException(4022, null, byData[0], "DS3270");
            }
            if (byData.length >= 5) {
                // Rows come from bytes 3-4 and columns from bytes 5-6, both big-endian. Example:
                // 0x00 0x20 gives 32 rows, accepted only if the larger of the alternate and
                // default rows is at least 32. Short or oversized values keep the default.
                int iRows = (byData[3] & 0xff) << 8;
                iRows |= byData[4] & 0xff;
                if (iRows <= Math.max(this.m_iRowAlt, this.m_iRowDef)) {
                    iViewRows = iRows;
                }
            }
            if (byData.length >= 7) {
                int iCols = (byData[5] & 0xff) << 8;
                iCols |= byData[6] & 0xff;
                if (iCols <= Math.max(this.m_iColAlt, this.m_iColDef)) {
                    iViewCols = iCols;
                }
            }
        }
        // Bit 0 of the result is set when the size changed. The screen is cleared in either case.
        iReturnArray[0] |= this.SetViewSize(iViewRows, iViewCols);
        this.ClearScreen();
    }

    private int DoUnbind(final int[] iReturnArray) {
        int iReturnCode = 0;
        if (this.m_Graphic != null) {
            this.m_Graphic = null;
            this.m_bGraphicSendAid = false;
            // Result slot 8 gets 0x20 when a graphic session is dropped, slot 0 the size-change
            // flag, and slot 6 is set to 1.
            iReturnArray[8] |= 0x20;
        }

        if (this.m_oPrint != null) {
            this.PrinterInform();
            try {
                // Printer errors are only reported; the printer state below is reset regardless.
                this.m_oPrint.EndDocument(2);
                this.m_oPrint.StopPrinter();
            } catch (final Exception e) {
                CHM.showException(4118, e, 4, "DS3270");
            }
        }
        this.m_oPrint = null;
        this.m_byPrint = null;
        this.m_iPrtLen = 0;
        this.m_iWcc = 0;
        this.m_byLuType = 2; // reset luType
        this.m_bHobcomPrt = false;
        if (this.m_iFtStatus != 0) {
            // The interrupted status must be set before onStopFT so it sees why the transfer
            // stopped.
            this.m_iFtStatus = 3; /* Filetransfer interrupted */
            this.onStopFT(4076);
        }
        this.m_iFtBufferSize = 2500;
        // After an unbind the session falls back to 24x80 as both the alternate and the current
        // size.
        this.m_iColAlt = 80;
        this.m_iRowAlt = 24;
        iReturnArray[0] |= this.SetViewSize(24, 80);
        this.ClearScreen();
        this.m_iStatus = 1;
        this.m_bBindPresent = false;
        this.m_caLuName = null;
        this.m_bScreenUpdate = true;
        this.ResetRetryState();
        iReturnArray[6] = 1;
        return iReturnCode;
    }

    private int DoConnect() {
        int iReturnCode = 0;
        this.m_bConnected = true;
        this.ClearScreen();
        return iReturnCode;
    }

    /* Send IAC DO TIMING-MARK to keep the connection active */
    public boolean SendKeepAlive() {
        // This overwrites m_sTcpSend and m_iSendLen, so any partly built reply is dropped. The
        // buffer is kept after sending, and true is returned even if the write failed.
        this.m_iSendLen = 3;
        this.m_sTcpSend = new byte[this.m_iSendLen];
        this.m_sTcpSend[0] = -1;
        this.m_sTcpSend[1] = -3;
        this.m_sTcpSend[2] = 6;
        this.SendTcpData(false, false);
        return true;
    }

    /**
     * sf_BEoF (Begin/End of File)
     * 
     * @return always 0
     */
    private int sf_BEoF(final byte[] byData) {

        int iReturnCode = 0;
        // Only the top two bits of byte 5 are checked, so byData needs at least six bytes. Only
        // 0x40 ends the print document; other values are ignored.
        switch (byData[5] & 0xc0) {
        case 0x40:
            if (this.m_oPrint != null) {
                try {
                    this.m_oPrint.EndDocument(0 /* Ok */);
                } catch (final Exception e) {
                    CHM.showException(4118, e, 4120, "DS3270");
                }
            }
            this.m_bPrtOut = false;
            break;
        default:
            break;
        }
        return iReturnCode;
    }

    /**
     * sf_Graphic (pass the structured field to the graphic part)
     * 
     * @return the error code
     */
    private int sf_Graphic(final byte[] byData, final int[] iReturnArray) {
        int iReturnCode = 0;
        // The graphic part is loaded on first use, and slot 8 of the result gets 0x10 only when
        // that load succeeds.
        if (this.m_Graphic == null) {
            iReturnCode = this.GraphicLoad();
            if (iReturnCode == 0) {
                iReturnArray[8] |= 0x10;
            }
        }
        if (iReturnCode == 0) {
            iReturnCode = this.m_Graphic.GDDMoutbound(byData);
            // The raw result of GDDMoutbound is returned only as mapped by GraphicCheckError.
            iReturnCode = this.GraphicCheckError(iReturnCode);
        }
        return iReturnCode;
    }

    /**
     * sf_Filetransfer( ingoing,none outgoing)
     * 
     * @return always 0
     */
    private int sf_Filetransfer(final byte[] byData) {
        int iReturnCode = 0;
        if (this.m_Filetr == null) {
            CHM.showException(4072, null, 0, "DS3270");
        } else {
            this.m_iFtStatus = 2; // ACTIVE
            // Data not yet taken from a previous call is reported and then replaced.
            if (this.m_bFtData != null) {
                CHM.showException(4074, null, 0, "DS3270");
            }
            this.m_bFtData = ((FT3270) this.m_Filetr).putData(byData);
        }
        return iReturnCode;
    }

    /**
     * resize the m_sTcpSend array IF neccessary
     * 
     * @return nothing
     */
    private void CreateInbound(final int iLength) {
        // An empty queue gets a buffer of exactly iLength bytes. Otherwise queued bytes are kept:
        // 10 queued in a 12-byte buffer with iLength 8 grows it to 18 and copies the 10.
        if (this.m_iSendLen == 0) {
            this.m_sTcpSend = new byte[iLength];
        } else if (this.m_sTcpSend.length < iLength + this.m_iSendLen) {
            final byte[] byHelp = new byte[iLength + this.m_iSendLen];
            System.arraycopy(this.m_sTcpSend, 0, byHelp, 0, this.m_iSendLen);
            this.m_sTcpSend = byHelp;
        }
        // In TN3270E mode the five-byte header is placed at the current end of the queue, and
        // keyboard bit 0 is set.
        if (this.m_bTN3270E) {
            this.m_iSendLen = addBytes(this.m_sTcpSend, this.m_iSendLen,
                    DS3270.byTHead);
            this.byKeyBoard |= 1;
        }
    }

    /**
     * Save the current reply for further use eg in case of retry
     * 
     * @return none
     */
    private void SetReadRetryState(int iPos, final int iLen) {
        // Copies from m_sTcpSend, so it must run before SendTcpData clears or releases that
        // buffer.
        this.m_sReadRetry = new byte[iLen];
        for (int i = 0; i < iLen; i++) {
            this.m_sReadRetry[i] = this.m_sTcpSend[iPos++];
        }
        this.m_bReadRetryState = true;
    }

    /* Reset the retry state */
    private void ResetRetryState() {
        this.m_bReadRetryState = false;
        this.m_bReadRetry = false;
        this.m_sReadRetry = null;
    }

    /**
     * Check SF continuation
     * 
     * @return none
     */
    private void CheckSF() {
        // A counter of zero means no continuation is pending, and the call does nothing. State 0x7
        // is set only on the step that reaches zero.
        if (this.m_iSfLen2 > 0) {
            this.m_iSfLen2--;
            if (this.m_iSfLen2 == 0) {
                this.m_i3270Stat = 0x7;
            }
        }
    }

    /**
     * Show the collected NVT message
     * 
     * @return none
     */
    private void ShowNVT() {
        final Frame myframe = null;
        MessageDialog.messageBox(AHM.getNearestFrame(myframe), "HOBLink J-Term",
                this.m_sNVTMsg.toString(), 131073);
    }

    public final void onBundleChange() {
        // Colour and display options are both reloaded whenever the resource bundle changes.
        this.GetOptionColor();
        this.GetOptionDisp();
    }

    /**
     * Set Printer response
     * 
     */
    @Override
    public synchronized void PrinterResponse(final int iResponse) {
        // A zero response is sent as positive. Any other value is reported and sent as negative
        // with sense byte 4.
        byte byS1 = 2; // positiv
        byte byS2 = 0; // positiv none
        if (iResponse != 0) {
            CHM.showException(4200, null, iResponse, "DS3270");
            byS1 = 6; // Negative Response
            byS2 = 4; // Sense Byte - intervention Required
        }
        // Responses are sent only in this printer mode; otherwise the call does nothing.
        if (this.m_bHobcomPrt) {
            byte[] byBackup = null;
            int iBackupLen = 0;
            // A reply under construction is saved so the printer response can use its own buffer,
            // then restored afterwards.
            if (this.m_iSendLen != 0) {
                CHM.showException(4201, null, this.m_iSendLen, "DS3270");
                iBackupLen = this.m_iSendLen;
                byBackup = new byte[this.m_iSendLen + 1];
                System.arraycopy(this.m_sTcpSend, 0, byBackup, 0,
                        iBackupLen);
            }
            // Eight bytes hold the five-byte response plus the IAC EOR trailer added by
            // SendTcpData.
            this.m_sTcpSend = new byte[8];
            this.m_iSendLen = 0;
            this.m_sTcpSend[this.m_iSendLen++] = 0x1;
            this.m_sTcpSend[this.m_iSendLen++] = 108;
            this.m_sTcpSend[this.m_iSendLen++] = -39;
            this.m_sTcpSend[this.m_iSendLen++] = byS1;
            this.m_sTcpSend[this.m_iSendLen++] = byS2;
            this.SendTcpData(true, true);
            if (iBackupLen != 0) {
                // The restored queue gets a new 6144-byte buffer, not one of its original size.
                this.m_sTcpSend = new byte[6144];
                for (int i1 = 0; i1 < iBackupLen; i1++) {
                    this.m_sTcpSend[i1] = byBackup[i1];
                    this.m_iSendLen = iBackupLen;
                }
            }
        }
    }

    // ************* Tables defintions **********************************
    // Addresstabelle 3270
    private static final byte[] byAdrCode = {
            0x40, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3,
            (byte) 0xC4, (byte) 0xC5, (byte) 0xC6, (byte) 0xC7,
            (byte) 0xC8, (byte) 0xC9, 0x4A, 0x4B,
            0x4C, 0x4D, 0x4E, 0x4F,
            0x50, (byte) 0xD1, (byte) 0xD2, (byte) 0xD3,
            (byte) 0xD4, (byte) 0xD5, (byte) 0xD6, (byte) 0xD7,
            (byte) 0xD8, (byte) 0xD9, 0x5A, 0x5B,
            0x5C, 0x5D, 0x5E, 0x5F,
            0x60, 0x61, (byte) 0xE2, (byte) 0xE3,
            (byte) 0xE4, (byte) 0xE5, (byte) 0xE6, (byte) 0xE7,
            (byte) 0xE8, (byte) 0xE9, 0x6A, 0x6B,
            0x6C, 0x6D, 0x6E, 0x6F,
            (byte) 0xf0, (byte) 0xf1, (byte) 0xf2, (byte) 0xf3,
            (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7,
            (byte) 0xf8, (byte) 0xf9, 0x7A, 0x7B,
            0x7C, 0x7D, 0x7E, 0x7F
    };
    // PFK Tabelle
    private static final byte[] strpfc1 = {(byte) 0xf1,
            (byte) 0xf2, (byte) 0xf3,
            (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7,
            (byte) 0xf8, (byte) 0xf9, 0x7a, 0x7b, 0x7c, (byte) 0xc1,
            (byte) 0xc2, (byte) 0xc3, (byte) 0xc4, (byte) 0xc5, (byte) 0xc6,
            (byte) 0xc7, (byte) 0xc8, (byte) 0xc9, 0x4a, 0x4b, 0x4c
    };
    // TN3270 E header
    private static final byte[] byTHead = {0, 0, 0, 0, 0 };
    // TN3270 Telnet device
    private static final byte[] byTcpDevice1 = {
            -1, -6, 24, 0
    };
    // TN3270 Code for SE
    private static final byte[] byTcpSE = {
            -1, -16 };
    // TN3270 reply for device type
    private static final byte[] byTcpDevType = {
            -1, -6, 40, 2, 7
    };
    // TN3270 reply codes for functions
    private static final byte[] byTcpFunc = {
            -1, -6, 40, 3 };
    // TN3270 function request max functions IBM-TN3270E
    private static final byte[] byTcpFuncAll = {7, 0, 1, 2, 3, 4 };
    // TN3270 telnet new-environ request
    private static final byte[] byTcpNewEnv = {-1, -6, 39 };
    private static final byte[] byQNull = {0, 4, -127, -1, -1 };
    private static final byte[] byQColorOrg = { // Org 8 => all supported
            0, 22, -127, -122, 0, 8, 0, -12, -15, -15, -14, -14, -13, -13,
            -12, -12, -11, -11, -10, -10, -9, -9
    };
    private static final byte[] byQHighlight = {0, 13, -127, -121,
            4, 0, -16, -15, -15, -14, -14, -12, -12 };
    // Character set input
    private static final byte[] byQCharSet = { // 27
            0, 27, -127, -123, -126, 0, 9, 16, 0, 0, 0, 0, 7, 0, 0, 0, -35,
            -35, -35, -35, 1, 0, -15, 3, -61, 1, 54
    };
    private static final byte[] byQUsableArea = {
            0, 46, -127, -127, 3, 0, 0, -35, 0, -35, 1, 0, 1, 0, 3, 0, 1, 0,
            3, 9, 16, -35, -35, 0, 0, 0, 0, 19, 2, 0, 1, 0, 80, 0, 43, 1, 0,
            1, 0, 3, 0, 1, 0, 3, 9, 12
    };

    /* Implicit partition reply */
    private static final byte[] byQImpPart = {
            0, 17, -127, -90, 0, 0, 11, 1, 0, 0, -35, 0, -35, 0, -35, 0,
            -35
    };
    // Query Reply Modes
    private static final byte[] byQReplyMode = {0, 7, -127, -120, 0, 1, 2 };
    // Query Reply Summary
    private static final byte[] byQSummary = {0, 21, -127, -128, -122, -121,
            -123, -127, -90, -120, -128, -103, -124, -88, -80, -79, -78, -77,
            -76, -74, -107
    };

    private static final byte[] byQAlphaPart = {
            0, 8, -127, -124, 0, -35, -35, 4 };

    private static final byte[] byQTransp = {0, 9,
            -127, -88, 2, 0, -16, -1, -1, -1, -1 };
    private static final byte[] byQSegment = {0, 21,
            -127, -80, 0, 2, 0, 0, 0, -4, 0, 5, 2, 0, 0, 0, 5, 2, 4, -128, 0 };
    private static final byte[] byQProc = {0, 21,
            -127, -79, 0, 1, 0, 0, 0, -4, 0, 6, 64, 6, 64,
            6, 1, -1, -1, -1, -1, -1, -1, -16 };
    private static final byte[] byQLineType = {0,
            24, -127, -78, 0, 9, 0, 7, 1, 1, 2, 2, 3, 3, 4,
            4, 5, 5, 6, 6, 7, 7, 8, 8 };
    private static final byte[] byQMouse = {0, 17,
            -127, -77, 0, 3, 2, -112, 9, 1, 0, 3, 2, -128, 0, 127, -1,
            -1, 0, 15, -127, -77, 0, 4, 8, 64, 7, 3, 0, 3,
            0, 0, 2, 0, 17, -127, -77, 0, 5, 2, -128, 9, 1, 0,
            1, 2, -128, 0, 127, -1, -1, 0, 15, -127, -77,
            0, 7, 8, 64, 7, 3, 0, 1, 0, 0, 28 };
    private static final byte[] byQColor = {0, 61, -127,
            -76, 0, 4, 0, 1, -1, -1, 0, 8, 0, 8, 0, 0, 0,
            0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 2, 1, 0, 0, 0,
            0, 3, 1, 1, 0, 0, 0, 4, 0, 0, 1, 0, 0, 5, 0,
            1, 1, 0, 0, 6, 1, 0, 1, 0, 0, 7, 1, 1, 1, 0 };
    private static final byte[] byQSymSet = {0, 47, -127,
            -74, 0, 0, 9, 16, 1, 0, 1, 0, 0, 0, 0, 16, 1, 0, 0, -16, 2,
            2, 0, 0, 9, 16, 0, -35, -35, -35, -35, 16, 1,
            0, 0, -16, -125, -125, 0, 0, 0, 0, 0, -35, -35,
            -35, -35 };

    private static final byte[] byQSymSetOn = { // int. Symbolic
                                                // sets => binary
            0, 117, -127, -74, 112, 0, 9, 16, 1, 0, 2, 0, 0, 0, 0, 96, 0,
            0, 0, 16, 1, 0, 0, -16, 2, 2, 0, 0, 9, 16, 0, -35, -35, -35, -35,
            16, 1, 0, 0, -16, -125, -125, 0, 0, 0, 0, 0, -35, -35, -35, -35,
            11, 1, 2, -128, -1, -1, -126, -126, 1, 1, 9,
            21, 11, 1, 3, -128, -1, -1, -126, -126, 1, 1, 9, 21,
            11, 1, 8, -120, -1, -1, -126, -126, 1, 1, 9,
            16, 11, 1, 9, -120, -1, -1, -126, -126, 1, 1, 9, 16,
            11, 1, 10, -120, -1, -1, -126, -126, 1, 1, 9,
            16, 11, 1, 11, -120, -1, -1, -126, -126, 1, 1, 9, 16 };

    private static final byte[] byQDDM = {0, 12, -127, -107,
            0, 0, -35, -35, -35, -35, 1, 1 };
    private static final byte[] byAuxDev = {
            0, 6, -127, -103, 0, 0 };
    // BEOF (BeginEndOfFile)
    private static final byte[] byBEoF = {
            0, 6, -127, -97, 0, 0 };
} // ========== End of Class DS3270 ==========
