package hob.tools;

/**
 * Called by a Timer when its time has run out.
 */
public interface TimerHandler
{
  /** @return true to run the timer again, false to stop it */
  public boolean onTimer(Timer timer);
}
