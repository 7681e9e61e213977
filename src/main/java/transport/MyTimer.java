/*
 * Runs timeout actions on its own thread. schedule keeps the pending actions sorted by expiry
 * time. The thread started in the constructor waits in getFirst until the earliest expiry passes,
 * then calls that action while holding the shared monitor object. The list is guarded by the
 * MyTimer's own lock, which is released before the callback takes the monitor.
 */
package transport;

import java.util.Vector;

class MyTimer implements Runnable
{
  Object monitor;
  Vector<ScheduledAction> actions;
  boolean active;

  public MyTimer(Object monitor)
  {
    this.monitor = monitor;
    actions = new Vector<ScheduledAction>();
    active = true;
    new Thread(this).start();
  }

  public synchronized void stop()
  {
    active = false;
    // wake the timer thread so it can see that it was stopped
    notify();
  }

  public synchronized void schedule(TimeoutAction action, long timeout)
  {
    long expiration = System.currentTimeMillis() + timeout;

    int i = 0;
    // The search stops at the first entry not earlier than the new one, so for times [100, 200,
    // 200] a new 200 goes in at index 1, ahead of both equal entries.
    while (i < actions.size() && actions.elementAt(i).time < expiration)
      i++;

    actions.insertElementAt(new ScheduledAction(expiration, action), i);
    // Wakes getFirst so it can shorten its wait if the new action is now the earliest.
    notify();
  }

  synchronized TimeoutAction getFirst() throws InterruptedException
  {
    while (true) {
      if (!active)
        return null;

      if (actions.isEmpty()) {
        wait();
      }
      else {

        long now = System.currentTimeMillis();
        long timeout = actions.elementAt(0).time - now;

        if (timeout <= 0)
          return actions.remove(0).action;

        // The loop re-checks after waking, because schedule, stop or a spurious wakeup can end the
        // wait early.
        wait(timeout);
      }
    }
  }

  public synchronized void cancel(TimeoutAction action)
  {
    for (int i = 0; i < actions.size(); i++)
      if (actions.elementAt(i).action == action) {
        actions.remove(i);
        break;
      }
  }

  public void run()
  {
    try {
      while (true) {
        TimeoutAction action = getFirst();
        if (action == null)
          break;

        // we have to lock the transport monitor to call timeoutExpired
        synchronized (monitor) {
          action.timeoutExpired();
        }
      }
    }
    catch (Exception e) {
      System.err.println("MyTimer: " + e);
    }
  }
}
