package hob.comm;

/**
 * Binding of the native Windows printing library (hobjni). That library is not part of this
 * program and does not exist on other systems: the constructor then fails with an
 * UnsatisfiedLinkError, and GDICmd prints through the AWT print job instead.
 */
public class Hobjni
{
  /** the printer's settings block chosen in the last printer dialog */
  public byte[] m_arDevMode;

  /** Loads the library from the given folder. */
  public Hobjni(String sFolder)
  {
    System.load(new java.io.File(sFolder, System.mapLibraryName("hobjni")).getAbsolutePath());
  }

  public native boolean OpenPrinterGdi(String sPrinterName, byte[] devMode);
  public native boolean OpenPrinterGdiDlg(byte[] devMode);
  public native void ClosePrinterGdi();
  public native void StartPageGdi();
  public native void EndPageGdi();
  /** @return the cell width and height of the font, in twips */
  public native int[] LoadFont(String sName, int iWidthTwips, int iHeightTwips, boolean bBold, boolean bUnderline);
  public native boolean PrintGdi(int x, int y, String sText);
  public native void OrientationGdi(int iOrientation, byte[] devMode);
  /** @return the default printer's name and its port */
  public native String[] getDefaultPrt();
  public native byte[] getPrinterDevMode(String sPrinterName);
}
