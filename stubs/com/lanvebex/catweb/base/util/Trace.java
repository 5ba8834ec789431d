// Stand-in for the portal's Trace: named traces, off unless -Dcatweb.trace names them (a, b, ...).
package com.lanvebex.catweb.base.util;

import java.util.Arrays;
import java.util.Hashtable;

public class Trace {
  private static Hashtable traces = new Hashtable();
  private String name;
  private boolean active;

  private Trace(String name){
    this.name = name;
    active = Arrays.asList(System.getProperty("catweb.trace", "").split("\\s*,\\s*")).contains(name);
  }

  public static synchronized Trace getInstance(String name){
    Trace t = (Trace)traces.get(name);
    if (t == null) traces.put(name, t = new Trace(name));
    return t;
  }

  public boolean getActive(){
    return active;
  }

  public void println(String s){
    if (active) System.err.println(name + ": " + s);
  }

  public void println(String s, int level){
    println(s);
  }
}
