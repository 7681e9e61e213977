package transport;

/**
 * The sender half of an alternating-bit stop-and-wait transport. A data packet is one header byte
 * carrying the sequence bit, then data; it is sent again on each timeout until the receiver
 * acknowledges that bit.
 */
public class StopAndWaitSender implements Sender, TimeoutAction {

  /* retransmission timeout, in milliseconds */
  static final long TIMEOUT = 100;

  int bit = 0;

  /* the packet awaiting its acknowledgement, or null when none is outstanding */
  byte[] packet = null;

  public int reliableSend(byte[] data, int offset, int max_length) {
    int length = Math.min(max_length, Network.MAX_PACKET_SIZE - 1);

    // the caller reuses its buffer, so the data is copied
    packet = new byte[length + 1];
    packet[0] = (byte) bit;
    System.arraycopy(data, offset, packet, 1, length);

    Network.unreliableSend(packet, 0, packet.length);
    Network.setTimeout(TIMEOUT, this);
    Network.blockSender();
    Network.disallowClose();
    return length;
  }

  public void timeoutExpired() {
    // A timeout taken off the timer just as its acknowledgement came may run after that; it then
    // does nothing, or replaces the timeout already set for the next packet, so that one stays set.
    if (packet == null)
      return;
    Network.cancelTimeout(this);
    Network.unreliableSend(packet, 0, packet.length);
    Network.setTimeout(TIMEOUT, this);
  }

  public void unreliableReceive(byte[] data, int offset, int length) {
    // an acknowledgement of the other bit, or with nothing outstanding, is ignored
    if (packet == null || data[offset] != bit)
      return;
    Network.cancelTimeout(this);
    packet = null;
    bit = 1 - bit;
    Network.resumeSender();
    Network.allowClose();
  }
}
