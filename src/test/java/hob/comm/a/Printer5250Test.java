package hob.comm.a;

import static hob.comm.a.DS3270Test.EBCDIC;
import static hob.te.SoulTest.bytes;
import static hob.te.SoulTest.cat;
import static hob.te.SoulTest.soul;
import static hob.comm.a.PrinterTest.content;
import static hob.comm.a.PrinterTest.file;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hob.te.SoulTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

/** The 5250 printer: start-up, print records and the end of print, each answered once. */
public class Printer5250Test
{
  static final byte[] POSITIVE = bytes(0, 0x0A, 0x12, 0xA0, 0x01, 0x02, 0x04, 0x00, 0x00, 0x01, 0xFF, 0xEF);
  static final byte[] START_UP = bytes(0, 0x0A, 0x12, 0xA0, 0x90, 0x00, 0x05, 0x60, 0x06, 0x00, 0xFF, 0xEF);

  /** A print record of SCS data. */
  static byte[] print(byte[] scs)
  {
    byte[] rec = cat(bytes(0, 0, 0x12, 0xA0, 0x01, 0x01, 0x04, 0x00, 0x00, 0x01), scs, bytes(0xFF, 0xEF));
    rec[1] = (byte) (rec.length - 2);
    return rec;
  }

  static final byte[] TWO_LINES = print(cat("HELLO".getBytes(EBCDIC), bytes(0x15), "THE SECOND LINE".getBytes(EBCDIC), bytes(0x15)));
  static final byte[] END_OF_PRINT = print(bytes(0x00));

  static String settings(File f)
  {
    return "conn.emuType=2\nconn.printer=true\nprn.prnTyp=4\nprn.codePage=1\nprn.fileName=" + f.getPath() + "\n";
  }

  @Test
  public void aJobThroughTheProgramIsPrintedAndEachRecordAnsweredOnce() throws Exception
  {
    File f = file();
    try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      hob.te.Soul soul = soul(settings(f) + "conn.host=127.0.0.1\nconn.port=" + ss.getLocalPort() + "\n");
      soul.start();
      try (Socket s = ss.accept())
      {
        s.setSoTimeout(10000);
        OutputStream out = s.getOutputStream();
        InputStream in = s.getInputStream();
        out.write(bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0));
        assertTrue(new String(SoulTest.readUntil(in, bytes(0xFF, 0xF0)), "ISO-8859-1").endsWith("\u0018\u0000IBM-3812-1\u00ff\u00f0"));
        for (byte[] rec : new byte[][] {START_UP, TWO_LINES, END_OF_PRINT})
        {
          out.write(rec);
          assertArrayEquals(POSITIVE, SoulTest.readUntil(in, bytes(0xFF, 0xEF)));
        }
        s.setSoTimeout(500);
        try
        {
          org.junit.Assert.fail("a second response: " + in.read());
        }
        catch (SocketTimeoutException e) {}
      }
    }
    String s = content(f);
    assertTrue(s, s.matches("(?s)\u001bE.*HELLO\r\nTHE SECOND LINE\r\n\f\u001bE"));
  }

  @Test
  public void aRecordThatIsNotAPrintRecordIsDroppedAndTheNextOneStillPrinted() throws Exception
  {
    File f = file();
    DS5250PRN ds = new DS5250PRN(soul(settings(f)));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ds.setstream(out);
    ds.procstream(START_UP, START_UP.length);
    out.reset();
    byte[] other = bytes(0, 0x0C, 0x12, 0xA0, 0x00, 0x00, 0x04, 0x00, 0x00, 0x03, 0x04, 0xF3, 0xFF, 0xEF);
    ds.procstream(other, other.length);
    assertEquals(0, out.size());
    ds.procstream(TWO_LINES, TWO_LINES.length);
    assertArrayEquals(POSITIVE, out.toByteArray());
    assertTrue(content(f).contains("HELLO\r\n"));
  }

  /** A tab with no tab stop set moves on along the line. */
  @Test
  public void aTabWithoutTabStopsStaysOnTheLine() throws Exception
  {
    File f = file();
    DS5250PRN ds = new DS5250PRN(soul(settings(f)));
    ds.setstream(new ByteArrayOutputStream());
    ds.procstream(START_UP, START_UP.length);
    // SHF: 80 characters a line
    byte[] rec = print(cat(bytes(0x2B, 0xC1, 0x02, 80), "A".getBytes(EBCDIC), bytes(0x05), "B".getBytes(EBCDIC), bytes(0x15)));
    ds.procstream(rec, rec.length);
    ds.procstream(END_OF_PRINT, END_OF_PRINT.length);
    String s = content(f);
    assertTrue(s, s.contains("A B\r\n"));
  }

  @Test
  public void aPrinterThatCannotBeOpenedCancelsThePrint() throws Exception
  {
    DS5250PRN ds = new DS5250PRN(soul(settings(new File("/nonexistent/folder/print.prn"))));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ds.setstream(out);
    ds.procstream(START_UP, START_UP.length);
    out.reset();
    ds.procstream(TWO_LINES, TWO_LINES.length);
    assertArrayEquals(bytes(0, 0x10, 0x12, 0xA0, 0x01, 0x02, 0x0A, 0x80, 0x00, 0x01, 0x08, 0x11, 0x02, 0x00, 0x00, 0x00,
                            0xFF, 0xEF), out.toByteArray());
  }
}
