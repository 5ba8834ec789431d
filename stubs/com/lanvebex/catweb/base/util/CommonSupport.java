// Stand-in for the portal's CommonSupport: the signed-in user and the closing of CATlets.
package com.lanvebex.catweb.base.util;

import com.lanvebex.catweb.base.catlet.CATlet;
import com.lanvebex.catweb.base.event.LogonEvent;

import java.awt.Window;
import javax.swing.SwingUtilities;

public class CommonSupport {
  // stand-in for the sign-in service: the system's user
  public static LogonEvent getLogonEvent(){
    return new LogonEvent(System.getProperty("user.name"));
  }

  public static void closeCATlet(CATlet catlet){
    catlet.stop();
    catlet.cleanup();
    Window w = SwingUtilities.getWindowAncestor(catlet);
    if (w != null) w.dispose();
  }
}
