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

  /** What lands in the file for a job followed by End-of-File. */
  static String printed(String sMore, byte[] job) throws Exception
  {
    File f = file();
    DS3270 ds = printer(f.getPath(), sMore, new ByteArrayOutputStream());
    feed(ds, job);
    feed(ds, END_OF_FILE);
    return content(f);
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
    String s = printed("", cat(bytes(0xF1, 0xC8, 0x11, 0x40, 0x40), "HELLO".getBytes(EBCDIC), bytes(0x15),
                               "WORLD".getBytes(EBCDIC), bytes(0x11, 0xD9, 0x40), "LATE".getBytes(EBCDIC), bytes(0x19, 0xFF, 0xEF)));
    assertTrue(s, s.matches("(?s)\u001bE.*HELLO\r.*\nWORLD.*LATE.*\u001bE"));
  }

  /** A field attribute is printed as a blank, and the screen's last cells are printed too. */
  @Test
  public void dscScreenPrintsItsFieldAttributesAsBlanksAndItsLastCells() throws Exception
  {
    String s = printed("", cat(bytes(0xF1, 0xC8, 0x11, 0x40, 0x40, 0x1D, 0x60), "HELLO".getBytes(EBCDIC), bytes(0x11, 0x5D, 0x7A),
                               "TAIL".getBytes(EBCDIC), bytes(0xFF, 0xEF)));
    assertTrue(s, s.contains(" HELLO "));
    assertTrue(s, s.contains(" TAIL  \r\n"));
  }

  /** JTF with only its position spreads the line to it; an absolute line above the cursor goes to a new page. */
  @Test
  public void scsJustifiesAndPositionsOnANewPage() throws Exception
  {
    String s = printed("", cat(bytes(0x00, 0x2B, 0xD2, 0x04, 0x03, 0x0B, 0x40), "AB CD".getBytes(EBCDIC), bytes(0x15),
                               "X".getBytes(EBCDIC), bytes(0x15, 0x15, 0x34, 0xC4, 0x02), "Y".getBytes(EBCDIC), bytes(0x15, 0xFF, 0xEF)));
    assertTrue(s, s.contains("AB \u001b&a+1080HCD\r\n"));
    assertTrue(s, s.contains("X\r\n\r\n\f\nY"));
  }

  /** The first pass-through character as the last byte of the job is printed. */
  @Test
  public void aPassThroughStartAtTheEndOfTheJobIsPrinted() throws Exception
  {
    String s = printed("prn.passThrough=true\nprn.passThroughStart=<<\nprn.passThroughEnd=>>\n",
                       cat(bytes(0x00), "HELLO WORLD <".getBytes(EBCDIC), bytes(0xFF, 0xEF)));
    assertTrue(s, s.endsWith("HELLO WORLD <\f\u001bE"));
  }

  /** An empty or wrong extra setting leaves the printer working with its other settings. */
  @Test
  public void extraSettingsThatAreEmptyOrWrongLeaveThePrinterWorking() throws Exception
  {
    File f = file();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = printer(f.getPath(), "others.SKIP=\nothers.PapierAusrichtung=x\n", out);
    feed(ds, TWO_LINES);
    assertArrayEquals(POSITIVE, out.toByteArray());
    feed(ds, END_OF_FILE);
    assertTrue(content(f).contains("HELLO\r\nTHE SECOND LINE"));
  }

  /** Settings read again (Session > Reload settings) replace the old: the top margin, the code page of the text. */
  @Test
  public void reloadedSettingsReplaceTheOldOnes() throws Exception
  {
    String sSettings = "conn.printer=true\nprn.prnTyp=4\nprn.fileName=" + file().getPath() + "\nprn.marginTop=0.5\nprn.codePage=2\n";
    hob.te.Soul soul = soul(sSettings);
    PrtSCS esc = new PrtSCS(soul, new DS3270(soul).tabchar, null);
    int iTop = ((ESCCmd) esc.pDest).m_iTopMargin1440;
    assertEquals(0x82, esc.Translate(0x51));
    ((hob.te.SchHostPrn) soul.getScheme(3601)).codePage = 1;
    esc.onBundleChange();
    assertEquals(iTop, ((ESCCmd) esc.pDest).m_iTopMargin1440);
    assertEquals(0xE9, esc.Translate(0x51));

    // the print job's destination prints in code page 1 (819) whatever the settings say
    soul = soul(sSettings + "prn.escHostPrn=false\n");
    PrtSCS gdi = new PrtSCS(soul, new DS3270(soul).tabchar, null);
    gdi.onBundleChange();
    assertEquals(0xE9, gdi.Translate(0x51));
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
