package hob.te;

/**
 * Display scheme (228613).
 */
public class SchDisp
{
  /** insert mode may fill blanks at the field's end */
  public boolean insertSpc;
  /** insert mode may push a blank out of the field's end */
  public boolean moveSpc;
  /** non-zero: numeric fields take digits only */
  public int     numeric3270;

  int m_iTimeStamp;

  public int getTimeStamp()
  {
    return m_iTimeStamp;
  }
}
