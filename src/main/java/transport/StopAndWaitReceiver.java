package transport;

/**
 * The receiver half of an alternating-bit stop-and-wait transport. Each data packet is answered with
 * its sequence bit; only the packet with the expected bit is delivered, so a repeat is not.
 */
public class StopAndWaitReceiver implements Receiver {

  int expected = 0;

  byte[] ack = new byte[1];

  public void unreliableReceive(byte[] data, int offset, int length) {
    byte bit = data[offset];
    if (bit == expected) {
      Network.reliableReceive(data, offset + 1, length - 1);
      expected = 1 - expected;
    }
    ack[0] = bit;
    Network.unreliableSend(ack, 0, 1);
  }
}
