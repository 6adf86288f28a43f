/*
 * Draws a progress bar with a text label and a percentage. It can also sweep a red marker back and
 * forth while no percentage is known. valeur repaints straight away through getGraphics, while
 * texte only stores the label for the next paint. stale starts or stops a thread that runs run,
 * which moves the marker. Height is computed lazily by param from the font height plus borders.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

class Pourc extends Canvas implements Runnable {
  /**
   * param raises h to at least the font height plus 20 pixels.
   */
  int w,h;              // = w et h au maximum
  double v;             // = pourcentage
  int hh;
  boolean ok = false;
  static final int haut_bordure = 10;
  FontMetrics f;
  String ch = "";

  /**
   * Marker position in percent, or -1 when no marker is drawn.
   */
  private int v_th = -1;
  private Thread th;
  private boolean fin_th;

  public void texte(String s) {
    this.ch=s;
  }

  // valeur of 'v' must be between 0 and 100 (%)
  public void valeur(double v) {
    if (v > 100)
      v = 100;
    // Only tens are kept, e.g. 47.9 becomes 40, and the bar is redrawn only when that step
    // changes.
    if (10*((int)v/10) != this.v) {
      this.v=10*((int)v/10);
      redessine();
      idleps.sleep(30);
    }
  }

  /**
   * true starts the marker thread if none is running; false asks the running thread to stop, and
   * that thread then clears the marker itself.
   */
  public void stale(boolean bool) {
    if (bool) {
      fin_th = false;
      if (th == null) {
        th = new Thread(this);
        th.start();
        idleps.sleep(10);
      }
    }
    if (!bool && th != null) {
      fin_th = true;
      th = null;
      idleps.sleep(10);
    }
  }

  public Pourc() {
    this(200,0);
  }

  public Pourc(int width, int height) {
    this.w = width;
    this.h = height;
  }

  public float getAlignmentY() { return 0.5f; }
  public float getAlignmentX() { return 0.5f; }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public Dimension getMinimumSize() {
    if (!ok)
      param();
    return new Dimension(w,h);
  }

  public Dimension getMaximumSize() {
    return getMinimumSize();
  }

  /**
   * For example, a font height of 15 gives 35; a larger requested h is kept.
   */
  void param() {
    f = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
    hh = f.getHeight();
    int w=hh+haut_bordure*2;
    if (h>w)
      w=h;
    this.h=w;
    ok=true;
  }

  private void redessine() {
    Graphics g = getGraphics();
    if (g != null) {
      update(g);
      g.dispose();
    }
  }

  public synchronized void update(Graphics g) {
    paint(g);
  }

  public synchronized void paint(Graphics ecran) {
    // Creation de l'image "offline"
    Dimension d = size();
    Image img = createImage(d.width,d.height);
    Graphics g = img.getGraphics();


    g.setPaintMode();

    if (!ok)
      param();

    Rectangle r = new Rectangle();
    r.x=0;
    r.y=0;
    r.width=d.width;
    r.height=d.height;

    // A box larger than needed is reduced to the preferred size and centred.
    int x=r.width-getMaximumSize().width;
    int y=r.height-getMaximumSize().height;
    if (x > 0) {
      r.width=getMaximumSize().width;
      r.x+=x/2;
    }

    if (y > 0) {
      r.height=getMaximumSize().height;
      r.y+=y/2;
    }

    x=r.x;
    y=r.y;

    int dx=r.x+r.width-1;
    int dy=r.y+r.height-1;

    g.setColor(new Color(128,128,128));
    g.drawLine(x,y,x,dy-1);
    g.drawLine(x,y,dx-1,y);

    g.setColor(new Color(255,255,255));
    g.drawLine(x,dy,dx,dy);
    g.drawLine(dx,y+1,dx,dy);

    g.setColor(new Color(0,0,0));
    g.drawLine(x+1,y+1,x+1,dy-2);
    g.drawLine(x+1,y+1,dx-2,y+1);

    g.setColor(new Color(189,189,189));
    g.drawLine(x+1,dy-1,dx-1,dy-1);
    g.drawLine(dx-1,dy-1,dx-1,y+1);

    g.setColor(new Color(0,0,123));
    String s = ch + (new Integer( (int)v)).toString() + " %";
    int longueur = f.stringWidth(s);

    // Centered percentage text
    g.drawString(s,(x+dx)/2-(longueur)/2,(y+dy)/2+hh/2);

    // The inner width is two pixels inside the border on each side; width 200 gives 196, and at
    // v=40 the bar is 78 pixels wide.
    int xx = (int)((dx-2-(x+2)+1)*v/100);

    // In XOR mode, pixels of the drawing colour and white swap, so text under the bar changes
    // colour instead of being hidden.
    g.setXORMode(new Color(255,255,255));

    g.fillRect(x+2,y+2,xx,dy-2-(y+2)+1);
    g.setPaintMode();

    if (v_th != -1) {
      g.setColor(new Color(200,0,0));
      // The marker covers the range from v_th to v_th+5 percent.
      xx = (dx-2-(x+2)+1)*v_th / 100;
      g.fillRect(x+2+xx,y+2,(dx-2-(x+2)+1)*(v_th+5)/100-xx+1,dy-2-(y+2)+1);
    }

    // Affichage
    ecran.drawImage(img,0,0,null);
    g.dispose();
    img.flush();
  }

  public void run() {
    v_th = 0;
    int t=5;
    while(!fin_th) {
      // Moves in steps of 5 between 0 and 95 and reverses at each end.
      v_th += t;
      if (v_th == 95)
        t=-t;
      if (v_th == 0)
        t=-t;
      redessine();
      idleps.sleep(100);
    }
    v_th = -1;
    redessine();
    idleps.sleep(30);
  }
}
