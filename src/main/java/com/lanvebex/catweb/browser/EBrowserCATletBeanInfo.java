/*
 * Describes the browser CATlet to JavaBeans introspection with one published PortalURL event set,
 * a colour icon and a localized display name.
 */
package com.lanvebex.catweb.browser;

import com.lanvebex.catweb.base.catlet.CATletBeanInfo;
import com.lanvebex.catweb.base.util.EBrowserLanguage;
import com.lanvebex.catweb.tools.awt.ImageLoader;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;

/**
 * BeanInfo of the EBrowserCATlet, describing its published PortalURL events.
 */
public class EBrowserCATletBeanInfo extends CATletBeanInfo{

static public String catletClassname = "com.lanvebex.catweb.browser.EBrowserCATlet";
static public String copyright = "(c) Copyright Example Corp 1998.";
  // Informations about the Catlet 

  public EventSetDescriptor[] getPublishedEventDescriptors(){
    try {
      // Binds the event set "PortalURL" to the listener's portalURLSelected method and to the
      // CATlet's addPortalURLListener and removePortalURLListener methods; if introspection fails,
      // for example because a named method is missing, the IntrospectionException is rethrown as
      // an Error.
      EventSetDescriptor descriptor = new EventSetDescriptor(getClass(catletClassname),"PortalURL",getClass("com.lanvebex.catweb.base.net.url.event.PortalURLListener"),new String[] {"portalURLSelected"},"addPortalURLListener","removePortalURLListener");
      descriptor.setDisplayName("PortalURL Selected");
      EventSetDescriptor eds[] = { descriptor };
      return eds;
    } catch(IntrospectionException e){
      throw new Error(e.toString());
    }
  }
  
  public Image getIcon(int iconKind) {
    // Only the 32x32 colour icon is provided, so every other icon kind returns null.
    if (iconKind != BeanInfo.ICON_COLOR_32x32) return null;
    return ImageLoader.loadImagefromClassRoot("Resources/I_Files.gif");
  }

  public BeanDescriptor getBeanDescriptor(){
    String name=EBrowserLanguage.getWidgetsString("BrowserCATlet");
    BeanDescriptor bd=super.getBeanDescriptor();
    bd.setDisplayName(name);
    return bd;
  }
  
}
