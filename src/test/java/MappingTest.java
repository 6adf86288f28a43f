import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MappingTest {
  static final int W=20;

  // triangle (2,2) (17,2) (2,17) a la profondeur z, texture unie, eclairage 0
  static void triangle (int [] dst, int [] zbuf, int couleur, int z) {
    int [] src={couleur, couleur, couleur, couleur};
    Mapping.param (src, dst, 2, W, W, zbuf, 0, 0, 1, 0, 0, 1,
                   2, 2, z, 0, 17, 2, z, 0, 2, 17, z, 0);
  }

  @Test
  public void triangleRempliEtZbuffer () {
    int [] dst=new int [W * W], zbuf=new int [W * W];
    Arrays.fill (zbuf, 2560000);
    triangle (dst, zbuf, 0x4080c0, 50);
    int coul=0xff4080c0;	// composantes sur 6 bits, eclairage nul
    assertEquals (coul, dst [3 + 3 * W]);
    assertEquals (coul, dst [8 + 9 * W]);
    assertEquals (coul, dst [2 + 16 * W]);
    assertEquals (0, dst [1 + 1 * W]);
    assertEquals (0, dst [12 + 12 * W]);
    assertEquals (0, dst [3 + 18 * W]);

    triangle (dst, zbuf, 0x102030, 100);	// plus loin : cache
    assertEquals (coul, dst [5 + 5 * W]);
    triangle (dst, zbuf, 0x102030, 10);	// plus pres : visible
    assertEquals (0xff102030, dst [5 + 5 * W]);
  }

  @Test
  public void sansZbufferLaTextureEstCopiee () {
    // texture W x W : a gauche de x=10 une couleur, a droite une autre
    int [] src=new int [W * W], dst=new int [W * W];
    for (int i=0; i < src.length; i++) {
      src [i]=(i % W < 10) ? 0x123456 : 0x654321;
    }
    Mapping.param (src, dst, W, W, W, 0, 0, 19, 0, 0, 19, 0, 0, 19, 0, 0, 19);
    assertEquals (0x123456, dst [4 + 6 * W]);
    assertEquals (0x654321, dst [14 + 2 * W]);
    assertEquals (0, dst [15 + 15 * W]);
  }
}
