package br.com.telbetix.leitor_manga;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/** Draws a view (under @GraphicsMode(NATIVE)) into a PNG a person can open. */
public final class Screens {
    private Screens() {}

    /** Returns the number of distinct colours in the shot (1 means blank). */
    public static int capture(View root, File png) throws IOException {
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        png.getParentFile().mkdirs();
        ImageIO.write(img, "png", png);
        Set<Integer> colours = new HashSet<>();
        for (int p : px) colours.add(p);
        return colours.size();
    }
}
