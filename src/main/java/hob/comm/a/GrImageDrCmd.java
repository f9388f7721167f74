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
        this.nGcType = MAT_DRAW_CMD | SDT_IMAGE_DR_CMD;
        this.ptImgStart = null;
        this.dimImgSize = null;
        this.nScanLineLength = 0;
        this.byPixArray = null;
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

    /** An image w by h pixels whose top left corner is at x, y. */
    public GrImageDrCmd(int x, int y, int w, int h)
    {
        this();
        this.ptImgStart = new Point(x, y);
        this.dimImgSize = new Dimension(w, h);
        this.nScanLineLength = (w + 7) / 8;
        this.byPixArray = new byte[w * h];
    }

    /** Adds the next scan line, a bit for each pixel from the high bit down. */
    public void addScanLine(byte[] byBits, int nOffset)
    {
        if (this.nLine >= this.dimImgSize.height)
            return;
        for (int x = 0; x < this.dimImgSize.width && nOffset + x / 8 < byBits.length; x++)
            this.byPixArray[this.nLine * this.dimImgSize.width + x] = (byte) ((byBits[nOffset + x / 8] >> (7 - x % 8)) & 1);
        this.nNmbOfPixels += this.dimImgSize.width;
        this.nIndex = this.nNmbOfPixels;
        this.nLine++;
    }
}
