// Stand-in for the native embedded browser control: a Swing JEditorPane showing HTML and text
// pages. Like the control, it raises its events on a thread of its own, one navigation after another.
package com.lanvebex.catweb.vmnative.browser;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.FormSubmitEvent;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class SwingWebBrowser implements WebBrowser2 {
  // the browser type of this stand-in
  public static final int TYPE = 0;
  private JEditorPane pane = new JEditorPane();
  private JScrollPane scroll = new JScrollPane(pane);
  private Vector listeners = new Vector();
  private Vector history = new Vector();
  private int current = -1;
  private volatile boolean stopped = false;
  private boolean created = false;
  private ExecutorService events = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "WebBrowser events");
    t.setDaemon(true);
    return t;
  });

  public SwingWebBrowser(){
    pane.setEditable(false);
    pane.addHyperlinkListener(e -> {
      if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
      String url = (e.getURL() != null) ? e.getURL().toString() : e.getDescription();
      byte[] data = null;
      if (e instanceof FormSubmitEvent){
        FormSubmitEvent form = (FormSubmitEvent)e;
        if (form.getMethod() == FormSubmitEvent.MethodType.POST) data = form.getData().getBytes();
        else url = url + "?" + form.getData();
      }
      navigate2(url, 0, null, data, null);
    });
    scroll.addHierarchyListener(e -> {
      if (!created && scroll.isShowing()){
        created = true;
        events.execute(() -> fire(l -> l.controlCreated()));
      }
    });
  }

  private void fire(Consumer<WebBrowserEventsListener> event){
    Vector copy = (Vector)listeners.clone();
    for (int i = 0; i < copy.size(); i++) event.accept((WebBrowserEventsListener)copy.elementAt(i));
  }

  public void navigate2(String url, int flags, String targetFrameName, byte[] postData, String headers){
    events.execute(() -> load(url, flags, targetFrameName, postData, headers, -1));
  }

  // loads the history entry step away from the current one, if there is one
  private void walk(int step){
    events.execute(() -> {
      int to = current + step;
      if (to >= 0 && to < history.size()) load((String)history.elementAt(to), 0, null, null, null, to);
    });
  }

  public void goBack(){
    walk(-1);
  }

  public void goForward(){
    walk(1);
  }

  public void refresh(){
    walk(0);
  }

  public void stop(){
    stopped = true;
  }

  // the page's text goes to standard output, the stand-in for a printer
  public void print(){
    Document doc = pane.getDocument();
    try{
      System.out.println(doc.getText(0, doc.getLength()));
    }catch(BadLocationException e){
    }
  }

  // loads url, then moves to history entry "to", or appends it when to is -1
  private void load(String url, int flags, String target, byte[] postData, String headers, int to){
    boolean[] cancel = {false};
    fire(l -> l.beforeNavigate2(this, url, flags, target, postData, headers, cancel));
    if (cancel[0]) return;
    stopped = false;
    fire(l -> l.downloadBegin());
    String type = "text/plain";
    String text;
    try{
      URLConnection c = new URL(url).openConnection();
      String[] lines = (headers == null) ? new String[0] : headers.split("\r\n");
      for (int i = 0; i < lines.length; i++){
        int colon = lines[i].indexOf(':');
        if (colon > 0) c.setRequestProperty(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
      }
      if (postData != null){
        c.setDoOutput(true);
        c.getOutputStream().write(postData);
      }
      ByteArrayOutputStream page = new ByteArrayOutputStream();
      byte[] b = new byte[8192];
      try (InputStream in = c.getInputStream()){
        for (int n; !stopped && (n = in.read(b)) >= 0; ) page.write(b, 0, n);
      }
      String contentType = (c.getContentType() == null) ? "" : c.getContentType();
      if (contentType.startsWith("text/html")) type = "text/html";
      int charset = contentType.indexOf("charset=");
      text = page.toString((charset < 0) ? "UTF-8" : contentType.substring(charset + 8).trim());
    }catch(IOException e){
      text = url + ": " + e;
    }
    if (stopped){
      fire(l -> l.downloadComplete());
      return;
    }
    String title = show(url, type, text);
    if (to < 0){
      history.setSize(current + 1);
      history.addElement(url);
      current = history.size() - 1;
    }else current = to;
    fire(l -> l.statusTextChange("Done"));
    fire(l -> l.titleChange(title));
    fire(l -> l.documentComplete(this, url));
    fire(l -> l.commandStateChange(1, current + 1 < history.size()));
    fire(l -> l.commandStateChange(2, current > 0));
    fire(l -> l.downloadComplete());
  }

  // puts the page in the pane and returns its title, the URL when it has none
  private String show(String url, String type, String text){
    try{
      EditorKit kit = pane.getEditorKitForContentType(type);
      Document doc = kit.createDefaultDocument();
      doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      if (doc instanceof HTMLDocument){
        ((HTMLDocument)doc).setBase(new URL(url));
        ((HTMLEditorKit)kit).setAutoFormSubmission(false);
      }
      kit.read(new StringReader(text), doc, 0);
      SwingUtilities.invokeAndWait(() -> { pane.setEditorKit(kit); pane.setDocument(doc); });
      Object title = doc.getProperty(Document.TitleProperty);
      return (title == null) ? url : title.toString();
    }catch(Exception e){
      return url;
    }
  }

  public Component getAsComponent(){
    return scroll;
  }

  public void addWebBrowserEventsListener(WebBrowserEventsListener l){
    listeners.addElement(l);
  }

  public void removeWebBrowserEventsListener(WebBrowserEventsListener l){
    listeners.removeElement(l);
  }

  public void activateWebBrowser(){
    pane.setEnabled(true);
  }

  public void deactivateWebBrowser(){
    pane.setEnabled(false);
  }

  public void cleanupWebBrowser(){
    events.shutdown();
  }

  // the URLs it reports are those of its links and of java.net.URL, %-encoded
  public boolean encodeURL(){
    return true;
  }
}
