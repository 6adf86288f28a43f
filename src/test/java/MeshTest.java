import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MeshTest {
  // deux faces qui partagent les sommets 0 et 1, dans les groupes de lissage g0 et g1
  static Mesh pli (int g0, int g1, Pourc p) throws Exception {
    File f=File.createTempFile ("pli", ".asc");
    f.deleteOnExit ();
    Files.writeString (f.toPath (),
      "Ambient light color: Red=0.3 Green=0.3 Blue=0.3\n"
      + "Named object: \"Pli\"\n"
      + "Tri-mesh, Vertices: 4     Faces: 2\n"
      + "Vertex list:\n"
      + "Vertex 0:  X:0     Y:0     Z:0\n"
      + "Vertex 1:  X:1     Y:0     Z:0\n"
      + "Vertex 2:  X:0     Y:1     Z:0\n"
      + "Vertex 3:  X:0     Y:0     Z:1\n"
      + "Face list:\n"
      + "Face 0:    A:0 B:1 C:2 AB:1 BC:1 CA:1\n"
      + "Smoothing:  " + g0 + "\n"
      + "Face 1:    A:0 B:3 C:1 AB:1 BC:1 CA:1\n"
      + "Smoothing:  " + g1 + "\n");
    Mesh m=new Mesh (null, f.getPath (), p);
    m.ecran=new int [3 * m.nbvertex];
    new Matrix3D ().transform (m.vertex, m.ecran, m.nbvertex);
    m.calculateNormals ();
    return m;
  }

  @Test
  public void lectureAscAxesFacesEtNormalesLissees () throws Exception {
    // la barre de progression, pas encore a l'ecran
    Pourc p=new Pourc ();
    Mesh m=pli (1, 1, p);
    assertEquals (100., p.v, 0.);
    assertEquals (4, m.nbvertex);
    assertEquals (2, m.nbfaces);
    // X, -Z, Y
    assertArrayEquals (new double [] {0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -1, 0}, m.vertex, 0.);
    assertArrayEquals (new int [] {0, 1, 2, 0, 3, 1}, m.face);
    assertArrayEquals (new int [] {2, 2}, m.groupe);

    // sommet 0 de la face 0 : moyenne de (0,-1,0) et (0,0,1) ; sommet 2 : la face seule
    assertArrayEquals (new double [] {0, -.5, .5}, Arrays.copyOfRange (m.normals, 0, 3), 1e-9);
    assertArrayEquals (new double [] {0, -1, 0}, Arrays.copyOfRange (m.normals, 6, 9), 1e-9);

    // groupes differents : normales de la face
    m=pli (1, 2, null);
    assertArrayEquals (new double [] {0, -1, 0}, Arrays.copyOfRange (m.normals, 0, 3), 1e-9);
    assertArrayEquals (new double [] {0, 0, 1}, Arrays.copyOfRange (m.normals, 9, 12), 1e-9);
  }

  // comme view.lance : centre sur la moyenne, puis les bornes recalculees
  @Test
  public void bornesApresCentrage () throws Exception {
    Mesh m=pli (1, 1, null);
    m.centerOn (m.xmoy, m.ymoy, m.zmoy);
    m.update_values ();
    assertArrayEquals (new double [] {-.5, .5, -.5, .5, -.5, .5, 0, 0, 0},
      new double [] {m.xmin, m.xmax, m.ymin, m.ymax, m.zmin, m.zmax, m.xmoy, m.ymoy, m.zmoy}, 1e-9);
  }
}
