// Stand-in for the program that loads a Camera: it opens NorvaLix and saves each new frame to frame.png.
package host;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import norvalix.camera.NorvaLix;

public class CameraHost {
	public static void main(String[] args) throws Exception {
		NorvaLix camera = new NorvaLix();
		camera.openCamera(args);
		BufferedImage last = null;
		while (true) {
			BufferedImage frame = camera.getImage();
			if (frame != null && frame != last) {
				ImageIO.write(frame, "png", new File("frame.png"));
				System.out.println(frame.getWidth() + "x" + frame.getHeight());
				last = frame;
			}
			Thread.sleep(33);
		}
	}
}
