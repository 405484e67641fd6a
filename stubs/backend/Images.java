package backend;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Replacement server (stands in for the app's backend and for the image host behind the Qiniu
 * upload): upload tokens, the upload endpoint that the Qiniu stand-in posts to, and the URLs that
 * serve the stored bytes.
 */
public class Images {

	/** Host and port of the image URLs (the tests' hosts file maps the name to 127.0.0.1). */
	static final String IMAGE_HOST = "http://images.example:8080";
	/** Path prefix of the stored files. */
	static final String FILE_PREFIX = "/xmen-server/images/";

	/** Upload tokens given out, with the account each was given to. */
	private static final Map<String, Integer> uploadTokens = new HashMap<String, Integer>();

	static void register() {
		// P: token, uid. R: envelope + uploadToken.
		Server.route("image/getUploadToken.json", r -> {
			Store.Account a = r.account();
			if (a == null) {
				return Server.fail(6202);
			}
			String token = "upload-" + UUID.randomUUID().toString().replace("-", "");
			uploadTokens.put(token, a.id);
			return Server.put(Server.ok(), "uploadToken", token);
		});
		// Multipart from the Qiniu stand-in: key, token, file. R: the image (Qiniu's returnBody).
		Server.route("upload", r -> {
			Integer owner = uploadTokens.get(r.p("token"));
			if (owner == null) {
				return new Server.Raw(401, "application/json", Server.utf8Bytes("{\"error\":\"bad token\"}"));
			}
			Server.Part file = r.parts.get("file");
			if (file == null || file.bytes == null || file.bytes.length == 0) {
				return new Server.Raw(400, "application/json", Server.utf8Bytes("{\"error\":\"no file\"}"));
			}
			String key = r.p("key", null);
			if (key == null) {
				key = UUID.randomUUID().toString();
			}
			int[] size = size(file.bytes);
			Store.Image image = Store.putImage(key, file.bytes, mimeType(file), size[0], size[1], owner);
			return Server.obj("id", image.id, "mimeType", image.mimeType, "size", image.bytes.length,
					"path", image.path(), "bucket", image.bucket, "height", image.height, "width", image.width,
					"uuid", image.uuid, "key", image.key);
		});
		// GET ?id=<image id>: the bytes.
		Server.route("getBigData.action", r -> serve(Store.image(r.i("id", -1))));
		// GET <FILE_PREFIX><key>: the bytes (any query, such as ?imageView2/..., is ignored).
		Server.routePrefix(FILE_PREFIX, r -> serve(Store.imageByKey(
				URLDecoder.decode(r.path.substring(FILE_PREFIX.length()), "UTF-8"))));
	}

	/** URL of a stored file. */
	static String pathOf(Store.Image image) {
		try {
			return IMAGE_HOST + FILE_PREFIX + URLEncoder.encode(image.key, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object serve(Store.Image image) {
		if (image == null) {
			return null;
		}
		return new Server.Raw(200, image.mimeType, image.bytes);
	}

	/** Width and height read from the image header (PNG, JPEG, GIF, BMP), or 0 and 0. */
	static int[] size(byte[] bytes) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
			if (in != null) {
				try {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
					if (readers.hasNext()) {
						ImageReader reader = readers.next();
						try {
							reader.setInput(in);
							return new int[] { reader.getWidth(0), reader.getHeight(0) };
						} finally {
							reader.dispose();
						}
					}
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// not an image the JDK reads
		}
		return new int[] { 0, 0 };
	}

	private static String mimeType(Server.Part file) {
		byte[] b = file.bytes;
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		if (file.contentType != null && !file.contentType.startsWith("application/octet-stream")) {
			return file.contentType;
		}
		return "application/octet-stream";
	}
}
