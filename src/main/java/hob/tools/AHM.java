package hob.tools;

import java.awt.Component;
import java.awt.Frame;

/**
 * AWT helpers.
 */
public class AHM
{
  /** The frame that holds the component, or null. */
  public static Frame getNearestFrame(Component comp)
  {
    while (comp != null && !(comp instanceof Frame))
      comp = comp.getParent();
    return (Frame) comp;
  }
}
