package hob.comm;

import hob.te.SchFT;
import hob.te.SchOthers;
import hob.te.Soul;

import java.awt.Frame;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Base of the host sessions: the screen state the window reads, the code tables of the host's
 * code page, and the calls the window and the connection make on a session.
 */
public abstract class DSSUP implements PrtOut.i_printer_ready
{
  /** the program the session belongs to */
  protected Soul m_soul;
  /** rows and columns of the screen */
  public int irowa;
  public int icola;
  /** the cursor's position */
  public int icursora;
  /** begin and end of the part of the screen changed since the last report */
  public int ichangeb;
  public int ichangee;
  public int iseccur;
  /** keyboard state: 1 waiting for the host, 2 locked, 4 insert mode */
  public byte byKeyBoard;
  public boolean bAplKey;
  /** set once the connection to the host is made */
  public boolean m_bConnEstabl;
  /** the application id sent to the host when it asks for IBMAPPLID */
  public String sAppID;

  /** host code (EBCDIC) to Unicode */
  public char[] m_cEtoU;
  /** Unicode below 0x500 to host code; 0 where the host code page has no such character */
  public byte[] m_byUtoE;
  /** the euro sign in the host code page */
  public byte m_byEURO;
  /** the graphic character set and code page ids of the host code page, for the query reply */
  public byte[] m_byGCID;

  public abstract void setstream(Object dsp);
  public abstract int[] procstream(byte[] byData, int iLen);
  public abstract int[] keyhandle(int iKey, int iMod);
  public abstract int display(int iStart, int iEnd, char[] cCharBuf, int[] iAttrBuf);
  public abstract void getstatusline(int iLength, char[] strpline);
  public abstract int[] setCursor(int iCursor);
  public abstract int[] getFieldsEx();
  public abstract int writeInPS(int iPos, String sData, int iMode, boolean bConvert);
  public abstract boolean startFT(Frame frame, boolean bSend, String sPcName, String sHostName, SchFT schFT);
  public abstract void onStopFT(int iResponse);

  /** the name of the session's own LU, null when the host gave none */
  public String m_getSLUname()
  {
    return null;
  }

  /** Keeps an idle connection open; false when the session has no way to. */
  public boolean SendKeepAlive()
  {
    return false;
  }

  /**
   * Fills the code tables from the host code page of the settings ("CodePage" among the other
   * options, 037 when none is given).
   */
  public void LoadTable()
  {
    String sCodePage = null;
    if (m_soul != null)
    {
      SchOthers so = (SchOthers) m_soul.getScheme(229133);
      if (so != null)
        sCodePage = so.getVal("CodePage");
    }
    Charset cs = hostCharset(sCodePage);
    m_cEtoU = new char[256];
    byte[] by = new byte[256];
    for (int i = 0; i < 256; i++)
      by[i] = (byte) i;
    cs.decode(ByteBuffer.wrap(by)).get(m_cEtoU);
    m_byUtoE = codeTable(cs, 0x500);
    boolean bEuro = cs.newEncoder().canEncode('\u20ac');
    m_byEURO = codeOf((bEuro ? cs : hostCharset("1140")).newEncoder(), '\u20ac');
    int iCpgid = Integer.parseInt(cs.name().replaceAll("\\D", ""));
    int iGcsgid = bEuro ? 695 : 697;
    m_byGCID = new byte[] {(byte) (iGcsgid >> 8), (byte) iGcsgid, (byte) (iCpgid >> 8), (byte) iCpgid};
  }

  private static Charset hostCharset(String sCodePage)
  {
    int iCp = 37;
    try
    {
      iCp = Integer.parseInt(sCodePage.trim());
    }
    catch (Exception e) {}
    String sName = String.format("IBM%03d", iCp);
    if (!Charset.isSupported(sName))
      sName = String.format("IBM%05d", iCp);
    if (!Charset.isSupported(sName))
      sName = "IBM037";
    return Charset.forName(sName);
  }

  /** The byte of each character below iSize in the code page; 0 where it has none. */
  private static byte[] codeTable(Charset cs, int iSize)
  {
    byte[] table = new byte[iSize];
    CharsetEncoder enc = cs.newEncoder();
    for (int i = 0; i < iSize; i++)
      table[i] = codeOf(enc, (char) i);
    return table;
  }

  private static byte codeOf(CharsetEncoder enc, char c)
  {
    try
    {
      return enc.encode(CharBuffer.wrap(new char[] {c})).get();
    }
    catch (Exception e)
    {
      return 0;
    }
  }

  /** Table 1: ISO 8859-1 to code page 850, 256 bytes. */
  public static Object getTable(short sTable)
  {
    if (sTable != 1)
      return null;
    return codeTable(Charset.forName("IBM850"), 256);
  }
}
