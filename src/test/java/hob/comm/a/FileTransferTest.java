/*
 * Drives IND$FILE transfers end to end by playing the host against a DS3270 whose output lands in
 * m_out. session() binds the session and clears that buffer, startFT types the command, and host()
 * wraps test-built fields in one structured-field write, feeds them, and returns what the emulator
 * answered. Each transfer opens with OPEN_DATA, moves records with GET or insert(), and closes
 * with CLOSE. message() then ends the transfer, after which a new startFT must be accepted.
 */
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

import hob.te.SchFT;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;

/** IND$FILE through DS3270 and FT3270, the test playing the host. */
public class FileTransferTest
{
  /**
   * The two opens share the same header and differ only in the seven-character name after it;
   * message() uses the MSG one.
   */
  static final byte[] OPEN_DATA = cat(bytes(0xD0, 0x00, 0x12, 0x01, 0x06, 0x01, 0x01, 0x03), "FT:DATA".getBytes());
  static final byte[] OPEN_MSG = cat(bytes(0xD0, 0x00, 0x12, 0x01, 0x06, 0x01, 0x01, 0x03), "FT:MSG ".getBytes());
  static final byte[] CLOSE = bytes(0xD0, 0x41, 0x12);
  static final byte[] GET = bytes(0xD0, 0x46, 0x11, 0x01, 0x04, 0x00, 0x80);

  /**
   * Collects everything the emulator writes; session() and host() reset it so each read sees only
   * one exchange's output.
   */
  final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
  DS3270 m_ds;

  /** A bound session with one unprotected field over the whole screen, the cursor in it. */
  DS3270 session() throws Exception
  {
    m_ds = new DS3270(soul("others.TN3270E=no\n"));
    m_ds.setstream(new DataOutputStream(m_out));
    feed(m_ds, bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0, 0xFF, 0xFD, 0x19, 0xFF, 0xFD, 0x00));
    feed(m_ds, bytes(0xF5, 0xC3, 0x11, 0x40, 0x40, 0x1D, 0x40, 0x13, 0x11, 0x5D, 0x7F, 0x1D, 0x60, 0xFF, 0xEF));
    // Drops the negotiation replies, so the first startFT output is all that m_out then holds.
    m_out.reset();
    return m_ds;
  }

  static SchFT scheme()
  {
    SchFT sch = new SchFT();
    // The packet size the send test checks each reply against.
    sch.iPktSize = 2000;
    return sch;
  }

  /** Sends the fields in one Write Structured Field; returns the reply without IAC doubling and EOR. */
  byte[] host(byte[]... fields)
  {
    ByteArrayOutputStream wsf = new ByteArrayOutputStream();
    wsf.write(0xF3);
    for (byte[] f : fields)
    {
      // Each field is prefixed by a two-byte big-endian length that counts itself: a 7-byte field
      // is preceded by 0x00, 0x09.
      wsf.write((f.length + 2) >> 8);
      wsf.write(f.length + 2);
      for (byte b : f)
      {
        wsf.write(b);
        // A 0xFF data byte is doubled so it is not read as a telnet command.
        if (b == (byte) 0xFF)
          wsf.write(0xFF);
      }
    }
    wsf.writeBytes(bytes(0xFF, 0xEF));
    m_out.reset();
    feed(m_ds, wsf.toByteArray());
    byte[] by = m_out.toByteArray();
    ByteArrayOutputStream r = new ByteArrayOutputStream();
    // Stops two bytes short to drop the trailing end of record, and skips the byte after each 0xFF
    // to undo the doubling.
    for (int i = 0; i < by.length - 2; i++)
    {
      r.write(by[i]);
      if (by[i] == (byte) 0xFF)
        i++;
    }
    return r.toByteArray();
  }

  static byte[][] insert(byte[] data)
  {
    // The second field's length bytes count the data plus five header bytes, so 2000 data bytes
    // give 2005; the receive test relies on this.
    return new byte[][] {bytes(0xD0, 0x47, 0x11, 0x01, 0x05, 0x00, 0x06, 0x00, 0x09, 0x05, 0x01, 0x03, 0x00),
                         cat(bytes(0xD0, 0x47, 0x04, 0xC0, 0x80, 0x61, (data.length + 5) >> 8, data.length + 5), data)};
  }

  /** The host's closing message: open, the text, close. */
  void message(String sMsg)
  {
    host(OPEN_MSG);
    // The text ends with $ and is sent in EBCDIC.
    host(insert((sMsg + "$").getBytes(EBCDIC)));
    host(CLOSE);
  }

  static byte[] content(int iSize)
  {
    byte[] by = new byte[iSize];
    // The fixed seed gives the same bytes on every run, so sent and received data can be compared.
    new Random(7).nextBytes(by);
    return by;
  }

  @Test
  public void aFileSentArrivesInPacketsNoLargerThanTheBuffer() throws Exception
  {
    File f = File.createTempFile("send", ".bin");
    f.deleteOnExit();
    byte[] data = content(5000);
    Files.write(f.toPath(), data);
    session();
    assertTrue(m_ds.startFT(null, true, f.getPath(), "TEST DATA", scheme()));
    byte[] cmd = m_out.toByteArray();
    // The typed command is the first output: it is led by 0x7D and holds the IND$FILE PUT line in
    // EBCDIC.
    assertEquals((byte) 0x7D, cmd[0]);
    assertTrue(new String(cmd, EBCDIC.name()).contains("IND$FILE PUT TEST DATA"));

    assertArrayEquals(bytes(0x88, 0x00, 0x05, 0xD0, 0x00, 0x09), host(OPEN_DATA));
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    for (int iRecord = 1; ; iRecord++)
    {
      byte[] r = host(GET);
      // The emulator answers each GET with the next record, until a reply whose byte 5 is 0x08
      // shows no data remains.
      if (r[5] == 0x08)
        break;
      // Bytes 1 and 2 vary with the record size and are zeroed before the compare; byte 11 must be
      // the record number, counting from 1.
      assertArrayEquals(bytes(0x88, 0, 0, 0xD0, 0x46, 0x05, 0x63, 0x06, 0, 0, 0, iRecord, 0xC0, 0x80, 0x61),
                        cat(java.util.Arrays.copyOf(r, 1), bytes(0, 0), java.util.Arrays.copyOfRange(r, 3, 15)));
      assertTrue(r.length <= 2000);
      // Bytes 15 and 16 hold the data length plus five, so the data starts at byte 17.
      got.write(r, 17, ((r[15] & 0xFF) << 8 | (r[16] & 0xFF)) - 5);
    }
    assertArrayEquals(data, got.toByteArray());
    assertArrayEquals(bytes(0x88, 0x00, 0x05, 0xD0, 0x41, 0x09), host(CLOSE));
    message("TRANS03 File transfer complete");
    // the transfer has ended: a new one may start
    assertTrue(m_ds.startFT(null, true, f.getPath(), "TEST DATA", scheme()));
  }

  @Test
  public void aFileReceivedArrivesUnchanged() throws Exception
  {
    File f = File.createTempFile("receive", ".bin");
    f.deleteOnExit();
    byte[] data = content(5000);
    session();
    assertTrue(m_ds.startFT(null, false, f.getPath(), "TEST DATA", scheme()));
    host(OPEN_DATA);
    // Records of at most 2000 bytes: the 5000 bytes go as 2000, 2000 and 1000, acknowledged as
    // records 1, 2 and 3.
    for (int i = 0; i < data.length; i += 2000)
      assertArrayEquals(bytes(0x88, 0x00, 0x0B, 0xD0, 0x47, 0x05, 0x63, 0x06, 0, 0, 0, i / 2000 + 1),
                        host(insert(java.util.Arrays.copyOfRange(data, i, Math.min(data.length, i + 2000)))));
    host(CLOSE);
    message("TRANS03 File transfer complete");
    assertArrayEquals(data, Files.readAllBytes(f.toPath()));
  }

  @Test
  public void aTransferIsRefusedWhileNotConnectedForAnUnusablePcFileOrWhileAnotherRunsAndEndsOnTheHostsError() throws Exception
  {
    // System.err is swapped for a buffer so the logged error numbers can be checked; the finally
    // block puts it back.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    try
    {
      DS3270 ds = new DS3270(soul("others.TN3270E=no\n"));
      // A DS3270 that was never given a stream or a negotiation refuses the start with error 4077.
      assertFalse(ds.startFT(null, false, "x", "X", scheme()));
      assertTrue(log.toString(), log.toString().contains("error 4077"));

      File f = File.createTempFile("receive", ".bin");
      f.deleteOnExit();
      session();
      // so is a command that cannot be typed at the cursor, clicked on a protected cell
      feed(m_ds, bytes(0xF1, 0xC3, 0x11, 0x4F, 0xE8, 0x1D, 0x60, 0xFF, 0xEF));
      m_ds.setCursor(1001);
      assertFalse(m_ds.startFT(null, true, f.getPath(), "NO FILE", scheme()));
      // a PC file that cannot be read or written is refused before anything is typed, and leaves
      // no transfer behind
      assertFalse(m_ds.startFT(null, true, f.getPath() + ".missing", "X", scheme()));
      assertFalse(m_ds.startFT(null, false, new File(f, "x").getPath(), "X", scheme()));
      assertTrue(log.toString(), log.toString().contains("error 4079"));
      // The empty output confirms that none of the refused starts typed a command.
      assertEquals(0, m_out.size());
      m_ds.setCursor(1);
      assertTrue(m_ds.startFT(null, true, f.getPath(), "NO FILE", scheme()));
      assertTrue(new String(m_out.toByteArray(), EBCDIC.name()).contains("IND$FILE PUT NO FILE"));
      // The PUT started just before is still running, so this start is refused with error 4078.
      assertFalse(m_ds.startFT(null, false, f.getPath(), "NO FILE", scheme()));
      assertTrue(log.toString(), log.toString().contains("error 4078"));

      // The host's TRANS34 message ends the running transfer: its number shows in the logged 4073
      // error, and a new start is accepted.
      message("TRANS34 Host file NO FILE not found");
      assertTrue(log.toString(), log.toString().contains("error 4073 (34)"));
      assertTrue(m_ds.startFT(null, false, f.getPath(), "NO FILE", scheme()));
    }
    finally
    {
      System.setErr(err);
    }
  }
}
