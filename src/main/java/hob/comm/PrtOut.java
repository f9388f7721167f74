package hob.comm;

import hob.tools.PrnInfo;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a print job to a printer port or a file. Each Sync after output answers the owner
 * through PrinterResponse: 0 when all was written, 3 when the printer could not be written to.
 */
public class PrtOut
{
  /** Told how the output given to the printer went. */
  public interface i_printer_ready
  {
    public void PrinterResponse(int iResponse);
  }

  public boolean bPrintNative;
  /** the port (a device file) or the file the job is written to */
  public String  sOutputName;

  private final i_printer_ready m_ready;
  private OutputStream m_out;
  private boolean m_bWritten;
  private boolean m_bFailed;

  public PrtOut(Frame frame, PrnInfo prnInfo, i_printer_ready ready)
  {
    m_ready = ready;
  }

  public void Open() throws IOException
  {
    m_out = new FileOutputStream(sOutputName);
  }

  public void write(byte[] data) throws IOException
  {
    m_bWritten = true;
    if (m_out == null)
    {
      m_bFailed = true;
      throw new IOException("printer " + sOutputName + " is not open");
    }
    try
    {
      m_out.write(data);
    }
    catch (IOException e)
    {
      m_bFailed = true;
      throw e;
    }
  }

  /** Flushes the output and answers for what was written since the last Sync. */
  public void Sync() throws IOException
  {
    if (m_out != null)
    {
      try
      {
        m_out.flush();
      }
      catch (IOException e)
      {
        m_bFailed = true;
      }
    }
    if (m_bWritten)
    {
      int iResponse = m_bFailed ? 3 : 0;
      m_bWritten = false;
      m_bFailed = false;
      m_ready.PrinterResponse(iResponse);
    }
  }

  public void Close() throws IOException
  {
    if (m_out != null)
    {
      m_out.close();
      m_out = null;
    }
  }
}
