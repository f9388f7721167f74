/*
 * Builds one session from a Java properties settings file and runs it. readSettings loads the file
 * and fills fresh scheme objects by reflection from prefixed keys; getScheme and the other getters
 * hand them out. start opens the window and picks the data stream, and connect runs on its own
 * thread, feeding host bytes to the session. The session object m_session is the lock that the
 * event thread (file transfer), the reader thread and the keep-alive timer all take before
 * touching it. stop kills the timer, detaches the output stream and closes the socket; it may be
 * reached from the window and from the end of connect.
 */
package hob.te;

import hob.comm.DSSUP;
import hob.comm.a.DS3270;
import hob.comm.a.DS5250PRN;
import hob.lau.SchemeTag;
import hob.tools.BundleListener;
import hob.tools.HobContext;
import hob.tools.PrnInfo;
import hob.tools.Timer;
import hob.tools.TimerHandler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One session of the program: its settings, read from a settings file into the schemes, its
 * window, and its connection to the host. main starts one for each settings file it is given.
 */
public class Soul implements TimerHandler
{
  /** the pane that shows the session */
  public PaneTxt paneSess;

  /**
   * Windows open in this run; it sets each new frame's offset, and the run exits when it drops to
   * zero.
   */
  private static int m_iOpenWindows;
  /**
   * Shared by every session; each settings read bumps it, so the colour and display schemes of a
   * new read carry a stamp higher than any earlier one.
   */
  private static int m_iTimeStamp;

  private final String m_sFile;
  private Properties m_props;
  private SchConn    m_schConn;
  private SchColor   m_schColor;
  private SchDisp    m_schDisp;
  private SchOthers  m_schOthers;
  private SchHostPrn m_schHostPrn;
  SchFT              m_schFT;
  private final Vector<BundleListener> m_listeners = new Vector<BundleListener>();

  DSSUP m_session;
  private Frame  m_frame;
  /**
   * Volatile because the reader thread sets it while stop reads it from the event thread.
   */
  private volatile Socket m_socket;
  private Timer  m_keepAlive;
  /**
   * Written on each read and each array write, and read by the keep-alive timer thread.
   */
  private volatile long m_lLastTraffic;

  /** Reads the settings file. */
  public Soul(String sFile) throws IOException
  {
    m_sFile = sFile;
    // Runs before the pane is made, so the schemes exist by the time it gets this session.
    readSettings();
    paneSess = new PaneTxt(this);
  }

  public static void main(String[] args) throws IOException
  {
    if (args.length == 0)
    {
      System.err.println("usage: java -jar hob-te.jar SETTINGS-FILE...");
      System.exit(2);
    }
    Vector<String> assPrinters = new Vector<String>();
    for (String sFile : args)
    {
      Soul soul = new Soul(sFile);
      SchemeTag tag = soul.getSessTag();
      // A printer waits only for displays named in earlier arguments, because a display's
      // associated printer is recorded only after that display has started.
      if (soul.isPrinterSession() && tag != null && assPrinters.contains(tag.schemeID))
        waitForDisplay("ASSPRN" + tag.schemeID);
      soul.start();
      tag = soul.getSchTag(32773);
      if (!soul.isPrinterSession() && tag != null)
        assPrinters.addElement(tag.schemeID);
    }
  }

  /**
   * A printer that goes with a display of this run asks the host for the display's device name,
   * which the display learns when it connects: wait for it, two minutes at the most.
   */
  private static void waitForDisplay(String sFeature)
  {
    // 1200 checks 100 ms apart give the 120 s limit; an interrupt ends the wait early.
    for (int i = 0; i < 1200 && HobContext.getFeature(sFeature) == null; i++)
    {
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }

  /** (Re)reads the settings file into new schemes. */
  private void readSettings() throws IOException
  {
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(m_sFile))
    {
      // The file is fully loaded before anything is replaced, so a failing read throws and leaves
      // the previous schemes in use.
      props.load(in);
    }
    m_props = props;
    m_iTimeStamp++;
    m_schConn = fill(new SchConn(), "conn.");
    fill(m_schConn.m_telnet, "telnet.");
    m_schColor = fill(new SchColor(), "color.");
    m_schColor.m_iTimeStamp = m_iTimeStamp;
    m_schDisp = fill(new SchDisp(), "disp.");
    m_schDisp.m_iTimeStamp = m_iTimeStamp;
    m_schOthers = new SchOthers(props);
    m_schHostPrn = fill(new SchHostPrn(), "prn.");
    m_schFT = fill(new SchFT(), "ft.");
  }

  /** Sets each public field of the scheme that the settings give as prefix + field name. */
  private <T> T fill(T scheme, String sPrefix)
  {
    for (Field f : scheme.getClass().getFields())
    {
      // getFields gives the public fields, inherited ones included; the static ones are skipped.
      if (Modifier.isStatic(f.getModifiers()))
        continue;
      String sKey = sPrefix + f.getName();
      String sVal = m_props.getProperty(sKey);
      try
      {
        Class<?> type = f.getType();
        // Nested printer blocks are walked even when the key itself is absent, so keys such as
        // prn.winPrn.drv or prn.prnsArr.2.prompt reach them.
        if (type == PrnInfo.class)
          fill(f.get(scheme), sKey + ".");
        else if (type == PrnInfo[].class)
        {
          PrnInfo[] prns = (PrnInfo[]) f.get(scheme);
          for (int i = 0; i < prns.length; i++)
            fill(prns[i], sKey + "." + i + ".");
        }
        else if (sVal == null)
          continue;
        else if (type == String.class)
          f.set(scheme, sVal.trim());
        else if (type == int.class)
          f.setInt(scheme, Integer.parseInt(sVal.trim()));
        else if (type == float.class)
          f.setFloat(scheme, Float.parseFloat(sVal.trim()));
        else if (type == boolean.class)
          f.setBoolean(scheme, Boolean.parseBoolean(sVal.trim()));
      }
      catch (Exception e)
      {
        // A value that does not parse is reported, and the field keeps its default; the other
        // fields are still filled. Fields of other types, such as byte arrays, are left alone, and
        // a boolean is true only for "true", in any case.
        System.err.println(m_sFile + ": " + sKey + "=" + sVal + ": " + e);
      }
    }
    return scheme;
  }

  /** 229121 connection, 229132 colours, 229133 other options, 228613 display, 3601 host printer */
  public Object getScheme(int iId)
  {
    // The file transfer scheme has no id here; it is reached through the package field.
    switch (iId)
    {
      case 229121: return m_schConn;
      case 229132: return m_schColor;
      case 229133: return m_schOthers;
      case 228613: return m_schDisp;
      case 3601:   return m_schHostPrn;
      default:     return null;
    }
  }

  public SchConn getActiveConnScheme()
  {
    return m_schConn;
  }

  public boolean isPrinterSession()
  {
    return m_schConn.printer;
  }

  /** 1 3270, 2 5250 */
  public int getEmuType()
  {
    return m_schConn.emuType;
  }

  public int getEmuType(boolean bActive)
  {
    return m_schConn.emuType;
  }

  /** 32773: the scheme of the printer that goes with this display; null when there is none */
  public SchemeTag getSchTag(int iId)
  {
    if (iId != 32773 || m_schConn.assPrinter.length() == 0)
      return null;
    return new SchemeTag(m_schConn.assPrinter);
  }

  /** this session's own scheme; null when the settings name none */
  public SchemeTag getSessTag()
  {
    if (m_schConn.sessionTag.length() == 0)
      return null;
    return new SchemeTag(m_schConn.sessionTag);
  }

  /** Replaces each %NAME% by the environment variable or system property NAME, where there is one. */
  public String replaceArgs(String s)
  {
    // Values are looked up in the environment first and then in the system properties. An unknown
    // name keeps its %NAME% text, and "%%" never matches. For example, "LU%N%" with N=7 becomes
    // "LU7".
    Matcher m = Pattern.compile("%([^%]+)%").matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      String sVal = System.getenv(m.group(1));
      if (sVal == null)
        sVal = System.getProperty(m.group(1), m.group());
      // quoteReplacement keeps a $ or \ in a value from being read as a group reference.
      m.appendReplacement(sb, Matcher.quoteReplacement(sVal));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public void addBundleListener(BundleListener l)
  {
    // Adding the same listener twice still notifies it only once.
    if (!m_listeners.contains(l))
      m_listeners.addElement(l);
  }

  public void removeBundleListener(BundleListener l)
  {
    m_listeners.removeElement(l);
  }

  public Frame getMainFrame()
  {
    return m_frame;
  }

  /** Reads the settings file again and tells the listeners. */
  void reload()
  {
    try
    {
      readSettings();
    }
    catch (IOException e)
    {
      paneSess.showMessage(e.toString());
      return;
    }
    // A copy is walked, so a listener may add or remove listeners while it is told.
    for (Object l : m_listeners.toArray())
      ((BundleListener) l).onBundleChange();
    paneSess.refresh();
  }

  /** Opens the window, makes the session and connects it to the host. */
  public void start()
  {
    m_frame = new Frame(m_sFile + " - " + m_schConn.host + ":" + m_schConn.port);
    MenuBar mb = new MenuBar();
    Menu menu = new Menu("Session");
    MenuItem reload = new MenuItem("Reload settings");
    reload.addActionListener(e -> reload());
    menu.add(reload);
    mb.add(menu);
    Menu ft = new Menu("File transfer");
    MenuItem send = new MenuItem("Send file...");
    send.addActionListener(e -> transfer(true));
    ft.add(send);
    MenuItem receive = new MenuItem("Receive file...");
    receive.addActionListener(e -> transfer(false));
    ft.add(receive);
    mb.add(ft);
    m_frame.setMenuBar(mb);
    m_frame.add(paneSess, BorderLayout.CENTER);
    m_frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        stop();
        m_frame.dispose();
      }

      public void windowClosed(WindowEvent e)
      {
        synchronized (Soul.class)
        {
          // windowClosed comes on the event thread for each session, so the count is changed under
          // the class lock.
          if (--m_iOpenWindows == 0)
            System.exit(0);
        }
      }
    });
    synchronized (Soul.class)
    {
      // Each new window is put 40 pixels further down and right than the one before.
      m_frame.setLocation(40 * m_iOpenWindows, 40 * m_iOpenWindows);
      m_iOpenWindows++;
    }
    // Emulation type 2 takes the 5250 printer stream; any other value takes 3270.
    m_session = m_schConn.emuType == 2 ? new DS5250PRN(this) : new DS3270(this);
    m_frame.pack();
    m_frame.setVisible(true);
    paneSess.requestFocus();
    // The blocking connect and read loop runs off the event thread so the window stays live.
    new Thread(this::connect, "session " + m_sFile).start();
  }

  /** Asks for the PC file and the host file, then starts the IND$FILE transfer. */
  private void transfer(boolean bSend)
  {
    Dialog dlg = new Dialog(m_frame, bSend ? "Send file to the host" : "Receive file from the host", true);
    dlg.setLayout(new GridLayout(0, 2, 4, 4));
    TextField pc = new TextField(30);
    TextField host = new TextField(30);
    dlg.add(new Label("PC file"));
    dlg.add(pc);
    dlg.add(new Label("Host file and options"));
    dlg.add(host);
    Button ok = new Button("OK");
    Button cancel = new Button("Cancel");
    // An array, because the lambda may only capture effectively final locals.
    boolean[] bOk = new boolean[1];
    ok.addActionListener(e -> {
      bOk[0] = true;
      dlg.dispose();
    });
    cancel.addActionListener(e -> dlg.dispose());
    dlg.add(ok);
    dlg.add(cancel);
    dlg.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        dlg.dispose();
      }
    });
    dlg.pack();
    dlg.setLocationRelativeTo(m_frame);
    // The dialog is modal, so this returns only after OK, Cancel or closing it; closing counts as
    // Cancel.
    dlg.setVisible(true);
    if (bOk[0] && m_session != null)
    {
      // The same lock as the reader thread, so the transfer start does not interleave with host
      // data.
      synchronized (m_session)
      {
        m_session.startFT(m_frame, bSend, pc.getText().trim(), host.getText().trim(), m_schFT);
      }
      paneSess.refresh();
    }
  }

  /** Connects to the host and hands what arrives to the session until the connection ends. */
  private void connect()
  {
    String sEnd = "Connection closed by the host";
    try
    {
      m_socket = new Socket(m_schConn.host, m_schConn.port);
      OutputStream out = new DataOutputStream(m_socket.getOutputStream())
      {
        public void write(byte[] b, int off, int len) throws IOException
        {
          // Only the array form of write is timed; that marks outgoing traffic for onTimer.
          m_lLastTraffic = System.currentTimeMillis();
          super.write(b, off, len);
        }
      };
      synchronized (m_session)
      {
        m_session.setstream(out);
      }
      if (m_schConn.keepAlive > 0)
        m_keepAlive = new Timer(this, m_schConn.keepAlive * 1000, true);
      InputStream in = m_socket.getInputStream();
      byte[] buf = new byte[8192];
      int n;
      // read returns -1 at the end of the stream, which ends the loop.
      while ((n = in.read(buf)) > 0)
      {
        m_lLastTraffic = System.currentTimeMillis();
        int[] ret;
        synchronized (m_session)
        {
          ret = m_session.procstream(buf, n);
        }
        // A positive value in slot 9 of the result ends the connection with that reason.
        if (ret != null && ret[9] > 0)
        {
          sEnd = "Disconnected, reason " + ret[9];
          break;
        }
        paneSess.sessionChanged(ret);
      }
    }
    catch (IOException e)
    {
      // When stop has already closed the socket, the exception comes from that close, and the
      // default message stays; a failed connect (socket still null) shows the exception.
      if (m_socket == null || !m_socket.isClosed())
        sEnd = e.toString();
    }
    stop();
    paneSess.showMessage(sEnd);
  }

  /** Ends the session and closes the connection. */
  void stop()
  {
    if (m_keepAlive != null)
      m_keepAlive.kill();
    // Read once, so a concurrent stop or a new socket cannot change it between the check and the
    // close.
    Socket s = m_socket;
    // A second call finds the socket closed and does nothing, so both the window and connect may
    // call it.
    if (s != null && !s.isClosed())
    {
      synchronized (m_session)
      {
        // The stream is detached before the socket closes, so the session stops writing to it.
        m_session.setstream(null);
      }
      try
      {
        s.close();
      }
      catch (IOException e) {}
    }
  }

  /** Sends a keep-alive when nothing went either way for the settings' interval. */
  public boolean onTimer(Timer timer)
  {
    // The long multiply avoids int overflow. With keepAlive 60 and the last traffic 59 s ago,
    // nothing is sent on this wake.
    if (System.currentTimeMillis() - m_lLastTraffic >= m_schConn.keepAlive * 1000L)
    {
      synchronized (m_session)
      {
        m_session.SendKeepAlive();
      }
    }
    // Keeps the timer running until stop kills it.
    return true;
  }
}
