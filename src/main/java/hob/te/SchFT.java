package hob.te;

/**
 * File transfer scheme.
 */
public class SchFT
{
  /** the largest packet of the transfer, in bytes */
  public int iPktSize = 2500;
}
