package transport;

/**
 * A timeout action and its expiration, in milliseconds since the epoch; MyTimer keeps these sorted by
 * expiration.
 */
class ScheduledAction
{
  long time;
  TimeoutAction action;

  public ScheduledAction(long expiration, TimeoutAction action)
  {
    this.time = expiration;
    this.action = action;
  }
}
