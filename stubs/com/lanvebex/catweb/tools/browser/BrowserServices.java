// Stand-in for the portal's BrowserServices: facts about the VM and the local file system.
package com.lanvebex.catweb.tools.browser;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BrowserServices {
  private static BrowserServices services = new BrowserServices();

  public static BrowserServices getBrowserServices(){
    return services;
  }

  public static BrowserServices get(){
    return services;
  }

  // the Java version: 6 for 1.6, 17 for 17
  public int getVMID(){
    String[] v = System.getProperty("java.specification.version").split("\\.");
    return Integer.parseInt(v[0].equals("1") ? v[1] : v[0]);
  }

  // 1 Windows, 2 Unix, 3 Mac OS
  public int getOSTypeID(){
    String os = System.getProperty("os.name");
    return os.startsWith("Windows") ? 1 : os.startsWith("Mac") ? 3 : 2;
  }

  public boolean isAWTThread(Thread t){
    return (t == Thread.currentThread()) ? EventQueue.isDispatchThread() : t.getName().startsWith("AWT-EventQueue");
  }

  public String getTempPath(){
    String tmp = System.getProperty("java.io.tmpdir");
    return tmp.endsWith(File.separator) ? tmp : tmp + File.separator;
  }

  public File getFile(String name){
    return new File(name);
  }

  public FileOutputStream newFileOutputStream(File file) throws IOException {
    return new FileOutputStream(file);
  }
}
