/*
 * Tests how EBrowserFrame decides whether a navigation goes ahead, is cancelled and published as a
 * PortalURL event, or is handled by the frame itself. It also covers context menus, the BeanInfo,
 * the choice of frame class, frames hosted in dialogs, and the form-parsing helpers. SiteCATlet
 * makes the CATlet build a SiteFrame, which records the cancel flag for each URL. cancelled()
 * starts a navigation and waits for that record. Setup loads page A, which links to doc.pdf.
 */
package com.lanvebex.catweb.browser;

import static com.lanvebex.catweb.browser.Browsing.*;
import static org.junit.Assert.*;

import com.lanvebex.catweb.base.catlet.CATlet;
import com.lanvebex.catweb.base.event.ContextualMenuEvent;
import com.lanvebex.catweb.base.net.url.event.PortalURLListener;
import com.lanvebex.catweb.tools.browser.EmbeddedBrowserServices;
import com.lanvebex.catweb.vmnative.browser.WebBrowser;
import com.sun.net.httpserver.HttpServer;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RoutingTest {
  // a site's frame, which records whether each navigation was cancelled
  public static class SiteFrame extends EBrowserFrame {
    /**
     * Keyed by URL, so a URL that is navigated twice keeps only its latest answer.
     */
    Hashtable cancelled = new Hashtable();

    public SiteFrame(CATlet catlet, WebBrowser browser){
      super(catlet, browser);
    }

    public void beforeNavigate2(Object d, String url, int flags, String target, byte[] post, String headers, boolean[] cancel){
      // The parent runs first, so the value recorded is the frame's own decision.
      super.beforeNavigate2(d, url, flags, target, post, headers, cancel);
      cancelled.put(url, cancel[0]);
    }
  }

  public static class SiteCATlet extends EBrowserCATlet {
    /**
     * This hook picks the frame class the CATlet instantiates, so frame() returns a SiteFrame
     * here.
     */
    protected Class getFrameClassName(){
      return SiteFrame.class;
    }
  }

  // a frame class without the (CATlet, WebBrowser) constructor
  public static class LoneFrame extends EBrowserFrame {
  }

  /**
   * LoneFrame has only a no-argument constructor, and the CATlet is expected to fall back to a
   * plain EBrowserFrame.
   */
  public static class LoneCATlet extends EBrowserCATlet {
    protected Class getFrameClassName(){
      return LoneFrame.class;
    }
  }

  Browsing b;
  String a;
  String pdf;

  @Before
  public void open() throws Exception {
    b = new Browsing(new SiteCATlet());
    a = page("a.html", "A", "<a href=\"doc.pdf\">pdf</a>");
    // Lies in the same directory as a.html, which matches the page's relative link.
    pdf = new File(dir, "doc.pdf").toURI().toString();
    b.handle(a);
    b.waitTitle("A");
  }

  @After
  public void close(){
    b.close();
  }

  // follows url as a link would and tells whether the frame cancelled it
  boolean cancelled(String url, byte[] post){
    SiteFrame f = (SiteFrame)b.frame();
    // Navigates with flags 0, no target frame and no headers, plus optional post data, then waits
    // until beforeNavigate2 has recorded the URL.
    f.browser.navigate2(url, 0, null, post, null);
    waitFor(url, () -> f.cancelled.containsKey(url));
    return (Boolean)f.cancelled.get(url);
  }

  boolean cancelled(String url){
    return cancelled(url, null);
  }

  @Test
  public void linksOfOtherCATletsArePublishedAndCancelled() throws Exception {
    JEditorPane pane = (JEditorPane)((JScrollPane)b.frame().browser.getAsComponent()).getViewport().getView();
    // Activates the link on the pane directly, just as a user click on the pdf link would.
    pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, new java.net.URL(pdf)));
    waitFor("the pdf published", () -> b.published.contains(pdf));
    assertTrue((Boolean)((SiteFrame)b.frame()).cancelled.get(pdf));
  }

  @Test
  public void routingOfCommandsAndInstances() throws Exception {
    // Command=Open and InstanceName=Other address other CATlets, so they are cancelled and
    // published. Command=Browser and InstanceName=EBrowser address this browser, so they go ahead
    // and publish nothing.
    assertTrue(cancelled(a + "?Command=Open"));
    assertFalse(cancelled(a + "?Command=Browser"));
    assertTrue(cancelled(a + "?InstanceName=Other"));
    assertFalse(cancelled(a + "?InstanceName=EBrowser"));
    assertEquals(Arrays.asList(a + "?Command=Open", a + "?InstanceName=Other"), b.published);
  }

  @Test
  public void targetFrameIsNavigatedAgainAndToolbarSwitchesBars() throws Exception {
    // A TargetFrame link is cancelled and then navigated again without its TargetFrame argument.
    assertTrue(cancelled(a + "?TargetFrame=side&k=1"));
    waitFor("without TargetFrame", () -> b.frame().getCurrentURL().equals(a + "?k=1"));
    assertFalse(cancelled(a + "?toolbar=false"));
    assertFalse(b.frame().addressPanel.isVisible());
    assertFalse(cancelled(a + "?toolbar=true"));
    assertTrue(b.frame().addressPanel.isVisible());
  }

  @Test
  public void httpdriverLinksAreOpenedCopiedOrClose() throws Exception {
    HttpServer server = server();
    String x = serve(server, "/x.html", "text/html", html("X", "").getBytes(), 0).replace("http:", "httpdriver:");
    requests.clear();
    // navigate=none fetches the URL once with its query intact, cancels the navigation and shows
    // nothing.
    assertTrue(cancelled(x + "?navigate=none"));
    assertEquals(Arrays.asList("/x.html?navigate=none"), requests);
    // A plain httpdriver link is cancelled, and a copy named by digits plus .html is shown
    // instead.
    assertTrue(cancelled(x + "?k=1"));
    b.waitTitle("X");
    assertTrue(b.frame().getCurrentURL().matches("file:/.*/[0-9]+\\.html"));
    requests.clear();
    // With TargetFrame the copy is still fetched, but TargetFrame is removed from the request's
    // query.
    assertTrue(cancelled(x + "?TargetFrame=side&k=2"));
    waitFor("the copy for the frame", () -> requests.contains("/x.html?k=2"));
    assertEquals(Arrays.asList("/x.html?k=2"), requests);
    // navigate=close closes the window. No httpdriver link is published.
    assertTrue(cancelled(x + "?navigate=close"));
    waitFor("closed", () -> !b.window.isDisplayable());
    server.stop(0);
    assertTrue(b.published.isEmpty());
  }

  @Test
  public void emfLoadPostIsCancelledAndIgnoreMIMETypeFollowsAll() throws Exception {
    // A POST whose body contains EMFLoad is cancelled.
    assertTrue(cancelled(a + "?k=post", "EMFLoad=1&viewer=Local3D".getBytes()));
    // After IgnoreMIMEType=true, pdf and Command links go ahead instead of being routed, and
    // nothing is published.
    b.handle(a + "?IgnoreMIMEType=true");
    assertFalse(cancelled(pdf));
    assertFalse(cancelled(a + "?Command=Open"));
    assertTrue(b.published.isEmpty());
  }

  void choose(Menu menu, String label){
    for (int i = 0; i < menu.getItemCount(); i++){
      MenuItem item = menu.getItem(i);
      // Sends ACTION_PERFORMED to every item with a matching label; if no label matches, nothing
      // happens.
      if (item.getLabel().equals(label)) item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label));
    }
  }

  Menu[] contextMenu(String url){
    assertTrue(cancelled(url));
    // The ContextMenu link is cancelled and fills contextualMenu. Item 0 is the "Open New" submenu
    // of commands and item 1 is the "Open" submenu of instances.
    return new Menu[]{(Menu)b.frame().contextualMenu.getItem(0), (Menu)b.frame().contextualMenu.getItem(1)};
  }

  String labels(Menu menu){
    String s = menu.getLabel() + ":";
    // Builds "Label: item item" so that a whole menu can be compared in one assertion.
    for (int i = 0; i < menu.getItemCount(); i++) s += " " + menu.getItem(i).getLabel();
    return s;
  }

  @Test
  public void contextMenuPublishesTheChosenEntry() throws Exception {
    Menu[] menus = contextMenu(pdf + "?ContextMenu");
    assertEquals("Open New: Print Add markup", labels(menus[0]));
    assertEquals("Open: PDFViewer Markup", labels(menus[1]));
    // Choosing Print under Open New publishes the link with Command=Print.
    choose(menus[0], "Print");
    assertEquals(Arrays.asList(pdf + "?Command=Print"), b.published);
  }

  @Test
  public void contextMenuURLsTakeQuestionMarkOrAmpersand() throws Exception {
    // Open entries become InstanceName and Open New entries become Command. ContextMenu is removed
    // whether it comes after ? or after &, and whether or not it has a value. An unknown label
    // publishes nothing, so only three URLs are expected.
    choose(contextMenu(pdf + "?ContextMenu=1")[1], "Markup");
    choose(contextMenu(pdf + "?k=1&ContextMenu")[0], "Add markup");
    choose(contextMenu(pdf + "?k=2&ContextMenu")[1], "PDFViewer");
    b.frame().contextualMenuSelected(new ContextualMenuEvent(this, "No such entry"));
    assertEquals(Arrays.asList(pdf + "?InstanceName=Markup", pdf + "?k=1&Command=Markup", pdf + "?k=2&InstanceName=PDFViewer"), b.published);
  }

  @Test
  public void beanInfoDescribesTheCATlet(){
    // Expects one published event set, PortalURL, wired to the add and remove listener methods,
    // and a 32x32 colour icon as the only icon.
    EBrowserCATletBeanInfo info = new EBrowserCATletBeanInfo();
    EventSetDescriptor e = info.getPublishedEventDescriptors()[0];
    assertEquals("PortalURL", e.getName());
    assertEquals(PortalURLListener.class, e.getListenerType());
    assertEquals("portalURLSelected", e.getListenerMethods()[0].getName());
    assertEquals("addPortalURLListener", e.getAddListenerMethod().getName());
    assertEquals("removePortalURLListener", e.getRemoveListenerMethod().getName());
    assertNotNull(info.getIcon(BeanInfo.ICON_COLOR_32x32));
    assertNull(info.getIcon(BeanInfo.ICON_COLOR_16x16));
    assertNull(info.getIcon(BeanInfo.ICON_MONO_32x32));
    BeanDescriptor d = info.getBeanDescriptor();
    assertEquals(EBrowserCATlet.class, d.getBeanClass());
    assertEquals("EBrowser", d.getDisplayName());
  }

  @Test
  public void siteFramesAndDialogs() throws Exception {
    assertEquals(SiteFrame.class, b.frame().getClass());
    Browsing lone = new Browsing(new LoneCATlet());
    assertEquals(EBrowserFrame.class, lone.frame().getClass());
    lone.close();
    // A view built with null as its second argument still gives a plain EBrowserFrame.
    EBrowserView view = new EBrowserView(b.catlet, null);
    assertEquals(EBrowserFrame.class, view.getGUI().getClass());
    view.cleanup();
    Frame owner = new Frame();
    Dialog dialog = new Dialog(owner);
    // A frame owned by a Dialog uses the WebBrowser from EmbeddedBrowserServices. It must report
    // componentReady before it can navigate, and the page title then goes to the dialog.
    EBrowserFrame f = new EBrowserFrame(dialog, EmbeddedBrowserServices.get().getWebBrowser(), true, true);
    dialog.add(f);
    dialog.setSize(400, 300);
    dialog.setVisible(true);
    waitFor("browser ready", () -> f.componentReady);
    f.navigate(a);
    waitFor("dialog title", () -> "A".equals(dialog.getTitle()));
    // In this frame the pdf link is followed, not routed away.
    f.navigate(pdf);
    waitFor("pdf followed", () -> f.getCurrentURL().equals(pdf));
    owner.dispose();
  }

  @Test
  public void formHelpersDecodeArgumentsAndData(){
    EBrowserFrame f = b.frame();
    // The query after ? is parsed and the last value wins for a repeated key. A key without = is
    // dropped and values are not decoded. A string with no ? is parsed as a whole.
    Hashtable args = f.parseParameters("http://h/p?a=1&b&c=%41&a=2");
    assertEquals(2, args.size());
    assertEquals("2", args.get("a"));
    assertEquals("%41", args.get("c"));
    assertEquals("y", f.parseParameters("x=y").get("x"));
    // + and %XX are decoded. Document values are gathered in a Vector and other keys keep one
    // string. A key without = is dropped. Document is present as an empty Vector even when the
    // data has none.
    Hashtable data = f.parsePostData("Document=a+b&name=%41%42&Document=c%2Fd&x");
    assertEquals(Arrays.asList("a b", "c/d"), data.get("Document"));
    assertEquals("AB", data.get("name"));
    assertEquals(2, data.size());
    assertEquals(new Vector(), f.parsePostData("k=v").get("Document"));
    // An escape cut short at the end of the input throws StringIndexOutOfBoundsException instead
    // of being kept as text.
    assertThrows(StringIndexOutOfBoundsException.class, () -> f.convertPostDataParam("50%4"));
  }
}
