package hob.te;

import java.util.Properties;

/**
 * Other options (229133): named values, given in the settings as others.NAME=value.
 */
public class SchOthers
{
  private final Properties m_props;

  SchOthers(Properties props)
  {
    m_props = props;
  }

  /** the value, or null when it is not set */
  public String getVal(String sName)
  {
    return m_props.getProperty("others." + sName);
  }
}
