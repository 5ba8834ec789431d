package com.lanvebex.catweb.browser;

/**
 * Holds the outcome of one navigation: the navigated URL, or Boolean false when the user
 * pressed a toolbar button. get() waits until put() has been called.
 */
public class EBrowserResultNavigate {
  private Object result = null;
  private boolean done = false;

  public synchronized void put(Object result){
    this.result = result;
    done = true;
    notifyAll();
  }

  public synchronized Object get(){
    while(!done){
      try{
        wait();
      }catch(InterruptedException e){
        // Restores the interrupt flag and returns null, so a caller cannot tell an interrupt from
        // put(null).
        Thread.currentThread().interrupt();
        return null;
      }
    }
    return result;
  }
}
