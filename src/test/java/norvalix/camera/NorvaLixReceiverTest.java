package norvalix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.ByteBuffer;

import obraro.drawing.GraphicsIO;

import org.junit.Test;

public class NorvaLixReceiverTest {
	// The messages on one connection, each after its 4-byte length.
	private static void send(byte[]... messages) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", 41000)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (byte[] message : messages) {
				out.writeInt(message.length);
				out.write(message);
			}
		}
	}

	// The senders' layout: the type byte, the body, 3 zero bytes.
	private static byte[] message(int type, byte[] body) {
		return ByteBuffer.allocate(4 + body.length).put((byte) type).put(body).array();
	}

	private static BufferedImage image(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, x * 40 << 16 | y * 50 << 8 | 200);
		return image;
	}

	private static BufferedImage sendAndAwait(NorvaLix camera, int type, BufferedImage sent) throws Exception {
		send(message(type, GraphicsIO.getBytes(sent)));
		BufferedImage frame;
		while ((frame = camera.getImage()) == null || frame.getWidth() != sent.getWidth())
			Thread.sleep(10);
		assertEquals(sent.getHeight(), frame.getHeight());
		for (int x = 0; x < sent.getWidth(); x++)
			for (int y = 0; y < sent.getHeight(); y++)
				assertEquals(sent.getRGB(x, y), frame.getRGB(x, y));
		return frame;
	}

	@Test(timeout = 20000)
	public void imagesReplaceTheFrameAndOtherMessagesLeaveIt() throws Exception {
		NorvaLix camera = new NorvaLix();
		camera.openCamera(new String[0]);
		sendAndAwait(camera, 1, image(4, 3));
		BufferedImage frame = sendAndAwait(camera, 2, image(6, 5));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			send(new byte[0]);
			send(new byte[] { 1, 0, 0 });
			// the server takes one connection at a time, so the text comes out after the two above,
			// and an unknown type just before it on its connection must not hold it up
			send(new byte[] { 9 }, message(0, ByteBuffer.allocate(9).putInt(5).put("hello".getBytes()).array()));
			while (!printed.toString().contains("hello"))
				Thread.sleep(10);
		} finally {
			System.setOut(out);
		}
		assertSame(frame, camera.getImage());
	}
}
