// Stand-in for the GStreamerCamera class of the obraro library, done by gst1-java-core.
package obraro.camera;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.nio.ByteOrder;

import org.freedesktop.gstreamer.Buffer;
import org.freedesktop.gstreamer.Caps;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Sample;
import org.freedesktop.gstreamer.Structure;
import org.freedesktop.gstreamer.elements.AppSink;

public class GStreamerCamera {
	static { Gst.init(); }

	private boolean sync;
	private Pipeline pipeline; // held so the running pipeline is not collected
	private AppSink sink;

	public void setSync(boolean sync) { this.sync = sync; }

	public void openCamera(String[] command) { play(Gst.parseLaunch(command)); }

	public void openCamera(String command) throws IOException { play(Gst.parseLaunch(command)); }

	private void play(Element element) {
		pipeline = (Pipeline) element;
		sink = (AppSink) pipeline.getSinks().get(0);
		sink.setCaps(Caps.fromString("video/x-raw,format=BGRx"));
		sink.set("sync", sync);
		pipeline.play();
	}

	public BufferedImage getImage() {
		Sample sample = sink.pullSample();
		if (sample == null)
			return null;
		Structure caps = sample.getCaps().getStructure(0);
		BufferedImage image = new BufferedImage(caps.getInteger("width"), caps.getInteger("height"), BufferedImage.TYPE_INT_RGB);
		Buffer buffer = sample.getBuffer();
		// BGRx bytes read as little-endian ints are the 0xxxRRGGBB pixels of TYPE_INT_RGB.
		buffer.map(false).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(((DataBufferInt) image.getRaster().getDataBuffer()).getData());
		buffer.unmap();
		sample.dispose();
		return image;
	}
}
