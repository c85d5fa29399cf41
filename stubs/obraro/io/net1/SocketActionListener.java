// Stand-in for the SocketActionListener interface of the obraro library.
package obraro.io.net1;

import java.net.ServerSocket;
import java.net.Socket;

public interface SocketActionListener {
	void serverStarted(ServerSocket source);

	void dataSent(Socket source, String data);

	void dataSent(Socket source, byte[] data);

	void dataSending(Socket source, String data);

	void dataSending(Socket source, byte[] data);

	void dataReceiving(SocketReceivingEventArgument source);

	byte[] dataReceived(Socket source, byte[] data);
}
