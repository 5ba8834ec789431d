// Stand-in for the portal's AWTTrampoline: runs an AWTJumper on the AWT event thread and waits.
package com.lanvebex.catweb.tools.awt;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public class AWTTrampoline {
  public static void jumpInAWT(AWTJumper jumper){
    if (EventQueue.isDispatchThread()){
      jumper.jump();
      return;
    }
    try{
      EventQueue.invokeAndWait(jumper::jump);
    }catch(InterruptedException e){
      Thread.currentThread().interrupt();
    }catch(InvocationTargetException e){
      throw new RuntimeException(e.getCause());
    }
  }
}
