package hob.comm.a;

import hob.comm.DSSUP;
import hob.tools.BundleListener;
import hob.tools.CHM;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>Title: Hobcomm</p>
 * the 3270 part from DS3270
 */
public class DS3270 extends DSSUP implements BundleListener {

  private int m_iColDef;                 // settin for column width
  private int m_iColSet;                 // set column width
  private int m_iScreenSize;             // 3270 screen size
  private int m_iSendLen;                // number of bytes to send to host
	private int[] m_iChar;            // 3270 screen characters
	private int[] m_iAttr;            // 3270 screen attributes
  private DataOutputStream m_dsInbound;    // Stream to write to host, if not connected null
  private int m_i3270Stat;                   // 3270 TCP/IP stati
  private byte[] m_sTcpSend;             // send buffer
  private boolean m_bColor7a;            // flag for 7a color
  private boolean m_bScreenChange;       // flag that screen has changed
  private boolean m_bPrinter;            // printer flag
  private boolean m_bMetafileChanged;    // emf spooler
  private boolean m_bOnline;             // conversation started or not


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

}
