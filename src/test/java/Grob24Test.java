/*
 * Checks Grob24, an image held as a width, a height and an int pixel array: loading a JPEG file,
 * flagging a missing file, grabbing an applet's offscreen image, drawing text from the static
 * police glyph table, drawing lines, and cutting, pasting, resizing, blending and softening
 * pixels. The grob helper builds small images with known pixels so that results can be compared
 * exactly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Grob24Test {
  static Grob24 grob (int w, int h, int... pixels) {
    Grob24 g=new Grob24 (w, h);
    // Only the leading pixels are copied; the rest stay as the constructor left them, which is how
    // the soften cases get mostly empty images.
    System.arraycopy (pixels, 0, g.data, 0, pixels.length);
    return g;
  }

  @Test
  public void chargeUnJpeg () throws Exception {
    BufferedImage im=new BufferedImage (16, 8, BufferedImage.TYPE_INT_RGB);
    for (int y=0; y < 8; y++) {
      for (int x=0; x < 16; x++) {
        // Left half red, right half blue; JPEG is lossy, so the channels are checked against
        // thresholds (above 200, below 60) rather than exact values, and the top byte must be
        // 0xff.
        im.setRGB (x, y, x < 8 ? 0xff0000 : 0x0000ff);
      }
    }
    File f=File.createTempFile ("grob", ".jpg");
    f.deleteOnExit ();
    ImageIO.write (im, "jpg", f);

    Grob24 g=new Grob24 (null, f.getPath ());
    assertEquals (16, g.width);
    assertEquals (8, g.height);
    int rouge=g.int_getpixel (2, 4), bleu=g.int_getpixel (13, 4);
    assertEquals (0xff, rouge >>> 24);
    assertTrue (Integer.toHexString (rouge), (rouge >> 16 & 255) > 200 && (rouge & 255) < 60);
    assertTrue (Integer.toHexString (bleu), (bleu & 255) > 200 && (bleu >> 16 & 255) < 60);
  }

  @Test(timeout=20000)
  public void fichierAbsent () {
    // A missing file must set erreur instead of throwing; the timeout stops the test if loading
    // hangs.
    assertTrue (new Grob24 (null, "nosuch.jpg").erreur);
  }

  // la source hors ecran d'une applet livre dans startProduction et finit deux fois (imageComplete)
  @Test(timeout=20000)
  public void grobDUneApplet () {
    Frame f=new Frame ();
    Applet a=new Applet ();
    f.add (a);
    f.pack ();
    try {
      // The packed Frame gives the applet a size to grab from; dispose sits in finally so the
      // window is released even when an assertion fails.
      Grob24 g=new Grob24 (a);
      assertEquals (10, g.width);
      assertEquals (100, g.data.length);
    } finally {
      f.dispose ();
    }
  }

  @Test
  public void drawStringDessineLesPixelsClairsDeLaPolice () {
    // police is static and shared, so the original table is saved and restored in finally for the
    // other tests.
    Grob24 [] police=Grob24.police;
    try {
      Grob24.police=new Grob24 [256];
      for (int i=0; i < 256; i++) {
        Grob24.police [i]=new Grob24 (2, 2);
      }
      // clair, noir, juste au-dessus du seuil, une composante noire
      Grob24.police ['A']=grob (2, 2, 0xffffff, 0, 0x040404, 0xff00ff);
      Grob24 g=new Grob24 (6, 4);
      g.blank (0x111111);
      // Glyphs are 2 wide, so the second A starts at x=3; white and 0x040404 are copied, while 0
      // and 0xff00ff leave the 0x111111 background.
      g.drawString ("AA", 1, 1);
      int f=0x111111;
      assertArrayEquals (new int [] {
        f, f, f, f, f, f,
        f, 0xffffff, f, 0xffffff, f, f,
        f, 0x040404, f, 0x040404, f, f,
        f, f, f, f, f, f}, g.data);
    } finally {
      Grob24.police=police;
    }
  }

  @Test
  public void ligneDeBreshenamAvecSesDeuxBouts () {
    Grob24 g=new Grob24 (8, 8);
    // Six pixels per line means one pixel per step along the longer axis, both ends included: x
    // runs 1 to 6 for the first line, and y runs 7 down to 2 for the second.
    g.line (1, 1, 6, 3, 7);	// couchee
    g.line (2, 7, 1, 2, 9);	// debout, a rebours
    int n7=0, n9=0;
    for (int p : g.data) {
      n7 += (p == 7) ? 1 : 0;
      n9 += (p == 9) ? 1 : 0;
    }
    assertEquals (6, n7);
    assertEquals (6, n9);
    assertEquals (7, g.int_getpixel (1, 1));
    assertEquals (7, g.int_getpixel (6, 3));
    assertEquals (9, g.int_getpixel (2, 7));
    assertEquals (9, g.int_getpixel (1, 2));
  }

  @Test
  public void subPutIntoSetSizeBlankMoyenne () {
    Grob24 g=grob (3, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    Grob24 s=g.sub (5, 2, 1, 1);	// coins inverses, rogne a droite
    assertEquals (2, s.width);
    assertArrayEquals (new int [] {5, 6, 8, 9}, s.data);

    Grob24 d=new Grob24 (4, 3);
    d.blank (-1);
    s.put_into (d, 1, 1);
    assertArrayEquals (new int [] {-1, -1, -1, -1, -1, 5, 6, -1, -1, 8, 9, -1}, d.data);

    s.setSize (4, 1);
    // Going from 2x2 to 4x1 repeats each column twice and keeps only the first row.
    assertArrayEquals (new int [] {5, 5, 6, 6}, s.data);

    Grob24 a=grob (1, 2, 0xff0000, 0x102030);
    a.moyenne (grob (1, 2, 0x000080, 0x102030));
    // Channels are averaged one by one: red (0xff+0)/2 = 0x7f and blue (0+0x80)/2 = 0x40, while
    // two equal pixels stay the same.
    assertArrayEquals (new int [] {0x7f0040, 0x102030}, a.data);
  }

  @Test
  public void soften () {
    // le pixel (1,1) prend la moyenne de ses voisins gauche, droite et diagonaux
    Grob24 g=grob (4, 3, 0x3c3c3c, 0x600000);
    g.soften ();
    // Index 5 is (1,1) in a 4-wide image; of its six neighbours only index 0 holds 0x3c3c3c, so
    // each channel becomes 60/6 = 10, giving 0xff0a0a0a.
    assertEquals (0xff0a0a0a, g.data [5]);
    assertEquals (0x600000, g.data [1]);	// le bord ne bouge pas

    // avec un masque : seulement la ou il atteint le seuil
    g=grob (4, 3, 0x3c3c3c);
    g.soften (grob (4, 3, 0, 0, 0, 0, 0, 200, 100), 140);
    assertEquals (0xff0a0a0a, g.data [5]);
    // Mask value 200 reaches the threshold 140, so index 5 is softened; index 6 has mask 100 and
    // stays 0.
    assertEquals (0, g.data [6]);
  }
}
