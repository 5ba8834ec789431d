/*
 * Puts an EBrowserCATlet in an AWT Frame, drives it through handlePortalURL, and records the first
 * URL of each PortalURL event it publishes. Static helpers write HTML pages into one temporary
 * directory, serve bytes from a local HttpServer while recording request URIs, send synthetic
 * clicks, and poll conditions with a ten-second limit. The usual order is to construct, call
 * handle and waitTitle, then close. The static dir and requests are shared by every test in the
 * JVM, so tests clear requests before counting.
 */
package com.lanvebex.catweb.browser;

import static org.junit.Assert.fail;

import com.lanvebex.catweb.base.net.url.PortalURL;
import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * Test helper: hosts a CATlet in a window as the example does, writes pages and serves them.
 */
public class Browsing {
  public EBrowserCATlet catlet;
  public Frame window = new Frame();
  // the first URL of each PortalURL event published
  public Vector published = new Vector();

  public Browsing() throws Exception {
    this(new EBrowserCATlet());
  }

  public Browsing(EBrowserCATlet catlet) throws Exception {
    this.catlet = catlet;
    // The listener is registered before the window is shown and start is called, so no event
    // published during the first load is missed.
    window.add(catlet);
    window.setSize(700, 500);
    // Only element 0 of each event's array is kept, so an event that carries several URLs adds one
    // entry.
    catlet.addPortalURLListener(e -> published.addElement(e.getPortalURLs()[0].toString()));
    window.setVisible(true);
    catlet.start();
  }

  public EBrowserFrame frame(){
    // Assumes the CATlet's first child is its EBrowserFrame; any other child makes this cast throw
    // ClassCastException.
    return (EBrowserFrame)catlet.getComponent(0);
  }

  public void handle(String... urls) throws Exception {
    PortalURL[] purls = new PortalURL[urls.length];
    for (int i = 0; i < urls.length; i++) purls[i] = new PortalURL(urls[i]);
    catlet.handlePortalURL(purls);
  }

  // waits until the window's title is the given page title
  public void waitTitle(String title){
    waitFor("title " + title, () -> title.equals(window.getTitle()));
  }

  public void close(){
    // Makes close idempotent, so a test that closes the window itself does not stop and clean up
    // the CATlet a second time when @After runs.
    if (!window.isDisplayable()) return;
    catlet.stop();
    catlet.cleanup();
    window.dispose();
  }

  public static void waitFor(String what, BooleanSupplier condition){
    // The condition is tested before any sleep, so one that is already true returns at once;
    // otherwise it is polled every 50 ms until 10000 ms have passed.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()){
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      pause(50);
    }
  }

  public static void pause(long ms){
    try{ Thread.sleep(ms); }catch(InterruptedException e){ throw new RuntimeException(e); }
  }

  /**
   * Created once on first use and then reused, so page() with an existing name overwrites that
   * file; the refresh test relies on this.
   */
  static File dir;

  public static String html(String title, String body){
    return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
  }

  // writes an HTML page titled title and returns its file: URL
  public static String page(String name, String title, String body) throws IOException {
    if (dir == null) dir = Files.createTempDirectory("pages").toFile();
    File f = new File(dir, name);
    Files.writeString(f.toPath(), html(title, body));
    return f.toURI().toString();
  }

  // the paths and queries that the servers were asked for
  public static Vector requests = new Vector();

  // serves path with the given body on 127.0.0.1 and returns the server's http: URL
  public static String serve(HttpServer server, String path, String type, byte[] body, int delayMs){
    server.createContext(path, x -> {
      // Records the path and query, such as "/slow.html?k=1", before any reply bytes are sent.
      requests.addElement(x.getRequestURI().toString());
      x.getResponseHeaders().set("Content-Type", type);
      // A length of 0 asks HttpServer for chunked streaming, so the body can be written in pieces.
      x.sendResponseHeaders(200, 0);
      try{
        // Sends 4096-byte chunks, flushing each one and pausing delayMs after it. For example,
        // html("Slow", 60000 x's) is 60057 bytes, which makes 15 chunks; at 40 ms each, the load
        // takes about 600 ms.
        for (int i = 0; i < body.length; i += 4096){
          x.getResponseBody().write(body, i, Math.min(4096, body.length - i));
          x.getResponseBody().flush();
          if (delayMs > 0) pause(delayMs);
        }
      }catch(IOException e){
      }
      x.close();
    });
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public static void click(java.awt.Component button){
    // A single MOUSE_CLICKED event at (1,1) with a click count of 1 is dispatched straight to the
    // component, with no press or release before it.
    button.dispatchEvent(new java.awt.event.MouseEvent(button, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
  }

  public static HttpServer server() throws IOException {
    // Port 0 lets the system choose a free port, and the cached pool lets a slow handler run
    // without holding up other requests.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    server.start();
    return server;
  }
}
