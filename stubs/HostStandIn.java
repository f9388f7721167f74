/*
 * HostStandIn: a plain stand-in for a mainframe host, for trying the program on this machine.
 * It is not a host system: it only speaks enough TN3270, TN3270E and TN5250 to let each of the
 * program's jobs run, and builds its screens from the input it receives. It listens on
 * 127.0.0.1 only and logs what it gets on the console.
 *
 *   java stubs/HostStandIn.java display PORT [FOLDER]   3270 display host; FOLDER for IND$FILE
 *   java stubs/HostStandIn.java printer PORT FILE [lu1|lu3]   3270 printer host: prints the text
 *       file once a printer connects, as SCS (LU1, the default) or as 3270 data (LU3)
 *   java stubs/HostStandIn.java 5250prn PORT FILE   5250 printer host: prints the text file as SCS
 */

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HostStandIn
{
  static final Charset EBCDIC = Charset.forName("IBM037");
  static final int IAC = 0xFF, SB = 0xFA, SE = 0xF0, WILL = 0xFB, WONT = 0xFC, DO = 0xFD,
                   DONT = 0xFE, EOR = 0xEF;
  static final int BINARY = 0, TTYPE = 0x18, OPT_EOR = 0x19, NEWENV = 0x27, TN3270E = 0x28;
  /** the 6-bit codes of 12-bit buffer addresses */
  static final byte[] ADDRESS_CODE =
      hex("40C1C2C3C4C5C6C7C8C94A4B4C4D4E4F50D1D2D3D4D5D6D7D8D95A5B5C5D5E5F"
        + "6061E2E3E4E5E6E7E8E96A6B6C6D6E6FF0F1F2F3F4F5F6F7F8F97A7B7C7D7E7F");

  static String[] s_args;

  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.err.println("usage: java stubs/HostStandIn.java display PORT [FOLDER] | printer PORT FILE [lu1|lu3] | 5250prn PORT FILE");
      System.exit(2);
    }
    s_args = args;
    int iPort = Integer.parseInt(args[1]);
    try (ServerSocket ss = new ServerSocket(iPort, 5, InetAddress.getLoopbackAddress()))
    {
      log("listening on 127.0.0.1:" + ss.getLocalPort() + " as " + args[0]);
      while (true)
      {
        Socket s = ss.accept();
        new Thread(() -> serve(s)).start();
      }
    }
  }

  static void log(String s)
  {
    System.out.println("host: " + s);
  }

  static void serve(Socket s)
  {
    try (Telnet t = new Telnet(s))
    {
      switch (s_args[0])
      {
        case "display": new Display(t).run(); break;
        case "printer": new Printer(t).run(); break;
        case "5250prn": new Printer5250(t).run(); break;
        default: log("unknown mode " + s_args[0]);
      }
    }
    catch (EOFException e)
    {
      log("connection closed by the terminal");
    }
    catch (Exception e)
    {
      log("session ended: " + e);
    }
  }

  static byte[] hex(String s)
  {
    byte[] by = new byte[s.length() / 2];
    for (int i = 0; i < by.length; i++)
      by[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return by;
  }

  static String hexOf(byte[] by, int off, int len)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = off; i < off + len && i < by.length; i++)
      sb.append(String.format("%02X", by[i] & 0xFF));
    return sb.toString();
  }

  /** A telnet connection: commands, subnegotiations and records ended by IAC EOR. */
  static class Telnet implements AutoCloseable
  {
    final Socket m_s;
    final InputStream m_in;
    final OutputStream m_out;
    ByteArrayOutputStream m_record = new ByteArrayOutputStream();

    Telnet(Socket s) throws IOException
    {
      m_s = s;
      m_in = new java.io.BufferedInputStream(s.getInputStream());
      m_out = s.getOutputStream();
    }

    int read() throws IOException
    {
      int b = m_in.read();
      if (b < 0)
        throw new EOFException();
      return b;
    }

    void send(byte[] by) throws IOException
    {
      m_out.write(by);
      m_out.flush();
    }

    void cmd(int iVerb, int iOpt) throws IOException
    {
      send(new byte[] {(byte) IAC, (byte) iVerb, (byte) iOpt});
    }

    void sub(byte[] by) throws IOException
    {
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      o.write(IAC);
      o.write(SB);
      o.writeBytes(by);
      o.write(IAC);
      o.write(SE);
      send(o.toByteArray());
    }

    /** Sends data as one record, its IAC bytes doubled, ended by IAC EOR. */
    void record(byte[] by) throws IOException
    {
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      for (byte b : by)
      {
        o.write(b);
        if (b == (byte) IAC)
          o.write(IAC);
      }
      o.write(IAC);
      o.write(EOR);
      send(o.toByteArray());
    }

    /**
     * The next thing the terminal sends: an int[] {verb, option} for a command, a byte[] whose
     * first byte is SB for a subnegotiation, or a byte[] record.
     */
    Object next() throws IOException
    {
      while (true)
      {
        int b = read();
        if (b != IAC)
        {
          m_record.write(b);
          continue;
        }
        int c = read();
        switch (c)
        {
          case IAC:
            m_record.write(IAC);
            break;
          case EOR:
            byte[] rec = m_record.toByteArray();
            m_record = new ByteArrayOutputStream();
            return rec;
          case WILL: case WONT: case DO: case DONT:
            return new int[] {c, read()};
          case SB:
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            sb.write(SB);
            while (true)
            {
              int d = read();
              if (d == IAC && (d = read()) == SE)
                return sb.toByteArray();
              sb.write(d);
            }
          // Other IAC commands, such as AYT, are dropped here with no answer, while telnet asks a
          // server to answer AYT visibly.
          default:
            break;
        }
      }
    }

    /** The next command, passing over anything else. */
    int[] nextCmd() throws IOException
    {
      Object o;
      while (!((o = next()) instanceof int[]))
        ;
      return (int[]) o;
    }

    /** The next subnegotiation, without its SB. */
    byte[] nextSub() throws IOException
    {
      while (true)
      {
        Object o = next();
        if (o instanceof byte[] && ((byte[]) o).length > 0 && ((byte[]) o)[0] == (byte) SB)
          return java.util.Arrays.copyOfRange((byte[]) o, 1, ((byte[]) o).length);
      }
    }

    /** The next record. */
    byte[] nextRecord() throws IOException
    {
      while (true)
      {
        Object o = next();
        if (o instanceof byte[] && (((byte[]) o).length == 0 || ((byte[]) o)[0] != (byte) SB))
          return (byte[]) o;
      }
    }

    /** A line of NVT text, up to CR LF. */
    String readLine() throws IOException
    {
      StringBuilder sb = new StringBuilder();
      int b;
      while ((b = read()) != '\n')
      {
        if (b != '\r')
          sb.append((char) b);
      }
      return sb.toString();
    }

    /**
     * Asks for TN3270E. @return the terminal's device-type request: the type, the name asked for
     * or null, and true for ASSOCIATE; null when the terminal refuses TN3270E
     */
    Object[] requestDevice() throws IOException
    {
      cmd(DO, TN3270E);
      int[] c = nextCmd();
      if (c[0] != WILL || c[1] != TN3270E)
        return null;
      sub(new byte[] {TN3270E, 8, 2});
      byte[] req = nextSub();
      int i = 3;
      StringBuilder sType = new StringBuilder();
      while (i < req.length && req[i] != 0 && req[i] != 1)
        sType.append((char) req[i++]);
      String sName = i < req.length ? new String(req, i + 1, req.length - i - 1, StandardCharsets.US_ASCII) : null;
      return new Object[] {sType.toString(), sName, i < req.length && req[i] == 0};
    }

    /** Answers the device type with IS and the LU, grants the functions asked for; true with BIND-IMAGE. */
    boolean grantDevice(String sType, String sLu) throws IOException
    {
      sub(cat(new byte[] {TN3270E, 2, 4}, sType.getBytes(StandardCharsets.US_ASCII), new byte[] {1},
              sLu.getBytes(StandardCharsets.US_ASCII)));
      byte[] funcs = nextSub();
      log("TN3270E functions " + hexOf(funcs, 3, funcs.length - 3));
      sub(cat(new byte[] {TN3270E, 3, 4}, java.util.Arrays.copyOfRange(funcs, 3, funcs.length)));
      boolean bBind = false;
      for (int j = 3; j < funcs.length; j++)
        bBind |= funcs[j] == 0;
      return bBind;
    }

    /** Plain TN3270: terminal type, then EOR and BINARY both ways. @return the terminal type */
    String tn3270() throws IOException
    {
      log("TN3270E refused: TN3270");
      cmd(DO, TTYPE);
      nextCmd();
      sub(new byte[] {TTYPE, 1});
      byte[] tt = nextSub();
      cmd(DO, OPT_EOR);
      cmd(WILL, OPT_EOR);
      cmd(DO, BINARY);
      cmd(WILL, BINARY);
      for (int i = 0; i < 4; i++)
        nextCmd();
      String sType = new String(tt, 2, tt.length - 2, StandardCharsets.US_ASCII);
      log("terminal type " + sType);
      return sType;
    }

    public void close() throws IOException
    {
      m_s.close();
    }
  }

  /** A 3270 data stream written for one screen. */
  static class Screen
  {
    final ByteArrayOutputStream m_b = new ByteArrayOutputStream();
    final int m_iCols;

    Screen(int iCommand, int iWcc, int iCols)
    {
      m_iCols = iCols;
      m_b.write(iCommand);
      m_b.write(iWcc);
    }

    Screen at(int iRow, int iCol)
    {
      int a = iRow * m_iCols + iCol;
      m_b.write(0x11);
      if (a < 4096)
      {
        m_b.write(ADDRESS_CODE[(a >> 6) & 0x3F]);
        m_b.write(ADDRESS_CODE[a & 0x3F]);
      }
      else
      {
        m_b.write((a >> 8) & 0x3F);
        m_b.write(a & 0xFF);
      }
      return this;
    }

    /** a field: its attribute byte, and colour (0xF1-0xF7) and highlight (0xF1, 0xF2, 0xF4) or 0 */
    Screen field(int iAttr, int iColor, int iHighlight)
    {
      if (iColor == 0 && iHighlight == 0)
      {
        m_b.write(0x1D);
        m_b.write(iAttr);
        return this;
      }
      m_b.writeBytes(new byte[] {0x29, 3, (byte) 0xC0, (byte) iAttr, 0x42, (byte) iColor, 0x41, (byte) iHighlight});
      return this;
    }

    /** the colour of the characters that follow */
    Screen color(int iColor)
    {
      m_b.writeBytes(new byte[] {0x28, 0x42, (byte) iColor});
      return this;
    }

    Screen text(String s)
    {
      m_b.writeBytes(s.getBytes(EBCDIC));
      return this;
    }

    Screen cursor()
    {
      m_b.write(0x13);
      return this;
    }

    byte[] bytes()
    {
      return m_b.toByteArray();
    }
  }

  /** The 3270 display host. */
  static class Display
  {
    final Telnet m_t;
    boolean m_bE;
    int m_iSeq;
    int m_iRows = 24, m_iCols = 80;
    String m_sDevice = "";
    String m_sLu = "LU" + (int) (Math.random() * 90 + 10) + "DSP";
    int m_iLimIn, m_iLimOut;

    Display(Telnet t)
    {
      m_t = t;
    }

    void run() throws IOException
    {
      m_t.send("HOST STAND-IN: type a line and press Enter\r\n".getBytes(StandardCharsets.US_ASCII));
      String sLine = m_t.readLine();
      log("line typed: " + sLine);
      m_t.send(("You typed: " + sLine + "\r\nSwitching to 3270 ...\r\n").getBytes(StandardCharsets.US_ASCII));
      negotiate();
      queryPartition();
      if (m_bE)
        m_t.record(cat(new byte[] {5, 0, 0, 0, 0},
            ("Message from the host stand-in: welcome, " + m_sDevice + " " + m_sLu + ".").getBytes(StandardCharsets.US_ASCII)));
      send(screen("", new ArrayList<String>()));
      while (true)
      {
        // nextRecord passes over commands, so an IAC DO TIMING-MARK from the terminal gets no WILL
        // or WONT here, unlike telnet's TIMING-MARK option, which has the receiver reply.
        byte[] rec = m_t.nextRecord();
        int off = m_bE ? 5 : 0;
        if (m_bE && (rec.length < 5 || rec[0] != 0))
          continue;
        if (rec.length <= off)
          continue;
        int iAid = rec[off] & 0xFF;
        String sAid = aidName(iAid);
        List<String> fields = fields(rec, off + 3);
        log("AID " + sAid + " fields " + fields);
        if (iAid == 0xF3)
        {
          log("PF3: ending the session");
          return;
        }
        for (String sField : fields)
        {
          String sCmd = sField.substring(sField.indexOf(':') + 1).trim();
          if (iAid == 0x7D && sCmd.toUpperCase().startsWith("IND$FILE"))
          {
            fields.clear();
            fields.add(transfer(sCmd));
            break;
          }
        }
        send(screen(sAid, fields));
        if (iAid == 0xF5)
        {
          String sText = fields.isEmpty() ? "HOST GRAPHICS" : fields.get(0).substring(fields.get(0).indexOf(':') + 1).trim();
          log("PF5: a picture with the string \"" + sText + "\"");
          send(picture(sText));
        }
      }
    }

    /**
     * A picture in graphics structured fields: object control (a new picture, coordinates 0..1000
     * by 0..700), object data with the drawing orders, object picture.
     */
    static byte[] picture(String sText)
    {
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      o.writeBytes(hex("0A02" + "1902" + "810C" + xy(100, 600) + xy(900, 600) + xy(900, 350)));
      o.writeBytes(hex("0A04" + "2810" + "6840" + "810C" + xy(150, 150) + xy(400, 150) + xy(275, 330) + "6000"));
      byte[] text = sText.getBytes(EBCDIC);
      o.writeBytes(hex("0A06" + "3304" + xy(20, 30) + "83" + String.format("%02X", 4 + text.length) + xy(450, 200)));
      o.writeBytes(text);
      o.writeBytes(hex("0A05" + "2903" + "820C" + xy(600, 450) + xy(700, 450) + xy(800, 450)));
      o.writeBytes(hex("0A07" + "D10A" + xy(820, 300) + "0000" + xy(16, 16)));
      for (int i = 0; i < 16; i++)
        o.writeBytes(hex("9202" + String.format("%04X", (0x8000 >>> i) | (1 << i))));
      o.writeBytes(hex("9300"));
      byte[] orders = o.toByteArray();
      return cat(hex("F3" + "000D0F1180" + xy(0, 0) + xy(1000, 700)),
                 new byte[] {(byte) ((orders.length + 5) >> 8), (byte) (orders.length + 5), 0x0F, 0x0F, 0}, orders,
                 hex("00040F10"));
    }

    static String xy(int x, int y)
    {
      return String.format("%04X%04X", x, y);
    }

    void negotiate() throws IOException
    {
      Object[] req = m_t.requestDevice();
      if (req == null)
      {
        m_sDevice = m_t.tn3270();
        return;
      }
      m_bE = true;
      m_sDevice = (String) req[0];
      if (req[1] != null)
        m_sLu = (String) req[1];
      log("TN3270E device " + m_sDevice + ", LU " + m_sLu);
      if (m_t.grantDevice(m_sDevice, m_sLu))
        m_t.record(cat(new byte[] {3, 0, 0, 0, 0}, bind(2, m_sLu)));
    }

    /** Asks for the query replies, shows them, and takes the alternate screen size from them. */
    void queryPartition() throws IOException
    {
      send(hex("F3000501FF02"));
      byte[] rec = m_t.nextRecord();
      int i = (m_bE ? 5 : 0) + 1;
      StringBuilder sb = new StringBuilder();
      while (i + 4 <= rec.length)
      {
        int iLen = ((rec[i] & 0xFF) << 8) | (rec[i + 1] & 0xFF);
        int iId = rec[i + 3] & 0xFF;
        sb.append(String.format(" %02X", iId));
        if (iId == 0x95 && i + 9 < rec.length)
        {
          m_iLimIn = ((rec[i + 6] & 0xFF) << 8) | (rec[i + 7] & 0xFF);
          m_iLimOut = ((rec[i + 8] & 0xFF) << 8) | (rec[i + 9] & 0xFF);
          sb.append("(DDM " + m_iLimIn + "/" + m_iLimOut + ")");
        }
        if (iId == 0xA6 && i + 16 < rec.length)
        {
          m_iCols = ((rec[i + 13] & 0xFF) << 8) | (rec[i + 14] & 0xFF);
          m_iRows = ((rec[i + 15] & 0xFF) << 8) | (rec[i + 16] & 0xFF);
        }
        if (iLen < 4)
          break;
        i += iLen;
      }
      log("query reply (AID " + String.format("%02X", rec[(m_bE ? 5 : 0)] & 0xFF) + "), replies" + sb
          + "; screen " + m_iRows + "x" + m_iCols);
    }

    /**
     * The host side of IND$FILE PUT (the PC sends) and GET (the PC receives) on the folder of
     * the command line; ends with the completion message. @return the message
     */
    String transfer(String sCmd) throws IOException
    {
      String[] w = sCmd.split("\\s+");
      boolean bPut = w.length > 1 && w[1].equalsIgnoreCase("PUT");
      java.io.File f = new java.io.File(s_args.length > 2 ? s_args[2] : ".",
                                        new java.io.File(w.length > 2 ? w[2] : "").getName());
      log(sCmd + ": " + f);
      queryPartition();
      String sMsg;
      if (w.length < 3 || (!bPut && !f.isFile()))
        sMsg = "TRANS34 Host file " + f.getName() + " not found";
      else
      {
        ft(0x00, open("FT:DATA"));
        if (bPut)
        {
          ByteArrayOutputStream data = new ByteArrayOutputStream();
          while (true)
          {
            byte[] r = ft(0x46, hex("D0461101040080"));
            if (r[5] != 0x05)
              break;
            int iLen = (((r[15] & 0xFF) << 8) | (r[16] & 0xFF)) - 5;
            if (r.length - 1 > m_iLimIn)
              log("packet of " + (r.length - 1) + " bytes, over the announced " + m_iLimIn);
            data.write(r, 17, iLen);
          }
          java.nio.file.Files.createDirectories(f.toPath().getParent());
          java.nio.file.Files.write(f.toPath(), data.toByteArray());
        }
        else
        {
          byte[] by = java.nio.file.Files.readAllBytes(f.toPath());
          int iChunk = Math.max(1, Math.min(m_iLimOut > 0 ? m_iLimOut : 2500, 2500) - 40);
          for (int i = 0; i < by.length; i += iChunk)
            ft(0x47, insert(java.util.Arrays.copyOfRange(by, i, Math.min(by.length, i + iChunk))));
        }
        ft(0x41, hex("D04112"));
        sMsg = "TRANS03 File transfer complete";
      }
      log(sMsg);
      ft(0x00, open("FT:MSG "));
      ft(0x47, insert((sMsg + "$").getBytes(EBCDIC)));
      ft(0x41, hex("D04112"));
      return sMsg;
    }

    static byte[] open(String sName)
    {
      return cat(hex("D000120106010103000A0A00000000110101005005520 3F00309".replace(" ", "")),
                 sName.getBytes(StandardCharsets.US_ASCII));
    }

    /** the data as an insert request and a data field */
    static byte[][] insert(byte[] data)
    {
      return new byte[][] {hex("D04711010500060009050103 00".replace(" ", "")),
                           cat(hex("D04704C08061"), new byte[] {(byte) ((data.length + 5) >> 8), (byte) (data.length + 5)}, data)};
    }

    /** Sends the fields in one Write Structured Field, each with its length; returns the reply. */
    byte[] ft(int iType, byte[]... fields) throws IOException
    {
      ByteArrayOutputStream wsf = new ByteArrayOutputStream();
      wsf.write(0xF3);
      for (byte[] f : fields)
      {
        wsf.write((f.length + 2) >> 8);
        wsf.write(f.length + 2);
        wsf.writeBytes(f);
      }
      send(wsf.toByteArray());
      byte[] rec = m_t.nextRecord();
      byte[] r = java.util.Arrays.copyOfRange(rec, m_bE ? 5 : 0, rec.length);
      if (r.length < 6 || r[0] != (byte) 0x88 || r[3] != (byte) 0xD0 || (r[4] & 0xFF) != iType)
        throw new IOException("unexpected reply " + hexOf(r, 0, r.length));
      return r;
    }

    void send(byte[] data) throws IOException
    {
      if (m_bE)
        data = cat(new byte[] {0, 0, 0, (byte) (m_iSeq >> 8), (byte) m_iSeq++}, data);
      m_t.record(data);
    }

    /** The screen that answers an AID: which AID came and the text of each modified field. */
    byte[] screen(String sAid, List<String> fields)
    {
      boolean bAlt = m_iRows != 24 || m_iCols != 80;
      Screen s = new Screen(bAlt ? 0x7E : 0xF5, 0xC3, m_iCols);
      s.at(0, 0).field(0x68, 0xF7, 0).text("HOST STAND-IN   " + m_sDevice + "  " + m_sLu + "  "
                                            + m_iRows + "x" + m_iCols);
      s.at(2, 0).field(0x60, 0xF5, 0).text(sAid.isEmpty() ? "Type into the fields and press Enter or a PF key."
                                                           : "AID received: " + sAid);
      for (int i = 0; i < fields.size() && i < 4; i++)
        s.at(3 + i, 0).field(0x60, 0xF6, 0).text("Field " + fields.get(i));
      s.at(8, 0).field(0x60, 0xF4, 0).text("Name . . . .").field(0x40, 0xF4, 0xF4)
       .at(8, 35).field(0x60, 0, 0);
      s.at(9, 0).field(0x60, 0xF4, 0).text("Number . . .").field(0x50, 0xF2, 0xF4)
       .at(9, 22).field(0x60, 0, 0);
      s.at(11, 0).field(0x60, 0, 0).color(0xF1).text("blue ").color(0xF2).text("red ").color(0xF3)
       .text("pink ").color(0xF4).text("green ").color(0xF5).text("turquoise ").color(0xF6).text("yellow")
       .at(12, 0).field(0x60, 0xF7, 0xF2).text(" reverse ").field(0x60, 0xF7, 0xF4).text("underline")
       .field(0x6C, 0, 0).text("invisible").field(0x60, 0, 0);
      s.at(m_iRows - 4, 0).field(0x60, 0xF4, 0).text("Command ===>").field(0x40, 0xF7, 0).cursor()
       .at(m_iRows - 4, m_iCols - 1).field(0x60, 0, 0);
      s.at(m_iRows - 2, 0).field(0x60, 0xF5, 0).text("PF3 End  PF5 Picture (with the Name)  Enter/PF/PA/Clear: a new screen");
      return s.bytes();
    }
  }

  /** The 3270 printer host: negotiates, binds and prints a text file, logging each response. */
  static class Printer
  {
    final Telnet m_t;
    final boolean m_bScs = s_args.length < 4 || !s_args[3].equalsIgnoreCase("lu3");
    boolean m_bE;
    int m_iSeq;
    String m_sLu = "LU" + (int) (Math.random() * 90 + 10) + "PRT";

    Printer(Telnet t)
    {
      m_t = t;
    }

    void run() throws IOException
    {
      String sText = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(s_args[2])));
      negotiate();
      List<byte[]> records = m_bScs ? scsRecords(sText) : dscRecords(sText);
      log("printing " + s_args[2] + " as " + (m_bScs ? "SCS (LU1)" : "3270 data (LU3)") + " in "
          + records.size() + " records");
      m_t.m_s.setSoTimeout(5000);
      for (byte[] rec : records)
      {
        int iSeq = m_iSeq;
        if (m_bE)
          m_t.record(cat(new byte[] {(byte) (m_bScs ? 1 : 0), 0, 2, (byte) (iSeq >> 8), (byte) iSeq}, rec));
        else
          m_t.record(m_bScs ? cat(new byte[] {0}, rec) : rec);
        m_iSeq++;
        if (m_bE || m_bScs)
          response();
      }
      // Begin/End-of-File: end of file
      byte[] eof = hex("F300060F850040");
      m_t.record(m_bE ? cat(new byte[] {0, 0, 0, (byte) (m_iSeq >> 8), (byte) m_iSeq++}, eof) : eof);
      log("job sent; the printer stays connected until it is closed");
      m_t.m_s.setSoTimeout(0);
      while (true)
        response();
    }

    /** Waits for the printer's answer to a record and logs it. */
    void response() throws IOException
    {
      byte[] rec;
      try
      {
        rec = m_t.nextRecord();
      }
      catch (java.net.SocketTimeoutException e)
      {
        log("no response from the printer");
        return;
      }
      if (m_bE && rec.length >= 6 && rec[0] == 2)
        log("response to record " + (((rec[3] & 0xFF) << 8) | (rec[4] & 0xFF)) + ": "
            + (rec[2] == 0 ? "positive" : "negative, sense " + String.format("%02X", rec[5])));
      else if (rec.length >= 5 && rec[0] == 1 && rec[1] == 0x6C && rec[2] == (byte) 0xD9)
        log("printer response: " + (rec[3] == 2 ? "positive" : "negative, sense " + String.format("%02X", rec[4])));
      else
        log("from the printer: " + hexOf(rec, 0, rec.length));
    }

    void negotiate() throws IOException
    {
      Object[] req = m_t.requestDevice();
      if (req == null)
      {
        m_t.tn3270();
        return;
      }
      m_bE = true;
      if (req[1] != null && (Boolean) req[2])
      {
        log("ASSOCIATE with the display " + req[1]);
        m_sLu = ((String) req[1]).replace("DSP", "PRT");
      }
      else if (req[1] != null)
        m_sLu = (String) req[1];
      log("TN3270E printer " + req[0] + ", LU " + m_sLu);
      m_t.grantDevice((String) req[0], m_sLu);
      m_t.record(cat(new byte[] {3, 0, 0, 0, 0}, bind(m_bScs ? 1 : 3, m_sLu)));
    }
  }

  /** The 5250 printer host: negotiates, starts the printer and prints a text file as SCS. */
  static class Printer5250
  {
    final Telnet m_t;

    Printer5250(Telnet t)
    {
      m_t = t;
    }

    void run() throws IOException
    {
      String sText = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(s_args[2])));
      m_t.cmd(DO, TTYPE);
      m_t.nextCmd();
      m_t.sub(new byte[] {TTYPE, 1});
      byte[] tt = m_t.nextSub();
      String sType = new String(tt, 2, tt.length - 2, StandardCharsets.US_ASCII);
      log("terminal type " + sType + (sType.equals("IBM-3812-1") ? "" : ", not IBM-3812-1"));
      m_t.cmd(DO, BINARY);
      m_t.cmd(WILL, BINARY);
      m_t.cmd(DO, OPT_EOR);
      m_t.cmd(WILL, OPT_EOR);
      m_t.cmd(DO, NEWENV);
      for (int i = 0; i < 5; i++)
        m_t.nextCmd();
      m_t.sub(new byte[] {NEWENV, 1});
      java.util.Map<String, String> vars = environ(m_t.nextSub());
      log("NEW-ENVIRON " + vars);
      for (String sVar : new String[] {"DEVNAME", "IBMMSGQNAME", "IBMMSGQLIB", "IBMFONT", "IBMTRANSFORM"})
        if (!vars.containsKey(sVar))
          log("missing user variable " + sVar);
      // start-up response record: I902, the printer is started
      byte[] su = cat(hex("000012A090000560060020C0003D0000"), "I902".getBytes(EBCDIC),
                      vars.getOrDefault("DEVNAME", "PRT01").getBytes(EBCDIC));
      su[1] = (byte) su.length;
      m_t.record(su);
      response("start-up");
      List<byte[]> records = scsRecords(sText);
      records.add(new byte[] {0});
      log("printing " + s_args[2] + " in " + (records.size() - 1) + " records, then the end of print");
      for (int i = 0; i < records.size(); i++)
      {
        byte[] data = records.get(i);
        byte[] rec = cat(hex("000012A0010104000001"), data);
        rec[0] = (byte) (rec.length >> 8);
        rec[1] = (byte) rec.length;
        m_t.record(rec);
        response(i < records.size() - 1 ? "record " + i : "end of print");
      }
      log("job done; the printer stays connected until it is closed");
      while (true)
        response("unasked");
    }

    /** Waits for the printer's response record and logs it. */
    void response(String sTo) throws IOException
    {
      byte[] rec = m_t.nextRecord();
      if (rec.length >= 10 && rec[2] == 0x12 && rec[3] == (byte) 0xA0)
      {
        int iFlags = ((rec[7] & 0xFF) << 8) | (rec[8] & 0xFF);
        log("response to " + sTo + ": " + (iFlags == 0 ? "positive" : (iFlags & 0x8000) != 0
            ? "negative, print cancelled" : "negative, print check") + " (" + hexOf(rec, 0, rec.length) + ")");
      }
      else
        log("from the printer: " + hexOf(rec, 0, rec.length));
    }

    /** The variables of a NEW-ENVIRON IS: VAR or USERVAR name, VALUE value (ESC before 0-3). */
    static java.util.Map<String, String> environ(byte[] sub)
    {
      java.util.Map<String, String> vars = new java.util.LinkedHashMap<String, String>();
      StringBuilder sName = null, sValue = null;
      for (int i = 2; i <= sub.length; i++)
      {
        int b = i < sub.length ? sub[i] & 0xFF : 0;
        if (i == sub.length || b == 0 || b == 3)
        {
          if (sName != null)
            vars.put(sName.toString(), sValue == null ? "" : sValue.toString());
          sName = new StringBuilder();
          sValue = null;
        }
        else if (b == 1)
          sValue = new StringBuilder();
        else
        {
          if (b == 2 && i + 1 < sub.length)
            b = sub[++i] & 0xFF;
          (sValue != null ? sValue : sName).append(b < 0x20 ? Integer.toString(b) : String.valueOf((char) b));
        }
      }
      return vars;
    }
  }

  /** The text as SCS records: one line each, NL at its end, FF for a form feed. */
  static List<byte[]> scsRecords(String sText)
  {
    List<byte[]> l = new ArrayList<byte[]>();
    for (String sLine : sText.split("\r?\n", -1))
    {
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      String[] parts = sLine.split("\f", -1);
      for (int i = 0; i < parts.length; i++)
      {
        if (i > 0)
          o.write(0x0C);
        o.writeBytes(parts[i].getBytes(EBCDIC));
      }
      o.write(0x15);
      l.add(o.toByteArray());
    }
    if (sText.endsWith("\n"))
      l.remove(l.size() - 1);
    return l;
  }

  /** The text as 3270 Write records that start the printer: lines ended by NL, the last by EM. */
  static List<byte[]> dscRecords(String sText)
  {
    List<byte[]> l = new ArrayList<byte[]>();
    ByteArrayOutputStream o = null;
    for (String sLine : sText.split("\r?\n"))
    {
      byte[] line = sLine.replace('\f', ' ').getBytes(EBCDIC);
      if (o == null || o.size() + line.length + 2 > 1900)
      {
        if (o != null)
        {
          o.write(0x19);
          l.add(o.toByteArray());
        }
        o = new ByteArrayOutputStream();
        o.writeBytes(hex("F1C8114040"));
      }
      o.writeBytes(line);
      o.write(0x15);
    }
    if (o != null)
    {
      o.write(0x19);
      l.add(o.toByteArray());
    }
    return l;
  }

  /** A BIND image of the LU type with the secondary LU's name; the terminal's own sizes. */
  static byte[] bind(int iLuType, String sLu)
  {
    byte[] b = new byte[27];
    b[0] = 0x31;
    b[1] = 1;
    b[2] = 3;
    b[3] = 3;
    b[4] = (byte) 0xB1;
    b[5] = (byte) 0x90;
    b[6] = 0x30;
    b[7] = (byte) 0x80;
    b[14] = (byte) iLuType;
    b[15] = (byte) 0x80;
    b[20] = 24;
    b[21] = 80;
    b[24] = 3;
    byte[] plu = "HOSTAPPL".getBytes(EBCDIC);
    byte[] slu = sLu.getBytes(EBCDIC);
    return cat(b, new byte[] {(byte) plu.length}, plu, new byte[] {0, 0, (byte) slu.length}, slu);
  }

  static String aidName(int iAid)
  {
    String sPf = "F1F2F3F4F5F6F7F8F97A7B7CC1C2C3C4C5C6C7C8C94A4B4C";
    int i = sPf.indexOf(String.format("%02X", iAid));
    if (i >= 0 && i % 2 == 0)
      return "PF" + (i / 2 + 1);
    switch (iAid)
    {
      case 0x7D: return "ENTER";
      case 0x6C: return "PA1";
      case 0x6E: return "PA2";
      case 0x6B: return "PA3";
      case 0x6D: return "CLEAR";
      default:   return String.format("%02X", iAid);
    }
  }

  static int address(byte hi, byte lo)
  {
    if ((hi & 0xC0) == 0)
      return ((hi & 0x3F) << 8) | (lo & 0xFF);
    return ((hi & 0x3F) << 6) | (lo & 0x3F);
  }

  /** The modified fields of an inbound record: "@address: text" for each SBA and its data. */
  static List<String> fields(byte[] rec, int off)
  {
    List<String> l = new ArrayList<String>();
    int i = off;
    while (i + 2 < rec.length && rec[i] == 0x11)
    {
      int a = address(rec[i + 1], rec[i + 2]);
      int j = i + 3;
      while (j < rec.length && rec[j] != 0x11)
        j++;
      l.add("@" + a + ": " + new String(rec, i + 3, j - i - 3, EBCDIC).replace('\0', ' ').trim());
      i = j;
    }
    return l;
  }

  static byte[] cat(byte[]... parts)
  {
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    for (byte[] p : parts)
      o.writeBytes(p);
    return o.toByteArray();
  }
}
