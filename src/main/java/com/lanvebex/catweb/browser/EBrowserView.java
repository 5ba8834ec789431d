/*
 * Builds the Panel that shows the embedded web browser and forwards the CATlet's navigation,
 * toolbar and status calls to it. init runs from the constructor and asks EmbeddedBrowserServices
 * for a WebBrowser. If one exists, init creates the frame class by reflection with (CATlet,
 * WebBrowser) and falls back to EBrowserFrame if that fails. Without a browser, the panel holds
 * only a message label. The lifecycle methods check the panel's type first, while the navigation
 * and query methods cast it straight to EBrowserFrame.
 */
package com.lanvebex.catweb.browser;

import com.lanvebex.catweb.base.catlet.CATlet;
import com.lanvebex.catweb.base.catlet.view.ViewInterface;
import com.lanvebex.catweb.base.util.EBrowserLanguage;
import com.lanvebex.catweb.base.util.Trace;
import com.lanvebex.catweb.tools.browser.EmbeddedBrowserServices;
import com.lanvebex.catweb.vmnative.browser.WebBrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * View of the EBrowser CATlet, holding the embedded browser frame.
 */
public class EBrowserView implements ViewInterface {

  private static Trace EBrowserTrace = Trace.getInstance("EBrowser");
  /**
   * Holds the listeners registered through addPropertyChangeListener; this class fires no events
   * on it.
   */
  private PropertyChangeSupport support;
  private Panel browserFrame;
  private CATlet catlet;
  private WebBrowser browser = null;
  private Class classEBrowserFrame = null;

  /**
   * theClassEBrowserFrame may be null; init then uses EBrowserFrame.
   */
  public EBrowserView(CATlet catlet, Class theClassEBrowserFrame){
    this.catlet = catlet;
    classEBrowserFrame = theClassEBrowserFrame;
    init();
  }

  private void init(){
    EBrowserTrace.println(" # Construction de EBrowserView",2);
    support=new PropertyChangeSupport(this);
    EmbeddedBrowserServices embeddedBrowserServices= EmbeddedBrowserServices.get();
    // When no EmbeddedBrowserServices is available, browser stays null and the label panel below
    // is built.
    if (embeddedBrowserServices!=null) browser=embeddedBrowserServices.getWebBrowser();
    else EBrowserTrace.println(" EmbeddedBrowserServices is null!");
    // Changement de la classe de la Frame principale.
    // Il doit s'agir d'une classe possedant le meme constructeur (avec arguments) que 
    // la classe par defaut (EBrowserFrame).
    if (classEBrowserFrame == null) classEBrowserFrame = EBrowserFrame.class;
    if (browser != null) { 
        try{
            // The frame class needs a public constructor taking exactly (CATlet, WebBrowser), and
            // its instances must be Panels for the cast on the next line to succeed.
            java.lang.reflect.Constructor cons=classEBrowserFrame.getConstructor(new Class[]{CATlet.class, WebBrowser.class});

            browserFrame = (Panel) cons.newInstance(new Object[]{catlet,browser});
          EBrowserTrace.println(" browserFrame successfully constructed");
    	} catch (Throwable e) {	
          EBrowserTrace.println(" browserFrame construction failed");
	  if (EBrowserTrace.getActive()) e.printStackTrace();
          EBrowserTrace.println(" EBrowserFrame will be used instead");
          browserFrame=new EBrowserFrame(catlet,browser);
        }  
     }else{
      browserFrame = new Panel();
      browserFrame.setLayout(new BorderLayout());
      browserFrame.add("Center",new Label(EBrowserLanguage.getMessagesString("EBROWSER_NONE")));
    }
    
    EBrowserTrace.println(" # Construction de EBrowserView REUSSIE",2);
  }
  
    public void activate() {
	// A frame class that extends EBrowserFrame passes this check; with the label panel, activate,
	// deactivate and cleanup do nothing.
	if(browserFrame instanceof EBrowserFrame ) ((EBrowserFrame) browserFrame).activate();
    }  

   public void deactivate() {
 	if(browserFrame instanceof EBrowserFrame )((EBrowserFrame) browserFrame).deactivate();
    }  

   public void cleanup() {
	if(browserFrame instanceof EBrowserFrame )((EBrowserFrame) browserFrame).cleanup();
    } 
    
      /**
       * These forwarding methods cast without checking, so they need a browser to have been found
       * in init; with the label panel, the cast throws ClassCastException.
       */
      public void navigate(String url){
     ((EBrowserFrame)browserFrame).navigate(url);  
  }

  public void navigate(String url, EBrowserResultNavigate en){
     ((EBrowserFrame)browserFrame).navigate(url, en);  
  }    

  public void setNavigationBars(boolean toolbar){
    ((EBrowserFrame)browserFrame).setNavigationBars(toolbar);
  }
  
  public void setUsePortalUrl(boolean usePortalUrl){
    ((EBrowserFrame)browserFrame).setUsePortalUrl(usePortalUrl);
  }
  
  /**
   * Reads the frame's componentReady field directly; EBrowserCATlet.waitComponentReady polls this
   * every 200 ms until it is true.
   */
  public boolean getComponentReady(){
    return ((EBrowserFrame)browserFrame).componentReady;
  }

  public String getCurrentURL(){
    return ((EBrowserFrame)browserFrame).getCurrentURL();
  }

  public boolean isCurrentURLEncoded(){
    return ((EBrowserFrame)browserFrame).isCurrentURLEncoded();
  }

  public void propertyChange(PropertyChangeEvent pce) {
  }
  public void addPropertyChangeListener(PropertyChangeListener pcl) { 
    support.addPropertyChangeListener( pcl);
  }
  public void removePropertyChangeListener(PropertyChangeListener pcl) { 
    support.removePropertyChangeListener(pcl);
  }  
  
  /**
   * Returns the panel that EBrowserCATlet adds to itself as its GUI.
   */
  public Component getGUI(){
     return browserFrame;
  }

}
