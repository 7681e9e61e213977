package transport;

/**
 * This interface is implemented by the receiver half of the reliable
 * data transport layer.
 *
 */
public interface Receiver extends Transport { }
