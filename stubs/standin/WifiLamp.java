package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a configured lamp on the home Wi-Fi: listens on UDP port 2288 of this machine and
 * answers CH's discovery datagram ("led":"get") with a line that carries its IMEI.
 */
public class WifiLamp {
	private final DatagramSocket socket;

	public WifiLamp(final String imei) throws IOException {
		socket = new DatagramSocket(2288, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[1024];
			while (!socket.isClosed()) {
				try {
					DatagramPacket ask = new DatagramPacket(buffer, buffer.length);
					socket.receive(ask);
					if (new String(ask.getData(), 0, ask.getLength(), StandardCharsets.UTF_8).contains("\"led\":\"get\"")) {
						byte[] reply = ("{\"type\":\"led\",\"imei\":\"" + imei + "\" }\r\n").getBytes(StandardCharsets.UTF_8);
						socket.send(new DatagramPacket(reply, reply.length, ask.getSocketAddress()));
					}
				} catch (IOException e) {
					return;
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		socket.close();
	}
}
