// Matrice 3D (rotation, echelle, translation) ; les angles sont en degres.
// Chaque operation s'applique apres la transformation deja contenue.
class Matrix3D {
  double xx, xy, xz, xo;
  double yx, yy, yz, yo;
  double zx, zy, zz, zo;

  Matrix3D () {
    unit ();
 }

  // matrice identite
  void unit () {
    xx=1; xy=0; xz=0; xo=0;
    yx=0; yy=1; yz=0; yo=0;
    zx=0; zy=0; zz=1; zo=0;
 }

  void scale (double f) {
    scale (f, f, f);
 }

  void scale (double xf, double yf, double zf) {
    xx*=xf; xy*=xf; xz*=xf; xo*=xf;
    yx*=yf; yy*=yf; yz*=yf; yo*=yf;
    zx*=zf; zy*=zf; zz*=zf; zo*=zf;
 }

  void translate (double x, double y, double z) {
    xo+=x;
    yo+=y;
    zo+=z;
 }

  // rotation autour de l'axe X : y vers z
  void xrot (double theta) {
    double c=Math.cos (Math.toRadians (theta)), s=Math.sin (Math.toRadians (theta));
    double nyx=yx * c - zx * s, nyy=yy * c - zy * s, nyz=yz * c - zz * s, nyo=yo * c - zo * s;
    zx=yx * s + zx * c; zy=yy * s + zy * c; zz=yz * s + zz * c; zo=yo * s + zo * c;
    yx=nyx; yy=nyy; yz=nyz; yo=nyo;
 }

  // rotation autour de l'axe Y : z vers x
  void yrot (double theta) {
    double c=Math.cos (Math.toRadians (theta)), s=Math.sin (Math.toRadians (theta));
    double nxx=xx * c + zx * s, nxy=xy * c + zy * s, nxz=xz * c + zz * s, nxo=xo * c + zo * s;
    zx=zx * c - xx * s; zy=zy * c - xy * s; zz=zz * c - xz * s; zo=zo * c - xo * s;
    xx=nxx; xy=nxy; xz=nxz; xo=nxo;
 }

  // this devient rhs * this : la transformation de rhs suit celle de this
  void mult (Matrix3D rhs) {
    double
      lxx=rhs.xx * xx + rhs.xy * yx + rhs.xz * zx,
      lxy=rhs.xx * xy + rhs.xy * yy + rhs.xz * zy,
      lxz=rhs.xx * xz + rhs.xy * yz + rhs.xz * zz,
      lxo=rhs.xx * xo + rhs.xy * yo + rhs.xz * zo + rhs.xo,
      lyx=rhs.yx * xx + rhs.yy * yx + rhs.yz * zx,
      lyy=rhs.yx * xy + rhs.yy * yy + rhs.yz * zy,
      lyz=rhs.yx * xz + rhs.yy * yz + rhs.yz * zz,
      lyo=rhs.yx * xo + rhs.yy * yo + rhs.yz * zo + rhs.yo,
      lzx=rhs.zx * xx + rhs.zy * yx + rhs.zz * zx,
      lzy=rhs.zx * xy + rhs.zy * yy + rhs.zz * zy,
      lzz=rhs.zx * xz + rhs.zy * yz + rhs.zz * zz,
      lzo=rhs.zx * xo + rhs.zy * yo + rhs.zz * zo + rhs.zo;
    xx=lxx; xy=lxy; xz=lxz; xo=lxo;
    yx=lyx; yy=lyy; yz=lyz; yo=lyo;
    zx=lzx; zy=lzy; zz=lzz; zo=lzo;
 }

  // nvert points (x,y,z) de v -> tv en virgule fixe (8 bits apres la virgule)
  void transform (double [] v, int [] tv, int nvert) {
    for (int i=0; i < 3 * nvert; i+=3) {
      double x=v [i], y=v [i + 1], z=v [i + 2];
      tv [i]=(int) ((x * xx + y * xy + z * xz + xo) * 256);
      tv [i + 1]=(int) ((x * yx + y * yy + z * yz + yo) * 256);
      tv [i + 2]=(int) ((x * zx + y * zy + z * zz + zo) * 256);
 }
 }
 }
