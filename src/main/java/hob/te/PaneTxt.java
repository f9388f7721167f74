/*
 * Draws a host session's screen and status line on an AWT canvas, and passes keys and mouse clicks
 * to the session. Key and mouse handlers call the session while holding its lock, then call
 * refresh. refresh copies the screen, status line and LU name into a Copy under the same lock and
 * publishes it through a volatile field. paint reads only that copy, so painting never locks the
 * session. Host graphics, when set, are drawn over the text, scaled from their coordinate space
 * onto the text area.
 */
package hob.te;

import hob.comm.DSSUP;
import hob.comm.a.GrRenderer;
import hob.comm.a.GraphicInfo;
import hob.tools.MapMode;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the session's screen and its status line, and hands keys and mouse clicks to it.
 */
public class PaneTxt extends Canvas
{
  private final Soul m_soul;
  volatile String m_sMessage;
  private volatile Copy m_copy;
  volatile GraphicInfo m_graphic;
  private final GrRenderer m_renderer = new GrRenderer(this);

  PaneTxt(Soul soul)
  {
    m_soul = soul;
    // Font heights for cell sizes 0 to 3; any other cell size falls back to index 2, a 16-point
    // font.
    int[] aiHeight = {12, 12, 16, 21};
    int iCell = soul.getActiveConnScheme().cellSize;
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, aiHeight[iCell >= 0 && iCell < 4 ? iCell : 2]));
    setBackground(Color.black);
    // Turning off focus traversal keys lets Tab and Shift+Tab reach keyPressed as session keys,
    // instead of moving the focus.
    setFocusTraversalKeysEnabled(false);
    addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        int iKey = specialKey(e);
        if (iKey != 0)
        {
          key(iKey, 1);
          e.consume();
        }
      }

      public void keyTyped(KeyEvent e)
      {
        char c = e.getKeyChar();
        // Only printable characters typed without Ctrl or Alt go to the session, with modifier 0;
        // control characters and DEL are left out.
        if (c >= 0x20 && c != 0x7f && c != KeyEvent.CHAR_UNDEFINED
            && (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK)) == 0)
          key(c, 0);
      }
    });
    addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        requestFocus();
        DSSUP ds = m_soul.m_session;
        FontMetrics fm = getFontMetrics(getFont());
        // The pixel is turned into a cell using the line height and the width of 'M', the same
        // cell size paint uses. Clicks on the status line or past the last column are ignored.
        int iRow = e.getY() / fm.getHeight();
        int iCol = e.getX() / fm.charWidth('M');
        if (ds != null && iRow < ds.irowa && iCol < ds.icola)
        {
          synchronized (ds)
          {
            ds.setCursor(iRow * ds.icola + iCol);
          }
          refresh();
        }
      }
    });
  }

  /**
   * The session's code of a special key: the cursor and editing keys, Enter, Clear (Pause),
   * Reset (Escape), Erase EOF (End), PF1-PF12 (F1-F12), PF13-PF24 (Shift+F1-F12), PA1-PA3
   * (Alt+1-3); 0 for any other key.
   */
  static int specialKey(KeyEvent e)
  {
    boolean bShift = e.isShiftDown();
    int iCode = e.getKeyCode();
    if (iCode >= KeyEvent.VK_F1 && iCode <= KeyEvent.VK_F12)
    {
      // Shift adds 12. For example, Shift+F10 gives 21, which falls in the 20 to 21 range and
      // returns 0x2C610019.
      int iPf = iCode - KeyEvent.VK_F1 + (bShift ? 12 : 0);
      if (iPf < 12)
        return 0x2EE10004 + iPf;
      if (iPf < 20)
        return 0x2CE10010 + iPf - 12;
      if (iPf < 22)
        return 0x2C610018 + iPf - 20;
      return 0x2861001A + iPf - 22;
    }
    if (e.isAltDown() && iCode >= KeyEvent.VK_1 && iCode <= KeyEvent.VK_3)
      return 0x20210001 + iCode - KeyEvent.VK_1;
    switch (iCode)
    {
      case KeyEvent.VK_ENTER:      return 0x2EE10027;
      case KeyEvent.VK_TAB:        return bShift ? 0x2E60001D : 0x2EE00033;
      case KeyEvent.VK_LEFT:       return 0x2EE00021;
      case KeyEvent.VK_RIGHT:      return 0x2EE00020;
      case KeyEvent.VK_UP:         return 0x2EE00022;
      case KeyEvent.VK_DOWN:       return 0x2EE0001F;
      case KeyEvent.VK_HOME:       return 0x2EE00030;
      case KeyEvent.VK_BACK_SPACE: return 0x2EE0001C;
      case KeyEvent.VK_DELETE:     return 0x2EE00027;
      case KeyEvent.VK_INSERT:     return 0x2EE0004D;
      case KeyEvent.VK_END:        return 0x2860002C;
      case KeyEvent.VK_ESCAPE:     return 0x28620009;
      case KeyEvent.VK_PAUSE:      return 0x22610026;
      default:                     return 0;
    }
  }

  private void key(int iKey, int iMod)
  {
    DSSUP ds = m_soul.m_session;
    if (ds == null)
      return;
    // The session object is the lock shared by keys, mouse clicks and refresh, so a key is never
    // handled while the screen is being copied.
    synchronized (ds)
    {
      ds.keyhandle(iKey, iMod);
    }
    refresh();
  }

  /** Redraws after the session has taken data; a new screen size sizes the window anew. */
  void sessionChanged(int[] ret)
  {
    // Bit 1 of the first result word marks a new screen size. The canvas is resized at once, and
    // the frame is packed later on the event thread.
    if (ret != null && (ret[0] & 1) != 0 && getParent() != null)
    {
      setSize(getPreferredSize());
      java.awt.EventQueue.invokeLater(() -> m_soul.getMainFrame().pack());
    }
    refresh();
  }

  /** Shows a message in the status line. */
  void showMessage(String sMessage)
  {
    m_sMessage = sMessage;
    refresh();
  }

  /** The session's host graphics, drawn over the text; null when it has none. */
  public void setGraphicInfo(GraphicInfo gi)
  {
    m_graphic = gi;
    repaint();
  }

  /** the colours of the session */
  public SchColor getColorScheme()
  {
    return (SchColor) m_soul.getScheme(229132);
  }

  /** Redraws the status line. */
  public void m_update_statusbar()
  {
    repaint();
  }

  public Dimension getPreferredSize()
  {
    DSSUP ds = m_soul.m_session;
    FontMetrics fm = getFontMetrics(getFont());
    int iRows = ds != null ? ds.irowa : 24;
    int iCols = ds != null ? ds.icola : 80;
    // One extra row holds the status line, and 3 more pixels leave room for its separator line.
    // With no session, the size falls back to 24 by 80.
    return new Dimension(iCols * fm.charWidth('M'), (iRows + 1) * fm.getHeight() + 3);
  }

  public void update(Graphics g)
  {
    // Skips AWT's default clearing before painting; paint fills the whole canvas itself.
    paint(g);
  }

  /** Copies the session's screen and status line for painting, then repaints. */
  void refresh()
  {
    DSSUP ds = m_soul.m_session;
    if (ds == null)
      return;
    Copy c = new Copy();
    synchronized (ds)
    {
      c.iRows = ds.irowa;
      c.iCols = ds.icola;
      c.iCursor = ds.icursora;
      c.ac = new char[c.iRows * c.iCols];
      c.ai = new int[c.ac.length];
      ds.display(0, c.ac.length, c.ac, c.ai);
      // The status buffer is at least 80 characters, even on a narrower screen, so the LU name and
      // message offsets below always have room.
      c.acStatus = new char[Math.max(c.iCols, 80)];
      ds.getstatusline(c.acStatus.length, c.acStatus);
      c.sLu = ds.m_getSLUname();
    }
    m_copy = c;
    repaint();
  }

  /** What is painted: the session's state after its last change. */
  private static class Copy
  {
    int iRows, iCols, iCursor;
    char[] ac;
    int[] ai;
    char[] acStatus;
    String sLu;
  }

  public void paint(Graphics g)
  {
    SchColor sc = getColorScheme();
    g.setColor(sc.getColor(0));
    g.fillRect(0, 0, getWidth(), getHeight());
    Copy c = m_copy;
    if (c == null)
      return;
    FontMetrics fm = getFontMetrics(getFont());
    int cw = fm.charWidth('M');
    int ch = fm.getHeight();
    char[] ac = c.ac;
    for (int i = 0; i < ac.length; i++)
    {
      int x = (i % c.iCols) * cw;
      int y = (i / c.iCols) * ch;
      int a = c.ai[i];
      // The low 3 attribute bits select the foreground colour. Bit 0x10 swaps foreground and
      // background, but only when neither of the two top bits is set.
      Color fg = sc.getColor(a & 7);
      Color bg = sc.getColor(0);
      if ((a & 0x10) != 0 && (a & 0xc0000000) == 0)
      {
        Color cl = fg;
        fg = bg;
        bg = cl;
        g.setColor(bg);
        g.fillRect(x, y, cw, ch);
      }
      // The cursor bar is drawn before the hidden-cell check, so it still shows on a cell whose
      // text is not drawn.
      if (i == c.iCursor)
      {
        g.setColor(sc.getColor(7));
        g.fillRect(x, y + ch - 3, cw, 3);
      }
      if ((a & 0xc0001000) != 0)
        continue;
      g.setColor(fg);
      if (ac[i] > ' ')
        g.drawChars(ac, i, 1, x, y + fm.getAscent());
      if ((a & 0x20) != 0)
        g.drawLine(x, y + ch - 1, x + cw - 1, y + ch - 1);
    }
    GraphicInfo gi = m_graphic;
    if (gi != null && gi.getMetaList().getMetaCmds() != null)
    {
      m_renderer.clearAttrs();
      m_renderer.renderMetaFile(g, new MapMode(gi.getGraCoordSys(), new Rectangle(0, 0, c.iCols * cw, c.iRows * ch)),
                                gi.getMetaList(), false);
      // Drawing returns to plain paint mode, so the status line is not drawn in whatever mode the
      // renderer left behind.
      g.setPaintMode();
    }
    int y = c.iRows * ch + 1;
    g.setColor(sc.getColor(1));
    g.drawLine(0, y, getWidth(), y);
    String sStatus = new String(c.acStatus);
    // The LU name replaces the status text from column 62 on. A message then keeps only the first
    // 12 columns, which hides the LU name as well.
    if (c.sLu != null)
      sStatus = sStatus.substring(0, Math.min(sStatus.length(), 62)) + c.sLu;
    if (m_sMessage != null)
      sStatus = sStatus.substring(0, Math.min(sStatus.length(), 12)) + m_sMessage;
    g.setColor(sc.getColor(5));
    g.drawString(sStatus, 0, y + 2 + fm.getAscent());
  }
}
