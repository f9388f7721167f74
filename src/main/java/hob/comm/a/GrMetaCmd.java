/*
 * Groups graphic commands into a list that GrRenderer walks in order; an element may itself be a
 * GrMetaCmd, which the renderer renders recursively.
 */
package hob.comm.a;

import java.util.Vector;

public class GrMetaCmd extends GraphicCommand {

    private Vector metaCmds;

/*----------------------------------------------------------------------------*\
 * GrMetaCmd
 * ~~~~~~~~~
 * Constructor.
\*----------------------------------------------------------------------------*/
    public GrMetaCmd() {
        nGcType = GCT_META_CMD;
        // A new meta command starts with no list, and renderMetaFile returns at once for it.
        setMetaCmds(null);
    }

/*----------------------------------------------------------------------------*\
 * GetMetaCmds
 * ~~~~~~~~~~~
 * Returns the vector of meta commands.
\*----------------------------------------------------------------------------*/
     public Vector getMetaCmds() {
        return metaCmds;
    }

/*----------------------------------------------------------------------------*\
 * SetMetaCmds
 * ~~~~~~~~~~~
 * Sets the vector of meta commands.
\*----------------------------------------------------------------------------*/
    public void setMetaCmds(Vector metaCmds) {
        // The vector is stored by reference, so later changes to it by the caller show up in the
        // next render.
        this.metaCmds = metaCmds;
    }

}
