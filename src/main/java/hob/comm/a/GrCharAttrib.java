/*
 * Holds the character settings for text drawing commands: cell size, angle, shear, direction,
 * precision, character set, colour and mix. The constructor and clear set the same defaults, and
 * merge copies another GrCharAttrib over this one, so an attribute object can be reset or replaced
 * in place while keeping its own Point instances.
 */
package hob.comm.a;

import java.awt.Point;

/**
 * Character attributes for graphics commands.
 */
public class GrCharAttrib extends GrAttr  
{

	private float fCellHeight;
	private float fCellWidth;
	private Point ptCharAngle;
	private Point ptCharShear;
	private byte byDirection;
	private byte byPrecision;
	private int nCharSet;
	private int nCharColor;
	private int nCharMix;

	

    public GrCharAttrib()
    {
        // The type code pairs MAT_ATTR_CMD with SDT_CHAR_DR_CMD, the same kind bit GrCharDrCmd
        // combines with MAT_DRAW_CMD.
        this.nGcType = MAT_ATTR_CMD | SDT_CHAR_DR_CMD;
        this.InitCharAttribs();
    }

    private void InitCharAttribs()
    {
        this.fCellHeight = 0.0f;
        this.fCellWidth = 0.0f;
        this.ptCharAngle = new Point(0, 0);
        this.ptCharShear = new Point(0, 0);
        this.byDirection = (byte)0x01;
        this.byPrecision = (byte)0x01;
        this.nCharSet = 0x00F0;
        this.nCharColor = 0;
        this.nCharMix = 0;
    }

	public float getCharCellWidth() 
	{
		return (this.fCellWidth);
	}

	public float getCharCellHeight()
	{
		return (this.fCellHeight);
	}

	public int getCharColor()
	{
		return (this.nCharColor);
	}

	public int getCharMix()
	{
		return (this.nCharMix);
	}

	/**
	 * Points are zeroed in place rather than replaced, so anyone holding them sees the reset.
	 */
	public void clear()
	{
		this.fCellHeight = 0.0f;
		this.fCellWidth = 0.0f;
		this.ptCharAngle.x = 0;
		this.ptCharAngle.y = 0;
		this.ptCharShear.x = 0;
		this.ptCharShear.y = 0;
		this.byDirection = (byte)0x01;
		this.byPrecision = (byte)0x01;
		this.nCharSet = 0x00F0;
		this.nCharColor = 0;
		this.nCharMix = 0;
	}

	public void merge(GrAttr grAttrib)
	{
		// Every field, the type code included, is overwritten and nothing of this object is kept;
		// the argument must be a GrCharAttrib or the cast throws ClassCastException, and points
		// are copied by coordinate so the two objects share no Point.
		this.nGcType = ((GrCharAttrib)grAttrib).nGcType;
		this.fCellHeight = ((GrCharAttrib)grAttrib).fCellHeight;
		this.fCellWidth = ((GrCharAttrib)grAttrib).fCellWidth;
		this.ptCharAngle.x = ((GrCharAttrib) grAttrib).ptCharAngle.x;
		this.ptCharAngle.y = ((GrCharAttrib) grAttrib).ptCharAngle.y;
		this.ptCharShear.x = ((GrCharAttrib) grAttrib).ptCharShear.x;
		this.ptCharShear.y = ((GrCharAttrib) grAttrib).ptCharShear.y;
		this.byDirection = ((GrCharAttrib)grAttrib).byDirection;
		this.byPrecision = ((GrCharAttrib)grAttrib).byPrecision;
		this.nCharSet = ((GrCharAttrib)grAttrib).nCharSet;
		this.nCharColor = ((GrCharAttrib)grAttrib).nCharColor;
		this.nCharMix = ((GrCharAttrib)grAttrib).nCharMix;
	}

	public void setColor(int nColor)
	{
		this.nCharColor = nColor;
	}

	public void setMix(int nMix)
	{
		this.nCharMix = nMix;
	}

	public void setCharCell(float fWidth, float fHeight)
	{
		this.fCellWidth = fWidth;
		this.fCellHeight = fHeight;
	}
}
