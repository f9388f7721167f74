package hob.comm.a;

import hob.te.Soul;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Host graphics of a 3270 session. The host sends a picture in graphics structured fields:
 * <pre>
 *   0F11 object control  byte 4: 0x80 a new picture, 0x40 graphics input wanted with the next AID,
 *                        0x20 graphics input wanted now; then, for a new picture, its coordinate
 *                        space: x0 y0 x1 y1 (signed, two bytes each, y pointing up)
 *   0F0F object data     byte 4 reserved, then drawing orders
 *   0F10 object picture  the picture is complete and is shown
 * </pre>
 * The drawing orders are those of the graphics data format: one byte for 0x00 (no operation),
 * two bytes (code, value) for codes with (code &amp; 0x88) == 0x08, else code, length, data.
 * Coordinates are signed two-byte values. Orders read: 0x0A colour, 0x0C mix, 0x18 line type,
 * 0x19 line width, 0x28 pattern, 0x29 marker symbol, 0x21 current position, 0x33 character
 * cell, 0x68 begin area (0x40 boundaries drawn), 0x60 end area, 0x81 line (0xA1 from the
 * current position), 0x82 markers (0xA2), 0x83 character string (0xA3), 0xD1 begin image
 * (0x91), 0x92 image data, 0x93 end image; 0x01, 0x08, 0x0D, 0x38-0x3B and 0x3E are passed
 * over. Any other order is reported as an error.
 */
public class JSHLGDDM extends JtGraphic
{
  private static final int PICTURE_CHANGED = 0x08000000;
  private static final int INPUT_NEXT_AID = 0x20000000;
  private static final int INPUT_NOW = 0x10000000;
  private static final int ERROR = 0x80000000;

  private DS3270 m_ds;
  private Rectangle m_rectCoord = new Rectangle(0, 1000, 1000, -1000);
  private Vector<GraphicCommand> m_building = new Vector<GraphicCommand>();
  private final GrLineAttrib m_lineAttr = new GrLineAttrib();
  private final GrCharAttrib m_charAttr = new GrCharAttrib();
  private final GrMarkerAttrib m_markerAttr = new GrMarkerAttrib();
  private final GrImageAttrib m_imageAttr = new GrImageAttrib();
  private boolean m_bAttrChanged;
  private int m_x, m_y;
  private int m_iCellWidth, m_iCellHeight;
  private GrLineDrCmd m_area;
  private GrImageDrCmd m_image;
  private boolean m_bInput;
  private boolean m_bAlphaTx;
  private byte[] m_byInbound;
  private int m_iInbLen;

  /** Joins the graphics to the session and its pane; a null session resets them. */
  public void GddmMainInit(DS3270 pDs3270, Soul parent)
  {
    m_ds = pDs3270;
    newPicture(new Rectangle(0, 1000, 1000, -1000));
    gmcMetaCmds.setMetaCmds(null);
    m_bInput = false;
    if (parent != null && parent.paneSess != null)
      parent.paneSess.setGraphicInfo(pDs3270 == null ? null : this);
  }

  public Rectangle getGraCoordSys()
  {
    return m_rectCoord;
  }

  public GrMetaCmd getMetaList()
  {
    return gmcMetaCmds;
  }

  public int GDDMoutbound(byte abyData[])
  {
    int iId = (abyData[2] & 0xFF) << 8 | (abyData[3] & 0xFF);
    int iReturn = 0;
    switch (iId)
    {
      case 0x0F11:
        int iFlags = abyData.length > 4 ? abyData[4] & 0xFF : 0;
        if ((iFlags & 0x80) != 0)
          newPicture(abyData.length >= 13
              ? new Rectangle(word(abyData, 5), word(abyData, 11), word(abyData, 9) - word(abyData, 5),
                              word(abyData, 7) - word(abyData, 11))
              : new Rectangle(0, 1000, 1000, -1000));
        m_bInput = (iFlags & 0x40) != 0;
        if ((iFlags & 0x20) != 0)
          iReturn |= INPUT_NOW;
        break;
      case 0x0F0F:
        iReturn |= orders(abyData, 5, abyData.length);
        break;
      case 0x0F10:
        gmcMetaCmds.setMetaCmds(m_building);
        m_building = new Vector<GraphicCommand>();
        iReturn |= PICTURE_CHANGED;
        break;
      default:
        iReturn |= ERROR;
    }
    return iReturn | (m_bInput ? INPUT_NEXT_AID : 0);
  }

  /** Clears the picture: Erase/Write, Clear, a new partition. 0x24 and 0x25 tell that the input went. */
  public int GDDMOutbReset(byte bFlagHigh, byte bFlagLow)
  {
    if (bFlagLow == 0x24 || bFlagLow == 0x25)
    {
      m_bInput = false;
      return 0;
    }
    boolean bHad = gmcMetaCmds.getMetaCmds() != null && !gmcMetaCmds.getMetaCmds().isEmpty();
    gmcMetaCmds.setMetaCmds(null);
    newPicture(m_rectCoord);
    m_bInput = false;
    return bHad ? PICTURE_CHANGED : 0;
  }

  /** Every AID key goes on to the session. */
  public int ProcessAidButtons(int iButtonId)
  {
    return iButtonId;
  }

  /**
   * The graphics inbound data of a key: 0x88 and an object data field (0F0F) with the key's code
   * and the current position. Input asked for now goes alone, that of an AID key before the
   * session's own inbound data.
   */
  public boolean GenerateGDataInbound(int iInbCode)
  {
    m_bAlphaTx = iInbCode != 0x2020001E;
    m_byInbound = new byte[] {(byte) 0x88, 0, 13, 0x0F, 0x0F, (byte) (iInbCode >> 24), (byte) (iInbCode >> 16),
                              (byte) (iInbCode >> 8), (byte) iInbCode, (byte) (m_x >> 8), (byte) m_x,
                              (byte) (m_y >> 8), (byte) m_y, 0, 0};
    m_iInbLen = m_byInbound.length - 2;
    return true;
  }

  public boolean IsAlphaTxFlagSet()
  {
    return m_bAlphaTx;
  }

  /** the inbound data, with room for the IAC EOR that may be added */
  public byte[] GetGraInboundData()
  {
    return m_byInbound;
  }

  public int GetGraInbDataLen()
  {
    return m_iInbLen;
  }

  private static int word(byte[] by, int i)
  {
    return (short) ((by[i] & 0xFF) << 8 | (by[i + 1] & 0xFF));
  }

  private void newPicture(Rectangle rectCoord)
  {
    m_rectCoord = rectCoord;
    m_building = new Vector<GraphicCommand>();
    m_lineAttr.clear();
    m_charAttr.clear();
    m_markerAttr.clear();
    m_imageAttr.clear();
    setColor(0);
    m_iCellWidth = Math.abs(rectCoord.width) / 80;
    m_iCellHeight = Math.abs(rectCoord.height) / 32;
    m_charAttr.setCharCell(m_iCellWidth, m_iCellHeight);
    m_markerAttr.setMarkerSymbol(0x10001);
    m_x = m_y = 0;
    m_area = null;
    m_image = null;
  }

  /** Colour 0 is the default, neutral (7). */
  private void setColor(int iColor)
  {
    if (iColor == 0)
      iColor = 7;
    m_lineAttr.setColor(iColor);
    m_charAttr.setColor(iColor);
    m_markerAttr.setMarkerColor(iColor);
    m_imageAttr.setColor(iColor);
    m_bAttrChanged = true;
  }

  /** Adds a drawing command, after the attributes when they changed. */
  private void draw(GraphicCommand cmd)
  {
    if (m_bAttrChanged)
    {
      GrAttr[] attrs = {new GrLineAttrib(), new GrCharAttrib(), new GrMarkerAttrib(), new GrImageAttrib()};
      attrs[0].merge(m_lineAttr);
      attrs[1].merge(m_charAttr);
      attrs[2].merge(m_markerAttr);
      attrs[3].merge(m_imageAttr);
      for (GrAttr a : attrs)
        m_building.addElement(a);
      m_bAttrChanged = false;
    }
    m_building.addElement(cmd);
  }

  /** Reads the orders from iPos up to iEnd; returns the error bit for an unknown order. */
  private int orders(byte[] by, int iPos, int iEnd)
  {
    int iReturn = 0;
    while (iPos < iEnd)
    {
      int iCode = by[iPos] & 0xFF;
      if (iCode == 0x00)
      {
        iPos++;
        continue;
      }
      if ((iCode & 0x88) == 0x08)
      {
        if (iPos + 1 >= iEnd)
          return iReturn | ERROR;
        iReturn |= shortOrder(iCode, by[iPos + 1] & 0xFF);
        iPos += 2;
        continue;
      }
      if (iPos + 1 >= iEnd || iPos + 2 + (by[iPos + 1] & 0xFF) > iEnd)
        return iReturn | ERROR;
      int iLen = by[iPos + 1] & 0xFF;
      iReturn |= longOrder(iCode, by, iPos + 2, iLen);
      iPos += 2 + iLen;
    }
    return iReturn;
  }

  private int shortOrder(int iCode, int iValue)
  {
    switch (iCode)
    {
      case 0x0A:
        setColor(iValue);
        break;
      case 0x0C:
        m_lineAttr.setMix(iValue);
        m_charAttr.setMix(iValue);
        m_markerAttr.setMarkerMix(iValue);
        m_imageAttr.setMix(iValue);
        m_bAttrChanged = true;
        break;
      case 0x18:
        m_lineAttr.setLineType(iValue);
        m_bAttrChanged = true;
        break;
      case 0x19:
        m_lineAttr.setLineWidth(iValue);
        m_bAttrChanged = true;
        break;
      case 0x28:
        m_lineAttr.setFillPattern(iValue);
        m_bAttrChanged = true;
        break;
      case 0x29:
        m_markerAttr.setMarkerSymbol(0x10000 | iValue);
        m_bAttrChanged = true;
        break;
      case 0x68:
        m_area = new GrLineDrCmd();
        m_area.setArea((iValue & 0x40) != 0);
        break;
      case 0x08: case 0x0D: case 0x38: case 0x39: case 0x3A: case 0x3B: case 0x3E:
        break;
      default:
        return ERROR;
    }
    return 0;
  }

  private int longOrder(int iCode, byte[] by, int iData, int iLen)
  {
    int iEnd = iData + iLen;
    switch (iCode)
    {
      case 0x01:
        break;
      case 0x21:
        position(by, iData);
        break;
      case 0x33:
        m_iCellWidth = word(by, iData);
        m_iCellHeight = word(by, iData + 2);
        m_charAttr.setCharCell(m_iCellWidth, m_iCellHeight);
        m_bAttrChanged = true;
        break;
      case 0x60:
        if (m_area != null && m_area.getNmbOfPoints() > 0)
          draw(m_area);
        m_area = null;
        break;
      case 0x81:
      case 0xA1:
        GrLineDrCmd line = m_area != null ? m_area : new GrLineDrCmd();
        if (iCode == 0x81)
          iData = position(by, iData);
        line.addPoint(m_x, m_y);
        while (iData + 3 < iEnd)
        {
          iData = position(by, iData);
          line.addPoint(m_x, m_y);
        }
        if (m_area == null)
          draw(line);
        break;
      case 0x82:
      case 0xA2:
        if (iCode == 0xA2)
          marker();
        while (iData + 3 < iEnd)
        {
          iData = position(by, iData);
          marker();
        }
        break;
      case 0x83:
      case 0xA3:
        if (iCode == 0x83)
          iData = position(by, iData);
        GrCharDrCmd chars = new GrCharDrCmd();
        for (; iData < iEnd; iData++)
        {
          chars.addChar(m_ds != null ? m_ds.tabchar[by[iData] & 0xFF] : (char) (by[iData] & 0xFF),
                        m_x, m_y, m_iCellWidth, m_iCellHeight);
          m_x += m_iCellWidth;
        }
        if (chars.getNmbOfChars() > 0)
          draw(chars);
        break;
      case 0xD1:
      case 0x91:
        if (iCode == 0xD1)
          iData = position(by, iData);
        m_image = new GrImageDrCmd(m_x, m_y, word(by, iData + 2), word(by, iData + 4));
        break;
      case 0x92:
        if (m_image == null)
          return ERROR;
        m_image.addScanLine(java.util.Arrays.copyOfRange(by, iData, iEnd), 0);
        break;
      case 0x93:
        if (m_image != null)
          draw(m_image);
        m_image = null;
        break;
      default:
        return ERROR;
    }
    return 0;
  }

  /** Reads a position into the current position; returns where the data after it start. */
  private int position(byte[] by, int iData)
  {
    m_x = word(by, iData);
    m_y = word(by, iData + 2);
    return iData + 4;
  }

  private void marker()
  {
    int iSize = Math.max(1, Math.abs(m_rectCoord.width) / 50);
    draw(new GrMarkerDrCmd(m_x, m_y, iSize, iSize));
  }
}
