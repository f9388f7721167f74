/*
 * Shared base for host printer emulation: it reads printer settings from the emulator's schemes
 * into the PRT_ fields, builds a PrtDest (ESCCmd for escape printing, GDICmd otherwise) and hands
 * the settings on to it. CreateDestination must run first, because it registers for bundle changes
 * and does the first load; each later bundle change reloads through onBundleChange. Subclasses
 * walk the host bytes in m_HostBuffer, using m_HostBufferIndex and m_HostBufferLength as a shared
 * cursor that ClearPipeline, NoOp, Sense and Bypass all move. m_Function and m_FunctionState carry
 * a multi-byte function across calls. An optional form feed timer ends the current bracket after a
 * quiet period, and ResetTimer restarts its countdown.
 */
package hob.comm.a;

import hob.comm.DSSUP;
import hob.te.SchHostPrn;
import hob.te.SchOthers;
import hob.te.Soul;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.PrnInfo;
import hob.tools.Timer;
import hob.tools.TimerHandler;

import java.io.DataInputStream;

public abstract class PrintAbstract implements BundleListener, TimerHandler
{
	/** reference to the Emulator's main Soul object */
	protected Soul m_Soul;
	/** Ebcdic to "Unicode" translation Table */
	protected char[] m_cEbcdicToUnicode;

	/** IBM819 to IBM850 translation Table, null if no translation */
	protected byte[] m_by819to850 = null;

	/**
	 * Output destination, created by the first getPrinterSettings call and reused by every later
	 * reload, even if the escape setting changes; StartPrinter returns 1 while it is still null.
	 */
	protected PrtDest pDest;


	/** position of data... */
	protected byte[] m_HostBuffer;
	/** position of data... */
	protected int m_HostBufferOffset;
	/** position of data... */
	protected int m_HostBufferLength;
	/** position of data... */
	protected int m_HostBufferIndex;

	/** current host character */
	protected int m_iHostChar;

	/** type of host function */
	protected int m_Function;
	/** 0x00: explicit/immediate function ended; 0x01: explicit/immediate function started; 0x02: explicit/immediate function started multi character */
	protected int m_FunctionState;
	/** length of host function */
	protected int m_nFunctionLength;

	/** page line */
	protected int m_nCursorLine;
	/** page column */
	protected int m_nCursorColumn;

	/** page left margin */
	protected int m_nLeftMargin;
	/** page right margin */
	protected int m_nRightMargin;
	/** page width */
	protected int m_nPageWidth;
	/** page lenght or pagesize */
	protected int m_nPageLength;
	/** page top margin */
	protected int m_nTopMargin;
	/** page bottom margin */
	protected int m_nBottomMargin;

	/** SCS sense code */
	protected int m_iSense;

	/** host reporting about printer-error */
	protected boolean m_bAbortPrint;
	/** host reporting about FF, before end of Page-length */
	protected boolean m_bPrematureFF;
	/** host reporting about NL, with no data printed of page */
	protected boolean m_bNullLine;
	/** number of spaces skipped */
	protected int m_nSpacesSkipped;
	/** number of spaces to skip leading spaces */
	protected int m_nSkipLeadingSpace;
	/** number of spaces to skip lines at top of page */
	protected int m_nSkipLines;
	/** number of skipped lines at top of page */
	protected int m_nLinesSkipped;
	/** character to ignore when it appears at end of line */
	protected int m_byIgnoreTrailingChar;


	/** first character of a bypass hex sequence */
	protected int m_iFirstBypassChar;

	/**
	 * Form feed timer, present only while PRT_FF_TIMEOUT is positive; its expiry calls onTimer.
	 */
	protected Timer FFTimer = null;



	protected int   PRT_INFO_TYPE = 0;
	protected PrnInfo PRT_PRNINFO = null;
	protected int   PRT_EMUTYPE = 1;
	protected boolean PRT_ESCAPE = false;
		protected boolean PRT_USE_WINPRN = false;
	protected String  PRT_ESCAPE_PORT = "Lpt1:";
		protected String  PRT_ESCAPE_DRV = "HP_Laser.class";
	protected boolean PRT_HEXDUMP = false;
	protected String  PRT_FONTNAME = "Monospaced";
	protected String  PRT_GDI_FONT = "Courier New";
	protected boolean PRT_PRINTTOFILE = false;
	protected String  PRT_FILENAME = "";
	protected boolean PRT_FILENUMBERING = false;
	protected boolean PRT_APPENDFILE = false;
	protected boolean PRT_INIT_EVERY_JOB = false;

	protected boolean PRT_SCSCMD = true;
	protected boolean PRT_SHF_CPI = false;
	protected int   PRT_PAGE_WIDTH = 0;
	protected int   PRT_PAGE_LENGTH = 0;
		/**
		 * Bypass character as a char code, taken from a fixed character list by the scheme's
		 * byPass index; index 0 gives a space (32), which Bypass treats as off because it requires
		 * a value above 32.
		 */
		protected int PRT_BYPASS = 32;
	protected boolean PRT_PASSTRU = false;
	/**
	 * Pass-through start and end sequences, always two characters; a one-character setting is
	 * padded with a space, and a first character of 32 or less disables the start.
	 */
	protected String  PRT_START_PT = "  ";
	protected String  PRT_END_PT = "  ";
	protected int   PRT_CPI = 10;
	protected int   PRT_LPI = 6;
	protected float PRT_TOPMARGIN_INCH = 0;
	protected float PRT_LEFTMARGIN_INCH = 0;
	protected String  PRT_HMIValue = "0";
	protected String  PRT_VMIValue = "0";
	protected String  PRT_FONTSIZE = "0";
	protected String  PRT_SKIPLEADINGSPACE = "0";
	protected String  PRT_IGNORETRAILINGCHAR = "0";
	protected String  PRT_SKIPLINES = "0";
	protected String  PRT_DRAWER = "0";
	protected boolean PRT_SENSE_TO_HOST = true;
	protected boolean PRT_SCS_0_LINE_SUPPRESSION = false;
	protected boolean PRT_DSC_0_LINE_SUPPRESSION = true;
	protected boolean PRT_IGNORE_FF_TRN = false;

	protected boolean PRT_SCALE_TO_FIT_MARGINS = false;

	protected int  PRT_PapierAusrichtung = 0;
	protected boolean PRT_AutoOrientation = true;
	/**
	 * Code page selector: 0 gives 437, 1 gives 819 and 2 gives 850 with the 819-to-850 table
	 * loaded; a GDICmd destination forces 1.
	 */
	protected int PRT_CODEPAGE = 2;



	/**
	 * Form feed timeout in seconds, multiplied by 1000 when passed to Timer; 0 means no timer.
	 */
	protected int PRT_FF_TIMEOUT = 0;

	protected boolean PRT_EM_NL = false;

	protected boolean PRT_3174TRN = true;

	protected int PRT_DEFAULT_HT = 0; // Horizontal tab default;
	protected int PRT_DEFAULT_VT = 0; // Vertical tab default;

	protected boolean FF_AT_DOCUMENT_END = true;


	protected boolean NATIVE_WINDOWS = false;

	/**
	 * Close mode compared against the mode argument of EndDocument(int); the value 1 makes every
	 * call end the bracket.
	 */
	protected int      PRT_CLOSE_PRINTJOB = 0;


	/**
	 * Print takes the host data; EndBracket is called with true on timer expiry and with false at
	 * document end; PrintChar handles one byte for ClearPipeline; PrintHostChar prints m_iHostChar
	 * for Bypass.
	 */
	abstract public int Print(byte[] data, int iLength, int iEbcdicOrAscii, int iEbcOffset);
	abstract protected boolean EndBracket(boolean in);
	abstract protected boolean PrintChar();
	abstract protected boolean PrintHostChar();


	public PrintAbstract()
	{
		// Gives m_HostBuffer a ten-byte array from construction on, so it is never null.
		m_HostBuffer = new byte[10];
	}


	/** form feed timeout: ends the current bracket */
	public boolean onTimer(Timer timer)
	{
		// The quiet period has elapsed without a ResetTimer call, so the pending bracket is
		// closed.
		EndBracket(true);
		return false;
	}



	public int StartPrinter()
	{
		// No destination before CreateDestination has loaded the settings.
		if (pDest == null) {return 1;}

		return pDest.StartPrinter();

	}




	public void CreateDestination()
	{
		// Registers before loading so that later scheme changes reach onBundleChange; m_Soul must
		// already be set.
		m_Soul.addBundleListener(this);
		getPrinterSettings();
	}




	public void EndDocument(int iMode)
	{
		// The bracket ends when iMode matches the configured close mode, when iMode is 2, or on
		// every call when the close mode is 1. Example: with close mode 0, iMode 0 ends it and
		// iMode 1 does not.
		if(iMode == PRT_CLOSE_PRINTJOB || iMode == 2 || PRT_CLOSE_PRINTJOB==1) {
			EndBracket(false);
		}
	}




	public void EndDocument()
	{
		EndBracket(false);
	}





	/**
	 * Retrieves the Printer Settings from the host printer scheme and the OthersScheme Object
	 *
	 */
	void getPrinterSettings()
	{

		SchOthers scOthers = null;
		SchHostPrn prnScheme = null;

		// If the host printer scheme cannot be fetched, the method returns and every setting,
		// pDest and the timer keep their previous state.
		try		{ prnScheme = (SchHostPrn) m_Soul.getScheme(3601);		}
		catch (Exception e)
		{
			System.out.println("Exception getScheme(D.SCHEME_TYP_HOSTPRN): "+e);
			return;
		}

	// An exception while reading these values, such as a non-numeric PapierAusrichtung, is
	// reported; the values not read yet keep their defaults.
	try {
		scOthers = (SchOthers)m_Soul.getScheme(229133);
		if(scOthers!= null) {
		PRT_HMIValue = scOthers.getVal("HMI");
		// Empty or missing numeric options become "0" so the parse calls further down get a
		// number.
		if(PRT_HMIValue == null || PRT_HMIValue.length()==0 ) { PRT_HMIValue = "0"; }
		PRT_VMIValue = scOthers.getVal("VMI");
		if(PRT_VMIValue == null || PRT_VMIValue.length()==0) { PRT_VMIValue = "0"; }
		PRT_FONTSIZE = scOthers.getVal("FONT_SIZE");
		if(PRT_FONTSIZE == null || PRT_FONTSIZE.length()==0) { PRT_FONTSIZE = "0"; }
		PRT_SKIPLEADINGSPACE = scOthers.getVal("SKIP");
		// SKIP and SKIPLINES default on null or empty, ITC only on null.
		if(PRT_SKIPLEADINGSPACE == null || PRT_SKIPLEADINGSPACE.length()==0) { PRT_SKIPLEADINGSPACE = "0"; }

		PRT_SKIPLINES = scOthers.getVal("SKIPLINES");
		if(PRT_SKIPLINES == null || PRT_SKIPLINES.length()==0) { PRT_SKIPLINES = "0"; }

		PRT_IGNORETRAILINGCHAR = scOthers.getVal("ITC");
		if(PRT_IGNORETRAILINGCHAR == null) { PRT_IGNORETRAILINGCHAR = "0"; }

		String sValue = scOthers.getVal("IGNORE_FF_TRN");
		if(sValue != null && sValue.equalsIgnoreCase("yes")) { PRT_IGNORE_FF_TRN = true; }

		sValue = scOthers.getVal("AUTO_ORIENT");
		// AUTO_ORIENT "no" gives orientation 1, but an explicit PapierAusrichtung read next
		// overrides it.
		if(sValue!= null && sValue.equalsIgnoreCase("no")) {PRT_PapierAusrichtung = 1;}

		sValue = scOthers.getVal("PapierAusrichtung");
		if(sValue!= null && sValue.length()>0) {PRT_PapierAusrichtung = Integer.parseInt(sValue,10);}

		PRT_DRAWER = scOthers.getVal("DRAWER");
		if(PRT_DRAWER == null || PRT_DRAWER.length()==0) { PRT_DRAWER = "0"; }

		sValue = scOthers.getVal("INIT_EVERY_JOB");
		if(sValue != null && sValue.equalsIgnoreCase("yes")) { PRT_INIT_EVERY_JOB = true; }


		// Native printing defaults on when CHM.osType is 0; NATPRT "no" switches it off. Both are
		// set only when the others scheme exists, so otherwise the previous value stays.
		if(CHM.osType == 0) {NATIVE_WINDOWS = true;}

		String PrintNative = scOthers.getVal("NATPRT");
		if((PrintNative != null) && PrintNative.equalsIgnoreCase("no")) NATIVE_WINDOWS = false;

		PRT_SCSCMD = true;
		sValue = scOthers.getVal("SCSCMD");
		if(sValue != null && sValue.equalsIgnoreCase("no")) { PRT_SCSCMD = false; }

		PRT_SHF_CPI = false;
		sValue = scOthers.getVal("PRT_SHF_CPI");
		if(sValue != null && sValue.equalsIgnoreCase("yes")) { PRT_SHF_CPI = true; }

		sValue = scOthers.getVal("PRT_GDI_FONT");
		// Font names of three characters or fewer are ignored, and the previous or default GDI
		// font is kept.
		if(sValue!= null && sValue.length()>3) {PRT_GDI_FONT = sValue;}

		} // scOthers != null
	} catch(Exception e) { System.out.println("Exception getPrinterSettings():" + e); }

		PRT_CLOSE_PRINTJOB = prnScheme.closePrintJob;
		PRT_INFO_TYPE = prnScheme.prnTyp;

		PRT_ESCAPE = prnScheme.escHostPrn;

		PRT_USE_WINPRN = prnScheme.useWinPrn;

		PRT_SCALE_TO_FIT_MARGINS = prnScheme.scaleToFit;

		// Escape printing takes the printer info from the array slot given by the printer type;
		// otherwise it uses the Windows printer info.
		if(PRT_ESCAPE)
			PRT_PRNINFO = prnScheme.prnsArr[PRT_INFO_TYPE];
		else
			PRT_PRNINFO = prnScheme.winPrn;
		PRT_ESCAPE_PORT = prnScheme.port;
		PRT_ESCAPE_DRV = prnScheme.pdf;
		int iByPassIndex = prnScheme.byPass;
		// The bypass index selects one character of this list; its code, not the character itself,
		// is stored.
		PRT_BYPASS = " ^#@'\u00B0\u00A2\u00A7`".charAt(iByPassIndex);
		PRT_PASSTRU = prnScheme.passThrough;
		// Lengths other than 1 or 2 leave the previous sequence in place; lengths above 2 also
		// print a warning below.
		switch (prnScheme.passThroughStart.length())
		{
			case 1: PRT_START_PT = prnScheme.passThroughStart; PRT_START_PT += " "; break;
			case 2: PRT_START_PT = prnScheme.passThroughStart; break;
		}
		switch (prnScheme.passThroughEnd.length())
		{
			case 1: PRT_END_PT = prnScheme.passThroughEnd; PRT_END_PT += " "; break;
			case 2: PRT_END_PT = prnScheme.passThroughEnd; break;
		}
		if((prnScheme.passThroughStart).length()>2)
			System.out.println("PassThru-StartSequence more then 2 characters!");
		if((prnScheme.passThroughEnd).length()>2)
			System.out.println("PassThru-EndSequence more then 2 characters!");
		PRT_HEXDUMP = prnScheme.printTrace;
		PRT_PRINTTOFILE = false;
		// Printer type 4 means output goes to a file.
		if(PRT_INFO_TYPE == 4)
			PRT_PRINTTOFILE = true;
		PRT_FILENAME = prnScheme.fileName;
		
		PRT_FF_TIMEOUT = prnScheme.ffTimeOut;
		FF_AT_DOCUMENT_END = prnScheme.ffAtDocEnd;
		PRT_CODEPAGE = prnScheme.codePage;
		

		sTemp = prnScheme.font;
		if(sTemp.length() > 0) { PRT_FONTNAME = sTemp; }
		// The scheme flag is inverted: when senseCode is set, sense reports are not printed into
		// the output.
		PRT_SENSE_TO_HOST = !prnScheme.senseCode;

		// Modes 0 and 1 set their own flag and clear the other one.
		switch (prnScheme.printMode) {
			case 0: PRT_APPENDFILE = true; PRT_FILENUMBERING = false; break;
			case 1: PRT_FILENUMBERING = true; PRT_APPENDFILE = false; break;
			case 2: PRT_APPENDFILE = false; PRT_FILENUMBERING = false;break;
		}

		PRT_TOPMARGIN_INCH = prnScheme.marginTop;
		PRT_LEFTMARGIN_INCH = prnScheme.marginLeft;


		if (pDest == null) {
			if(PRT_ESCAPE) {
				pDest = new ESCCmd();
			} else {
				pDest = new GDICmd();

			}

		}
		// The GDI destination always uses code page 819, so the 850 table below is dropped for it.
		if (pDest instanceof GDICmd) PRT_CODEPAGE = 1;


		switch (PRT_CODEPAGE) {
			case 2: // IBMCP850 Lat1
				m_by819to850 = (byte[])DSSUP.getTable((short) 1);
				break;
			default: // IBMLat1
				m_by819to850 = null;
		}

		// Settings are copied onto the destination before it is used; the hex dump and margin
		// steps below rely on them.
		pDest.m_bPrintNative = NATIVE_WINDOWS;	// Übertragung der Vorgaben für spätere Bedarfe
		pDest.m_bUseWinPrn = PRT_USE_WINPRN;

		pDest.m_MainFrame = m_Soul.getMainFrame();
		pDest.m_iEmuType = PRT_EMUTYPE;
		pDest.m_PrtInfo = PRT_PRNINFO;

		pDest.m_bInitEveryJob = PRT_INIT_EVERY_JOB;

		pDest.sPrinterPort = PRT_ESCAPE_PORT;
		pDest.sPrinterDriver = PRT_ESCAPE_DRV;
		pDest.bPrintToFile = PRT_PRINTTOFILE;
		pDest.sFilename = PRT_FILENAME;
		pDest.bFileNumbering = PRT_FILENUMBERING;
		pDest.bAppendFile = PRT_APPENDFILE;
		pDest.bFFAtDocumentEnd = FF_AT_DOCUMENT_END;
		switch (PRT_CODEPAGE){
			case 0: // IBMCP437	U.S
				pDest.m_iCodePage = 437;
				break;
			case 1: // ISO 8859.1 Ltn 1
				pDest.m_iCodePage = 819;
				break;
			case 2: // IBMCP850 Lat1
				pDest.m_iCodePage = 850;
				break;
		}

		pDest.m_sFontName = PRT_FONTNAME;
		// GDI output through the Windows printer uses the GDI font instead of the scheme font.
		if(!PRT_ESCAPE && PRT_USE_WINPRN) {
			pDest.m_sFontName = PRT_GDI_FONT;
		}

		// A reload replaces the timer of the settings before.
		if(FFTimer != null) { FFTimer.kill(); FFTimer = null; }
		if(PRT_FF_TIMEOUT > 0) {
			// A fresh timer is created only for a positive timeout.
			FFTimer = new Timer(this, PRT_FF_TIMEOUT * 1000, true);
		}

		if(PRT_FILENAME.length() > 4) {
			sTemp = PRT_FILENAME.substring(0, 2);
			// A file name starting with two backslashes disables appending, so network paths are
			// never appended to.
			if(sTemp.equalsIgnoreCase("\\\\")) {
				pDest.bAppendFile = false;
			}
		}
		// HMI accepts decimals: "12" parses directly, while "12.7" fails the integer parse, goes
		// through Double and is cut down to 12.
		try {
			pDest.m_iHMIValue = Integer.parseInt(PRT_HMIValue);
		} catch (NumberFormatException nfe) {
			double dblValue = new Double(PRT_HMIValue).doubleValue();
			pDest.m_iHMIValue = (int) dblValue;
		}

		// VMI and font size share this fallback; the font size is then parsed again on its own so
		// that a decimal VMI does not decide how the font size is read.
		try {
			pDest.m_iVMIValue = Integer.parseInt(PRT_VMIValue);
			pDest.m_iFontsize = Integer.parseInt(PRT_FONTSIZE);
		} catch (NumberFormatException nfe) {
			double dblValue = new Double(PRT_VMIValue).doubleValue();
			pDest.m_iVMIValue = (int) dblValue;
			dblValue = new Double(PRT_FONTSIZE).doubleValue();
			pDest.m_iFontsize = (int) dblValue;
		}

		try {
			pDest.m_iFontsize = Integer.parseInt(PRT_FONTSIZE);
		} catch (NumberFormatException nfe) {
			double dblValue = new Double(PRT_FONTSIZE).doubleValue();
			pDest.m_iFontsize = (int) dblValue;
		}

		pDest.m_iDrawer = Integer.parseInt(PRT_DRAWER);
		m_nSkipLeadingSpace = Integer.parseInt(PRT_SKIPLEADINGSPACE);
		m_nSkipLines = Integer.parseInt(PRT_SKIPLINES);
		m_nSpacesSkipped = 0;
		m_byIgnoreTrailingChar = 0;
		// ITC is read as a decimal number; only its low byte is kept, cast to a signed byte so it
		// compares equal to the signed bytes of m_HostBuffer. Example: "200" becomes -56, which
		// matches a host byte of 0xC8.
		if(PRT_IGNORETRAILINGCHAR.length() > 0)
		{
			try	{ m_byIgnoreTrailingChar = (byte)(Integer.parseInt(PRT_IGNORETRAILINGCHAR)&0xFF); }
			catch (NumberFormatException nfe)
			{ System.out.println("Invalid format for ITC Character, use a decimal value! wrong:"+PRT_IGNORETRAILINGCHAR); }
		}



		// Defaults are applied before the page offsets, CPI and LPI set below.
		pDest.setDefaultValues();
		double dblTopEdge = 0;
		double dblLeftEdge = 0;

		// Scale to fit looks at m_nPageLength and m_nPageWidth before the emulator switch below
		// updates them, so it sees the values of the previous load (0 on the first). Widths of 132
		// or more give 17 CPI, 120 to 131 give 15, 96 to 119 give 12, and lower widths keep the
		// CPI; lengths of 70 or more give 8 LPI.
		if(PRT_SCALE_TO_FIT_MARGINS) {

			if(m_nPageLength >= 70) PRT_LPI = 8;

			if(m_nPageWidth >= 132) { PRT_CPI = 17;	} 				 // MCPL
			else if(m_nPageWidth >= 120) { PRT_CPI = 15; } // CPI für scale to fit
			else if(m_nPageWidth >= 96) { PRT_CPI = 12; }


		}

		// Escape drivers may declare the unprintable top and left edges in inches; an unreadable
		// value counts as 0.
		if(PRT_ESCAPE) {
			System.out.println("Printerdriver "+pDest.sPrinterDriver+"  loaded.");
			sTemp = pDest.getSeqFromPdf("TOP_EDGE");
			if(sTemp!= null && sTemp.length()>0) {
				try {dblTopEdge = new Double(sTemp.trim()).doubleValue();}
				catch (NumberFormatException nfe) { }
			}
			sTemp = pDest.getSeqFromPdf("LEFT_EDGE");
			if(sTemp!= null && sTemp.length()>0) {
				try {dblLeftEdge = new Double(sTemp.trim()).doubleValue();}
				catch (NumberFormatException nfe) { }
			}
		}

		// Offsets are in 1440ths of an inch, with the driver edge subtracted. Example: a 0.5 inch
		// top margin and a 0.25 inch TOP_EDGE give 720 - 360 = 360.
		int iTopM = (int) (PRT_TOPMARGIN_INCH * 1440 - dblTopEdge * 1440);
		int iLeftM = (int) (PRT_LEFTMARGIN_INCH * 1440 - dblLeftEdge * 1440);
		pDest.setPageOffsets(iTopM, iLeftM);

		try
		{
			switch(m_Soul.getEmuType(false))
			{
				// Only emulator type 1 takes CPI, LPI, page size and zero-line suppression from
				// the printer scheme; type 2 only records the type.
				case 1:
					PRT_EMUTYPE = 1;
					PRT_CPI=prnScheme.cpi;
					PRT_LPI=prnScheme.lpi;
					pDest.setCpi(PRT_CPI);
					pDest.setLpi(PRT_LPI);
					PRT_PAGE_LENGTH = prnScheme.mlpp;
					pDest.m_nPageLength = PRT_PAGE_LENGTH;
					m_nPageLength = PRT_PAGE_LENGTH;
					PRT_PAGE_WIDTH = prnScheme.mcpl;
					m_nPageWidth = PRT_PAGE_WIDTH;

					PRT_DSC_0_LINE_SUPPRESSION = prnScheme.zeroLineDSC;
					PRT_SCS_0_LINE_SUPPRESSION = prnScheme.zeroLineSCS;
					break;

				case 2:
					PRT_EMUTYPE = 2;
					break;
			}
		} catch(Exception e) { System.out.println("Exception getPrinterSettings():" + e); }



		// Switching tracing off closes an open trace file; when tracing is on, two header lines
		// and an empty line are written.
		if(pDest.bHexDump && !PRT_HEXDUMP) { pDest.CloseTraceFile(); }
		pDest.bHexDump = PRT_HEXDUMP;
		if(pDest.bHexDump) {
			pDest.m_iPageLength1440 = 17500;

				StringBuffer sbHeader = new StringBuffer("Esc="+PRT_ESCAPE+
						" Lpi="+PRT_LPI+" Cpi="+PRT_CPI+" PL="+PRT_PAGE_LENGTH+" PW="+PRT_PAGE_WIDTH+" ByPass="+PRT_BYPASS+" Release=09022006");
			pDest.FlushHexDump(sbHeader);
			sbHeader = new StringBuffer("TopM1440="+PRT_TOPMARGIN_INCH+" LeftM1440="+PRT_LEFTMARGIN_INCH
					+" HMI="+PRT_HMIValue+" VMI="+PRT_VMIValue+" SCSCMD="+PRT_SCSCMD+" GDIFont="+PRT_GDI_FONT);
			pDest.FlushHexDump(sbHeader);
			sbHeader.setLength(0);
			pDest.FlushHexDump(sbHeader);
		}

	}




	public final void onBundleChange()
	{
		getPrinterSettings();
	}

	public void StopPrinter()
	{
		// pDest must exist, so this is only valid after CreateDestination.
		if(FFTimer != null) { FFTimer.kill(); }
		pDest.ClosePrinter();
		m_Soul.removeBundleListener(this);
	}

	public void ResetTimer()
	{
		// Restarts the countdown by replacing the timer; without a configured timeout nothing
		// happens.
		if(FFTimer != null) {
			FFTimer.kill();
			FFTimer = new Timer(this, PRT_FF_TIMEOUT * 1000, true);
		}
	}

	/** Examines the data to determine whether a bypass function sequence exists */
	boolean Bypass(int iEbcdic)
	{
		// bypass is only handled for escape printers
		if(!PRT_ESCAPE) return false;

		// no active ByPass sequence yet
		if(((m_Function != 34) && (m_Function != 35)))
		{
			// Sequence start: pass-through is checked before single bypass, and the second start
			// character is taken from the next buffer byte and consumed here.
			Translate(iEbcdic);

			if(PRT_PASSTRU && PRT_START_PT.charAt(0) > 32 && Translate(iEbcdic) == PRT_START_PT.charAt(0) && m_HostBufferLength > 1 && (Translate(m_HostBuffer[m_HostBufferIndex + 1]) == PRT_START_PT.charAt(1)))
			{//start passthrough
			m_HostBufferIndex++; m_HostBufferLength--;
				m_Function = 35;
				m_FunctionState = 1;
				m_nFunctionLength = 3;
				return true;
			} else if((PRT_BYPASS > 32) && (Translate(iEbcdic) == PRT_BYPASS)) {
				// Single bypass: the following bytes are expected as a hex pair, and the method
				// returns true at the end.
				m_Function = 34;
				m_FunctionState = 1;
				m_nFunctionLength = 3;
			} else return false;
		}

		else
		{
			switch(m_FunctionState)
			{
				// A non-hex first digit makes the bypass character itself print as text, moving
				// the column by one; stepping the index back makes the caller's advance land on
				// the current byte again, so it is read a second time.
				case 1: // expect 2 hexdigits; if not matched, load the bypass Charater
				{
					m_iFirstBypassChar = iEbcdic;
					int iAscii = Translate(iEbcdic);
					if(isHexChar((char)iAscii)) { m_FunctionState = 2; break; }
					else {
						StringBuffer sb = new StringBuffer();
						sb.append((char)PRT_BYPASS);
						Transparent(sb);
						m_nCursorColumn++;
						pDest.m_nEscColumn++;
						m_nFunctionLength = 1;
						m_HostBufferIndex--; m_HostBufferLength++;
						break;
					}
				}

				// Spaces between the digits are counted into the function length and skipped.
				case 2: // second char, transfer transparent...
				{
					StringBuffer sb = new StringBuffer();
					int iAscii = Translate(iEbcdic);
					if(iAscii == 0x20) m_nFunctionLength++;
					else if(isHexChar((char)iAscii)) {
						char[] sAsciiBypass = new char[2];
						sAsciiBypass[0] = (char)Translate(m_iFirstBypassChar);
						sAsciiBypass[1] = (char)iAscii;
						// The stored first digit and this digit go to getHexByte, and its result
						// is sent as one transparent character.
						int iByte = pDest.getHexByte(new String(sAsciiBypass), 0);
						sb.append((char)iByte);
						Transparent(sb);

						// If PassThroughmode search for passThroughEnd
						if(m_Function == 35) { // PassThrough mode
							// End detection looks at the next one or two buffer bytes: a space as
							// the second end character means a one-character end. A match consumes
							// the end bytes; otherwise state 1 waits for the next pair.
							if((PRT_END_PT.charAt(1) == ' ' && m_HostBufferLength > 1 && (Translate(m_HostBuffer[m_HostBufferIndex + 1]) == PRT_END_PT.charAt(0))) || (PRT_END_PT.charAt(1) > 32 && m_HostBufferLength > 2 && (Translate(m_HostBuffer[m_HostBufferIndex + 1]) == PRT_END_PT.charAt(0)) && (Translate(m_HostBuffer[m_HostBufferIndex + 2]) == PRT_END_PT.charAt(1))))
							{//end passthrough
								m_HostBufferIndex++; m_HostBufferLength--;
								if(PRT_END_PT.charAt(1) > 32) {
									m_HostBufferIndex++; m_HostBufferLength--;
								}
							} else {
								m_FunctionState = 1;
								m_nFunctionLength = 3;
							}
						}
						break;
					} else {
						// not a hex pair: send the bypass character, print the first character and reread the current one
						sb.append((char)PRT_BYPASS);
						Transparent(sb);
						m_iHostChar = m_iFirstBypassChar;
						PrintHostChar();
						m_HostBufferIndex--; m_HostBufferLength++;
					}
				}
			}
		}
		return true;
	}



	boolean isHexChar(char x)
	{
		// Accepts 0-9, A-F and a-f only.
		return( (x >= '0' && x <= '9') || (x >= 'A' && x <= 'F') || (x >= 'a' && x <= 'f') );
	}




	int min(int first, int second)
	{
		// On equal values the first argument is returned.
		if(first > second) return (second);
		return(first);
	}




	/** convert from Ebcdic-Character to Ascii */
	int Translate(int iEbcdic)
	{
		int iAscii;
		// Masking makes negative signed bytes map into 0..255.
		iEbcdic &= 0xFF;
		switch (iEbcdic)
		{
			// These control codes get fixed values and never go through the code page tables.
			case 0x16:  // GE
			iAscii = 0x08;
			break;

			case 0x0C:  // FF
			iAscii = 0x0C;
			break;

			case 0x0D:  // CI
			iAscii = 0x0D;
			break;

			case 0x40:  // BLANK
			iAscii = 0x20;
			break;

			case 0x25:  // LF
			case 0x15:  // NL
			case 0x19:  // EM
			iAscii = 0x0A;
			break;

			default:
			if((iEbcdic >= 0) && (iEbcdic <= 255))
			{
				iAscii = m_cEbcdicToUnicode[iEbcdic];
				if(m_by819to850 != null)
				{
					try
					{
						// Code points above 255 cannot index the 819-to-850 table, so they become
						// a space before the lookup.
						if(iAscii > 255)
						{
							System.out.println("iAscii > 255: "+iAscii+" iEbcdic= "+iEbcdic);
							iAscii = 0x20;
						}
						iAscii = 0xFF & m_by819to850[iAscii];
					}
					catch (Exception e) { System.out.println("Translate-Exception: "+e); }
				}
			}
			else iAscii = 0x20;
		}
		return (iAscii);
	}



	/** Stores the sense code, skips the current function and, if enabled, prints the surrounding host data. */
	void Sense(long lSense)
	{
		// NoOp runs first, so the window printed below is centred on the index after the function
		// bytes have been skipped.
		m_iSense = (int)lSense;
		NoOp(m_nFunctionLength);
		if(PRT_SENSE_TO_HOST) {
			StringBuffer sbTmp = new StringBuffer();
			sbTmp.append("//SENSE: ");

			int iSenseOffset;
			int iSenseCount;

			// Window choice: with at least 5 bytes before the index, those 5 plus the current byte
			// are shown, followed by '<'. Otherwise, with more than 5 bytes left, 5 bytes from the
			// index are shown with '>' in front. Otherwise bytes 0 to the index are shown.
			// Example: index 7 shows bytes 2..7 and then '<'.
			if(m_HostBufferIndex >= 5) {
				iSenseOffset = m_HostBufferIndex-5;
				iSenseCount = 6;
			} else if((m_HostBufferLength - m_HostBufferIndex) > 5) {
				iSenseOffset = m_HostBufferIndex;
				iSenseCount = 5;
			} else {
				iSenseOffset = 0;
				iSenseCount = m_HostBufferIndex+1;
			}

			if(iSenseOffset >= m_HostBufferIndex) sbTmp.append('>');
			for(int i = 0; i < iSenseCount; i++) {
				sbTmp.append(pDest.getAsciiString(m_HostBuffer[m_HostBufferOffset + iSenseOffset + i]));
			}
			if(iSenseOffset < m_HostBufferIndex) sbTmp.append('<');
			sbTmp.append(" //");
			Transparent(sbTmp);
		}
	}



	/** Skips the remaining bytes of the current function. */
	void NoOp(int nNo)
	{
		// Skips nNo-1 bytes because the caller's loop advances past the current one. Example: nNo
		// 3 with 5 bytes left moves the index by 2. If fewer bytes than nNo are left, m_Function
		// becomes 5, the rest of the buffer is consumed and m_nFunctionLength keeps the count
		// still owed: nNo 3 with 2 left leaves 2 owed.
		int iRestLength = m_HostBufferLength;
		if(nNo > 0) {
			if(iRestLength < nNo) { // not all data received yet
				m_Function = 5;
				m_nFunctionLength = nNo - (iRestLength-1);
				m_HostBufferIndex = m_HostBufferLength;
			}
			else {
				m_nFunctionLength -= nNo-1;
				m_HostBufferLength -= nNo-1;
				m_HostBufferIndex += nNo-1;
			}
		}
	}



	/**  Transfer data, avoiding translation. */
	void Transparent(StringBuffer lpData)
	{
		// Pending destination output is flushed first so that the transparent data keeps its place
		// after earlier text.
		m_bPrematureFF=false;
		pDest.Flush();
		pDest.Transparent(lpData);
	}



	/**  Transfer data, avoiding translation. */
	void Transparent(char cData)
	{
		m_bPrematureFF=false;
		pDest.Flush();
		pDest.Transparent(cData);
	}



	/** Drops ignored trailing characters, then prints the rest of the buffer. */
	void ClearPipeline()
	{

		// Trailing carriage returns and the ignore character are trimmed only while an ignore
		// character is configured.
		while((m_HostBufferLength > 0) && (m_byIgnoreTrailingChar != 0) && ((m_HostBuffer[m_HostBufferLength-1] == 13) || (m_HostBuffer[m_HostBufferLength-1] == m_byIgnoreTrailingChar))) {
			m_HostBufferLength--;
		}

		while(m_HostBufferLength > 0) {

			// PrintChar may move the index and length itself, through NoOp or Bypass stepping
			// back, so this loop only adds the step for the current byte.
			PrintChar();


			m_HostBufferIndex++;
			m_HostBufferLength--;
		}
		// Both are reset so that the next data starts from an empty buffer.
		m_HostBufferLength = 0;
		m_HostBufferIndex = 0;
	}

	/** writes a hex dump of the host data to the trace */
	public void InputDump(byte[] arbyInput, int offset, int len)
	{
		int iIndex = 0;
		// Starting at 1 keeps an empty line from being flushed before the first byte; after that a
		// line goes out every 16 bytes, with the hex codes followed by the translated text, where
		// codes below 32 appear as '.'.
		int iMod16 = 1;
		int iEbcChar = 0;
		int iAscii = 0;
		StringBuffer sbHex = new StringBuffer();
		StringBuffer sbEbcdic = new StringBuffer();

		while(len > iIndex)
		{

			if(iMod16 == 0)
			{
				sbHex.append("        ");
				sbHex.append(sbEbcdic);
				pDest.FlushHexDump(sbHex);
				sbHex.setLength(0);
				sbEbcdic.setLength(0);
			}

			iEbcChar = arbyInput[offset + iIndex] & 0xFF;
			sbHex.append(pDest.getAsciiString(iEbcChar));
			sbHex.append(' ');
			iAscii = Translate(iEbcChar);
			if(iAscii >= 32) sbEbcdic.append((char)iAscii);
			else sbEbcdic.append('.');

			iIndex++;
			iMod16=iIndex%16;
		}

		// Flushes the last, partial line.
		if(sbHex.length() > 0)
		{
			sbHex.append("        ");
			sbHex.append(sbEbcdic);
			pDest.FlushHexDump(sbHex);
		}
	}



	private DataInputStream m_dis = null;
	private String sTemp;
}
