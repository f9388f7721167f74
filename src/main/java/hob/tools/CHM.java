package hob.tools;

import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Common helpers: error reports, resources, the user's home folder and the system type.
 */
public class CHM
{
  /** the folder the program keeps its files in: the user's home */
  public static String m_OurHome = System.getProperty("user.home");
  /** 0 Windows, 1 any other system */
  public static int osType = System.getProperty("os.name", "").startsWith("Windows") ? 0 : 1;

  /**
   * Reports an error on the console: its code, the value that goes with it, where it happened
   * and the exception, if any.
   * @return the code
   */
  public static int showException(int iCode, Exception e, int iValue, String sWhere)
  {
    System.err.println(sWhere + ": error " + iCode + " (" + iValue + ")" + (e != null ? ": " + e : ""));
    return iCode;
  }

  /** The string of the key, or the key itself when there is no bundle or no such entry. */
  public static String getResourceString(ResourceBundle res, String sKey)
  {
    if (res != null)
    {
      try
      {
        return res.getString(sKey);
      }
      catch (MissingResourceException e) {}
    }
    return sKey;
  }

  /** The bytes of a resource beside the class, or null when it is missing. */
  public static byte[] getResourceAsByte(Class<?> cls, String sName)
  {
    try (InputStream in = cls.getResourceAsStream(sName))
    {
      return in == null ? null : in.readAllBytes();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** A new object of the named class, made with the constructor that takes these arguments. */
  public static Object dynamicNewInstance(String sClass, Object[] args) throws Exception
  {
    Class<?> cls = Class.forName(sClass);
    if (args == null || args.length == 0)
      return cls.getDeclaredConstructor().newInstance();
    for (java.lang.reflect.Constructor<?> c : cls.getConstructors())
    {
      if (c.getParameterCount() == args.length)
        return c.newInstance(args);
    }
    throw new NoSuchMethodException(sClass);
  }
}
