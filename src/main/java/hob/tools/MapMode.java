package hob.tools;

import java.awt.Rectangle;

/**
 * Maps a logical coordinate space (the window) onto device pixels (the viewport). A window with
 * a negative height has its y axis pointing up.
 */
public class MapMode
{
  final Rectangle m_window;
  final Rectangle m_viewport;

  public MapMode(Rectangle window, Rectangle viewport)
  {
    m_window   = new Rectangle(window);
    m_viewport = new Rectangle(viewport);
  }

  public int LtoDx(int x)
  {
    return m_viewport.x + (int) Math.round((double) (x - m_window.x) * m_viewport.width / m_window.width);
  }

  public int LtoDy(int y)
  {
    return m_viewport.y + (int) Math.round((double) (y - m_window.y) * m_viewport.height / m_window.height);
  }

  /** a logical width in pixels; negative where the axis is turned */
  public int LtoDw(int w)
  {
    return (int) Math.round((double) w * m_viewport.width / m_window.width);
  }

  public int LtoDh(int h)
  {
    return (int) Math.round((double) h * m_viewport.height / m_window.height);
  }

  /** Maps the rectangle in place and returns it. */
  public Rectangle LtoD(Rectangle r)
  {
    r.setBounds(LtoDx(r.x), LtoDy(r.y), LtoDw(r.width), LtoDh(r.height));
    return r;
  }

  /** Turns a negative width or height into a positive one with the origin moved; returns r. */
  public static Rectangle normalize(Rectangle r)
  {
    if (r.width < 0)
    {
      r.x += r.width;
      r.width = -r.width;
    }
    if (r.height < 0)
    {
      r.y += r.height;
      r.height = -r.height;
    }
    return r;
  }
}
