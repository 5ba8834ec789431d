/*
 * Runs BrowserExample.main with the URL of a file page and waits until a showing Frame takes that
 * page's title. That frame's EBrowserFrame must then show its address panel and have a current URL
 * that starts with the given one, and the frame is disposed afterwards.
 */
package com.lanvebex.catweb.browser;

import static org.junit.Assert.assertTrue;

import com.lanvebex.catweb.example.BrowserExample;

import java.awt.Frame;
import org.junit.Test;

public class StartTest {
  @Test
  public void startShowsThePageOfTheCommandLine() throws Exception {
    String url = Browsing.page("start.html", "Start page", "<p>started</p>");
    BrowserExample.main(new String[]{url});
    Browsing.waitFor("the page in the window", () -> {
      for (Frame f : Frame.getFrames())
        if (f.isShowing() && "Start page".equals(f.getTitle())) return true;
      return false;
    });
    for (Frame f : Frame.getFrames()){
      if (!"Start page".equals(f.getTitle())) continue;
      // Walks from the window to its CATlet at child 0, then to the EBrowserFrame at that CATlet's
      // child 0.
      EBrowserFrame browser = (EBrowserFrame)((EBrowserCATlet)f.getComponent(0)).getComponent(0);
      assertTrue(browser.addressPanel.isShowing());
      assertTrue(browser.getCurrentURL().startsWith(url));
      f.dispose();
    }
  }
}
