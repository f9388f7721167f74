/*
 * Checks host graphics in two ways. picture() builds a structured-field write from hex order text,
 * and a DS3270 session feeds it into the meta list held by paneSess.m_graphic, whose commands the
 * tests read back. GrRenderer then draws a meta list onto a BufferedImage through a MapMode, and
 * the tests sample its pixels. An erase write must empty the list again, and JSHLGDDM alone must
 * report orders it cannot parse.
 */
package hob.te;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hob.comm.a.DS3270;
import hob.comm.a.GrCharAttrib;
import hob.comm.a.GrCharDrCmd;
import hob.comm.a.GrImageDrCmd;
import hob.comm.a.GrLineAttrib;
import hob.comm.a.GrLineDrCmd;
import hob.comm.a.GrMarkerAttrib;
import hob.comm.a.GrMarkerDrCmd;
import hob.comm.a.GrMetaCmd;
import hob.comm.a.GrRenderer;
import hob.comm.a.GraphicInfo;
import hob.comm.a.JSHLGDDM;
import hob.tools.MapMode;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** Host graphics: the structured fields through DS3270 into JSHLGDDM, and drawn by GrRenderer. */
public class GraphicsTest
{
  static byte[] hex(String s)
  {
    // Two hex digits make each byte; an odd last character is ignored.
    byte[] by = new byte[s.length() / 2];
    for (int i = 0; i < by.length; i++)
      by[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return by;
  }

  static String xy(int x, int y)
  {
    // Two four-digit hex words, x then y: xy(100, 600) gives 00640258.
    return String.format("%04X%04X", x, y);
  }

  /** Write Structured Field: object control (0..1000 by 0..700), object data with the orders, object picture. */
  static byte[] picture(String sOrders)
  {
    byte[] orders = hex(sOrders);
    // The first field's length 0x000D counts its two length bytes, 0F11, 80 and the two 4-byte
    // points. The data field's length is the orders plus five: two length bytes and three header
    // bytes.
    return SoulTest.cat(hex("F3000D0F1180" + xy(0, 0) + xy(1000, 700)),
                        new byte[] {0, (byte) (orders.length + 5), 0x0F, 0x0F, 0}, orders, hex("00040F10FFEF"));
  }

  /** red line, green area, yellow "AB" in 20x30 cells, a turquoise diamond, an 8x2 image */
  static final String ORDERS = "0A02" + "1902" + "810C" + xy(100, 600) + xy(900, 600) + xy(900, 350)
      + "0A04" + "6840" + "810C" + xy(150, 150) + xy(400, 150) + xy(275, 330) + "6000"
      + "0A06" + "3304" + xy(20, 30) + "8306" + xy(450, 200) + "C1C2"
      + "0A05" + "2903" + "8204" + xy(600, 450)
      + "0A07" + "D10A" + xy(820, 300) + "0000" + xy(8, 2) + "9201F0" + "92010F" + "9300";

  static DS3270 session(Soul soul) throws Exception
  {
    DS3270 ds = new DS3270(soul);
    ds.setstream(new DataOutputStream(new ByteArrayOutputStream()));
    // Negotiation bytes; the replies go into a throwaway stream.
    byte[] neg = SoulTest.bytes(0xFF, 0xFD, 0x18, 0xFF, 0xFA, 0x18, 0x01, 0xFF, 0xF0, 0xFF, 0xFD, 0x19, 0xFF, 0xFD, 0x00);
    ds.procstream(neg, neg.length);
    return ds;
  }

  @Test
  public void ordersBecomeCommandsWithTheirAttributesAndEraseWriteClearsThem() throws Exception
  {
    Soul soul = SoulTest.soul("others.TN3270E=no\n");
    DS3270 ds = session(soul);
    byte[] pic = picture(ORDERS);
    int[] ret = ds.procstream(pic, pic.length);
    assertEquals(0x11, ret[8]);

    // The indexes below are fixed positions in the meta list that this ORDERS string produces.
    Vector<?> cmds = soul.paneSess.m_graphic.getMetaList().getMetaCmds();
    assertEquals(2, ((GrLineAttrib) cmds.get(0)).getLineColor());
    GrLineDrCmd line = (GrLineDrCmd) cmds.get(4);
    assertEquals(3, line.getNmbOfPoints());
    assertArrayEquals(new int[] {100, 900, 900}, java.util.Arrays.copyOf(line.getXLineCoords(), 3));
    // The points span x 100 to 900 and y 350 to 600, counted inclusively: 801 wide and 251 high.
    assertEquals(new Rectangle(100, 350, 801, 251), line.getBounds());
    assertEquals(4, ((GrLineAttrib) cmds.get(5)).getFillColor());
    GrLineDrCmd area = (GrLineDrCmd) cmds.get(9);
    assertTrue(area.isFillPolygonActive() && area.isDrawBoundariesActive());
    GrCharAttrib charAttr = (GrCharAttrib) cmds.get(11);
    assertEquals(6, charAttr.getCharColor());
    assertEquals(30f, charAttr.getCharCellHeight(), 0);
    GrCharDrCmd chars = (GrCharDrCmd) cmds.get(14);
    assertEquals("AB", new String(chars.getCharText(), 0, chars.getNmbOfChars()));
    // The second character's foot point lies 20 to the right of (450, 200), one cell width from
    // the first.
    assertEquals(new java.awt.Point(470, 200), chars.getFootPoints()[1]);
    assertEquals(0x10003, ((GrMarkerAttrib) cmds.get(17)).getMarkerSymbol());
    // A 20 by 20 box centred on the marker point (600, 450).
    assertEquals(new Rectangle(590, 440, 20, 20), ((GrMarkerDrCmd) cmds.get(19)).getBounds());
    GrImageDrCmd image = (GrImageDrCmd) cmds.get(24);
    // Each image byte becomes eight pixels, high bit first: 0xF0 gives four 1s then four 0s, 0x0F
    // the reverse, filling the 8x2 image.
    assertArrayEquals(new byte[] {1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1}, image.getPixArray());

    byte[] ew = SoulTest.bytes(0xF5, 0xC3, 0xFF, 0xEF);
    ret = ds.procstream(ew, ew.length);
    // After the erase write, bit 0 of the result is set and the meta list is gone.
    assertEquals(1, ret[8] & 1);
    assertNull(soul.paneSess.m_graphic.getMetaList().getMetaCmds());
  }

  @Test
  public void anUnknownOrderIsReported()
  {
    JSHLGDDM g = new JSHLGDDM();
    // Known orders return 0; an unknown order, or a field of a type the parser does not take,
    // returns 0x80000000.
    assertEquals(0, g.GDDMoutbound(SoulTest.cat(hex("00090F0F00"), hex("0A02" + "1902"))));
    assertEquals(0x80000000, g.GDDMoutbound(SoulTest.cat(hex("00070F0F00"), hex("7700"))));
    assertEquals(0x80000000, g.GDDMoutbound(hex("00040F55")));
  }

  /** A marker whose symbol is a character: the character is drawn within the marker, here 20 wide and 80 high. */
  @Test
  public void aCharacterMarkerIsDrawnWithinTheMarker() throws Exception
  {
    Soul soul = SoulTest.soul("");
    GrMarkerAttrib attr = new GrMarkerAttrib();
    attr.setMarkerSymbol('H');
    attr.setMarkerColor(2);
    Vector<Object> cmds = new Vector<Object>();
    cmds.add(attr);
    cmds.add(new GrMarkerDrCmd(100, 100, 20, 80));
    GrMetaCmd meta = new GrMetaCmd();
    meta.setMetaCmds(cmds);
    BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    Rectangle r = new Rectangle(0, 0, 200, 200);
    // MapMode(r, r) maps one to one, so the 80-high marker centred on (100, 100) may cover only
    // rows 60 to 139.
    new GrRenderer(soul.paneSess).renderMetaFile(img.getGraphics(), new MapMode(r, r), meta, false);
    int iDrawn = 0;
    for (int y = 0; y < 200; y++)
      for (int x = 0; x < 200; x++)
        if (img.getRGB(x, y) != Color.black.getRGB())
        {
          iDrawn++;
          assertTrue("y " + y, y >= 60 && y < 140);
        }
    assertTrue(iDrawn > 0);
  }

  @Test
  public void thePictureIsDrawnInTheColoursOfItsOrders() throws Exception
  {
    Soul soul = SoulTest.soul("others.TN3270E=no\n");
    DS3270 ds = session(soul);
    byte[] pic = picture(ORDERS);
    ds.procstream(pic, pic.length);
    GraphicInfo gi = soul.paneSess.m_graphic;
    BufferedImage img = new BufferedImage(800, 560, BufferedImage.TYPE_INT_RGB);
    // The 1000 by 700 coordinate system is scaled by 0.8 onto 800 by 560 with y upward: y 600 maps
    // to 560 - 480 = 80, and x 100 and 900 map to 80 and 720.
    new GrRenderer(soul.paneSess).renderMetaFile(img.getGraphics(), new MapMode(gi.getGraCoordSys(), new Rectangle(0, 0, 800, 560)),
                                                 gi.getMetaList(), false);
    SchColor sc = soul.paneSess.getColorScheme();
    // the red line at y 600: pixel row 80, from x 80 to 720; the area around (275, 200)
    for (int x = 80; x <= 720; x += 40)
      assertEquals(sc.getColor(2).getRGB(), img.getRGB(x, 80));
    // Pixel (220, 400) maps back to (275, 200), inside the green area.
    assertEquals(sc.getColor(4).getRGB(), img.getRGB(220, 400));
    // Pixel (400, 300) maps back to (500, 325), which none of the orders covers.
    assertEquals(Color.black.getRGB(), img.getRGB(400, 300));
  }
}
