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
        this.nGcType = 16908288;
        this.nXLPts          = (int[])null;
        this.nYLPts          = (int[])null;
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

        rectBoundLimits = new Rectangle(this.nLeftMin, this.nBottomMin, (this.nRightMax+1 - this.nLeftMin), (this.nTopMax+1 - this.nBottomMin));
        return (rectBoundLimits);
    }

}
