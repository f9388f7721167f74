/*
 * Lets a caller draw in logical coordinates: each draw call maps its points or rectangle to pixels
 * through the MapMode before passing it to the wrapped Graphics, and getClipBounds maps the device
 * clip back the other way. Rectangles are normalized after mapping, because a y-up window yields
 * negative heights.
 */
package hob.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws in logical coordinates on a device Graphics, through a MapMode.
 */
public class MapGraphics
{
  public final MapMode m;
  private final Graphics m_g;

  public MapGraphics(Graphics g, MapMode m)
  {
    m_g = g;
    this.m = m;
  }

  /** the device Graphics underneath */
  public Graphics getGraphics()
  {
    return m_g;
  }

  public FontMetrics getFontMetrics(Font f)
  {
    return m_g.getFontMetrics(f);
  }

  /** the clip in logical coordinates */
  public Rectangle getClipBounds()
  {
    Rectangle clip = m_g.getClipBounds();
    // With no clip, a rectangle from -2^30 spanning Integer.MAX_VALUE is returned; it covers all
    // practical coordinates without overflowing x + width.
    if (clip == null)
      return new Rectangle(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE, Integer.MAX_VALUE);
    // Logical units per pixel. For example, a window 1000 wide over a viewport 500 wide gives 2,
    // so clip x 10 at viewport x 0 maps to logical x 20.
    double dx = (double) m.m_window.width / m.m_viewport.width;
    double dy = (double) m.m_window.height / m.m_viewport.height;
    // The origin is floored and the size ceiled, so logical units that are only partly inside the
    // clip are kept.
    Rectangle r = new Rectangle((int) Math.floor(m.m_window.x + (clip.x - m.m_viewport.x) * dx),
                                (int) Math.floor(m.m_window.y + (clip.y - m.m_viewport.y) * dy),
                                (int) Math.ceil(clip.width * dx), (int) Math.ceil(clip.height * dy));
    return MapMode.normalize(r);
  }

  public void setColor(Color c)
  {
    m_g.setColor(c);
  }

  public void setXORMode(Color c)
  {
    m_g.setXORMode(c);
  }

  public void setPaintMode()
  {
    m_g.setPaintMode();
  }

  private int[] xs(int[] x, int n)
  {
    // Maps only the first n points into new arrays, leaving the caller's arrays as they were.
    int[] r = new int[n];
    for (int i = 0; i < n; i++)
      r[i] = m.LtoDx(x[i]);
    return r;
  }

  private int[] ys(int[] y, int n)
  {
    int[] r = new int[n];
    for (int i = 0; i < n; i++)
      r[i] = m.LtoDy(y[i]);
    return r;
  }

  public void drawLine(int x1, int y1, int x2, int y2)
  {
    m_g.drawLine(m.LtoDx(x1), m.LtoDy(y1), m.LtoDx(x2), m.LtoDy(y2));
  }

  public void drawPolyline(int[] x, int[] y, int n)
  {
    m_g.drawPolyline(xs(x, n), ys(y, n), n);
  }

  public void drawPolygon(int[] x, int[] y, int n)
  {
    m_g.drawPolygon(xs(x, n), ys(y, n), n);
  }

  public void fillPolygon(int[] x, int[] y, int n)
  {
    m_g.fillPolygon(xs(x, n), ys(y, n), n);
  }

  public void drawRect(int x, int y, int w, int h)
  {
    Rectangle r = MapMode.normalize(m.LtoD(new Rectangle(x, y, w, h)));
    m_g.drawRect(r.x, r.y, r.width, r.height);
  }

  public void fillRect(int x, int y, int w, int h)
  {
    Rectangle r = MapMode.normalize(m.LtoD(new Rectangle(x, y, w, h)));
    m_g.fillRect(r.x, r.y, r.width, r.height);
  }

  /** text whose foot point (base line start) is at the logical x, y */
  public void drawChars(char[] data, int off, int len, int x, int y)
  {
    // Only the foot point is mapped; the text is drawn in the font's own pixel size, not scaled.
    m_g.drawChars(data, off, len, m.LtoDx(x), m.LtoDy(y));
  }
}
