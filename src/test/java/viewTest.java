/*
 * Starts the whole viewer through view.main, finds it by its window title and waits for its first
 * drawn frame. It then checks that the ball covers the background at the centre, that dragging
 * turns it at once, that it stays still while the button is held, that it spins again after
 * release, and that stop and start freeze and resume it. pose is how motion is seen: it maps
 * (100,0,0) through the current amat, so two equal strings mean no rotation happened between them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.Test;

public class viewTest {
  static String pose (view v) {
    int [] tv=new int [3];
    synchronized (v) {
      // amat is read while holding v's monitor, so code that updates it under the same lock cannot
      // change it halfway through the transform.
      v.amat.transform (new double [] {100, 0, 0}, tv, 1);
    }
    return Arrays.toString (tv);
  }

  static Frame fenetre (String titre) {
    for (Frame f : Frame.getFrames ()) {
      if (f.getTitle ().equals (titre)) {
        return f;
      }
    }
    return null;
  }

  @Test(timeout=60000)
  public void laBouleTourneSurLeFondEtSuitLaSouris () throws Exception {
    view.main (new String [0]);
    view v=(view) fenetre ("Appletviewer de Grobix'").getComponent (0);
    assertNotNull (fenetre ("System stats"));
    // Waits until deja is set and the first pixel is no longer 0; the 60 s timeout bounds the
    // wait.
    while (!v.deja || v.grob.data [0] == 0) {
      Thread.sleep (100);
    }
    Thread.sleep (500);
    assertEquals (100., v.pourc.v, 0.);
    // Loading must be complete and the progress bar taken out of its container.
    assertNull (v.pourc.getParent ());

    int centre=v.grob.width / 2 + v.grob.width * v.grob.height / 2;
    synchronized (v) {
      // A centre pixel that differs from the background shows that the ball was drawn over it.
      assertNotEquals (v.fonds.data [centre], v.grob.data [centre]);
    }

    v.mouseDown (null, 100, 100);
    Thread.sleep (300);
    String avant=pose (v);
    v.mouseDrag (null, 140, 120);
    String apres=pose (v);
    assertNotEquals (avant, apres);
    Thread.sleep (300);
    // Holding the button without moving must leave the pose unchanged.
    assertEquals (apres, pose (v));

    v.mouseUp (null, 140, 120);
    Thread.sleep (300);
    assertNotEquals (apres, pose (v));
    v.stop ();

    // arretee puis relancee, la boule se remet a tourner
    Thread.sleep (300);
    String arret=pose (v);
    Thread.sleep (300);
    // Two readings 300 ms apart must match after stop, and differ again after start.
    assertEquals (arret, pose (v));
    v.start ();
    Thread.sleep (300);
    assertNotEquals (arret, pose (v));
    v.stop ();
  }
}
