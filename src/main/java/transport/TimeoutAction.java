package transport;

/**
 * Scheduled through Network.setTimeout and run on the timer thread once due.
 */
public interface TimeoutAction
{
  /* timeoutExpired will be called with the transport monitor locked */
  public void timeoutExpired();
}
