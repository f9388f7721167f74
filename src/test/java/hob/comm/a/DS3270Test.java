package hob.comm.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hob.te.Soul;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;

import org.junit.Test;

public class DS3270Test
{
  static final Charset EBCDIC = Charset.forName("IBM037");

  static Soul soul(String sSettings) throws Exception
  {
    File f = File.createTempFile("session", ".properties");
    f.deleteOnExit();
    try (FileWriter w = new FileWriter(f))
    {
      w.write(sSettings);
    }
    return new Soul(f.getPath());
  }

  static byte[] bytes(int... ai)
  {
    byte[] by = new byte[ai.length];
    for (int i = 0; i < ai.length; i++)
      by[i] = (byte) ai[i];
    return by;
  }

  static byte[] cat(byte[]... parts)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts)
      out.writeBytes(p);
    return out.toByteArray();
  }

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
}
