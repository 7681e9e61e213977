/*
 * Static network layer joining one application and one transport over a UDP socket tied to one
 * peer. connect opens the socket and starts a listener thread that hands each datagram to the
 * transport's unreliableReceive. Transports send through unreliableSend, which drops packets at
 * the set error rate. The application enters the sender through reliableSend, and receivers
 * deliver upward through reliableReceive. transport_monitor is the shared lock held for packet
 * delivery, timer callbacks, reliableSend and the block and close flags.
 */
package transport;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Random;

public class Network implements Runnable {

  /**
   * Null while not connected; the listener loop runs only while it is set.
   */
  private static DatagramSocket socket = null;

  /**
   * One packet reused for every receive, so the array handed to the transport is overwritten by
   * the next datagram.
   */
  private static DatagramPacket rcv_packet = null;

  private static DatagramPacket snd_packet = null;

  private static Random generator = new Random();

  /**
   * Fraction of outgoing packets dropped, from 0 to 1.
   */
  private static double error = 0.0;

  private static Transport transport;

  private static Sender sender = null;

  private static Receiver receiver = null;

  private static Thread listener;

  private static ReceiverApplication application = null;

  private static boolean block_sender_app = false;

  /**
   * Starts true, so disconnect waits only after the transport calls disallowClose.
   */
  private static boolean okay_to_disconnect = true;

  /**
   * new String() gives a distinct object that serves only as the lock.
   */
  private static String transport_monitor = new String();

  private static MyTimer timer = new MyTimer(transport_monitor);

  /**
   * Size of the receive buffer; longer incoming datagrams are cut to this length.
   */
  public static final int MAX_PACKET_SIZE = 1024;

  public static synchronized void connect(int local_port, InetAddress remote_host, int remote_port)
    throws IllegalArgumentException, SocketException {

    socket = new DatagramSocket(new InetSocketAddress(local_port));
    socket.connect(remote_host, remote_port);

    // A receive waiting 60 seconds raises an IOException, which ends the listener thread with an
    // error message and stops the timer, so the process can end.
    socket.setSoTimeout(60*1000);

    // Reused across connects, with only the peer address updated.
    if (snd_packet == null)
      snd_packet = new DatagramPacket(new byte[MAX_PACKET_SIZE],
                                      MAX_PACKET_SIZE, remote_host, remote_port);
    else {
      snd_packet.setAddress(remote_host);
      snd_packet.setPort(remote_port);
    }

    if (rcv_packet == null)
      rcv_packet = new DatagramPacket(new byte[MAX_PACKET_SIZE],
                                      MAX_PACKET_SIZE);

    // At most one listener thread; disconnect clears it and stops the timer, so a later connect
    // starts a new listener and a new timer.
    if (listener == null) {
      // disconnect or a listener error stops the timer, so a stopped one is replaced.
      if (! timer.active)
        timer = new MyTimer(transport_monitor);
      listener = new Thread(new Network());
      listener.start();
    }
  }

  public static void disconnect() throws java.lang.InterruptedException {
    synchronized(Network.transport_monitor) {
      // A loop, because the monitor is also notified by resumeSender.
      while (! Network.okay_to_disconnect) {
        System.out.println("waiting for disconnection clearance...");
        transport_monitor.wait();
      }
      // With socket already null, a repeated disconnect does nothing; closing it makes the
      // listener's receive fail and exit quietly.
      if (Network.socket != null) {
        Network.socket.close();
        Network.socket = null;
        Network.listener = null;
        Network.timer.stop();
      }
    }
  }

  public static synchronized void setTransport(Sender sender) {
    Network.sender = sender;
    Network.transport = sender;
  }

  public static synchronized void setTransport(Receiver receiver) {
    Network.receiver = receiver;
    Network.transport = receiver;
  }

  public static synchronized void setApplication(ReceiverApplication app) {
    Network.application = app;
  }

  public static void unreliableSend(byte[] buffer, int offset, int length) {

    // nextDouble is in [0, 1), so an error of 0.25 skips about one packet in four, 0 sends every
    // packet and 1 sends none.
    if (generator.nextDouble() >= error) {
      try {
        snd_packet.setData(buffer, offset, length);
        socket.send(snd_packet);
      }

      catch (Exception e) {
        System.err.println("unreliableSend: " + e);
      }
    }
  }

  public static void reliableReceive(byte[] buffer, int offset, int length) {
    // the transport monitor is not locked when calling into the application
    if (Network.application == null)
      System.err.println("reliableReceive: receiver application was not set");
    else
      Network.application.reliableReceive(buffer, offset, length);
  }

  public static void allowClose() {
    synchronized(Network.transport_monitor) {
      Network.okay_to_disconnect = true;
      Network.transport_monitor.notify();
    }
  }

  public static void disallowClose() {
    synchronized(Network.transport_monitor) {
      Network.okay_to_disconnect = false;
    }
  }

  public static void blockSender() {
    // makes reliableSend wait until resumeSender is called
    synchronized(Network.transport_monitor) {
      Network.block_sender_app = true;
    }
  }

  public static void resumeSender() {
    synchronized(Network.transport_monitor) {
      Network.block_sender_app = false;
      transport_monitor.notify();
    }
  }

  public static int reliableSend(byte[] buffer, int offset, int length)
    throws java.lang.InterruptedException {

    // Stays 0 when no sender is set, which callers see as nothing sent.
    int n = 0;
    if (sender == null)
      System.err.println("reliableSend: a sender-side transport layer was not set");
    else
      synchronized(Network.transport_monitor) {
        while (Network.block_sender_app)
          Network.transport_monitor.wait();
        // Runs under the monitor, so it never overlaps packet delivery or timer callbacks.
        n = sender.reliableSend(buffer, offset, length);
      }

    return n;
  }

  public static void setErrorPercentage(double percentage) {
    // A percentage of 25 becomes 0.25.
    error = percentage/100.0;
  }

  public static synchronized void setTimeout(long timeout, TimeoutAction action) {
    Network.timer.schedule(action, timeout);
  }

  public static synchronized void cancelTimeout(TimeoutAction action)
  {
    Network.timer.cancel(action);
  }

  public void run() {

    // Becomes false after disconnect clears socket.
    while (Network.socket != null) {
      try {
        Network.socket.receive(rcv_packet);

        // the transport layer is called with the transport monitor locked
        synchronized(Network.transport_monitor) {
          Network.transport.unreliableReceive(rcv_packet.getData(),
                                              rcv_packet.getOffset(),
                                              rcv_packet.getLength());
        }
      }
      catch (IOException e) {

        // a closed socket means disconnect() was called; stop quietly
        synchronized(Network.transport_monitor) {
          // Read under the monitor because disconnect clears it under the same lock.
          if (Network.socket == null)
            return;
        }
        System.err.println("run: error receiving data from the network: " + e);
        System.err.println("Terminating.");
        // Stopping the timer ends its thread.
        Network.timer.stop();
        return;
      }
    }
  }
}
