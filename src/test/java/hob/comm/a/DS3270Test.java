package hob.comm.a;

import static hob.te.SoulTest.bytes;
import static hob.te.SoulTest.cat;
import static hob.te.SoulTest.soul;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.Charset;

import org.junit.Test;

public class DS3270Test
{
  static final Charset EBCDIC = Charset.forName("IBM037");

  static int[] feed(DS3270 ds, byte[] by)
  {
    return ds.procstream(by, by.length);
  }

  static String text(DS3270 ds, int iStart, int iLen)
  {
    char[] ac = new char[ds.irowa * ds.icola];
    int[] ai = new int[ac.length];
    ds.display(0, ac.length, ac, ai);
    return new String(ac, iStart, iLen);
  }

  /** The host's telnet negotiation, then an Erase/Write with a protected and an unprotected field. */
  @Test
  public void negotiatesAndShowsTheHostScreen() throws Exception
  {
    DS3270 ds = new DS3270(soul("conn.host=127.0.0.1\nothers.TN3270E=no\n"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ds.setstream(new DataOutputStream(out));

    feed(ds, bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0, 0xFF, 0xFD, 0x19, 0xFF, 0xFD, 0x00));
    String sReply = new String(out.toByteArray(), "ISO-8859-1");
    assertTrue(sReply.startsWith("\u00ff\u00fb\u0018\u00ff\u00fa\u0018\u0000IBM-3278-2-E\u00ff\u00f0"));
    assertTrue(sReply.contains("\u00ff\u00fb\u0019"));
    assertTrue(sReply.endsWith("\u00ff\u00fb\u0000"));

    int[] ret = feed(ds, cat(bytes(0xF5, 0xC3, 0x11, 0x40, 0x40, 0x1D, 0x60), "NAME:".getBytes(EBCDIC),
                             bytes(0x1D, 0x40, 0x13), "abc".getBytes(EBCDIC), bytes(0x1D, 0x60, 0xFF, 0xEF)));
    assertEquals(" NAME: abc", text(ds, 0, 10));
    assertEquals(7, ret[4]);
  }

  /** TN3270 negotiation and a screen: protected "NAME:" at 0, unprotected field at 6 (cursor 7),
   *  protected at 20, numeric unprotected at 29, protected at 40. */
  static DS3270 session(ByteArrayOutputStream out) throws Exception
  {
    return session(out, "");
  }

  static DS3270 session(ByteArrayOutputStream out, String sMore) throws Exception
  {
    DS3270 ds = new DS3270(soul("others.TN3270E=no\ndisp.numeric3270=1\n" + sMore));
    ds.setstream(new DataOutputStream(out));
    feed(ds, bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0, 0xFF, 0xFD, 0x19, 0xFF, 0xFD, 0x00));
    feed(ds, cat(bytes(0xF5, 0xC3, 0x11, 0x40, 0x40, 0x1D, 0x60), "NAME:".getBytes(EBCDIC), bytes(0x1D, 0x40, 0x13),
                 bytes(0x11, 0x40, 0xD4, 0x1D, 0x60, 0x11, 0x40, 0x5D, 0x1D, 0x50, 0x11, 0x40, 0xE8, 0x1D, 0x60, 0xFF, 0xEF)));
    out.reset();
    return ds;
  }

  static void type(DS3270 ds, String s)
  {
    for (char c : s.toCharArray())
      ds.keyhandle(c, 0);
  }

  @Test
  public void readModifiedSendsTheModifiedFieldsAndTheQueryReplyListsTheReplies() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = session(out);
    type(ds, "Jo");
    feed(ds, bytes(0xF6, 0xFF, 0xEF));
    assertArrayEquals(cat(bytes(0x60, 0x40, 0xC9, 0x11, 0x40, 0xC7), "Jo".getBytes(EBCDIC), bytes(0xFF, 0xEF)),
                      out.toByteArray());

    out.reset();
    feed(ds, bytes(0xF3, 0x00, 0x05, 0x01, 0xFF, 0xFF, 0x02, 0xFF, 0xEF));
    byte[] reply = out.toByteArray();
    assertEquals((byte) 0x88, reply[0]);
    StringBuilder sIds = new StringBuilder();
    int i = 1;
    for (; i < reply.length - 2; i += (reply[i] & 0xFF) << 8 | reply[i + 1] & 0xFF)
      sIds.append(String.format("%02X ", reply[i + 3]));
    assertEquals(reply.length - 2, i);
    // summary, usable area, implicit partition, colour, highlighting, character sets
    for (String sId : new String[] {"80", "81", "A6", "86", "87", "85"})
      assertTrue(sIds.toString(), sIds.indexOf(sId) >= 0);
  }

  /** With insert-space the nulls before a typed character go out as blanks, in their own attributes. */
  @Test
  public void readModifiedPadsTheGapBeforeACharacterWithBlanks() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = session(out, "disp.insertSpc=true\n");
    // Set Reply Mode: character mode with the foreground colour
    feed(ds, bytes(0xF3, 0x00, 0x06, 0x09, 0x00, 0x02, 0x42, 0xFF, 0xEF));
    type(ds, "A");
    ds.setCursor(10);
    type(ds, "B");
    out.reset();
    feed(ds, bytes(0xF6, 0xFF, 0xEF));
    assertArrayEquals(cat(bytes(0x60, 0x40, 0x4B, 0x11, 0x40, 0xC7), "A".getBytes(EBCDIC), bytes(0x40, 0x40),
                          "B".getBytes(EBCDIC), bytes(0xFF, 0xEF)), out.toByteArray());
  }

  /** Home goes to the first input cell; cell 0 lies in the unprotected field that starts at 1900. */
  @Test
  public void homeGoesToTheTopOfAFieldThatWrapsFromTheScreenEnd() throws Exception
  {
    DS3270 ds = session(new ByteArrayOutputStream());
    feed(ds, bytes(0xF5, 0xC3, 0x11, 0x40, 0x4A, 0x1D, 0x60, 0x11, 0x5D, 0x6C, 0x1D, 0x40, 0xFF, 0xEF));
    ds.setCursor(50);
    ds.keyhandle(0x2EE00030, 1);
    assertEquals(0, ds.icursora);
    assertEquals(0, ds.keyhandle('x', 0)[1]);
    assertEquals("x", text(ds, 0, 1));
  }

  @Test
  public void keysAreRefusedInProtectedAndNumericFieldsAndInsertStopsAtAFullField() throws Exception
  {
    DS3270 ds = session(new ByteArrayOutputStream());
    ds.setCursor(2);
    assertEquals(1, ds.keyhandle('x', 0)[1]);
    assertEquals(" NAME:", text(ds, 0, 6));

    ds.setCursor(31);
    assertEquals(1, ds.keyhandle('a', 0)[1]);
    assertEquals(0, ds.keyhandle('5', 0)[1]);
    assertEquals("5", text(ds, 31, 1));

    ds.setCursor(7);
    type(ds, "ac");
    ds.setCursor(8);
    ds.keyhandle(0x2EE0004D, 1);
    type(ds, "b");
    assertEquals("abc", text(ds, 7, 3));
    type(ds, "0123456789");
    assertEquals(1, ds.keyhandle('z', 0)[1]);
    assertEquals("ab0123456789c", text(ds, 7, 13));
  }

  @Test
  public void writeInPSFillsUnprotectedFieldsAndFieldsAndSearchesReportThem() throws Exception
  {
    DS3270 ds = session(new ByteArrayOutputStream());
    assertEquals(0, ds.writeInPS(7, "Ann", 1, true));
    assertEquals("Ann", text(ds, 7, 3));
    assertEquals(3136, ds.writeInPS(2, "x", 1, true));
    assertEquals(3137, ds.writeInPS(18, "abcd", 1, true));

    int[] fields = ds.getFieldsEx();
    assertEquals(5, fields[0]);
    // the second field: its attribute at 6, data from 7, 13 long, unprotected and modified
    assertEquals(6, fields[6]);
    assertEquals(7, fields[7]);
    assertEquals(13, fields[8]);
    assertEquals(0x01, fields[5] >>> 24 & 0x3F);

    assertArrayEquals(new int[] {0, 6, 1915}, ds.SearchFA(10, 1920, 1, 0, 0));
    assertArrayEquals(new int[] {0, 29, 1901}, ds.SearchFA(10, 1920, 2, 0x10, 0x10));
    assertFalse(ds.SearchFA(10, 1920, 2, 0xFF, 0x07)[0] == 0);
  }

  /** TN3270E: the device name, the LU of the BIND, the host's NVT message, the associated printer. */
  @Test
  public void tn3270eNamesTheLuShowsTheHostsMessageAndTheAssociatedPrinterAsksForTheDisplay() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DS3270 ds = new DS3270(soul("conn.assPrinter=PRT9\n"));
    ds.setstream(new DataOutputStream(out));
    feed(ds, bytes(0xFF, 0xFD, 0x28));
    feed(ds, bytes(0xFF, 0xFA, 0x28, 0x08, 0x02, 0xFF, 0xF0));
    assertArrayEquals(cat(bytes(0xFF, 0xFB, 0x28, 0xFF, 0xFA, 0x28, 0x02, 0x07), "IBM-3278-2-E".getBytes(), bytes(0xFF, 0xF0)),
                      out.toByteArray());
    out.reset();
    feed(ds, cat(bytes(0xFF, 0xFA, 0x28, 0x02, 0x04), "IBM-3278-2-E".getBytes(), bytes(0x01), "LU42DSP".getBytes(),
                 bytes(0xFF, 0xF0)));
    assertArrayEquals(bytes(0xFF, 0xFA, 0x28, 0x03, 0x07, 0x00, 0x01, 0x02, 0x03, 0x04, 0xFF, 0xF0), out.toByteArray());

    byte[] bind = new byte[27];
    bind[0] = 0x31;
    bind[14] = 2;
    bind[15] = (byte) 0x80;
    bind[24] = 3;
    feed(ds, cat(bytes(3, 0, 0, 0, 0), bind, bytes(0, 0, 0, 7), "LU42DSP".getBytes(EBCDIC), bytes(0xFF, 0xEF)));
    assertEquals("LU42DSP", ds.m_getSLUname());

    java.io.PrintStream stdout = System.out;
    ByteArrayOutputStream shown = new ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(shown, true));
    try
    {
      feed(ds, cat(bytes(5, 0, 0, 0, 0), "Hello from the host".getBytes(), bytes(0xFF, 0xEF)));
    }
    finally
    {
      System.setOut(stdout);
    }
    assertTrue(shown.toString(), shown.toString().contains("Hello from the host"));

    ByteArrayOutputStream pout = new ByteArrayOutputStream();
    DS3270 prt = new DS3270(soul("conn.printer=true\nconn.sessionTag=PRT9\n"));
    prt.setstream(new DataOutputStream(pout));
    feed(prt, bytes(0xFF, 0xFD, 0x28, 0xFF, 0xFA, 0x28, 0x08, 0x02, 0xFF, 0xF0));
    assertArrayEquals(cat(bytes(0xFF, 0xFB, 0x28, 0xFF, 0xFA, 0x28, 0x02, 0x07), "IBM-3287-1".getBytes(), bytes(0x00),
                          "LU42DSP".getBytes(), bytes(0xFF, 0xF0)), pout.toByteArray());
  }
}
