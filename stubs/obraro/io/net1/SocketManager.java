// Stand-in for the SocketManager class of the obraro library: messages over TCP.
package obraro.io.net1;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketManager {
	public static class Server {
		public final List<SocketActionListener> socketActions = new CopyOnWriteArrayList<>();
	}

	public final Server server = new Server();
	private String ip;
	private int port;
	private boolean addSizeInfo;
	private Socket socket;

	public SocketManager() { }

	// Every caller passes false as the third argument.
	public SocketManager(String ip, int port, boolean unused) {
		this.ip = ip;
		this.port = port;
	}

	// With size info each message is a 4-byte big-endian length and then its bytes; without it a
	// message is all that one connection sends.
	public void setAddSizeInfo(boolean addSizeInfo) { this.addSizeInfo = addSizeInfo; }

	public void startServer(int port) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		for (SocketActionListener listener : server.socketActions)
			listener.serverStarted(serverSocket);
		Thread thread = new Thread(() -> {
			while (true)
				receive(serverSocket);
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void receive(ServerSocket serverSocket) {
		try (Socket connection = serverSocket.accept()) {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			do {
				byte[] message;
				if (addSizeInfo)
					in.readFully(message = new byte[in.readInt()]);
				else
					message = in.readAllBytes();
				for (SocketActionListener listener : server.socketActions)
					listener.dataReceived(connection, message);
			} while (addSizeInfo);
		} catch (EOFException end) {
			// the sender closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Every caller passes false as hasResponse.
	public void sendData(byte[] data, boolean hasResponse) throws IOException {
		socket = new Socket(ip, port);
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		if (addSizeInfo)
			out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	public void closeConnection() throws IOException { socket.close(); }
}
