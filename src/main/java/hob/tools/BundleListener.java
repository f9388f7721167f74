package hob.tools;

/**
 * Told when the settings have been read again.
 */
public interface BundleListener
{
  public void onBundleChange();
}
