package norvalix.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

// playRunMode grows the static gstArgs on each call, so it is called once in this JVM.
public class NorvaLixStreamTest {
	private static byte[] receive(ServerSocket listener) throws Exception {
		try (Socket socket = listener.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] message = new byte[in.readInt()];
			in.readFully(message);
			return message;
		}
	}

	private static void assertFrame(int type, byte[] message) throws Exception {
		assertEquals(type, message[0]);
		assertArrayEquals(new byte[3], Arrays.copyOfRange(message, message.length - 3, message.length));
		BufferedImage frame = ImageIO.read(new ByteArrayInputStream(message, 1, message.length - 4));
		// camera.ini's videotestsrc gives its default size
		assertEquals(320, frame.getWidth());
		assertEquals(240, frame.getHeight());
	}

	@Test(timeout = 30000)
	public void serviceSendsType2FramesThenPlaySendsType1() throws Exception {
		NorvaLix.play(); // with no camera opened yet, it ends
		try (ServerSocket listener = new ServerSocket(40000, 50, InetAddress.getByName("127.0.0.1"))) {
			Thread service = new Thread(() -> NorvaLix.playRunMode(new String[] { "127.0.0.1" }));
			service.start();
			assertFrame(2, receive(listener));
			service.interrupt(); // its loop ends at the exception that this brings
			service.join();

			Thread player = new Thread(NorvaLix::play);
			player.start();
			byte[] message;
			do // skip the frames that the service still had in flight
				message = receive(listener);
			while (message[0] == 2);
			assertFrame(1, message);
			NorvaLix.goLoop = false;
			player.join();
		}
	}
}
