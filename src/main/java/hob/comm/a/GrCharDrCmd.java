/*
 * Collects the characters of one text drawing command with a foot point for each, and keeps a
 * running bounding box of their cells. addChar grows the arrays and widens the box, and getBounds
 * turns the box into a Rectangle.
 */
package hob.comm.a;

import java.awt.Point;
import java.awt.Rectangle;

/**
 *	Character drawing command objects for graphics commands.
 */
public class GrCharDrCmd extends GrDrawingCmd  
{

    private char[] cCharText;
    private Point[] ptFootPoint;
    private int nNmbOfChars;
    private int nCurrChar;
    private int nMaxExtent;
    private int nLeftMin;
    private int nRightMax;
    private int nTopMax;
    private int nBottomMin;
    private boolean bStartPtSet;

    public GrCharDrCmd()
    {
        this.nGcType = MAT_DRAW_CMD | SDT_CHAR_DR_CMD;
        this.cCharText = null;
        this.ptFootPoint = null;
        this.nNmbOfChars = 0;
        this.nCurrChar       = 0;
        this.nMaxExtent      = 0;
        this.nLeftMin        = 0;
        this.nRightMax       = 0;
        this.nTopMax         = 0;
        this.nBottomMin      = 0;
        this.bStartPtSet     = false;
    }

    public Rectangle getBounds()
    {
        Rectangle rectBoundLimits;

        // Extents are inclusive, hence the +1: chars spanning x 10 to 30 give width 21. Before any
        // addChar the result is 0, 0, 1, 1.
        rectBoundLimits = new Rectangle(this.nLeftMin, this.nBottomMin, (this.nRightMax+1 - this.nLeftMin), (this.nTopMax+1 - this.nBottomMin));

        return (rectBoundLimits);
    }

	public int getNmbOfChars()
	{
		return (this.nNmbOfChars);
	}

	/**
	 * The array may be longer than the count, so only the first getNmbOfChars entries are set; it
	 * is null before the first char.
	 */
	public char[] getCharText()
	{
		return (this.cCharText);
	}

	public Point[] getFootPoints()
	{
		return (this.ptFootPoint);
	}

	/** Adds a character whose cell, w wide and h high, has its foot point at x, y. */
	public void addChar(char c, int x, int y, int w, int h)
	{
		// The first char allocates room for 8 and seeds the box with its own point; when full both
		// arrays double, so the ninth char grows them to 16.
		if (this.nNmbOfChars == 0)
		{
			this.cCharText = new char[8];
			this.ptFootPoint = new Point[8];
			this.nLeftMin = this.nRightMax = x;
			this.nBottomMin = this.nTopMax = y;
			this.bStartPtSet = true;
		}
		else if (this.nNmbOfChars == this.cCharText.length)
		{
			this.cCharText = java.util.Arrays.copyOf(this.cCharText, 2 * this.nNmbOfChars);
			this.ptFootPoint = java.util.Arrays.copyOf(this.ptFootPoint, 2 * this.nNmbOfChars);
		}
		this.cCharText[this.nNmbOfChars] = c;
		this.ptFootPoint[this.nNmbOfChars++] = new Point(x, y);
		this.nCurrChar = this.nNmbOfChars;
		this.nMaxExtent = Math.max(this.nMaxExtent, h);
		this.nLeftMin = Math.min(this.nLeftMin, x);
		// The box reaches x + w to the right and y + h upward from each foot point.
		this.nRightMax = Math.max(this.nRightMax, x + w);
		this.nBottomMin = Math.min(this.nBottomMin, y);
		this.nTopMax = Math.max(this.nTopMax, y + h);
	}
}
