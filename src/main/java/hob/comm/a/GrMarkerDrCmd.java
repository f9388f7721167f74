/*
 * Describes one marker as a centre point plus the inclusive limits of the box around it, which
 * GrRenderer uses both to skip markers outside the clip and to size the drawn symbol.
 */
package hob.comm.a;

import java.awt.Point;
import java.awt.Rectangle;

public class GrMarkerDrCmd extends GrDrawingCmd {

    private Point ptMarker;
    private int nLeftMin;
    private int nRightMax;
    private int nTopMax;
    private int nBottomMin;

/*----------------------------------------------------------------------------*\
 * GrMarkerDrCmd
 * ~~~~~~~~~~~~~
 * Constructor
\*----------------------------------------------------------------------------*/
    public GrMarkerDrCmd() {
        nGcType = MDT_MARKER_DR_CMD;
        ptMarker = null;
        nLeftMin = nRightMax = nTopMax = nBottomMin = 0;
    }

/*----------------------------------------------------------------------------*\
 * GetBounds
 * ~~~~~~~~~
 * Returns a rectangle with all limit dots of the DrCmd.
\*----------------------------------------------------------------------------*/
    @Override
    public Rectangle getBounds() {
        // Width and height add one because the limits are inclusive; the default constructor's
        // zero limits give a 1 by 1 box at the origin.
        Rectangle rectBoundLimits = new Rectangle(nLeftMin, nBottomMin,
                                                  nRightMax + 1 - nLeftMin,
                                                  nTopMax + 1 - nBottomMin);
       return rectBoundLimits;
    }

/*----------------------------------------------------------------------------*\
 * GrMarkerDrCmd
 * ~~~~~~~~~~~~~
 * Constructor for a marker centred on x, y, w wide and h high.
\*----------------------------------------------------------------------------*/
    public GrMarkerDrCmd(int x, int y, int w, int h) {
        this();
        ptMarker   = new Point(x, y);
        // Integer halving splits the size around the centre: x 10 with w 5 gives limits 8 to 12,
        // and with w 4 gives 8 to 11, one more unit on the low side.
        nLeftMin   = x - w / 2;
        nRightMax  = nLeftMin + w - 1;
        nBottomMin = y - h / 2;
        nTopMax    = nBottomMin + h - 1;
    }
}
