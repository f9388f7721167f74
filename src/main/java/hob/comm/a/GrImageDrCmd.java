package hob.comm.a;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 *	Image drawing command objects for graphics commands.
 */
public class GrImageDrCmd extends GrDrawingCmd  
{

	private Point ptImgStart;
	private Dimension dimImgSize;
	private int nScanLineLength;
	private byte[] byPixArray;
	private int nNmbOfPixels;
    public int nLine;
    private int nIndex;

    public GrImageDrCmd()
    {
        this.nGcType = 17039360;
        this.ptImgStart = (Point)null;
        this.dimImgSize = (Dimension)null;
        this.nScanLineLength = 0;
        this.byPixArray = (byte[])null;
        this.nNmbOfPixels = 0;
        this.nLine = 0;
        this.nIndex = 0;
    }

	public byte[] getPixArray()
	{
		return (this.byPixArray);
	}

    public Rectangle getBounds()
    {
        Rectangle rectBoundLimits;


        rectBoundLimits = new Rectangle(this.ptImgStart, this.dimImgSize);

        rectBoundLimits.height = -rectBoundLimits.height;

        return (rectBoundLimits);
    }

}
