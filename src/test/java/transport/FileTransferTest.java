/*
 * Runs a file transfer end to end: FileReceiver and FileSender are started as separate java
 * processes on this test's classpath, each given a stop-and-wait transport class, a free UDP port
 * of its own and the other's port, and the received copy must match the original byte for byte.
 * The receiver is started first, and the test polls the kernel's UDP tables until its port is
 * bound before starting the sender. A second test calls both main methods in this JVM with too few
 * arguments and compares the usage lines they print to System.err.
 */
package transport;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferTest {

  @TempDir
  Path dir;

  /* FileReceiver or FileSender in a JVM of its own, since Network's state is static */
  Process start(String program, String transport, int local_port, int remote_port, Path file)
    throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The trailing "20" is the optional error% argument of the usage line, so both processes run
    // with that loss setting.
    return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                              "transport." + program, "transport." + transport,
                              "" + local_port, "localhost", "" + remote_port, file.toString(), "20")
      .redirectOutput(dir.resolve(program + ".out").toFile())
      .redirectErrorStream(true)
      .start();
  }

  static int freePort() throws Exception {
    // Port 0 lets the system choose a free port; the socket is closed on return so that a child
    // process can bind the number.
    try (DatagramSocket socket = new DatagramSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /* whether a UDP socket of this machine is bound to the port, read from the kernel's tables */
  static boolean bound(int port) throws Exception {
    // The tables list each local address as hex IP, colon, four uppercase hex port digits, so port
    // 5000 is matched as ":1388".
    String local = String.format(":%04X", port);
    for (String table : new String[] {"/proc/net/udp", "/proc/net/udp6"})
      if (Files.exists(Path.of(table)))
        for (String line : Files.readAllLines(Path.of(table)))
          if (line.trim().split("\\s+")[1].endsWith(local))
            return true;
    return false;
  }

  @Test
  void fileArrivesByteIdenticalThroughLossOnBothSides() throws Exception {
    byte[] original = new byte[40000];
    new Random().nextBytes(original);
    Path sent = Files.write(dir.resolve("original.bin"), original);
    Path copy = dir.resolve("copy.bin");
    int sender_port = freePort();
    int receiver_port = freePort();

    Process receiver = start("FileReceiver", "StopAndWaitReceiver", receiver_port, sender_port, copy);
    Process sender = null;
    try {
      long deadline = System.currentTimeMillis() + 10000;
      // After ten seconds the sender is started anyway, and a receiver that never bound shows up
      // as a failed comparison.
      while (!bound(receiver_port) && System.currentTimeMillis() < deadline)
        Thread.sleep(20);

      sender = start("FileSender", "StopAndWaitSender", sender_port, receiver_port, sent);
      // waitFor returns false when the 60 s pass, failing the test rather than hanging it.
      assertTrue(sender.waitFor(60, TimeUnit.SECONDS), "sender did not exit");
      assertEquals(0, sender.exitValue());
      assertArrayEquals(original, Files.readAllBytes(copy));
      // the receiver's listener gives up 60 s after the last packet; the process must then end
      assertTrue(receiver.waitFor(90, TimeUnit.SECONDS), "receiver did not exit");
    }
    finally {
      // Forced kills in finally keep a child process from outliving a failed assertion.
      receiver.destroyForcibly();
      if (sender != null)
        sender.destroyForcibly();
    }
  }

  @Test
  void wrongArgumentCountPrintsUsageNamingTheTransportClassAndReturns() throws Exception {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream saved = System.err;
    System.setErr(new PrintStream(err, true));
    try {
      // The test only reaches its assertions if both mains return instead of ending the JVM.
      FileSender.main(new String[0]);
      FileReceiver.main(new String[] {"transport.StopAndWaitReceiver"});
    }
    finally {
      System.setErr(saved);
    }
    String usage = " <transport class> <local port> <destination host> <destination port> <filename> [error%]";
    assertEquals("Usage: FileSender" + usage + System.lineSeparator()
                 + "Usage: FileReceiver" + usage + System.lineSeparator(), err.toString());
  }
}
