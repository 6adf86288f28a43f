/*
 * An applet that plays a module file and draws a rotating, textured and shaded 3D mesh over a
 * background picture, with a line of text wobbling on top. init starts the sound and sets the
 * size, and start launches a thread. That thread's run calls lance once to load the images and
 * mesh and give every triangle corner a texture coordinate. It then sets deja and loops over
 * paint. Each frame, paint transforms the vertices by amat into ecran, drops faces turned away,
 * shades each corner and hands the triangle to Mapping.param. Mouse drags add to amat, and run
 * adds a fixed rotation whenever no button is held.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

public class view extends Applet implements Runnable {

  /**
   * Stops a second start call from launching another thread while one runs; stop clears it.
   */
  boolean en_start = false;

  /**
   * ang drives the text wobble; nph is a fractional index into phrase that grows by 0.1 per frame,
   * so each line stays for roughly ten frames.
   */
  double
    ang,
    nph;

  String [] phrase = {
    " ",
    "DISCO LA RTS",
    " CE SOIR !!!",
    " ",
    "N'oubliez pas",
    "de rester VIVANTS !!!",
    " ",
    "musique : zorglub",
    "prog:",
    "pixelou",
    " "
    };

  // si on utilise des textures quelconques (non planas)
  static final boolean texture=true;

  /**
   * Of these flags, dessiner is read in run: when false the thread only starts lum and never
   * renders.
   */
  static final boolean double_pixel=false,  // 2 * grob.width x 2 * grob.height
    double_sided=false,  // mapping des 2 cotes
    dessiner=true, // active / desactive le rendu
    musique=true;

  lum_disco lum=new lum_disco();

  boolean bouton=false;

  Mesh mesh;

  boolean fin,
    a_peindre;

  /**
   * grob is the frame built every paint; fonds is copied into it as the background, and buf is
   * reset from fondsz each frame and passed to Mapping.param.
   */
  Grob24 grob=new Grob24(320, 200), fonds, src, buf, fondsz;

  /**
   * amat holds the accumulated rotation applied to the vertices; tmat is scratch for one rotation
   * step; base is rebuilt from amat on each step.
   */
  Matrix3D amat, tmat=new Matrix3D(), base=new Matrix3D();

  int prevx, prevy;

  double xmax, xmin, ymax, ymin, zmax, zmin, xfac;

  Mapping map=new Mapping();

  /**
   * ecran gets three ints per vertex from amat.transform; pos_map keeps nine ints per face, three
   * per corner, of which only the first two (texture x, y) are written.
   */
  int [] ecran, pos_map;

  boolean do_soft=false;

  Pourc pourc;

  /**
   * Set only after lance has finished; paint and mouseDrag do nothing useful until then.
   */
  boolean deja=false;

  Crumble crumble;

  Split split;

  private boolean thread_musique, ok_thread;

  int z_eau=200;

  /**
   * Only sound, lum and size are set up here; the slow loading is left to lance on the drawing
   * thread.
   */
  public synchronized void init () {
    Modplayer mod=new Modplayer();
    mod.init("BISHOP23.MOD");
    mod.play();

    Grob24.applet=this;

    lum.init ();

    resize (grob.width, grob.height);
    setLayout (new BorderLayout ());
 }

  /**
   * Must run before any paint with deja set, since it builds amat, mesh, ecran and pos_map.
   */
  void lance () {
    amat=new Matrix3D ();
    amat.unit ();
    amat.scale (1.);

    fonds=new Grob24 (this, "graphics/piscine.jpg");
    fonds.setSize (grob.width, grob.height);
    buf=new Grob24 (grob.width, grob.height);
    fondsz=new Grob24 (grob.width, grob.height);
    fondsz.blank (2560000);

    src=new Grob24 (this, "graphics/photo.jpg");
    src.setSize (320, 200);
    src.soften ();

    pourc=new Pourc ();
    add ("Center", pourc);
    validate ();
      // pourc was added and validated just before so it shows while the mesh loads, and it is
      // removed right after.
      mesh=new Mesh (this, "BOULE.ASC", pourc);
    remove (pourc);
      System.out.println ("****");
      System.out.println ("");
      System.out.println (mesh);
      System.out.println ("");
      System.out.println ("****");

      pos_map=new int [9 * mesh.nbfaces];

      ecran=new int [mesh.nbvertex * 3];

    mesh.ecran=ecran;

    double
      xm=mesh.xmoy,
      ym=mesh.ymoy,
      zm=mesh.zmoy;

    // Centring on the mean vertex makes the rotations in amat spin the mesh about its own middle.
    mesh.centerOn (xm, ym, zm);

    mesh.setSize (.55 * grob.width);

    // Needs ecran and the centred mesh, because map_sphere transforms into ecran and reads the
    // mesh's means.
    map_sphere ();

    findBB ();
    double
      cx=(xmax - xmin),
      cy=(ymax - ymin),
      cz=(zmax - zmin),
      c=cx;

    if (cy > c) {
      c=cy;
    }

    if (cz > c) {
      c=cz;
    }

    double
      xo=size ().width / c,
      yo=size ().height / c;
    // The largest extent c sets the fit; for example, c=200 on 320x200 gives xo=1.6 and yo=1.0, so
    // xfac=1.0, then 10.
    xfac=(xo < yo) ? xo : yo;
    xfac *= 10.;
 }

  /**
   * Gives each corner a longitude t in the x-z plane and twice its angle from straight down as t0,
   * wraps t0 into 0..2π, and scales both by 1/6.283 onto src; for example, t=π gives x≈0.5*319,
   * cast to 159.
   */
  public void map_sphere () {
    double
      x, y, z,
      xc, yc, zc,
      x0, y0, z0,
      x1, y1, z1,
      t, t0;

    // update_values is called before xmin..zmoy are read below; calculateNormals has to run before
    // normals are used.
    amat.transform (mesh.vertex, ecran, mesh.nbvertex);
    mesh.update_values ();

    mesh.calculateNormals ();

    x0=mesh.xmin;
    y0=mesh.ymin;
    z0=mesh.zmin;
    x1=mesh.xmax;
    y1=mesh.ymax;
    z1=mesh.zmax;

    xc=mesh.xmoy;
    yc=mesh.ymoy;
    zc=mesh.zmoy;

    for (int i=0; i < mesh.nbfaces; i++) {
      for (int l=0; l <= 2; l++) {
	x=mesh.vertex [3 * mesh.face [3 * i + l]];
	y=mesh.vertex [1 + 3 * mesh.face [3 * i + l]];
	z=mesh.vertex [2 + 3 * mesh.face [3 * i + l]];

	x=(x - xc);
	y=(y - yc);
	z=(z - zc);

	// angles autour du centre -> coordonnees dans la texture
	t=Angle.angle (1., 0., x, z);
	t0=2 * Angle.angle (0., -1., Math.sqrt (x * x + z * z), y);

	if (t0 > 2 * Angle.pi) {
	  t0=t0 - 2 * Angle.pi;
	}

	if (t0 < 0) {
	  t0=t0 + 2 * Angle.pi;
	}

	pos_map [9 * i + 3 * l]=(int) (t / 6.283 * (src.width - 1));
	pos_map [9 * i + 3 * l + 1]=(int) (t0 / 6.283 * (src.height - 1));
 }
 }

  }

  double dist (double a, double b, double c, double d, double e, double f) {
    return Math.sqrt ((a - d) * (a - d) + (b - e) * (b - e) + (c - f) * (c - f));
 }

  double mini (double a, double b) {
    return (a < b) ? a : b;
 }

  /**
   * Picks, for each corner normal, the nearest of the six axis directions and puts the corner's
   * 0..1 box position into a 100x100 tile of a cross layout; ties go to the later test. Example:
   * normal (0,0,1) gives d0=0; at x=0.5, y=0.25 this yields (150, 25).
   */
  public void map_cube () {
    double
      x1, y1, z1,
      x0, y0, z0,
      x, y, z,
      xx, yy, nx, ny, nz,
      d0, d1, d2, d3, d4, d5, dd;

    amat.transform (mesh.vertex, ecran, mesh.nbvertex);
    mesh.update_values ();

    mesh.calculateNormals ();

    x0=mesh.xmin;
    y0=mesh.ymin;
    z0=mesh.zmin;
    x1=mesh.xmax;
    y1=mesh.ymax;
    z1=mesh.zmax;

    for (int i=0; i < mesh.nbfaces; i++) {
      for (int l=0; l <= 2; l++) {
	// coord. dans le cube : 0 -> 1)
	x=(mesh.vertex [3 * mesh.face [3 * i + l]] - x0) / (x1 - x0);
	y=(mesh.vertex [1 + 3 * mesh.face [3 * i + l]] - y0) / (y1 - y0);
	z=(mesh.vertex [2 + 3 * mesh.face [3 * i + l]] - z0) / (z1 - z0);

	// normales du sommet
	nx=mesh.normals [9 * i + 3 * l];
	ny=mesh.normals [9 * i + 3 * l + 1];
	nz=mesh.normals [9 * i + 3 * l + 2];

	d0=dist (nx, ny, nz, 0., 0., 1.);
	d1=dist (nx, ny, nz, -1., 0., 0.);
	d2=dist (nx, ny, nz, 0., -1., 0.);
	d3=dist (nx, ny, nz, 1., 0., 0.);
	d4=dist (nx, ny, nz, 0., 1., 0.);
	d5=dist (nx, ny, nz, 0., 0., -1.);
	dd=mini (mini (mini (mini (mini (d0, d1), d2), d3), d4), d5);
	xx=0.;
	yy=0.;

	if (dd == d0) {
	  xx=100. + 100. * x;
	  yy=0. + 100 * y;
	}

	if (dd == d1) {
	  xx=0. + 100 * y;
	  yy=100. + 100. * z;
	}

	if (dd == d2) {
	  xx=100. + 100. * x;
	  yy=100. + 100. * z;
	}

	if (dd == d3) {
	  xx=200. + 100 * y;
	  yy=100. + 100. * z;
	}

	if (dd == d4) {
	  xx=300. + 100. * x;
	  yy=100. + 100. * z;
	}

	if (dd == d5) {
	  xx=100. + 100. * x;
	  yy=200. + 100. * y;
	}

	// Clamping keeps every coordinate inside src, even for tiles that reach past it.
	if (xx < 0) {
	  xx=0.;
	}

	if (xx > src.width - 1) {
	  xx=src.width - 1;
	}

	if (yy < 0) {
	  yy=0.;
	}

	if (yy > src.height - 1) {
	  yy=src.height - 1;
	}

	pos_map [9 * i + 3 * l]=(int) xx;
	pos_map [9 * i + 3 * l + 1]=(int) yy;
 }
 }

  }

  public synchronized void start () {
    if (en_start) {
      return;
    }

    en_start=true;

      System.out.println ("start!");
      (new Thread (this)).start ();

 }

  /**
   * Setting fin ends the loop in run after the current frame.
   */
  public synchronized void stop () {
    fin=true;
    en_start=false;
 }

  /**
   * This is the triple product of the edges with v; with v=(0,0,1) it reduces to the sign of the z
   * part of a×b.
   */
  private final boolean visible (double ax, double ay, double az, double bx, double by, double bz, double vx, double vy, double vz) {
    // face visible si le produit vectoriel a x b est oppose a v
    if (vx * (ay * bz - by * az) + vy * (az * bx - bz * ax) + vz * (ax * by - bx * ay) < 0) {
      return true;
    }

    return false;
 }

  /**
   * The result is a 40-weighted cosine between the normal and the negated light, plus
   * 180*(cos^10−0.5) toward r. Example: n=(0,0,1), l=(10,−5,5) gives −5/√150*40≈−16.3; with
   * r=(0,0,10) this adds 90, about 73.
   */
  private final double lumiere (double nx, double ny, double nz, double lx, double ly, double lz, double r_x, double r_y, double r_z) {
    double eclat=40;
    lx=-lx;
    ly=-ly;
    lz=-lz;

    return eclat * ((lx * nx + ly * ny + lz * nz) / Math.sqrt (lx * lx + ly * ly + lz * lz) / Math.sqrt (nx * nx + ny * ny + nz * nz)) + 180. * (-0.5 + Math.pow ((r_x * nx + r_y * ny + r_z * nz) / Math.sqrt (r_x * r_x + r_y * r_y + r_z * r_z) / Math.sqrt (nx * nx + ny * ny + nz * nz), 10));
 }

  public synchronized void paint (Graphics g) {
    int
      k;

    // The texture is swapped for lum's current image every call, even before deja is checked.
    src=lum.img;

    if (!deja) {
      return;
    }

    amat.transform (mesh.vertex, ecran, mesh.nbvertex);

    // Both copies assume that fonds, fondsz and buf match grob's size, which lance ensures.
    System.arraycopy (fonds.data, 0, grob.data, 0, fonds.width * fonds.height);
    System.arraycopy (fondsz.data, 0, buf.data, 0, buf.width * buf.height);

    int
      nbfaces=mesh.nbfaces,
      dx=grob.width / 2,
      dy=grob.height / 2;

    int [] pos_map=this.pos_map;

    mesh.calculateNormals ();
    int [] ppsrc=src.data, ppgrob=grob.data;
    int wsrc=src.width, wdest=grob.width, hdest=grob.height;
    int [] ppbuf=buf.data;

     for (int i=0; i < nbfaces; i++) {
      k=3 * i;

      int p0=3 * mesh.face [k++];
      int p1=3 * mesh.face [k++];
      int p2=3 * mesh.face [k];

      if (visible (ecran [p1] - ecran [p0],
		   ecran [p1 + 1] - ecran [p0 + 1],
		   ecran [p1 + 2] - ecran [p0 + 2],
		   ecran [p2] - ecran [p0],
		   ecran [p2 + 1] - ecran [p0 + 1],
		   ecran [p2 + 2] - ecran [p0 + 2],
		   0., 0., 1.)) {

	int
	  e0=(int) lumiere (mesh.normals [9 * i],
			      mesh.normals [9 * i + 1],
			      mesh.normals [9 * i + 2],
			      10, -5, 5,
			      0, 0, 10),
	  e1=(int) lumiere (mesh.normals [9 * i + 3],
			      mesh.normals [9 * i + 3 + 1],
			      mesh.normals [9 * i + 3 + 2],
			      10, -5, 5,
			      0, 0, 10),
	  e2=(int) lumiere (mesh.normals [9 * i + 6],
			      mesh.normals [9 * i + 6 + 1],
			      mesh.normals [9 * i + 6 + 2],
			      10, -5, 5,
			      0, 0, 10);

	// Shifting right by 8 divides the ecran values by 256 before adding the half-screen offsets;
	// depth is doubled.
	Mapping.param (ppsrc, ppgrob, wsrc, wdest, hdest, ppbuf,
		     pos_map [9 * i], pos_map [9 * i + 1],
		     pos_map [9 * i + 3], pos_map [9 * i + 3 + 1],
		     pos_map [9 * i + 6], pos_map [9 * i + 6 + 1],

		     dx + (ecran [p0 + 0] >> 8),
		     dy + (ecran [p0 + 1] >> 8),
		     2 * (ecran [p0 + 2] >> 8), e0,

		     dx + (ecran [p1 + 0] >> 8),
		     dy + (ecran [p1 + 1] >> 8),
		     2 * (ecran [p1 + 2] >> 8), e1,

		     dx + (ecran [p2 + 0] >> 8),
		     dy + (ecran [p2 + 1] >> 8),
		     2 * (ecran [p2 + 2] >> 8), e2);

      }
    }

    if (do_soft) {
      grob.soften (buf, 140);
      grob.soften (buf, 170);
      grob.soften (buf, 230);
    }
    // The text moves within x 20..40 and y 50..70.
    grob.drawString ( phrase[(int)nph],
      (int) (30. + 10. * Math.cos (ang)),
      (int) (60. + 10. * Math.sin (2. * ang)));
    ang=ang + .1;
    nph=nph + .1;
    // Holds nph on the last entry once the list is used up.
    if (nph>phrase.length-1) nph=phrase.length-1;
    grob.draw (g, 0, 0, grob.width, grob.height);
    System.out.print (".");
    a_peindre=false;
 }

  // gestion d' evenements
  public boolean mouseDown (Event event, int x, int y) {
    // click sur un bouton (souris)
    prevx=x;
    prevy=y;
    bouton=true;
    return (true);
  }

  public boolean mouseUp (Event event, int x, int y) {
    // relache l'un des boutons
    prevx=x;
    prevy=y;
    bouton=false;
    return (true);
  }

  /**
   * Needs at least one vertex, since it starts from lv[0..2].
   */
  void findBB () {
    // Find bounding box
    double
      _X,
      _X_, _Y, _Y_, _Z, _Z_,
      lv [];
    int
      nv;

    lv=mesh.vertex;

    _X=_X_=lv [0];
    _Y=_Y_=lv [1];
    _Z=_Z_=lv [2];

    nv=mesh.nbvertex;
    // nv becomes the x index of the last vertex, so the loop below is inclusive.
    nv=nv - 1;
    nv=nv * 3;

    for (int i=0; i <= nv; i=i + 3) {
      if (lv [i] < _X) {
	_X=lv [i];
      }

      if (lv [i] > _X_) {
	_X_=lv [i];
      }

      if (lv [i + 1] < _Y) {
	_Y=lv [i + 1];
      }

      if (lv [i + 1] > _Y_) {
	_Y_=lv [i + 1];
      }

      if (lv [i + 2] < _Z) {
	_Z=lv [i + 2];
      }

      if (lv [i + 2] > _Z_) {
	_Z_=lv [i + 2];
      }
 }

    xmax=_X_;
    xmin=_X;
    ymax=_Y_;
    ymin=_Y;
    zmax=_Z_;
    zmin=_Z;
 }

  /**
   * A move across the full width or height counts as 360 units: vertical motion becomes the x
   * rotation and horizontal motion the y rotation.
   */
  public boolean mouseDrag (Event event, int x, int y) {
    bouton=true;

    if (!deja) {
      return (super.mouseDrag (event, x, y));
    }

    tmat.unit ();

    double
      dx=(prevy - y) * 360f / size ().width,
      dy=(x - prevx) * 360f / size ().height;

    tmat.xrot (dx);
    tmat.yrot (dy);

    amat.mult (tmat);
    a_peindre=true;
    prevx=x;
    prevy=y;

    base.unit ();
    base.mult (amat);
    base.scale (xfac, -xfac, 8 * xfac / size ().width);
    // scale is applied twice in a row, so the two factors add together on base.
    base.scale (xfac, -xfac, 16 * xfac / size ().width);

    base.translate (size ().width / 2, size ().height / 2, 8.);

    return true;
 }

  public void run () {
    Graphics g;

    lum.start ();
    System.out.println ("run");

    if (dessiner) {

      if (!deja) {
	lance ();
	deja=true;
      }
      fin=false;
      g=getGraphics ();
      // Each pass paints, yields, then adds a fixed rotation of 8 and 7 unless a mouse button is
      // held.
      while (!fin) {
	paint (g);
	idleps.yield ();

	if (!bouton) {
	  // rotation automatique
	  double t0=7.;
	  tmat.unit ();
	  tmat.xrot (8);
	  tmat.yrot (t0);
	  amat.mult (tmat);
          
	  base.unit ();
	  base.mult (amat);
	  base.scale (xfac, -xfac, 8 * xfac / size ().width);
	  base.scale (xfac, -xfac, 16 * xfac / size ().width);

	  base.translate (size ().width / 2, size ().height / 2, 8.);
	}
      }
    }

  }

  /**
   * Puts the applet in a 320x200 frame and calls init and start by hand, as an applet host would.
   */
  public static void main (String [] argv) {
    Frame f=new Frame ("Appletviewer de Grobix'");
    
    f.resize (320, 200);
    view lview=new view ();
    f.add (lview);

    lview.resize (320, 200);
    f.setLayout (new BorderLayout ());
    f.show ();
    
    lview.init ();
    lview.start ();
    Stat.go ();
 }
 }
