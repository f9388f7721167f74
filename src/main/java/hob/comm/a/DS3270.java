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
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.HobContext;
import hob.tools.MessageDialog;
import java.awt.Frame;
import java.io.DataOutputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DS3270 extends DSSUP implements BundleListener
{
  private int m_iRowDef;
  private int m_iColDef;
  private int m_iRowAlt;
  private int m_iColAlt;
  /* scheme options */
  private int m_iRowSet;
  private int m_iColSet;
  private int m_iScreenSize;
  private int m_iScreenSize_alloc;
  private int m_iCurPos;
  private int m_iSendLen;
  private boolean m_bNL;
  private int[] m_iChar;
  private int[] m_iAttr;
  private DataOutputStream m_dsInbound;
  private int m_iTStatus;
  private int m_iTMax;
  private int m_i3270Stat;
  private int m_iSfLen1;
  private int m_iSfLen2;
  private byte[] m_sEscTcp;
  private byte[] m_sTcpSend;
  private byte[] m_sHeader;
  private byte[] m_sSave3270;
  private byte[] m_byGraphInb;
  private int m_iInDataLen;
  private int m_iSave1;
  private int m_iSave2;
  private int m_iPosSscp;
  private int m_iReply;
  private byte m_bySave;
  private byte m_byAid;
  private int m_iReplyMode;
  private int m_iAttrib;
  private boolean m_bTN3270E;
  private boolean m_bSSCP;
  private boolean m_bResponse;
  private boolean m_bReplyReadPart;
  private int m_iReplyId;
  private boolean m_bCommand;
  private boolean m_bColor7a;
  private boolean m_bColor7b;
  private boolean m_bConfTNE;           /* TN3270E is to be configured */
  private boolean m_bLPSSOff;
  private boolean m_bINSSP;
  private boolean m_bMOVSP;
  private int m_iNum;
  private boolean m_bScreenChange;
  private boolean m_bScreenUpdate;
  private String m_sDevName;
  private String m_sResName;
  private boolean m_bAssPrt;
  private String m_sAssPrt;
  private String m_sAssPrtDisplay;
  private boolean m_bPrinter;
  private byte m_byLuType;
  private boolean m_bPrtOut;
  private boolean m_bPrtStart;
  private byte[] m_byPrint;
  private int m_iPrtLen;
  private boolean m_bPrtShow;
  private int m_iWcc;
  private int[] m_iReturnAr;
  private boolean m_bHobcomPrt;
  private Object m_Filetr;
  private int m_iFtBufferSize;
  private int m_iFtStatus;
  private byte[] m_bFtData;
  private char[] m_caLuName;
  private char[] m_caOwnLuName;
  private char[] m_caDeviceName;
  private int m_iLuName;
  private int m_iUserData;
  private int m_iUserReqCorr;
  private int m_iOwnLuName;
  private boolean m_bGraphicSendAid;
  private boolean m_bMetafileChanged;
  private byte m_byCellWidth;
  private byte m_byCellHeight;
  private boolean m_bOnline;
  private boolean m_bConnected;
  private boolean m_bBindPresent;
  private int m_iStatus;
  private boolean m_bReadRetry;
  private boolean m_bReadRetryState;
  private byte[] m_sReadRetry;
  private StringBuffer m_sNVTMsg;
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
  public char tabchar[];

  private JtGraphic m_Graphic;
  private PrintAbstract m_oPrint;


  public DS3270(Soul dsp_)
  {
   try {
      // A missing bundle is shown in a dialog and construction continues with m_resHlink null.
      m_resHlink= Svc.getResourceBundle((byte) 4);
   } catch (MissingResourceException mre) {
      MessageDialog.mreMessageBox((Frame) null,  "HOBLink J-Term",mre);
   }
    m_soul = dsp_;

    // Screen size is 24x80 until GetOption reads the schemes.
    SetViewSize( 24, 80 ); /* set default size */
    ClearScreen();
    InitVariables();

    InitOptions();
    dsp_.addBundleListener(this);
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
        // An existing transfer object is reused without calling startFT again; the buffer size is
        // still read from schFT.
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
         m_bConnEstabl = false;
         if(GetOption())
         {
           m_bOnline = true;
         }
      }
      else
      { // is running
        // The bundle listener added in the constructor is removed before the session is unbound.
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

}
