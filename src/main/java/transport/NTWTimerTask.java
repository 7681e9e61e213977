package transport;

import java.util.TimerTask;

/**
 * A java.util.Timer task that runs its timeout action while holding the transport monitor.
 */
class NTWTimerTask extends TimerTask {
  TimeoutAction action;
  Object monitor;
  public NTWTimerTask(TimeoutAction action, Object monitor) {
    this.action = action;
    this.monitor = monitor;
  }

  @Override
  public void run() {
    // we have to lock the transport monitor to call timeoutExpired
    synchronized (monitor) {
      action.timeoutExpired();
    }
  }
}
