package hob.te;

import hob.tools.PrnInfo;

/**
 * Host printer scheme (3601): where and how a host printer session prints.
 */
public class SchHostPrn
{
  /** 4 print to file; else the index of the printer in prnsArr */
  public int     prnTyp = 4;
  /** print through the escape printer driver, else through the print job */
  public boolean escHostPrn = true;
  public boolean useWinPrn;
  public PrnInfo[] prnsArr = {new PrnInfo(), new PrnInfo(), new PrnInfo(), new PrnInfo(), new PrnInfo()};
  public PrnInfo winPrn = new PrnInfo();
  public String  port = "";
  /** the escape printer driver */
  public String  pdf = "HP_Laser.class";
  public String  fileName = "";
  /** 0 append to the file, 1 number the files, 2 overwrite */
  public int     printMode = 2;
  public int     closePrintJob;
  public boolean scaleToFit;
  /** index of the bypass character in " ^#@'°¢§`" */
  public int     byPass;
  public boolean passThrough;
  public String  passThroughStart = "";
  public String  passThroughEnd = "";
  public boolean printTrace;
  /** seconds without data that end the document; 0 never */
  public int     ffTimeOut;
  public boolean ffAtDocEnd = true;
  /** 0 code page 437, 1 ISO 8859-1, 2 code page 850 */
  public int     codePage = 1;
  public String  font = "";
  /** no sense codes to the host */
  public boolean senseCode;
  public float   marginTop;
  public float   marginLeft;
  public int     cpi = 10;
  public int     lpi = 6;
  /** maximum lines per page and characters per line */
  public int     mlpp = 66;
  public int     mcpl = 132;
  public boolean zeroLineDSC = true;
  public boolean zeroLineSCS;
  /* 5250 printer */
  public String  msgQueue = "QSYSOPR";
  public String  msgLib = "*LIBL";
  public int     hostFont = 11;
  public boolean hostTransform;
  public String  printerModel = "*HP4";
  public int     paperSource1;
  public int     paperSource2;
  public String  custObject = "";
  public String  custLib = "";
}
