package transport;

/**
 * This is the interface implemented by the application-layer agent
 * that receives the data from the peer, via the receiver-side
 * reliable data transport layer.
 *
 */
public interface ReceiverApplication {

  /**
   * Receive data from the peer. The Network monitor is not locked
   * when this method is called.
   *
   * @param data the buffer of data to receive.
   * @param offset the offset in buffer at which the data begins.
   * @param length the length of data to receive, in bytes.
   */
  public void reliableReceive(byte[] data, int offset, int length);
}
