package com.lanvebex.catweb.browser;

import com.lanvebex.catweb.base.catlet.model.Model;

/**
 * Model of the EBrowser CATlet; the browser keeps its state in the view.
 */
public class EBrowserModel implements Model {
}
