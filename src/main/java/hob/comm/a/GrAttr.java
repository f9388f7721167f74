package hob.comm.a;

/**
 * General attributes for graphics commands.
 */
public abstract class GrAttr extends GraphicCommand 
{

    public abstract void clear();
    public abstract void merge(GrAttr grAttrib);

}
