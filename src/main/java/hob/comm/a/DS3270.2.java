package hob.comm.a;

import hob.comm.DSSUP;
import hob.tools.BundleListener;
import hob.tools.CHM;
import hob.tools.HobContext;
import java.util.Arrays;

public class DS3270 extends DSSUP implements BundleListener {
	private int m_iRowDef;
	private int m_iColDef;
	private int m_iRowAlt;
	private int m_iColAlt;
	private int m_iRowSet;
	private int m_iColSet;

	private int m_iScreenSize;
	private int m_iCurPos;
	private int m_iSendLen;
	private boolean m_bNL;
	private int[] m_iChar;
	private int[] m_iAttr;
	private int m_iTStatus;
	private int m_iTMax;
	private int m_i3270Stat;
	private int m_iSfLen1;
	private int m_iSfLen2;
	private byte[] m_sEscTcp;
	private byte[] m_sTcpSend;
	private byte[] m_sHeader;
	private byte[] m_sSave3270;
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
	private boolean m_bConfTNE;
	private boolean m_bScreenUpdate;

	private String m_sDevName;
	private String m_sResName;

	private boolean m_bAssPrt;
	private String m_sAssPrtDisplay;
	private boolean m_bPrinter;
	private byte m_byLuType;
	private boolean m_bPrtOut;
	private boolean m_bPrtStart;
	private byte[] m_byPrint;
	private int m_iPrtLen;
	private int m_iWcc;
	private int[] m_iReturnAr;
	private boolean m_bHobcomPrt;
	private int m_iFtStatus;
	private byte[] m_bFtData;

	private char[] m_caLuName;
	private char[] m_caOwnLuName;
	private char[] m_caDeviceName;
	private int m_iLuName;
	private int m_iUserData;
	private int m_iUserReqCorr;
	private int m_iOwnLuName;
	private boolean m_bMetafileChanged;
	private boolean m_bConnected;
	private boolean m_bBindPresent;

	private boolean m_bReadRetry;
	private boolean m_bReadRetryState;
	private byte[] m_sReadRetry;

	private StringBuffer m_sNVTMsg;

	private boolean m_bo_ForceModel3;
	private boolean m_bo_ForceModel3_reminder = false;
	private JtGraphic m_Graphic;
	private PrintAbstract m_oPrint;

	//	The following static fields store telnet specific data
	private static final byte[] byTcpDevice1 = { -1, -6, 24, 0 };

	private static final byte[] byTcpSE = { -1, -16 };

	private static final byte[] byTcpDevType = { -1, -6, 40, 2, 7 };

	private static final byte[] byTcpFunc = { -1, -6, 40, 3 };

	private static final byte[] byTcpFuncAll = { 7, 0, 1, 2, 3, 4 };

	private static final byte[] byTcpNewEnv = { -1, -6, 39 };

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
												boolean bopt;
												bopt = true;
												switch ((byte) m_iReply) {
													case (byte) -14:
													case (byte) 2: /* read buffer */
														sendreadbuffer();
														break;
													case (byte) -10:
													case (byte) 6: /* read modified */
														bopt = false;
														sendreadmod(bopt);
														break;
													case (byte) 110:
														sendreadmod(bopt);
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
								case (byte) -13:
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
}
