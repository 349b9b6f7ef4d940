// Part of the server stand-in (stubs/server): the media files it serves, generated, not stored:
// a three-second PCM WAV tone per programme (the video's sound for the video), and a small PNG per
// type for the images.
package com.renrorex.fs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Media {
    private static final Pattern NAME = Pattern.compile("(voice|video|img)-(\\d+)\\.(wav|png)");
    private static final int RATE = 8000, SECONDS = 3;

    static byte[] forName(String name) {
        Matcher m = NAME.matcher(name);
        if (!m.matches()) return null;
        int n = Integer.parseInt(m.group(2));
        return m.group(1).equals("img") ? png(n) : wav(n, m.group(1).equals("video"));
    }

    static byte[] wav(int id, boolean video) {
        int samples = RATE * SECONDS;
        double hz = (video ? 330 : 220) + (id % 100) * 20;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000));
        return b.array();
    }

    /** The length of a clip made by wav, in whole seconds. */
    static int seconds(byte[] wav) {
        return (wav.length - 44) / (RATE * 2);
    }

    private static byte[] png(int type) {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color[]{new Color(46, 94, 62), new Color(40, 70, 110), new Color(90, 60, 110)}[Math.abs(type) % 3].getRGB();
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
