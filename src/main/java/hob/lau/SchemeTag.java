package hob.lau;

/**
 * Names a settings scheme by its id.
 */
public class SchemeTag
{
  public String schemeID;

  public SchemeTag(String schemeID)
  {
    this.schemeID = schemeID;
  }
}
