// Stand-in for the Camera class of the obraro library.
package obraro.camera;

import java.awt.image.BufferedImage;
import java.io.IOException;

public abstract class Camera {
	public abstract void openCamera(String[] args) throws IOException;

	public abstract BufferedImage getImage() throws Exception;

	public abstract BufferedImage getImage(String path) throws Exception;

	public abstract void finalizeProcess();
}
