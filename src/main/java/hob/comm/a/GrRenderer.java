/*
 * Draws a meta file of graphic commands onto an AWT surface through a MapGraphics, whose mapping
 * mode converts command coordinates to device pixels. renderMetaFile walks the command list in
 * order: attribute commands are merged into one stored attribute object per subtype, draw commands
 * are culled against the clip and dispatched by subtype, and nested meta files are walked
 * recursively with the same attributes. Each draw routine reads its current attributes through
 * getAttr, which creates defaults on first use. Attributes persist in the renderer between calls
 * until clearAttrs resets them, so the order of commands within and across meta files matters.
 */
package hob.comm.a;

import hob.te.PaneTxt;
import hob.tools.MapGraphics;
import hob.tools.MapMode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

public final class GrRenderer {
    private PaneTxt pane;
    /**
     * Holds at most one attribute per subtype, since getAttr returns the first match and adds one
     * only when none exists; it is null until the first addAttr.
     */
    Vector attrs;

    /**
     * Eight colors indexed by graphic color number modulo 8 when printing.
     */
    private final Color[] palette = {
        Color.black, Color.blue,    Color.red,   Color.magenta,
        Color.green, Color.cyan,    Color.yellow, Color.white
    };

    // Construct renderer for specified pane.
    public GrRenderer(PaneTxt pane) {
        this.pane = pane;
    }

    // Return color for graphic color number (invert black and white for print).
    Color mapGrColor(int color, boolean print) {
        // For printing, color numbers wrap modulo 8 and black and white swap places: 0 gives
        // palette[7] white, 7 gives black, and 9 wraps to 1 and gives blue.
        if (print) {
            color %= palette.length;
            if (color==0) color = palette.length-1;
            else if (color == palette.length-1) color = 0;
            return palette[color];
        } else {
            // On screen the same wrapped number indexes the pane's color scheme instead of the
            // fixed palette.
            return pane.getColorScheme().getColor(color%palette.length);
        }
    }

    // create a font with matching cell size
    Font findFittingFont(Graphics g, String name, int fontstyle, int w, int h) {
        // determine the optimum font size by checking height and width
        boolean okay = true;
        int size = 2;
        Font result = null;
        FontMetrics metrics = null;
        // Growth starts at size 5 in steps of 3 and stops at the first size whose 'A' is too wide
        // or whose ascent plus descent is too tall, or once size reaches 200.
        while (okay && size < 200) {
            size += 3;
            result = new Font(name, fontstyle, size);
            metrics = g.getFontMetrics(result);
            okay = metrics.charWidth('A') <= w
                     && metrics.getAscent() + metrics.getDescent() <= h;
        }
        // Then steps down by 1 until a size fits or size reaches 1, which is returned even if it
        // does not fit. If 14 fits and 17 does not, the result is the largest of 16, 15 and 14
        // that fits; a size still fitting at 200 is returned as is.
        while (!okay && size > 1) {
            size -= 1;
            result = new Font(name, fontstyle, size);
            metrics = g.getFontMetrics(result);
            okay = metrics.charWidth('A') <= w
                     && metrics.getAscent() + metrics.getDescent() <= h;
        }

        return result;
    }

    public void renderMetaFile(Graphics g, MapMode m, GrMetaCmd mf,
                               boolean print) {
        renderMetaFile(new MapGraphics(g, m), mf, print);
    }

    public void renderMetaFile(MapGraphics g, GrMetaCmd mf,
                               boolean print) {
        GraphicCommand cmd;
        Vector cmds = mf.getMetaCmds();
        if (cmds == null) return;
        Enumeration enu = cmds.elements();
        while (enu.hasMoreElements()) {
            cmd = (GraphicCommand)enu.nextElement();
            // Dispatch uses only the top byte of the type; an attribute change takes effect for
            // every later draw command, including those in nested meta files and in later calls.
            switch (cmd.getMainType()) {
            case GraphicCommand.MAT_DRAW_CMD:
                renderCmd(g, (GrDrawingCmd)cmd, print);
                break;
            case GraphicCommand.MAT_ATTR_CMD:
                mergeAttr((GrAttr)cmd);
                break;
            case GraphicCommand.MAT_META_FILE:
                renderMetaFile(g, (GrMetaCmd)cmd, print);
                break;
            default:
                System.err.println("Graphic Error: Unknown type: "
                                 + cmd.getMainType() );
                break;
            }
        }
    }

    void renderCmd(MapGraphics g, GrDrawingCmd cmd, boolean print) {
        // check clip bounds
        Rectangle bounds = MapMode.normalize(new Rectangle(cmd.getBounds()));
        // The bounds are widened by one unit on each side before the clip test, so commands
        // touching the clip edge are not dropped; a command wholly outside the clip returns
        // without drawing.
        bounds.x--;
        bounds.y--;
        bounds.width += 2;    // fuzzy
        bounds.height += 2;
        if (!bounds.intersects(g.getClipBounds())) return;
        // dispatch
        switch (cmd.getSubType()) {
        case GraphicCommand.SDT_CHAR_DR_CMD:
            renderChar(g, (GrCharDrCmd)cmd, print);
            break;
        case GraphicCommand.SDT_LINE_DR_CMD:
            renderLine(g, (GrLineDrCmd)cmd, print);
            break;
        case GraphicCommand.SDT_MARKER_DR_CMD:
            renderMarker(g, (GrMarkerDrCmd)cmd, print);
            break;
        case GraphicCommand.SDT_IMAGE_DR_CMD:
            renderImage(g, (GrImageDrCmd)cmd, print);
            break;
        default:
            System.err.println("MainPane Graphic: "
                             + "Sub type unknown (drawing) : "
                             + cmd.getSubType() + "\n"
                             + "\tCommand: " + cmd);
            break;
        }
    }

    void renderLine(MapGraphics g, GrLineDrCmd cmd, boolean print) {
        // get information
        int count = cmd.getNmbOfPoints();
        int[] xPoints = cmd.getXLineCoords();
        int[] yPoints = cmd.getYLineCoords();
        GrLineAttrib attr
            = (GrLineAttrib)getAttr(GraphicCommand.SDT_LINE_DR_CMD);
        // fill polygon
        if (cmd.isFillPolygonActive()
            && attr.getFillPattern() != 0x0f /* empty pattern */
            && attr.getFillMix() != 0x05 /* not mix */) {
            // Fill mix 4 fills in XOR against color-scheme color 0 on screen; lines continued from
            // an earlier command are also XORed, but never when printing.
            boolean bXOR = !print && (attr.getFillMix() == 4
                           /* XOR also for continued lines */
                           || cmd.getContinueLineFlag() != 0);
            if (bXOR) g.setXORMode(pane.getColorScheme().getColor(0));//BLACK
            g.setColor(mapGrColor(attr.getFillColor(), print));
            g.fillPolygon(xPoints, yPoints, count);
            // Paint mode is restored after each XOR fill so later drawing is not XORed.
            if (bXOR) g.setPaintMode();
        }
        // draw boundaries
        if (cmd.isDrawBoundariesActive()
            /* line type 0x0008 is invisible */
            && attr.getLineType() != 0x0008
            /* not mix */
            && attr.getLineMix() != 0x05) {
            // Boundaries choose XOR from the line mix alone, not from the continuation flag.
            if (attr.getLineMix() == 4 && !print)
                g.setXORMode(pane.getColorScheme().getColor(0));//BLACK
            g.setColor(mapGrColor(attr.getLineColor(), print));
            // A filled shape is outlined closed with drawPolygon; otherwise the points are joined
            // as an open polyline.
            if (cmd.isFillPolygonActive())
                g.drawPolygon(xPoints, yPoints, count);
            else
                g.drawPolyline(xPoints, yPoints, count);
            if (attr.getLineMix() == 4) g.setPaintMode();
        }
    }

    void renderChar(MapGraphics g, GrCharDrCmd cmd, boolean print) {
        Graphics dg = g.getGraphics();
        MapMode mm = g.m;
        GrCharAttrib attr = (GrCharAttrib)getAttr(GraphicCommand.SDT_CHAR_DR_CMD);
        if (attr.getCharMix() != 0x05) {
            Font f = pane.getFont();
            // The cell size is converted to device pixels and made positive, since the mapping can
            // give negative lengths, before a font is fitted to it.
            int cw = mm.LtoDw(Math.round(attr.getCharCellWidth()));
            int ch = mm.LtoDh(Math.round(attr.getCharCellHeight()));
            if (cw < 0) cw = -cw;
            if (ch < 0) ch = -ch;
            dg.setFont(findFittingFont(dg, f.getName(), f.getStyle(), cw, ch));
            if (attr.getCharMix() == 4 && !print)
                g.setXORMode(pane.getColorScheme().getColor(0));//BLACK
            g.setColor(mapGrColor(attr.getCharColor(), print));
            // Each character n is drawn alone at foot point n, so the foot point array must hold
            // at least getNmbOfChars entries.
            for (int n=0; n<cmd.getNmbOfChars(); n++) {
                Point fp = cmd.getFootPoints()[n];
                g.drawChars(cmd.getCharText(), n, 1, fp.x, fp.y);
            }
            if (attr.getCharMix() == 4) g.setPaintMode();
        }
    }

    void renderMarker(MapGraphics g, GrMarkerDrCmd cmd, boolean print) {
        GrMarkerAttrib attr = (GrMarkerAttrib)getAttr(GraphicCommand.SDT_MARKER_DR_CMD);
        // Mix 5 draws nothing; mix 4 draws in XOR on screen only.
        if (attr.getMarkerMix() != 0x05) {
            Rectangle bounds = MapMode.normalize(new Rectangle(cmd.getBounds()));
            // retrieve symbol
            int symbol = attr.getMarkerSymbol();
            // set mix
            if (attr.getMarkerMix() == 4 && !print)
                g.setXORMode(pane.getColorScheme().getColor(0));//BLACK
            g.setColor(mapGrColor(attr.getMarkerColor(), print));
            // switch type or hob extended symbol
            if ((symbol & 0xffff0000) == 0) {
                // draw hob extended symbol
                char    ch = (char) (symbol & 0x0000ffff);
                // With zero in the high 16 bits the low 16 bits are a character; bounds are
                // converted to device pixels and a font is fitted to the whole box.
                Graphics dg = g.getGraphics();
                MapMode mm = g.m;
                mm.LtoD(bounds);
                Font f = pane.getFont();
                f = findFittingFont(dg, f.getName(), f.getStyle(),
                                    bounds.width, bounds.height);
                FontMetrics fm = dg.getFontMetrics(f);
                int chw = fm.charWidth(ch);
                int chh = fm.getAscent() + fm.getDescent();
                dg.setFont(f);
		        // Centres the character: width 20 and character width 8 give an offset of 6, and
		        // likewise in height.
		        dg.drawChars(new char[]{ch}, 0, 1, 
					 bounds.x + ((bounds.width - chw) >> 1),
			         bounds.y + ((bounds.height - chh) >> 1) + fm.getAscent());
            } else {
                // Otherwise the low 16 bits select a built-in shape. Shapes 1 to 4, 7 and 8 draw
                // through g in command coordinates, while 5, 6, 9 and 10 convert bounds to device
                // pixels and draw on the raw Graphics.
                switch (symbol & 0x0000FFFF) {
                case 1: { // diagonal
                    // End points use width - 1 and height - 1 so the lines stay within the
                    // inclusive box.
                    g.drawLine(bounds.x, bounds.y,
                               bounds.x + bounds.width - 1,
                               bounds.y + bounds.height - 1);
                    g.drawLine(bounds.x, bounds.y + bounds.height - 1,
                               bounds.x + bounds.width - 1, bounds.y);
                    } 
                    break;
                case 2: { // horizontal and vertical
                    int midx = bounds.x + (bounds.width >> 1);
                    int midy = bounds.y + (bounds.height >> 1);
                    g.drawLine(midx, bounds.y,
                               midx, bounds.y + bounds.height - 1);
                    g.drawLine(bounds.x, midy,
                               bounds.x + bounds.width - 1, midy);
                    } 
                    break;
                case 3: { // diamond
                    int midx = bounds.x + (bounds.width >> 1);
                    int midy = bounds.y + (bounds.height >> 1);
                    int[] xs = {bounds.x, midx, bounds.x+bounds.width-1, midx};
                    int[] ys = {midy, bounds.y+bounds.height-1, midy, bounds.y};
                    g.drawPolygon(xs, ys, xs.length);
                    } 
                    break;
                case 4: { // square
                    // drawRect outlines one pixel beyond the given size, so width - 1 keeps the
                    // outline inside the box; fillRect for shape 8 fills exactly the width.
                    g.drawRect(bounds.x, bounds.y, 
                               bounds.width - 1, bounds.height - 1);
                    } 
                    break;
                case 5: { // six-pointed star
                    Graphics dg = g.getGraphics();
                    g.m.LtoD(bounds);
                    int midx = bounds.x + (bounds.width >> 1);
                    // 1.73205 is the square root of 3. With a 30 by 30 box the angle is 30
                    // degrees, deltax = round(15 × 0.134) = 2 and deltay = round(15 × 0.5) = 8, so
                    // one diagonal runs from (x+2, y+8) to (x+27, y+21); with the vertical line
                    // these give six points.
                    double tita = Math.atan(bounds.width / (bounds.height*1.73205));
                    int deltax = (int)Math.round((bounds.width/2.)*(1.-Math.cos(tita)));
                    int deltay = (int)Math.round((bounds.height/2.)*(1.-Math.sin(tita)));
                    dg.drawLine(midx, bounds.y,
                               midx, bounds.y + bounds.height - 1);
                    dg.drawLine(bounds.x+deltax, bounds.y + deltay,
                               bounds.x + bounds.width - 1 - deltax,
                               bounds.y + bounds.height - 1 - deltay);
                    dg.drawLine(bounds.x+deltax,
                                bounds.y + bounds.height - 1 - deltay,
                               bounds.x + bounds.width - 1 - deltax,
                               bounds.y + deltay);
                   }
                   break;
                case 6: { // eight-pointed star
                    Graphics dg = g.getGraphics();
                    g.m.LtoD(bounds);
                    int midx = bounds.x + (bounds.width >> 1);
                    int midy = bounds.y + (bounds.height >> 1);
                    // Here the angle is atan(width / height): a 30 by 30 box gives 45 degrees and
                    // deltax = deltay = round(15 × 0.293) = 4, so the diagonals run from (x+4,
                    // y+4) to (x+25, y+25).
                    double tita = Math.atan(bounds.width/ (double)bounds.height);
                    int deltax = (int)Math.round((bounds.width/2.)*(1.-Math.cos(tita)));
                    int deltay = (int)Math.round((bounds.height/2.)*(1.-Math.sin(tita)));
                    dg.drawLine(midx, bounds.y,
                               midx, bounds.y + bounds.height - 1);
                    dg.drawLine(bounds.x, midy,
                               bounds.x + bounds.width - 1, midy);
                    dg.drawLine(bounds.x+deltax, bounds.y + deltay,
                               bounds.x + bounds.width - 1 - deltax,
                               bounds.y + bounds.height - 1 - deltay);
                    dg.drawLine(bounds.x+deltax,
                                bounds.y + bounds.height - 1 - deltay,
                               bounds.x + bounds.width - 1 - deltax,
                               bounds.y + deltay);
                   }
                   break;
                case 7: { // filled diamond
                    int midx = bounds.x + (bounds.width >> 1);
                    int midy = bounds.y + (bounds.height >> 1);
                    int[] xs = {bounds.x, midx, bounds.x+bounds.width-1, midx};
                    int[] ys = {midy, bounds.y+bounds.height-1, midy, bounds.y};
                    g.fillPolygon(xs, ys, xs.length);
                    } 
                    break;
                case 8: { // filled square
                    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                    } 
                    break;
                case 9: { // filled circle
                    g.m.LtoD(bounds);
                    Graphics dg  = g.getGraphics();
                    // The diameter is the smaller side, at least 1, and the circle is centred in
                    // the box: 20 by 10 gives diameter 10 and an x offset of 5.
                    int diam = Math.max(Math.min(bounds.width, bounds.height), 1);
                    dg.fillOval(bounds.x + ((bounds.width  - diam) >> 1),
                                bounds.y + ((bounds.height - diam) >> 1),
                                diam, diam);
                    } 
                    break;
                case 10: { // not filled circle
                    g.m.LtoD(bounds);
                    Graphics dg  = g.getGraphics();
                    int diam = Math.max(Math.min(bounds.width, bounds.height), 1);
                    dg.drawOval(bounds.x + ((bounds.width  - diam) >> 1),
                                bounds.y + ((bounds.height - diam) >> 1),
                                diam, diam);
                    }
                    break;
                default:
                        System.err.println("GrRenderer: Unknown marker symbol");
                }
            }
            if (attr.getMarkerMix() == 4) g.setPaintMode();
        }
    }

    void renderImage(MapGraphics g, GrImageDrCmd cmd,
                     boolean print) {
        // get adjusted drawing bounds
        GrImageAttrib attr = (GrImageAttrib)getAttr(GraphicCommand.SDT_IMAGE_DR_CMD);
        if (attr.getImageMix() == 0x05) return;// not mix
        Rectangle bounds = MapMode.normalize(new Rectangle(cmd.getBounds()));
        // create image color map
        Color ic = mapGrColor(attr.getImageColor(), print);
        // A 1-bit, two-entry color model: index 0 is black and made transparent by the last
        // argument, and index 1 is the mapped image color, so only set pixels paint.
        IndexColorModel cm = new IndexColorModel(1, 2,
                    new byte[] {0, 0, 0, (byte)ic.getRed(),
                                (byte)ic.getGreen(), (byte)ic.getBlue()},
                    0, false, 0);
        // create image
        MemoryImageSource mis =
             new MemoryImageSource(bounds.width, bounds.height, cm,
                 cmd.getPixArray(), 0, bounds.width);

        if (attr.getImageMix() == 4 && !print)
            g.setXORMode(pane.getColorScheme().getColor(0));//BLACK

        Graphics dg = g.getGraphics();
        // The source keeps the command-unit size, read as rows of bounds.width elements, while the
        // bounds are converted to device pixels; the image is then scaled to that device size.
        bounds = MapMode.normalize(g.m.LtoD(bounds));
        Image img = pane.createImage(mis)
                      .getScaledInstance(bounds.width, bounds.height,
                                          Image.SCALE_FAST);
        // drawImage returns false while the scaled image is not yet fully available; the tracker
        // then blocks until loading ends, and the image is drawn again only if no error occurred
        // and the wait was not interrupted.
        if (!dg.drawImage(img, bounds.x, bounds.y, null)) {
            // Wait for image to load.
            MediaTracker tracker = new MediaTracker(pane);
            tracker.addImage(img, 0);
            boolean redraw;
            try {
                tracker.waitForAll();
                redraw = !tracker.isErrorAny();
            } catch (InterruptedException e) {
                redraw = false;
            }
            // redraw
            if (redraw)
                dg.drawImage(img, bounds.x, bounds.y, null);
        }
        if (attr.getImageMix() == 4) g.setPaintMode();
    }

    void addAttr(GrAttr newAttr) {
        if (attrs == null) attrs = new Vector();
        attrs.addElement(newAttr);
    }

    /**
     * Returns the first stored attribute with the given subtype. If none exists, a default
     * attribute for one of the four known subtypes is created, stored and returned, so later
     * merges change the object the draw routines read. Any other subtype returns null without
     * storing anything.
     */
    GrAttr getAttr(int subType) {
        GrAttr attr = null;
        if (attrs != null) {
            Enumeration enu = attrs.elements();
            GrAttr current;
            while (enu.hasMoreElements()) {
                current = (GrAttr)enu.nextElement();
                if (current.getSubType() == subType) {
                    attr = current;
                    break;
                }
            }
        }
        if (attr == null) {
            switch (subType) {
            case GraphicCommand.SDT_CHAR_DR_CMD:
                attr = new GrCharAttrib(); break;
            case GraphicCommand.SDT_LINE_DR_CMD:
                attr = new GrLineAttrib(); break;
            case GraphicCommand.SDT_MARKER_DR_CMD:
                attr = new GrMarkerAttrib(); break;
            case GraphicCommand.SDT_IMAGE_DR_CMD:
                attr = new GrImageAttrib(); break;
            default: break;
            }
            if (attr != null) addAttr(attr);
        }
        return attr;
    }

    /**
     * Resets every stored attribute to its defaults but keeps the objects, so the list and later
     * lookups stay the same.
     */
    public void clearAttrs() {
        if (attrs != null) {
            Enumeration enu = attrs.elements();
            while (enu.hasMoreElements())
                ((GrAttr)enu.nextElement()).clear();
        }
    }

    void mergeAttr(GrAttr newAttr) {
        // The incoming attribute command's values are copied into the stored attribute of its
        // subtype, which is created first if needed; the command object itself is not kept.
        getAttr(newAttr.getSubType()).merge(newAttr);
    }
}
