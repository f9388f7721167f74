/*
 * Base for drawing commands that can report their bounding rectangle.
 */
package hob.comm.a;

import java.awt.Rectangle;

public abstract class GrDrawingCmd extends GraphicCommand 
{

    public abstract Rectangle getBounds();

}
