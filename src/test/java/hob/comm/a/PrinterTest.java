package hob.comm.a;

import static hob.comm.a.DS3270Test.EBCDIC;
import static hob.te.SoulTest.bytes;
import static hob.te.SoulTest.cat;
import static hob.comm.a.DS3270Test.feed;
import static hob.te.SoulTest.soul;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The 3270 printer over plain TN3270, printed to a file through the escape-printer driver. */
public class PrinterTest
{
  static final byte[] POSITIVE = bytes(0x01, 0x6C, 0xD9, 0x02, 0x00, 0xFF, 0xEF);
  static final byte[] END_OF_FILE = bytes(0xF3, 0x00, 0x06, 0x0F, 0x85, 0x00, 0x40, 0xFF, 0xEF);

  static DS3270 printer(String sFile, String sMore, ByteArrayOutputStream out) throws Exception
  {
    DS3270 ds = new DS3270(soul("conn.printer=true\nothers.TN3270E=no\nprn.prnTyp=4\nprn.codePage=1\n"
                                + "prn.fileName=" + sFile + "\n" + sMore));
    ds.setstream(new DataOutputStream(out));
    feed(ds, bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0, 0xFF, 0xFD, 0x19, 0xFF, 0xFD, 0x00));
    out.reset();
    return ds;
  }

  /** Two lines: the printer holds the last ten bytes back, so the first line is printed at once. */
  static final byte[] TWO_LINES = cat(bytes(0x00), "HELLO".getBytes(EBCDIC), bytes(0x15),
                                      "THE SECOND LINE".getBytes(EBCDIC), bytes(0x15, 0xFF, 0xEF));

  static File file() throws Exception
  {
    File f = File.createTempFile("print", ".prn");
    f.delete();
    f.deleteOnExit();
    return f;
  }

  static String content(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
  }

  /** An SCS record, answered once, then End-of-File: the text between the driver's INIT and EXIT. */
  @Test
  public void scsJobLandsInTheFileWithTheDriversSequences() throws Exception
  {
    File f = file();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = printer(f.getPath(), "", out);
    feed(ds, cat(bytes(0x00), "HELLO".getBytes(EBCDIC), bytes(0x15), "WORLD".getBytes(EBCDIC), bytes(0x15, 0xFF, 0xEF)));
    assertArrayEquals(POSITIVE, out.toByteArray());
    feed(ds, END_OF_FILE);
    String s = content(f);
    assertTrue(s, s.startsWith("\u001bE\u001b&k2G"));
    assertTrue(s, s.contains("HELLO\r"));
    assertTrue(s, s.contains("\nWORLD\r"));
    assertTrue(s, s.endsWith("\n\f\u001bE"));
  }

  /** 3270 data printed from the screen: the whole screen, here text at row 20 too. */
  @Test
  public void dscJobLandsInTheFile() throws Exception
  {
    File f = file();
    DS3270 ds = printer(f.getPath(), "", new ByteArrayOutputStream());
    feed(ds, cat(bytes(0xF1, 0xC8, 0x11, 0x40, 0x40), "HELLO".getBytes(EBCDIC), bytes(0x15),
                 "WORLD".getBytes(EBCDIC), bytes(0x11, 0xD9, 0x40), "LATE".getBytes(EBCDIC), bytes(0x19, 0xFF, 0xEF)));
    feed(ds, END_OF_FILE);
    String s = content(f);
    assertTrue(s, s.matches("(?s)\u001bE.*HELLO\r.*\nWORLD.*LATE.*\u001bE"));
  }

  /** The values of a driver entry's Text(...) and Byte(...): operators after a one-character operand, constants. */
  @Test
  public void driverExpressionsAreEvaluated()
  {
    ESCCmd esc = new ESCCmd();
    assertEquals(20.0, esc.getPDFByteValue("(2+3)*4"), 0);
    assertEquals(12.0, esc.getPDFByteValue("12"), 0);
  }

  @Test
  public void aPrinterThatCannotBeOpenedIsAnsweredNegatively() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = printer("/nonexistent/folder/print.prn", "", out);
    feed(ds, TWO_LINES);
    assertArrayEquals(bytes(0x01, 0x6C, 0xD9, 0x06, 0x04, 0xFF, 0xEF), out.toByteArray());
  }

  @Test
  public void theFormFeedTimeoutEndsTheDocument() throws Exception
  {
    File f = file();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = printer(f.getPath(), "prn.ffTimeOut=1\n", out);
    feed(ds, TWO_LINES);
    assertArrayEquals(POSITIVE, out.toByteArray());
    assertFalse(content(f).endsWith("\u001bE"));
    for (int i = 0; i < 40 && !content(f).endsWith("\u001bE"); i++)
      Thread.sleep(100);
    String s = content(f);
    assertTrue(s, s.endsWith("HELLO\r\nTHE SECOND LINE\r\n\f\u001bE"));
    assertArrayEquals(POSITIVE, out.toByteArray());
  }
}
