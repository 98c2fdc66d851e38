/*
 * Part of the local stand-in for the app's servers (see BackendServer): draws a picture captcha's
 * code into a small PNG with java.awt (the run is on a desktop JVM, headless).
 */
package com.ym.ecpark.stub.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class CaptchaImage {

    private CaptchaImage() {
    }

    static byte[] draw(String text, int width, int height) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Random random = new Random();
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        if (text != null && !text.isEmpty()) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 3));
            int step = width / (text.length() + 1);
            for (int i = 0; i < text.length(); i++) {
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                g.drawString(String.valueOf(text.charAt(i)), step / 2 + i * step + random.nextInt(4), height * 3 / 4);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
