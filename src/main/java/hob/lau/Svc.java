package hob.lau;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Services of the program: its resource bundles and error reports.
 */
public class Svc
{
  /**
   * The resource bundle of the number, hob.lau.Res followed by it.
   * @throws java.util.MissingResourceException when there is none
   */
  public static ResourceBundle getResourceBundle(byte byNumber)
  {
    return ResourceBundle.getBundle("hob.lau.Res" + byNumber);
  }

  /** Reports the exception on the console. */
  public static void showException(Frame frame, Exception e)
  {
    System.err.println(e);
  }
}
