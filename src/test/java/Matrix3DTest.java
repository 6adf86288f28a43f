/*
 * Drives one Matrix3D through identity, rotation about X and about Y, composition with mult,
 * uniform scale, translation and per-axis scale, and checks single points after transform.
 * Expected values are in 8-bit fixed point, so 1.0 is 256.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Matrix3DTest {
  static int [] apply (Matrix3D m, double x, double y, double z) {
    int [] tv=new int [3];
    m.transform (new double [] {x, y, z}, tv, 1);
    return tv;
  }

  static void near (int [] attendu, int [] vu) {
    for (int i=0; i < 3; i++) {
      // A tolerance of 1 absorbs cos 90 degrees not being exactly 0 and the truncating int cast in
      // transform.
      assertEquals (attendu [i], vu [i], 1.);
    }
  }

  @Test
  public void rotationsEnDegresOrdreDuProduitEtVirguleFixe () {
    Matrix3D m=new Matrix3D ();
    near (new int [] {256, -512, 768}, apply (m, 1, -2, 3));

    m.xrot (90);
    near (new int [] {0, 0, 256}, apply (m, 0, 1, 0));

    Matrix3D r=new Matrix3D ();
    r.yrot (90);
    near (new int [] {256, 0, 0}, apply (r, 0, 0, 1));

    // m puis r : (0,1,0) -> (0,0,1) -> (1,0,0)
    m.mult (r);
    near (new int [] {256, 0, 0}, apply (m, 0, 1, 0));

    m.unit ();
    m.scale (2);
    m.translate (1, 2, 3);
    near (new int [] {3 * 256, 4 * 256, 5 * 256}, apply (m, 1, 1, 1));
    m.scale (1, -1, 0.5);
    // scale also multiplies the translation column, so z = 1*2+3 = 5 is halved to 2.5, which is
    // 640 in fixed point.
    near (new int [] {3 * 256, -4 * 256, 640}, apply (m, 1, 1, 1));
  }
}
