package hob.tools;

/**
 * One printer of the host printer settings: where it is and how it is opened.
 */
public class PrnInfo
{
  /** the printer's own settings block, kept between jobs */
  public byte[]  devMode;
  public String  drv = "";
  public String  nativeName = "";
  public String  prnPort = "";
  /** ask the user for the printer when a job starts */
  public boolean prompt;
  /** use the system's default printer */
  public boolean toWinDefPrn;
}
