package com.lanvebex.catweb.browser;

import com.lanvebex.catweb.base.catlet.BookmarkableViewer;
import com.lanvebex.catweb.base.catlet.CATlet;
import com.lanvebex.catweb.base.catlet.model.Model;
import com.lanvebex.catweb.base.catlet.view.ViewInterface;
import com.lanvebex.catweb.base.event.Hookup;
import com.lanvebex.catweb.base.net.registry.PortalRegistry;
import com.lanvebex.catweb.base.net.url.PortalURL;
import com.lanvebex.catweb.base.net.url.PortalURLHandler;
import com.lanvebex.catweb.base.net.url.event.PortalURLEvent;
import com.lanvebex.catweb.base.net.url.event.PortalURLListener;
import com.lanvebex.catweb.base.net.url.util.URLDecoder;
import com.lanvebex.catweb.base.util.EBrowserLanguage;
import com.lanvebex.catweb.base.util.Trace;
import com.lanvebex.catweb.tools.browser.BrowserServices;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EBrowserCATlet extends CATlet
       implements PropertyChangeListener,PortalURLHandler,BookmarkableViewer{
  private static Trace EBrowserTrace = Trace.getInstance("EBrowser");
  protected String TITLE = EBrowserLanguage.getWidgetsString("BrowserCATlet");
  protected Vector portalListeners = new Vector();
  protected boolean componentReady = false;
  // files of the resources flagged as temporary (BrowserTempo argument)
  protected Vector tempoFiles = new Vector();
  // original portalURLs of downloaded files, keyed by their time stamp
  protected Hashtable downloadedFiles = new Hashtable();
    protected boolean bookmarkable = true;
  private boolean _isStopped = false;

  /**
   * The view must exist before getGUI is added; the catlet then registers as a publisher for
   * Hookup.
   */
  public EBrowserCATlet(){
    EBrowserTrace.println(" ! Construction of EBrowserCATlet",2);
    // Creation of Views
    views = new ViewInterface[1];
    EBrowserTrace.println(" ! Construction of EBrowserCATlet: getFrameClassName()=" + getFrameClassName().getName());
    views[0] = new EBrowserView(this,getFrameClassName());
    EBrowserTrace.println(" ! View created",2);
    setName(TITLE);
    // Creation of the models
    models = new Model[1];
    models[0] = new EBrowserModel();
    EBrowserTrace.println(" ! Modele created",2);
    // Gui creation and catlet size
    this.add(views[0].getGUI());
    this.setSize(this.getPreferredSize());
    this.validate();
    Hookup.addPublisher(this);
    EBrowserTrace.println(" ! Construction of EBrowserCATlet SUCCESSFUL",2);
  }

  // Method to get the class of the main Frame.
  // Subclasses may override it to use another frame than
  // the default implementation (EBrowserFrame).
  // This frame is created by introspection by EBrowserView,
  // through a constructor with parameters (CATlet catlet, WebBrowser browser).
  protected Class getFrameClassName(){
  	EBrowserTrace.println("EBrowserTrace getFrameClassName "+EBrowserFrame.class.getName());
  	return EBrowserFrame.class;
  }

  /**
   * Used for the client side of the PAI, this method is called to start the bean.
   * Automatically called when the bean controller is launched.
   */
  public void start() {
    EBrowserTrace.println(" ! Starting EBrowserCATlet ...",2);
    _isStopped = false;
    // Connecting the Listener
    ((EBrowserView)views[0]).addPropertyChangeListener(this);
  }
  
  /**
   * Used for the client side of the PAI, this method is called to stop the bean.
   * Automatically called when the bean controller will be stopped.
   */
  public void stop(){
    EBrowserTrace.println(" ! Stoping EBrowserCATlet",2);
    _isStopped = true;
    // Disconnecting the Listener
     ((EBrowserView)views[0]).removePropertyChangeListener(this);
  }

  /**
   * Used for the client side of the PAI, this method is called to destroy the bean.
   * Automatically called when the CATlet will be destroyed.
   */
  public void cleanup(){
    EBrowserTrace.println(" ! Cleanup EBrowserCATlet",2);
    ((EBrowserView)views[0]).cleanup();
    portalListeners.removeAllElements();
    Hookup.removePublisher(this);
    removeTempoFiles();
    downloadedFiles.clear();
    // downloadedFiles is null after cleanup, so later downloads or bookmark lookups would fail.
    downloadedFiles = null;
  }

  /**
  * Called when the view is displayed, this method activates the bean's
  * attached behaviour.
  */
  protected void activate(){
    EBrowserTrace.println(" ! Activating EBrowserCATlet",2);
    ((EBrowserView)views[0]).activate();
  }

  /**
   * Called when the view is hidden, this method desactivates the bean's
   * attached behaviour.
   */
  protected void deactivate(){
    EBrowserTrace.println(" ! Desactivating EBrowserCATlet",2);
    ((EBrowserView)views[0]).deactivate();
  }

  /**
   * Waiting for Frame to be ready.
   */
  protected void waitComponentReady(){
    EBrowserTrace.println(" # before componentReady",2);
    while(!((EBrowserView)views[0]).getComponentReady()){
      EBrowserTrace.println(" # componentReady waiting ",2);
      try{Thread.sleep(200);}catch(Exception e){}
    }
    EBrowserTrace.println(" # after componentReady",2);
    componentReady=true;
  }
  
  /**
   * Traces the name of the property change events received from the view.
   *
   * @param e A PropertyChangeEvent
   */
  public void propertyChange(PropertyChangeEvent e){
    EBrowserTrace.println(" ! propertyChangeEvent arriving at EBrowserCATlet = "+e.getPropertyName());
  }

  /**
   * Adds the specified PortalURLListener.
   *
   * @param listener the PortalURLListener to add
   */
  public void addPortalURLListener(PortalURLListener listener){ 
    portalListeners.addElement(listener);
  }
  
  /**
   * Removes the specified PortalURLListener.
   *
   * @param listener the PortalURLListener to be removed
   */
  public void removePortalURLListener(PortalURLListener listener){ 
    portalListeners.removeElement(listener);
  }
  
  /**
   * This method is called when a PortalURLEvent occurs.
   * It notifies every PortalURLListener that the event occurs.
   *
   * @param e A PortalURLEvent
   */
  public void firePortalURLEvent(PortalURLEvent e) {
    Vector wcopy = null;
    // Listeners are notified from a copy, so a listener may add or remove listeners during
    // notification.
    synchronized(this){
      wcopy = (Vector)portalListeners.clone();
    }
    for (int i = 0; i<wcopy.size(); i++) 
      ((PortalURLListener)wcopy.elementAt(i)).portalURLSelected(e);
  }

/*
   * This method implements the PortalURLHandler Interface
   * It is called when a click on an hypertext link occurs 
   * It set the Navigation bar accordingly to the toolbar attribute in the url
   * It remove these attributes in urls and load the html file in the browser  
   *
   * @param purls An array of PortalURLs
   */  
  public void handlePortalURL(PortalURL[] purls){
    EBrowserTrace.println("handlePortalURL : "+purls[0]);
    // Blocks until the frame reports ready; navigating earlier would reach a frame that cannot yet
    // take URLs.
    if(!componentReady)waitComponentReady();

    // Every URL but the last is navigated synchronously, waiting for the browser's result before
    // the next one; the last is sent without waiting.
    for(int i=0; i<purls.length; i++) {

      boolean synchronous = (i+1) < purls.length;

      EBrowserTrace.println("portalurl["+i+"]= " + purls[i]);
      EBrowserTrace.println("query= " + purls[i].getQuery());
      // check if this ressource (file) is labelled tempo
      String BrowserTempo = purls[i].getValueOfArgument("BrowserTempo");
      EBrowserTrace.println("check if ressource is tempo "+BrowserTempo);

      if(BrowserTempo!=null)logTempoFiles(purls[i]);

      // check if Navigation bar are visible or not
      String toolbar = purls[i].getValueOfArgument("toolbar");
      if(toolbar != null){
        if (toolbar.toLowerCase().startsWith("false")) ((EBrowserView)views[0]).setNavigationBars(false);
        if (toolbar.toLowerCase().startsWith("true"))  ((EBrowserView)views[0]).setNavigationBars(true);
      }
      
      // the portal url is not used when IgnoreMIMEType starts with "true" (case insensitive)
      String ignoreMIMEType = purls[i].getValueOfArgument("IgnoreMIMEType");
      if( (ignoreMIMEType != null) && ignoreMIMEType.toLowerCase().startsWith("true") ){
        ((EBrowserView)views[0]).setUsePortalUrl(false);
      }else{
        ((EBrowserView)views[0]).setUsePortalUrl(true);
      }      
      
      String[] listofargs = new String[]{"PETYPE", "BrowserTempo", "toolbar", "IgnoreMIMEType"};
      // if the active ressource is retrieved through the HTTP protocol and flagged with DSPT_NKNAME,
      // add the 'Nickname' and 'DSPT_NKNAME' parameters to exceptions
      if ((purls[i].getProtocol()).startsWith("http")){
        String nickname = purls[i].getValueOfArgument("Nickname");        
        String dspt_nkname = purls[i].getValueOfArgument("DSPT_NKNAME");        
        if ((dspt_nkname != null) && dspt_nkname.equals("true") && (nickname != null)  ){
          String[] tmplist = new String[listofargs.length+2];
          
          for(int j=0; j<listofargs.length; j++)tmplist[j] = listofargs[j];
          
          tmplist[ listofargs.length ] = "Nickname";
          tmplist[ listofargs.length + 1 ] = "DSPT_NKNAME";

          listofargs = tmplist;

          EBrowserTrace.println("** PortalURL on retire Nickname");
        }            
      }

      String url = purls[i].toStringWithoutSpecifiedArguments(true,listofargs);

      EBrowserTrace.println("url without arguments : "+url);
      // check if Transient file or not.
      if((url.startsWith("remotefile")) ||(url.startsWith("httpdriver")) || (url.startsWith("enovia")) ||(url.startsWith("declarativefile"))) {
        url = getLocalURLfromRemotefileURL(purls[i]);	
      }else{
        bookmarkable = true;
      }

      // check if catlet isn't stopped and if URL is valid
      if( _isStopped || (url == null) ) return;
      if( synchronous ) { // Dans ce mode le traitement se fait en aller-retour synchorne

         EBrowserTrace.println("waitForBrowser...");
         EBrowserResultNavigate  en = new EBrowserResultNavigate();
         ((EBrowserView)views[0]).navigate(url,en);
         // W A I T    F O R    B R O W S E R
         Object waitForBrowser = en.get();

         EBrowserTrace.println("waitForBrowser...result="+waitForBrowser);

         // Cas ou le browser a sure nous "avorter" la demande.
         if( waitForBrowser instanceof Boolean )
           return; // exits the "for", so the other urls from the list are not analysed.

      }else{
      	  ((EBrowserView)views[0]).navigate(url);
      }
    }
  }

  protected void logTempoFiles(PortalURL purl){
    EBrowserTrace.println("Add this file to tempory files "+purl.getFile());
    tempoFiles.addElement(purl.getFile());
  }

 private void removeTempoFiles(){

    // Deletion failures for a single file are traced and skipped; the list is still emptied
    // afterwards.
    if(tempoFiles.size()<1) return;

    try{
       EBrowserTrace.println("removeTempoFiles: files to be removed "+tempoFiles);

       BrowserServices browserServices= BrowserServices.getBrowserServices();
       for(int i=0; i<tempoFiles.size(); i++)
       {
       	 try{
       	 	EBrowserTrace.println("removing "+tempoFiles.elementAt(i)+" ...");
          	browserServices.getFile((String)tempoFiles.elementAt(i)).delete();
           	EBrowserTrace.println(tempoFiles.elementAt(i)+" successfully removed.");
         }catch(SecurityException e){
           	EBrowserTrace.println("SecurityException while trying to remove "+tempoFiles.elementAt(i));
           	if (EBrowserTrace.getActive()) e.printStackTrace();
         }
       }
       tempoFiles.removeAllElements();
       EBrowserTrace.println("removeTempoFiles: completed");
    }catch(Exception e){
       	EBrowserTrace.println("Exception while trying to remove temporary files ...");
      	if (EBrowserTrace.getActive()) e.printStackTrace();
    }
  }

  protected String getLocalURLfromRemotefileURL(PortalURL purl){
    // Pour copier le contenu d'une remote url dans un fichier local
    String newfile=null;
    InputStream fileSource=null;
    FileOutputStream fileDestination=null;

    try   {
    	BrowserServices browserServices= BrowserServices.getBrowserServices();
    	String type = purl.getMIMEType();
    	EBrowserTrace.println("remote url mimetype = "+type);

    	String[] extensions = PortalRegistry.getMIMETypesForType(type).getExtensionsList();
    	String extension="";

    	if(extensions.length>0) extension="."+extensions[0];

    	EBrowserTrace.println("extension = "+extension);

    	// The millisecond time stamp is both the file name and the key in downloadedFiles, e.g.
    	// 1234567890123.html maps back to its PortalURL. Two downloads within the same millisecond
    	// share one name and one key.
    	String dateTime = ""+System.currentTimeMillis();
    	String fileName = browserServices.getTempPath()+dateTime+extension;

    	EBrowserTrace.println("Destination filename "+fileName);

    	fileDestination = browserServices.newFileOutputStream(browserServices.getFile(fileName));

    	EBrowserTrace.println("fileDestination:"+fileDestination);
    	// Attention pas oubit (fileSource.close())
    	fileSource = purl.openStream();

    	EBrowserTrace.println("before fileSource...");
    	EBrowserTrace.println("fileSource"+fileSource);

    	if( fileSource != null ){
     	    EBrowserTrace.println("fileSource.available() :"+fileSource.available());
    	    // copied until the end of the stream, since available() can return 0 before it
    	    byte[] buffer = new byte[8192];
    	    for(int n; (n = fileSource.read(buffer)) >= 0; )
    		fileDestination.write(buffer, 0, n);
    	}

    	fileDestination.close();

      	// W A R N I N G 	newfile stays null when URL has been stopped
      	// 			because we do not need to manage its cancelation afterward
    	if( !_isStopped ){
    		bookmarkable = false;
                // save the original purl and date
                downloadedFiles.put(dateTime, purl); 
    		newfile=browserServices.getFile(fileName).toURI().toString();
    		EBrowserTrace.println("newfile="+newfile);
    	}

    }catch(IOException e) {	
    	EBrowserTrace.println("IO Exception while trying to openStream on "+purl);
    	if (EBrowserTrace.getActive()) e.printStackTrace();
    }catch(Throwable e) {	
       	if (EBrowserTrace.getActive()) e.printStackTrace();
    } 

    // both streams are closed here, outside the try, so they are also closed after an exception
    try{ if( fileDestination != null ) fileDestination.close(); }catch(IOException e){}
    if( fileSource != null )
    {
    	try
       	{
        	fileSource.close();
       	}
       	catch(IOException e)
       	{}
    }

    return newfile;
  }

  /**
   * Takes the last path segment, split on '/' and '\', and its leading digits, e.g.
   * "C:\tmp\1234567890123.html" gives "1234567890123", the key written by
   * getLocalURLfromRemotefileURL.
   */
  protected PortalURL getOriginPortalURL(String file)
  {
      StringTokenizer st = new StringTokenizer(file, "/\\");
      String strDateTime = "";
      PortalURL purl = null;
      while(st.hasMoreTokens()) strDateTime = st.nextToken();
      int numLength = 0;
      while( (numLength < strDateTime.length()) && Character.isDigit( strDateTime.charAt( numLength ) ) ) numLength++;
      String dateTime = strDateTime.substring(0, numLength);
      purl = (PortalURL)downloadedFiles.get(dateTime);      
      EBrowserTrace.println("getOriginPortalURL("+dateTime+") = "+purl);
      
      return purl;
  }
  
  public PortalURL[] getBookmark() {
      // While a downloaded file is shown, the bookmark is the URL it came from, not the local temp
      // file.
      if(!bookmarkable) {
	  PortalURL purl = getOriginPortalURL( ((EBrowserView)views[0]).getCurrentURL());
	  if( purl != null ) return new PortalURL[]{purl};
	  // No match means the current page is not a recorded download, so the normal bookmark path is
	  // used from then on.
	  bookmarkable = true; // the user has navigated to another url
      }
      PortalURL purls[] = new PortalURL[1];
      String currentURL = ((EBrowserView)views[0]).getCurrentURL();
      String url = currentURL;
      // URLs without a known scheme are taken as local paths.
      if(!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:") && !url.startsWith("ftp:")) url="file:/"+currentURL;

      // the current file URL may be encoded
      if (url.startsWith("file:") && ((EBrowserView)views[0]).isCurrentURLEncoded()){
            url=URLDecoder.decode(url);
      }

      try{
        // added InstanceName argument to the URL
        if (url.indexOf("?") != -1){
            url = url + "&" + URLEncoder.encode("InstanceName") + "=" + URLEncoder.encode(getCATletName());
        }else{
            // url ends with a '#'
            if (url.endsWith("#")){
              url = url.substring(0,url.length()-1);
            }
            url = url + "?" + URLEncoder.encode("InstanceName") + "=" + URLEncoder.encode(getCATletName());
      }

      // For http pages the current URL is kept as Nickname with DSPT_NKNAME=true; handlePortalURL
      // strips both again on reload.
      if ( url.startsWith("http") &&
           ( url.indexOf("&Nickname") < 0 )   // the url does not contains it

         ){
        // pass the current url as Nickname
        EBrowserTrace.println("** PortalURL ajout de Nickname");
        url += "&DSPT_NKNAME=true&Nickname=" + URLEncoder.encode(currentURL);
      }

      purls[0] = new PortalURL(url);
      EBrowserTrace.println("** purls[0] "+purls[0]);

    }catch(Exception e){
      EBrowserTrace.println("** PortalURL cannot be created from " + url);
      purls = null;
    }

    Vector wtempoFiles = null;
    synchronized(this){
      wtempoFiles = (Vector)tempoFiles.clone();
    }

    if (purls != null) {
      for(int i=0; i<wtempoFiles.size(); i++) {
        EBrowserTrace.println("** purls[0].getFile() "+purls[0].getFile());
        EBrowserTrace.println("** tempoFiles[i] "+wtempoFiles.elementAt(i));

        // A page that was flagged BrowserTempo is not bookmarkable, since its file is deleted at
        // cleanup.
        if(((String)wtempoFiles.elementAt(i)).compareTo(purls[0].getFile())==0) return null;
      }
    }

    return purls;
  }

  public boolean hasBookmark() {
    String currentURL = ((EBrowserView)views[0]).getCurrentURL();
    return (currentURL != null) && (currentURL.length() > 0);
  }

  public Model getModel(){
    return models[0];
  }
}
