// Compile-time stand-in for JDK 1.1's sun.awt.image.ImageRepresentation,
// signatures only, as Grob24.draw calls them: on Java 17 the constructor
// throws IllegalAccessError and Grob24 draws through a plain Image instead.
package sun.awt.image;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;

public class ImageRepresentation {
    public ImageRepresentation(Image im, int w, int h, int hints) {
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pix, int off, int scansize) {
    }

    public void drawImage(Graphics g, int x, int y, Color bg, ImageObserver obs) {
    }

    public void drawStretchImage(Graphics g, int x, int y, int w, int h, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs) {
    }
}
