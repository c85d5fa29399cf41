/*
 * Streams camera frames over TCP in both directions. openCamera starts a socket server whose
 * listener decodes each incoming message into the shared static image that getImage returns.
 * playRunMode reads service.ini and camera.ini, opens a GStreamer pipeline, then repeatedly grabs
 * frames and sends them to ip on port 40000 as type 2 messages; play runs the same loop with type
 * 1. The shared available flag makes both loops skip frames while a send thread is still running,
 * rather than queue them.
 */
package norvalix.camera;

import obraro.camera.Camera;
import obraro.camera.GStreamerCamera;
import obraro.drawing.GraphicsIO;
import obraro.io.FileManager;
import obraro.io.IniFileManager;
import obraro.io.net1.SocketActionListener;
import obraro.io.net1.SocketManager;
import obraro.io.net1.SocketReceivingEventArgument;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NorvaLix extends Camera {

	/**
	 * Written by the server listener thread and read by getImage; volatile so each new assignment
	 * is visible to the reading thread.
	 */
	static volatile BufferedImage image = null;
	static int port = 41000;
	/**
	 * goLoop controls play and goLoopRun controls playRunMode; both loops also stop on the first
	 * exception.
	 */
	static boolean goLoop = true, goLoopRun = true;
	/**
	 * Set to false when a send starts and back to true when its thread finishes, so frames
	 * captured in between are dropped.
	 */
	static Boolean available = true;
	/**
	 * Replaced by the command-line argument when exactly one is given.
	 */
	static String ip = "10.100.6.70";
	static GStreamerCamera adaptor;
	static List<String> gstArgs = new ArrayList<>();
	static IniFileManager serviceIni = new IniFileManager("service.ini");
	static IniFileManager cameraIni = new IniFileManager("camera.ini");

	@Override
	public void finalizeProcess() {	}

	@Override
	public BufferedImage getImage() throws Exception 
	{
		Thread.yield();
		return image;
	}

	@Override
	public BufferedImage getImage(String path) throws Exception {	return null;	}

	@Override
	public void openCamera(String[] args) throws IOException 
	{
		SocketManager sm = new SocketManager();
		// The senders in sendData also enable size info, so both ends frame messages the same way.
		sm.setAddSizeInfo(true);
		sm.server.socketActions.add(new SocketActionListener() {
			
			@Override
			public void serverStarted(ServerSocket source) {
				System.out.println("server started!");
			}
			
			@Override
			public void dataSent(Socket source, String data) { }
			
			@Override
			public void dataSent(Socket source, byte[] data) { }
			
			@Override
			public void dataSending(Socket source, String data) { }
			
			@Override
			public void dataSending(Socket source, byte[] data) { }
			
			@Override
			public void dataReceiving(SocketReceivingEventArgument source) { }
			
			@Override
			public byte[] dataReceived(Socket source, byte[] data) 
			{
				// Returning null here and at the end means the listener never sends a reply.
				if (data == null || data.length < 1)
					return null;
				
				ByteBuffer bb = ByteBuffer.wrap(data);
				bb.order(ByteOrder.BIG_ENDIAN);
				byte messageType = bb.get();			// 0: text, 1 and 2: image
				switch (messageType) 
				{
				case 0:
					{
						// Text layout is the type byte, a skipped int, the text, then three
						// trailing bytes; a 20-byte message yields 20 - 8 = 12 text bytes.
						if (bb.capacity() < 8)
							break;
						bb.getInt();
						byte[] str = new byte[bb.capacity() - 8];
						bb.get(str);
						System.out.println(new String(str));
					}
					break;
				case 1:
					if (bb.capacity() < 4)
						break;
					try 
					{
						// Matches the sender's layout of type byte, image, three zero bytes: a
						// 1004-byte message yields 1004 - 4 = 1000 image bytes.
						byte[] imageBytes = new byte[bb.capacity() - 4];
						bb.get(imageBytes);
						
						image = GraphicsIO.getImage(imageBytes);
	
					} catch (IOException e) {e.printStackTrace();	}
					break;
				case 2:
					if (bb.capacity() < 4)
						break;
					try 
					{
						byte[] imageBytes = new byte[bb.capacity() - 4];
						bb.get(imageBytes);
						
						image = GraphicsIO.getImage(imageBytes);
	
					} catch (IOException e) {e.printStackTrace();	}
					break;
				default:
					// Any other type byte only shows an information dialog, posted to the Swing
					// event thread.
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "Hata", "Hata", JOptionPane.INFORMATION_MESSAGE));
					break;
				}
				
				return null;
			}
		});
		sm.startServer(port);
	}
	private static void sendData(String ip,int port,byte[] data) { sendData(ip, port, data, false); }
	/**
	 * Each call opens its own connection and closes it after sending; errors are printed and
	 * swallowed, so a failed send never stops the capture loop.
	 */
	private static void sendData(String ip,int port,byte[] data,boolean hasResponse) 
	{
		SocketManager sm = new SocketManager(ip, port, false);
		sm.setAddSizeInfo(true);
		try 
		{
			sm.sendData(data,hasResponse);
			sm.closeConnection();
		} 
		catch (Exception e) {e.printStackTrace();}
	}
	private static void writeIni(String text)
	{
		System.out.println(text);
		// Any existing config.ini is deleted first, so the file holds only the new text.
		File file = new File("config.ini");
		if(file.exists())
			file.delete();
		
		try {
			FileManager.writeFile(new URI(file.getPath()), text, false);
		} catch (IOException | URISyntaxException e) { e.printStackTrace(); }
	}
	
	public static void main(String[] args) { playRunMode(args); }

	public static void playRunMode(String[] args) 
	{
		System.out.println("golooprun:"+goLoopRun);
		if(args.length == 1)
			ip = args[0];
		try {
			serviceIni.readIni();
			cameraIni.readIni();
		} catch (IOException e1) {e1.printStackTrace();}
		
		// GstArg keys are numbered from 1 and reading stops at the first gap, so GstArg1, GstArg2,
		// GstArg4 loads only the first two.
		int cursor = 1;
		
		while(cameraIni.hasKey("GstArg"+ cursor))
		{
			gstArgs.add(cameraIni.getValue("GstArg"+ cursor));
			cursor++;
		}
		
		adaptor = new GStreamerCamera();
		adaptor.setSync(serviceIni.getBoolean("Sync"));
		
		// With extra arguments, Command becomes element 0 followed by the GstArg values in order;
		// otherwise Command is passed alone.
		if(gstArgs.size() > 0)
		{
			String[] command = new String[gstArgs.size() + 1];
			command[0] = cameraIni.getValue("Command");
			String[] gstArgArray = gstArgs.toArray(new String[0]);
			System.arraycopy(gstArgArray, 0, command, 1, gstArgArray.length);
			
			adaptor.openCamera(command);
		}
		else
		{
			try { adaptor.openCamera(cameraIni.getValue("Command")); } catch (IOException e1) { e1.printStackTrace(); }
		}
		
		while (goLoopRun) 
		{
			try {
				
				long begin = System.currentTimeMillis();
				BufferedImage image = adaptor.getImage();
				if(image != null)
				{
					boolean send = false;
					
					Thread.yield();
					
					// Reading and clearing the flag together means at most one loop pass claims a
					// given true value.
					synchronized (available) 
					{
						send = available;		
						available = false;
					}
					
					if(send)
					{
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								synchronized (available) {available = false;}
								try 
								{
									byte[] imagebytes = GraphicsIO.getBytes(image);
									// One type byte plus the image fills 1 + n of the 4 + n bytes,
									// leaving three zero bytes that the receiver discards.
									ByteBuffer bb = ByteBuffer.allocate(4+imagebytes.length);
									bb.put((byte)2);
									bb.put(imagebytes);
									sendData(ip, 40000, bb.array());
								} catch (IOException e) {e.printStackTrace();}
								synchronized (available) {available = true;}
							}
						}).start();
					}
				}
				
				long end = System.currentTimeMillis();
				// Pads each pass to about 33 ms: a frame taking 10 ms sleeps 23 ms, while one
				// taking 40 ms gives -7 and no sleep.
				end = 33 - end + begin;
				
				if (end > 0)
					Thread.sleep(end);
				
			} catch (Exception e) { e.printStackTrace(); break; }
		}
		
		
		
	}

	/**
	 * adaptor is assigned only in playRunMode, so this loop needs that method to have opened the
	 * camera first.
	 */
	public static void play() 
	{
		System.out.println("goloop:"+goLoop);
		while (goLoop) 
		{
			try {
				long begin = System.currentTimeMillis();
				BufferedImage image = adaptor.getImage();
				if(image != null)
				{
					boolean send = false;
					
					Thread.yield();
					
					synchronized (available) 
					{
						send = available;		
						available = false;
					}
					
					if(send)
					{
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								synchronized (available) {available = false;}
								try 
								{
									byte[] imagebytes = GraphicsIO.getBytes(image);
									ByteBuffer bb = ByteBuffer.allocate(4+imagebytes.length);

									// Type 1 here versus type 2 in playRunMode; the receiving
									// listener decodes both the same way.
									bb.put((byte)1);
									bb.put(imagebytes);
									sendData(ip, 40000, bb.array());
								} catch (IOException e) {e.printStackTrace();}
								synchronized (available) {available = true;}
							}
						}).start();
					}
				}
				
				long end = System.currentTimeMillis();
				end = 33 - end + begin;
				
				if (end > 0)
					Thread.sleep(end);
				
			} catch (Exception e) { e.printStackTrace(); break; }
		}
	}
}
