/*
 * Hosts a pluggable web browser component inside an AWT panel, with an optional toolbar (back,
 * forward, stop, refresh, print, address field, go) above it and an optional status label below
 * it. The panel registers itself as the browser's event listener in init. Browser callbacks that
 * arrive off the AWT event thread are handed to a short-lived helper thread, which runs an inner
 * jumper through AWTTrampoline.jumpInAWT, so button states, the address field and the title are
 * changed inside AWT. Before each navigation, beforeNavigate2 parses the URL as a PortalURL and
 * may cancel it in order to raise a PortalURLEvent on the owning catlet, show a contextual menu,
 * retarget a frame, toggle the bars, or handle httpdriver: URLs itself. Every navigate call sends
 * the header block built in init, and navigate(url, holder) lets a caller receive the completed
 * URL, or Boolean.FALSE if a toolbar button is pressed first.
 */
package com.lanvebex.catweb.browser;

import com.lanvebex.catweb.base.awt.ImageLabel;
import com.lanvebex.catweb.base.awt.PortalColors;
import com.lanvebex.catweb.base.awt.RoundImageButton;
import com.lanvebex.catweb.base.awt.ToolsBarPanel;
import com.lanvebex.catweb.base.catlet.CATlet;
import com.lanvebex.catweb.base.event.ContextualMenuEvent;
import com.lanvebex.catweb.base.net.registry.PortalMIMECommand;
import com.lanvebex.catweb.base.net.registry.PortalRegistry;
import com.lanvebex.catweb.base.net.url.PortalURL;
import com.lanvebex.catweb.base.net.url.event.PortalURLEvent;
import com.lanvebex.catweb.base.util.BaseLanguage;
import com.lanvebex.catweb.base.util.CommonSupport;
import com.lanvebex.catweb.base.util.EBrowserLanguage;
import com.lanvebex.catweb.base.util.MenuBarItem;
import com.lanvebex.catweb.base.util.MenuBarMenu;
import com.lanvebex.catweb.base.util.Trace;
import com.lanvebex.catweb.tools.awt.AWTJumper;
import com.lanvebex.catweb.tools.awt.AWTTrampoline;
import com.lanvebex.catweb.tools.awt.ImageLoader;
import com.lanvebex.catweb.tools.browser.BrowserServices;
import com.lanvebex.catweb.tools.browser.EmbeddedBrowserServices;
import com.lanvebex.catweb.vmnative.browser.WebBrowser;
import com.lanvebex.catweb.vmnative.browser.WebBrowser2;
import com.lanvebex.catweb.vmnative.browser.WebBrowserEventsListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * class EBrowserFrame Embeds an abstract cross-platform WebBrowser into a
 * CATlet It provides default Web Browser handling (menus, url managers) Site
 * developer can provide their own Web Browsing management using this class By
 * deriving this class and adding their own behaviour (ActionListener)
 */
public class EBrowserFrame extends Panel implements KeyListener,
		ActionListener, WebBrowserEventsListener {
	/**
	 * Trace channel shared by every frame and by both nested jumper classes;
	 * EBrowserTrace.getActive() also decides whether caught exceptions print stack traces.
	 */
	protected static Trace EBrowserTrace = Trace.getInstance("EBrowser");

	/**
	 * Owning catlet; null when the frame is built from a Dialog or by a constructor without one.
	 * beforeNavigate2 and contextualMenuSelected cast it to EBrowserCATlet to fire events, so any
	 * other CATlet type raises ClassCastException on those paths.
	 */
	protected CATlet catlet = null;
	/**
	 * Host dialog; the title-change jumper writes the page title here only when catlet is null.
	 */
	protected Dialog bframe = null;

	/** Basic webbrowser services */
	protected WebBrowser browser = null;

	/** Button Panel */
	protected ToolsBarPanel addressPanel;

	/** Back button */
	protected RoundImageButton backButton;

	/** Forward button */
	protected RoundImageButton forwardButton;

	/** Stop button */
	protected RoundImageButton stopButton;

	/** Refresh button */
	protected RoundImageButton refreshButton;

	/** Home button */
	protected RoundImageButton homeButton;

	/** Search button */
	protected RoundImageButton searchButton;

	/** Address label */
	protected Component addressLabel;

	/** URL Text field */
	protected TextField addressText;

	/** Go Button */
	protected RoundImageButton goButton;

	/** Print Button */
	protected RoundImageButton printButton;

	/**
	 * Status bar
	 */
	protected Label statusBar;

	/**
	 * WebBrowser has been initialized and is Ready
	 */
	public boolean componentReady = false;

	/**
	 * Default URL
	 */
	protected String homePage;

	/**
	 * Navigation bar visibility flag
	 */
	protected boolean enable_navigation = true;

	/**
	 * Set true to enable status bar
	 */
	protected boolean enable_statusBar = true;

	/**
	 * Activate PortalURL detections
	 */
	protected boolean enable_portalurl = true;

	/** To store all Instances names */
	protected String[] instances;

	/** To store all Instances description */
	protected String[] descriptions;

	/**
	 * Name of the URL argument that beforeNavigate2 strips before navigating the rest of the URL
	 * into the frame that the argument names.
	 */
	public static final String TARGET_FRAME = "TargetFrame";

	/**
	 * Name of the URL argument whose mere presence makes beforeNavigate2 cancel the navigation and
	 * build a contextual menu for the URL without it.
	 */
	public static final String CONTEXTUAL_MENU = "ContextMenu";

	public static final String EPL_TEMPO = "BrowserTempo";

	public static final String EPL_NAVIGATE = "navigate";

	/**
	 * Name of the URL argument whose value, compared case-insensitively by prefix, shows
	 * ("true...") or hides ("false...") both bars during beforeNavigate2.
	 */
	public static final String EPL_TOOLBAR = "toolbar";

	// Menu de contexte sur run-time Center
	protected final String OPEN_LABEL = BaseLanguage
			.getWidgetsString("Menu_Open");

	/**
	 * Label of the first submenu, which lists MIME commands; OPEN_LABEL labels the second, which
	 * lists instances. contextualMenuSelected dispatches on position 0 versus 1, so this order
	 * must match the one used in contextualMenuCreated.
	 */
	protected final String OPEN_NEW_LABEL = BaseLanguage
			.getWidgetsString("Menu_Open_New");

	/**
	 * Most recent menu model from contextualMenuCreated; contextualMenuSelected looks up the
	 * chosen label in it.
	 */
	protected MenuBarMenu menus;

	/**
	 * The popup currently attached to this panel; contextualMenuDisplayed detaches and replaces it
	 * on every display.
	 */
	protected PopupMenu contextualMenu;

	protected int menuPosx = 100;

	protected int menuPosy = 100;

	// Selected url in contextual menu for modification
	protected PortalURL selectedPortalURL = null;

	protected static final String DEFAULT_CATLET = "default";

	/**
	 * Key under which parsePostData collects every "Document" value into one Vector instead of
	 * letting later values overwrite earlier ones.
	 */
	protected final String documentKey = "Document";

	/**
	 * Navigated URL
	 */
	protected String navURL = "";

	/**
	 * Pending one-shot receiver of a navigation outcome; setNavigateResult clears it before
	 * delivering, so each holder gets at most one value.
	 */
	private EBrowserResultNavigate _result = null;

	/**
	 * Input status text
	 */
	protected String statusText = null;

	/**
	 * Component for displaying the all URL
	 */
	protected TextArea urlTextArea = null;

	/**
	 * For debug
	 */
	protected static final boolean TESTURL = false;

	/**
	 * The Enove HTTP headers to send to the server
	 */
	private String portalheaders = null;

	// ////////////////////////////////////////////////////////////////////////
	// Ecriture de l EBrowserFrame dans la CATlet
	public EBrowserFrame(CATlet catlet) {
		// Fields must be assigned before init, because init attaches to the browser and fetches
		// the default one when browser is still null.
		this.catlet = catlet;
		init();
	}

	/**
	 * The given browser is used as is; init only falls back to the default browser when this
	 * argument is null.
	 */
	public EBrowserFrame(CATlet catlet, WebBrowser browser) {
		this.catlet = catlet;
		this.browser = browser;
		init();
	}

	/**
	 * 
	 * Constructs a EBrowser into a CATlet
	 * 
	 */
	public EBrowserFrame(CATlet catlet, WebBrowser browser,
			boolean enable_navigation, boolean enable_statusBar) {
		// The flags are assigned before init because init reads them to decide whether the toolbar
		// and the status bar are added at all.
		this.enable_navigation = enable_navigation;
		this.catlet = catlet;
		this.browser = browser;
		this.enable_statusBar = enable_statusBar;
		init();
	}

	public EBrowserFrame(Dialog frame, WebBrowser browser,
			boolean enable_navigation, boolean enable_statusBar) {
		// Dialog host: no catlet, and portal URL handling is switched off, so beforeNavigate2
		// returns at once and never reaches the catlet casts.
		this.enable_navigation = enable_navigation;
		this.enable_statusBar = enable_statusBar;
		enable_portalurl = false;
		catlet = null;
		bframe = frame;
		this.browser = browser;
		init();
	}

	/**
	 * Constructs a EBrowser
	 * 
	 */
	public EBrowserFrame() {
		// Uses the default browser with toolbar, status bar and portal URL handling all enabled.
		init();
	}

	public EBrowserFrame(CATlet catlet, String homePage,
			boolean enable_navigation, boolean enable_statusBar) {
		this.enable_navigation = enable_navigation;
		this.catlet = catlet;
		this.enable_statusBar = enable_statusBar;
		init();
		// Stored after init; init does not read homePage, so nothing in construction navigates to
		// it.
		this.homePage = homePage;
	}

	/**
	 * Constructs a EBrowser
	 * 
	 */
	public EBrowserFrame(String homePage, boolean enable_navigation,
			boolean enable_statusBar) {
		this.enable_navigation = enable_navigation;
		this.enable_statusBar = enable_statusBar;
		init();
		this.homePage = homePage;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Ecriture de l EBrowserFrame dans la CATlet
	protected void init() {
		// Any failure reading the logon event, including a null event, falls back to the literal
		// text "null" so the header block is always built.
		String userName = null;
		try {
			userName = CommonSupport.getLogonEvent().getUserName();
		} catch (Exception e) {
			userName = "null";
		}
		// Each header line ends in CRLF; navigate passes the whole block on every navigate2 call.
		portalheaders = "EnovUser: " + userName + "\r\n";

		// Second header line carries a fixed agent string, appended after the user line.
		portalheaders = portalheaders + "EnovAgent: ENOVIA_3dcom/V5R8\r\n";

		EBrowserTrace.println("Headers=" + portalheaders);

		// Ecriture de l EBrowserFrame
		if (browser == null) {
			// With no browser supplied, the embedded browser services provide the default one.
			browser = EmbeddedBrowserServices.get().getWebBrowser();
		}

		// Bloc de controles sur le Web Browser
		browser.addWebBrowserEventsListener(this);

		this.setBackground(PortalColors.getBackground());

		// ///////////// Creation des boutons de la barre de navigation
		this.setLayout(new BorderLayout());

		// Navigation bars
		addressPanel = new ToolsBarPanel(FlowLayout.LEFT, false);

		// Tentative de chargement ...
		Image images[] = new Image[16];
		// Each button takes two consecutive images, an even index and the odd one after it, passed
		// to RoundImageButton in that order.
		images[0] = ImageLoader.loadImagefromClassRoot("Resources/I_BBack.gif");
		images[1] = ImageLoader.loadImagefromClassRoot("Resources/IF_BBack.gif");
		images[2] = ImageLoader.loadImagefromClassRoot("Resources/I_BForward.gif");
		images[3] = ImageLoader.loadImagefromClassRoot("Resources/IF_BForward.gif");
		images[4] = ImageLoader.loadImagefromClassRoot("Resources/I_BStop.gif");
		images[5] = ImageLoader.loadImagefromClassRoot("Resources/IF_BStop.gif");
		images[6] = ImageLoader.loadImagefromClassRoot("Resources/I_BRefresh.gif");
		images[7] = ImageLoader.loadImagefromClassRoot("Resources/IF_BRefresh.gif");
		images[12] = ImageLoader.loadImagefromClassRoot("Resources/I_BPrint.gif");
		images[13] = ImageLoader.loadImagefromClassRoot("Resources/IF_BPrint.gif");
		images[14] = ImageLoader.loadImagefromClassRoot("Resources/I_BGo.gif");
		images[15] = ImageLoader.loadImagefromClassRoot("Resources/IF_BGo.gif");
		ImageLoader.waitForImages(images);

		backButton = new RoundImageButton(images[0], images[1], EBrowserLanguage
				.getWidgetsString("BBack"));
		// addButton appends to the toolbar, so toolbar order is add order: back, forward, stop,
		// refresh, print, address label, address field, go.
		addButton(backButton);

		forwardButton = new RoundImageButton(images[2], images[3],
				EBrowserLanguage.getWidgetsString("BForward"));
		addButton(forwardButton);

		stopButton = new RoundImageButton(images[4], images[5], EBrowserLanguage
				.getWidgetsString("BStop"));
		addButton(stopButton);

		refreshButton = new RoundImageButton(images[6], images[7],
				EBrowserLanguage.getWidgetsString("BRefresh"));
		addButton(refreshButton);

		// Ajout du bouton impression
		printButton = new RoundImageButton(images[12], images[13], EBrowserLanguage
				.getWidgetsString("BBPrint"));
		addButton(printButton);
		// Use a plain Label instead of an ImageLabel for VM 6 excluded, OS type 2
		boolean	aspect_hack = false;
		if ( (BrowserServices.getBrowserServices().getVMID()!=6)
		  && (BrowserServices.getBrowserServices().getOSTypeID()==2) )
			aspect_hack = true;
		if ( aspect_hack) {
			addressLabel = new Label(EBrowserLanguage.getWidgetsString("BAddress"));
			addressLabel.setForeground(PortalColors.getText());
			addressLabel.setBackground(PortalColors.getColor("Toolbar.Background"));
			addressPanel.add(addressLabel);
		} else {
			addressLabel = new ImageLabel(EBrowserLanguage
			.getWidgetsString("BAddress"), false);
			((ImageLabel)addressLabel).setSelectedColor(PortalColors.getText());
			((ImageLabel)addressLabel).setUnselectedColor(PortalColors.getBackground());
			addressPanel.add(addressLabel);
		}

		// The field reports keys to keyPressed, where Enter navigates to its text.
		addressText = new TextField("");
		addressText.setBackground(PortalColors.getBackground());
		addressText.setForeground(Color.white);
		addressText.addKeyListener(this);
		addressPanel.add(addressText);

		goButton = new RoundImageButton(images[14], images[15], EBrowserLanguage
				.getWidgetsString("BGo"));
		addButton(goButton);

		GridBagLayout layout;
		GridBagConstraints GBCconstraints;

		// Redimensionnalise la barre de navigation h et w
		Component panel = addressText.getParent();

		layout = (GridBagLayout) panel.getParent().getLayout();
		GBCconstraints = layout.getConstraints(panel);
		GBCconstraints.fill = GridBagConstraints.HORIZONTAL;
		GBCconstraints.weightx = 1;
		layout.setConstraints(panel, GBCconstraints);

		layout = (GridBagLayout) addressText.getParent().getLayout();
		GBCconstraints = layout.getConstraints(addressText);
		GBCconstraints.fill = GridBagConstraints.HORIZONTAL;
		GBCconstraints.weightx = 1;
		GBCconstraints.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(addressText, GBCconstraints);
		//
		layout = (GridBagLayout) goButton.getParent().getLayout();
		GBCconstraints = layout.getConstraints(goButton);
		GBCconstraints.fill = GridBagConstraints.HORIZONTAL;
		GBCconstraints.weightx = 0;
		layout.setConstraints(goButton, GBCconstraints);
		// Re-lays out the toolbar so the new constraints take effect.
		addressPanel.validate();

		// Navigation
		if (enable_navigation) {
			// BorderLayout slots: toolbar North only when enabled, browser Center, status label
			// South only when enabled.
			this.add("North", addressPanel);
		}

		// Real component
		Component target_component = browser.getAsComponent();
		this.add("Center", target_component);

		// Status bar
		if (enable_statusBar) {
			statusBar = new Label();
			this.add("South", statusBar);
		}
		this.validate();
		this.setVisible(true);
	}

	/**
	 * Activate the embedded brosser
	 */
	public void activate() {
		// Only WebBrowser2 browsers support activation; for any other browser this call does
		// nothing, and the same holds for deactivate and the cleanup step below.
		if (browser instanceof WebBrowser2) {
			((WebBrowser2) browser).activateWebBrowser();
		}
	}

	/**
	 * Deactivate the embedded brosser
	 */
	public void deactivate() {
		if (browser instanceof WebBrowser2) {
			((WebBrowser2) browser).deactivateWebBrowser();
		}
	}

	/**
	 * Cleanup temporary files & variables
	 */
	public void cleanup() {
		// Listener removal comes first, so the frame receives no more browser events while the
		// browser cleans up.
		exit();
		if (browser instanceof WebBrowser2) {
			((WebBrowser2) browser).cleanupWebBrowser();
		}
	}

	/**
	 * Manage navigation WebBrowser bars
	 */
	public void setNavigationBars(boolean enable) {
		// Navigation bar
		if (addressPanel != null) {
			// Toolbar and status bar are toggled together by one flag; either is skipped when it
			// does not exist (addressPanel always exists after init, statusBar only with
			// enable_statusBar).
			addressPanel.setVisible(enable);
		}

		// Status Bar
		if (statusBar != null) {
			statusBar.setVisible(enable);
		}

		// Re-lays out the panel so the browser takes or gives back the space.
		this.validate();
	}

	/**
	 * Manage PortalURL detection &amp; processing
	 */
	public void setUsePortalUrl(boolean enable) {
		enable_portalurl = enable;
	}

	/**
	 * Return the navigated URL
	 * 
	 * @return the navigated URL
	 */
	public String getCurrentURL() {
		// Reflects the last documentComplete, not the text typed into the address field.
		return navURL;
	}

	/**
	 * Check if the currently browsed URL is encoded or not
	 * 
	 * @return true is the URL is encoded else false
	 */
	public boolean isCurrentURLEncoded() {
		// Non-WebBrowser2 browsers always report false.
		boolean encoded = false;
		if (browser instanceof WebBrowser2)
			encoded = ((WebBrowser2) browser).encodeURL();
		return encoded;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Bouton sur la barre de navigation
	protected void addButton(RoundImageButton button) {
		addressPanel.add(button);
		button.addActionListener(this);

		// Every toolbar button gets the same style and reports to actionPerformed.
		button.setStyle(2);
	}

	public void navigate(String url) {
		// No frame, no flags, no post data; only the header block built in init is added.
		browser.navigate2(url, 0, null, null, portalheaders);
	}

	/*
	 * Navigates and hands the outcome of the navigation to the given result
	 * holder
	 */

	public void navigate(String url, EBrowserResultNavigate navigate) {
		// Any earlier pending holder is replaced without receiving a value. The new one receives
		// the URL from documentComplete, or Boolean.FALSE if a toolbar button is pressed first.
		_result = navigate;
		browser.navigate2(url, 0, null, null, portalheaders);
	}

	/**
	 * A null result leaves the holder pending. The field is cleared before put, so a holder that
	 * calls navigate(url, newHolder) from put keeps its new holder registered.
	 */
	private void setNavigateResult(Object result) {
		if (_result != null && result != null) {
			EBrowserResultNavigate save = _result;
			_result = null;
			save.put(result);
		}
	}

	// ###################################
	// Supports Frames
	// ###################################
	public void navigate(String url, String frameName) {
		// Same as navigate(url) but directed at the named frame; used when beforeNavigate2 strips
		// TargetFrame.
		browser.navigate2(url, 0, frameName, null, portalheaders);
	}

	// ////////////////////////////////////////////////////////////////////////
	// EBrowserFrame internal actions
	public void exit() {
		// After this the browser no longer calls back into this frame; the frame itself stays on
		// screen.
		browser.removeWebBrowserEventsListener(this);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Various Component GUI Listeners
	// ////////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent event) {
		// Two kinds of source arrive here: contextual menu entries and toolbar buttons.
		Object obj = event.getSource();

		// PopupMenu extends Menu, so choices from the popup and from its submenus both take this
		// branch; the command text is the chosen label.
		if (obj instanceof Menu) {
			// Si choix dans le Menu Contextuel
			contextualMenuSelected(new ContextualMenuEvent(this, event
					.getActionCommand()));
		}

		// Any toolbar button, even print, first gives a pending holder Boolean.FALSE and clears
		// it, before the button's own action runs.
		if (obj instanceof RoundImageButton) {

			// Fresh navigation
			setNavigateResult(Boolean.FALSE);
			// Bouton de navigation
			if (obj.equals(backButton))
				browser.goBack();

			if (obj.equals(forwardButton))
				browser.goForward();

			if (obj.equals(stopButton))
				browser.stop();

			if (obj.equals(refreshButton))
				browser.refresh();

			// The address text is passed to the browser exactly as typed.
			if (obj.equals(goButton)) {
				navigate(addressText.getText());
			}

			// Lancement de la fonction impression du bouton
			if (obj.equals(printButton))
				browser.print();

		}
	}

	public void keyPressed(KeyEvent e) {
		Object obj = e.getSource();
		// Enter in the address field navigates like the go button but, unlike the button, does not
		// deliver Boolean.FALSE to a pending holder.
		if (obj instanceof TextField) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Naviguer dans l'adresse d'ENTREE du champ
				if (obj.equals(addressText))
					navigate(addressText.getText());
			}
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	// ####################################################
	// WebBrowserEvents callback listeners
	// ####################################################
	public void controlCreated() {
		// Set when the browser reports that its control exists.
		componentReady = true;
		EBrowserTrace.println("WebBrowser controlCreated!!!", 2);
	}

	/**
	 * Function codes that choose the branch taken by AWTEBrowserJumper.jump.
	 */
	protected static final int JUMP_CLOSE = 1;

	protected static final int JUMP_STOP = 2;

	protected static final int JUMP_DOWNLOADBEGIN = 3;

	protected static final int JUMP_DOWNLOADCOMPLETE = 4;

	protected static final int JUMP_DOCUMENTCOMPLETE = 5;

	protected static final int JUMP_STATUSTEXTCHANGE = 6;

	protected static final int JUMP_TITLECHANGE = 7;

	protected static final int JUMP_COMMANDSTATECHANGE = 8;

	public void statusTextChange(String statusText) {
		// A non-null text equal to the last one returns early, so repeated status updates do not
		// touch the label.
		if (statusText != null) {
			if (this.statusText != null) {
				if (this.statusText.equals(statusText)) {
					return;
				}
			}
		}
		this.statusText = statusText;
		if (statusBar != null) {
			// The label is written directly on the calling thread, with a leading space as
			// padding, unlike the other callbacks that hop to AWT.
			statusBar.setText(" " + statusText);
		}
	}

	public void progressChange(int progress, int progressMax) {
	}

	public void titleChange(String title) {
		// Only a callback arriving off the AWT thread applies the title, through a helper thread;
		// the jumper sets the catlet's document name, or the dialog title when there is no catlet.
		if (!BrowserServices.get().isAWTThread(Thread.currentThread())) {
			AWTEBrowserJumperWithThread runner = new AWTEBrowserJumperWithThread(
					this, JUMP_TITLECHANGE, catlet, bframe, title);
			runner.start();
		}
	}

	// ################################################
	// Set URL browsed in UrlText Editor
	// ################################################
	public void documentComplete(Object src_o, String URLNavigated) {
		// Records the URL and hands it to a pending holder before touching the UI, so the holder
		// receives it whichever thread called.
		navURL = URLNavigated;
		//
		setNavigateResult(navURL);
		if (addressText != null) {
			// On the AWT thread the field is updated at once; otherwise a helper thread jumps into
			// AWT, where JUMP_DOCUMENTCOMPLETE calls updateURL.
			if (!BrowserServices.get().isAWTThread(Thread.currentThread())) {
				AWTEBrowserJumperWithThread runner = new AWTEBrowserJumperWithThread(
						this, JUMP_DOCUMENTCOMPLETE, null);
				runner.start();
			} else {
				updateURL();
			}
		}
	}

	private void updateURL() {
		// Writes the address field only when running on the AWT thread; called off it, this method
		// does nothing.
		if (BrowserServices.get().isAWTThread(Thread.currentThread())) {
			if (addressText != null) {
				addressText.setText(navURL);
				//
				return;
			}
		}
	}

	// Actifie le bouton retour avant
	public void commandStateChange(int command, boolean enable) {
		// Command 1 drives the forward button and command 2 the back button; other commands are
		// ignored, and the change is applied only when the callback comes off the AWT thread.
		switch (command) {
		case 1: {
			if (!BrowserServices.get().isAWTThread(Thread.currentThread())) {
				AWTEBrowserJumperWithThread runner = new AWTEBrowserJumperWithThread(
						this, JUMP_COMMANDSTATECHANGE, forwardButton, enable);
				runner.start();
			}
		}
			break;
		case 2: {
			if (!BrowserServices.get().isAWTThread(Thread.currentThread())) {
				AWTEBrowserJumperWithThread runner = new AWTEBrowserJumperWithThread(
						this, JUMP_COMMANDSTATECHANGE, backButton, enable);
				runner.start();
			}
		}
			break;
		default:
			break;
		}
	}

	// Actifie le stop de la navigation
	public void downloadBegin() {
		// Stop is enabled while a download runs and disabled by downloadComplete, both via helper
		// threads that jump into AWT.
		if (!BrowserServices.get().isAWTThread(Thread.currentThread())) {
			AWTEBrowserJumperWithThread runner = new AWTEBrowserJumperWithThread(
					this, JUMP_DOWNLOADBEGIN, stopButton);
			runner.start();
		}
	}

	// Desactive le stop de la navigation
	public void downloadComplete() {
		if (!BrowserServices.get().isAWTThread(Thread.currentThread())) {
			AWTEBrowserJumperWithThread runner = new AWTEBrowserJumperWithThread(
					this, JUMP_DOWNLOADCOMPLETE, stopButton);
			runner.start();
		}
	}

	/**
	 * Returns false if embedded browser type 1 is the preferred one, or the
	 * default one when no preference is set
	 */
	private boolean isProxyLogonSafe() {
		// A preference of -1 means none is set, so the default decides. Example: preferred 3 gives
		// true; preferred -1 with default 1 gives false.
		boolean isProxyLogonSafe = true;
		//
		int pref = EmbeddedBrowserServices.get().getPreferredEBrowser();
		if (pref != -1) {
			isProxyLogonSafe = (pref != 1);
		} else {
			int def = EmbeddedBrowserServices.get().getDefaultEBrowser();
			isProxyLogonSafe = (def != 1);
		}
		//
		return isProxyLogonSafe;
	}

	// ///////////////////////////////////////////////////////////////
	// The big one with portal url handling
	// ///////////////////////////////////////////////////////////////
	public void beforeNavigate2(Object pDisp, String fullURL, int navFlags,
			String targetFrameName, byte[] portalpostdata, String headers,
			boolean[] cancel) {
		//
		if (enable_portalurl == false)
			return;

		if ((statusText != null) && (statusText.startsWith("file:"))) {
			if (!fullURL.startsWith("file:")) {
				fullURL = "file:///" + fullURL;
			}
		}

		EBrowserTrace.println("beforeNavigate2 event to URL: " + fullURL);
		EBrowserTrace.println("-- with TargetFrameName: " + targetFrameName);
		// Post data bytes are decoded with the platform default charset for this trace line only.
		EBrowserTrace.println("--  with PostData: "
				+ ((portalpostdata != null) ? new String(portalpostdata)
						: "null"));
		EBrowserTrace.println("-- with Headers: " + headers);

		// HTTPDRIVER TRANSFORMATION
		if ((fullURL.startsWith("httpdriver:")) && (portalpostdata != null)
				&& (portalpostdata.length > 0)) {
			// Convert the POST into a GET
			fullURL = fullURL + ((fullURL.indexOf("?") == -1) ? "?" : "&")
					+ new String(portalpostdata);
			portalpostdata = null;
			EBrowserTrace.println("httpdriver POST transformed into GET url= "
					+ fullURL);
		}

		boolean otherCATlet = false;
		// CheckSum of CATlet name
		String commandInstanceName = null;
		String commandName = null;
		//
		PortalURL portalURLs[] = { null };
		// Any exception while parsing leaves the slot null, and the URL then goes through standard
		// navigation only.
		try {
			portalURLs[0] = new PortalURL(fullURL);
			EBrowserTrace.println("** purls[0] " + portalURLs[0]);
			//

		} catch (Exception badurl) {
			EBrowserTrace.println("** PortalURL cannot be created from "
					+ fullURL);
			portalURLs[0] = null;
		}
		//
		if (portalURLs[0] != null) {
			// catlet name constraint
			commandName = portalURLs[0].getCommandName();
			commandInstanceName = portalURLs[0].getCommandInstanceName();
			//
			EBrowserTrace.println("** getCommandInstanceName "
					+ portalURLs[0].getCommandInstanceName());
			EBrowserTrace.println("** getCommandName "
					+ portalURLs[0].getCommandName());
			// The URL belongs to another catlet when its instance name differs from this catlet's
			// name, or when a command name is present and is not "Browser". Example:
			// Command=Browser with this catlet's own instance name stays here; InstanceName=Other
			// is handed off. Without a catlet only the command name is tested.
			if (commandName != null || commandInstanceName != null) {
				if (commandInstanceName != null) {
					if (catlet != null) {
						otherCATlet = (commandInstanceName
								.compareTo(catlet.getCATletName()) != 0);
					}
				}
				//
				otherCATlet = otherCATlet
						|| (commandName != null && commandName
								.compareTo("Browser") != 0);
				//
				if (otherCATlet) {
					// CASE 1.1
					EBrowserTrace
							.println("** firePortalURLEvent 1.1 ou 1.2");
					// Setting cancel[0] tells the browser to drop this navigation; stop halts any
					// load in progress, and the event hands the URL array (index 0) to the catlet.
					cancel[0] = true;
					browser.stop();
					((EBrowserCATlet) catlet)
							.firePortalURLEvent(new PortalURLEvent(
									this, portalURLs, 0, catlet));
					return;
				}
			}
			// Check for contextual menus
			//
			if ((portalURLs[0].getValueOfArgument(CONTEXTUAL_MENU)) != null) {
				// The argument is removed and the remaining URL is given to contextualMenuCreated,
				// which builds and shows the popup.
				cancel[0] = true;
				browser.stop();
				//
				String url = portalURLs[0]
						.toStringWithoutSpecifiedArguments(true,
								new String[] { CONTEXTUAL_MENU });
				//
				EBrowserTrace
						.println("** 1.2999 contextualMenuCreated on :"
								+ url);
				contextualMenuCreated(url);
				return;
			}

			//
			// Check that this CATlet is registered for the URL MIME type
			//
			boolean isProxyLogonSafe = isProxyLogonSafe();
			EBrowserTrace.println("isProxyLogonSafe=" + isProxyLogonSafe);
			String[] instancesNames = PortalRegistry
					.getInstancesNameForType(portalURLs[0]
							.getMIMEType(isProxyLogonSafe), null);
			//
			boolean isEqual = false;
			// Stops at the first registered instance name equal to this catlet's name; continue
			// only returns to the loop test, which then ends the loop.
			for (int a = 0; (isEqual == false) && (a < instancesNames.length); a++) {
				EBrowserTrace.println("** instancesNames " + a + " "
						+ instancesNames[a]);
				//
				if ((instancesNames[a].compareTo(catlet.getCATletName()) == 0)) {
					isEqual = true;
					continue;
				}
			}
			//
			EBrowserTrace.println("** isEqual " + isEqual);
			//

			if (isEqual == false) {
				// CASE 1.3
				EBrowserTrace.println("** firePortalURLEvent 1.3");
				// No instance named like this catlet handles the MIME type, so the URL is handed
				// to the catlet as an event instead of being displayed here.
				cancel[0] = true;
				browser.stop();
				((EBrowserCATlet) catlet)
						.firePortalURLEvent(new PortalURLEvent(this,
								portalURLs, 0, catlet));
				return;
			}

			// Check for new window opening
			//
			String trgfrm = portalURLs[0].getValueOfArgument(TARGET_FRAME);
			//
			if (trgfrm != null) {
				// The original navigation is cancelled and replaced by one for the URL without
				// TargetFrame, directed at the named frame.
				cancel[0] = true;
				browser.stop();
				//
				String url = portalURLs[0]
						.toStringWithoutSpecifiedArguments(true,
								new String[] { TARGET_FRAME });
				//
				EBrowserTrace
						.println("** firePortalURLEvent 1.4 url with target:"
								+ url);
				navigate(url, trgfrm);
				return;
			}

			// Check for a toolbar=?
			String toolbarstr = null;
			EBrowserTrace.println("** 2.0 toolbar ...");
			// Full text of the URL, used only in the trace lines below.
			toolbarstr = portalURLs[0].toStringWithoutSpecifiedArguments(
					true, null);
			String navigationboolStr = portalURLs[0]
					.getValueOfArgument(EPL_TOOLBAR);
			// The bars change but navigation continues; a value matching neither prefix leaves
			// them as they are.
			if (navigationboolStr != null) {
				String toolbar = navigationboolStr.toLowerCase();
				if (toolbar.startsWith("false"))
					setNavigationBars(false);
				if (toolbar.startsWith("true"))
					setNavigationBars(true);
			}

			// CASE 2.2
			// httpdriver: URLs
			// ---------------------------------------------
			EBrowserTrace.println("** 2.2 httpdriver ...");
			// Every httpdriver URL is cancelled here; the navigate argument chooses among fetching
			// without display, closing, or showing a local copy.
			if (portalURLs[0].getProtocol().startsWith("httpdriver")) {
				cancel[0] = true;
				browser.stop();

				// Check if navigate=none: the URL is opened without being displayed
				String navigateStr = portalURLs[0].getValueOfArgument("navigate");
				// navigate=none: the stream is opened and closed at once, so the request is made
				// but nothing is displayed; an IOException is only traced.
				if ((navigateStr != null)
						&& (navigateStr.compareTo("none") == 0)) {
					EBrowserTrace
							.println("Navigate none on HttpDriverURL "
									+ toolbarstr);
					try {
						//
						InputStream in = portalURLs[0].openStream(isProxyLogonSafe);
						if (in != null)
							in.close();
					} catch (IOException ioe) {
						EBrowserTrace
								.println("IO Exception while trying to openStream on "
										+ portalURLs[0].toString());
						if (EBrowserTrace.getActive())
							ioe.printStackTrace();
					}
					return;
				} else if ((navigateStr != null)
						&& (navigateStr.compareTo("close") == 0)) {
					EBrowserTrace
							.println("Navigate close on HttpDriverURL");
					// navigate=close: the listener is removed first, then the catlet is closed
					// inside AWT by a JUMP_CLOSE jumper.
					exit();
					AWTTrampoline.jumpInAWT(new AWTEBrowserJumper(
							JUMP_CLOSE, browser, catlet));
				} else {
					// Any other navigate value: the browser is sent to the local URL the catlet
					// derives for the remote file.
					EBrowserTrace
							.println("getLocalURLfromHttpDriverURL "
									+ toolbarstr);
					// Navigate to the local copy of the remote file
					navigate(((EBrowserCATlet) catlet)
							.getLocalURLfromRemotefileURL(portalURLs[0]));
					//
				}
				// Terminate the processing
				return;
			}
		}

		// -----------------------------------------------
		// NAVIGATION STANDARD
		// -----------------------------------------------
		EBrowserTrace.println("** Standard browser navigation...");

		// In standard navigation only post data containing "EMFLoad" is intercepted; it is
		// cancelled and its form fields are parsed with parsePostData.
		if ((portalpostdata != null) && (portalpostdata.length > 0)) {
			if (new String(portalpostdata).indexOf("EMFLoad") != -1) {
				EBrowserTrace.println("-- EMFLoad -- ");
				cancel[0] = true;// POST Interdit !
				//
				Hashtable t = parsePostData(new String(portalpostdata));
				EBrowserTrace.println("-- Interpreted PostData: "
						+ t.toString());
				String viewer = (String) t.get("viewer");
				String target;
				if (viewer.compareTo("Remote3D") == 0) {
					target = "3D Remote Viewer";
				} else
				// Local - Vue Locale
				if (viewer.compareTo("Local3D") == 0) {
					target = "3D Local Viewer";
				}
				browser.stop();
			}
		}
	}

	// Redirection
	public void newWindow2(Object[] pDisp, boolean[] cancel) {
	}

	/**
	 * Left empty; documentComplete is the callback that updates navURL and the address field.
	 */
	public void navigateComplete2(Object src, String url) {
	}

	// ////////////////////////////////////////////////////////////////////////
	// Contextual menu management
	// ////////////////////////////////////////////////////////////////////////

	/**
	 * A contextual menu has been created inside the WebBrowser
	 * 
	 * @param url
	 *            The PortalURL the menu has been requested on
	 */
	public void contextualMenuCreated(String url) {
		// Create a PortalURL object from abstract string representation
		try {
			// On a parse failure the method returns without a menu, and selectedPortalURL keeps
			// whatever it held before.
			selectedPortalURL = new PortalURL(url);
		} catch (Exception e) {
			EBrowserTrace.println("--- Invalid PortalURL ---");
			if (EBrowserTrace.getActive())
				e.printStackTrace();
			return;
		}
		//
		// SELFSELECT CALCULATIONS
		//
		MenuBarItem[] items = new MenuBarItem[0];
		// Define sub menus
		MenuBarMenu menu_open_new = new MenuBarMenu(OPEN_NEW_LABEL);
		// Submenu order matters: open-new (commands) becomes index 0 and open (instances) index 1
		// in contextualMenuSelected.
		MenuBarMenu menu_open = new MenuBarMenu(OPEN_LABEL);
		//
		String mimeType = selectedPortalURL.getMIMEType();
		//
		PortalMIMECommand commands[] = PortalRegistry.getMIMETypesForType(
				mimeType).getCommandsList();
		// Recensement des descriptions retenues
		Vector descriptionsList = new Vector();
		// Menu items kept
		Vector menuItemsList = new Vector();
		//
		for (int a = 0; a < commands.length; a++) {
			// The default command is not listed
			if (commands[a].getCommandDescription().equals("default"))
				continue;

			// Each command other than the one described "default" becomes a type-1 item labelled
			// with its NLS name, and its description is stored at the same position. Example:
			// commands [default, view, edit] give items [view label, edit label] and descriptions
			// [view, edit].
			MenuBarItem item = new MenuBarItem(1, commands[a]
					.getNLSName());
			menuItemsList.addElement(item);
			descriptionsList.addElement(commands[a].getCommandDescription());
		}
		//
		descriptions = new String[descriptionsList.size()];
		// descriptions is rebuilt on every menu, so it always matches the latest open-new submenu
		// position for position.
		descriptionsList.copyInto(descriptions);
		items = new MenuBarItem[menuItemsList.size()];
		menuItemsList.copyInto(items);
		menu_open_new.setItems(items);

		// Instances de run-time
		instances = PortalRegistry.getInstancesNameForType(mimeType);
		// With no instances the open submenu keeps no items, and contextualMenuDisplayed then
		// shows it disabled.
		items = new MenuBarItem[instances.length];
		// Si des instances ont été trouvées
		if (instances.length != 0) {
			for (int a = 0; a < instances.length; a++) {
				items[a] = new MenuBarItem(1, instances[a]);
			}
			// Fin enrichir le menu avec des instances
			menu_open.setItems(items);
		}
		//
		MenuBarItem[] subMenus = { menu_open_new, menu_open };
		// The root has an empty label and exactly the two submenus, in the order
		// contextualMenuSelected relies on.
		menus = new MenuBarMenu("", subMenus);
		contextualMenuDisplayed(menus);
	}

	/**
	 * A contextual menu has been displayed inside the WebBrowser
	 * 
	 * @param editor
	 *            The contextual menu this components have done a custom work
	 *            on
	 */
	public void contextualMenuDisplayed(MenuBarMenu editor) {
		if (editor == null)
			return;
		//
		if (contextualMenu != null) {
			// The previous popup is emptied, unhooked and detached, so only one popup is attached
			// to this panel at a time.
			contextualMenu.removeAll();
			contextualMenu.removeActionListener(this);
			this.remove(contextualMenu);
		}
		// ##################### Creation du menu contextuel
		contextualMenu = new PopupMenu();
		// ##################### Retour de la composition du menu
		MenuBarItem[] items = editor.getItems();
		//
		MenuBarMenu subm;
		for (int i = 0; i < items.length; i++) {
			// Each submenu becomes an AWT Menu; items of type 1 become entries, type 4 become
			// separators, and other types are skipped.
			if (items[i] instanceof MenuBarMenu) {
				subm = (MenuBarMenu) items[i];
				//
				MenuBarItem[] menu_item = subm.getItems();
				Menu menu = new Menu(subm.getLabel());

				if (menu_item.length >= 1) {
					// ##################### Retour de la composition du menu
					for (int j = 0; j < menu_item.length; j++) {
						int type = menu_item[j].getID();
						if (type == 1)
							menu.add(menu_item[j].getLabel());
						if (type == 4)
							menu.addSeparator();
					}
				} else {
					// An empty submenu is still shown, but disabled.
					menu.setEnabled(false);
				}
				contextualMenu.add(menu);
				// Submenus report to actionPerformed, which forwards the chosen label to
				// contextualMenuSelected.
				menu.addActionListener(this);
			} else if (items[i] instanceof MenuBarItem) {
				MenuBarItem item = items[i];
				int type = item.getID();
				if (type == 1)
					contextualMenu.add(item.getLabel());
				if (type == 4)
					contextualMenu.addSeparator();
			}
		}
		// ##################### Fin du menu
		// Ajout du menu float au component
		this.add(contextualMenu);
		contextualMenu.addActionListener(this);
		// Shown at x 100 and at half the panel height, not at the pointer.
		contextualMenu.show(this, 100, getSize().height/2);
	}

	/**
	 * A contextual menu has been validated inside the WebBrowser
	 * 
	 * @param event
	 *            Event carrying the label of the selected menu
	 */
	public void contextualMenuSelected(ContextualMenuEvent event) {
		// Looks up the chosen label in the menu model, stopping at the first match: itemMenu ends
		// as the submenu index and itemSubMenu as the item position. Example: the second entry of
		// the open submenu gives 1 and 1, so instances[1] is used. With duplicate labels the first
		// wins.
		String commandLabel = event.getSelectedLabel();
		EBrowserTrace.println("contextualMenuSelected  " + commandLabel);
		MenuBarItem[] itemMenus;

		// Cherche quel sous-menu a ete construit
		int itemMenu = 0;
		int itemSubMenu = 0;
		boolean found = false;
		itemMenus = menus.getItems();
		while (itemMenu < itemMenus.length && found == false) {
			itemSubMenu = 0;
			MenuBarItem[] itemsSubMenus;
			if (itemMenus[itemMenu] instanceof MenuBarMenu) {
				itemsSubMenus = ((MenuBarMenu) itemMenus[itemMenu]).getItems();
				while ((itemSubMenu < itemsSubMenus.length)
						&& (found == false)) {
					if (commandLabel.compareTo(itemsSubMenus[itemSubMenu]
							.getLabel()) == 0) {
						found = true;
					} else {
						itemSubMenu++;
					}
				}
			} else if (itemMenus[itemMenu] instanceof MenuBarItem) {
				if (commandLabel.compareTo(itemMenus[itemMenu].getLabel()) == 0) {
					found = true;
				}
			}
			if (!found) {
				itemMenu++;
			}
		}
		// Si rien n'a ete coche, on sort
		if (!found) {
			// A label not found in the current model is ignored.
			return;
		}
		// Recherche quel sous-menu a ete choisi
		PortalURL documents[] = new PortalURL[1];
		// One URL is built from selectedPortalURL: submenu 0 adds Command=description, submenu 1
		// adds InstanceName=instance.
		documents[0] = selectedPortalURL;
		//
		if (itemMenu == 0)
			documents = createPortalURLWithType(documents,
					descriptions[itemSubMenu]);

		else if (itemMenu == 1)
			documents = createPortalURLWithInstance(documents,
					instances[itemSubMenu]);

		// The fired event carries only the rebuilt URLs, without the catlet argument used by
		// beforeNavigate2.
		for (int i = 0; i < documents.length; i++)
			EBrowserTrace.println(" document in assodocPanel "
					+ documents[i].toString());
		//
		((EBrowserCATlet) catlet).firePortalURLEvent(new PortalURLEvent(this,
				documents, 0));
	}

	// ////////////////////////////////////////////////////////////////////////
	// Fonction de manipulation de parametres
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * Create PortalURL objectswith the selected CommandType on the selfselect
	 * menu
	 * 
	 * @param alreadyCreated
	 *            The array of PortalURLs already created
	 * @param typeStr
	 *            The command type to associate to the urls
	 */
	private PortalURL[] createPortalURLWithType(PortalURL[] alreadyCreated,
			String typeStr) {
		for (int i = 0; i < alreadyCreated.length; i++) {
			String url = alreadyCreated[i].toString();
			// Therefore some parameters are already existing, use '&'
			// otherwise use '?'
			try {
				if (url.indexOf("?") == -1)
					alreadyCreated[i] = new PortalURL(url + "?"
							+ "Command"
							+ "=" + typeStr);
				else
					alreadyCreated[i] = new PortalURL(url + "&"
							+ "Command"
							+ "=" + typeStr);
			} catch (Exception e) {
				EBrowserTrace.println("** PortalURL cannot be created from "
						+ url);
				if (EBrowserTrace.getActive())
					e.printStackTrace();
				continue;
			}
		}

		return alreadyCreated;
	}

	/**
	 * Create PortalURL objects with the selected instance name on the
	 * selfselect menu
	 * 
	 * @param alreadyCreated
	 *            The array of PortalURLs already created
	 * @param instanceStr
	 *            The instance name to associate to the urls
	 */
	private PortalURL[] createPortalURLWithInstance(PortalURL[] alreadyCreated,
			String instanceStr) {
		for (int i = 0; i < alreadyCreated.length; i++) {
			String url = alreadyCreated[i].toString();
			// Therefore some parameters are already existing, use '&'
			// otherwise use '?'
			try {
				if (url.indexOf("?") == -1)
					alreadyCreated[i] = new PortalURL(url
							+ "?"
							+ "InstanceName"
							+ "=" + instanceStr);
				else
					alreadyCreated[i] = new PortalURL(url
							+ "&"
							+ "InstanceName"
							+ "=" + instanceStr);
			} catch (Exception e) {
				EBrowserTrace.println("** PortalURL cannot be created from "
						+ url);
				if (EBrowserTrace.getActive())
					e.printStackTrace();
				continue;
			}
		}
		return alreadyCreated;
	}

	/**
	 * Parse arguments into an Hashtable
	 * 
	 * @param urlString
	 *            The parameterized URL string
	 */
	public Hashtable parseParameters(String urlString) {
		Hashtable vals = new Hashtable();

		// getting the required argument
		String key;
		String value;
		// Without "?", indexOf gives -1 and substring(0) tokenizes the whole string.
		int indexURL = urlString.indexOf("?");
		StringTokenizer st = new StringTokenizer(urlString.substring(indexURL
				+ 1), "&");

		// Example: "u?x=1&flag&y=a=b" gives {x=1, y=a=b}; a part without "=" is dropped, each
		// split happens at the first "=", and a repeated key keeps its last value. Values are not
		// decoded.
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			int indexEq = param.indexOf("=");
			if (indexEq != -1) {
				key = param.substring(0, indexEq);
				value = param.substring(indexEq + 1);
				vals.put(key, value);
			}
		}
		return vals;
	}

	/**
	 * Parse post data into an Hashtable
	 * 
	 * @param postDataString
	 *            The post data string
	 */
	public Hashtable parsePostData(String postDataString) {
		// Unlike parseParameters, names and values are decoded. Example:
		// "Document=a&Document=b+c&viewer=Local3D" gives Document=[a, "b c"] and viewer=Local3D.
		Hashtable vals = new Hashtable();

		// getting the required argument
		String name;
		String value;
		StringTokenizer st = new StringTokenizer(postDataString, "&");

		Vector fileVect = new Vector();
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			int indexEq = param.indexOf("=");
			if (indexEq != -1) {
				name = param.substring(0, indexEq);
				name = convertPostDataParam(name);
				value = param.substring(indexEq + 1);
				value = convertPostDataParam(value);
				if (name.compareTo(documentKey) == 0) {
					fileVect.addElement(value);
				} else {
					vals.put(name, value);
				}
			}

		}
		// The Document entry is always present, as a Vector that is empty when no Document field
		// was sent.
		vals.put(documentKey, fileVect);
		return vals;
	}

	/**
	 * Decodes a form-encoded string ('+' and %XX escapes)
	 * 
	 * @param param
	 *            The string to decode
	 */
	public String convertPostDataParam(String param) {
		// "+" becomes a space and "%XX" becomes the single char with that hex code, e.g. "%41"
		// gives 'A'; k += 2 skips the two hex digits. A "%" with fewer than two characters after
		// it throws StringIndexOutOfBoundsException, and non-hex digits throw
		// NumberFormatException.
		StringBuffer toreturn = new StringBuffer(param.length());

		char car;
		for (int k = 0; k < param.length(); k++) {
			car = param.charAt(k);
			if (car == '+') {
				car = ' ';
			} else if (car == '%') {
				int intCar = Integer
						.parseInt(param.substring(k + 1, k + 3), 16);
				car = (char) intCar;
				k += 2;
			}
			toreturn.append(car);
		}
		return toreturn.toString();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Web AWT Jumper magic
	// ////////////////////////////////////////////////////////////////////////
	static class AWTEBrowserJumperWithThread extends Thread {
		/**
		 * Jumper built by one of the constructors below; each one binds a new inner
		 * AWTEBrowserJumper to the given frame, and run passes it to AWTTrampoline.jumpInAWT.
		 */
		AWTJumper _jumper;

		/**
		 * Shared by every helper thread; each run takes the next number to label its two trace
		 * lines.
		 */
		static private int count = 0;

		public void run() {
			int runID = AWTEBrowserJumperWithThread.count++;
			EBrowserTrace
					.println("AWTEBrowserJumperWithThread run ****** " + runID);
			AWTTrampoline.jumpInAWT(_jumper);
			EBrowserTrace.println("AWTEBrowserJumperWithThread run done ****** "
					+ runID);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func,
				WebBrowser web, CATlet catlet) {
			_jumper = frame.new AWTEBrowserJumper(func, web, catlet);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func) {
			_jumper = frame.new AWTEBrowserJumper(func);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func,
				RoundImageButton rib) {
			_jumper = frame.new AWTEBrowserJumper(func, rib);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func,
				RoundImageButton rib, boolean enabled) {
			_jumper = frame.new AWTEBrowserJumper(func, rib, enabled);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func,
				TextArea textarea, String txt) {
			_jumper = frame.new AWTEBrowserJumper(func, textarea, txt);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func, Label label,
				String txt) {
			_jumper = frame.new AWTEBrowserJumper(func, label, txt);
		}

		AWTEBrowserJumperWithThread(EBrowserFrame frame, int func,
				CATlet _catlet, Dialog _bframe, String txt) {
			// Title variant carries both catlet and dialog so jump can write to whichever exists.
			_jumper = frame.new AWTEBrowserJumper(func, _catlet, _bframe,
					txt);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Web AWT Jump to implement in AWT thread inside the event thread.
	// ////////////////////////////////////////////////////////////////////////
	class AWTEBrowserJumper implements AWTJumper {
		/**
		 * Each constructor fills only the fields its function code reads in jump; the rest stay
		 * null or false.
		 */
		private WebBrowser _ebrowser;

		private CATlet _catlet;

		private int _function;

		private RoundImageButton _rib;

		private TextArea _textarea;

		private Dialog _bframe;

		private Label _label;

		private boolean _enabled;

		private String _text;

		AWTEBrowserJumper(int function, WebBrowser ebrowser, CATlet catlet) {
			_ebrowser = ebrowser;
			_catlet = catlet;
			_function = function;
		}

		AWTEBrowserJumper(int function) {
			_function = function;
		}

		AWTEBrowserJumper(int function, RoundImageButton rib) {
			_rib = rib;
			_function = function;
		}

		AWTEBrowserJumper(int function, RoundImageButton rib, boolean enabled) {
			_rib = rib;
			_function = function;
			_enabled = enabled;
		}

		AWTEBrowserJumper(int function, TextArea textarea, String text) {
			_textarea = textarea;
			_function = function;
			_text = text;
		}

		AWTEBrowserJumper(int function, Label label, String text) {
			_label = label;
			_function = function;
			_text = text;
		}

		AWTEBrowserJumper(int function, CATlet catlet, Dialog dialog,
				String text) {
			_catlet = catlet;
			_bframe = dialog;
			_function = function;
			_text = text;
		}

		public void jump() {
			switch (_function) {
			case JUMP_CLOSE:
				EBrowserTrace.println("CLOSE THE EBROWSER ");
				// Closes the catlet that the httpdriver navigate=close branch passed in.
				CommonSupport.closeCATlet(_catlet);
				break;

			case JUMP_STOP:
				_ebrowser.stop();
				break;

			case JUMP_DOWNLOADBEGIN:
				EBrowserTrace.println("JUMP_DOWNLOADBEGIN");
				_rib.setEnabled(true);
				break;

			case JUMP_DOWNLOADCOMPLETE:
				EBrowserTrace.println("JUMP_DOWNLOADCOMPLETE");
				_rib.setEnabled(false);
				break;

			case JUMP_DOCUMENTCOMPLETE:
				EBrowserTrace.println("JUMP_DOCUMENTCOMPLETE");
				// Now running inside AWT, so updateURL's thread check passes and the address field
				// is written.
				updateURL();
				break;

			case JUMP_STATUSTEXTCHANGE:
				EBrowserTrace.println("JUMP_STATUSTEXTCHANGE");
				// A text area, when given, takes precedence; otherwise the label receives the
				// text.
				if (_textarea != null) {
					_textarea.setText(_text);
					break;
				} else {
					_label.setText(_text);
					break;
				}

			case JUMP_TITLECHANGE:
				EBrowserTrace.println("JUMP_TITLECHANGE");
				// Catlet hosts get the title as their document name; dialog hosts get it as the
				// window title.
				if (_catlet != null) {
					_catlet.setCurrentDocumentName(_text);
				} else {
					_bframe.setTitle(_text);
				}
				break;

			case JUMP_COMMANDSTATECHANGE:
				EBrowserTrace
						.println("JUMP_COMMANDSTATECHANGEFORWARD");
				// The enabled state comes from commandStateChange, for the back or forward button
				// chosen there.
				_rib.setEnabled(_enabled);
				break;

			default:
				break;
			}
		}
	}
}
