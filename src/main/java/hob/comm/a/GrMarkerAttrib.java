/*
 * Holds the current marker drawing attributes (size, precision, set, symbol, color and mix) that
 * GrRenderer looks up by subtype and reads when it draws a marker command. A marker attribute
 * command in a meta file reaches the renderer's stored instance through merge, which overwrites it
 * field by field. clear restores the construction defaults without replacing the object, so the
 * renderer's reference to it stays valid across meta files.
 */
package hob.comm.a;

import java.awt.Dimension;

public class GrMarkerAttrib extends GrAttr {
    private Dimension dimMarkerSize;
    private byte byPrecision;
    private int nMarkerSet;
    private int nMarkerSymbol;
    private int nMarkerColor;
    private int nMarkerMix;

/*----------------------------------------------------------------------------*\
 * GrMarkerAttrib
 * ~~~~~~~~~~~~~~
 * Constructor.
\*----------------------------------------------------------------------------*/
    public GrMarkerAttrib() {
        // The main byte marks an attribute command and the sub byte the marker subtype, which is
        // how GrRenderer routes it to mergeAttr and finds it again in getAttr.
        nGcType = MAT_MARKER_ATTRIB;
        InitMarkerAttribs();
    }

/*----------------------------------------------------------------------------*\
 * InitMarkerAttribs
 * ~~~~~~~~~~~~~~~~~
 * Initializes the marker attributes.
\*----------------------------------------------------------------------------*/
    private void InitMarkerAttribs() {
        // clear writes the same defaults again; the two lists must stay in step or a cleared
        // attribute will differ from a new one.
        dimMarkerSize = new Dimension(0,0);
        byPrecision   = 0;
        nMarkerSet    = 0x00f0;
        nMarkerSymbol = 0;
        nMarkerColor  = 0;
        nMarkerMix    = 0;
    }

/*----------------------------------------------------------------------------*\
 * GetMarkerSymbol
 * GetMarkerColor
 * GetMarkerMix
 * ~~~~~~~~~~~~
 * Returns the specified attribute.
\*----------------------------------------------------------------------------*/
    public int getMarkerSymbol() {
        return nMarkerSymbol;
    }

    public int getMarkerColor() {
        return nMarkerColor;
    }

    public int getMarkerMix() {
        return nMarkerMix;
    }

/*----------------------------------------------------------------------------*\
 * clear
 * ~~~~~
 * Clears the attribute, sets every attribute to the default value.
\*----------------------------------------------------------------------------*/
    @Override
    public void clear() {
        dimMarkerSize.height = 0;
        dimMarkerSize.width  = 0;
        byPrecision          = 0;
        nMarkerSet           = 0x00f0;
        nMarkerSymbol        = 0;
        nMarkerColor         = 0;
        nMarkerMix           = 0;
    }

/*----------------------------------------------------------------------------*\
 * merge
 * ~~~~~
 * Copies the set attributes of GrAttr grAttrib to this marker attributes object.
\*----------------------------------------------------------------------------*/
    @Override
    public void merge(GrAttr grAttrib) {
        // Every field is copied unconditionally, including nGcType, so the incoming command
        // replaces all marker attributes at once; the argument must be a GrMarkerAttrib or the
        // cast throws ClassCastException.
        nGcType              = ((GrMarkerAttrib)grAttrib).nGcType;
        dimMarkerSize.height = ((GrMarkerAttrib)grAttrib).dimMarkerSize.height;
        dimMarkerSize.width  = ((GrMarkerAttrib)grAttrib).dimMarkerSize.width;
        byPrecision          = ((GrMarkerAttrib)grAttrib).byPrecision;
        nMarkerSet           = ((GrMarkerAttrib)grAttrib).nMarkerSet;
        nMarkerSymbol        = ((GrMarkerAttrib)grAttrib).nMarkerSymbol;
        nMarkerColor         = ((GrMarkerAttrib)grAttrib).nMarkerColor;
        nMarkerMix           = ((GrMarkerAttrib)grAttrib).nMarkerMix;
    }

/*----------------------------------------------------------------------------*\
 * SetMarkerSymbol
 * SetMarkerColor
 * SetMarkerMix
 * ~~~~~~~~~~~~
 * Sets the specified attribute. A symbol of the built-in set has 0x00010000 set;
 * without it the symbol is a character drawn as the marker.
\*----------------------------------------------------------------------------*/
    public void setMarkerSymbol(int nMarkerSymbol) {
        // No range check is made; GrRenderer takes the low 16 bits as a character when the high 16
        // bits are zero, and otherwise as a shape number from 1 to 10.
        this.nMarkerSymbol = nMarkerSymbol;
    }

    public void setMarkerColor(int nMarkerColor) {
        this.nMarkerColor = nMarkerColor;
    }

    public void setMarkerMix(int nMarkerMix) {
        this.nMarkerMix = nMarkerMix;
    }
}
