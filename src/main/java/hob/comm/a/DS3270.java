package hob.comm.a;

import hob.comm.DSSUP;
import hob.lau.SchemeTag;
import hob.lau.Svc;
import hob.te.FT3270;
import hob.te.SCTELNET;
import hob.te.SchColor;
import hob.te.SchConn;
import hob.te.SchDisp;
import hob.te.SchFT;
import hob.te.SchOthers;
import hob.te.Soul;
import hob.tools.AHM;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *	IBM 3270 Datastream Terminals
 *
 */
/**
 * <p>Title: Hobcomm</p>
 * the 3270 part from DS3270
 */
/**
 * Host session for the 3270 data stream. Outbound replies are queued in m_sTcpSend, counted by
 * m_iSendLen, and written by SendTcpData, which always resets that count afterwards.
 */
public class DS3270 extends DSSUP implements BundleListener
{

    // tn3270 definitions

    /* View definition */
    private int m_iRowDef;					// default number of rows

  private int m_iColDef;                 // settin for column width
    private int m_iRowAlt;					// alternate number of rows
    private int m_iColAlt;					// alternate number of columns
  /* scheme options */
  private int m_iRowSet;
  private int m_iColSet;                 // set column width

    private int m_iScreenSize;				// length of the formatted array
    /**
     * Capacity of m_iChar and m_iAttr. It only grows, so it is always at least m_iScreenSize.
     */
    private int              m_iScreenSize_alloc;
  private int m_iCurPos;

    // inbound 3270 datastream
    /**
     * Number of bytes queued in m_sTcpSend. Zero means the buffer may be replaced rather than
     * appended to.
     */
    private int              m_iSendLen;
    private boolean          m_bNL;
    /**
     * At a field attribute cell this holds the attribute byte: 0x20 set keeps the field from being
     * erased, 0x01 marks it modified.
     */
    private int m_iChar[];          		// contains characters
    /**
     * Bits 0xc0000000 mark the cell as a field attribute. For other cells, the low bits carry
     * graphics and the 0x08 graphic escape flag.
     */
    private int m_iAttr[];					// contains attributes
  private DataOutputStream m_dsInbound;    // Stream to write to host, if not connected null
    private int              m_iTStatus;
  private int m_iTMax;
  private int m_i3270Stat;                   // 3270 TCP/IP stati
  private int m_iSfLen1;
    private int              m_iSfLen2;
  private byte[] m_sEscTcp;
    private byte m_sTcpSend[];              // buffer for sending
    private byte[]           m_sHeader;
  private byte[] m_sSave3270;
    private byte[]           m_byGraphInb;
    private int              m_iInDataLen;
  private int m_iSave1;
  private int m_iSave2;

    // start position of the sscp data
    private int m_iPosSscp;
    private int              m_iReply;
  private byte m_bySave;
    // read action specific
    private byte m_byAid;
    /**
     * If bits 0xc0000000 are clear, read buffer sends field attributes as 0x1d; otherwise they are
     * sent as 0x29 with attribute pairs.
     */
    private int m_iReplyMode;
  private int m_iAttrib;
    private boolean          m_bTN3270E;
    private boolean          m_bSSCP;
    private boolean          m_bResponse;
    private boolean          m_bReplyReadPart;
    /**
     * Bit set choosing which query replies sendreplyrp appends.
     */
    private int m_iReplyId;
  private boolean m_bCommand;
  private boolean m_bColor7a;            // flag for 7a color
  private boolean m_bColor7b;
  private boolean m_bConfTNE;           /* TN3270E is to be configured */

    // flags
    private boolean m_bLPSSOff;
    private boolean m_bINSSP;
  private boolean m_bMOVSP;
  private int m_iNum;
  private boolean m_bScreenChange;       // flag that screen has changed
    private boolean m_bScreenUpdate;		// screen buffer was modified
  private String m_sDevName;
  private String m_sResName;
    private boolean          m_bAssPrt;
    private String           m_sAssPrt;
    private String           m_sAssPrtDisplay; // used to show mapping in

    private boolean m_bPrinter;             // lu3 connected
                                               // sharing option
    private byte             m_byLuType;
    private boolean          m_bPrtOut;
  private boolean m_bPrtStart;
    private byte[]           m_byPrint;
    private int              m_iPrtLen;
    private boolean          m_bPrtShow;
    private int              m_iWcc;
  private int[] m_iReturnAr;
    private boolean          m_bHobcomPrt;
    private Object           m_Filetr;

    // file transfer buffer size
    private int m_iFtBufferSize;
    private int              m_iFtStatus;
    private byte[]           m_bFtData;
    private char[]           m_caLuName;
    private char[]           m_caOwnLuName;
    private char[]           m_caDeviceName;
  private int m_iLuName;
  private int m_iUserData;
  private int m_iUserReqCorr;
    private int              m_iOwnLuName;
    private boolean          m_bGraphicSendAid;
  private boolean m_bMetafileChanged;    // emf spooler

    // cellsize for the terminal
    private byte m_byCellWidth;
    private byte m_byCellHeight;
  private boolean m_bOnline;             // conversation started or not
    private boolean          m_bConnected;
    private boolean          m_bBindPresent;
    private int              m_iStatus;
    private boolean          m_bReadRetry;
    private boolean          m_bReadRetryState;
    private byte[]           m_sReadRetry;
    private StringBuffer     m_sNVTMsg;
  private ResourceBundle m_resHlink = null;

  private boolean m_bTwoColorEnable;
  private int m_iColUnprNormal = 4 ;
  private int m_iColUnprIntens = 2;
  private int m_iColProtNormal = 1;
  private int m_iColProtIntens = 7;
  private int m_iTimeStampColor    = 0;
  private int m_iTimeStampDisplay  = 0;
  private boolean m_bo_DynamicModel;
  private boolean m_bo_ForceModel3;
  private boolean m_bo_ForceModel3_reminder = false;

    public char[]            tabchar;
    private JtGraphic        m_Graphic;
    private PrintAbstract    m_oPrint;


  public DS3270(Soul soul)
  {
   try {
      // A missing bundle is shown in a dialog and construction continues with m_resHlink null.
      m_resHlink= Svc.getResourceBundle((byte) 4);
   } catch (MissingResourceException mre) {
      MessageDialog.mreMessageBox(null,  "HOBLink J-Term",mre);
   }
    m_soul = soul;

    // Screen size is 24x80 until GetOption reads the schemes.
    SetViewSize( 24, 80 ); /* set default size */
    ClearScreen();
    InitVariables();

    InitOptions();
    soul.addBundleListener(this);
    // Key tables are initialized before LoadTable, and tabchar then refers to m_cEtoU.
    keyhandle(0,1);  // Initialize Keytables
    LoadTable();
    tabchar=m_cEtoU;
  }

    /*----------------------------------------------------------------------------*
     * GetOption
     *----------------------------------------------------------------------------*
     * Reads the session options from the schemes.
     */

  private boolean GetOption()
  {
    Exception e = null;
    int       iReturnCode = 0;

    try
    {
      m_bPrinter = m_soul.isPrinterSession();
      SchConn  cs =  m_soul.getActiveConnScheme();
      SCTELNET tns = (SCTELNET) cs.getSubConnection();

      SchOthers  so =  (SchOthers) m_soul.getScheme(229133);

      if (m_bPrinter)
      {
        m_sDevName = "IBM-3287-1";
      }
      else
      {
        int i_dev_model = 2; // 3278-model
        m_iColSet = 80;
        m_iRowSet = 24;
        switch(cs.scrsize)
        {
          case 1:               /* 3278-3             */
            m_iRowSet = 32;
            i_dev_model = 3;
            break;
          case 2:               /* 3278-4             */
            m_iRowSet = 43;
            i_dev_model = 4;
            break;
          case 3:               /* 3278-5             */
            m_iColSet = 132;
            m_iRowSet = 27;
            i_dev_model = 5;
            break;
          // Sizes 4 to 7 change rows and columns but leave i_dev_model at 2, so the device name
          // stays IBM-3278-2-E unless the dynamic model is on.
          case 4:
            m_iRowSet = 48;
            break;
          case 5:
            m_iColSet = 160;
            m_iRowSet = 25;
            break;
          case 6:
            m_iColSet = 132;
            m_iRowSet = 24;
            break;
          case 7:
            m_iColSet = cs.scrwidth;
            m_iRowSet = cs.scrheight;
            break;
          default:
            break;
        }

        /* Check scr* options if user defined size is not used */
        if(cs.scrsize!=7)
        {
          String sTemp = "";

          sTemp=so.getVal("ScreenWidth");
          try {
            m_iColSet = m_get_int(sTemp);
          }
          catch (Exception eint) {} // Nothing to do
          sTemp=so.getVal("ScreenHeight");
          try {
            m_iRowSet = m_get_int(sTemp);
          }
          catch (Exception eint) {} // Nothing to do
          // An unparsable value comes back as 0 and so fails this 1 to 999 check; the exception is
          // only shown and the value is kept.
          if ((m_iColSet <= 0) || (m_iColSet > 999) ||
              (m_iRowSet <= 0) || (m_iRowSet > 999))
            CHM.showException(4138,null,0,"DS3270");
        }


        m_bo_DynamicModel = cs.dynmodel;
        // A true flag on the connection wins; only when it is false is DynamicModel read, with
        // false as default.
        if(!m_bo_DynamicModel)
        {  //check the option in the other settings
          String sTemp = "";
          sTemp=so.getVal("DynamicModel");
          m_bo_DynamicModel = TrueOrFalse(sTemp , false);
        }
        if(m_bo_DynamicModel)
          m_sDevName = "IBM-DYNAMIC";
        else
          m_sDevName = "IBM-3278-"+i_dev_model+"-E";

        String sTemp = "";
        sTemp=so.getVal("ForceModel3");
        m_bo_ForceModel3 = TrueOrFalse(sTemp , false);



        GetOptionDisp();
        GetOptionColor();
        // Try ASSPRN for Display
        SchemeTag prnSchemeTag = m_soul.getSchTag(32773);
        if (prnSchemeTag != null) {
           // m_sAssPrtDisplay stays unset when the display has no ASSPRN scheme tag.
           m_sAssPrtDisplay = "ASSPRN"+prnSchemeTag.schemeID;
        }
      }

      /** Options **/
      String sTemp = "";
      sTemp=so.getVal("newline");
      m_bNL = TrueOrFalse(sTemp , false);

      sTemp=so.getVal("TN3270E");
      // Unlike the other options, TN3270E defaults to on when the value is missing or not
      // recognized.
      m_bConfTNE = TrueOrFalse(sTemp, true);

      sTemp=so.getVal("LPSSOff");
      m_bLPSSOff = TrueOrFalse( sTemp, false);

      /* Resource name from the connection; may be replaced for a 3270 printer below */
      m_sResName=tns.devName;

      if (m_sResName != null)
        m_sResName = m_soul.replaceArgs(m_sResName);

      // After argument replacement an empty resource name becomes null, so later code sees null or
      // a non-empty name.
      if ((m_sResName != null) && (m_sResName.length() == 0))
        m_sResName = null;

      if (m_bPrinter)
      {
        //Use Feature only for PRINTER SCHEMES!!!!
        SchemeTag  sessionSchemeTag =  m_soul.getSessTag();
        if(sessionSchemeTag != null)
        {
          m_sAssPrt = "ASSPRN"+sessionSchemeTag.schemeID;
          String sResTrg = (String) HobContext.getFeature(m_sAssPrt);
          // For a printer session a non-empty ASSPRN feature for its scheme replaces the resource
          // name from the connection.
          if ((sResTrg != null) && (sResTrg.length() != 0))
          {
            m_bAssPrt = true;
            m_sResName = sResTrg;  //Coded on 'Scheme' level is stronger then default!!
          }
        }
      }

      m_byCellWidth  = 9;

      // Cell width is always 9; a height of 12, 16 or 21 comes from cellSize 1, 2 or 3, and any
      // other value gives 16.
      switch(cs.cellSize)
      {
        case 1:
         m_byCellHeight = 12;
         break;
        case 3:
         m_byCellHeight = 21;
         break;
        case 2:
        default:
         m_byCellHeight = 16;
      }
      // The table is reloaded after the options are read, and tabchar is reassigned so it refers
      // to the current m_cEtoU.
      LoadTable(); //refresh TABLE for Two Color - Handling etc.
      tabchar=m_cEtoU;
    }
    catch(Exception e1)
    {
      iReturnCode = 4111;
      e = e1;
    }
    if (iReturnCode != 0)
      CHM.showException(iReturnCode,e,0,"DS3270");
    // Returns true even when an exception was caught; failures are only reported with code 4111.
    return true;
  }

  /**
   * Case-insensitive; null, empty or any unrecognized text returns b_default.
   */
  boolean TrueOrFalse(String szData, boolean b_default)
  {
    boolean bRet = b_default; //default
    if ((szData != null) && (!szData.equals("")))
    {
      if (szData.equalsIgnoreCase("N") || szData.equalsIgnoreCase("No") || szData.equalsIgnoreCase("Off"))
        bRet = false;
      else
        if (szData.equalsIgnoreCase("Y") || szData.equalsIgnoreCase("Yes") || szData.equalsIgnoreCase("On"))
          bRet = true;
    }
    return bRet;
  }

  /**
   * Throws on null or empty input, so callers can keep their previous value; a non-numeric value
   * is reported with code 4202 and gives 0.
   */
  int m_get_int(String szData) throws Exception
  {
    int i_return = 0;
    if ((szData != null) && (!szData.equals("")))
    {
      try {
        i_return = Integer.parseInt(szData);
      }
      catch (Exception e1)
      {
        CHM.showException(4202,e1,0, "DS3270 - "+szData); // -> 0
      }
    }
    else
    {
      throw new Exception("no integer value");
    }
    return i_return;
  }


  boolean m_ForceModel3()
  {
    boolean bo_ret = false;

         // Only a 43x80 screen is checked; rows 32 to 42 are cells 80*32 = 2560 up to 80*43 - 1 =
         // 3439 in m_iChar and m_iAttr.
         if ((irowa == 43) && (icola == 80))
         //Check characters on 2560-3440 on position m_iChar
         {
            boolean bo_character_found = false;
            int i_search_end = 80 * 43;
            for (int i = 80 * 32 ; i < i_search_end; i++)
            {
               if ((m_iChar[i] != 0) && (m_iChar[i] != 64)) // 64 for Space without Colors
               {
                  bo_character_found = true;
                  break;
               }
               else
               {
                  if ((m_iAttr[i] != 0))
                  {
                    bo_character_found = true;
                    break;
                  }
               }
            }
            // A cell counts as empty only when its character is 0 or 64 and its attribute is 0; if
            // every cell in those rows is empty, the view shrinks to 32x80 and the reminder flag
            // is set.
            if (! bo_character_found) // No characters found between 2560-3440 -> change to Model 3 - Screen 32x80
            {
              m_bo_ForceModel3_reminder = true;
              SetViewSize (32,80);
              bo_ret = true;
            }

         }
         return bo_ret;
  }



  /*----------------------------------------------------------------
   * GetOptionDisp()
   *----------------------------------------------------------------
   */
  private void GetOptionDisp()
  {
    int iTimeStamp = 1;
    try
    {
      if(!m_bPrinter)
      {  // Display only
         SchDisp ds =  (SchDisp) m_soul.getScheme(228613);
         if(ds!= null)
         {
           iTimeStamp = ds.getTimeStamp();
           if(iTimeStamp != m_iTimeStampDisplay)
           {
             m_iTimeStampDisplay = iTimeStamp;
             m_bINSSP = ds.insertSpc;
             m_bMOVSP = ds.moveSpc;
             m_iNum   = ds.numeric3270;
           }
        }
      }
    }
    catch (Exception e1)
    {
      CHM.showException(4113,e1,0, "DS3270");
    }
  }

  /***********************************************************************************************
   * getOptionColor
   ***********************************************************************************************
   */
  public void GetOptionColor()
  {
    int iTimeStamp;
    try
    {
      if(!m_bPrinter)
      {
        SchColor sc=(SchColor)m_soul.getScheme(229132);
        iTimeStamp = sc.getTimeStamp();
        // Colors are copied only when the scheme timestamp changed; until then the field defaults
        // 4, 2, 1 and 7 stay in use.
        if(iTimeStamp != m_iTimeStampColor)
        {
          m_iTimeStampColor = iTimeStamp;
          m_bTwoColorEnable = sc.getTwoColors();
          m_iColUnprNormal = sc.m_nUnprotNormal;
          m_iColUnprIntens = sc.m_nUnprotIntens;
          m_iColProtNormal = sc.m_nProtNormal;
          m_iColProtIntens = sc.m_nProtIntens;
        }
      }
    }
    catch (Exception e)
    {
      CHM.showException(4114,e,0, "DS3270");
    }
  }


    /****************************************************************************
     * getFtSchemes
     ****************************************************************************
     */
private int getFtSchemes(SchFT schemeFt)
{
   int iReturnCode = 0;
   try
   {
     m_iFtBufferSize    = schemeFt.iPktSize;
   }
   catch (Exception e)
   {
       iReturnCode = CHM.showException(4075, e, 0, "DS3270");
   }
   return iReturnCode;
}

    /***************************************************************************
     * startFT
     ***************************************************************************
     */
public boolean startFT(Frame frame, boolean bSend,
                           String PCDatName, String HostDatName,
                           SchFT schFT)
{
      boolean bReturn = true;
      int iReturnCode = 0;
      Exception e = null;

      // Code 4077 when not connected (status 2), 4078 when a transfer is already running.
      if( m_iStatus != 2)             /*  3270 connected ?                    */
         iReturnCode = 4077;
      else if (m_iFtStatus != 0)
         iReturnCode = 4078;
      else
         iReturnCode = 0;

      if( iReturnCode == 0)
      {
        // A refused start leaves no transfer object behind; the buffer size is read from schFT.
        if (m_Filetr == null)
        {
          try
          {
            m_Filetr = new FT3270(frame, this, m_soul);
            bReturn = ((FT3270) m_Filetr).startFT(bSend, PCDatName, HostDatName, schFT);
            if (! bReturn)
              iReturnCode = 4079;
          } // try
          catch (Exception e1)
          {
            iReturnCode = 4071;
            e = e1;
          }
          if (iReturnCode != 0)
            m_Filetr = null;


        }

        if (iReturnCode == 0)
        {
          iReturnCode = getFtSchemes(schFT);
        }


      }

      // On any error the exception is shown and false is returned; only success sets m_iFtStatus
      // to 1.
      if (iReturnCode != 0)
      {
        bReturn = false;
        CHM.showException(iReturnCode,e,0,"DS3270");
      }
      else
      {
        m_iFtStatus = 1;
      }
      return bReturn;
}

    /**
     *  Resets the file transfer: m_iFtStatus = 0; m_Filetr = null
     */
public void onStopFT(int response)   // Stops File Transfer
{
  // A non-zero response is reported, but the transfer state is always reset to 0 and the transfer
  // object dropped.
  if (response != 0)
   CHM.showException(4073,null,response,"DS3270");
  if (m_Filetr != null)     // if active
  {

    switch (m_iFtStatus)
    {
    case 0x01:
    case 0x02:
      break;
      }
  }
  m_iFtStatus = 0;
  m_Filetr = null;

}

/*----------------------------------------------------------------
   * setstream
   *----------------------------------------------------------------
   *
   *****************************************************************/
   public void setstream(Object dsp)
   {
      // Options are read only on the first non-null stream; a null or replacement stream ends the
      // running session first.
      if( m_dsInbound == null && dsp != null )// init connection
      {
         m_soul.addBundleListener(this);
         m_bConnEstabl = false;
         if(GetOption())
         {
           m_bOnline = true;
         }
      }
      else
      { // is running
        // The bundle listener is removed before the session is unbound; the next connection adds
        // it again.
        m_soul.removeBundleListener(this);
        disconnect();
        if(m_Graphic != null)
          m_Graphic.GddmMainInit(null,m_soul);
      }
      ClearScreen();
      // Null is stored as well, which returns the object to the not-connected state for the next
      // call.
      m_dsInbound= (DataOutputStream) dsp;
      return;
   }

   /************************************************************
    * disconnect
    ************************************************************
    * Function:     disconnect
    * Arguments:    None
    * Returns:      array of integers
    * Description:  Unbinds the session and resets the variables.
    */
   private int[] disconnect()
   {
      int[] iReturnArray;

      // Index 0 is set to 1 and indices 2 to 4 carry ichangeb, ichangee and icursora, read after
      // InitVariables.
      iReturnArray = new int[21];

      // The unbind runs before InitVariables so it works on the session state still in place.
      DoUnbind(iReturnArray);
      InitVariables();

      iReturnArray[0] = 1;
      iReturnArray[2] = ichangeb;
      iReturnArray[3] = ichangee;
      iReturnArray[4] = icursora;
      return iReturnArray;
   }

	//	The following static fields store telnet specific data
	// TN3270 Telnet device
	private static final byte[] byTcpDevice1 = { -1, -6, 24, 0 };
    // TN3270 Code for SE
    private static final byte[] byTcpSE = {
            -1, -16 };
    // TN3270 reply for device type
    private static final byte[] byTcpDevType = {
            -1, -6, 40, 2, 7
    };
    // TN3270 reply codes for functions
    private static final byte[] byTcpFunc = {
            -1, -6, 40, 3 };
    // TN3270 function request max functions IBM-TN3270E
    private static final byte[] byTcpFuncAll = {7, 0, 1, 2, 3, 4 };
    // TN3270 telnet new-environ request
    private static final byte[] byTcpNewEnv = {-1, -6, 39 };

	/* processes the data received from the host */
	public int[] procstream(byte[] byTcpData, int ipLen) {
		byte byTnData;
		byte byKeyBoardSave;
		int iIndex, j, i, i1, iOffset;
		boolean bEorReceived;
		int iReason;
		boolean bDisconnect;
		boolean bNOP;
		int[] iReturnAr;

		byKeyBoardSave = byKeyBoard;
		bEorReceived = false;
		bNOP = false;
		bDisconnect = false;
		iReason = 0;
		iReturnAr = new int[21];
		m_bScreenUpdate = false;

		try { /* to catch all exception */
			m_bColor7b = m_bColor7a;
			for (iIndex = 0; iIndex < ipLen; iIndex++) {
				byTnData = byTcpData[iIndex];
				if (m_iTStatus != 0) { /* telnet cmd processing */
					if (m_iTStatus > 0) { /* IAC detected/processed */
						m_sEscTcp[m_iTStatus++] = byTnData;
						if (m_iTStatus >= m_iTMax) { /* command complete */
							if (m_iSendLen == 0) { /* initialise send buffer */
								m_sTcpSend = new byte[6144];
							}

							if (m_sEscTcp[0] == -5) { /* WILL received -> DO */
								m_sTcpSend[m_iSendLen++] = -1;
								m_sTcpSend[m_iSendLen++] = -3;
								m_sTcpSend[m_iSendLen++] = m_sEscTcp[1];
							}
							else if (m_sEscTcp[0] == -3) { /* action DO cmd */
								m_sTcpSend[m_iSendLen++] = -1;
								switch (m_sEscTcp[1]) { /* DO option */
									case 0: /* binary mode */
										/* disable tn3270e */
										m_bTN3270E = false;
									default: /* accept other options */
										m_sTcpSend[m_iSendLen++] = -5; /* WILL */
										break;
									case 6:
									case 29:
									case 32:
									case 35:
									case 36:
									case 46: /* refused options */
										m_sTcpSend[m_iSendLen++] = -4; /* WONT */
										bNOP = true;
										break;
									case 25: /* end of record */
										m_sTcpSend[m_iSendLen++] = -5; /* WILL */
										if (!m_bTN3270E) {
											if (m_bPrinter) {
												SimulateBind((byte) 3, iReturnAr); /* bind -> LU type 3 */
											}
											else {
												SimulateBind((byte) 2, iReturnAr); /* bind -> LU type 2 */
											}
										}
										DoConnect();
										m_i3270Stat = 5;
										break;
									case 39: /* new environment option */
										m_sTcpSend[m_iSendLen++] = -5;
										break;
									case 40: /* tn3270e during connect setup */
										iReturnAr[6] = 1;
										if (m_bConfTNE) { /* allow tn3270e */
											m_bTN3270E = true;
											if (m_i3270Stat == 34) {
												m_i3270Stat = 1;
											}
											m_sTcpSend[m_iSendLen++] = -5;
										}
										else {
											m_sTcpSend[m_iSendLen++] = -4;
										}
										break;
								}
								m_sTcpSend[m_iSendLen++] = m_sEscTcp[1];
							}
							else if (m_sEscTcp[0] == -2) { /* DONT received -> WONT */
								m_sTcpSend[m_iSendLen++] = -1;
								m_sTcpSend[m_iSendLen++] = -4;
								m_sTcpSend[m_iSendLen++] = m_sEscTcp[1];
								if (m_sEscTcp[1] == 40) { /* tn3270e */
									m_bTN3270E = false;
									if (m_i3270Stat == 34) {
										m_i3270Stat = 1;
									}
								}
							}

							m_sEscTcp = null;
							m_iTStatus = 0;
							bEorReceived = true;
						}
						continue;
					}
					else { /* subnegotiation active */
						switch (m_iTStatus) {
							case -3:
								if (m_iTMax < m_sEscTcp.length) {
									m_sEscTcp[m_iTMax++] = byTnData;
								}
								if (byTnData == -16) { /* SE complete */
									m_iTStatus = 0;
									bEorReceived = true;
									switch (m_sEscTcp[0]) {
										case 24: /* termtype specified */
											if (m_iSendLen == 0) {
												m_sTcpSend = new byte[6144];
											}
											m_iSendLen = addBytes(m_sTcpSend,
												m_iSendLen, byTcpDevice1);
											m_iSendLen = addBytes(m_sTcpSend,
												m_iSendLen, m_sDevName
														.getBytes());
											m_iSendLen = addBytes(m_sTcpSend,
												m_iSendLen, byTcpSE);
											break;
										case 39: /* newenvironment */
											switch (m_sEscTcp[1]) {
												case 1: /* send */
													if (m_iSendLen == 0) {
														m_sTcpSend = new byte[6144];
													}
													m_iSendLen = addBytes(
														m_sTcpSend, m_iSendLen,
														byTcpNewEnv);
													m_sTcpSend[m_iSendLen++] = 0x00;

													if (m_iTMax > 4) { /* variables requested */
														switch (m_sEscTcp[2]) {
															case 3: /* userdefinedvariable */
																for (i = 3; i < m_iTMax - 2; i++) {
																	byte[] byVar = new byte[m_iTMax];

																	for (j = 0; i < m_iTMax - 2
																			&& m_sEscTcp[i] != 0x03
																			&& m_sEscTcp[i] != 0x00; i++) {
																		byVar[j] = m_sEscTcp[i];
																		j++;
																	}
																	String sVar = new String(
																		byVar, 0,
																		j);

																	m_sTcpSend[m_iSendLen++] =
																		3; /* VAR */
																	m_iSendLen = addBytes(
																		m_sTcpSend,
																		m_iSendLen,
																		sVar.getBytes());
																	m_sTcpSend[m_iSendLen++] = 1; /* VALUE */
																	if (sVar
																			.equalsIgnoreCase("IBMELF")) {
																		m_iSendLen = addBytes(
																			m_sTcpSend,
																			m_iSendLen,
																			"YES"
																					.getBytes());
																	}
																	else if (sVar
																			.equalsIgnoreCase("IBMAPPLID")) {
																		if (sAppID != null) {
																			m_iSendLen = addBytes(
																				m_sTcpSend,
																				m_iSendLen,
																				sAppID
																						.getBytes());
																		}
																	}
																	else {
																		Exception e = new Exception(
																			"Wrong Variable: "
																					+ sVar);
																		CHM
																				.showException(4142,
																					e, i,
																					"DS3270");
																	} /* unknown
															 * variable */
																} /* search for
												 * next variable */
																break;
															default: /* other variable type */
																CHM
																		.showException(
																			4141,
																			null,
																			m_sEscTcp[2],
																			"DS3270");
																break;
														} /* data switch */
													} /* data > 4 */
													break;
												default:
													CHM.showException(4140, null,
														m_sEscTcp[1], "DS3270");
													break;
											}

											m_iSendLen = addBytes(
												m_sTcpSend, m_iSendLen,
												byTcpSE);
											break;
										case 40: /* tn3270e */
											switch (m_sEscTcp[1]) { /* command */
												case 2: /* device type */
													switch (m_sEscTcp[2]) {
														case 4: /* is */
															if (m_iSendLen == 0) {
																m_sTcpSend = new byte[6144];
															}
															m_iSendLen = addBytes(
																m_sTcpSend, m_iSendLen,
																byTcpFunc);
															m_iSendLen = addBytes(
																m_sTcpSend, m_iSendLen,
																byTcpFuncAll);

															m_iSendLen = addBytes(
																m_sTcpSend, m_iSendLen,
																byTcpSE);
															DoConnect();
															/* search the device name */
															for (i1 = 0; i1 < m_sEscTcp.length; i1++) {
																if (m_sEscTcp[i1] == 1) {
																	m_caDeviceName = new char[10];
																	i1++;
																	for (j = 0; j < m_caDeviceName.length
																			&& m_sEscTcp[i1
																					+ j] != -1; j++) {
																		m_caDeviceName[j] = (char) m_sEscTcp[i1
																				+ j];
																	}
																	if (!m_bPrinter
																			&& m_sAssPrtDisplay != null) {
																		String sDeviceName = new String(
																			m_caDeviceName,
																			0, j);
																		HobContext
																				.setFeature(
																					m_sAssPrtDisplay,
																					sDeviceName);
																	}
																	break;
																}
																if (m_sEscTcp[i1] == -1) {
																	break;
																}
															}
															break;
														case 6: /* reject */
															bDisconnect = true;
															iReason = m_sEscTcp[3] * 256
																	  + m_sEscTcp[4];
															CHM.showException(4001,
																null, iReason, "DS3270");
															switch (iReason & 0xff) { /* make user readable */
																case 0:
																	iReason = 4002;
																	break;
																case 1:
																	iReason = 4003;
																	break;
																case 2:
																	iReason = 4004;
																	break;
																case 3:
																	iReason = 4005;
																	break;
																case 4:
																	iReason = 4006;
																	break;
																case 5:
																	iReason = 4007;
																	break;
																case 7:
																	iReason = 4008;
																	break;
																default:
																	iReason = 4009;
																	break;
															}
															break;
														default:
															break;
													}
													break;
												case 3: /* functions */
													if (m_sEscTcp[2] == 7) { /* request */
														i = 3;
														if (m_iSendLen == 0) {
															m_sTcpSend = new byte[6144];
														}
														m_iSendLen = addBytes(
															m_sTcpSend, m_iSendLen,
															byTcpFunc);
														m_sTcpSend[m_iSendLen++] = 4;
														while (m_sEscTcp[i] != -1) {
															m_sTcpSend[m_iSendLen++] = m_sEscTcp[i++];
														}
														m_iSendLen = addBytes(
															m_sTcpSend, m_iSendLen,
															byTcpSE);
													}
													break;
												case 8: /* send device type */
													if (m_iSendLen == 0) {
														m_sTcpSend = new byte[6144];
													}
													m_iSendLen = addBytes(
														m_sTcpSend,
														m_iSendLen,
														byTcpDevType);
													m_iSendLen = addBytes(
														m_sTcpSend,
														m_iSendLen,
														m_sDevName
																.getBytes());
													if (m_sResName != null) {
														if (m_bAssPrt) {
															m_sTcpSend[m_iSendLen++] = 0;
														}
														else {
															m_sTcpSend[m_iSendLen++] = 1;
														}
														m_iSendLen = addBytes(
															m_sTcpSend,
															m_iSendLen,
															m_sResName
																	.getBytes());
													}
													m_iSendLen = addBytes(
														m_sTcpSend,
														m_iSendLen,
														byTcpSE);
													break;
												default:
													break;
											} /* command switch */
											break;
										default:
											break;
									}
									continue;
								}
								m_iTStatus = -2;
								continue;
							case -2:
								if (m_iTMax < m_sEscTcp.length - (byTnData == -1 ? 1 : 2)) {
									m_sEscTcp[m_iTMax++] = byTnData;
								}
								if (byTnData == -1) { /* IAC entry maybe end of
															 * SUB */
									m_iTStatus = -3;
								}
								continue;
							case -1: /* IAC processing */
								switch (byTnData) {
									case -17: /* end of record */
										if (m_sNVTMsg != null) {
											ShowNVT();
											m_sNVTMsg = null;
										}

										if (m_bTN3270E) {
											if (m_sHeader[2] != 0) { /* ignore
																		 * pure
																		 * header */
												if (m_i3270Stat == 6) {
													CHM.showException(4122,
														null, m_i3270Stat,
														"DS3270");
													SendSense(true, (byte) 0);
												}
											}
										}

										byKeyBoard &= ~1;
										if (m_iSfLen2 > 0) {
											CHM.showException(4124, null,
												m_iSfLen2, "DS3270");
											m_iSfLen2 = 0;
										}

										m_i3270Stat = 5;
										if (m_bTN3270E) {
											if (m_bResponse) {
												SendSense(false, (byte) 0);
											}
											m_i3270Stat = 1;
										}

										if (m_bReplyReadPart) {
											CreateInbound(6144 - m_iSendLen);

											int iPos = m_iSendLen;
											m_iSendLen = sendreplyrp(
													m_iReplyId, m_sTcpSend,
													m_iSendLen);
											SetReadRetryState(iPos, m_iSendLen
																	- iPos - 2);
										}
										if (m_iReply != 0) {
											if (m_bReadRetry) {
												if (m_sReadRetry != null) {
													CreateInbound(m_sReadRetry.length + 22);
													for (i = 0; i < m_sReadRetry.length; i++) {
														m_sTcpSend[m_iSendLen++] = m_sReadRetry[i];
													}
												}
												else {
													CHM.showException(4121, null, 0, "DS3270");
												}
											}
											else { /* standard response */
												boolean bAll;
												bAll = true;
												switch ((byte) m_iReply) {
													case (byte) 0xf2:
													case (byte) 0x02: /* read buffer */
														sendreadbuffer();
														break;
													case (byte) 0xf6:
													case (byte) 0x06: /* read modified */
														bAll = false;
														sendreadmod(bAll);
														break;
													case (byte) 0x6e:
														sendreadmod(bAll);
														break;
													default:
														break;
												}
											}

											SendTcpData(true, true);
										}
										m_iReply = 0;
										if (m_bPrtStart || m_byLuType == 1) {
											PrinterInform();
										} /* need to send printer commands */

										m_iTStatus = 0;
										bEorReceived = true;
										continue;
									case -15: /* NOP received */
										m_iTStatus = 0;
										bEorReceived = true;
										bNOP = true;
										continue;
									case -11: /* abort output received */
										PrinterInform();

										if (m_oPrint != null) {
											try {
												m_oPrint.EndDocument(0);
											}
											catch (Exception e) {
												CHM.showException(4118, e,
													1, "DS3270");
											}
										}
										m_bPrtOut = false;
										m_iTStatus = 0;
										continue;
									case -6: /* SUB entered */
										m_sEscTcp = new byte[256];
										m_iTMax = 0;
										m_iTStatus = -2;
										continue;
									case -4: /* WONT received */
									case -3: /* do received */
									case -5: /* WILL received */
									case -2: /* DONT received */
										m_sEscTcp = new byte[2];
										m_sEscTcp[0] = byTnData;
										m_iTStatus = 1;
										m_iTMax = 2;
										continue;
									case -1: /* 2 times IAC detected */
										m_iTStatus = 0;
										break;
									default:
										CHM.showException(4060, null, byTnData,
											"DS3270");
										break;
								}
								break;
							default:
								break;
						}
					}
				}
				else if (byTnData == -1) { /* IAC received */
					m_iTStatus = -1; /* processing telnet cmd */
					continue;
				}

				if (m_i3270Stat != 0) {
					switch (m_i3270Stat) {
						case 1: /* process datastream header */
							m_sHeader = new byte[5];
							m_sHeader[0] = byTnData;
							m_iSfLen1 = 1;
							m_i3270Stat = 2;
							break;
						case 2:
							m_sHeader[m_iSfLen1++] = byTnData;
							if (m_iSfLen1 >= 5) { /* header completely
														 * collected */
								if (m_sHeader[2] == 2) {
									m_bResponse = true;
								}
								switch (m_sHeader[0]) {
									case 3: /* bind image */
										m_i3270Stat = 4;
										m_sSave3270 = new byte[0xff];
										m_iSfLen1 = 0;
										break;
									case 7: /* SSCP-LU data */
										m_bSSCP = true;
										byKeyBoard &= ~2;
										m_i3270Stat = 3;
										break;
									case 5: /* NVT data */
										for (i = 0; i < m_iScreenSize; i++) {
											m_iChar[i] = 0;
											m_iAttr[i] = 0;
										}
										icursora = 0;
										m_i3270Stat = 39; /* format sNVTMsg */
										break;
									case 0: /* 3270 data */
										if (!m_bBindPresent) {
											if (m_bPrinter) {
												SimulateBind((byte) 3,
													iReturnAr);
												/* bind -> LU type 3 */
											}
											else {
												SimulateBind((byte) 2,
													iReturnAr);
												/* bind -> LU type 2 */
											}
										}
										m_bSSCP = false;
										m_i3270Stat = 5;
										break;
									case 8: /* PrintJob completes */
										PrinterInform();
										if (m_oPrint != null) {
											try {
												m_oPrint.EndDocument(0);
											}
											catch (Exception e) {
												CHM.showException(4118, e,
													2, "DS3270");
											}
										}
										m_bPrtOut = false;
										m_i3270Stat = 36;
										break;
									case 4: /* unbind message */
										DoUnbind(iReturnAr);
										m_i3270Stat = 36;
										break;
									case 1: /* SCS data */
										m_bPrtOut = true;
										m_i3270Stat = 37;
										break;

									default:
										CHM.showException(4041, null,
											m_sHeader[0], "DS3270");
										m_i3270Stat = 36;
								}
							}
							break;
						case 3: /* SSCP messages received */
							if (byTnData == 0x15) { /* NL detected */
								m_iCurPos = ((m_iCurPos / icola) + 1) * icola;
							}
							else {
								m_iChar[m_iCurPos] = byTnData;
								m_iAttr[m_iCurPos] = 0;
								if (ichangeb > m_iCurPos) { /* update
																 * changedarea */
									ichangeb = m_iCurPos;
								}
								m_iCurPos++;
								if (ichangee < m_iCurPos) {
									ichangee = m_iCurPos;
								}
							}
							m_iPosSscp = m_iCurPos;

							if (m_iCurPos >= m_iScreenSize) { /* screen pos
																		 * reached */
								m_iCurPos = 0;
							}

							icursora = m_iCurPos;
							break;
						case 4: /* collecting bind image */
							m_sSave3270[m_iSfLen1] = byTnData;
							if (m_iSfLen1 < 254) {
								m_iSfLen1++;
							}
							switch (m_iSfLen1) {
								case 15: /* LU type */
									m_byLuType = byTnData;
									if (m_bPrinter) {
										if (byTnData == 2) {
											CHM.showException(4010, null, byTnData, "DS3270");
										}
										break;
									}
									if (byTnData != 2) {
										CHM.showException(4011, null, byTnData, "DS3270");
									}
									break;
								case 16:
									if ((byTnData & 0x80) == 128 || m_bPrinter) {
										break;
									}
									CHM.showException(4070, null, byTnData, "DS3270");
									break;
								case 25: /* screen sizes */
									if (m_byLuType == 0 && (byTnData == 16 || byTnData == 17)) {
										CHM.showException(4012, null, byTnData, "DS3270");
									}
									m_iColDef = 80;
									m_iRowDef = 24;
									m_iColAlt = 80;
									m_iRowAlt = 24;
									switch (byTnData & 0x7f) {
										case 3:
											m_iRowAlt = m_iRowSet;
											m_iColAlt = m_iColSet;
											break;
										case 63:
										case 127:
											m_iRowDef = m_sSave3270[20] & 0xff;
											m_iColDef = m_sSave3270[21] & 0xff;
											m_iRowAlt = m_sSave3270[22] & 0xff;
											m_iColAlt = m_sSave3270[23] & 0xff;
											break;
										case 126:
											m_iRowDef = m_sSave3270[20] & 0xff;
											m_iColDef = m_sSave3270[21] & 0xff;
											m_iRowAlt = m_iRowDef;
											m_iColAlt = m_iColDef;
											break;
										default:
											break;
									}
									EstablishBind(iReturnAr);
									break;
								default:
									break;
							}
							if (m_iSfLen1 >= 28) { /* LU names and user data */
								int iActPos = m_iSfLen1 - 28;
								if (iActPos == 0) {
									m_iLuName = byTnData & 0xff;
									m_caLuName = new char[m_iLuName];
									m_iUserData = 0;
									m_iUserReqCorr = 0;
									m_iOwnLuName = 0;
									m_caOwnLuName = null;
									break;
								}
								if (iActPos <= m_iLuName) {
									m_caLuName[iActPos - 1] = (char) byTnData;
									m_soul.paneSess.m_update_statusbar();
									break;
								}
								iActPos -= m_iLuName + 1;
								if (iActPos == 0) {
									m_iUserData = byTnData & 0xff;
									break;
								}
								if (iActPos <= m_iUserData) {
									break;
								}
								iActPos -= m_iUserData + 1;
								if (iActPos == 0) {
									m_iUserReqCorr = byTnData & 0xff;
									break;
								}
								if (iActPos <= m_iUserReqCorr) {
									break;
								}
								iActPos -= m_iUserReqCorr + 1;
								if (iActPos == 0) {
									m_iOwnLuName = byTnData & 0xff;
									m_caOwnLuName = new char[m_iOwnLuName];
									break;
								}
								if (iActPos <= m_iOwnLuName) {
									m_caOwnLuName[iActPos - 1] = (char) byTnData;
									m_soul.paneSess.m_update_statusbar();
								}
							}
							break;
						case 5:
							m_bySave = byTnData;
							if (bEorReceived) {
								bEorReceived = false;
							}
							if ( m_bo_ForceModel3_reminder) {
								iReturnAr[0] |= SetViewSize(43,80);
								m_bo_ForceModel3_reminder = false;
							}
							switch (m_bySave) {
								case (byte) 0xf5:  /* Erase/write */
								case (byte) 0xf1:
								case (byte) 0x7e:
								case (byte) 0x0d:
								case (byte) 0x01:
								case (byte) 0x05:
									m_bPrtOut = true;
									m_bScreenUpdate = true;
									m_i3270Stat = 6;
									ResetRetryState();
									CheckSF();
									break;
								case (byte) 0xf6:
								case (byte) 0x06: /* read modified */
									if (m_bReadRetryState) {
										m_bReadRetry = true;
									}
								case (byte) 0x6e:
								case (byte) 0xf2:
								case (byte) 0x02: /* read buffer */
									m_iReply = m_bySave & 255;
									m_i3270Stat = 35;
									CheckSF();
									continue;
								case (byte) 0x0f:
								case (byte) 0x6f: /* erase all unprotected */
									sub_erase_unprotected_to_addr(0, 0, true);
									byKeyBoard &= ~2; /* alarm off */
									m_byAid = 0x60;
									ResetRetryState();
									m_i3270Stat = 35;
									CheckSF();
									continue;
								case (byte) 0xf3:
								case (byte) 0x11:
									if (m_iSfLen2 > 0) {
										CHM.showException(4125, null, m_iSfLen2, "DS3270");
									}
									ResetRetryState();
									m_i3270Stat = 7; /* Write Structured Field */
									continue;
								case (byte) 0x00:
									/* if the printer is to be simulated send a
															 * BIND */
									if (!m_bTN3270E) {
										if (m_byLuType == 3) {
											DoUnbind(iReturnAr);
											SimulateBind((byte) 1, iReturnAr); /* bind ->
													  * LU type 1 */
											m_bHobcomPrt = true;
										}
										m_i3270Stat = 37;
										m_bPrtOut = true;
										continue;
									}
								default:
									CHM.showException(4023, null,
										m_bySave, "DS3270");
									if (m_bTN3270E) {
										if (m_sHeader[2] != 0) { /* ignore pure
																		 * header */
											SendSense(true, (byte) 0);
										}
									}
									m_i3270Stat = 36; /* skip to end of record */
									break;
							}
							CheckSF();
							break;
						case 6: /* WCC */
							int iColTest = m_iColDef;
							int iRowTest = m_iRowDef;
							switch (m_bySave) {
								case -15:
								case 0x01: /* write */
									m_bySave = -1;
									break;
								case 0x0d:
								case 0x7e: /* erase write alternate */
									iColTest = m_iColAlt;
									iRowTest = m_iRowAlt;
								case -11:
								case 0x05: /* erase write */
									iReturnAr[0] |= SetViewSize(iRowTest, iColTest);
									ClearScreen();
									if ((byTnData & 0x40) != 0) {
										m_iReplyMode = 0;
									}
									byKeyBoard &= ~4;
									m_bColor7a = false;
									m_iAttrib = 0;
									if (m_Graphic != null) {
										GraphicInform(m_bySave, m_iSfLen2);
									}
									m_bySave = -2;
								default:
									break;
							}

							m_iCurPos = icursora; /* set write address to
														 * cursor position */
							m_bySave &= byTnData;
							if ((m_bySave & 1) != 0) {
								/* reset modified data tags */
								for (iOffset = 0; iOffset < m_iScreenSize; iOffset++) {
									if ((m_iAttr[iOffset] & 0xc0000000) != 0) {
										m_iChar[iOffset] &= 0xfe;
									}
								}
							}
							if ((m_bySave & 2) != 0) {
								byKeyBoard &= ~2; /* restoring alarm */
								m_byAid = 0x60;
							}

							m_iAttrib = 0; /* reset actual attribute (default) */
							m_bCommand = true;
							m_i3270Stat = 0;

							if ((m_bySave & 4) != 0) {
								iReturnAr[1] = 1;
							}
							if (m_bPrinter && (m_bySave & 8) != 0) { /* start print */
								m_bPrtStart = true;
								m_iWcc = m_bySave;
							}

							CheckSF();
							break;
						case 7: /* structured field received */
							m_iSfLen1 = (byTnData & 255) << 8;
							m_i3270Stat = 8;
							break;
						case 8: /* structured field length complete */
							m_iSfLen1 = m_iSfLen1 | (byTnData & 255);
							m_i3270Stat = 9;
							break;
						case 9: /* command of structured field byTnData */
							switch (byTnData) {
								case 3: /* erase/reset */
									m_i3270Stat = 14;
									break;
								case 15:
								case 16:
								case 17:
									if (m_iSfLen1 < 3) {
										CHM
												.showException(4021, null,
													byTnData, "DS3270");
										m_i3270Stat = 7;
										break;
									}
									m_iSfLen2 = 3 - m_iSfLen1;
									m_sSave3270 = new byte[m_iSfLen1];
									m_sSave3270[0] = (byte) (m_iSfLen1 >> 8);
									m_sSave3270[1] = (byte) m_iSfLen1;
									m_sSave3270[2] = byTnData;
									if (m_iSfLen1 == 3) {
										sf_Graphic(m_sSave3270, iReturnAr);
										m_i3270Stat = 7;
									}
									else {
										m_i3270Stat = 20;
									}
									break;
								case -48: /* file transfer */
									if (m_iSfLen1 < 3) {
										CHM
												.showException(4021, null,
													byTnData, "DS3270");
										m_i3270Stat = 7;
										break;
									}
									m_iSfLen2 = 3 - m_iSfLen1;
									m_sSave3270 = new byte[m_iSfLen1];
									m_sSave3270[0] = (byte) (m_iSfLen1 >> 8);
									m_sSave3270[1] = (byte) m_iSfLen1;
									m_sSave3270[2] = byTnData;

									if (m_iSfLen1 == 3) {
										sf_Filetransfer(m_sSave3270);
										m_i3270Stat = 7;
									}
									else {
										m_i3270Stat = 38;
									}
									break;
								case 6:
									CHM.showException(4019, null, byTnData,
										"DS3270");
									m_iSfLen1 -= 3;
									m_i3270Stat = 21;
									break;
								case 12: /* Create Partition */
									if (m_iSfLen1 < 3) {
										CHM
												.showException(4021, null,
													byTnData, "DS3270");
										m_i3270Stat = 7;
										break;
									}
									if (m_iSfLen1 == 3) {
										sf_CreatePartition(null, iReturnAr);
										m_i3270Stat = 7;
									}
									else {
										m_iSfLen2 = 3 - m_iSfLen1;
										m_sSave3270 = new byte[m_iSfLen1 - 3];
										m_i3270Stat = 19;
									}
									break;
								case 64:
									m_iSfLen2 = m_iSfLen1 - 2;
									m_i3270Stat = 15;
									break;
								case 9: /* set reply mode */
									if (m_iSfLen1 == 0) {
										m_iSfLen1 = 5;
									}
									if (m_iSfLen1 < 4) {
										CHM.showException(4026, null,
											m_iSfLen1, "DS3270");
										m_i3270Stat = 7;
										break;
									}
									m_iSfLen2 = 3 - m_iSfLen1;
									m_sSave3270 = new byte[m_iSfLen1 - 3];
									m_i3270Stat = 16;
									break;
								case 1: /* read partition */
									m_i3270Stat = 10;
									break;
								default:
									CHM
											.showException(4020, null, byTnData,
												"DS3270");
									m_iSfLen1 -= 3;
									m_i3270Stat = 21;
									break;
							}
							break;
						case 10:
							m_i3270Stat = 11;
							break;
						case 11:
							if (byTnData == 2) { /* query */
								m_bReplyReadPart = true;
								m_iReplyId = 0x180ff;
								m_i3270Stat = 7;
							}
							else if (byTnData == 3) { /* query list */
								m_i3270Stat = 12;
							}
							else {
								CHM.showException(4029, null, byTnData,
									"DS3270");
								m_i3270Stat = 7;
							}
							break;
						case 12:
							m_iReplyId = 0;
							switch (byTnData & 0xc0) {
								case 64: /* all */
									m_iReplyId = 0x180ff;
									break;
								case 0x40 | 0x80:
								case 0x80:
									m_iReplyId = -1;
									break;
							}
							m_iSfLen1 -= 6;
							if (m_iSfLen1 <= 0) {
								m_bReplyReadPart = true;
								m_i3270Stat = 7;
							}
							else {
								m_i3270Stat = 13;
							}
							break;
						case 13: /* requested query replies */
							switch (byTnData) {
								case -128:
									m_iReplyId |= 0x40;
									break;
								case -127:
									m_iReplyId |= 8;
									break;
								case -124:
									m_iReplyId |= 0x80;
									break;
								case -123:
									m_iReplyId |= 4;
									break;
								case -122:
									m_iReplyId |= 1;
									break;
								case -121:
									m_iReplyId |= 2;
									break;
								case -120:
									m_iReplyId |= 0x20;
									break;
								case -107:
									m_iReplyId |= 0x8000;
									break;
								case -103:
									m_iReplyId |= 0x10000;
									break;
								case -97:
									if (m_bPrinter) {
										m_iReplyId |= 0x20000;
									}
									break;
								case -90:
									m_iReplyId |= 0x10;
									break;
								case -88:
									m_iReplyId |= 0x100;
									break;
								case -80:
									m_iReplyId |= 0x200;
									break;
								case -79:
									m_iReplyId |= 0x400;
									break;
								case -78:
									m_iReplyId |= 0x800;
									break;
								case -77:
									m_iReplyId |= 0x1000;
									break;
								case -76:
									m_iReplyId |= 0x2000;
									break;
								case -74:
									m_iReplyId |= 0x4000;
									break;
								default:
									break;
							}
							m_iSfLen1--;
							if (m_iSfLen1 == 0) {
								m_bReplyReadPart = true;
								m_i3270Stat = 7;
							}
							break;
						case 14: /* erase/reset */
							int iCol, iRow;
							if ((byTnData & 128) == 0) { /* set default
															  * position-view-size */
								iCol = m_iColDef;
								iRow = m_iRowDef;
							}
							else { /* set alternate position-view-size */
								iCol = m_iColAlt;
								iRow = m_iRowAlt;
							}
							iReturnAr[0] |= SetViewSize(iRow, iCol);
							ClearScreen();
							m_iReplyMode = 0;
							m_bColor7a = false;

							if (m_iSfLen1 != 4) {
								CHM.showException(4027, null, m_iSfLen1,
									"DS3270");
							}
							if (m_Graphic != null) {
								GraphicInform((byte) 3, 1);
							}
							m_i3270Stat = 7;
							break;
						case 15:
							if (m_iSfLen2 > 0) {
								m_iSfLen2--;
							}
							if (m_iSfLen2 == 0) {
								CHM.showException(4028, null, m_iSfLen2,
									"DS3270");
							}
							m_i3270Stat = 5;
							break;
						case 16: /* reply mode data */
							m_sSave3270[m_sSave3270.length + m_iSfLen2++] = byTnData;
							if (m_iSfLen2 == 0) {
								if (m_sSave3270[0] != 0) {
									CHM.showException(4030, null,
										m_sSave3270[0], "DS3270");
								}

								m_iReplyMode = 0;
								if (m_sSave3270[1] != 0) {
									m_iReplyMode = 0xC0000000;
									if (m_sSave3270[1] == 1) ;
									else if (m_sSave3270[1] == 2) {
										for (iOffset = 2; iOffset < m_sSave3270.length; iOffset++) {
											switch (m_sSave3270[iOffset]) {
												case 'F':
													m_iReplyMode |= 0x200000;
													break;
												case 'A':
													m_iReplyMode |= (7 << 4);
													break;
												case 'B':
													m_iReplyMode |= (7 << 0);
													break;
												default:
													CHM.showException(4031, null,
														m_sSave3270[iOffset],
														"DS3270");
											}
										}
									}
									else {
										CHM.showException(4032, null,
											m_sSave3270[1], "DS3270");
									}
								}
								m_sSave3270 = null;
								m_i3270Stat = 7;
							}
							break;
						case 17: /* SBA address, first byte */
							m_bySave = byTnData;
							CheckSF();
							m_i3270Stat = 18;
							break;
						case 18:
							m_iCurPos = (m_bySave & 255) << 8
									| (byTnData & 255);
							if ((m_bySave & 192) != 0) {
								m_iCurPos = (m_bySave & 63) << 6
										| (byTnData & 63);
							}

							if (m_iCurPos >= m_iScreenSize) {
								CHM.showException(4024, null, m_iCurPos,
										"DS3270");
								if (m_bTN3270E) {
									if (m_sHeader[2] != 0) { /* ignore pure header */
										SendSense(true, (byte) 2);
									}
								}
								m_i3270Stat = 36;
								break;
							}
							m_i3270Stat = 0;
							CheckSF();
							break;
						case 19: /* loading partititions */
							m_sSave3270[m_sSave3270.length + m_iSfLen2++] = byTnData;
							if (m_iSfLen2 >= 0) {
								sf_CreatePartition(m_sSave3270, iReturnAr);
								m_sSave3270 = null;
								m_i3270Stat = 7;
							}
							break;
						case 20: /* loading graphic structured fields */
							m_sSave3270[m_sSave3270.length + m_iSfLen2++] = byTnData;
							if (m_iSfLen2 >= 0) {
								if (m_sSave3270[3] == -123) {
									sf_BEoF(m_sSave3270);
								}
								else {
									sf_Graphic(m_sSave3270, iReturnAr);
								}
								m_sSave3270 = null;
								m_i3270Stat = 7;
							}
							break;
						case 21: /* skip unknown structured fields */
							m_iSfLen1--;
							if (m_iSfLen1 <= 0) {
								m_i3270Stat = 7;
							}
							break;
						case 22: /* field attribute at buffer address */
							m_iChar[m_iCurPos] = byTnData;
							m_iAttr[m_iCurPos] = 0xc0000000;
							m_iCurPos = NextPos(m_iCurPos);
							m_i3270Stat = 0;
							CheckSF();
							break;
						case 23: /* first byte of set attribute */
							m_bySave = byTnData;
							m_i3270Stat = 24;
							CheckSF();
							break;
						case 24: /* second byte of set attribute */
							if (m_bySave == 0x00) {
								if (byTnData != 0) {
									CHM
											.showException(4126, null,
												byTnData, "DS3270");
								}
								m_iAttrib = 0;
							}
							else {
								m_iAttrib = CheckAttrib(m_iAttrib, m_bySave, byTnData, false);
							}
							m_i3270Stat = 0;
							CheckSF();
							break;
						case 25: /* RA address, first byte */
							m_bySave = byTnData;
							m_i3270Stat = 26;
							CheckSF();
							break;
						case 26:
							m_iSave1 = ((m_bySave & 255) << 8) |
									(byTnData & 255);
							if ((m_bySave & 192) != 0) {
								m_iSave1 = ((m_bySave & 63) << 6) |
										(byTnData & 63);
							}

							m_i3270Stat = 27;
							CheckSF();
							break;
						case 27: /* RA character */
							if (byTnData == 8) { /* GE */
								m_i3270Stat = 28;
								if (m_iSfLen2 > 0) {
									m_iSfLen2--;
									if (m_iSfLen2 == 0) {
										CHM
										.showException(4038, null,
											m_iSfLen2, "DS3270");
									}
								}
							}
							else {
								if (m_iSave1 >= m_iScreenSize) {
									CHM
											.showException(4039, null,
												m_iSave1, "DS3270");
									m_iSave1 = 0;
								}
								do {
									m_iChar[m_iCurPos] = byTnData;
									m_iAttr[m_iCurPos] = m_iAttrib;
									m_iCurPos = NextPos(m_iCurPos);
								} while (m_iCurPos != m_iSave1);

								m_i3270Stat = 0;
								CheckSF();
							}
							break;
						case 28: /* RA character after GE */
							if (m_iSave1 >= m_iScreenSize) {
								CHM.showException(4040, null, m_iSave1,
									"DS3270");
								m_iSave1 = 0;
							}
							do {
								m_iChar[m_iCurPos] = byTnData;
								m_iAttr[m_iCurPos] = m_iAttrib | 0x00000008;
								m_iCurPos = NextPos(m_iCurPos);
							} while (m_iCurPos != m_iSave1);

							m_i3270Stat = 0;
							CheckSF();
							break;
						case 29: /* number of attribute pairs */
							m_iSave1 = 2 * byTnData;
							if (m_iSave1 == 0) {
								if (m_bySave == 0x29) { /* SFE */
									m_iChar[m_iCurPos] = 0;
									m_iAttr[m_iCurPos] = 0xc0000000;
								}
								m_iCurPos = NextPos(m_iCurPos);
								m_i3270Stat = 0;
							}
							else {
								m_iSave2 = 0;
								m_sSave3270 = new byte[m_iSave1];
								m_i3270Stat = 30;
							}
							if (m_iSfLen2 > 0) {
								m_iSfLen2--;
								if (m_iSfLen2 == 0) {
									if (m_i3270Stat != 0) {
										CHM
												.showException(4127, null,
													m_i3270Stat, "DS3270");
									}
									m_i3270Stat = 7;
								}
							}
							break;
						case 30: /* loading attribute pairs */
							m_sSave3270[m_iSave2++] = byTnData;
							if (m_iSave2 == m_iSave1) {
								if (m_bySave == 0x29) { /* SFE */
									m_iChar[m_iCurPos] = 0;
									m_iAttr[m_iCurPos] = 0xc0000000;
								}

								for (iOffset = 0; iOffset < m_iSave1; iOffset = iOffset + 2) {
									if (m_sSave3270[iOffset] == (byte) 0xc0) { /* field attribute */
										m_iChar[m_iCurPos] = m_sSave3270[iOffset + 1] & 0x003d;
									}
									else {
										m_iAttr[m_iCurPos] = CheckAttrib(m_iAttr[m_iCurPos],
														m_sSave3270[iOffset],
														m_sSave3270[iOffset + 1],
														true);
									}
								} /* for */

								m_iCurPos = NextPos(m_iCurPos);
								m_sSave3270 = null;
								m_i3270Stat = 0;
							}
							CheckSF();
							break;
						case 31: /* EUA address, first byte */
							m_bySave = byTnData;
							m_i3270Stat = 32;
							CheckSF();
							break;
						case 32: /* erase unprotected up to address */
							m_iSave1 = m_iCurPos;
							m_iCurPos = (m_bySave & 255) << 8
									| (byTnData & 255);
							if ((m_bySave & 192) != 0) {
								m_iCurPos = (m_bySave & 63) << 6
										| (byTnData & 63);
							}
							if (m_iCurPos >= m_iScreenSize) {
								CHM.showException(4025, null, m_iCurPos,
										"DS3270");
								if (m_bTN3270E) {
									if (m_sHeader[2] != 0) { /* ignore pure header */
										SendSense(true, (byte) 2);
									}
								}
								m_i3270Stat = 36;
								break;
							}
							sub_erase_unprotected_to_addr(m_iSave1, m_iCurPos, false);
							m_i3270Stat = 0;
							CheckSF();
							break;
						case 33: /* character after GE */
							m_iChar[m_iCurPos] = byTnData;
							m_iAttr[m_iCurPos] = m_iAttrib | 0x00000008;
							m_iCurPos = NextPos(m_iCurPos);
							m_i3270Stat = 0;
							CheckSF();
							break;
						case 34: /* passthru */
							bEorReceived = true;
							m_bConnected = true;
							switch (byTnData) {
								case 8:
									if (icursora == 0) {
										icursora = m_iScreenSize;
									}
									icursora--;
									break;

								case 13:
									icursora = (icursora / icola) * icola;
									break;

								case 10:
									icursora = ((icursora / icola) + 1) * icola;
									break;

								default:
									m_iChar[icursora] = m_byUtoE[byTnData & 255];
									m_iAttr[icursora] = 0;
									icursora++;
							}

							if (icursora >= m_iScreenSize) {
								for (i = 0; i < m_iScreenSize - icola; i++) {
									m_iChar[i] = m_iChar[i + icola];
									m_iAttr[i] = m_iAttr[i + icola];
								}
								for (i = m_iScreenSize - icola; i < m_iScreenSize; i++) {
									m_iChar[i] = 0;
									m_iAttr[i] = 0;
								}
								icursora = icursora - icola;
							}
							break;
						case 35: /* data after read command */
							CHM.showException(4123, null, iIndex, "DS3270");
							if (m_bTN3270E) {
								if (m_sHeader[2] != 0) { /* ignore pure header */
									SendSense(true, (byte) 2);
								}
							}
							break;
						case 37: /* printer data */
							if (m_iPrtLen >= 6144) {
								int iSaveWcc = m_iWcc;
								boolean bSavePrtStart = m_bPrtStart;
								PrinterInform();
								m_iWcc = iSaveWcc;
								m_bPrtStart = bSavePrtStart;
							}

							if (m_byPrint == null) {
								m_byPrint = new byte[6144];
								m_iPrtLen = 0;
							}
							m_byPrint[m_iPrtLen++] = byTnData;
							break;
						case 38: /* loading file transfer structured field */
							m_sSave3270[m_sSave3270.length + m_iSfLen2++] = byTnData;
							if (m_iSfLen2 >= 0) {
								sf_Filetransfer(m_sSave3270);
								m_sSave3270 = null;
								m_i3270Stat = 7;
							}
							break;
						case 39: /* Formatting NVT message   */
							if (m_sNVTMsg == null) {
								m_sNVTMsg = new StringBuffer();
							}
							if (byTnData < 0x20) {
								byTnData = 0x20;
							} /* replace control characters */
							m_sNVTMsg.append((char) byTnData);
							break;
						case 36: /* ignore data until end of record */
						default:
							break;
					}
				}
				else {
					if (byTnData != 5) {
						m_bCommand = true;
					}

					switch (byTnData) { /* 3270 order */
						case 0x3c: /* RA */
							m_i3270Stat = 25;
							break;
						case 0x11: /* SBA */
							m_i3270Stat = 17;
							break;
						case 0x12: /* EUA */
							m_i3270Stat = 31;
							break;
						case 0x13: /* set cursor position */
							icursora = m_iCurPos;
							break;
						case 0x15: /* new line */
							if (!m_bPrinter) {
								if (!m_bNL) {
									m_iChar[m_iCurPos] = 0x40;
									m_iAttr[m_iCurPos] = m_iAttrib;
									m_bCommand = false;
									m_iCurPos = NextPos(m_iCurPos);
								}
								else {
									i = m_iCurPos;
									m_iCurPos = ((m_iCurPos / icola) + 1) * icola;
									for (; i < m_iCurPos; i++) {
										m_iChar[i] = 0;
										m_iAttr[i] = 0;
									}

									if (m_iCurPos == m_iScreenSize) {
										m_iCurPos = 0;
									}
								}
							}
							else {
								m_iChar[m_iCurPos] = byTnData;
								m_iAttr[m_iCurPos] = m_iAttrib;
								m_iCurPos = NextPos(m_iCurPos);
							}
							m_bCommand = false;
							break;
						case 0x1d: /* SF */
							m_i3270Stat = 22;
							break;
						case 0x2c: /* MF */
							if ((m_iAttr[m_iCurPos] & 0xc0000000) == 0) { /* at adress not a fa */
								CHM.showException(4033, null, m_iCurPos, "DS3270");
							}
						case 0x29: /* SFE selective field erase */
							m_bySave = byTnData;
							m_i3270Stat = 29; /* select header attribut pairs */
							break;
						case 0x28: /* set attribut idx addr */
							m_i3270Stat = 23;
							break;
						case 0x08: /* GE */
							m_i3270Stat = 33;
							break;
						case 0x05: /* PT */
							boolean bClear = false;
							if (!m_bCommand) {
								bClear = true;
							}
							while (true) {
								iOffset = m_iCurPos;
								m_iCurPos++;
								if ((m_iAttr[iOffset] & 0xc0000000) != 0) {
									if ((m_iChar[iOffset] & 0x20) == 0) {
										break; /* unprotected field reached */
									}
									bClear = false;
								}
								else if (bClear) {
									m_iChar[iOffset] = 0;
									m_iAttr[iOffset] = 0;
									if (ichangeb > iOffset) { /* update changedarea */
										ichangeb = iOffset;
									}
									if (ichangee < m_iCurPos) {
										ichangee = m_iCurPos;
									}
								} /* set unprotected to 0 if executed after new-line */

								if (m_iCurPos >= m_iScreenSize) {
									bClear = false;
									m_bCommand = false;
									break;
								}
							}
							if (m_iCurPos >= m_iScreenSize) { /* screenpos reached */
								m_iCurPos = 0;
							}
							break;
						default:
							m_iChar[m_iCurPos] = byTnData;
							m_iAttr[m_iCurPos] = m_iAttrib;
							m_bCommand = false;
							m_iCurPos = NextPos(m_iCurPos);
							break; /* if error process data */
					}

					if (m_iSfLen2 > 0) {
						m_iSfLen2--;
						if (m_iSfLen2 == 0) {
							if (m_i3270Stat != 0) {
								CHM.showException(4129, null, m_i3270Stat,
									"DS3270");
							}
							m_i3270Stat = 7;
						}
					}
				}
			}

			if (m_iSendLen > 0) {
				SendTcpData(true, false);
			}

			if (m_bFtData != null) {
				SendFtData(); /* send transfer data (collected during
															 * procstream) */
			}

			if (m_bColor7a != m_bColor7b) {
				ichangeb = 0; /* forces redraw */
				ichangee = m_iScreenSize;
			}
			while (ichangee < m_iScreenSize && (m_iAttr[ichangee] & 0xc0000000) == 0) {
				ichangee++;
			}
			if (ichangee == m_iScreenSize) {
				ichangeb = 0;
			}

			if (m_bScreenUpdate) {
				ichangeb = 0;
				ichangee = m_iScreenSize;
			}

			iReturnAr[2] = ichangeb; /* changed area */
			iReturnAr[3] = ichangee;

			iReturnAr[4] = icursora;
			ichangeb = m_iScreenSize;
			ichangee = 0;
			if (byKeyBoardSave != byKeyBoard) {
				iReturnAr[6] = 1;
				iReturnAr[7] = 1;
			}

			if (m_bMetafileChanged) { /* metafile changed */
				iReturnAr[8] |= 1;
			}

			m_bMetafileChanged = false;
		}
		catch (Exception e) {
			CHM.showException(4110, e, 0, "DS3270");
		}

		if (m_iFtStatus == 2) {
			bEorReceived = false;
		}

		if (m_bPrinter) {
			iReturnAr[6] = 1;
		}

		if (!bEorReceived) {
			if (m_iReturnAr == null) {
				m_iReturnAr = new int[21];
			}
			m_iReturnAr[0] |= iReturnAr[0];
			m_iReturnAr[1] |= iReturnAr[1];
			m_iReturnAr[2] = Math.min(m_iReturnAr[2], iReturnAr[2]);
			m_iReturnAr[3] = Math.max(m_iReturnAr[3], iReturnAr[3]);
			m_iReturnAr[6] |= iReturnAr[6];
			m_iReturnAr[7] |= iReturnAr[7];
			m_iReturnAr[8] |= iReturnAr[8];
			Arrays.fill(iReturnAr, 0);
			iReturnAr[0] = 8;
			iReturnAr[6] |= m_iReturnAr[6];
			iReturnAr[4] |= 0xffffffff;
		}
		else {
			if (m_iReturnAr != null) {
				iReturnAr[0] |= m_iReturnAr[0];
				iReturnAr[1] |= m_iReturnAr[1];
				iReturnAr[2] = Math.min(m_iReturnAr[2], iReturnAr[2]);
				iReturnAr[3] = Math.max(m_iReturnAr[3], iReturnAr[3]);
				iReturnAr[6] |= m_iReturnAr[6];
				iReturnAr[7] |= m_iReturnAr[7];
				iReturnAr[8] |= m_iReturnAr[8];
				m_iReturnAr = null;
			}

			if (m_bo_ForceModel3) {
				if ( m_ForceModel3() != false )
				iReturnAr[0] = 1;
			}
		}
		iReturnAr[5] = -1;
		if (bNOP && ipLen <= 3) {
			iReturnAr[2] = 0;
			iReturnAr[3] = 0;
			iReturnAr[6] = 0;
		}

		if (!m_bConnEstabl && m_bConnected) {
			m_bConnEstabl = true;
			iReturnAr[9] = -1;
			iReturnAr[6] = 1;
			m_bo_ForceModel3_reminder = false;
		}

		if (bDisconnect) {
			iReturnAr[9] = iReason;
		}
		return iReturnAr;
	}

    // query reply structures
    private static final byte[] byQNull = {0, 4, -127, -1, -1};
    private static final byte[] byQColorOrg = { // Org 8 => all supported
            0, 22, -127, -122, 0, 8, 0, -12, -15, -15, -14, -14, -13, -13,
            -12, -12, -11, -11, -10, -10, -9, -9
    };
    private static final byte[] byQHighlight = {0, 13, -127, -121,
            4, 0, -16, -15, -15, -14, -14, -12, -12 };
    // Character set input
    private static final byte[] byQCharSet = { // 27
            0, 27, -127, -123, -126, 0, 9, 16, 0, 0, 0, 0, 7, 0, 0, 0, -35,
            -35, -35, -35, 1, 0, -15, 3, -61, 1, 54
    };

    /* Implicit partition reply */
    private static final byte[] byQImpPart = {
            0, 17, -127, -90, 0, 0, 11, 1, 0, 0, -35, 0, -35, 0, -35, 0,
            -35
    };
    // Query Reply Modes
    private static final byte[] byQReplyMode = {0, 7, -127, -120, 0, 1, 2 };
    // Query Reply Summary
    private static final byte[] byQSummary = {0, 21, -127, -128, -122, -121,
            -123, -127, -90, -120, -128, -103, -124, -88, -80, -79, -78, -77,
            -76, -74, -107
    };

    private static final byte[] byQAlphaPart = {
            0, 8, -127, -124, 0, -35, -35, 4 };

    private static final byte[] byQTransp = {0, 9,
            -127, -88, 2, 0, -16, -1, -1, -1, -1 };
    private static final byte[] byQSegment = {0, 21,
            -127, -80, 0, 2, 0, 0, 0, -4, 0, 5, 2, 0, 0, 0, 5, 2, 4, -128, 0 };
    private static final byte[] byQProc = {0, 21,
            -127, -79, 0, 1, 0, 0, 0, -4, 0, 6, 64, 6, 64,
            6, 1, -1, -1, -1, -1, -1, -1, -16 };
    private static final byte[] byQLineType = {0,
            24, -127, -78, 0, 9, 0, 7, 1, 1, 2, 2, 3, 3, 4,
            4, 5, 5, 6, 6, 7, 7, 8, 8 };

    private static final byte[] byQDDM = {0, 12, -127, -107,
            0, 0, -35, -35, -35, -35, 1, 1 };
    private static final byte[] byAuxDev = {
            0, 6, -127, -103, 0, 0 };
    // BEOF (BeginEndOfFile)
    private static final byte[] byBEoF = {
            0, 6, -127, -97, 0, 0 };

    // ( end tn3270 definitions )

    // erase unprotected to address
    private void sub_erase_unprotected_to_addr(int start, int end, boolean creset) {
        m_bScreenUpdate = true;
        int i2 = start;
        if (creset) icursora = 0;
        // Search backwards from start, wrapping past position 0, for the field attribute that owns
        // start. The search gives up once it is back at start.
        do {                                                    // goto field start
            if ((m_iAttr[i2] & 0xc0000000) != 0) {
                int i = start;
                boolean bcursor = creset;
                // Walk forward to end, tracking the current field in i2. Only cells of fields
                // whose attribute byte has 0x20 clear are erased. If start equals end, the whole
                // screen is walked.
                do {
                    if ((m_iAttr[i] & 0xc0000000) != 0) {
                        i2 = i;
                        // With creset, the modified bit (0x01) of each erasable field's attribute
                        // is cleared, so read modified will not report that field.
                        if ((creset) && ((m_iChar[i2] & 0x20) == 0)) {
                            m_iChar[i] &= 0xfe;
                        }
                    } else if ((m_iChar[i2] & 0x20) == 0) {
                        // With creset, the cursor goes to the first erased position.
                        if (bcursor) {
                            icursora = i;
                            bcursor = false;
                        }
                        m_iChar[i] = 0;
                        m_iAttr[i] = 0;
                        if (ichangeb > i) ichangeb = i;
                        if (ichangee < i + 1) ichangee = i + 1;
                    }
                    i++;
                    if (i >= m_iScreenSize) {
                        i = 0;
                    }
                } while (i != end);                             // end of field
                return;
            }
            if (i2 == 0)
                i2 = m_iScreenSize;
        } while (--i2 != start);
        // no field attribute found - clear everything up to the address
        int i = start;
        do {
            m_iChar[i] = 0;
            m_iAttr[i] = 0;
            i++;
            if (i >= m_iScreenSize) {
                i = 0;
            }
        } while (i != end);
        // A range that wraps past the end marks the whole screen as changed.
        if (end > start) {
            if (ichangeb > start) ichangeb = start;
            if (ichangee < end) ichangee = end;
        } else {
            ichangeb = 0;
            ichangee = m_iScreenSize;
        }
    }

    private void get_address(final int i_position) {
        if (i_position <= 0xfff) {
            // Positions up to 0xfff go out as two 6-bit halves mapped through byAdrCode. For
            // example, 1919 uses entries 29 and 63.
            m_sTcpSend[m_iSendLen++] = byAdrCode[i_position >> 6 & 0x3f];
            m_sTcpSend[m_iSendLen++] = byAdrCode[i_position & 0x3f];
        } else {
            byte byl_addr[] = new byte[2];
            byl_addr[0] = (byte) ((i_position & 0xff00) >> 8);
            byl_addr[1] = (byte) (i_position & 0xff);
            m_sTcpSend[m_iSendLen++] = byl_addr[0];
            // A 0xff byte is doubled so telnet does not read it as IAC.
            if (byl_addr[0] == (byte) 0xff) m_sTcpSend[m_iSendLen++] = (byte) 0xff;
            m_sTcpSend[m_iSendLen++] = byl_addr[1];
            if (byl_addr[1] == (byte) 0xff) m_sTcpSend[m_iSendLen++] = (byte) 0xff;
        }
    }

    private void sendreadmod(final boolean bAll) {
        /*
			imode 0 - first scan of the buffer
			imode 1 - no field attribute found, send all characters
			imode 2 - unmodified field, skip its characters
			imode 3 - send characters of a modified field
			imode 4 - send up to the next field attribute
			imode 5 - send the aid only
         */
        int imode = 0;
        int iattrold_u = 0;
        CreateInbound(6144);
        m_sTcpSend[m_iSendLen++] = m_byAid;
        if (!bAll) {
            // Without bAll, these aid values send the aid byte alone, with no cursor address or
            // data.
            if ((m_byAid >= 107) && (m_byAid <= 110)) imode = 5;	   // aid only
        }
        // buffer address of the cursor
        if (imode < 5) get_address(icursora);
        int i = 0;
        int ix = 0;
        // The loop runs in passes. Pass 0 scans for field attributes; characters ahead of the
        // first one are not sent. If a pass ends with no attribute found, pass 1 resends every
        // character. If it ends inside a modified field (mode 3), mode 4 continues from position 0
        // until the next attribute, so a field that wraps past the end is sent whole.
        while (imode < 5) {
            if (m_iSendLen > 0x17f0) SendTcpData(false, false);               // send buffer
            if ((m_iAttr[i] & 0xc0000000) != 0) {                                // field attribute
                if (imode == 4) {
                    return;    // end of all modified fields
                }
                if ((m_iChar[i] & 1) != 0) { // modif field found
                    imode = 3;                                         // next letter modif state
                    m_sTcpSend[m_iSendLen++] = 0x11;
                    ix = i + 1;
                    if (ix >= m_iScreenSize) ix = 0;
                    get_address(ix);
                    // With aid 0x7e, the address of a modified field is sent but its characters
                    // are not.
                    if (m_byAid == 0x7e) imode = 2;
                } else {
                    imode = 2;                                         // field not modified
                }
            } else {                                                    // normal character
                // Null cells are never sent.
                if (((imode == 1) || (imode >= 3)) && (m_iChar[i] != 0)) {                         // valid character
                    // With INSSP, the gap between the last position sent (ix) and this character
                    // is filled with 0x40 bytes. For example, ix = 10 and i = 13 emits three of
                    // them, for positions 10, 11 and 12.
                    if ((m_bINSSP) && (i != ix)) {                         // this is done for inssp
                        for (;;) {
                            if (m_iSendLen > 0x17f0) SendTcpData(false, false);            // send buffer
                            int i_help = m_iAttr[ix] & 0x200077;
                            if (i_help != iattrold_u) {			// different graphics
                                iattrold_u = ReadCharAttr(iattrold_u, i_help);
                            }
                            m_sTcpSend[m_iSendLen++] = 0x40;
                            ix++;
                            if (ix >= m_iScreenSize) {
                                ix = 0;
                            }
                            // ix is advanced after each 0x40 is written, so the loop stops exactly
                            // at the character's own position, wrapping at the screen end.
                            if (ix == i) {
                                break;
                            }
                        }
                    }
                    int i_help = m_iAttr[i] & 0x200077;
                    if (i_help != iattrold_u) {			// different graphics
                        iattrold_u = ReadCharAttr(iattrold_u, i_help);
                    }
                    if ((m_iAttr[i] & 8) != 0) {                    // check for ge-bit
                        m_sTcpSend[m_iSendLen++] = 0x08;
                    }
                    m_sTcpSend[m_iSendLen++] = (byte) m_iChar[i];
                    // A character stored as -1 goes out as 0xff and is doubled for telnet.
                    if (m_iChar[i] == -1) m_sTcpSend[m_iSendLen++] = (byte) 0xff; // IAC
                    ix = i + 1;                   // next pos
                    if (ix >= m_iScreenSize) {
                        ix = 0;
                    }
                }
            }
            i++;
            if (i < m_iScreenSize) {
                continue;
            }

            // end of buffer reached
            i = 0;
            // Modes 1 and 2 end after this pass. Mode 3 becomes 4 to send the wrapped rest of the
            // last modified field.
            if ((imode == 1) || (imode == 2)) {
                break;
            }
            if (imode == 0) {
                imode = 1;
            }
            if (imode == 3) {		    // last modified fld
                imode = 4;
            }
        }
    }

    private void sendreadbuffer() {
        // read buffer
        CreateInbound(6144);
        m_sTcpSend[m_iSendLen++] = m_byAid;
        get_address(icursora);
        int i_help;
        int iattrold_u = 0;
        for (int i = 0; i < m_iScreenSize; i++) {
            // The flush threshold 0x17f0 (6128) leaves 16 bytes of the 6144 buffer. The longest
            // field entry below needs 11: 0x29, count, three pairs and the doubled 0xff.
            if (m_iSendLen > 0x17f0) SendTcpData(false, false);		// send buffer
            if ((m_iAttr[i] & 0xc0000000) != 0) {
                if ((m_iReplyMode & 0xc0000000) == 0) {
                    m_sTcpSend[m_iSendLen++] = 0x1d;
                    m_sTcpSend[m_iSendLen++] = byAdrCode[m_iChar[i] & 0x3d];
                } else {
                    m_sTcpSend[m_iSendLen++] = 0x29;
                    // The pair count is written back into this reserved byte after the optional
                    // pairs are known. No flush can happen in between, because the size check runs
                    // only once per position.
                    int i_lenhelp = m_iSendLen++; // save pos to store length
                    // Starts at 1 for the mandatory 0xc0 pair; each added pair raises it.
                    int i_countmax = 1;
                    m_sTcpSend[m_iSendLen++] = (byte) 0xc0;
                    m_sTcpSend[m_iSendLen++] = byAdrCode[m_iChar[i] & 0x3d];
                    if ((m_iAttr[i] & 0x70) != 0) {
                        i_countmax++;
                        m_sTcpSend[m_iSendLen++] = 0x41;
                        switch (m_iAttr[i] & 0x70) {
                            case 0x10:
                                m_sTcpSend[m_iSendLen++] = (byte) 0xf2;
                                break;
                            case 0x20:
                                m_sTcpSend[m_iSendLen++] = (byte) 0xf4;
                                break;
                            case 0x40:
                                m_sTcpSend[m_iSendLen++] = (byte) 0xf1;
                                break;
                        }
                    }
                    if ((m_iAttr[i] & 0x7) != 0) {
                        i_countmax++;
                        m_sTcpSend[m_iSendLen++] = 0x42;
                        byte by_help;
                        switch (m_iAttr[i] & 0x7) {
                            case 1:
                                by_help = (byte) 0xf1;
                                break;
                            case 2:
                                by_help = (byte) 0xf2;
                                break;
                            case 3:
                                by_help = (byte) 0xf3;
                                break;
                            case 4:
                                by_help = (byte) 0xf4;
                                break;
                            case 5:
                                by_help = (byte) 0xf5;
                                break;
                            case 6:
                                by_help = (byte) 0xf6;
                                break;
                            case 7:
                                by_help = (byte) 0xf7;
                                break;
                            default:
                                by_help = 0;
                                break;
                        }
                        m_sTcpSend[m_iSendLen++] = by_help;
                    }
                    if ((m_iAttr[i] & 0x200000) != 0) {
                        i_countmax++;
                        m_sTcpSend[m_iSendLen++] = 0x46;
                        m_sTcpSend[m_iSendLen++] = (byte) 0xff;
                        m_sTcpSend[m_iSendLen++] = (byte) 0xff;
                    }
                    m_sTcpSend[i_lenhelp] = (byte) i_countmax;
                }
            } else {
                i_help = m_iAttr[i] & 0x77;
                if (i_help != iattrold_u) {			// different graphics
                    iattrold_u = ReadCharAttr(iattrold_u, i_help);
                }
                if ((m_iAttr[i] & 8) != 0) {  // check for ge-bit
                    m_sTcpSend[m_iSendLen++] = 0x08;
                }
                m_sTcpSend[m_iSendLen++] = (byte) m_iChar[i];
                if (m_iChar[i] == -1) m_sTcpSend[m_iSendLen++] = (byte) 0xff; // IAC
            }
        }
    }

    private int sendreplyrp(final int iposix, final byte[] byData, int ipos) {
        byData[ipos++] = (byte) 0x88;	   // query reply

        if (m_iReplyId == 0) {
            ipos = addBytes(byData, ipos, byQNull);
        } else {
            // reply id -> 1 color
            if ((m_iReplyId & 1) != 0) {
                ipos = addBytes(byData, ipos, byQColorOrg);
            }
            // reply id -> 2 highlighting
            if ((m_iReplyId & 2) != 0) {
                ipos = addBytes(byData, ipos, byQHighlight);
            }
            // reply id -> 4 character sets
            if ((m_iReplyId & 4) != 0) {
                // The static reply structures are patched in place before each append. They are
                // shared by all instances, so every use must patch them again first.
                addBytes(byQCharSet, 16, m_byGCID);
                ipos = addBytes(byData, ipos, byQCharSet);
            }
            // reply id -> 8 usable area
            if ((m_iReplyId & 8) != 0) {
                // This size is used if the toolkit throws, for example when no display is
                // available.
                java.awt.Dimension d_screenh = new java.awt.Dimension(1024, 768);
                try {
                    Toolkit kit;
                    kit = Toolkit.getDefaultToolkit();
                    d_screenh = kit.getScreenSize();
                } catch (Exception e) {
                    CHM.showException(4043, e, 0, "DS3270");
                }
                int i_screenx = d_screenh.width;
                int i_screeny = d_screenh.height;
                // Width and height are written big-endian into both copies inside the structure.
                byQUsableArea[13] = byQUsableArea[38] = (byte) (i_screenx >> 8);
                byQUsableArea[14] = byQUsableArea[39] = (byte) i_screenx;
                byQUsableArea[17] = byQUsableArea[42] = (byte) (i_screeny >> 8);
                byQUsableArea[18] = byQUsableArea[43] = (byte) i_screeny;
                // Only 1152 and 1280 wide screens keep the measured height. A 640 width forces the
                // height to 480 (0x01e0), 800 forces 600 (0x0258), and any other width forces 1024
                // by 768 (0x0400 by 0x0300).
                switch (i_screenx) {
                    case 640 -> {
                        if (i_screeny != 480) {
                            byQUsableArea[17] = byQUsableArea[42] = 1;
                            byQUsableArea[18] = byQUsableArea[43] = (byte) 0xe0;
                        }
                        byQUsableArea[11] = byQUsableArea[36] = 0;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0xd0;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0x9c;
                    }
                    case 800 -> {
                        if (i_screeny != 600) {
                            byQUsableArea[17] = byQUsableArea[42] = 2;
                            byQUsableArea[18] = byQUsableArea[43] = (byte) 0x58;
                        }
                        byQUsableArea[11] = byQUsableArea[36] = 0;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0xd9;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0x9f;
                    }
                    case 1152, 1280 -> {
                        byQUsableArea[11] = byQUsableArea[36] = 1;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0x40;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0xf0;
                    }
                    default -> {
                        if (i_screeny != 768) {
                            byQUsableArea[17] = byQUsableArea[42] = 3;
                            byQUsableArea[18] = byQUsableArea[43] = 0;
                        }
                        byQUsableArea[11] = byQUsableArea[36] = 1;
                        byQUsableArea[12] = byQUsableArea[37] = (byte) 0x10;
                        byQUsableArea[15] = byQUsableArea[40] = 0;
                        byQUsableArea[16] = byQUsableArea[41] = (byte) 0xcc;
                        byQUsableArea[13] = byQUsableArea[38] = 4;
                        byQUsableArea[14] = byQUsableArea[39] = 0;
                    }
                }
                byQUsableArea[19] = byQUsableArea[44] = m_byCellWidth;
                byQUsableArea[20] = byQUsableArea[45] = m_byCellHeight;

                // Columns and rows take one byte each here, so values above 255 are truncated.
                byQUsableArea[7] = (byte) m_iColAlt;
                byQUsableArea[9] = (byte) m_iRowAlt;

                // Buffer size as a 16-bit value. For example, 27 by 132 gives 3564, written as
                // 0x0d 0xec.
                int i_help = m_iColAlt * m_iRowAlt;
                byQUsableArea[21] = (byte) (i_help >> 8);
                byQUsableArea[22] = (byte) i_help;
                ipos = addBytes(byData, ipos, byQUsableArea);
            }
            // reply id -> 16 Implicit Partition
            if ((m_iReplyId & 16) != 0) {
                byQImpPart[10] = (byte) m_iColDef;
                byQImpPart[12] = (byte) m_iRowDef;
                byQImpPart[14] = (byte) m_iColAlt;
                byQImpPart[16] = (byte) m_iRowAlt;
                ipos = addBytes(byData, ipos, byQImpPart);
            }
            // reply id -> 32 Reply Modes
            if ((m_iReplyId & 32) != 0) {
                ipos = addBytes(byData, ipos, byQReplyMode);
            }
            // reply id -> 128 alphanumeric partitions
            if ((m_iReplyId & 128) != 0) {
                // The larger of the two screen sizes is reported. For example, 24x80 = 1920 and
                // 32x80 = 2560 gives 2560 (0x0a 0x00).
                int i_help = Math.max(m_iColAlt * m_iRowAlt, m_iColDef * m_iRowDef);
                byQAlphaPart[5] = (byte) (i_help >> 8);
                byQAlphaPart[6] = (byte) i_help;
                ipos = addBytes(byData, ipos, byQAlphaPart);
            }
            // reply id -> 256 Transparency
            if ((m_iReplyId & 256) != 0) {
                ipos = addBytes(byData, ipos, byQTransp);
            }
            // reply id -> 512 segment
            if ((m_iReplyId & 512) != 0) {
                ipos = addBytes(byData, ipos, byQSegment);
            }
            // reply id -> 1024 procedure
            if ((m_iReplyId & 1024) != 0) {
                ipos = addBytes(byData, ipos, byQProc);
            }
            // reply id -> 2048 line type
            if ((m_iReplyId & 2048) != 0) {
                ipos = addBytes(byData, ipos, byQLineType);
            }
            // reply id -> 4096 mouse
            if ((m_iReplyId & 4096) != 0) {
                ipos = addBytes(byData, ipos, byQMouse);
            }
            // reply id -> 8192 color
            if ((m_iReplyId & 8192) != 0) {
                ipos = addBytes(byData, ipos, byQColor);
            }
            // reply id -> 16384 symbol sets
            if ((m_iReplyId & 16384) != 0) {
                if (m_bLPSSOff) {
                    addBytes(byQSymSet, 27, m_byGCID);
                    addBytes(byQSymSet, 43, m_byGCID);
                    ipos = addBytes(byData, ipos, byQSymSet);
                } else {
                    addBytes(byQSymSetOn, 31, m_byGCID);
                    addBytes(byQSymSetOn, 47, m_byGCID);
                    ipos = addBytes(byData, ipos, byQSymSetOn);
                }
            }
            // reply id -> 32768 DDM (file transfer buffer size)
            if ((m_iReplyId & 32768) != 0) {
                // The transfer buffer size is written twice as a big-endian 16-bit value, e.g.
                // 4096 as 0x10 0x00.
                byQDDM[6] = byQDDM[8] = (byte) (m_iFtBufferSize >> 8);
                byQDDM[7] = byQDDM[9] = (byte) m_iFtBufferSize;
                ipos = addBytes(byData, ipos, byQDDM);
            }
            // reply id -> 64 Summary
            if ((m_iReplyId & 64) != 0) {
                // The summary is appended after the other replies, not in bit order.
                ipos = addBytes(byData, ipos, byQSummary);
            }
            // reply id -> 131072 (LU 3 EOF)
            if (((m_iReplyId & 131072) != 0) && (m_bPrinter)){
                // Sent only when connected as a printer (LU 3), even if the bit is set.
                ipos = addBytes(byData, ipos, byBEoF);
            }
            // reply id -> 65536 (Auxiliary Device)
            if ((m_iReplyId & 65536) != 0) {
                ipos = addBytes(byData, ipos, byAuxDev);
            }

        }
        // IAC EOR ends the telnet record.
        byData[ipos++] = (byte) 0xff; // IAC
        byData[ipos++] = (byte) 0xef;
        m_bReplyReadPart = false;
        return ipos;
    }

    private void sendsscpdata() {
        // A new buffer is made only when nothing is pending; otherwise the data is appended to the
        // pending bytes.
        if (m_iSendLen == 0) {
            m_sTcpSend = new byte[6144];
        }
        // One byte 7 and four zero bytes come before the SSCP text.
        m_sTcpSend[m_iSendLen++] = 7;
        for (int i = 0; i < 4; i++) {
            m_sTcpSend[m_iSendLen++] = 0;
        }
        for (int i = m_iPosSscp; i < m_iScreenSize; i++) {
            // Null cells are dropped, so the text is shorter than the screen area it came from.
            if (m_iChar[i] != 0) {
                m_sTcpSend[m_iSendLen++] = (byte) m_iChar[i];
            }
        }
    }

    public int[] getFieldsEx() {
	        /*
			// pos 0 		num of fields
			// pos n + 0 field info of the attribute
			// pos n + 1 position of the field attribute
			// pos n + 2 start buffer position
			// pos n + 3 field length
			 */
        int i_count = 1;
        int[] i_fields = null;
        try {
            if (i_fields == null) {
                // Four slots per field, plus slot 0. Half the screen size is the most fields there
                // can be, since each field needs at least its attribute cell.
                i_fields = new int[m_iScreenSize * 4 / 2];
                for (int i = 0; i < m_iScreenSize; i++) {
                    if ((m_iAttr[i] & 0xc0000000) != 0) { // attribute found
                        i_fields[i_count++] = getField(i);
                        i_fields[i_count++] = i; i_fields[i_count++] = i + 1;
                        // Once a second field is found, the previous field's length is this
                        // field's attribute position minus the previous start. For example,
                        // attributes at 0 and 10 give the first field a length of 9.
                        if (i_count > 4) {
                            // length of the previous field
                            i_fields[i_count - 4]
                                    = i_fields[i_count - 2] - i_fields[i_count - 5];
                            // For adjacent attributes (length 0), the empty field's start is set
                            // to its own attribute position.
                            if (i_fields[i_count - 4] == 0) {
                                i_fields[i_count - 5]
                                        = i_fields[i_count - 6];
                            }
                        }
                        i_count++;
                    }
                }
                if (i_count > 1) {
                    // The last field's length wraps past the screen end to the first field's
                    // start.
                    if (i_fields[i_count - 3] == m_iScreenSize - 1) {
                        i_fields[i_count - 2] = 0;
                        i_fields[i_count - 1] = i_fields[2];
                        if (i_fields[2] == 0) {
                            i_fields[i_count - 2] = i_fields[i_count - 3];
                        }
                    } else
                        i_fields[i_count - 1] = m_iScreenSize
                                - i_fields[i_count - 2] + i_fields[2];
                }
                // The field count is (i_count - 1) / 4. For example, 3 fields leave i_count at 13,
                // giving 3. A screen without attributes gives 0.
                i_fields[0] = i_count / 4;
            }
        } catch (Exception e) {
            CHM.showException(4137, e, 0, "DS3270");
        }
        return (i_fields);
    }


	/**
  * convert field attribute to Hob design
  * @param iindex of field
  * @return int color highlight field attribute definition Hob like
  */
  private int getField(int iIndex){

    int iFieldAtt;     // holds 3270 field attribute
    int iFAE_Color;    // Hob color of field attribute in case of not set
    int iFAE_Highlight;    // Hob highlight attribute of field

    // Bits 0x08 and 0x20 of the field byte land on 0x08000000 and 0x20000000, which the colour
    // choice below tests.
    iFieldAtt = (m_iChar[iIndex] & 0x0FF)<<24; // field att in upper byte
    iFAE_Color = m_iAttr[iIndex] & 0x07; // bits 0-2 are color bits
    iFAE_Highlight = m_iAttr[iIndex] & 0x70; // bits 4-6 are highlight bits

      // if no color defined, then field color, might be remapped for 7ac
    if(iFAE_Color == 0){
      if (m_bColor7a){
        iFAE_Color |= 0x04;
        if((iFieldAtt & 0x08000000) != 0) iFAE_Color |= 0x07;
      }
      else{
        if((iFieldAtt & 0x08000000) != 0){
          if((iFieldAtt & 0x20000000) != 0) iFAE_Color |= 0x07;
          else iFAE_Color |= 0x02;
        }
        else{
          if((iFieldAtt & 0x20000000) != 0) iFAE_Color |= 0x01;
          else iFAE_Color |= 0x04;
        }
      }
    } // end of if color==0

    // 0xC0000000 is the field-start marker that SearchFA and writeInPS test in m_iAttr. For char
    // 0x60 with no colour and no 7a, the result is 0xE0000001.
    iFieldAtt |= (iFAE_Color | iFAE_Highlight | 0xC0000000);

      return iFieldAtt;
  }

  /**
  * write string via ps to screen buffer
  * @param ipos position (-1 is cursor position)
  * @param sdata string to write
  * @param imode mode, 3 tab, 2 skip, 1 skip with error
  * @param bconvert if to be converted with utoe
  * @return int rc 0 ok, 3136 PS not highlighted, 3137 No more input fields, 3138 PS not in 3270 screen 3139 protected field
  */
  public int writeInPS(int ipos, String sdata, int imode, boolean bconvert)
  {
    int ireturn = 0;
    if(ipos == -1) ipos = icursora;
    int ifaaddr = 0;
    int istringoffset = 0;
    int istringlen = sdata.length();
    int iwordlen = sdata.indexOf(' ',istringoffset);
    iwordlen -= istringoffset;
    boolean buserdataskipped = false;
    boolean bpsformatted = false;
    boolean bpsmodified = false;
    boolean bfieldmodified = false;
    int iavailablelen = m_iScreenSize;
    int iinsertaddr = ipos;
    int iremaininglen = m_iColSet - iinsertaddr%m_iColSet;
    if(ipos >= 0 && ipos < m_iScreenSize)
    {
      //if in that position is already a field attribute
      int[] isearcharray = SearchFA(iinsertaddr, m_iScreenSize, 1, 0 , 0); // search backward
      if(isearcharray[0] != -1){
        ifaaddr = isearcharray[1];
        bpsformatted = true;
        if((m_iChar[ifaaddr] & 0x20) != 0){
          if(imode != 3){
            ireturn = 3136;
          }
          else{
            isearcharray = SearchFA(iinsertaddr, m_iScreenSize, 2, 32, 0 ); //unprotected forward
            if(isearcharray[0] != -1){
              ifaaddr = isearcharray[1];
              iinsertaddr = ifaaddr+1;
              if(iinsertaddr >= m_iScreenSize) iinsertaddr = 0;
              iremaininglen = m_iColDef - iinsertaddr%m_iColDef;
              // isearcharray[2] counts the cells left from the hit, so this difference is the
              // distance jumped. If it covers the whole string, nothing would remain to write.
              if(iavailablelen - isearcharray[2] >= istringlen){
                ireturn = 3136;
              }
              else{
                // The jump consumed this many string characters plus one for the attribute byte.
                // With 1920 cells and 1900 left at the hit, 20 positions were jumped and 21
                // characters are skipped.
                istringoffset += iavailablelen-isearcharray[2] + 1;
                istringlen -= iavailablelen-isearcharray[2] + 1;
                iavailablelen = isearcharray[2]+1;
                buserdataskipped = true;
              }
            }
            else ireturn = 3136;// no unprotected field found
          }
        }
      }

      while(istringlen > 0 && ireturn == 0){// still something to write
        if((m_iAttr[iinsertaddr] & 0xC0000000) != 0){//insert position is start of field
          if(bfieldmodified){
            // Leaving a written field sets the modified bit on that field's attribute before the
            // next field starts.
            m_iChar[ifaaddr] |= (byte)0x01;  //set field modified flag
            bfieldmodified = false;
          }

          if(imode == 4){
            ireturn = 3139;//, wenn nicht mod eintrittsfeld
          }
          else{
            if((m_iChar[iinsertaddr]&0x20) != 0){ //protected field
              if(imode == 1){ //skip and error
                ireturn = 3139;
                break;
              }
              // In mode 2 only fields with both 0x20 and 0x10 set may be stepped over.
              if(imode==2 && (m_iChar[iinsertaddr] & 0x30) != 0x30) { //non numeric field and skip and error
                ireturn = 3139;
                break;
              }

              isearcharray = SearchFA(iinsertaddr, iavailablelen, 2, 32, 0 ); //unprotected forward
              if(isearcharray[0] == -1){ // no more fields only if skip and error
                ireturn = 3139;
                break;
              }
              iinsertaddr = isearcharray[1];
              iremaininglen = m_iColDef - iinsertaddr%m_iColDef;


              if(imode == 3){ //jump and write
                if(iavailablelen-isearcharray[2] >= istringlen){
                  ireturn = 3137; //Error return when string too long
                  break;
                }
                istringoffset += iavailablelen - isearcharray[2] ;
                istringlen -= iavailablelen-isearcharray[2];
                buserdataskipped = true;
              }

              iavailablelen = isearcharray[2]+1;
            }
            //else simply instart the insertaddr += 1;

            ifaaddr = iinsertaddr;
            iinsertaddr += 1;
            iremaininglen -=1;
            if(iinsertaddr > m_iScreenSize-1) iinsertaddr = 0;

            iavailablelen--;
            if(iavailablelen <= 0) {
              ireturn = 3137; // no more field found for available len
              break;
            }

            if(imode==3){
              istringoffset++;
              // The post-decrement compares the old count, so this fails only when no character
              // was left before the attribute cell was stepped over.
              if( (istringlen--) == 0){
                ireturn = 3137; // no more inputfield is found, string too long
                break;
              }
              buserdataskipped = true;
            }
          } // or in else first inserted field should be mdt
        } // field start skipped
        else{
					int iChar = sdata.charAt(istringoffset++);
					byte bybyte;
					if(bconvert){
						// The euro sign bypasses the table, which covers only values below 1280.
						if(iChar == 8364) bybyte = m_byEURO; // EURO symbol
						else if  (iChar<1280) bybyte = m_byUtoE[iChar]; // valid unicode
						else {
							bybyte = 0x40; // a space
							CHM.showException(4136, null,iChar, "DS3270");
						}
					}
					else{
						// The cast keeps only the low 8 bits of the character.
						bybyte = (byte)iChar;
					}


          // Past the end of the row, characters are still counted but not stored, unless mode 3 is
          // in effect.
          if((iremaininglen > 0) || (imode == 3)){ //not new line or fill mode selcted
              m_iChar[iinsertaddr] = bybyte;
              // Clearing the attribute drops any field-start marker, so the cell holds plain data.
              m_iAttr[iinsertaddr] = (byte)0x00;
          }
          iinsertaddr += 1;
          iremaininglen -=1;
          if(iinsertaddr > m_iScreenSize-1) iinsertaddr = 0;
          bfieldmodified = true;
          bpsmodified = true;
          istringlen -=1;
          iavailablelen --;
          // Running out of room is an error only while characters remain.
          if(iavailablelen <= 0 && istringlen > 0) {
            ireturn = 3137; // no more field found for available len
            break;
          }
        }// else (field start) {
      } // while (still some left)

      // On success the last field written gets its modified bit. Skipped input is still reported
      // as 3137.
      if(ireturn == 0) {
        if(bpsformatted) m_iChar[ifaaddr] |= (byte)0x01;  //set field modified flag
        if(buserdataskipped) ireturn = 3137;
      }
      else if(ireturn == 3139){
        if(bpsmodified) ireturn = 3137;
        else ireturn = 3136;
      }
    } // (position valid)
    else ireturn = 3138;
    return ireturn;
  } //ende writein ps

// ------------------------------------------------------SEARCH FA--------------------//
	/**
	* Suchfunktion kann Feldattribute suchen, map ($ff) und value sind to compare value from search
	*
	* @param istart int start position
	* @param ilength  int length to search
	* @param idir	int search direction 2 is forward, otherwise backward
	* @param imap		int mask to compare search position
	* @param imapvalue int value to compare with
	* @return int[0] == -1 if no field found, then [1] is position, [2] is length left in int array
	*/
	public int[] SearchFA(int istart, int ilength, int idir, int imap, int imapvalue)
	{
		int i, j;
		int[] ireturnar= new int[3];
		ireturnar[0] = -1;

		// Out-of-range lengths fall back to the whole screen, and negative starts fall back to 0.
		if(ilength > m_iScreenSize || ilength < 0) ilength = m_iScreenSize;
		if(istart  > m_iScreenSize || istart <0) istart = 0;


    if(idir ==2){ //rightward search
			for(i=0,j=istart;i<ilength;i++){
				if(((m_iAttr[j] &0xC0000000) !=0 )&& ((m_iChar[j]&imap) == imapvalue)){
					ireturnar[0] = 0;
					ireturnar[1] = j;
					// This is the count of cells from the hit to the end of the range, including
					// the hit. With a length of 10 and a hit at step 3, it is 7.
					ireturnar[2] = ilength -i;// operation equals length-position p
					break; //yes we have FA success
				}
				j++;
				// The search wraps from the last cell to 0. Backward search wraps the other way.
				if(j>= m_iScreenSize) j=0;
      }
    }
		else { //leftward search
			for(i=ilength,j=istart;i>0;i--){
				if(((m_iAttr[j] &0xC0000000) !=0 )&& ((m_iChar[j]&imap) == imapvalue)){
					ireturnar[0] = 0;
					ireturnar[1] = j;
					ireturnar[2] = i-1;//operating equals length-position -1
					break; //yes we have FA success
				}
				j--;
				if(j< 0) j=m_iScreenSize-1;
			}
		}
		return ireturnar;
	}

	// key handler for the session; returns change flags, changed area and cursor position
  public synchronized int[] keyhandle(int ikeyint, int imod)
  {
    int ikey = ikeyint;

    byte byKeyBoardSave; //to recover x protocol kb settings
    boolean bAplKeySave ; // to recover APL key settings
    boolean bKeyInhibit = false;

    // Only slots 0 to 8 are set here. The rest stay 0.
    int[] ireturnar = new int[21];

    byKeyBoardSave = byKeyBoard;
    bAplKeySave = bAplKey;
    int iCursorSave = icursora; //to see if cursor position changed
    ireturnar[0]= 0; // screenchange flag
    ireturnar[1]= 0; // keyboard inhibit flag

    //für pau modus section 7 hier nicht tragen,

    if((m_bPrinter && ikey == 677511177)
      || ! m_bPrinter)// in print modus ursprungsverhalten
    {
      // section 6 x datenübertragung
      if((byKeyBoard & 2)!= 0 && ikey != 677511177) bKeyInhibit = true;// tastatur gespernt

      // Bit 0x01 locks every key. Bit 0x02 above still lets 677511177 through.
      if((byKeyBoard & 1)!= 0) bKeyInhibit = true;// tastatur gespernt

      // These two keys always pass, even while the keyboard is locked.
      if(ikey == 543293442 || ikey == 543293441)bKeyInhibit = false; // apl on and off allerdings

      if(!bKeyInhibit){
      // nun bei 3270 und host connected parallel tcpip hin, und die ts based sache
        if(m_i3270Stat == 34 && m_bOnline){
          keyhandAscii(ikey, imod);
        }
        else bKeyInhibit= keyhand2(ikey, imod);
      }


      if (m_bScreenChange) ireturnar[0]= 1;
      if (bKeyInhibit) ireturnar[1]= 1;

      ireturnar[2] = ichangeb;
      ireturnar[3] = ichangee;
      ireturnar[4] = icursora; //position of cursor
      ireturnar[5] = -1; //carrier for icommand
      if( byKeyBoardSave != byKeyBoard || // kb locked, cursor pos changed
          iCursorSave != icursora ||
          bAplKeySave != bAplKey)
        {
          ireturnar[6] = 1;
          ireturnar[7] = 1;
        }
        if(m_bMetafileChanged) ireturnar[8] |= 0x01;

        // The change range is reset to empty (begin above end) after it is reported, so the next
        // call shows only new changes.
        ichangeb = m_iScreenSize;
        ichangee = 0;
        m_bScreenChange=false;
        m_bMetafileChanged=false;
    }
      return ireturnar;
  }

    private void keyhandAscii(int ikey, int imod){
    boolean bosendCRLF=true;
    // The buffer is created only when empty and is dropped after each send.
    if(m_iSendLen == 0){
      m_sTcpSend = new byte[6144]; // init buffer
    }
    if((ikey >= 32 && ikey <= 126) || (ikey >= 167 && ikey <= 252)){
      m_sTcpSend[m_iSendLen++]=(byte) ikey;
    }
    else{
      switch(ikey){
      case 786432028:
        m_sTcpSend[m_iSendLen++]=8;
        break;
      case 543162417:
      case 786497575:
        m_sTcpSend[m_iSendLen++]=13;
        m_sTcpSend[m_iSendLen++]=10;
        break;
      default:
      }
    }
    // Even when the write fails, the exception is reported and the buffer is still discarded.
    if(m_iSendLen>0){ // Hier senden ...
      try{
        m_dsInbound.write(m_sTcpSend, 0, m_iSendLen);
      }
      catch(IOException e){
      CHM.showException(4062, e, 0, "DS3270");
      }
      m_iSendLen = 0;
      m_sTcpSend = null;
    }
  }

  /**
   * Twenty-four bytes passed to DoFuncKey by the function-key cases below, indexed 0 to 23.
   * Reordering entries changes which key sends which byte.
   */
  // PFK Tabelle
  private final static byte[] strpfc1 = {
      (byte) 0xF1,
      (byte) 0xF2,
      (byte) 0xF3,
      (byte) 0xF4,
      (byte) 0xF5,
      (byte) 0xF6,
      (byte) 0xF7,
      (byte) 0xF8,
      (byte) 0xF9,
      (byte) 0x7A,
      (byte) 0x7B,
      (byte) 0x7C,
      (byte) 0xC1,
      (byte) 0xC2,
      (byte) 0xC3,
      (byte) 0xC4,
      (byte) 0xC5,
      (byte) 0xC6,
      (byte) 0xC7,
      (byte) 0xC8,
      (byte) 0xC9,
      (byte) 0x4A,
      (byte) 0x4B,
      (byte) 0x4C
      };

  /**
   * Handles one key while holding this object's monitor. ipmod 1 means a special key code; any
   * other value means ipkey is a character code point. Returns true when the key is rejected, for
   * example in a protected field.
   */
  private synchronized boolean keyhand2(int ipkey, int ipmod) {
    boolean bou1, bou2, bouerror;
    int iu1, iu2, iu3;
    byte byu1;
    boolean boutab;
    int[] iSearchArray;
    int[] iar_ret;
    int iKeyHelp;

    int iPos;
    int iSearchLen;

    bouerror = false;
    bou1 = true;
    boutab = false;
    byu1 = 0x00;
    // Code points from 0x20 to 0x4FF go through m_byUtoE. Code points below 0x20 enter nothing.
    // Higher ones other than 0x20AC enter the byte 0.
    if (ipmod != 1) {
      /* character key */
      if (ipkey == 0x20ac) {
        byu1 = m_byEURO;
      }
      else if (ipkey < 0x500) {
        if (ipkey >= 0x20) {
          byu1 = m_byUtoE[ipkey];
        }
        else {
          bou1 = false;
        }
      }
      else {
        byu1 = 0;
      }
    }
    else {
      /* special keys that enter a character */
      switch (ipkey) {
        case 0x2060002A:
          byu1 = 0x1c;
          boutab = true;
          break;

        case 0x2860002F:
          byu1 = 0x1e;
          break;

        default:
          // Bit 0x40000 means the low 8 bits are the byte to enter. The same bit later sets bit 8
          // in the cell's attribute.
          if ( (ipkey & 0x40000) != 0) {
            byu1 = (byte) (ipkey & 0xff);
          }
          else {
            bou1 = false;
          }
      }
    }

    if (bou1) {
      /* enter character */

      iu1 = -1;
      iu2 = 0;
      // Index 0 of the result is -1 when no field attribute governs the cursor. Index 1 is the
      // attribute position. Input is refused when that field has bit 0x20 set, or when the cursor
      // sits on the attribute itself.
      iSearchArray = SearchFA(icursora, m_iScreenSize, 1, 0, 0);
      if (iSearchArray[0] != -1) {
        iu1 = iSearchArray[1];
        if ( (m_iChar[iu1] & 0x20) != 0 || iu1 == icursora) {
          iu2 = 1;
          bouerror = true;
        }
        // With bit 0x10 on the field and m_iNum nonzero, only bytes IsNumericKey accepts are
        // allowed.
        if ( (m_iChar[iu1] & 0x10) != 0 && m_iNum != 0 && !IsNumericKey(byu1)) {
          iu2 = 1;
          bouerror = true;
        }
      }
      if (iu2 == 0) {
        // Insert mode (byKeyBoard bit 4): look forward from the cursor for a null cell before the
        // next attribute. With m_bMOVSP, a blank just before the field end, or just before the
        // wrap point, also counts as free.
        if ( (byKeyBoard & 4) != 0) {
          iu2 = icursora;
          bou1 = true;
          while (true) {
            /* detect field end */
            if ( (m_iAttr[iu2] & 0xc0000000) != 0) {
              if (m_bMOVSP) {
                if (iu2 == 0) {
                  iu2 = m_iScreenSize;
                }
                iu2 = iu2 - 1;
                if (m_iChar[iu2] == 0x40) {
                  break;
                }
              }
              bou1 = false;
              break;
            }
            /* detect free position */
            if (m_iChar[iu2] == 0x00) {
              break;
            }
            iu2++;
            if (iu2 == m_iScreenSize) {
              iu2 = 0;
            }
            /* detect wrap back to cursor */
            if (iu2 != icursora) {
              continue;
            }
            if (m_bMOVSP) {
              if (iu2 == 0) {
                iu2 = m_iScreenSize;
              }
              iu2 = iu2 - 1;
              if (m_iChar[iu2] == 0x40) {
                break;
              }
            }
            bou1 = false;
            break;
          }
          // No free cell means the field is full. The key is refused before anything is changed,
          // so the modified bit stays as it was.
          if (!bou1) {
            bouerror = true;
            return bouerror;
          }
          // ichangee is exclusive. If the free cell wrapped to before the cursor, the changed
          // range becomes the whole screen.
          if (iu2 < icursora) {
            ichangeb = 0;
            ichangee = m_iScreenSize;
          }
          else if (ichangee < iu2 + 1) {
            ichangee = iu2 + 1;
          }
          // Shift right one cell, walking backwards from the free cell so each cell is copied
          // before it is overwritten. Position 0 wraps to the last cell.
          while (true) {
            if (iu2 == icursora) {
              break;
            }
            iu3 = iu2;
            if (iu2 == 0) {
              iu2 = m_iScreenSize;
            }
            iu2 = iu2 - 1;
            m_iChar[iu3] = m_iChar[iu2];
            m_iAttr[iu3] = m_iAttr[iu2];
          }
        }
        /* insert character */
        if (iu1 >= 0) {
          // Bit 1 on the attribute marks the field modified.
          m_iChar[iu1] = m_iChar[iu1] | 1;
        }
        m_iChar[icursora] = byu1;
        m_iAttr[icursora] = m_iAttr[icursora] & 0;
        if ( (ipkey & 0x40000) != 0) {
          m_iAttr[icursora] = m_iAttr[icursora] | 8;
        }
        icursora = NextPos(icursora);
        // This key moves to the first cell of the next unprotected field. After a full circle with
        // none found, the cursor goes to 0.
        if (boutab) {
          /* search next unprotected input field */
          iu1 = icursora;
          bou1 = false;
          bou2 = false;
          while (true) {
            /* detect field start */
            if ( (m_iAttr[icursora] & 0xc0000000) != 0) {
              bou1 = true;
              /* detect protected */
              if ( (m_iChar[icursora] & 0x20) != 0) {
                bou1 = false;
              }
            }
            else if (bou1) {
              break;
            }
            if (bou2) {
              icursora = 0;
              break;
            }
            icursora++;
            if (icursora >= m_iScreenSize) {
              icursora = 0;
            }
            /* detect wrap back to start */
            if (icursora == iu1) {
              bou2 = true;
            }
          }
          return bouerror;
        }
        /* test on field start */
        if ( (m_iAttr[icursora] & 0xc0000000) != 0) {
          bou1 = true;
          /* search next unprotected position */
          while (true) {
            /* detect field start */
            if ( (m_iAttr[icursora] & 0xc0000000) != 0) {
              if ( (m_iChar[icursora] & 0x30) == 0x30) {
                bou1 = false;
              }
              else if ( (m_iChar[icursora] & 0x20) == 0) {
                bou1 = true;
              }
            }
            else if (bou1) {
              break;
            }
            icursora++;
            if (icursora >= m_iScreenSize) {
              icursora = 0;
            }
          }
        }
      }
    }
    else {
      /* let the graphic handler process aid keys first */
      if (m_bGraphicSendAid && IsFunctionKey(ipkey) && m_Graphic != null) {
        ipkey = m_Graphic.ProcessAidButtons(ipkey);

        if (ipkey != 0) {
          if (GraphicGetInbound(ipkey)) {
            GraphicInform( (byte) 0x25, 1);
          }
          else {
            ipkey = 0x20000000;
          }
          GraphicInform( (byte) 0x24, 1);
        }
      }

      /* function key */
      iKeyHelp = 1;
      switch (ipkey) {
        case 0x20200001:
          bAplKey = !bAplKey;
          break;

        case 0x20210001:
          DoFuncKey( (byte) 'l');
          break;

        case 0x20210002:
          DoFuncKey( (byte) 'n');
          break;

        case 0x20210003:
          DoFuncKey( (byte) 'k');
          break;

        case 0x20210028:
          /* USRID */
          SendElfAppID();
          writeInPS(-1, ")USR.ID(", 3, true);
          break;

        case 0x20210029:
          /* PSSWORD */
          writeInPS(-1, ")PSS.WD(", 3, true);
          break;

        case 0x2060001E:
          /* cursor to start of previous word */
          {
            // i is shared by both loops, so the walk stops after at most one screen, even on a
            // screen with no words.
            int i = 1;
            iPos = icursora;
            iPos = PrevPos(iPos);
            if ( (m_iAttr[iPos] & 0xc0000000) != 0
                 || ( (m_iAttr[iPos] & 0xc0000000) == 0
                     && (m_iChar[iPos] == 0 || m_iChar[iPos] == 0x40))) {
              for (; i < m_iScreenSize; i++) {
                iPos = PrevPos(iPos);
                if ( (m_iAttr[iPos] & 0xc0000000) == 0
                    && m_iChar[iPos] != 0
                    && m_iChar[iPos] != 0x40) {
                  break;
                }
              }
            }
            for (; i < m_iScreenSize; i++) {
              iPos = PrevPos(iPos);
              if ( (m_iAttr[iPos] & 0xc0000000) != 0
                   || ( (m_iAttr[iPos] & 0xc0000000) == 0
                       && (m_iChar[iPos] == 0 || m_iChar[iPos] == 0x40))) {
                icursora = NextPos(iPos);
                break;
              }
            }
          }
          break;

        case 0x20600031:
          /* new line key */
          icursora = (icursora / icola + 1) * icola;
          if (icursora == m_iScreenSize) {
            icursora = 0;
          }
          iu1 = icursora;
          // Scan back from the new position for the governing attribute. If it is unprotected and
          // not at the cursor itself, stay. Otherwise move to the first cell of the next
          // unprotected field, or to 0 if there is none. With no attribute anywhere, the cursor
          // stays at the row start.
          do {
            if ( (m_iAttr[iu1] & 0xc0000000) != 0) {
              if ( (m_iChar[iu1] & 0x20) == 0 && iu1 != icursora) {
                return bouerror;
              }
              bou1 = false;
              do {
                if ( (m_iAttr[icursora] & 0xc0000000) != 0) {
                  if ( (m_iChar[icursora] & 0x20) == 0) {
                    bou1 = true;
                  }
                  else {
                    bou1 = false;
                  }
                }
                else if (bou1) {
                  return bouerror;
                }
                icursora++;
                if (icursora == m_iScreenSize) {
                  icursora = 0;
                }
              } while (icursora != iu1);
              icursora = 0;
              return bouerror;
            }
            if (iu1 == 0) {
              iu1 = m_iScreenSize;
            }
            iu1--;
          } while (iu1 != icursora);
          break;

        case 0x20600034:
          /* cursor to start of next word */
          {
            boolean bFini = false;
            iPos = icursora;
            for (int i = 0; i < m_iScreenSize; i++) {
              if ( (m_iAttr[iPos] & 0xc0000000) != 0
                   || ( (m_iAttr[iPos] & 0xc0000000) == 0
                       && (m_iChar[iPos] == 0 || m_iChar[iPos] == 0x40))) {
                for (; i < m_iScreenSize; i++) {
                  if ( (m_iAttr[iPos] & 0xc0000000) == 0
                      && m_iChar[iPos] != 0
                      && m_iChar[iPos] != 0x40) {
                    icursora = iPos;
                    bFini = true;
                    break;
                  }
                  iPos = NextPos(iPos);
                }
              }
              if (bFini) {
                break;
              }
              iPos = NextPos(iPos);
            }
          }
          break;

        case 0x20620001:
          // The send buffer is allocated only when empty, so bytes already queued are kept and
          // appended to.
          if (m_iSendLen == 0) {
            m_sTcpSend = new byte[6144];
          }
          m_sTcpSend[m_iSendLen++] = (byte) 0xff;
          if (m_bTN3270E && !m_bSSCP) {
            m_sTcpSend[m_iSendLen++] = (byte) 0xf4;
          }
          else {
            m_sTcpSend[m_iSendLen++] = (byte) 0xf3;
          }

          SendTcpData(true, false);
          break;

        case 0x20620002:
          /* switch between SSCP and LU session */
          if (m_bTN3270E) {
            boolean bSendData = false;
            if (!m_bSSCP) {
              m_bSSCP = true;
              m_iStatus = 1;
              bSendData = true;
            }
            else if (m_bBindPresent) {
              m_bSSCP = false;
              m_iStatus = 2;
              bSendData = true;
            }
            if (SetViewSize(m_iRowDef, m_iColDef) != 0) {
              m_bScreenChange = true;
            }
            ClearScreen();
            m_iReplyMode = 0;
            m_bColor7a = false;
            if (bSendData) {
              if (m_iSendLen == 0) {
                m_sTcpSend = new byte[6144];
              }
              m_sTcpSend[m_iSendLen++] = (byte) 0xff;
              m_sTcpSend[m_iSendLen++] = (byte) 0xf5;
              SendTcpData(true, false);
            }
            break;
          }
          bouerror = true;
          break;

        case 0x20E00023:
          iKeyHelp = icola;

        case 0x20E00025:
          // These keys move two cells or two rows. A single wrap correction assumes the step is
          // below the screen size.
          icursora += 2 * iKeyHelp;
          if (icursora >= m_iScreenSize) {
            icursora -= m_iScreenSize;
          }
          break;

        case 0x20E00026:
          iKeyHelp = icola;
        case 0x20E00024:
          icursora -= 2 * iKeyHelp;
          if (icursora < 0) {
            icursora += m_iScreenSize;
          }
          break;

        case 0x22610026:
          /* reset keyboard and clear screen */
          byKeyBoard &= ~4;
          ClearScreen();
          m_iReplyMode = 0;
          m_bColor7a = false;
          if (!m_bSSCP) {
            DoFuncKey( (byte) 'm');
            if (m_Graphic != null) {
              GraphicInform( (byte) 0x26, 0);
            }
          }
          break;

        case 0x2820002D:
          /* erase input of field */
          iar_ret = SearchFA(icursora, m_iScreenSize, 1, 0, 0);
          if (iar_ret[0] != -1) {
            iu1 = iar_ret[1];
            if ( (m_iChar[iu1] & 0x20) != 0 || iu1 == icursora) {
              bouerror = true;
              break;
            }
            iar_ret = SearchFA(icursora, m_iScreenSize, 2, 0, 0);
            iu2 = iar_ret[1];
            int iSearchLen1 = iu2 - (iu1 + 1);
            if (iSearchLen1 <= 0) {
              iSearchLen1 += m_iScreenSize;
            }
            /* mark field modified */
            m_iChar[iu1] = m_iChar[iu1] | 1;
            /* delete chars */
            iPos = iu1;
            iPos = NextPos(iPos);
            icursora = iPos;
            iSearchLen = iSearchLen1;
            for (int i = 0; i < iSearchLen; i++) {
              m_iChar[iPos] = 0x00;
              iPos = NextPos(iPos);
            }
          }
          else {
            ClearScreen();
          }
          break;

        case 0x2860002B:
          /* cursor behind last character of field */
          iPos = icursora;
          if ( (m_iAttr[iPos] & 0xc0000000) != 0) {
            iPos = NextPos(iPos);
          }
          iSearchArray = SearchFA(iPos, m_iScreenSize, 2, 0, 0);
          if (iSearchArray[0] != -1) {
            iPos = iSearchArray[1];

            iSearchArray = SearchFA(icursora, m_iScreenSize, 1, 0, 0);
            iSearchLen = iSearchArray[1];
            iSearchLen = iPos - iSearchLen;
            if (iSearchLen <= 0) {
              iSearchLen += m_iScreenSize;
            }
          }
          else {
            iPos = 0;
            iSearchLen = m_iScreenSize + 1;
          }
          for (int i = iSearchLen; i >= 1; i--) {
            iPos--;
            if (iPos < 0) {
              iPos = m_iScreenSize - 1;
            }
            if (m_iChar[iPos] != 0 && m_iChar[iPos] != 0x40) {
              break;
            }
          }
          icursora = NextPos(iPos);
          break;

        case 0x2860002C:
          /* erase end of field key */
          iu1 = -1;
          iu2 = 0;
          iSearchArray = SearchFA(icursora, m_iScreenSize, 1, 0, 0);
          if (iSearchArray[0] != -1) {
            iu1 = iSearchArray[1];
            if ( (m_iChar[iu1] & 0x20) != 0 || iu1 == icursora) {
              iu2 = 1;
              bouerror = true;
            }
            else {
              m_iChar[iu1] = m_iChar[iu1] | 1;
            }
          }
          if (iu2 == 0) {
            // Clears from the cursor to the next attribute. On an unformatted screen (iu1 < 0), it
            // stops at the screen end instead of wrapping.
            if (ichangeb > icursora) {
              ichangeb = icursora;
            }
            iu2 = icursora;
            while ( (m_iAttr[iu2] & 0xc0000000) == 0) {
              m_iChar[iu2] = 0;
              m_iAttr[iu2] = 0;
              iu2++;
              if (iu2 == m_iScreenSize) {
                if (iu1 < 0) {
                  break;
                }
                else {
                  iu2 = 0;
                  ichangeb = 0;
                  ichangee = m_iScreenSize;
                }
              }
            }
            if (ichangee < iu2) {
              ichangee = iu2;
            }
          }
          break;

        case 0x2860002E:
          /* erase unprotect key */
          sub_erase_unprotected_to_addr(0, 0, true);
          m_iPosSscp = 0;
          break;

        case 0x2861001A:
          DoFuncKey(strpfc1[22]);
          break;

        case 0x2861001B:
          DoFuncKey(strpfc1[23]);
          break;

        case 0x28610025:
          /* change + - key */
          iar_ret = SearchFA(icursora, m_iScreenSize, 1, 0, 0);
          if (iar_ret[0] == -1) {
            bouerror = true;
            break;
          }
          iu1 = iar_ret[1];
          if ( (m_iChar[iu1] & 0xc) == 0xc) {
            bouerror = true;
            break;
          }
          if ( (m_iChar[iu1] & 0xc) == 0x0) {
            bouerror = true;
            break;
          }
          iu2 = iu1 + 1;
          if (iu2 == m_iScreenSize) {
            bouerror = true;
            break;
          }
          if (m_iChar[iu2] == 0x6f) {
            m_iChar[iu1] = m_iChar[iu1] | 1;
            m_iChar[iu2] = 0x6e;
            if (ichangeb > iu2) {
              ichangeb = iu2;
            }
            iu2++;
            if (ichangee < iu2) {
              ichangee = iu2;
            }
            break;
          }
          if (m_iChar[iu2] == 0x6e) {
            m_iChar[iu1] = m_iChar[iu1] | 1;
            m_iChar[iu2] = 0x6f;
            if (ichangeb > iu2) {
              ichangeb = iu2;
            }
            iu2++;
            if (ichangee < iu2) {
              ichangee = iu2;
            }
            break;
          }
          if (m_iChar[iu2] == 0x50) {
            m_iChar[iu1] = m_iChar[iu1] | 1;
            DoFuncKey( (byte) 0x7d);
            break;
          }
          if (m_iChar[iu2] == 0 || m_iChar[iu2] == 0x40) {
            m_iChar[iu1] = m_iChar[iu1] | 1;
            DoFuncKey( (byte) 0x7e);
            break;
          }
          break;

        case 0x28620009:
          byKeyBoard &= ~6;
          m_byAid = (byte) 0x60;
          break;

        case 0x2C610018:
          DoFuncKey(strpfc1[20]);
          break;

        case 0x2C610019:
          DoFuncKey(strpfc1[21]);
          break;

        case 0x2CE10010:
          DoFuncKey(strpfc1[12]);
          break;

        case 0x2CE10011:
          DoFuncKey(strpfc1[13]);
          break;

        case 0x2CE10012:
          DoFuncKey(strpfc1[14]);
          break;

        case 0x2CE10013:
          DoFuncKey(strpfc1[15]);
          break;

        case 0x2CE10014:
          DoFuncKey(strpfc1[16]);
          break;

        case 0x2CE10015:
          DoFuncKey(strpfc1[17]);
          break;

        case 0x2CE10016:
          DoFuncKey(strpfc1[18]);
          break;

        case 0x2CE10017:
          DoFuncKey(strpfc1[19]);
          break;

        case 0x2E60001D:
          /* previous unprotected field */
          do {
            icursora--;
            if (icursora < 0) {
              icursora = m_iScreenSize - 1;
            }
          } while ( (m_iAttr[icursora] & 0xc0000000) != 0);
          iSearchArray = SearchFA(icursora, m_iScreenSize, 1, 32, 0);
          if (iSearchArray[0] != -1) {
            icursora = iSearchArray[1];
            icursora++;
            if (icursora >= m_iScreenSize) {
              icursora = 0;
            }
            break;
          }
          icursora = 0;
          break;

        case 0x2EE0001C:
        case 0x2EE00027:
          /* backspace / delete character */
          iu3 = icursora;
          if (ipkey == 0x2EE0001C) {
            if (iu3 == 0) {
              iu3 = m_iScreenSize;
            }
            iu3--;
          }
          iu1 = -1;
          iu2 = iu3;
          // Scan back for the governing attribute. Stops after one full circle with iu1 still -1.
          do {
            if ( (m_iAttr[iu2] & 0xc0000000) != 0) {
              iu1 = iu2;
              break;
            }
            if (iu2 == 0) {
              iu2 = m_iScreenSize;
            }
            iu2--;
          } while (iu2 != icursora);
          bou2 = true;
          bou1 = false;
          if (iu1 >= 0) {
            bou1 = true;
          }
          // Runs at most once. It refuses the key when the cell is the attribute itself or the
          // field is protected; otherwise it marks the field modified.
          while (bou1) {
            bou1 = false;
            if (iu3 == iu1) {
              bou2 = false;
              bouerror = true;
              break;
            }
            if ( (m_iChar[iu1] & 0x20) != 0) {
              bou2 = false;
              bouerror = true;
              break;
            }
            m_iChar[iu1] = m_iChar[iu1] | 1;
          }
          // Shift left up to the next attribute or, without one, to the row end. With icola 80 and
          // start 85, the row end is 160. The end is capped at the screen size so the shift never
          // wraps, and the last cell is cleared.
          if (bou2) {
            iu1 = iu3 + 1;
            iar_ret = SearchFA(iu1, m_iScreenSize - iu1, 2, 0, 0);
            if (iar_ret[0] != -1) {
              iu2 = iar_ret[1];
            }
            else {
              iu2 = (iu1 / icola + 1) * icola;
            }
            if (iu2 > m_iScreenSize) {
              iu2 = m_iScreenSize;
            }
            for (; iu1 < iu2; iu1++) {
              m_iChar[iu1 - 1] = m_iChar[iu1];
              m_iAttr[iu1 - 1] = m_iAttr[iu1];
            }
            m_iChar[iu1 - 1] = 0;
            m_iAttr[iu1 - 1] = 0;
            icursora = iu3;
            if (ichangeb > icursora) {
              ichangeb = icursora;
            }
            if (ichangee < iu1) {
              ichangee = iu1;
            }
          }
          break;

        case 0x2EE0001F:
          iKeyHelp = icola;

        case 0x2EE00020:
          icursora += iKeyHelp;
          if (icursora >= m_iScreenSize) {
            icursora -= m_iScreenSize;
          }
          break;

        case 0x2EE00022:
          iKeyHelp = icola;

        case 0x2EE00021:
          icursora -= iKeyHelp;
          if (icursora < 0) {
            icursora += m_iScreenSize;
          }
          break;

        case 0x2EE00030:
          /* home key */
          bou1 = true;
          if ( (m_iAttr[0] & 0xc0000000) == 0) {
            icursora = m_iScreenSize;
            do {
              icursora--;
            } while ( (m_iAttr[icursora] & 0xc0000000) == 0 && icursora != 0);
            if (icursora != 0 && (m_iChar[icursora] & 0x20) == 0) {
              bou1 = false;
              icursora = 0;
            }
          }
          // Put the cursor on the first cell of the first unprotected field from position 0. If
          // there is none, it goes to 0.
          if (bou1) {
            bou2 = false;
            icursora = 0;
            do {
              if ( (m_iAttr[icursora] & 0xc0000000) != 0) {
                if ( (m_iChar[icursora] & 0x20) == 0) {
                  bou2 = true;
                }
                else {
                  bou2 = false;
                }
              }
              else if (bou2) {
                return bouerror;
              }
              icursora++;
            } while (icursora != m_iScreenSize);
            icursora = 0;
          }
          break;

        case 0x2EE00033:
          /* next unprotected field */
          iPos = icursora;
          bou1 = false;
          bou2 = false;
          while (true) {
            /* test on field start */
            if ( (m_iAttr[iPos] & 0xc0000000) != 0) {
              bou1 = true;
              /* detect protected */
              if ( (m_iChar[iPos] & 0x20) != 0) {
                bou1 = false;
              }
            }
            else if (bou1) {
              break;
            }
            if (bou2) {
              iPos = 0;
              break;
            }
            iPos++;
            if (iPos >= m_iScreenSize) {
              iPos = 0;
            }
            /* detect wrap back to start */
            if (iPos == icursora) {
              bou2 = true;
            }
          }
          icursora = iPos;
          break;

        case 0x2EE0004D:
          /* insert toggle key */
          if ( (byKeyBoard & 4) != 0) {
            byKeyBoard ^= 4;
          }
          else {
            byKeyBoard |= 4;
          }
          break;

        case 0x2EE10004:
          DoFuncKey(strpfc1[0]);
          break;

        case 0x2EE10005:
          DoFuncKey(strpfc1[1]);
          break;

        case 0x2EE10006:
          DoFuncKey(strpfc1[2]);
          break;

        case 0x2EE10007:
          DoFuncKey(strpfc1[3]);
          break;

        case 0x2EE10008:
          DoFuncKey(strpfc1[4]);
          break;

        case 0x2EE10009:
          DoFuncKey(strpfc1[5]);
          break;

        case 0x2EE1000A:
          DoFuncKey(strpfc1[6]);
          break;

        case 0x2EE1000B:
          DoFuncKey(strpfc1[7]);
          break;

        case 0x2EE1000C:
          DoFuncKey(strpfc1[8]);
          break;

        case 0x2EE1000D:
          DoFuncKey(strpfc1[9]);
          break;

        case 0x2EE1000E:
          DoFuncKey(strpfc1[10]);
          break;

        case 0x2EE1000F:
          DoFuncKey(strpfc1[11]);
          break;

        case 0x2EE10027:
          DoFuncKey( (byte) 0x7d);
          break;

        default:
          break;
      }
    }

    return bouerror;
  }
	
	// TN3270 E header
	private static final byte[] byTHead = {	
		(byte)0,
		(byte)0,
		(byte)0, (byte)0,
		(byte)0
	};
	private boolean IsNumericKey(byte byKey)
	{
		boolean bIsNum = false;
		switch (byKey)
		{
			case -16:
			case -15:
			case -14:
			case -13:
			case -12:
			case -11:
			case -10:
			case -9:
			case -8:
			case -7:
			case 75:
			case 96:
			case 107:
				bIsNum = true;
				break;
			default:
				break;
		}

		if (m_iNum == 1)
		{
			switch (byKey)  
			{
				case -32:
				case 28:
				case 30:
				case 74:
				case 90:
				case 110:
					bIsNum = true;
					break;
				default:
					break;
			}
			if (!bIsNum && (   (-64 <  byKey && byKey < -54)
							|| (-48 <  byKey && byKey < -38)
							|| (-31 <  byKey && byKey < -22)))
			{
				bIsNum = true;
			}
		}
		else
		  { switch (byKey)  
			{
				case 64:
				case 78:
					bIsNum = true;
					break;
				default:
					break;
			}
		  }
		return bIsNum;
	}
	
	private static boolean IsFunctionKey(int iKeyCode)
	{
		boolean bReturn = false;
		switch (iKeyCode)
		{
			case 539033601:
			case 539033602:
			case 539033603:
			case 543227932:
			case 543227933:
			case 677445658:
			case 677445659:
			case 744554520:
			case 744554521:
			case 752943120:
			case 752943121:
			case 752943122:
			case 752943123:
			case 752943124:
			case 752943125:
			case 752943126:
			case 752943127:
			case 786497540:
			case 786497541:
			case 786497542:
			case 786497543:
			case 786497544:
			case 786497545:
			case 786497546:
			case 786497547:
			case 786497548:
			case 786497549:
			case 786497550:
			case 786497551:
			case 786497575:
				bReturn = true;
				break;
			default:
				break;
		}
		return bReturn;
	}

	public int[] setCursor(int iCursor)
	{
		icursora = iCursor;  
		int[] iReturnAr = new int[21];
		iReturnAr[4] = icursora;
		iReturnAr[5] = -1;
		return iReturnAr;
	}

    public synchronized int display(int iStart, int iEnd, char[] cCharBuf, int[] iAttrBuf)
	{	
	int iIndex = iStart;	
	int iLimit = iEnd;
	int iFA = 0;
	int iFieldAtt = 0;
	int iFAE_Color = 4;
	int iFAE_Highlight = 0;
	int iFAE_Transparent = 0;
	int iInvisible = 0;
	int iAPLUnderline = 0;

	boolean bFieldAtt = false;
	try
	{
		if (iLimit > m_iScreenSize)
			iLimit = m_iScreenSize;
		if (iLimit<=iIndex) return 0;

		if (!m_bSSCP)
		{
			// start at the field attribute that governs the first position
			int[] iSearchArray = SearchFA(iStart,m_iScreenSize,1,0,0);
			if (iSearchArray[0] != -1)
			{
				iFA = iIndex;            
				iIndex = iSearchArray[1];
				bFieldAtt=true;
			}
		}
		do
		{
			int iAttrU = m_iAttr[iIndex];
			if ((iAttrU & 0xc0000000)!=0)
			{
				iFieldAtt = (m_iChar[iIndex] & 0xFF) << 24;
				iFAE_Color = (iAttrU & 7);
				iFAE_Transparent = (iAttrU & 0x200000); 
				iInvisible = 0;
				iFAE_Highlight = 0;
				
				if ((iFieldAtt & 0xc000000) == 0xc000000)
					iInvisible |= 0x1000;
				else
					iFAE_Highlight = iAttrU & 0x70;
				
				if (iFAE_Color == 0)
				{
					if (m_bColor7a && m_bTwoColorEnable)
					{
						iFAE_Color |= 4;
						if ((iFieldAtt & 0x8000000) != 0)
							iFAE_Color |= 7;
					}
					else
					{
						if ((iFieldAtt & 0x8000000) != 0)
						{
							if ((iFieldAtt & 0x20000000) != 0)
								iFAE_Color |= m_iColProtIntens;
							else
								iFAE_Color |= m_iColUnprIntens;
						}
						else
						{
							if ((iFieldAtt & 0x20000000) != 0)
								iFAE_Color |= m_iColProtNormal;
							else
								iFAE_Color |= m_iColUnprNormal;
						}
					}
				}
				else 
					iFAE_Color |= 0x8000;
				if (bFieldAtt)
				{
					iIndex = iFA;
					bFieldAtt = false;
					continue;
				}
				else
				{
					cCharBuf[iIndex] = ' ';
					iAttrBuf[iIndex] = iFieldAtt | 0xc0000000 | 0x1000;
				}
			}
			else
			{
				iAPLUnderline = 0;
				if (((m_iAttr[iIndex] & 8) != 0) 
					||(( iFieldAtt   & 8) != 0))
				{
					cCharBuf[iIndex] = (char)(m_iChar[iIndex] & 0xFF);
					iAPLUnderline = 8;
				}
				else
				   cCharBuf[iIndex] = tabchar[m_iChar[iIndex] & 0xFF];

				if ((iAttrU & 7) == 0)
					iAttrU |= iFAE_Color;
				else
					iAttrU |= 0x4000;
				
				if ((iAttrU & 0x70) == 0)
					iAttrU |= iFAE_Highlight;
				
				if ((iAttrU & 0x200000) == 0)
					iAttrU |= iFAE_Transparent;
				
				iAttrBuf[iIndex] = iAttrU | iAPLUnderline | iInvisible;
			}
			iIndex++;
		} while (iIndex < iLimit);
	}
	catch (Exception e)
		{CHM.showException(4112, e, 0, "DS3270");}

	return (iIndex-iStart);
   }	
	
	public void getstatusline(int iLength, char[] strpline)
	{
		int[] iSearchArray;
		int iIndex;

		for (iIndex=0;iIndex<iLength;iIndex++) strpline[iIndex] = ' ';

		if (m_bOnline) 	
		{
			strpline[0]='T';
			if (m_bConnected)
			{
				if (m_bTN3270E)
					strpline[1]='B';
				else strpline[1]='A';
				if (m_iStatus == 2) strpline[2]='*';
			}

			if (m_bPrinter)
			{
				if (m_iStatus == 2)
				{
					if (m_bPrtOut)
					{
						String sOIA = CHM.getResourceString(m_resHlink, "\u0082");
						sOIA.getChars(0, sOIA.length(), strpline, 4);
						// toggles the " *" marker on every refresh while printing
						if (m_bPrtShow)
						{
							" *".getChars(0, " *".length(),strpline, 4+sOIA.length());
							m_bPrtShow = false;
						}
						else
							m_bPrtShow = true;
					}
					else
					{
						String sOIA = CHM.getResourceString(m_resHlink, "\u0083");
						sOIA.getChars(0, sOIA.length(), strpline, 4);
						m_bPrtShow = false;
					}
					if(m_byLuType == 1)
						 "LU1/SCS".getChars(0, "LU1/SCS".length(), strpline, 44);
					else
						 "LU3/DSC".getChars(0, "LU3/DSC".length(), strpline, 44);
				}
				else
				{
					String sOIA = CHM.getResourceString(m_resHlink, "\u0084");
					sOIA.getChars(0, sOIA.length(), strpline, 4);
				}
			}
			else
			{
				if ((byKeyBoard&3) != 0)
				{
					"X SYSTEM".getChars(0, "X SYSTEM".length(), strpline, 4);
				}
				else
				{
					iSearchArray = SearchFA(icursora,m_iScreenSize,1,0,0);
					if (iSearchArray[0] != -1)
					{
						iIndex=iSearchArray[1];
						if (((m_iChar[iIndex] & 0x20) != 0)	|| (iIndex == icursora))
						{										
							 "PROTECTED".getChars(0, "PROTECTED".length(), strpline, 4);
						}
						else								
						{									
							if ((m_iChar[iIndex] & 0x10) != 0)		
								 "      NUM".getChars(0, "      NUM".length(), strpline, 4);
							else								
								"ALPHA-NUM".getChars(0, "ALPHA-NUM".length(), strpline, 4);
						}
					}
					else
					{
						"ALPHA-NUM".getChars(0, "ALPHA-NUM".length(), strpline, 4);
					}
				}
			}
		}
		else  	
		{
			if ((byKeyBoard&2) != 0)
				"X -f".getChars(0, "X -f".length(), strpline, 4);
		}
		if ((byKeyBoard&4)!=0)
			 "INS".getChars(0, "INS".length(), strpline, 32);
		
		if (bAplKey)		
			 "APL".getChars(0, "APL".length(), strpline, 53);
		if (m_bPrinter)
		{
			if ( (m_caDeviceName !=null)&&(iLength >= 53+m_caDeviceName.length))
				for (int i=0; (i<m_caDeviceName.length)&&(m_caDeviceName[i]!='\u0000');i++)
					strpline[53+i] = m_caDeviceName[i];
			if ( (m_caOwnLuName !=null)&&(iLength >= 62+m_caOwnLuName.length))
				for (int i=0; i<m_caOwnLuName.length; i++)
					strpline[62+i] = tabchar[m_caOwnLuName[i] & 0xff];
		}
		return;
	}

	private static int addBytes(byte[] byArrayTo, int iIndex, byte[] byBytes)
	{
		try
		{ 
			System.arraycopy(byBytes, 0, byArrayTo, iIndex, byBytes.length);
		}
		catch (Exception e) {}
		return iIndex+byBytes.length;
	}

	private int CheckAttrib(int iAttr, byte byType, byte byValue, boolean bField)
	{
		switch (byType)
		{
			case 66:
				m_bColor7a = true;
				iAttr &= ~7;
				switch (byValue)
				{
					case -15:
						iAttr |= 1;
						break;
					case -14:
						iAttr |= 2;
						break;
					case -13:
						iAttr |= 3;
						break;
					case -12:
						iAttr |= 4;
						break;
					case -11:
						iAttr |= 5;
						break;
					case -10:
						iAttr |= 6;
						break;
					case -9:
						iAttr |= 7;
						break;
					case 0:
						break;
					default: 
					CHM.showException(4035, null, byValue, "DS3270");
						break;
				}
				break;

			case 65:
				iAttr &= ~0x70;
				switch (byValue)
				{
					case 0:
						break;
					case -15:
						iAttr |= 0x40;
						break;
					case -12:
						iAttr |= 0x20;
						break;
					case -14:
						iAttr |= 0x10;
						break;
					default: 
					CHM.showException(4034, null, byValue, "DS3270");
						break;
				}
				break;

			case 67:
				if (bField) 
				{
					if (byValue != 0)
					CHM.showException(4128, null, byValue, "DS3270");
				}
				else switch (byValue)
				{
					case -15: 
						iAttr |= 8;
						break;
					case 0:
						iAttr &= ~8;
						break;
					default: 
					CHM.showException(4036, null, byValue, "DS3270");
						break;
				}
				break;

			case 70:
				switch (byValue)
				{
					case -1: 
						iAttr |= 0x200000;
						break;
					case 0: 
						iAttr &= ~0x200000;
						break;
					default: 
					CHM.showException(4042, null, byValue, "DS3270");
						break;
				}
				break;

			default:
			CHM.showException(4037, null, byType, "DS3270");
		}
		return iAttr;
	}

	private void ClearScreen()
	{
		for (int i=0; i<m_iScreenSize; i++)
		{
			m_iChar[i] = 0;
			m_iAttr[i] = 0;
		}
		ichangeb = 0;
		ichangee = m_iScreenSize;
		icursora = 0;
		m_iPosSscp = 0;
		m_iCurPos = 0;
	}

	private void DoFuncKey(byte byAid)
	{
		byKeyBoard |= 2;
		byKeyBoard &= ~4;

		m_byAid = byAid;
		if (m_bSSCP) sendsscpdata();
		else  sendreadmod(false);
		SendTcpData(true,true);				
	}

	private int EstablishBind(int[] iReturnArray)
	{
		int iReturnCode = 0;	
		iReturnArray[0] |= SetViewSize(m_iRowDef,m_iColDef); 
		ClearScreen();				
		m_iReplyMode = 0;
		m_bColor7a = false;
		m_iStatus = 2;
		m_bBindPresent = true;
		m_bScreenUpdate = true;

		if (m_byLuType != 2)
		{
			int iPrinterError = PrinterLoad(m_byLuType);
			if (iPrinterError != 0)
			{
				DoUnbind(iReturnArray);
			}
		}
		iReturnArray[6] = 1;
		return iReturnCode;
	}
	
	private int GraphicCheckError(int iReturnCode)
	{
		if ((iReturnCode & 0x80000000) != 0)	
		{
			m_bGraphicSendAid = false;
			CHM.showException(iReturnCode, null, 4115, "DS3270");
		}
		else
		{
			if ((iReturnCode & 0x20000000) != 0)
				m_bGraphicSendAid = true;
			else
				m_bGraphicSendAid = false;
			if ((iReturnCode & 0x10000000) != 0)
				GraphicGetInbound(539033630);
			if ((iReturnCode & 0x8000000) != 0)
				m_bMetafileChanged = true;
		}
		return iReturnCode;
	}
	
	private boolean GraphicGetInbound(int iKey)
	{
		boolean bReturn = false;
		
		if(m_Graphic.GenerateGDataInbound(iKey))
		{
			m_iInDataLen = m_Graphic.GetGraInbDataLen();
			if(m_iInDataLen != 0)
			{
				m_byGraphInb = new byte[m_iInDataLen];

				m_byGraphInb = m_Graphic.GetGraInboundData();
				
				if (m_Graphic.IsAlphaTxFlagSet())
					bReturn = true;
				else SendTcpData(true,true);
			}
		}
		return bReturn;
	}
	
	private int GraphicInform(byte byType, int iSf)
	{
		int iReturnCode = 0;
		
		byte byCommand;
		if(iSf > 0)
			byCommand = 0x09;		
		else
			byCommand = 0x08;		

		iReturnCode = m_Graphic.GDDMOutbReset(byCommand, byType);  
		
		iReturnCode = GraphicCheckError(iReturnCode);
		
		return iReturnCode;
	}

	private int GraphicLoad()
	{
		int iReturnCode = 0;
		try
		{
			m_Graphic = (JtGraphic)CHM.dynamicNewInstance("hob.comm.a.JSHLGDDM", null);
			m_Graphic.GddmMainInit(this, m_soul);
		}
		catch (Exception e)
			{iReturnCode = CHM.showException(4116, e, 0, "DS3270");}

		return iReturnCode;
	}

	private int PrinterInform()
	{
		int iReturnCode = 0;
		
		// copy the whole screen buffer (character and field attribute byte pairs)
		if (m_byLuType == 3 && (m_iWcc & 8)!=0)
		{
			if (m_byPrint == null) m_byPrint = new byte[2*m_iScreenSize];
			m_iPrtLen = 0;
			int i = 0;
			while (m_iPrtLen<m_iScreenSize)						
			{
				m_byPrint[i++] = (byte)(m_iChar[m_iPrtLen] & 0xFF);
				m_byPrint[i++] = (byte)(m_iAttr[m_iPrtLen]>>>24 & 0xFF);
				m_iPrtLen++;
			}
			m_iPrtLen = i;
		}
		if (m_byPrint != null)
		{
			if (m_oPrint != null) 
			{
				try
				{
					m_oPrint.Print(m_byPrint,0,m_iPrtLen, m_iWcc);
				}
				catch (Exception e)
					{CHM.showException(4118, e, 3, "DS3270");}
			}
			else CHM.showException(4119, null, 0, "DS3270");
			m_byPrint = null;
			m_iPrtLen = 0;
			m_iWcc = 0;
		}

		m_bPrtStart = false;
		return iReturnCode;
	}

	private int PrinterLoad(byte byLuType)
	{
		if (byLuType == 1)
		{	
			m_oPrint = new PrtSCS(m_soul, tabchar, this);
			return 0;		
		}
		else 
		{	
			m_oPrint = new PrtDSC(m_soul, tabchar, this);
			return 0;		
		}
	}
	
	private int SendElfAppID()
	{
		int iReturnCode = 0;

		if (m_iSendLen == 0)
			m_sTcpSend = new byte[6144];

		m_iSendLen = addBytes(m_sTcpSend,m_iSendLen,byTcpNewEnv);
		m_sTcpSend[m_iSendLen++] = (byte)(0x02);				
		m_sTcpSend[m_iSendLen++] = (byte)(0x03);
		m_iSendLen = addBytes(m_sTcpSend,m_iSendLen,"IBMAPPLID".getBytes());

		m_sTcpSend[m_iSendLen++] = (byte)(0x01);

		if (sAppID != null)
			m_iSendLen = addBytes(m_sTcpSend,m_iSendLen,sAppID.getBytes());
		else
			m_iSendLen = addBytes(m_sTcpSend,m_iSendLen,"TSOSYS1".getBytes());

		m_iSendLen = addBytes(m_sTcpSend,m_iSendLen,byTcpSE);

		SendTcpData(true,false);

		return iReturnCode;
	}


	private int SendFtData()
	{
		int iReturnCode = 0;
		CreateInbound(2*m_bFtData.length+byTHead.length+2);
		int iPos = m_iSendLen;
		for (int i=0; i<m_bFtData.length; i++)
		{
			m_sTcpSend[m_iSendLen++] = m_bFtData[i];
			// 0xFF bytes are doubled in the telnet stream
			if (m_bFtData[i]==(byte)255)
				m_sTcpSend[m_iSendLen++] = (byte)255;
		}
		SetReadRetryState(iPos,m_iSendLen - iPos);
		SendTcpData(true,true);
		m_bFtData = null;
		return iReturnCode;
	}



	private void InitOptions()
	{
		m_sDevName = "IBM-3279-2";
		m_byLuType = 2;
		m_bConfTNE = true;
		m_sResName = null;
		m_iColDef = 80;				
		m_iRowDef = 24;
		m_iColAlt = 80;				
		m_iRowAlt = 24;
		m_iColSet = 80;				
		m_iRowSet = 24;
		m_bINSSP = false;
		m_bMOVSP = false;
		m_iNum = 0;
		m_iFtBufferSize = 2500;
	}

	private int NextPos(int iPos)
	{
		if (ichangeb > iPos)
			ichangeb = iPos;
		if (ichangee < ++iPos)
			ichangee = iPos;
		if (iPos >= m_iScreenSize)
			iPos = 0;
		return iPos;
	}
	private int PrevPos(int iPos)
	{
		if (ichangee < iPos) ichangee = iPos;		
		if (iPos == 0) iPos = m_iScreenSize;
		if (ichangeb > --iPos) ichangeb = iPos;
		return iPos;
	}

    private void InitVariables() {
        this.iseccur = -1; // Cursor location
        this.m_iTStatus = 0;
        this.m_i3270Stat = 0x22;
        this.m_iSfLen2 = 0;
        this.m_iSendLen = 0;
        this.m_iReply = 0;
        this.m_iReplyMode = 0;
        this.m_byAid = 0x60;
        this.byKeyBoard = 0;
        this.m_bTN3270E = false;
        this.m_bSSCP = false;
        this.m_bResponse = false;
        this.m_bReplyReadPart = false;
        this.m_bColor7a = false;
        this.m_bScreenChange = false;
        this.m_dsInbound = null;
        this.m_bGraphicSendAid = false;
        this.m_byGraphInb = null;
        this.m_iInDataLen = 0;
        this.m_bConnEstabl = false;
        this.m_bConnected = false;
        this.m_bOnline = false;
        this.m_caLuName = null;
        this.m_caOwnLuName = null;
        this.m_caDeviceName = null;
        this.m_iStatus = 0;
        this.m_bBindPresent = false;
        this.m_Filetr = null;
        this.m_byPrint = null;
        this.m_iPrtLen = 0;
        this.m_bPrtShow = false;
        this.m_sNVTMsg = null;
        this.m_bNL = false;
        this.m_bAssPrt = false;
        // Remove the shared feature while its name is still known; clearing the name first would
        // leave it registered.
        if (this.m_sAssPrtDisplay != null) {
            HobContext.removeFeature(this.m_sAssPrtDisplay);
        }
        this.m_sAssPrtDisplay = null;
        this.m_sAssPrt = null;
        this.bAplKey = false;
        this.m_bLPSSOff = false;
    }

    /**
     * Read char attr for OUTBOUND PS (Field Attribute)
     */
    private int ReadCharAttr(final int iAttrU, final int iHelp) {

        // Only attributes that differ from the previous character and are enabled by the reply
        // mode produce orders. Example: previous 0x12, new 0x14, mode 0x77 gives 0x06, so only the
        // colour pair is written.
        int iHelp2 = (iAttrU ^ iHelp) & this.m_iReplyMode;
        if ((iHelp2 & 0x70) != 0) {
            // Each changed attribute is written as three bytes: 0x28, a type byte and a value. A
            // zero value stands for any setting not listed in the switch.
            this.m_sTcpSend[this.m_iSendLen++] = 0x28;
            this.m_sTcpSend[this.m_iSendLen++] = 0x41;
            switch (iHelp & 0x70) {
            case 0x10:
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xf2;
                break;
            case 0x20:
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xf4;
                break;
            case 0x40:
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xf1;
                break;
            default:
                this.m_sTcpSend[this.m_iSendLen++] = 0x00;
                break;
            }
        }
        // Foreground color
        if ((iHelp2 & 0x07) != 0) {
            this.m_sTcpSend[this.m_iSendLen++] = 0x28;
            this.m_sTcpSend[this.m_iSendLen++] = 0x42;
            byte byHelp;
            switch (iHelp & 0x07) {
            case 1: // Blue
                byHelp = (byte) 0xf1;
                break;
            case 2: // red
                byHelp = (byte) 0xf2;
                break;
            case 3: // magenta
                byHelp = (byte) 0xf3;
                break;
            case 4: // gruen
                byHelp = (byte) 0xf4;
                break;
            case 5: // turqoise
                byHelp = (byte) 0xf5;
                break;
            case 6: // yellow
                byHelp = (byte) 0xf6;
                break;
            case 7: // white
                byHelp = (byte) 0xf7;
                break;
            default:
                byHelp = 0x00;
                break;
            }
            this.m_sTcpSend[this.m_iSendLen++] = byHelp;
        }
        if ((iHelp2 & 0x200000) != 0) {
            this.m_sTcpSend[this.m_iSendLen++] = 0x28;
            this.m_sTcpSend[this.m_iSendLen++] = 0x46;
            // A set flag writes 0xff twice, because Telnet escapes a data byte of 0xff by doubling
            // it. A cleared flag writes a single 0x00.
            if ((iHelp & 0x200000) != 0) {
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xff;
                this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xff;
            } else {
                this.m_sTcpSend[this.m_iSendLen++] = 0x00;
            }
        }
        // Returns the new attribute so the caller can compare the next character against it.
        return iHelp;
    }

    /**
     * SendSense for all extended data stream devices
     * 
     * @param bGeneral
     *            true = sense flag byte 1 <br>
     *            false = sense flag byte 0
     * @param bySenseByte
     *            senseByte
     * @return always 0
     */
    private int SendSense(final boolean bGeneral, final byte bySenseByte) {
        // Outbound PS  SENSE
        int iReturnCode = 0;
        // An empty queue gets a fresh buffer. Otherwise the sense message is appended after the
        // bytes already queued.
        if (this.m_iSendLen == 0) {
            this.m_sTcpSend = new byte[6144];
        }
        this.m_sTcpSend[this.m_iSendLen++] = 0x2;
        this.m_sTcpSend[this.m_iSendLen++] = 0;
        if (bGeneral) {
            this.m_sTcpSend[this.m_iSendLen++] = 1;
        } else {
            this.m_sTcpSend[this.m_iSendLen++] = 0;
        }
        this.m_sTcpSend[this.m_iSendLen++] = this.m_sHeader[3];
        // Header bytes of 0xff (-1) are doubled as the Telnet escape, so the header can add up to
        // two extra bytes.
        if (this.m_sHeader[3] == -1) {
            this.m_sTcpSend[this.m_iSendLen++] = -1;
        }
        this.m_sTcpSend[this.m_iSendLen++] = this.m_sHeader[4];
        if (this.m_sHeader[4] == -1) {
            this.m_sTcpSend[this.m_iSendLen++] = -1;
        }
        this.m_sTcpSend[this.m_iSendLen++] = bySenseByte;
        // The message already ends with IAC EOR (-1, -17), so it is sent below without the trailer
        // option.
        this.m_sTcpSend[this.m_iSendLen++] = -1;
        this.m_sTcpSend[this.m_iSendLen++] = -17;
        this.m_bResponse = false;
        // The send error is not passed on; this method always returns 0.
        SendTcpData(true, false);
        return iReturnCode;
    }

    /**
     * SendTcpData (Construct,return bytes)
     * 
     * @param bDeleteBuffer
     *            true = release the send buffer afterwards
     * @param bAddTrailer
     *            true = append IAC EOR
     * @return the error code of the send
     */
    private int SendTcpData(final boolean bDeleteBuffer,
            final boolean bAddTrailer) {

        // Construct,return bytes
        int iReturnCode = 0;
        int j = 0;
        int iOffset = 0;
        // Without an inbound stream nothing is written, but the counters and buffers below are
        // still reset.
        if (this.m_dsInbound != null) {
            try {
                if (bAddTrailer) {
                    if (this.m_iSendLen != 0) {
                        this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xff;
                        this.m_sTcpSend[this.m_iSendLen++] = (byte) 0xef;
                    } else {
                        // With nothing queued in m_sTcpSend, the trailer goes onto the graphic
                        // data instead, so that buffer needs two spare bytes.
                        this.m_byGraphInb[this.m_iInDataLen++] = (byte) 0xff;
                        this.m_byGraphInb[this.m_iInDataLen++] = (byte) 0xef;
                    }
                }
                if (this.m_byGraphInb != null) {
                    // Nine bytes hold up to five TN3270E header bytes followed by a four-byte
                    // prefix for the queued reply.
                    final byte[] bySendData = new byte[9];
                    if (this.m_bTN3270E) {
                        iOffset = 5;
                    }
                    if (this.m_iSendLen != 0) {
                        // With TN3270E the first five queued bytes are the header. They must go
                        // out before the graphic data, so they are copied aside and m_sTcpSend is
                        // resumed at that offset.
                        for (int i = 0; i < iOffset; i++) {
                            bySendData[j++] = this.m_sTcpSend[i];
                        }
                        bySendData[j++] = 0;
                        bySendData[j++] = 0;
                        bySendData[j++] = (byte) 0x80;
                        bySendData[j++] = 0;
                    }
                    // Write order: header, graphic data, then the four-byte prefix, then the rest
                    // of m_sTcpSend. With iOffset 0 this first write sends nothing.
                    this.m_dsInbound.write(bySendData, 0, iOffset);
                    this.m_dsInbound.write(this.m_byGraphInb, 0,
                            this.m_iInDataLen);

                    if (this.m_iSendLen != 0) {
                        this.m_dsInbound.write(bySendData, iOffset, 4);
                        this.m_dsInbound.write(this.m_sTcpSend, iOffset,
                                this.m_iSendLen - iOffset);
                    }
                } else if (this.m_iSendLen != 0) {
                    this.m_dsInbound.write(this.m_sTcpSend, 0, this.m_iSendLen);
                }
            } catch (final Exception e) {
                iReturnCode = CHM.showException(4061, e, 0, "DS3270");
            }
        }
        // The reset runs whether or not the write failed, so a failed reply is not kept for
        // resending.
        this.m_iInDataLen = 0;
        this.m_byGraphInb = null;
        this.m_iSendLen = 0;
        // m_sTcpSend is kept only when the caller wants to reuse it, as SendKeepAlive does.
        if (bDeleteBuffer) {
            this.m_sTcpSend = null;
        }
        return iReturnCode;
    }

    /**
     * Set the view size
     * 
     * @return 1 if the size has changed, else 0
     */
    private int SetViewSize(final int iRows, final int iCols) {

        int iReturnCode = 0;
        // Arrays are replaced only when the new size exceeds the allocation, and old contents are
        // not copied. Example: 24x80 = 1920 cells, then 32x80 = 2560 reallocates; going back to
        // 24x80 keeps the 2560-cell arrays.
        if (this.icola != iCols || this.irowa != iRows) {
            this.icola = iCols;
            this.irowa = iRows;
            this.m_iScreenSize = this.icola * this.irowa;
            if (this.m_iScreenSize > this.m_iScreenSize_alloc) {
                this.m_iScreenSize_alloc = this.m_iScreenSize;
                this.m_iChar = new int[this.m_iScreenSize];
                this.m_iAttr = new int[this.m_iScreenSize];
            }
            iReturnCode = 1;
        }
        return iReturnCode;
    }

    /**
     * m_getSLUname
     * 
     * return the OwnLuName <br>
     *        can be any Logical Unit Local Name
     * 
     * @return the local lu name
     */
    public String m_getSLUname() {
        if (this.m_caOwnLuName != null) {
            final StringBuffer str_SLuName = new StringBuffer();
            // m_iOwnLuName, not the array length, bounds the name. Each char is mapped through
            // tabchar by its low eight bits.
            for (int iml_1 = 0; iml_1 < this.m_iOwnLuName; iml_1++) {
                str_SLuName
                        .append(this.tabchar[this.m_caOwnLuName[iml_1] & 255]);
            }
            return str_SLuName.toString();
        }
        return null;
    }

    /**
     * Simulate a BIND
     * 
     * @param byLuType
     *            the lu type
     */
    private void SimulateBind(final byte byLuType,
            final int[] iReturnAr) {
        this.m_byLuType = byLuType;
        // The configured size becomes the alternate size before EstablishBind runs.
        this.m_iColAlt = this.m_iColSet;
        this.m_iRowAlt = this.m_iRowSet;
        this.EstablishBind(iReturnAr);
    }

    /**
     * sf_CreatePartition (Initialize Screen)
     */
    private void sf_CreatePartition(final byte[] byData,
            final int[] iReturnArray) {

        int iViewRows = this.m_iRowDef;
        int iViewCols = this.m_iColDef;
        if (byData != null) {
            // A non-zero first byte is only reported; the partition is still created.
            if (byData[0] != 0) {
                CHM.showException(4022, null, byData[0], "DS3270");
            }
            if (byData.length >= 5) {
                // Rows come from bytes 3-4 and columns from bytes 5-6, both big-endian. Example:
                // 0x00 0x20 gives 32 rows, accepted only if the larger of the alternate and
                // default rows is at least 32. Short or oversized values keep the default.
                int iRows = (byData[3] & 0xff) << 8;
                iRows |= byData[4] & 0xff;
                if (iRows <= Math.max(this.m_iRowAlt, this.m_iRowDef)) {
                    iViewRows = iRows;
                }
            }
            if (byData.length >= 7) {
                int iCols = (byData[5] & 0xff) << 8;
                iCols |= byData[6] & 0xff;
                if (iCols <= Math.max(this.m_iColAlt, this.m_iColDef)) {
                    iViewCols = iCols;
                }
            }
        }
        // Bit 0 of the result is set when the size changed. The screen is cleared in either case.
        iReturnArray[0] |= this.SetViewSize(iViewRows, iViewCols);
        this.ClearScreen();
    }

    private int DoUnbind(final int[] iReturnArray) {
        int iReturnCode = 0;
        if (this.m_Graphic != null) {
            this.m_Graphic = null;
            this.m_bGraphicSendAid = false;
            // Result slot 8 gets 0x20 when a graphic session is dropped, slot 0 the size-change
            // flag, and slot 6 is set to 1.
            iReturnArray[8] |= 0x20;
        }

        if (this.m_oPrint != null) {
            this.PrinterInform();
            try {
                // Printer errors are only reported; the printer state below is reset regardless.
                this.m_oPrint.EndDocument(2);
                this.m_oPrint.StopPrinter();
            } catch (final Exception e) {
                CHM.showException(4118, e, 4, "DS3270");
            }
        }
        this.m_oPrint = null;
        this.m_byPrint = null;
        this.m_iPrtLen = 0;
        this.m_iWcc = 0;
        this.m_byLuType = 2; // reset luType
        this.m_bHobcomPrt = false;
        if (this.m_iFtStatus != 0) {
            // The interrupted status must be set before onStopFT so it sees why the transfer
            // stopped.
            this.m_iFtStatus = 3; /* Filetransfer interrupted */
            this.onStopFT(4076);
        }
        this.m_iFtBufferSize = 2500;
        // After an unbind the session falls back to 24x80 as both the alternate and the current
        // size.
        this.m_iColAlt = 80;
        this.m_iRowAlt = 24;
        iReturnArray[0] |= this.SetViewSize(24, 80);
        this.ClearScreen();
        this.m_iStatus = 1;
        this.m_bBindPresent = false;
        this.m_caLuName = null;
        this.m_bScreenUpdate = true;
        this.ResetRetryState();
        iReturnArray[6] = 1;
        return iReturnCode;
    }

    private int DoConnect() {
        int iReturnCode = 0;
        this.m_bConnected = true;
        this.ClearScreen();
        return iReturnCode;
    }

    /* Send IAC DO TIMING-MARK to keep the connection active */
    public boolean SendKeepAlive() {
        // This overwrites m_sTcpSend and m_iSendLen, so any partly built reply is dropped. The
        // buffer is kept after sending, and true is returned even if the write failed.
        this.m_iSendLen = 3;
        this.m_sTcpSend = new byte[this.m_iSendLen];
        this.m_sTcpSend[0] = -1;
        this.m_sTcpSend[1] = -3;
        this.m_sTcpSend[2] = 6;
        this.SendTcpData(false, false);
        return true;
    }

    /**
     * sf_BEoF (Begin/End of File)
     * 
     * @return always 0
     */
    private int sf_BEoF(final byte[] byData) {

        int iReturnCode = 0;
        // Only the top two bits of byte 5 are checked, so byData needs at least six bytes. Only
        // 0x40 ends the print document; other values are ignored.
        switch (byData[5] & 0xc0) {
        case 0x40:
            if (this.m_oPrint != null) {
                try {
                    this.m_oPrint.EndDocument(0 /* Ok */);
                } catch (final Exception e) {
                    CHM.showException(4118, e, 4120, "DS3270");
                }
            }
            this.m_bPrtOut = false;
            break;
        default:
            break;
        }
        return iReturnCode;
    }

    /**
     * sf_Graphic (pass the structured field to the graphic part)
     * 
     * @return the error code
     */
    private int sf_Graphic(final byte[] byData, final int[] iReturnArray) {
        int iReturnCode = 0;
        // The graphic part is loaded on first use, and slot 8 of the result gets 0x10 only when
        // that load succeeds.
        if (this.m_Graphic == null) {
            iReturnCode = this.GraphicLoad();
            if (iReturnCode == 0) {
                iReturnArray[8] |= 0x10;
            }
        }
        if (iReturnCode == 0) {
            iReturnCode = this.m_Graphic.GDDMoutbound(byData);
            // The raw result of GDDMoutbound is returned only as mapped by GraphicCheckError.
            iReturnCode = this.GraphicCheckError(iReturnCode);
        }
        return iReturnCode;
    }

    /**
     * sf_Filetransfer( ingoing,none outgoing)
     * 
     * @return always 0
     */
    private int sf_Filetransfer(final byte[] byData) {
        int iReturnCode = 0;
        if (this.m_Filetr == null) {
            CHM.showException(4072, null, 0, "DS3270");
        } else {
            this.m_iFtStatus = 2; // ACTIVE
            // Data not yet taken from a previous call is reported and then replaced.
            if (this.m_bFtData != null) {
                CHM.showException(4074, null, 0, "DS3270");
            }
            this.m_bFtData = ((FT3270) this.m_Filetr).putData(byData);
        }
        return iReturnCode;
    }

    /**
     * resize the m_sTcpSend array IF neccessary
     * 
     * @return nothing
     */
    private void CreateInbound(final int iLength) {
        // An empty queue gets a buffer of exactly iLength bytes. Otherwise queued bytes are kept:
        // 10 queued in a 12-byte buffer with iLength 8 grows it to 18 and copies the 10.
        if (this.m_iSendLen == 0) {
            this.m_sTcpSend = new byte[iLength];
        } else if (this.m_sTcpSend.length < iLength + this.m_iSendLen) {
            final byte[] byHelp = new byte[iLength + this.m_iSendLen];
            System.arraycopy(this.m_sTcpSend, 0, byHelp, 0, this.m_iSendLen);
            this.m_sTcpSend = byHelp;
        }
        // In TN3270E mode the five-byte header is placed at the current end of the queue, and
        // keyboard bit 0 is set.
        if (this.m_bTN3270E) {
            this.m_iSendLen = addBytes(this.m_sTcpSend, this.m_iSendLen,
                    DS3270.byTHead);
            this.byKeyBoard |= 1;
        }
    }

    /**
     * Save the current reply for further use eg in case of retry
     * 
     * @return none
     */
    private void SetReadRetryState(int iPos, final int iLen) {
        // Copies from m_sTcpSend, so it must run before SendTcpData clears or releases that
        // buffer.
        this.m_sReadRetry = new byte[iLen];
        for (int i = 0; i < iLen; i++) {
            this.m_sReadRetry[i] = this.m_sTcpSend[iPos++];
        }
        this.m_bReadRetryState = true;
    }

    /* Reset the retry state */
    private void ResetRetryState() {
        this.m_bReadRetryState = false;
        this.m_bReadRetry = false;
        this.m_sReadRetry = null;
    }

    /**
     * Check SF continuation
     * 
     * @return none
     */
    private void CheckSF() {
        // A counter of zero means no continuation is pending, and the call does nothing. State 0x7
        // is set only on the step that reaches zero.
        if (this.m_iSfLen2 > 0) {
            this.m_iSfLen2--;
            if (this.m_iSfLen2 == 0) {
                this.m_i3270Stat = 0x7;
            }
        }
    }

    /**
     * Show the collected NVT message
     * 
     * @return none
     */
    private void ShowNVT() {
        MessageDialog.messageBox(AHM.getNearestFrame(null), "HOBLink J-Term",
                this.m_sNVTMsg.toString(), 131073);
    }

    public final void onBundleChange() {
        // Colour and display options are both reloaded whenever the resource bundle changes.
        this.GetOptionColor();
        this.GetOptionDisp();
    }

    /**
     * Set Printer response
     * 
     */
    @Override
    public synchronized void PrinterResponse(final int iResponse) {
        // A zero response is sent as positive. Any other value is reported and sent as negative
        // with sense byte 4.
        byte byS1 = 2; // positiv
        byte byS2 = 0; // positiv none
        if (iResponse != 0) {
            CHM.showException(4200, null, iResponse, "DS3270");
            byS1 = 6; // Negative Response
            byS2 = 4; // Sense Byte - intervention Required
        }
        // Responses are sent only in this printer mode; otherwise the call does nothing.
        if (this.m_bHobcomPrt) {
            byte[] byBackup = null;
            int iBackupLen = 0;
            // A reply under construction is saved so the printer response can use its own buffer,
            // then restored afterwards.
            if (this.m_iSendLen != 0) {
                CHM.showException(4201, null, this.m_iSendLen, "DS3270");
                iBackupLen = this.m_iSendLen;
                byBackup = new byte[this.m_iSendLen + 1];
                System.arraycopy(this.m_sTcpSend, 0, byBackup, 0,
                        iBackupLen);
            }
            // Eight bytes hold the five-byte response plus the IAC EOR trailer added by
            // SendTcpData.
            this.m_sTcpSend = new byte[8];
            this.m_iSendLen = 0;
            this.m_sTcpSend[this.m_iSendLen++] = 0x1;
            this.m_sTcpSend[this.m_iSendLen++] = 108;
            this.m_sTcpSend[this.m_iSendLen++] = -39;
            this.m_sTcpSend[this.m_iSendLen++] = byS1;
            this.m_sTcpSend[this.m_iSendLen++] = byS2;
            this.SendTcpData(true, true);
            if (iBackupLen != 0) {
                // The restored queue gets a new buffer of 6144 bytes, or of its own size if larger.
                this.m_sTcpSend = new byte[Math.max(6144, iBackupLen)];
                for (int i1 = 0; i1 < iBackupLen; i1++) {
                    this.m_sTcpSend[i1] = byBackup[i1];
                    this.m_iSendLen = iBackupLen;
                }
            }
        }
    }

    // ************* Tables defintions **********************************
    // Addresstabelle 3270
    private static final byte[] byAdrCode = {
            0x40, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3,
            (byte) 0xC4, (byte) 0xC5, (byte) 0xC6, (byte) 0xC7,
            (byte) 0xC8, (byte) 0xC9, 0x4A, 0x4B,
            0x4C, 0x4D, 0x4E, 0x4F,
            0x50, (byte) 0xD1, (byte) 0xD2, (byte) 0xD3,
            (byte) 0xD4, (byte) 0xD5, (byte) 0xD6, (byte) 0xD7,
            (byte) 0xD8, (byte) 0xD9, 0x5A, 0x5B,
            0x5C, 0x5D, 0x5E, 0x5F,
            0x60, 0x61, (byte) 0xE2, (byte) 0xE3,
            (byte) 0xE4, (byte) 0xE5, (byte) 0xE6, (byte) 0xE7,
            (byte) 0xE8, (byte) 0xE9, 0x6A, 0x6B,
            0x6C, 0x6D, 0x6E, 0x6F,
            (byte) 0xf0, (byte) 0xf1, (byte) 0xf2, (byte) 0xf3,
            (byte) 0xf4, (byte) 0xf5, (byte) 0xf6, (byte) 0xf7,
            (byte) 0xf8, (byte) 0xf9, 0x7A, 0x7B,
            0x7C, 0x7D, 0x7E, 0x7F
    };
    private static final byte[] byQUsableArea = {
            0, 46, -127, -127, 3, 0, 0, -35, 0, -35, 1, 0, 1, 0, 3, 0, 1, 0,
            3, 9, 16, -35, -35, 0, 0, 0, 0, 19, 2, 0, 1, 0, 80, 0, 43, 1, 0,
            1, 0, 3, 0, 1, 0, 3, 9, 12
    };
    private static final byte[] byQMouse = {0, 17,
            -127, -77, 0, 3, 2, -112, 9, 1, 0, 3, 2, -128, 0, 127, -1,
            -1, 0, 15, -127, -77, 0, 4, 8, 64, 7, 3, 0, 3,
            0, 0, 2, 0, 17, -127, -77, 0, 5, 2, -128, 9, 1, 0,
            1, 2, -128, 0, 127, -1, -1, 0, 15, -127, -77,
            0, 7, 8, 64, 7, 3, 0, 1, 0, 0, 28 };
    private static final byte[] byQColor = {0, 61, -127,
            -76, 0, 4, 0, 1, -1, -1, 0, 8, 0, 8, 0, 0, 0,
            0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 2, 1, 0, 0, 0,
            0, 3, 1, 1, 0, 0, 0, 4, 0, 0, 1, 0, 0, 5, 0,
            1, 1, 0, 0, 6, 1, 0, 1, 0, 0, 7, 1, 1, 1, 0 };
    private static final byte[] byQSymSet = {0, 47, -127,
            -74, 0, 0, 9, 16, 1, 0, 1, 0, 0, 0, 0, 16, 1, 0, 0, -16, 2,
            2, 0, 0, 9, 16, 0, -35, -35, -35, -35, 16, 1,
            0, 0, -16, -125, -125, 0, 0, 0, 0, 0, -35, -35,
            -35, -35 };

    private static final byte[] byQSymSetOn = { // int. Symbolic
                                                // sets => binary
            0, 117, -127, -74, 112, 0, 9, 16, 1, 0, 2, 0, 0, 0, 0, 96, 0,
            0, 0, 16, 1, 0, 0, -16, 2, 2, 0, 0, 9, 16, 0, -35, -35, -35, -35,
            16, 1, 0, 0, -16, -125, -125, 0, 0, 0, 0, 0, -35, -35, -35, -35,
            11, 1, 2, -128, -1, -1, -126, -126, 1, 1, 9,
            21, 11, 1, 3, -128, -1, -1, -126, -126, 1, 1, 9, 21,
            11, 1, 8, -120, -1, -1, -126, -126, 1, 1, 9,
            16, 11, 1, 9, -120, -1, -1, -126, -126, 1, 1, 9, 16,
            11, 1, 10, -120, -1, -1, -126, -126, 1, 1, 9,
            16, 11, 1, 11, -120, -1, -1, -126, -126, 1, 1, 9, 16 };
} // ========== End of Class DS3270 ==========
