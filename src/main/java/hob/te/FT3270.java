package hob.te;

import hob.comm.a.DS3270;
import hob.tools.MessageDialog;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * IND$FILE file transfer of a 3270 session, the PC side of the DFT protocol: startFT types the
 * IND$FILE command into the session, and putData answers each file transfer structured field
 * (0xD0) of the host with the inbound reply the session sends.
 */
public class FT3270
{
  private final Frame  m_frame;
  private final DS3270 m_ds;
  private int          m_iPktSize;
  private InputStream  m_in;
  private OutputStream m_out;
  /** the open file is the host's message, not the data */
  private boolean      m_bMsg;
  private final StringBuilder m_sbMsg = new StringBuilder();
  private int          m_iRecord;

  public FT3270(Frame frame, DS3270 ds, Soul soul)
  {
    m_frame = frame;
    m_ds = ds;
  }

  /**
   * Starts the host program: IND$FILE PUT (the PC sends) or GET (the PC receives), the host file
   * name and the options after it, typed at the cursor and sent with Enter.
   * @return false when the PC file to send cannot be read, or the one to receive cannot be written,
   *         or the command cannot be typed at the cursor
   */
  public boolean startFT(boolean bSend, String sPcName, String sHostName, SchFT schFT)
  {
    m_iPktSize = schFT.iPktSize;
    try
    {
      if (bSend)
        m_in = new FileInputStream(sPcName);
      else
        m_out = new FileOutputStream(sPcName);
    }
    catch (IOException e)
    {
      return false;
    }
    if (m_ds.writeInPS(-1, "IND$FILE " + (bSend ? "PUT " : "GET ") + sHostName, 3, true) != 0)
    {
      close();
      return false;
    }
    m_ds.keyhandle(0x2EE10027, 1);
    return true;
  }

  /** @return the inbound reply to the structured field: AID 0x88 and the reply field */
  public byte[] putData(byte[] byData)
  {
    int iType = (byData[3] & 0xFF) << 8 | (byData[4] & 0xFF);
    try
    {
      switch (iType)
      {
        case 0x0012: // open
          m_bMsg = new String(byData, StandardCharsets.ISO_8859_1).contains("FT:MSG");
          if (m_bMsg)
            m_sbMsg.setLength(0);
          m_iRecord = 0;
          return reply(0x00, 0x09);
        case 0x4112: // close
          if (m_bMsg)
            end();
          else
            close();
          return reply(0x41, 0x09);
        case 0x4704: // data from the host: C0 80 61, the length of the data + 5, the data
          int iLen = ((byData[8] & 0xFF) << 8 | (byData[9] & 0xFF)) - 5;
          if (m_bMsg)
            for (int i = 10; i < 10 + iLen; i++)
              m_sbMsg.append(m_ds.tabchar[byData[i] & 0xFF]);
          else
            m_out.write(byData, 10, iLen);
          return record(0x47, new byte[0]);
        case 0x4611: // a request for data from the PC
          byte[] buf = new byte[Math.max(1, m_iPktSize - 17)];
          int n = m_in.read(buf);
          if (n <= 0)
            return reply(0x46, 0x08, 0x69, 0x04, 0x22, 0x00);
          ByteArrayOutputStream data = new ByteArrayOutputStream();
          data.write(new byte[] {(byte) 0xC0, (byte) 0x80, 0x61, (byte) ((n + 5) >> 8), (byte) (n + 5)});
          data.write(buf, 0, n);
          return record(0x46, data.toByteArray());
        default: // set cursor and other requests: no answer
          return null;
      }
    }
    catch (IOException e)
    {
      close();
      m_ds.onStopFT(1);
      return reply(iType >> 8, 0x08, 0x69, 0x04, 0x22, 0x00);
    }
  }

  /** 0x88 and a field D0, its type and the bytes given */
  private static byte[] reply(int... ai)
  {
    byte[] by = new byte[ai.length + 4];
    by[0] = (byte) 0x88;
    by[2] = (byte) (ai.length + 3);
    by[3] = (byte) 0xD0;
    for (int i = 0; i < ai.length; i++)
      by[4 + i] = (byte) ai[i];
    return by;
  }

  /** the acknowledgement of a record: its number, then the data given */
  private byte[] record(int iType, byte[] data)
  {
    int i = ++m_iRecord;
    byte[] head = reply(iType, 0x05, 0x63, 0x06, i >> 24, i >> 16, i >> 8, i);
    byte[] by = new byte[head.length + data.length];
    System.arraycopy(head, 0, by, 0, head.length);
    System.arraycopy(data, 0, by, head.length, data.length);
    by[1] = (byte) ((by.length - 1) >> 8);
    by[2] = (byte) (by.length - 1);
    return by;
  }

  private void close()
  {
    try
    {
      if (m_in != null)
        m_in.close();
      if (m_out != null)
        m_out.close();
    }
    catch (IOException e) {}
    m_in = null;
    m_out = null;
  }

  /**
   * The host's closing message ends the transfer: TRANS03 and TRANS04 tell of success, any other
   * ends it with the message's number.
   */
  private void end()
  {
    close();
    String sMsg = m_sbMsg.toString().replace('$', ' ').trim();
    int iError = 0;
    if (!sMsg.startsWith("TRANS03") && !sMsg.startsWith("TRANS04"))
    {
      iError = 1;
      try
      {
        iError = Integer.parseInt(sMsg.substring(5, 7));
      }
      catch (RuntimeException e) {}
    }
    m_ds.onStopFT(iError);
    MessageDialog.messageBox(m_frame, "File transfer", sMsg, 65537);
  }
}
