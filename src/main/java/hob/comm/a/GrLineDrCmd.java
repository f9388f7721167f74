/*
 * Collects the points of one line drawing command in two parallel coordinate arrays and keeps a
 * running bounding box of them. The same points can also mark out an area: setArea turns on
 * filling and chooses whether the boundary line is drawn. getBounds reports the box to the caller.
 */
package hob.comm.a;

import java.awt.Rectangle;

/**
 *	Line drawing command objects for graphics commands.
 */
public class GrLineDrCmd extends GrDrawingCmd
{
	private int[] nXLPts;
	private int[] nYLPts;
	private int nNmbOfPts;
	private int nCurrPt;
	private int nLeftMin;
	private int nRightMax;
	private int nTopMax;
	private int nBottomMin;
	private boolean bFillPolygon;
	private boolean bDrawBoundaries;
	private byte byAreaCont;


    public GrLineDrCmd()
    {
        this.nGcType = MAT_DRAW_CMD | SDT_LINE_DR_CMD;
        this.nXLPts          = null;
        this.nYLPts          = null;
        this.nNmbOfPts       = 0;
        this.nCurrPt         = 0;
        this.nLeftMin        = 0;
        this.nRightMax       = 0;
        this.nTopMax         = 0;
        this.nBottomMin      = 0;
        this.bFillPolygon    = false;
        this.bDrawBoundaries = true;
        this.byAreaCont     = 0;
    }

	public int getNmbOfPoints()
	{
		return (this.nNmbOfPts);
	}

	/**
	 * Both coordinate arrays may be longer than the point count and are null before the first
	 * addPoint; read only getNmbOfPoints entries.
	 */
	public int[] getXLineCoords()
	{
		return (this.nXLPts);
	}

	public int[] getYLineCoords()
	{
		return (this.nYLPts);
	}

	public boolean isFillPolygonActive()
	{
		return (this.bFillPolygon);
	}

	public boolean isDrawBoundariesActive()
	{
		return (this.bDrawBoundaries);
	}

	public byte getContinueLineFlag()
	{
		return (this.byAreaCont);
	}

    public Rectangle getBounds()
    {
        Rectangle rectBoundLimits;

        // Extents are inclusive, hence the +1: points (2, 3) and (7, 9) give x 2, y 3, width 6 and
        // height 7.
        rectBoundLimits = new Rectangle(this.nLeftMin, this.nBottomMin, (this.nRightMax+1 - this.nLeftMin), (this.nTopMax+1 - this.nBottomMin));
        return (rectBoundLimits);
    }

	/** Adds the next point of the line, or of the area's boundary. */
	public void addPoint(int x, int y)
	{
		// The first point allocates room for 8 and seeds the box; when full both arrays double
		// together, so they always stay the same length.
		if (this.nNmbOfPts == 0)
		{
			this.nXLPts = new int[8];
			this.nYLPts = new int[8];
			this.nLeftMin = this.nRightMax = x;
			this.nBottomMin = this.nTopMax = y;
		}
		else if (this.nNmbOfPts == this.nXLPts.length)
		{
			this.nXLPts = java.util.Arrays.copyOf(this.nXLPts, 2 * this.nNmbOfPts);
			this.nYLPts = java.util.Arrays.copyOf(this.nYLPts, 2 * this.nNmbOfPts);
		}
		this.nXLPts[this.nNmbOfPts] = x;
		this.nYLPts[this.nNmbOfPts++] = y;
		this.nCurrPt = this.nNmbOfPts;
		this.nLeftMin = Math.min(this.nLeftMin, x);
		this.nRightMax = Math.max(this.nRightMax, x);
		this.nBottomMin = Math.min(this.nBottomMin, y);
		this.nTopMax = Math.max(this.nTopMax, y);
	}

	/** Makes the line the boundary of a filled area, drawn or not. */
	public void setArea(boolean bDrawBoundaries)
	{
		this.bFillPolygon = true;
		this.bDrawBoundaries = bDrawBoundaries;
	}
}
