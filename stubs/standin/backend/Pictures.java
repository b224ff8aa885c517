// Part of the backend stand-in (see BackendServer): the pictures it hands out, drawn without fonts so that a
// headless JVM needs nothing installed: plain placeholders for item icons, and image codes as seven-segment digits.
package standin.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Pictures {
    // segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A 64x64 square whose colour follows the name, so different icons tell apart. */
    static byte[] placeholder(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.85f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return png(image);
    }

    /** The digits of the code on a light background. */
    static byte[] digits(String code) {
        int w = 24, h = 40, gap = 8;
        BufferedImage image = new BufferedImage(gap + code.length() * (w + gap), h + 2 * gap, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2F4F7));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1E3A8A));
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = gap + i * (w + gap), y = gap, t = 4, half = h / 2;
            if ((bits & 0x01) != 0) g.fillRect(x, y, w, t);
            if ((bits & 0x02) != 0) g.fillRect(x + w - t, y, t, half);
            if ((bits & 0x04) != 0) g.fillRect(x + w - t, y + half, t, half);
            if ((bits & 0x08) != 0) g.fillRect(x, y + h - t, w, t);
            if ((bits & 0x10) != 0) g.fillRect(x, y + half, t, half);
            if ((bits & 0x20) != 0) g.fillRect(x, y, t, half);
            if ((bits & 0x40) != 0) g.fillRect(x, y + half - t / 2, w, t);
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
