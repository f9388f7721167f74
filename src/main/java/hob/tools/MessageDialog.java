package hob.tools;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Panel;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;

/**
 * A message shown to the user in a small window of its own, which does not hold up the caller.
 */
public class MessageDialog
{
  /** iFlags are the caller's kind of message; each is shown with one OK button. */
  public static void messageBox(Frame frame, String sTitle, String sText, int iFlags)
  {
    System.out.println(sTitle + ": " + sText);
    if (GraphicsEnvironment.isHeadless())
      return;
    final Dialog dlg = new Dialog(frame, sTitle, false);
    dlg.setLayout(new BorderLayout());
    Panel text = new Panel(new java.awt.GridLayout(0, 1));
    for (String sLine : sText.split("\n"))
      text.add(new Label(sLine));
    dlg.add(text, BorderLayout.CENTER);
    Panel buttons = new Panel(new FlowLayout());
    Button ok = new Button("OK");
    ok.addActionListener(e -> dlg.dispose());
    buttons.add(ok);
    dlg.add(buttons, BorderLayout.SOUTH);
    dlg.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        dlg.dispose();
      }
    });
    dlg.pack();
    dlg.setLocationRelativeTo(frame);
    dlg.setVisible(true);
  }

  /** Reports a missing resource on the console. */
  public static void mreMessageBox(Frame frame, String sTitle, MissingResourceException mre)
  {
    System.err.println(sTitle + ": " + mre.getMessage());
  }
}
