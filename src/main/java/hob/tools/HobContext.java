package hob.tools;

import java.util.Hashtable;

/**
 * Features shared by the sessions of one program run, such as the device name a display
 * session hands to its associated printer.
 */
public class HobContext
{
  private static final Hashtable<String, Object> m_features = new Hashtable<String, Object>();

  public static Object getFeature(String sName)
  {
    return m_features.get(sName);
  }

  public static void setFeature(String sName, Object value)
  {
    m_features.put(sName, value);
  }

  public static void removeFeature(String sName)
  {
    m_features.remove(sName);
  }
}
