/*
 * Holds colour and mix for image drawing; both start at 0 and clear restores that.
 */
package hob.comm.a;

/**
 * Image attributes for graphics commands.
 */
public class GrImageAttrib extends GrAttr  
{

	private int nImageColor;
	private int nImageMix;

    public GrImageAttrib()
    {
        this.nGcType = MAT_ATTR_CMD | SDT_IMAGE_DR_CMD;
        this.InitImageAttribs();
    }

    private void InitImageAttribs()
    {
        this.nImageColor = 0;
        this.nImageMix = 0;
    }

	public int getImageColor()
	{
		return (this.nImageColor);
	}

	public int getImageMix()
	{
		return (this.nImageMix);
	}

	public void clear()
	{
		this.nImageColor = 0;
		this.nImageMix = 0;
	}

	/**
	 * Overwrites type code, colour and mix from the argument, which must be a GrImageAttrib or the
	 * cast throws ClassCastException.
	 */
	public void merge(GrAttr grAttrib)
	{
		this.nGcType = ((GrImageAttrib)grAttrib).nGcType;
		this.nImageColor = ((GrImageAttrib)grAttrib).nImageColor;
		this.nImageMix = ((GrImageAttrib)grAttrib).nImageMix;
	}

	public void setColor(int nColor)
	{
		this.nImageColor = nColor;
	}

	public void setMix(int nMix)
	{
		this.nImageMix = nMix;
	}
}
