/*
 * Base of all graphic commands, packing a main type into the top byte and a subtype into the next
 * byte of nGcType, which subclasses set in their constructors.
 */
package hob.comm.a;

public class GraphicCommand {

    public static final int MAT_DRAW_CMD      = 0x01000000;
    public static final int MAT_ATTR_CMD      = 0x02000000;
    public static final int MAT_META_FILE     = 0x03000000;
    public static final int SDT_CHAR_DR_CMD   = 0x00010000;
    public static final int SDT_LINE_DR_CMD   = 0x00020000;
    public static final int SDT_MARKER_DR_CMD = 0x00030000;
    public static final int SDT_IMAGE_DR_CMD  = 0x00040000;

    /**
     * These combined values split by the masks below: 0x01030000 gives main type MAT_DRAW_CMD and
     * subtype SDT_MARKER_DR_CMD.
     */
    public static final int MDT_MARKER_DR_CMD = 0x01030000;
    public static final int MAT_MARKER_ATTRIB = 0x02030000;
    public static final int GCT_META_CMD      = 0x03000000;

    protected int nGcType;

/*----------------------------------------------------------------------------*\
 * GetMainType
 * GetSubType
 * ~~~~~~~~~~
 * Gets the types of the graphic command.
\*----------------------------------------------------------------------------*/
    public final int getMainType() {
        return  nGcType & 0xff000000;
    }

    public final int getSubType() {
        return  nGcType & 0x00ff0000;
    }

}
