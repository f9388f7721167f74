package hob.comm.a;

import hob.comm.DSSUP;
import hob.tools.BundleListener;

public class DS3270 extends DSSUP implements BundleListener{
  private int m_iRowDef;
  private int m_iColDef;
  private int m_iScreenSize;
  private int m_iSendLen;
  private int[] m_iChar;
  private int[] m_iAttr;
  private byte[] m_sTcpSend;
  private int m_iPosSscp;
  private byte m_byAid;
  private int m_iReplyMode;
  private boolean m_bTN3270E;
  private boolean m_bSSCP;
  private boolean m_bColor7a;
  private boolean m_bMOVSP;
  private int m_iNum;
  private boolean m_bScreenChange;
  private boolean m_bGraphicSendAid;
  private boolean m_bBindPresent;
  private int m_iStatus;
  private JtGraphic m_Graphic;

  /**
   * Twenty-four bytes passed to DoFuncKey by the function-key cases below, indexed 0 to 23.
   * Reordering entries changes which key sends which byte.
   */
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
}
