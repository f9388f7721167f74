package hob.comm.a;

import hob.comm.DSSUP;
import hob.tools.BundleListener;
import hob.tools.CHM;
import java.util.ResourceBundle;

public class DS3270 extends DSSUP implements BundleListener 
{
	private int m_iRowDef;
	private int m_iColDef;
	private int m_iRowAlt;
	private int m_iColAlt;
	private int m_iRowSet;
	private int m_iColSet;
	private int m_iScreenSize;
	private int m_iCurPos;
	private int m_iSendLen;
	private int[] m_iChar;
	private int[] m_iAttr;
	private byte[] m_sTcpSend;
	private byte[] m_byGraphInb;
	private int m_iInDataLen;
	private int m_iPosSscp;
	private byte m_byAid;
	private int m_iReplyMode;
	private boolean m_bTN3270E;
	private boolean m_bSSCP;
	private boolean m_bColor7a;
	private boolean m_bConfTNE;
	private boolean m_bINSSP;
	private boolean m_bMOVSP;
	private int m_iNum;
	private boolean m_bScreenUpdate;
	private String	m_sDevName;
	private String	m_sResName;
	private boolean m_bPrinter;
	private byte m_byLuType;
	private boolean m_bPrtOut;
	private boolean m_bPrtStart;
	private byte[] m_byPrint;
	private int m_iPrtLen;
	private boolean m_bPrtShow;
	private int m_iWcc;
	private byte[] m_bFtData;
	private char[] m_caOwnLuName;
	private char[] m_caDeviceName;
	private boolean m_bGraphicSendAid;
	private boolean m_bMetafileChanged;
	private boolean m_bOnline;
	private boolean m_bConnected;
	private boolean m_bBindPresent;
	private int m_iStatus;
	
	private ResourceBundle m_resHlink = null;

	private boolean m_bTwoColorEnable;
	private int m_iColUnprNormal = 4;
	private int m_iColUnprIntens = 2;
	private int m_iColProtNormal = 1;
	private int m_iColProtIntens = 7;
	
	public char[] tabchar;
	private JtGraphic m_Graphic;
	private PrintAbstract m_oPrint;
	
	private static final byte[] byTHead = {	
		(byte)0,
		(byte)0,
		(byte)0, (byte)0,
		(byte)0
	};
	private static final byte[] byTcpSE = {	
		(byte)0xff,
		(byte)0xf0
	};	
	private static final byte[] byTcpNewEnv = {	
		(byte)0xff,
		(byte)0xfa,
		(byte)0x27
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
}
