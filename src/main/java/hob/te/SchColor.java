package hob.te;

import java.awt.Color;

/**
 * Colour scheme (229132): the colours of the indexes 0 (background) to 7, and the field colours
 * of a screen without colour orders.
 */
public class SchColor
{
  /** RRGGBB of the indexes 0 black, 1 blue, 2 red, 3 pink, 4 green, 5 turquoise, 6 yellow, 7 white */
  public String  colors = "000000 5080FF FF3030 FF60FF 30E030 40E0E0 FFFF40 FFFFFF";
  public boolean twoColors;
  public int     m_nUnprotNormal = 4;
  public int     m_nUnprotIntens = 2;
  public int     m_nProtNormal = 1;
  public int     m_nProtIntens = 7;

  int m_iTimeStamp;
  private Color[] m_colors;

  public int getTimeStamp()
  {
    return m_iTimeStamp;
  }

  public boolean getTwoColors()
  {
    return twoColors;
  }

  public Color getColor(int iIndex)
  {
    if (m_colors == null)
    {
      String[] rgb = colors.trim().split("\\s+");
      Color[] ac = new Color[8];
      for (int i = 0; i < ac.length; i++)
        ac[i] = new Color(Integer.parseInt(rgb[i], 16));
      m_colors = ac;
    }
    return m_colors[iIndex];
  }
}
