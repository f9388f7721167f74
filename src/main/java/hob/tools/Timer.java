package hob.tools;

/**
 * Calls its handler's onTimer after the given milliseconds, in a daemon thread of its own;
 * kill stops it.
 */
public class Timer extends Thread
{
  private final TimerHandler m_handler;
  private final int          m_iMillis;
  private volatile boolean   m_bKilled;

  public Timer(TimerHandler handler, int iMillis, boolean bStart)
  {
    m_handler = handler;
    m_iMillis = iMillis;
    setDaemon(true);
    if (bStart)
      start();
  }

  public void run()
  {
    do
    {
      try
      {
        Thread.sleep(m_iMillis);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
    while (!m_bKilled && m_handler.onTimer(this));
  }

  public void kill()
  {
    m_bKilled = true;
    interrupt();
  }
}
