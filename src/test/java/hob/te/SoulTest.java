/*
 * Drives Soul against a loopback ServerSocket that plays the host: the test writes telnet
 * negotiation and a 3270 screen, feeds the session pane synthetic mouse and key events, and
 * compares the bytes the terminal sends back. Changes that arrive after start() are polled with
 * waitFor.
 */
package hob.te;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import org.junit.Test;

public class SoulTest
{
  static final Charset EBCDIC = Charset.forName("IBM037");

  /**
   * Soul takes the path of a temp settings file of key=value lines, which is deleted when the JVM
   * exits.
   */
  public static Soul soul(String sSettings) throws Exception
  {
    File f = File.createTempFile("session", ".properties");
    f.deleteOnExit();
    try (FileWriter w = new FileWriter(f))
    {
      w.write(sSettings);
    }
    return new Soul(f.getPath());
  }

  public static byte[] bytes(int... ai)
  {
    byte[] by = new byte[ai.length];
    for (int i = 0; i < ai.length; i++)
      by[i] = (byte) ai[i];
    return by;
  }

  public static byte[] cat(byte[]... parts)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts)
      out.writeBytes(p);
    return out.toByteArray();
  }

  /** What the terminal sends up to and with the end of the given bytes. */
  public static byte[] readUntil(InputStream in, byte[] end) throws Exception
  {
    // Returns every byte read since the call, so any unexpected bytes before the terminator make
    // an array comparison fail; end of stream throws with what had arrived.
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    while (true)
    {
      int b = in.read();
      if (b < 0)
        throw new java.io.EOFException(got.toString("ISO-8859-1"));
      got.write(b);
      byte[] by = got.toByteArray();
      if (by.length >= end.length
          && java.util.Arrays.equals(by, by.length - end.length, by.length, end, 0, end.length))
        return by;
    }
  }

  static void waitFor(java.util.function.BooleanSupplier cond) throws Exception
  {
    // Up to 100 polls at 50 ms each; a timeout returns quietly, and the next assertion then fails.
    for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
      Thread.sleep(50);
  }

  static String screenText(Soul soul, int iLen)
  {
    // 1920 is 24 rows of 80 columns.
    char[] ac = new char[1920];
    soul.m_session.display(0, ac.length, ac, new int[ac.length]);
    return new String(ac, 0, iLen);
  }

  /** The screen from the host, a click into its field, keys typed and Enter back to the host, a keep-alive. */
  @Test
  public void screenInKeysTypedAndTheFieldOutThroughTheSocket() throws Exception
  {
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      Soul soul = soul("conn.host=127.0.0.1\nconn.port=" + ss.getLocalPort() + "\nothers.TN3270E=no\nconn.keepAlive=1\n");
      soul.start();
      try (Socket s = ss.accept())
      {
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();
        out.write(bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0, 0xFF, 0xFD, 0x19, 0xFF, 0xFD, 0x00));
        readUntil(in, bytes(0xFF, 0xFB, 0x00));
        out.write(bytes(0xF5, 0xC3, 0x11, 0x40, 0x40, 0x1D, 0x60));
        out.write("NAME:".getBytes(EBCDIC));
        out.write(bytes(0x1D, 0x40, 0x11, 0x40, 0x50, 0x1D, 0x60, 0xFF, 0xEF));
        waitFor(() -> screenText(soul, 6).equals(" NAME:"));

        PaneTxt p = soul.paneSess;
        java.awt.FontMetrics fm = p.getFontMetrics(p.getFont());
        // Eight character widths plus one pixel puts the press in column 8 of row 0, just inside
        // the field that follows the attribute at 6.
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, 0, 8 * fm.charWidth('M') + 1, 1, 1, false));
        for (char c : "Jo".toCharArray())
          p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        p.dispatchEvent(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));

        byte[] jo = "Jo".getBytes(EBCDIC);
        assertArrayEquals(bytes(0x7D, 0x40, 0x4A, 0x11, 0x40, 0xC7, jo[0], jo[1], 0xFF, 0xEF),
                          readUntil(in, bytes(0xFF, 0xEF)));
        // idle for the keep-alive interval: IAC DO TIMING-MARK
        assertArrayEquals(bytes(0xFF, 0xFD, 0x06), readUntil(in, bytes(0xFF, 0xFD, 0x06)));
      }
      waitFor(() -> soul.paneSess.m_sMessage != null);
      assertEquals("Connection closed by the host", soul.paneSess.m_sMessage);
    }
  }
}
