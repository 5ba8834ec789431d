// Stand-in for the portal's PortalRegistry: its table of MIME types, read from registry.txt.
package com.lanvebex.catweb.base.net.registry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public class PortalRegistry {
  private static final PortalMIMEType NONE = new PortalMIMEType(new String[0], new PortalMIMECommand[0]);
  private static Hashtable types = new Hashtable();
  private static Hashtable instances = new Hashtable();
  private static Hashtable extensions = new Hashtable();

  // each line: type | extensions | description=shown name, ... | instance names
  static {
    try (BufferedReader in = new BufferedReader(new InputStreamReader(
        PortalRegistry.class.getResourceAsStream("registry.txt"), StandardCharsets.UTF_8))){
      String line;
      while ((line = in.readLine()) != null){
        if (line.isBlank() || line.startsWith("#")) continue;
        String[] f = line.split("\\|");
        String type = f[0].trim();
        String[] ext = words(f[1]);
        for (int i = 0; i < ext.length; i++) extensions.put(ext[i], type);
        Vector commands = new Vector();
        String[] c = f[2].split(",");
        for (int i = 0; i < c.length; i++){
          int eq = c[i].indexOf('=');
          if (eq > 0) commands.addElement(new PortalMIMECommand(c[i].substring(0, eq).trim(), c[i].substring(eq + 1).trim()));
        }
        PortalMIMECommand[] list = new PortalMIMECommand[commands.size()];
        commands.copyInto(list);
        types.put(type, new PortalMIMEType(ext, list));
        instances.put(type, words(f[3]));
      }
    }catch(IOException e){
      throw new ExceptionInInitializerError(e);
    }
  }

  private static String[] words(String s){
    return s.isBlank() ? new String[0] : s.trim().split("\\s+");
  }

  public static String getTypeForExtension(String extension){
    return (String)extensions.get(extension.toLowerCase());
  }

  public static PortalMIMEType getMIMETypesForType(String type){
    Object entry = (type == null) ? null : types.get(type);
    return (entry == null) ? NONE : (PortalMIMEType)entry;
  }

  public static String[] getInstancesNameForType(String type){
    Object names = (type == null) ? null : instances.get(type);
    return (names == null) ? new String[0] : (String[])names;
  }

  public static String[] getInstancesNameForType(String type, String filter){
    return getInstancesNameForType(type);
  }
}
