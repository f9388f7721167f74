package hob.te;

/**
 * Connection scheme (229121): the host, the emulation and the screen model.
 */
public class SchConn
{
  public String  host = "127.0.0.1";
  public int     port = 23;
  /** 1 3270, 2 5250 */
  public int     emuType = 1;
  public boolean printer;
  /** 0 24x80, 1 32x80, 2 43x80, 3 27x132, 4 48x80, 5 25x160, 6 24x132, 7 scrheight x scrwidth */
  public int     scrsize;
  public int     scrwidth = 80;
  public int     scrheight = 24;
  public boolean dynmodel;
  /** 1 small, 2 medium, 3 large characters */
  public int     cellSize = 2;
  /** seconds the connection may be idle before a keep-alive is sent; 0 never */
  public int     keepAlive;
  /** this session's scheme id, and the scheme id of the printer that goes with a display */
  public String  sessionTag = "";
  public String  assPrinter = "";

  SCTELNET m_telnet = new SCTELNET();

  public Object getSubConnection()
  {
    return m_telnet;
  }
}
