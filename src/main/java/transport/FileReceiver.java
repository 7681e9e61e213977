/*
 * Writes the bytes that the receiver-side transport delivers into a local file. main reads the
 * arguments, loads the named transport class, registers a FileReceiver as the application and
 * connects. From then on the listener thread delivers data into reliableReceive, which appends it
 * to the stream opened by the constructor.
 */
package transport;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class FileReceiver implements ReceiverApplication {

  FileOutputStream file;

  public FileReceiver (String file_name) throws FileNotFoundException {
    file = new FileOutputStream(file_name);
  }

  public static void main(String[] args) throws Exception {

    int percent = 0;

    switch (args.length) {
    // Case 6 falls through to case 5, so an optional sixth argument sets the error percentage; any
    // other count prints usage and returns.
    case 6:
      percent = Integer.parseInt(args[5]);
    case 5:
      break;
    default:
      System.err.println("Usage: FileReceiver <transport class> <local port> <destination host> <destination port> <filename> [error%]");
      return;
    }

    String transport_class = args[0];
    int local_port = Integer.parseInt(args[1]);
    String host = args[2];
    int remote_port = Integer.parseInt(args[3]);
    String file_name = args[4];

    Class transport = ClassLoader.getSystemClassLoader().loadClass(transport_class);

    Network.setErrorPercentage(percent);
    Network.setApplication(new FileReceiver(file_name));
    // The loaded class must implement Receiver or the cast fails, and it is built with its
    // no-argument constructor.
    Network.setTransport((Receiver) transport.newInstance());
    // connect returns after starting the listener thread, so main ends while that thread keeps
    // receiving.
    Network.connect(local_port, InetAddress.getByName(host), remote_port);
  }

  public void close() throws IOException {
    file.close();
    file = null;
  }

  public void reliableReceive(byte[] data, int offset, int length) {
    try {
      // Write failures are printed and dropped, including the NullPointerException that a write
      // after close raises.
      file.write(data, offset, length);
    }
    catch (Exception e) {
      System.err.println(e);
    }
  }
}
