/*
 * Loads a triangle mesh from a stream of numbers, either a local file or a URL resolved against an
 * applet's document base, and prepares smoothed normals for each face corner. init reads every
 * number into one buffer and then splits it into vertex coordinates and face vertex indices. It
 * also takes a per-face smoothing bitmask from SMOOTHING keywords. For each face corner it selects
 * up to nb_moyennes faces that share that vertex and a smoothing bit, and stores these lists
 * flattened in facettes_a_prendre. calculateNormals later averages those faces' normals, computed
 * from the integer coordinates in ecran, which must be filled before that call.
 */
import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;

class Mesh {
  String nom;                         // file name
  int nbvertex, nbfaces;              // nb points, nb faces
  /**
   * Three doubles per vertex, so vertex k sits at 3*k.
   */
  double vertex[];                    // point values
  /**
   * Three vertex indices per triangle, so face k sits at 3*k.
   */
  int face[];                         // faces
  /**
   * update_values sets these to the midpoint of each axis range, not to an average over all
   * vertices.
   */
  double xmoy, ymoy, zmoy;            // mean values
  double xmin, xmax, ymin, ymax, zmin, zmax;    // Ecarts
  /**
   * Three doubles per face corner, nine per face, holding the averaged normal for that corner.
   */
  double normals[];                   // Computes normals

  /**
   * Three ints per vertex, indexed like vertex; calculateNormals reads them and nothing in this
   * class assigns them.
   */
  int ecran[];
  /**
   * Smoothing bitmask per face; two faces are averaged together only when their masks share a bit,
   * so a zero mask leaves a face alone.
   */
  int groupe[];
  /**
   * Between 1 and nb_moyennes for each of the 3*nbfaces corners.
   */
  int ref_face_nb[];                  // nb of ref for each point
  /**
   * Face normals at 3*faceIndex; only the first 3*nbfaces entries are ever written.
   */
  double tmp_normals[];               // tmp work array
  /**
   * Corner k's list starts after the sum of ref_face_nb over all earlier corners.
   */
  int facettes_a_prendre[];           // face numbers to take (part of
  // ref_face_nb array)

  // Size of the buffers used for the first reading pass
  static final int for_lect = 50000;
  static final boolean gerer_groupes = false;
  /**
   * Upper bound on the number of faces averaged for one corner.
   */
  static final int nb_moyennes = 5;

  /**
   * Optional; when null, no progress is reported.
   */
  Pourc pourc;

  // Read the mesh given in an input stream
  void init(InputStream f) {
    // Temporary arrays
    double tab[] = new double[for_lect];

    // Masks are stored by position in the number stream, and the face loop reads them back at each
    // face's first slot.
    int lissage[] = new int[for_lect];

    if (pourc!=null)
      pourc.texte("Lecture fichier : ");

    StreamTokenizer m = new StreamTokenizer(f);
    int ct = 10;

    try {
      // Colons act as separators and never become tokens.
      m.whitespaceChars(':',':');
      m.parseNumbers();
      m.slashSlashComments(true);
      m.eolIsSignificant(true);

      int i=0;
      while(ct!=StreamTokenizer.TT_EOF) {
        ct = m.nextToken();

        // Every number is stored in stream order wherever it appears; the layout is only decoded
        // once reading ends.
        if (ct == StreamTokenizer.TT_NUMBER) {
          tab[i++]=m.nval;
          // When i is exactly 4, slot 4 has not been filled yet, so nbfaces is 0 for that one
          // update.
          if (i>=4) {
            nbvertex = (int)tab[3];
            nbfaces  = (int)tab[4];
            if (pourc!=null)
              pourc.valeur((i-4)*100/(6+6*nbvertex+9*nbfaces));
          }
        }
        // Each number after SMOOTHING sets that bit, e.g. SMOOTHING 1 3 gives 2|8 = 10; the token
        // that ends the list is dropped unless it is the end of file.
        if (ct == StreamTokenizer.TT_WORD &&
            m.sval.toUpperCase().equals("SMOOTHING")) {
          lissage[i-6] = 0;
          ct = m.nextToken();
          while (ct == StreamTokenizer.TT_NUMBER) {
            lissage[i-6] |= 1 << (int)m.nval;
            ct = m.nextToken();
          }
        }
      }
      f.close();
    } catch(Exception e) {
      System.out.println("Erreur lors de la lecture de "+nom);
      try { f.close(); } catch(IOException e2) {}
    }

    // Tab is full, init variables
    nbvertex = (int)tab[3];
    nbfaces  = (int)tab[4];
    vertex = new double[3*nbvertex];
    double v[] = vertex;
    normals = new double[3*3*nbfaces];
    face   = new int[3*nbfaces];
    int fc[]= face;
    groupe = new int[nbfaces];
    int gpe[] = groupe;
    tmp_normals = new double[3*3*nbfaces];

    int comp_point = 0;
    int pos = 6;
    // Each vertex uses four numbers from p: it is stored as (tab[p], -tab[p+2], tab[p+1]), and
    // tab[p+3] is skipped.
    for (int i=0;i<nbvertex;i++) {
      v[comp_point++]=tab[pos++];
      v[comp_point++]=-tab[pos+1];
      v[comp_point++]=tab[pos];
      pos++; pos++; pos++;
    }

    comp_point = 0;
    // Each face uses seven numbers: three vertex indices followed by four skipped values.
    for (int i=0;i<nbfaces;i++) {
      gpe[i] = lissage[pos];
      fc[comp_point++]=(int)tab[pos++];
      fc[comp_point++]=(int)tab[pos++];
      fc[comp_point++]=(int)tab[pos++];
      pos++; pos++; pos++;
      pos++;
    }

    // Every vertex is referenced ref_face_nb times, ref_face_nb value are
    // stored into ref_face_nb array.
    ref_face_nb = new int[3*nbfaces];

    // Per-corner face lists, kept until they are flattened.
    int tmp[][] = new int[3*nbfaces][];
    int ref_face_nb[] = this.ref_face_nb;

    // The corner's own face is first, followed by each other face that has the vertex and shares a
    // smoothing bit; each face is added at most once.
    int ok[] = new int[nbfaces];   // temp array used to get actual
    // nb of ref for vertex

    if (pourc!=null) {
      pourc.stale(false);
      pourc.texte("Mapping : ");
    }

    // Every corner scans all faces, so this pass grows with the square of nbfaces.
    for (int i=0;i<nbfaces;i++) {
      if (pourc!=null)
        pourc.valeur(i*100/(nbfaces-1));
      for (int j=0;j<=2;j++) {
        // g=face, c=vertex
        int nb=0;               // nb of ref for this vertex
        ok[nb++] = i;
        for (int g=0;g<nbfaces;g++) {
          for (int c=0;c<=2;c++) {
            if (((groupe[g] & groupe[i]) != 0) && g != i
                && face[3*g+c]==face[3*i+j]) {
              ok[nb++] = g;
              // Stops the scan of this face so it is listed only once.
              c=999;
            }
          }
        }

        // At most nb_moyennes faces are kept for the average
        int nbm = Math.min(nb_moyennes, nb);
        int t[] = new int[nb];
        t[0] = ok[0];
        // Farthest-point selection: each step takes the candidate whose normal is farthest from
        // its nearest already chosen face, e.g. a face at distance 1.4 beats one at 0.1.
        for (int h=1;h<nbm;h++) {
          // Find a face as far as possible from all other
          double max = 0.0;
          int index = 0;
          for (int n=0;n<nb;n++) {
            double min = 9999999999999.0;
            // min starts far above the largest possible distance of 2, so the first finite
            // distance sets indmin to n.
            int indmin = 0;
            for (int k=0;k<h;k++) {
              double j1= dist(v,face[3*ok[n]],face[3*ok[n]+1],face[3*ok[n]+
                                                                   2],face[3*t[k]],face[3*t[k]+1],face[3*t[k]+2]);
              if (j1 < min) {
                indmin = n;
                min = j1;
              }
            }
            // Chosen faces are at distance 0 from themselves and are not picked again unless every
            // candidate is at 0; then index stays 0 and the corner's own face repeats.
            if (min > max) {
              max = min;
              index = indmin;
            }
          }
          t[h] = ok[index];
        }
        // Only the nbm selected entries are kept, because t was sized nb.
        int s[] = new int[nbm];
        for (int k=0;k<s.length;k++)
          s[k]=t[k];
        tmp[3*i+j] = s;
        ref_face_nb[3*i+j] = s.length;
      }
    }
    fc = null;

    // Number of moy computation.
    int nb = 0;
    for (int h=0;h<3*nbfaces;h++)
                             nb += ref_face_nb[h];
    int r[] = new int[nb];

    // Flatten the per-vertex face lists
    int pos_r = 0;
    for (int h=0;h<3*nbfaces;h++) {
      // Flattened in corner order, which is the order calculateNormals walks.
      System.arraycopy(tmp[h],0,r,pos_r,ref_face_nb[h]);
      pos_r += ref_face_nb[h];
    }
    facettes_a_prendre = r;

    update_values();
  }

  /**
   * Distance between the unit normals (v1-v0)×(v2-v0) of two triangles: 0 for the same
   * orientation, about 1.414 when perpendicular, 2 when opposite.
   */
  private double dist(double p[],int pos1,int pos2,int pos3,
                      int pos4,int pos5,int pos6) {
    int a;
    double x0,y0,z0, x1,y1,z1, x2,y2,z2;
    double n0,n1,n2;
    double m0,m1,m2;
    double v0,v1,v2;
    double w0,w1,w2;
    double p1,p2;

    // First triangle
    a=3*pos1;
    x0 = p[a++];
    y0 = p[a++];
    z0 = p[a];
    a=3*pos2;
    x1 = p[a++];
    y1 = p[a++];
    z1 = p[a];
    a=3*pos3;
    x2 = p[a++];
    y2 = p[a++];
    z2 = p[a];
    v0 = x1-x0; v1 = y1-y0; v2 = z1-z0;
    w0 = x2-x0; w1 = y2-y0; w2 = z2-z0;
    n0 = v1*w2-w1*v2;
    n1 = v2*w0-w2*v0;
    n2 = v0*w1-w0*v1;
    p1 = Math.sqrt(n0*n0+n1*n1+n2*n2);
    n0=n0/p1;
    n1=n1/p1;
    n2=n2/p1;

    // Second one
    a=3*pos4;
    x0 = p[a++];
    y0 = p[a++];
    z0 = p[a];
    a=3*pos5;
    x1 = p[a++];
    y1 = p[a++];
    z1 = p[a];
    a=3*pos6;
    x2 = p[a++];
    y2 = p[a++];
    z2 = p[a];
    v0 = x1-x0; v1 = y1-y0; v2 = z1-z0;
    w0 = x2-x0; w1 = y2-y0; w2 = z2-z0;
    m0 = v1*w2-w1*v2;
    m1 = v2*w0-w2*v0;
    m2 = v0*w1-w0*v1;
    p2 = Math.sqrt(m0*m0+m1*m1+m2*m2);
    // Difference between the two unit normals
    v0=m0/p2-n0;
    v1=m1/p2-n1;
    v2=m2/p2-n2;

    p1 = Math.sqrt(Math.abs(v0*v0+v1*v1+v2*v2));
    return p1;
  }

  public Mesh (Applet applet, String Nom, Pourc p) {
    this.pourc = p;
    depart(applet, Nom);
  }

  public Mesh (Applet applet, String Nom) {
    this.pourc = null;
    depart(applet, Nom);
  }

  /**
   * On failure it prints a message and returns, leaving the mesh arrays unassigned.
   */
  public void depart(Applet applet, String Nom) {
    this.nom = Nom;

    try {
      InputStream f=null;
      URL url=null;

      if (applet != null && applet instanceof Applet) {
        try {
          // If the applet cannot supply its base, the name is opened as a local file.
          url = applet.getDocumentBase();
        } catch(Exception e) {
          url = null;
        }
      }

      if (url==null) {
        f=new FileInputStream(new File(Nom));
      } else {
        f=new URL(url, Nom).openStream();
      }

      // init closes f itself.
      init(f);
    } catch (MalformedURLException ex) {
      System.out.println("exception="+ex);
      System.out.println("Erreur : le document 3D est inaccessible");
      return;
    } catch (IOException ex) {
      System.out.println("exception="+ex);
      System.out.println("Erreur : le document 3D est inaccessible");
      return;
    }
  }

  /**
   * Bounds are not recomputed afterwards; setSize uses only their differences, which a translation
   * leaves unchanged.
   */
  public void centerOn(double xx, double yy, double zz) {
    // Force centering
    int i=0;
    double v[] = vertex;

    for (int j=0;j<nbvertex;j++) {
      v[i++] -= xx;
      v[i++] -= yy;
      v[i++] -= zz;
    }
  }

  // Compute normals
  public void calculateNormals() {
    // Face normals come from ecran, not from vertex.
    double tmp_normals[] = this.tmp_normals;
    int ecran[] = this.ecran;
    int face[] = this.face;
    double normals[] = this.normals;
    int ref_face_nb[] = this.ref_face_nb;
    int nbfaces = this.nbfaces;
    int facettes_a_prendre[] = this.facettes_a_prendre;

    int a, b;
    int x0,y0,z0, x1,y1,z1, x2,y2,z2;
    int e0,e1,e2;
    double n0,n1,n2;
    double p;

    int b_face = tmp_normals.length;
    for (int i=0;i<b_face;i++)
      tmp_normals[i] = 0.0;

    // Compute normals of each faces
    int fac = 0;
    // The normal is the normalised cross product of the two edges from the first vertex; e.g.
    // edges (1,0,0) and (0,1,0) give (0,0,1).
    for (int i=0;i<nbfaces;i++) {
      // Triangle
      a=3*face[fac++];
      x0 = ecran[a++];
      y0 = ecran[a++];
      z0 = ecran[a];
      b=3*face[fac++];
      x1 = ecran[b++];
      y1 = ecran[b++];
      z1 = ecran[b];
      a=3*face[fac];
      x2 = ecran[a++];
      y2 = ecran[a++];
      z2 = ecran[a];
      e0 = x1-x0;
      e1 = y1-y0;
      e2 = z1-z0;
      x1 = x2-x0;
      y1 = y2-y0;
      z1 = z2-z0;
      n0 = e1*z1-y1*e2;
      n1 = e2*x1-z1*e0;
      n2 = e0*y1-x1*e1;
      p = Math.sqrt(n0*n0+n1*n1+n2*n2);
      // fac points at the third index here, so the normal is written backwards into 3i+2, 3i+1 and
      // 3i, and fac+=3 then moves on to the next face.
      tmp_normals[fac--] = n2/p;   // z
      tmp_normals[fac--] = n1/p;   // y
      tmp_normals[fac] = n0/p;     // x
      fac+=3;
    }
    // Fill all vertex of all faces

    // Average the normals of the referencing faces for each vertex
    int pos_face=0,pos_normal=0,pos_value=0;
    // pos_value simply advances through facettes_a_prendre because the corners are visited in the
    // order they were flattened.
    for (int i=0;i<3*nbfaces;i++) {
      int n = ref_face_nb[pos_face++];
      if (n>1) {
        int ite=3*facettes_a_prendre[pos_value++];
        double x=tmp_normals[ite++];
        double y=tmp_normals[ite++];
        double z=tmp_normals[ite];
        for (int h=1;h<n;h++) {
          ite=3*facettes_a_prendre[pos_value++];
          x+=tmp_normals[ite++];
          y+=tmp_normals[ite++];
          z+=tmp_normals[ite];
        }
        // The mean is not renormalised: (0,0,1) and (1,0,0) give (0.5,0,0.5), whose length is
        // about 0.71.
        normals[pos_normal++]=x/n;
        normals[pos_normal++]=y/n;
        normals[pos_normal++]=z/n;
      } else {
        int ite=3*facettes_a_prendre[pos_value++];
        normals[pos_normal++]=tmp_normals[ite++];
        normals[pos_normal++]=tmp_normals[ite++];
        normals[pos_normal++]=tmp_normals[ite];
      }
    }
  }

  // Set approximate size to obj
  public void setSize(double r) {
    // The largest extent becomes r: extents 2, 4 and 1 with r=10 give coef=min(5, 2.5, 10)=2.5.
    double coef = Math.min(Math.min(r/(xmax-xmin),r/
      (ymax - ymin)),r/(zmax - zmin));
    int i=0;
    double v[] = vertex;

    for (int j=0;j<nbvertex;j++) {
      v[i++] *= coef;
      v[i++] *= coef;
      v[i++] *= coef;
    }
  }

  /////////////////////////////////////////////////////////////
  // Internal
  /////////////////////////////////////////////////////////////

  // Compute max, min, mean
  void update_values() {
    int a;

    a = 0;
    // With no vertices these stay at the extremes, and every midpoint becomes 0.
    xmin = ymin = zmin = Double.MAX_VALUE;
    xmax = ymax = zmax = -Double.MAX_VALUE;
    for (int j=0;j<nbvertex;j++) {
      if (vertex[a] < xmin) xmin = vertex[a];
      if (vertex[a] > xmax) xmax = vertex[a];
      a++;
      if (vertex[a] < ymin) ymin = vertex[a];
      if (vertex[a] > ymax) ymax = vertex[a];
      a++;
      if (vertex[a] < zmin) zmin = vertex[a];
      if (vertex[a] > zmax) zmax = vertex[a];
      a++;
    }

    xmoy = (xmin+xmax)/2;
    ymoy = (ymin+ymax)/2;
    zmoy = (zmin+zmax)/2;
  }

  public String toString() {
    // Estimated size, e.g. 100 vertices and 50 faces give 2400+600 = 3000 bytes.
    return "3D MESH : " + (3*nbvertex) + " points, " + nbvertex +
    " vertices, " + nbfaces + 
    " faces =" + (3*nbvertex*4*2 + 3*nbfaces*4) + " bytes";
  }
}
