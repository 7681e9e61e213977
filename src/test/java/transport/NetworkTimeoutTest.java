/*
 * Checks Network's timer: actions registered out of order run by expiration, none runs before its
 * delay, a cancelled one never runs, and after disconnect and reconnect a new timeout still fires.
 */
package transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class NetworkTimeoutTest {

  @Test
  void actionsRunInExpirationOrderNotEarlyCancelledOnesNeverAndAgainAfterReconnect() throws Exception {
    // A synchronized list, since the actions add to it from the timer's side while this thread
    // waits on the latch.
    List<String> ran = new Vector<String>();
    CountDownLatch three = new CountDownLatch(3);
    long start = System.currentTimeMillis();

    class Action implements TimeoutAction {
      String name;
      long delay;
      Action(String name, long delay) {
        this.name = name;
        this.delay = delay;
        Network.setTimeout(delay, this);
      }
      public void timeoutExpired() {
        // Running before the delay records "name early", so the list comparison also catches early
        // firing.
        ran.add(System.currentTimeMillis() - start >= delay ? name : name + " early");
        three.countDown();
      }
    }

    // Each constructor schedules itself, so registration order c, a, cancelled, b differs from
    // expiration order a, b, c.
    new Action("c", 300);
    new Action("a", 100);
    Network.cancelTimeout(new Action("cancelled", 150));
    new Action("b", 200);

    assertTrue(three.await(5, TimeUnit.SECONDS));
    assertEquals(List.of("a", "b", "c"), ran);

    // disconnect stops the timer; a later connect must give timeouts a running one again
    int port = FileTransferTest.freePort();
    // The same port serves as local and remote address on loopback.
    Network.connect(port, InetAddress.getLoopbackAddress(), port);
    Network.disconnect();
    Network.connect(port, InetAddress.getLoopbackAddress(), port);
    CountDownLatch fired = new CountDownLatch(1);
    Network.setTimeout(50, fired::countDown);
    try {
      assertTrue(fired.await(5, TimeUnit.SECONDS), "timeout after reconnect did not fire");
    }
    finally {
      Network.disconnect();
    }
  }
}
