/*
 * Holds line and area-fill settings for line drawing commands: line type, width, colour and mix,
 * and fill pattern, set, colour and mix. The constructor and clear give the same defaults, merge
 * copies another GrLineAttrib over every field, and the setters change line and fill values
 * together or one at a time.
 */
package hob.comm.a;

/**
 * Line attributes for graphics commands
 */
public class GrLineAttrib extends GrAttr  
{

	private int nLineType;
	private int nLineWidth;
	private int nLineColor;
	private int nLineMix;
	private int nFillPattern;
	private int nFillSet;
	private int nFillColor;
	private int nFillMix;

    public GrLineAttrib()
    {
        // Pairs MAT_ATTR_CMD with SDT_LINE_DR_CMD, the kind bit GrLineDrCmd uses with
        // MAT_DRAW_CMD.
        this.nGcType = MAT_ATTR_CMD | SDT_LINE_DR_CMD;
        this.InitLineAttribs();
    }

    private void InitLineAttribs()
    {
        this.nLineType = 0;
        this.nLineWidth = 0;
        this.nLineColor = 0;
        this.nLineMix = 0;
        this.nFillPattern = 0;
        this.nFillSet = 0x00F0;
        this.nFillColor = 0;
        this.nFillMix = 0;
    }

	public int getLineType()
	{
		return (this.nLineType);
	}

	public int getLineColor()
	{
		return (this.nLineColor);
	}

	public int getLineMix()
	{
		return (this.nLineMix);
	}

	public int getFillPattern()
	{
		return (this.nFillPattern);
	}

	public int getFillColor()
	{
		return (this.nFillColor);
	}

	public int getFillMix()
	{
		return (this.nFillMix);
	}

	public void clear()
	{
		this.nLineType = 0;
		this.nLineWidth = 0;
		this.nLineColor = 0;
		this.nLineMix = 0;
		this.nFillPattern = 0;
		this.nFillSet = 0x00F0;
		this.nFillColor = 0;
		this.nFillMix = 0;
	}

	/**
	 * Nothing of this object is kept, the type code included; the argument must be a GrLineAttrib
	 * or the cast throws ClassCastException.
	 */
	public void merge(GrAttr grAttrib)
	{
		this.nGcType = ((GrLineAttrib)grAttrib).nGcType;
		this.nLineType = ((GrLineAttrib)grAttrib).nLineType;
		this.nLineWidth = ((GrLineAttrib)grAttrib).nLineWidth;
		this.nLineColor = ((GrLineAttrib)grAttrib).nLineColor;
		this.nLineMix = ((GrLineAttrib)grAttrib).nLineMix;
		this.nFillPattern = ((GrLineAttrib)grAttrib).nFillPattern;
		this.nFillSet = ((GrLineAttrib)grAttrib).nFillSet;
		this.nFillColor = ((GrLineAttrib)grAttrib).nFillColor;
		this.nFillMix = ((GrLineAttrib)grAttrib).nFillMix;
	}

	/** Colour and mix apply to lines and area fills alike. */
	public void setColor(int nColor)
	{
		this.nLineColor = nColor;
		this.nFillColor = nColor;
	}

	public void setMix(int nMix)
	{
		this.nLineMix = nMix;
		this.nFillMix = nMix;
	}

	public void setLineType(int nLineType)
	{
		this.nLineType = nLineType;
	}

	public void setLineWidth(int nLineWidth)
	{
		this.nLineWidth = nLineWidth;
	}

	/**
	 * Sets the pattern alone; fill colour and mix follow setColor and setMix.
	 */
	public void setFillPattern(int nFillPattern)
	{
		this.nFillPattern = nFillPattern;
	}
}
