package transport;

/**
 * This is the interface common to the sender and receiver halves of
 * the reliable data transport layer. Sender and receiver layers are
 * created using the default constructor. When a packet is received
 * by the network layer, the array containing the data received, the
 * offset of the first byte of data and the length of the data
 * beginning at that offset are passed on to the transport layer.
 *
 */
public interface Transport {

  /**
   * Called on the listener thread with the transport monitor held; the array is overwritten by the
   * next packet, so data kept past the call must be copied.
   */
  public void unreliableReceive(byte[] data, int offset, int length);
}
