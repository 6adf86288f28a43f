// Angle from vector (x1,y1) to vector (x2,y2), in [0,2*pi]
class Angle 
{
/**
 * Approximate value of pi, used here in place of Math.PI.
 */
static final double pi=3.14159265357;

static double angle(double x1,double y1,double x2,double y2)
  {
  double x=x1,y=y1;
  double a1,a2;
  // atan only covers (-pi/2,pi/2); adding pi for negative x and 2*pi for negative results gives a
  // direction in [0,2*pi), e.g. (1,0) gives 0.
  if (Math.abs(x)>0.00001) {a1=Math.atan(y/x); if (x1<0) a1+=pi; if (a1<0) a1+=2*pi;}
  else {a1=pi/2; if (y1<0) a1+=pi;}
  x=x2; y=y2;
  if (Math.abs(x)>0.001) {a2=Math.atan(y/x); if (x2<0) a2+=pi; if (a2<0) a2+=2*pi;}
  else {a2=pi/2; if (y2<0) a2+=pi;}
  // The difference is wrapped into [0,2*pi], so (1,0) to (0,1) gives pi/2 and (0,1) to (1,0) gives
  // 3*pi/2.
  double a=a2-a1;
  if (a<0) a+=2*pi;
  if (a>2*pi) a-=2*pi;
  return a;
  }
}
