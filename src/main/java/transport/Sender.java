package transport;

/**
 * This interface is implemented by the sender half of the reliable
 * data transport layer.
 *
 */
public interface Sender extends Transport {

  /**
   * Reliably send data to the peer.
   *
   * @param data the buffer of data to send.
   * @param offset the offset in buffer at which the data begins.
   * @param max_length the maximum length of data to send, in bytes.
   *
   * @return the number of bytes actually sent.
   */
  public int reliableSend(byte[] data, int offset, int max_length);
}
