/*
 * Stand-in for libGDX's native half (no Arm build exists): Gdx2DPixmap's natives the game reaches.
 * Images are decoded in Java into a direct RGBA8888 buffer.
 */
package device;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Gdx2DPixmap.class, callNativeMethodsByDefault = true)
public class ShadowGdx2DPixmap {
	private static long nextPixmap = 1;

	/** Fills nativeData with {pixmap, width, height, format} and returns the pixels. */
	@Implementation
	protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat)
			throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
		if (image == null)
			return null;
		int width = image.getWidth(), height = image.getHeight();
		ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int argb = image.getRGB(x, y);
				pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
			}
		}
		pixels.flip();
		synchronized (ShadowGdx2DPixmap.class) {
			nativeData[0] = nextPixmap++;
		}
		nativeData[1] = width;
		nativeData[2] = height;
		nativeData[3] = Gdx2DPixmap.GDX2D_FORMAT_RGBA8888;
		return pixels;
	}

	@Implementation
	protected static void free(long pixmap) {
	}

	@Implementation
	protected static void setBlend(int blend) {
	}

	@Implementation
	protected static void setScale(int scale) {
	}
}
