/*
 * Handles a 5250 printer session over telnet. procstream passes each received byte through a state
 * machine: telnet commands, collected from their 255 byte, are answered by ProcessTelnetCommand,
 * and other bytes are buffered as record data until end of record. The first record after
 * setstream only completes start-up by creating the PrtSCS printer and sending a positive reply;
 * each later record goes to ProcessPSSPTI, which checks its header and opens, feeds or closes a
 * print document. Settings read by getPrinterSettings are sent as environment variables during
 * negotiation, and setstream must run before input, since every reply writes to its stream.
 */
package hob.comm.a;

import hob.comm.DSSUP;
import hob.lau.Svc;
import hob.te.SCTELNET;
import hob.te.SchConn;
import hob.te.SchFT;
import hob.te.SchHostPrn;
import hob.te.Soul;
import hob.tools.BundleListener;
import hob.tools.CHM;

import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * DSLU for 5250 Printer.
 */
public class DS5250PRN extends DSSUP implements BundleListener
{
    /**
     * Message bundle for the status line texts; it stays null if loading fails in the constructor.
     */
    private ResourceBundle resHlink = null;

    /**
     * Fixed replies written by PrinterResponse, this one for code 0 and the next two for codes 2
     * and 3.
     */
    private final byte[] m_byResponce = {(byte)0, (byte)0x0a, (byte)0x12, (byte)0xA0, (byte)0x01, (byte)0x02, (byte)0x04, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0xFF, (byte)0xEF};
    private final byte[] m_byResponcePrintCheck = {(byte)0, (byte)0x10, (byte)0x12, (byte)0xA0, (byte)0x01, (byte)0x02, (byte)0x0a, (byte)0x40, (byte)0x00, (byte)0x01, (byte)0xC9, (byte)0x00, (byte)0x03, (byte)0x02, (byte)0x31, (byte)0x00, (byte)0xFF, (byte)0xEF};
    private final byte[] m_byResponceCancel = {(byte)0, (byte)0x10, (byte)0x12, (byte)0xA0, (byte)0x01, (byte)0x02, (byte)0x0a, (byte)0x80, (byte)0x00, (byte)0x01, (byte)0x08, (byte)0x11, (byte)0x02, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xFF, (byte)0xEF};

    /**
     * Buffered, so bytes reach the host only on flush, which is why every reply path flushes; set
     * by setstream.
     */
    private DataOutputStream m_dsOut;

    /**
     * Values sent as environment variables during telnet negotiation, filled by
     * getPrinterSettings.
     */
    private String m_strRes,
                   m_strMsgQue,
                   m_strMsgLib,
                   m_strFont;

    /**
     * When true, the printer model, paper sources and customizing object fields below are read and
     * sent as well.
     */
    private boolean m_bTransform;

    private String m_strPrnType;
    private byte m_byPaper1;
    private byte m_byPaper2;
    private String m_strCustObj;
    private String m_strCustLib;

    private int m_iTableLanguage;
    /**
     * Holds one telnet command from its 255 byte on; m_nTelnetCmd counts its bytes, and 0 means no
     * command is open.
     */
    private byte[] m_byTelnetCmd;
    private int m_nTelnetCmd;
    /**
     * Record bytes received since the last end of record; m_n5250Packet is how many, and
     * ProcessPSSPTI parses them from offset 0.
     */
    private byte[] m_by5250Packet;
    private int m_n5250Packet;

    /**
     * Set by the first end of record after setstream; until then records are taken as start-up and
     * not printed.
     */
    private boolean m_bSUReady;
    /**
     * True while a document is open on m_Print, from a successful StartPrinter until EndDocument.
     */
    private boolean m_bPrinting;
    /**
     * Set after an error reply so that further error replies are held back until the next positive
     * one.
     */
    private boolean m_bPrintErrorResponse;
    /**
     * Created at start-up in procstream, just as m_bSUReady is set, so ProcessPSSPTI only runs
     * once it exists.
     */
    private PrtSCS m_Print;

    /**
     * DS5250PRN constructor.
     * @param soul Soul
     */    
    public DS5250PRN(Soul soul)
    {
            // Access to the resource is necessary.
            try 
            {
                    this.resHlink = Svc.getResourceBundle((byte) 4);
            }
            catch(MissingResourceException exception) 
            {
                    Svc.showException(soul.getMainFrame(), exception);
            }                    	
    		
            m_soul = soul;
            m_nTelnetCmd = 0;
            m_n5250Packet = 0;
            m_byTelnetCmd = new byte[100];
            m_by5250Packet = new byte[4096];
            m_bSUReady = false;
            m_iTableLanguage = -1;

			// Registered before reading settings, because getPrinterSettings removes the listener
			// again when the emulation type is not 2.
			soul.addBundleListener(this);

            irowa = 24;
            icola = 80;
            icursora = 0;
            this.getPrinterSettings();
            m_bPrinting = false;
    }

    /**
     * @see BundleListener#onBundleChange()
     */
    public final void onBundleChange()
    {
		this.getPrinterSettings();
    }
    
    /**
     * Get printer settings from soul.
     */
    private void getPrinterSettings()
    {
            SchHostPrn schPrn;
            SchConn schConn;
            SCTELNET schConn5250;

            schPrn = (SchHostPrn) m_soul.getScheme(3601);
            schConn = (SchConn) m_soul.getScheme(229121);
            // Only for emulation type 2 are the fields filled; otherwise they keep their earlier
            // values, null on the first call, and bundle changes stop triggering a re-read.
            if (m_soul.getEmuType() == 2) 
            {
                    schConn5250 = (SCTELNET) schConn.getSubConnection();
                    m_strRes = m_soul.replaceArgs(schConn5250.devName);
                    m_strMsgQue = schPrn.msgQueue;
                    m_strMsgLib = schPrn.msgLib;
                    m_strFont = Integer.toString(schPrn.hostFont);
                    m_bTransform = schPrn.hostTransform;
                    // Transform-only fields are refreshed only while transform is on, so turning
                    // it off leaves their old values, which are then not sent.
                    if ( m_bTransform )
                    {
                            m_strPrnType = schPrn.printerModel;
                            m_byPaper1 = (byte)schPrn.paperSource1;
                            m_byPaper2 = (byte)schPrn.paperSource2;
                            m_strCustObj = schPrn.custObject;
                            m_strCustLib = schPrn.custLib;
                    }
            }
            else 
            {
                    m_soul.removeBundleListener(this);
            }
    }
	
    /**
     * Set stream
     * @param dsp OutputStream
     */
    public void setstream(Object dsp) 
    {
            // The argument must be an OutputStream, or the cast throws ClassCastException.
            m_dsOut = new DataOutputStream(new BufferedOutputStream((OutputStream)dsp));
            // Resetting counters and flags makes a new connection begin again with start-up,
            // dropping any partial command or record.
            m_nTelnetCmd = 0;
            m_n5250Packet = 0;
            m_bSUReady = false;
            m_bPrinting = false;
    }

    /**
     * Get status line
     * @param iplen int
     * @param strpline char[]
     */
    public void getstatusline(int iplen, char[] strpline) 
    {
            StringBuffer buf = new StringBuffer(iplen);
            
            // Before start-up the line stays blank; after it one of two texts is chosen by
            // m_bPrinting.
            if (m_bSUReady)
            {
                if (m_bPrinting)
                {
                    buf.append(CHM.getResourceString(resHlink, "\u0082"));
                }
                else
                {
                    buf.append(CHM.getResourceString(resHlink, "\u0083"));
                }
            }
            
            // Too long text is cut to iplen with '+' in the last cell: iplen 5 and 8 chars of text
            // give the first 4 chars and '+'.
            if (buf.length() > iplen) 
            {
                buf.setLength(iplen);
                buf.setCharAt(iplen - 1, '+');
            } 
            else 
            {
			    // Shorter text is padded with spaces so that every one of the iplen cells of
			    // strpline is overwritten.
			    while (buf.length() < iplen) 
                {
				    buf.append(' ');
                }
            }
            buf.getChars(0, iplen, strpline, 0);
    }

    /**
     * Key handle
     * @param ipkey int
     * @param ipmod int
     * @return int[]
     */
    public synchronized int[] keyhandle(int ipkey, int ipmod) 
    {
            // No keystrokes are handled in this printer session; every key gives null.
            return null;
    }

    /**
     * Display
     * @param ipstart int
     * @param ipend int
     * @param strpchar char[]
     * @param strpattr int[]
     * @return int
     */
    public synchronized int display(int ipstart, int ipend, char[] strpchar, int[] strpattr) 
    {
            // Nothing is drawn; any range gives 0.
            return 0;
    }

    /**
     * This implementation does nothing.
     * 
     * @see DSSUP#setCursor(int)
     */
    public int[] setCursor(int iCursorPos)
    {
    	return null;
    }
    
    /**
     * Process stream
     * @param dsInput byte[]
     * @param nLen int
     * @return int[]
     */
    public synchronized int[] procstream(byte[] dsInput, int nLen) 
    {
            boolean	bEOR = false;
            int	nCount;
            int[] iarrayret = new int[21];

            try 
            {
                byte byChar;

                // Inside an open telnet command a byte is appended and the command retried, a 255
                // byte opens a command, and any other byte is record data.
                for (nCount = 0; nCount < nLen; nCount++) 
                {
                        byChar = dsInput[nCount];
                        if (m_nTelnetCmd != 0) 
                        {
                                m_byTelnetCmd[m_nTelnetCmd++] = byChar;
                                // True only for end of record; an incomplete command stays
                                // buffered and the next byte is added to it.
                                bEOR = this.ProcessTelnetCommand();
                                if (bEOR) 
                                {
                                        // The first record after setstream is start-up only: its
                                        // bytes are discarded, LoadTable runs before PrtSCS is
                                        // built with m_cEtoU, and a positive reply is sent.
                                        if (!m_bSUReady) 
                                        {
                                                // Got EOR for StartUp
                                                m_bSUReady = true;
                                                this.LoadTable();
                                                m_Print = new PrtSCS(m_soul, m_cEtoU, this);
                                                m_n5250Packet = 0;
                                                m_bPrintErrorResponse = false;
                                                this.PrinterResponse(0);
                                        } 
                                        else 
                                        {
                                                // A record failing the header checks returns null at
                                                // once, so bytes after that end of record in this
                                                // call are not read.
                                                if (!this.ProcessPSSPTI())
                                                {
                                                    // not a print record: dropped unanswered
                                                    m_n5250Packet = 0;
                                                    return (null);
                                                }
                                                // Cleared after processing so the next record starts
                                                // at offset 0, where ProcessPSSPTI reads its length.
                                                m_n5250Packet = 0;
                                        }
                                }
                        } 
                        else if (byChar == (byte)255) 
                        {
                                // A 255 outside a command opens one; the bytes that follow decide
                                // its kind in ProcessTelnetCommand.
                                m_byTelnetCmd[m_nTelnetCmd++] = byChar;
                        } 
                        else 
                        {
                                m_by5250Packet[m_n5250Packet++] = byChar;
                        }
                }
            } 
            catch (IOException exception) 
            {
                    // On a write failure the error is printed and null returned; the command and
                    // record buffers keep their partial contents.
                    System.out.println(exception);
                    exception.printStackTrace();
                    return null;
            }

            iarrayret[0] = 0;
            iarrayret[6] |= 1;

            return iarrayret;
    }

    /**
     * Printer Response
     * @param iResponse int
     */
    @Override
    public void PrinterResponse(int iResponse)
    {
        try 
        {
            // Code 0 always writes the positive reply and re-arms error replies.
            if (iResponse == 0)
            {
                m_dsOut.write(m_byResponce);
                m_bPrintErrorResponse = false;
            }
            else if (!m_bPrintErrorResponse)
            {
                // Only the first error after a positive reply is sent; codes 2 and 3 pick the
                // reply, and any other non-zero code sends nothing yet still holds back later
                // error replies until code 0.
                m_bPrintErrorResponse = true;
                switch (iResponse)
                {
                        case 2:
                                {
                                        m_dsOut.write(m_byResponcePrintCheck);
                                }
                        break;

                        case 3:
                                {
                                        m_dsOut.write(m_byResponceCancel);
                                }
                        break;
                }
            }
            m_dsOut.flush();
        } 
        catch (Exception exception) 
        {
                // Write failures, and a call before setstream while m_dsOut is null, are only
                // printed and not passed on.
                System.out.println("PrinterResponse error " + exception);
        }
    }

    /**
     * Process telnet command.
     * @return boolean
     * @throws IOException
     */
    private boolean ProcessTelnetCommand() throws IOException 
    {
            // Called after each byte; false while the command is incomplete, so the buffer keeps
            // growing, and true only for end of record. A handled command resets m_nTelnetCmd to
            // 0.
            if (m_nTelnetCmd < 2)
            {
                return (false);
            }

            // A bad first byte only prints a message; parsing goes on.
            if (m_byTelnetCmd[0] != (byte)255)
            {
                    System.out.println("Error in telnet protocol\n");
            }
            switch (m_byTelnetCmd[1]) 
            {
            // Sub-negotiation is answered only once a closing 255, 240 pair has arrived after the
            // option byte.
            case (byte)0xFA:
                    {
                            int nSNLen;
                            boolean bSNEnd = false;
                            String strTT5250Printer;

                            if (m_nTelnetCmd < 5)
                            {
                                return (false);
                            }
                            for (nSNLen = 2; nSNLen < m_nTelnetCmd; nSNLen++)
                            {
                                    if (m_byTelnetCmd[nSNLen] == (byte)255 && m_byTelnetCmd[nSNLen+1] == (byte)240)
                                    {
                                        bSNEnd = true;
                                    }
                            }
                            if (!bSNEnd)
                            {
                                return (false);
                            }
                            // Each reply is framed by 255, 250 and 255, 240; an option other than
                            // 0x27 or 0x18 gets an empty reply.
                            m_dsOut.writeByte((byte)255);
                            m_dsOut.writeByte((byte)250);
                            if (m_byTelnetCmd[2] == (byte)0x27) 
                            {
                                    m_dsOut.writeByte((byte)0x27);
                                    // The 0 after the option byte is the IS code of the reply.
                                    m_dsOut.writeByte((byte)0);
                                    // DEVNAME is left out when no device name is set; other null
                                    // values send the name with no value part.
                                    if (m_strRes != null)
                                    {
                                        this.AddUserVar("DEVNAME", m_strRes);
                                    }
                                    this.AddUserVar("IBMMSGQNAME", m_strMsgQue);
                                    this.AddUserVar("IBMMSGQLIB", m_strMsgLib);
                                    this.AddUserVar("IBMFONT", m_strFont);
                                    this.AddUserVar("IBMFORMFEED", null);
                                    this.AddUserVar("IBMBUFFERSIZE", "768");
                                    this.AddUserVar("IBMTRANSFORM", (m_bTransform ? "1" : "0"));
                                    if (m_bTransform)
                                    {
                                            this.AddUserVar("IBMMFRTYPMDL", m_strPrnType);
                                            this.AddUserVar("IBMPPRSRC1", m_byPaper1);
                                            this.AddUserVar("IBMPPRSRC2", m_byPaper2);
                                            this.AddUserVar("IBMASCII899", "0");
                                            this.AddUserVar("IBMWSCSTNAME", m_strCustObj);
                                            this.AddUserVar("IBMWSCSTLIB", m_strCustLib);
                                    }
                            } 
                            else if (m_byTelnetCmd[2] == (byte)0x18) 
                            {
                                    m_dsOut.writeByte((byte)0x18);
                                    m_dsOut.writeByte((byte)0);
                                    // Fixed terminal type, sent one byte per char.
                                    strTT5250Printer = "IBM-3812-1";
                                    this.AddStringToOutput(strTT5250Printer, false);
                            }
                            m_dsOut.writeByte((byte)255);
                            m_dsOut.writeByte((byte)240);
                            m_dsOut.flush();
                            m_nTelnetCmd = 0;
                    }
                    break;

            // WILL from the host is agreed to with DO only for binary and end of record, and
            // refused with DONT for anything else.
            case (byte)0xFB:
                    if (m_nTelnetCmd < 3)
                    {
                        return (false);
                    }
                    m_dsOut.writeByte((byte)255);
                    switch (m_byTelnetCmd[2]) 
                    {
                    case (byte)0:			// BINARY
                    case (byte)0x19:		// EOR
                            m_dsOut.writeByte((byte)0xFD);
                            break;

                    default:
                            m_dsOut.writeByte((byte)0xFE);
                            break;
                    }
                    m_dsOut.writeByte(m_byTelnetCmd[2]);
                    m_dsOut.flush();
                    m_nTelnetCmd = 0;
                     break;
            // WONT and DONT are dropped without a reply.
            case (byte)0xFC:
                    if (m_nTelnetCmd < 2)
                    {
                        return (false);
                    }
                    m_nTelnetCmd = 0;
                     break;
            // DO is answered with WILL for the four options listed and WONT for the rest.
            case (byte)0xFD:
                    if (m_nTelnetCmd < 3)
                    {
                        return (false);
                    }
                    m_dsOut.writeByte((byte)255);
                    switch (m_byTelnetCmd[2]) 
                    {
                    case (byte)0:			// Binary
                    case (byte)0x18:		// Terminal Type
                    case (byte)0x19:		// EOR
                    case (byte)0x27:		// New Environment
                            m_dsOut.writeByte((byte)0xFB);
                            break;

                    default:
                            m_dsOut.writeByte((byte)0xFC);
                            break;
                    }
                    m_dsOut.writeByte(m_byTelnetCmd[2]);
                    m_dsOut.flush();
                    m_nTelnetCmd = 0;
                     break;
            case (byte)0xFE:
                    if (m_nTelnetCmd < 3)
                    {
                        return (false);
                    }
                    m_nTelnetCmd = 0;
                     break;
            // 255 twice is an escaped data byte: a single 255 goes into the record.
            case (byte)0xFF:
                    m_by5250Packet[m_n5250Packet++] = m_byTelnetCmd[1];
                    m_nTelnetCmd = 0;
                     break;
            case (byte)0xEF:		// EOR: the record is complete
                    m_nTelnetCmd = 0;
                    return (true);

            default:
                    break;
            }
            return (false);
    }

    /**
     * Add string to output.
     * @param str String
     * @param bConvertToEbcdic boolean
     * @throws IOException
     */
    private void AddStringToOutput(String str, boolean bConvertToEbcdic) throws IOException 
    {
            int nCount;
            int nLen;
            byte byChar;

            nLen = str.length();
            for (nCount = 0; nCount < nLen; nCount++) 
            {
                    // Only the low 8 bits of each char are written, so chars above 255 lose their
                    // high byte.
                    byChar = (byte)str.charAt(nCount);
                    if (bConvertToEbcdic)
                    {
                        System.out.println("Cannot convert to EBCDIC at the moment\n");
                    }
                    m_dsOut.writeByte(byChar);
            }
    }

    /**
     * Add user variable.
     * @param strType String
     * @param strValue String
     * @throws IOException
     */
    private void AddUserVar(String strType, String strValue) throws IOException 
    {
			
            // A null or empty name writes nothing; a null value writes the name after 0x03 with no
            // 0x01 value part.
            if (strType != null && strType.length() > 0) 
            {
                    m_dsOut.writeByte((byte)0x03);
                    this.AddStringToOutput(strType, false);
                    if (strValue != null) 
                    {
                            m_dsOut.writeByte((byte)0x01);
                            this.AddStringToOutput(strValue, false);
                    }
            }
    }

    /**
     * Add user variable.
     * @param strType String
     * @param byValue byte
     * @throws IOException
     */
    private void AddUserVar(String strType, byte byValue) throws IOException 
    {
            // Unlike the String form, the name is not checked and a value is always written.
            m_dsOut.writeByte((byte)0x03);
            this.AddStringToOutput(strType, false);
            m_dsOut.writeByte((byte)0x01);
            // Values 0 to 3 equal the option's own type codes, so they are preceded by the escape
            // byte 0x02, and 255 is doubled so it is not read as a telnet command: paper source 1
            // goes out as 0x02 0x01, 255 as 0xFF 0xFF, 7 as 0x07.
            switch (byValue) 
            {
            case (byte)0x03:
            case (byte)0x02:
            case (byte)0x01:
            case (byte)0x00:
                    m_dsOut.writeByte((byte)0x02);
                    break;

            case (byte)0xFF:
                    m_dsOut.writeByte((byte)0xFF);
                    break;

            default:
                    break;
            }
            m_dsOut.writeByte(byValue);
    }

    //function to form an integer using two byte
    public int makeInt(byte byLow, byte byHigh)
    {
        // Masking with 0xff undoes sign extension: makeInt((byte)0x34, (byte)0x82) gives 0x8234,
        // that is 33332, not a negative number.
        int valHigh = byHigh;
        valHigh &= 0xff;
        valHigh <<= 8;
        int valLow = byLow;
        valLow &= 0xff;
        return (valHigh | valLow);
    }

    /**
     * Process PSS PTI.
     * @return boolean
     * @throws IOException
     */
    private boolean ProcessPSSPTI() throws IOException 
    {
            int nOffset,
                    nLength,
                    nPTSHLen;
            byte	byFlags,
                    byOperationCode;

            nOffset = 0;

            // Anything shorter than 10 bytes cannot hold the fixed header and is rejected.
            if (m_n5250Packet < 10)
            {
                return (false);
            }

            // The first two bytes, high byte first, must equal the number of bytes buffered, for
            // example 0x00 0x14 for a 20-byte record.
            nLength = makeInt(m_by5250Packet[nOffset + 1], m_by5250Packet[nOffset]);
            nOffset += 2;
            if (m_n5250Packet != nLength)
            {
                return (false);
            }
            // Bytes 2 and 3 must be 0x12, 0xA0 and bytes 4 and 5 must be 1, 1; any mismatch
            // returns false.
            if (m_by5250Packet[nOffset] != (byte)0x12 || m_by5250Packet[nOffset+1] != (byte)0xA0)
            {
                return (false);
            }
            nLength -= 4;
            nOffset += 2;
            if (m_by5250Packet[nOffset] != 1 || m_by5250Packet[nOffset+1] != 1)
            {
                return (false);
            }
            nLength -= 2;
            nOffset += 2;
            // Byte 6 is the header length, counting itself, the flag byte, the byte after it and
            // the operation code; whatever exceeds those 4 is skipped.
            nPTSHLen = m_by5250Packet[nOffset];
            nOffset++;
            nLength--;
            nPTSHLen--;
            byFlags = m_by5250Packet[nOffset];
            nOffset += 2;
            nLength -= 2;
            nPTSHLen -= 2;
            byOperationCode = m_by5250Packet[nOffset];
            nOffset++;
            nLength--;
            nPTSHLen--;
            // nOffset now points at the print data and nLength is its size up to the record's end:
            // length 20 and header length 4 give 20-4-2-1-2-1 = 10 bytes from offset 10.
            nOffset += nPTSHLen;
            nLength -= nPTSHLen;
            // Operation code 1 prints data and 2 ends the document; other codes do nothing, yet
            // the record still counts as handled.
            if (byOperationCode == (byte)0x01) 
            {
                    if (nLength > 1) 
                    {
                            if (!m_bPrinting) 
                            {
                                    // If the printer cannot start, the error reply is sent and
                                    // m_bPrinting stays false, so this record's data is not
                                    // printed and the next data record tries to start again.
                                    if (m_Print.StartPrinter() != 0)
                                    {
                                        this.PrinterResponse(3);
                                    }
                                    else
                                    {
                                        m_bPrinting = true;
                                    }
                            }
                            if (m_bPrinting)
                            {
                                // the printer answers the record through PrinterResponse
                                m_Print.Print(m_by5250Packet, nOffset, nLength, (byte)0xFF);
                            }
                    } 
                    else if (nLength == 1) 
                    {
                            // A one-byte record of 0x0C is printed and closes the document, one of
                            // 0 closes it with a positive reply, and any other single byte or
                            // empty data is ignored.
                            if (m_by5250Packet[nOffset] == 0x0C) 
                            {
                                    // Print the single form feed (the printer answers it), then
                                    // treat it as end of document
                                    m_Print.Print(m_by5250Packet, nOffset, nLength, (byte)0xFF);
                                    m_Print.EndDocument();
                                    m_bPrinting = false;
                            }
                            else if (m_by5250Packet[nOffset] == 0) 
                            {
                                    m_Print.EndDocument();
                                    this.PrinterResponse(0);
                                    m_bPrinting = false;
                            }
                    }
            } 
            else if (byOperationCode == (byte)0x02) 
            {
                    // Only an open document is ended, but the flag is cleared either way.
                    if (m_bPrinting) 
                    {
                            m_Print.EndDocument();
                            this.PrinterResponse(0);
                    }
                    m_bPrinting = false;
            }

            return (true);
    }

	@Override
	protected void finalize()
	{
		// Drops the bundle listener registered in the constructor when the object is collected.
		m_soul.removeBundleListener(this);
	}
    
    /**
     * The printer session offers no fields, presentation-space writes or file transfer: these
     * return null, 0 and false, and onStopFT does nothing.
     */
    public int[] getFieldsEx()
	{
		return null;
	}
	
    public int writeInPS(int iPos, String sData, int iMode, boolean bConvert)
	{
        return 0;
	}
    
    @Override
	public boolean startFT(Frame frame, boolean bSend, String pcName, String hostName, SchFT schFT)
	{
		return false;
	}
	
	@Override
    public void onStopFT(int response)
	{
	}

}
