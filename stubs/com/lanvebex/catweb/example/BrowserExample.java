// Stand-in for the portal's part: hosts an EBrowserCATlet in a window, prints the PortalURL
// events it publishes and hands it the URLs of the command line.
package com.lanvebex.catweb.example;

import com.lanvebex.catweb.base.net.url.PortalURL;
import com.lanvebex.catweb.browser.EBrowserCATlet;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

public class BrowserExample {
  public static void main(String[] urls) throws Exception {
    EBrowserCATlet catlet = new EBrowserCATlet();
    Frame frame = new Frame(catlet.getCATletName());
    frame.add(catlet);
    frame.setSize(800, 600);
    // the portal would hand these URLs to another CATlet
    catlet.addPortalURLListener(e -> System.out.println("PortalURL event: " + Arrays.toString(e.getPortalURLs())));
    frame.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        catlet.stop();
        catlet.cleanup();
        System.exit(0);
      }
    });
    frame.setVisible(true);
    catlet.start();
    PortalURL[] purls = new PortalURL[urls.length];
    for (int i = 0; i < urls.length; i++) purls[i] = new PortalURL(urls[i]);
    if (purls.length > 0) catlet.handlePortalURL(purls);
  }
}
