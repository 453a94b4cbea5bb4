// Part of the replacement server, a stand-in for the app's real server, which can't be reached
// here. The image work, JDK only (java.awt, javax.imageio): the effects' operations, captions
// drawn with Graphics2D, scaling and cropping, and the JPEG, animated GIF and one-page PDF files.
package com.dalnoro.stubs.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * decode and scale redraw every image into a new TYPE_INT_RGB image of the requested size. render
 * scales the photo and then applies card, mirror or a per-pixel filter (grayscale, sepia, invert
 * or posterize; any other name except "none" throws). After that it adds the vignette, the border
 * and the outlined texts. frames renders the unprocessed and processed forms and blends them pixel
 * by pixel by each step's weight. Channel arithmetic goes through pack, which rounds and clamps
 * each channel to 0..255. The encoders write JPEG, a GIF sequence with a per-frame delay and an
 * optional NETSCAPE loop block, or a PDF whose cross-reference table uses the byte offsets
 * recorded as each object is written.
 */
public final class Imaging {

	private Imaging() {
	}

	/**
	 * Null when the bytes are no image ImageIO can read.
	 */
	public static BufferedImage decode(byte[] data) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		return image == null ? null : scale(image, image.getWidth(), image.getHeight());
	}

	/**
	 * The photo at width x height (stretched: callers keep the aspect ratio or crop first) with
	 * the operation, its extras (vignette, border) and its texts (title, caption) applied.
	 */
	public static BufferedImage render(BufferedImage source, String operation, Map<String, Object> params, int width, int height) {
		BufferedImage image = scale(source, width, height);
		if ("card".equals(operation)) {
			image = card(image, color(params.get("color"), Color.WHITE));
		} else if ("mirror".equals(operation)) {
			image = mirror(image, String.valueOf(params.get("mode")));
		} else if (!"none".equals(operation)) {
			pixels(image, operation, params);
		}
		if (Boolean.TRUE.equals(params.get("vignette"))) {
			vignette(image);
		}
		Graphics2D g = graphics(image);
		if (Boolean.TRUE.equals(params.get("border"))) {
			int thickness = Math.max(2, Math.min(width, height) / 25);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(thickness));
			g.drawRect(thickness / 2, thickness / 2, width - thickness, height - thickness);
		}
		drawText(g, (String) params.get("title"), width, height, true);
		drawText(g, (String) params.get("caption"), width, height, false);
		g.dispose();
		return image;
	}

	/**
	 * The frames of an animation from the photo to its processed form: "flash" switches between
	 * the two, "fade" (the default) blends there and back.
	 */
	public static List<BufferedImage> frames(BufferedImage source, String operation, Map<String, Object> params, int width, int height) {
		BufferedImage from = render(source, "none", params, width, height);
		BufferedImage to = render(source, operation, params, width, height);
		double[] steps = "flash".equals(params.get("mode"))
				? new double[] {0, 1, 0, 1}
				: new double[] {0, 0.25, 0.5, 0.75, 1, 0.75, 0.5, 0.25};
		List<BufferedImage> frames = new ArrayList<BufferedImage>();
		for (double step : steps) {
			BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					frame.setRGB(x, y, mix(from.getRGB(x, y), to.getRGB(x, y), step));
				}
			}
			frames.add(frame);
		}
		return frames;
	}

	private static void pixels(BufferedImage image, String operation, Map<String, Object> params) {
		Color tint = color(params.get("color"), null);
		double strength = number(params.get("strength"), 1);
		int levels = Math.max(2, (int) number(params.get("levels"), 4));
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				int r = (rgb >> 16) & 255;
				int g = (rgb >> 8) & 255;
				int b = rgb & 255;
				int out;
				if ("grayscale".equals(operation)) {
					double l = 0.299 * r + 0.587 * g + 0.114 * b;
					out = tint == null ? pack(l, l, l) : pack(l * tint.getRed() / 255, l * tint.getGreen() / 255, l * tint.getBlue() / 255);
				} else if ("sepia".equals(operation)) {
					out = mix(rgb, pack(0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b), strength);
				} else if ("invert".equals(operation)) {
					out = pack(255 - r, 255 - g, 255 - b);
				} else if ("posterize".equals(operation)) {
					out = pack(level(r, levels), level(g, levels), level(b, levels));
					if (tint != null) {
						out = mix(out, tint.getRGB(), 0.3);
					}
				} else {
					throw new IllegalArgumentException("Unknown operation " + operation);
				}
				image.setRGB(x, y, out);
			}
		}
	}

	private static BufferedImage mirror(BufferedImage image, String mode) {
		int w = image.getWidth();
		int h = image.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sx = x;
				int sy = y;
				if ("vertical".equals(mode)) {
					sy = h - 1 - y;
				} else if ("symmetry".equals(mode)) {
					sx = x < w / 2 ? x : w - 1 - x;
				} else {
					sx = w - 1 - x;
				}
				out.setRGB(x, y, image.getRGB(sx, sy));
			}
		}
		return out;
	}

	private static BufferedImage card(BufferedImage image, Color frame) {
		int w = image.getWidth();
		int h = image.getHeight();
		int inset = Math.max(4, Math.min(w, h) / 14);
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(out);
		g.setColor(frame);
		g.fillRect(0, 0, w, h);
		g.drawImage(image, inset, inset, w - 2 * inset, h - 2 * inset, null);
		g.dispose();
		return out;
	}

	private static void vignette(BufferedImage image) {
		double cx = image.getWidth() / 2.0;
		double cy = image.getHeight() / 2.0;
		double max = cx * cx + cy * cy;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				double f = 1 - 0.65 * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
				int rgb = image.getRGB(x, y);
				image.setRGB(x, y, pack(((rgb >> 16) & 255) * f, ((rgb >> 8) & 255) * f, (rgb & 255) * f));
			}
		}
	}

	/**
	 * A title is one line across the top, shrunk to fit; a caption is wrapped into lines along
	 * the bottom. White with a dark outline, so it reads on any photo.
	 */
	private static void drawText(Graphics2D g, String text, int width, int height, boolean title) {
		if (text == null || text.trim().isEmpty()) {
			return;
		}
		int size = Math.max(8, title ? height / 9 : height / 16);
		Font font = new Font(Font.SANS_SERIF, title ? Font.BOLD : Font.PLAIN, size);
		FontMetrics metrics = g.getFontMetrics(font);
		List<String> lines = new ArrayList<String>();
		if (title) {
			while (metrics.stringWidth(text.trim()) > width * 0.9 && size > 8) {
				font = font.deriveFont((float) --size);
				metrics = g.getFontMetrics(font);
			}
			lines.add(text.trim());
		} else {
			for (String paragraph : text.split("\n")) {
				String line = "";
				for (String word : paragraph.trim().split("\\s+")) {
					String longer = line.isEmpty() ? word : line + " " + word;
					if (!line.isEmpty() && metrics.stringWidth(longer) > width * 0.9) {
						lines.add(line);
						line = word;
					} else {
						line = longer;
					}
				}
				lines.add(line);
			}
		}
		g.setFont(font);
		int lineHeight = metrics.getHeight();
		int y = title ? height / 20 + metrics.getAscent() : height - height / 20 - lineHeight * lines.size() + metrics.getAscent();
		int outline = Math.max(1, size / 16);
		for (String line : lines) {
			int x = (width - metrics.stringWidth(line)) / 2;
			g.setColor(new Color(0, 0, 0, 200));
			for (int dx = -outline; dx <= outline; dx += outline) {
				for (int dy = -outline; dy <= outline; dy += outline) {
					g.drawString(line, x + dx, y + dy);
				}
			}
			g.setColor(Color.WHITE);
			g.drawString(line, x, y);
			y += lineHeight;
		}
	}

	public static BufferedImage scale(BufferedImage image, int width, int height) {
		BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(out);
		g.drawImage(image, 0, 0, out.getWidth(), out.getHeight(), null);
		g.dispose();
		return out;
	}

	/**
	 * The largest centred square of the image.
	 */
	public static BufferedImage square(BufferedImage image) {
		int side = Math.min(image.getWidth(), image.getHeight());
		return image.getSubimage((image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
	}

	/**
	 * {width, height} of the image scaled so its longer side is longest (up or down).
	 */
	public static int[] fit(BufferedImage image, int longest) {
		double factor = (double) longest / Math.max(image.getWidth(), image.getHeight());
		return new int[] {Math.max(1, (int) Math.round(image.getWidth() * factor)), Math.max(1, (int) Math.round(image.getHeight() * factor))};
	}

	public static byte[] jpeg(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * An animated GIF; delay in hundredths of a second; loop plays it for ever, else once.
	 */
	public static byte[] gif(List<BufferedImage> frames, int delay, boolean loop) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frames.size(); i++) {
			BufferedImage frame = frames.get(i);
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
			String format = metadata.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
			IIOMetadataNode control = child(root, "GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("transparentColorIndex", "0");
			control.setAttribute("delayTime", String.valueOf(delay));
			if (i == 0 && loop) {
				IIOMetadataNode extension = new IIOMetadataNode("ApplicationExtension");
				extension.setAttribute("applicationID", "NETSCAPE");
				extension.setAttribute("authenticationCode", "2.0");
				extension.setUserObject(new byte[] {1, 0, 0});
				child(root, "ApplicationExtensions").appendChild(extension);
			}
			metadata.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(frame, null, metadata), null);
		}
		writer.endWriteSequence();
		stream.close();
		writer.dispose();
		return out.toByteArray();
	}

	/**
	 * A one-page PDF (A4, turned to suit the picture) showing the JPEG, embedded as it is with
	 * /DCTDecode, fitted inside half-inch margins.
	 */
	public static byte[] pdf(byte[] jpeg, int width, int height) throws IOException {
		boolean landscape = width > height;
		int pageWidth = landscape ? 842 : 595;
		int pageHeight = landscape ? 595 : 842;
		double factor = Math.min((pageWidth - 72.0) / width, (pageHeight - 72.0) / height);
		double w = width * factor;
		double h = height * factor;
		String content = String.format(java.util.Locale.US, "q %.2f 0 0 %.2f %.2f %.2f cm /Im1 Do Q\n", w, h, (pageWidth - w) / 2, (pageHeight - h) / 2);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		ascii(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		offsets.add(out.size());
		ascii(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
		offsets.add(out.size());
		ascii(out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
		offsets.add(out.size());
		ascii(out, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pageWidth + " " + pageHeight + "] /Resources << /XObject << /Im1 4 0 R >> >> /Contents 5 0 R >>\nendobj\n");
		offsets.add(out.size());
		ascii(out, "4 0 obj\n<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
				+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>\nstream\n");
		out.write(jpeg);
		ascii(out, "\nendstream\nendobj\n");
		offsets.add(out.size());
		ascii(out, "5 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content + "endstream\nendobj\n");
		int xref = out.size();
		ascii(out, "xref\n0 6\n0000000000 65535 f \n");
		for (int offset : offsets) {
			ascii(out, String.format("%010d 00000 n \n", offset));
		}
		ascii(out, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void ascii(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}

	private static IIOMetadataNode child(IIOMetadataNode root, String name) {
		for (int i = 0; i < root.getLength(); i++) {
			if (root.item(i).getNodeName().equals(name)) {
				return (IIOMetadataNode) root.item(i);
			}
		}
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}

	private static Graphics2D graphics(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	private static int level(int c, int levels) {
		return (int) Math.round(Math.round(c * (levels - 1) / 255.0) * 255.0 / (levels - 1));
	}

	private static int mix(int a, int b, double t) {
		return pack(((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t,
				((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t,
				(a & 255) * (1 - t) + (b & 255) * t);
	}

	private static int pack(double r, double g, double b) {
		return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
	}

	private static int clamp(double c) {
		return (int) Math.max(0, Math.min(255, Math.round(c)));
	}

	private static double number(Object value, double fallback) {
		return value instanceof Number ? ((Number) value).doubleValue() : fallback;
	}

	/**
	 * "#rrggbb" as a colour; fallback when absent or malformed.
	 */
	static Color color(Object value, Color fallback) {
		if (value instanceof String && ((String) value).matches("#[0-9a-fA-F]{6}")) {
			return new Color(Integer.parseInt(((String) value).substring(1), 16));
		}
		return fallback;
	}
}
