/*
 * Checks four effects only through what they return: Crumble and Split are called frame by frame
 * with go until their fin flag turns true, Effet_si_z is run once on four-entry arrays, and
 * Angle.angle is compared with multiples of pi.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EffetsTest {
  @Test
  public void crumbleFaitTomberLesColonnes () {
    int w=4, h=3;
    int [] image=new int [w * h];
    for (int i=0; i < image.length; i++) {
      image [i]=i;
    }
    Crumble c=new Crumble (2, w, h);
    assertSame (image, c.go (image, 1));	// compte a rebours

    int [] chute=new int [w];
    boolean partielle=false;
    int n=0;
    while (!c.fin) {
      // Fails the test if fin is still false after 1000 frames, so an effect that never ends
      // cannot hang it.
      assertTrue (n++ < 1000);
      int [] d=c.go (image, 1);
      for (int k=0; k < w; k++) {
        int t=0;
        // t counts the -1 cells at the top of column k, which is how far that column has fallen;
        // rows t and below must hold the original column shifted down by t, so with t=1 and h=3
        // rows 1 and 2 must equal image rows 0 and 1.
        while (t < h && d [k + w * t] == -1) {
          t++;
        }
        partielle |= t > 0 && t < h;
        chute [k]=t;
        for (int y=t; y < h; y++) {
          assertEquals (image [k + w * (y - t)], d [k + w * y]);
        }
      }
    }
    // At least one frame must show a column only part fallen, and after the last frame every one
    // of the 4 columns must be all -1.
    assertTrue (partielle);
    assertArrayEquals (new int [] {h, h, h, h}, chute);
  }

  @Test
  public void splitEcarteLesLignesPaires () {
    int [] image={1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    Split s=new Split (1, 5, 2);
    assertSame (image, s.go (image, 1));
    assertArrayEquals (image, s.go (image, 1));

    int n=0xff000000;
    assertArrayEquals (new int [] {4, 5, n, n, n, n, n, n, 6, 7}, s.go (image, 1));
    assertFalse (s.fin);

    int [] fond={0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    s.set_fond (fond);
    assertArrayEquals (fond, s.go (image, 1));
    // Once the output equals the array given to set_fond, fin is true.
    assertTrue (s.fin);
  }

  @Test
  public void effetSiZ () {
    int [] dst={0, 0, 0, 0};
    Effet_si_z.go (dst, new int [] {1, 1, 1, 1}, new int [] {5, 10, 20, 30}, 10, new int [] {2, 2, 2, 2}, 30);
    assertArrayEquals (new int [] {0, 0, 1, 2}, dst);
  }

  @Test
  public void angleEntreDeuxVecteurs () {
    double pi=Angle.pi;
    assertEquals (pi / 2, Angle.angle (1, 0, 0, 1), 1e-9);
    // The result is counter-clockwise in [0, 2pi): going from (0,1) to (1,0) gives 3pi/2, not
    // -pi/2.
    assertEquals (3 * pi / 2, Angle.angle (0, 1, 1, 0), 1e-9);
    assertEquals (pi, Angle.angle (1, 0, -1, 0), 1e-9);
    assertEquals (pi / 2, Angle.angle (0, -1, 1, 0), 1e-9);
  }
}
