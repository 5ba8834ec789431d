// Stand-in for the portal's CATletBeanInfo: the BeanInfo base of the CATlets.
package com.lanvebex.catweb.base.catlet;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.SimpleBeanInfo;

public class CATletBeanInfo extends SimpleBeanInfo {

  protected Class getClass(String name){
    try{
      return Class.forName(name);
    }catch(ClassNotFoundException e){
      throw new NoClassDefFoundError(name);
    }
  }

  // the bean is the class named as this BeanInfo, less "BeanInfo"
  public BeanDescriptor getBeanDescriptor(){
    String name = getClass().getName();
    return new BeanDescriptor(getClass(name.substring(0, name.length() - "BeanInfo".length())));
  }

  public EventSetDescriptor[] getPublishedEventDescriptors(){
    return new EventSetDescriptor[0];
  }
}
