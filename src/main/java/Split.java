/**
 * Builds frames in which alternate pixel rows of an image slide apart over a background, either
 * fond or opaque black. Each go call subtracts t from the countdown n, and while n stays
 * non-negative it returns the input array itself. After that, even rows shift left and odd rows
 * right by c, which grows by 3*t per call. Once c reaches w, fin is set and only the background is
 * returned.
 */
class Split {
  int n;
  int w,h;
  int tab[];

  int data[];

  double proba = 0.6;

  double p[];

  int c;
  boolean fin = false;

  int fond[];

  Split(int n_, int w_, int h_) {
    this.n=n_;
    this.w=w_;
    this.h=h_;
    this.data=new int[w*h];
    c=0;
  }

  void set_fond(int fond[]) {
    this.fond = fond;
  }

  int[] go(int tab[], int t) {
    int s[] = this.data;

    if (fond==null) {
      for (int i=0;i<tab.length;i++)
        s[i] = 0xff000000;
    } else {
      System.arraycopy(fond,0,s,0,s.length);
    }

    n-=t;
    if (n < 0) {
      int j = w-c;
      if (j <= 0)
        fin=true;
      if (j>0) {
        for (int l=0;l<h;l++) {
          if (l%2==0)
            System.arraycopy(tab,c+l
                             *w,s,l*w,
                             j);
          else
            System.arraycopy(tab,
                             l*w,s,c+l*w,
                             j);
        }
        c+=3*t;
      }
    } else {
      s = tab;
    }

    return s;
  }
}
