/*
 * Tests how EBrowserCATlet turns PortalURLs into page loads and how its EBrowserFrame controls,
 * bookmarks and life cycle respond. Each test gets a fresh Browsing, a local HttpServer and two
 * file pages titled A and C, and @After closes both. Slow pages are served in delayed chunks, so a
 * test can observe the CATlet waiting on a load or being stopped partway through one.
 */
package com.lanvebex.catweb.browser;

import static com.lanvebex.catweb.browser.Browsing.*;
import static org.junit.Assert.*;

import com.lanvebex.catweb.base.net.url.PortalURL;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NavigationTest {
  Browsing b;
  HttpServer server;
  String a;
  String c;

  @Before
  public void open() throws Exception {
    b = new Browsing();
    server = server();
    a = page("a.html", "A", "<p>page a</p>");
    c = page("c.html", "C", "<p>page c</p>");
  }

  @After
  public void close(){
    b.close();
    server.stop(0);
  }

  String slowPage(String path, String title){
    // A 60000-character body sent 4096 bytes every 40 ms takes about 600 ms to arrive.
    return serve(server, path, "text/html", html(title, "x".repeat(60000)).getBytes(), 40);
  }

  @Test
  public void portalURLsAreShownInTurnLessPortalArguments() throws Exception {
    String slow = slowPage("/slow.html", "Slow");
    String fast = serve(server, "/fast.html", "text/html", html("Fast", "").getBytes(), 0);
    requests.clear();
    long start = System.currentTimeMillis();
    // The slow URL carries PETYPE and BrowserTempo and the fast one carries IgnoreMIMEType and
    // toolbar. handle is expected to block until every URL but the last has loaded.
    b.handle(slow + "?PETYPE=1&k=1&BrowserTempo=1", fast + "?IgnoreMIMEType=no&toolbar=x&k=2");
    // The 400 ms bound sits below the roughly 600 ms the slow page takes, so it passes only if
    // handle waited for that page.
    assertTrue("waits for all but the last", System.currentTimeMillis() - start > 400);
    b.waitTitle("Fast");
    // The server must see only k, which shows that the portal arguments are removed from the query
    // before the request is made.
    assertEquals(Arrays.asList("/slow.html?k=1", "/fast.html?k=2"), requests);
    // toolbar=false is expected to hide both the address panel and the status bar, and
    // toolbar=true to show both again.
    b.handle(a + "?toolbar=false");
    assertFalse(b.frame().addressPanel.isVisible() || b.frame().statusBar.isVisible());
    b.handle(a + "?toolbar=true");
    assertTrue(b.frame().addressPanel.isVisible() && b.frame().statusBar.isVisible());
  }

  @Test
  public void nicknameIsStrippedOnlyFromHttpWithDSPT_NKNAME() throws Exception {
    String p = serve(server, "/p.html", "text/html", html("P", "").getBytes(), 0);
    requests.clear();
    // Only the first URL, the one with DSPT_NKNAME=true, loses both DSPT_NKNAME and Nickname.
    // Without the flag, or with it set to false, the query is sent unchanged.
    b.handle(p + "?DSPT_NKNAME=true&Nickname=n&k=1", p + "?Nickname=n", p + "?DSPT_NKNAME=false&Nickname=n");
    waitFor("3 requests", () -> requests.size() == 3);
    assertEquals(Arrays.asList("/p.html?k=1", "/p.html?Nickname=n", "/p.html?DSPT_NKNAME=false&Nickname=n"), requests);
    b.handle(a + "?DSPT_NKNAME=true&Nickname=n");
    // On a file: URL the same arguments stay in the current URL, so stripping applies only to
    // http.
    waitFor("file page", () -> b.frame().getCurrentURL().equals(a + "?DSPT_NKNAME=true&Nickname=n"));
  }

  @Test
  public void remoteFilesAreCopiedWholeAndTheCopyShown() throws Exception {
    // remotefile: is followed by the absolute path of a.html. The page is expected to be shown
    // from a copy whose name is digits plus .html.
    b.handle("remotefile:" + new URI(a).getPath());
    b.waitTitle("A");
    assertTrue(b.frame().getCurrentURL().matches("file:/.*/[0-9]+\\.html"));
    byte[] big = html("Big", "y".repeat(300000)).getBytes();
    // 300057 bytes in 4096-byte chunks make 74 chunks at 2 ms each, so the copy is written while
    // the data is still streaming.
    String url = serve(server, "/big.html", "text/html", big, 2);
    b.handle(url.replace("http:", "httpdriver:"));
    b.waitTitle("Big");
    // Comparing byte lengths shows that the shown copy holds the whole body and not just its first
    // chunks.
    assertEquals(big.length, new File(new URI(b.frame().getCurrentURL())).length());
  }

  @Test
  public void temporaryPageHasNoBookmarkAndIsDeletedAtCleanup() throws Exception {
    String t = page("t.html", "T", "");
    // BrowserTempo=1 marks the page as temporary. Such a page is expected to give a null bookmark
    // and to have its file deleted when the CATlet closes.
    b.handle(t + "?BrowserTempo=1");
    b.waitTitle("T");
    assertNull(b.catlet.getBookmark());
    b.close();
    assertFalse(new File(new URI(t)).exists());
  }

  @Test
  public void addressBarAndButtonsNavigate() throws Exception {
    EBrowserFrame f = b.frame();
    f.addressText.setText(a);
    // Pressing Enter in the address field is expected to navigate just as the Go button does.
    f.addressText.dispatchEvent(new java.awt.event.KeyEvent(f.addressText, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n'));
    b.waitTitle("A");
    f.addressText.setText(c);
    click(f.goButton);
    b.waitTitle("C");
    click(f.backButton);
    b.waitTitle("A");
    click(f.forwardButton);
    b.waitTitle("C");
    // Rewriting c.html with a new title means that refresh has to reload the page from disk.
    page("c.html", "C again", "<p>printed page</p>");
    click(f.refreshButton);
    b.waitTitle("C again");
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Printing is expected to write the page's source to System.out. The stream is captured here
    // and restored in finally even if the click throws.
    System.setOut(new PrintStream(printed));
    try{
      click(f.printButton);
    }finally{
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("printed page"));
  }

  @Test
  public void stopEndsTheLoadAndHandlePortalURLGivesUp() throws Exception {
    b.handle(a);
    b.waitTitle("A");
    waitFor("stop disabled", () -> !b.frame().stopButton.isEnabled());
    // handle runs on its own thread because it blocks while the slow first URL loads; c would be
    // loaded after it.
    Thread handler = new Thread(() -> {
      try{ b.handle(slowPage("/stopped.html", "Stopped"), c); }catch(Exception e){ throw new RuntimeException(e); }
    });
    handler.start();
    waitFor("stop enabled while loading", () -> b.frame().stopButton.isEnabled());
    click(b.frame().stopButton);
    // After Stop, handle must return within 5 s instead of going on to c.
    handler.join(5000);
    assertFalse(handler.isAlive());
    waitFor("stop disabled", () -> !b.frame().stopButton.isEnabled());
    // Half a second later the title must still be A, which shows that neither the stopped page nor
    // c was displayed.
    pause(500);
    assertEquals("A", b.window.getTitle());
  }

  @Test
  public void browserFeedbackReachesTheBarsAndButtons() throws Exception {
    EBrowserFrame f = b.frame();
    b.handle(a);
    b.waitTitle("A");
    // The status text " Done" includes a leading space.
    waitFor("address and status", () -> f.addressText.getText().equals(a) && f.statusBar.getText().equals(" Done"));
    waitFor("no history", () -> !f.backButton.isEnabled() && !f.forwardButton.isEnabled());
    b.handle(c);
    waitFor("back", () -> f.backButton.isEnabled() && !f.forwardButton.isEnabled());
    click(f.backButton);
    waitFor("forward", () -> !f.backButton.isEnabled() && f.forwardButton.isEnabled());
  }

  @Test
  public void bookmarksGiveTheShownPage() throws Exception {
    assertFalse(b.catlet.hasBookmark());
    b.handle(a);
    b.waitTitle("A");
    assertTrue(b.catlet.hasBookmark());
    // A file: page's bookmark is its URL with InstanceName=EBrowser added.
    assertEquals(a + "?InstanceName=EBrowser", b.catlet.getBookmark()[0].toString());
    String h = serve(server, "/h.html", "text/html", html("H", "").getBytes(), 0);
    b.handle(h);
    b.waitTitle("H");
    PortalURL[] bookmark = b.catlet.getBookmark();
    // An http page's bookmark also carries DSPT_NKNAME=true and a Nickname holding the URL-encoded
    // page URL.
    assertEquals(h + "?InstanceName=EBrowser&DSPT_NKNAME=true&Nickname=" + URLEncoder.encode(h), bookmark[0].toString());
    String remote = "remotefile:" + new URI(c).getPath();
    b.handle(remote);
    b.waitTitle("C");
    // A page copied from remotefile: is bookmarked by its remotefile: URL, not by the local copy.
    assertEquals(remote, b.catlet.getBookmark()[0].toString());
    // Handing the saved http bookmark back must show H again, so the arguments added to it are
    // accepted on input.
    b.catlet.handlePortalURL(bookmark);
    b.waitTitle("H");
  }

  @Test
  public void lifeCycleReachesTheBrowser() throws Exception {
    // While stopped, handle is expected to be ignored, which leaves the current URL as "".
    b.catlet.stop();
    b.handle(a);
    pause(500);
    assertEquals("", b.frame().getCurrentURL());
    b.catlet.start();
    b.handle(a);
    b.waitTitle("A");
    // Reaches the JEditorPane that sits inside the browser component's JScrollPane.
    JEditorPane pane = (JEditorPane)((JScrollPane)b.frame().browser.getAsComponent()).getViewport().getView();
    // Hiding the window is expected to deactivate the browser, which disables the pane; showing it
    // again enables the pane.
    b.window.setVisible(false);
    waitFor("deactivated", () -> !pane.isEnabled());
    b.window.setVisible(true);
    waitFor("activated", () -> pane.isEnabled());
  }

  @Test
  public void originOfACopyIsFoundByItsTimeStamp() throws Exception {
    PortalURL origin = new PortalURL("remotefile:/data/x.html");
    // The key is the 13-digit time stamp used as a copy's file name. The lookup must succeed for a
    // Windows path and for a file: URL with no extension, and must give null when the name has a
    // prefix or is a shorter number.
    b.catlet.downloadedFiles.put("1234567890123", origin);
    assertSame(origin, b.catlet.getOriginPortalURL("C:\\tmp\\1234567890123.html"));
    assertSame(origin, b.catlet.getOriginPortalURL("file:/tmp/1234567890123"));
    assertNull(b.catlet.getOriginPortalURL("file:/tmp/x1234567890123.html"));
    assertNull(b.catlet.getOriginPortalURL("file:/tmp/123.html"));
  }

  @Test
  public void bookmarkOfAPathOrOfAURLEndingInHash() throws Exception {
    // A bare Windows path is bookmarked as a file:/ URL, and a trailing "#" is dropped before
    // InstanceName is appended.
    b.frame().documentComplete(null, "C:/pages/a.html");
    assertEquals("file:/C:/pages/a.html?InstanceName=EBrowser", b.catlet.getBookmark()[0].toString());
    b.frame().documentComplete(null, a + "#");
    assertEquals(a + "?InstanceName=EBrowser", b.catlet.getBookmark()[0].toString());
  }
}
