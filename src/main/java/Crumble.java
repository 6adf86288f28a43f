/*
 * Produces a crumbling effect on a w by h pixel buffer. Each column has a drop distance that grows
 * at random, faster as proba falls, and is smoothed against its neighbours. go copies each source
 * column down by that distance into data. The Random has a fixed seed, so the pattern is the same
 * on every run.
 */
import java.util.Random;

class Crumble {
int[] tab;
int[] data;
int n,w,h;
double proba;
double[] p;
boolean fin=false;

Random tirage=new Random(0xCAFE);

Crumble(int n_,int w_,int h_)
 {
  n=n_;
  w=w_;
  h=h_;
  proba=0.6;
  tab=new int[w];
  for (int i=0;i<w;i++) tab[i]=0;
  data=new int[w*h];
  p=new double[w];
  // Per-column bias in [0,0.5), smoothed twice so neighbouring columns crumble at similar rates.
  for (int i=0;i<w;i++) p[i]=tirage.nextFloat()*0.5;
  for (int i=1;i<w-1;i++) p[i]=(p[i-1]+p[i+1])/2;
  for (int i=1;i<w-1;i++) p[i]=(p[i-1]+p[i+1])/2;
 }

int[] go(int[] source,int n_gen)
{
int i,j,k;
int[] dst=data;
 for (i=0;i<n_gen;i++)
  {
   // still waiting: image returned unchanged
   if (--n>0) return source;
   proba-=0.007;
   // Pixels that no column lands on stay -1.
   for (j=0;j<w*h;j++) dst[j]=-1;
   for (j=0;j<w;j++)
    {double hasard=tirage.nextFloat();
     if (hasard>proba+p[j])
      {tab[j]+=2+4*(1-proba);
      }
    }
   // smooth the column drops
   if (n%1==0)
   for (j=1;j<w-1;j++)
    {
     tab[j]=(tab[j-1]+tab[j]*5+tab[j+1])/7;
    }
  } //end for
fin=true;
// shift each column down by its drop
for (k=0;k<w;k++)
{
int k1=k+w*tab[k],k2=k;
int k3=h-tab[k];
// fin stays true only when every column has dropped past the full height h.
if (tab[k]<=h) fin=false;
for (j=0;j<k3;j++)
{
dst[k1]=source[k2];
k1+=w;
k2+=w;
}
}

return dst;
}
}
