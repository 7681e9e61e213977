/*
 * Reads a local file and pushes it through the sender-side transport. After the same argument
 * handling as the receiver, it sets the error rate and transport and connects. It then reads the
 * file in 4000-byte blocks and offers each block to Network.reliableSend. Last, it disconnects,
 * which waits until the transport allows closing.
 */
package transport;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;

public class FileSender {

  public static void main(String[] args) throws Exception {

    int percent = 0;

    switch (args.length) {
    // Falls through to case 5, so a sixth argument only adds the error percentage.
    case 6:
      percent = Integer.parseInt(args[5]);
    case 5:
      break;
    default:
      System.err.println("Usage: FileSender <transport class> <local port> <destination host> <destination port> <filename> [error%]");
      return;
    }

    String transport_class = args[0];
    int local_port = Integer.parseInt(args[1]);
    String host = args[2];
    int remote_port = Integer.parseInt(args[3]);
    String file_name = args[4];

    Class transport = ClassLoader.getSystemClassLoader().loadClass(transport_class);

    Network.setErrorPercentage(percent);
    Network.setTransport((Sender) transport.newInstance());
    Network.connect(local_port, InetAddress.getByName(host), remote_port);

    File file = new File(file_name);

    try {
      FileInputStream input = new FileInputStream(file);
      byte [] buffer = new byte[4000];

      int length;
      while ((length = input.read(buffer)) != -1) {
        int offset = 0;
        // reliableSend may accept fewer bytes than offered, so the rest is offered again from the
        // advanced offset; a 4000-byte block taken 1000 at a time needs calls at offsets 0, 1000,
        // 2000 and 3000.
        while (length > 0) {
          int sent = Network.reliableSend(buffer, offset, length);
          length -= sent;
          offset += sent;
        }
      }
      input.close();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

    // Reached even when reading failed, so the socket is still closed.
    Network.disconnect();
  }
}
