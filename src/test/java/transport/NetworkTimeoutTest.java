package transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class NetworkTimeoutTest {

  @Test
  void actionsRunInExpirationOrderNotEarlyAndCancelledOnesNever() throws Exception {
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
        ran.add(System.currentTimeMillis() - start >= delay ? name : name + " early");
        three.countDown();
      }
    }

    new Action("c", 300);
    new Action("a", 100);
    Network.cancelTimeout(new Action("cancelled", 150));
    new Action("b", 200);

    assertTrue(three.await(5, TimeUnit.SECONDS));
    assertEquals(List.of("a", "b", "c"), ran);
  }
}
