/*
 * Exposes a graphic's top-level meta command and a rectangle for its coordinate system.
 */
package hob.comm.a;

import java.awt.Rectangle;

public interface GraphicInfo {

    public Rectangle getGraCoordSys();

/*----------------------------------------------------------------------------*\
 * GetMetaList
 * ~~~~~~~~~~~
 * Returns the toplevel meta command.
\*----------------------------------------------------------------------------*/
    public GrMetaCmd getMetaList();

}
