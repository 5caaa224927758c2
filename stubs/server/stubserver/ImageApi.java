/*
 * Part of the stand-in backend (see StubServer): every picture the data names (*.png, *.jpg,
 * *.jpeg, *.gif on any host), drawn by the server as a plain solid placeholder whose colour
 * follows from its path, so that different pictures look different.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

public class ImageApi implements Api {

	@Override
	public void register(Map<String, Handler> table) {
		for (String ext : new String[] {"png", "jpg", "jpeg", "gif"}) {
			table.put("*." + ext, ImageApi::image);
		}
	}

	static Object image(Request req, Store store) throws IOException {
		String format = req.path.substring(req.path.lastIndexOf('.') + 1).toLowerCase().replace("jpeg", "jpg");
		BufferedImage img = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((req.path.hashCode() & 0xff) / 256f, 0.5f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, format, bytes);
		return new Api.Raw(format.equals("jpg") ? "image/jpeg" : "image/" + format, bytes.toByteArray());
	}
}
