package hob.te;

import hob.comm.a.DS3270;

import java.awt.Frame;

/**
 * IND$FILE file transfer of a 3270 session.
 */
public class FT3270
{
  private final DS3270 m_ds;

  public FT3270(Frame frame, DS3270 ds, Soul soul)
  {
    m_ds = ds;
  }

  public boolean startFT(boolean bSend, String sPcName, String sHostName, SchFT schFT)
  {
    return false;
  }

  public byte[] putData(byte[] byData)
  {
    return null;
  }
}
