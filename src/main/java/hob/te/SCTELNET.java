package hob.te;

/**
 * The telnet part of a connection scheme.
 */
public class SCTELNET
{
  /** the device (LU) name asked of the host; may hold %NAME% arguments */
  public String devName = "";
}
