//*****************************************************************************
//*****
//*****         Pointeur de balayage selon l'algo. de Breshenam
//*****
//*****************************************************************************

class Breshenam_pointer
{
int x1,x2,y1,y2;
int lgdelta,shdelta;
/**
 * cycle is the error accumulator; lgstep is the x step and shstep the y step, each +1 or -1
 * whichever axis is major.
 */
int cycle,lgstep,shstep;
int dtotal1,temp,cas;
boolean fin;
int shstep_width,offset_fin,offset;
boolean themax;

public Breshenam_pointer() {}

public Breshenam_pointer(int xa1,int ya1,int xa2,int ya2,int width)
{
 param(xa1,ya1,xa2,ya2,width);
}

/**
 * Works in offsets of a row-major buffer of the given width, takes absolute deltas and step signs,
 * and makes the longer axis the major one: cas 1 steps x on every call, cas 2 steps y. The error
 * term starts at half the major delta.
 */
public void param(int xa1,int ya1,int xa2,int ya2,int width)
{
 x1=xa1; y1=ya1;
 x2=xa2; y2=ya2;
 offset=x1+width*y1;
 offset_fin=x2+width*y2;
 lgdelta=x2-x1;
 shdelta=y2-y1;
 if (lgdelta<0) { lgdelta=-lgdelta; lgstep=-1; }  else lgstep=1;
 if (shdelta<0) { shdelta=-shdelta; shstep=-1; }  else shstep=1;
 if (shdelta<lgdelta)
  {  cas=1;
     cycle=lgdelta>>1;
     fin=false;
  }
  else
  {  cas=2;
     cycle=shdelta>>1;
     fin=false;
  }
  shstep_width=shstep*width;
}

boolean encore()
 {
  if (fin) return false;
  else return true;
}

/**
 * Returns the current offset, then moves one pixel along the major axis and takes a minor step
 * when cycle exceeds the major delta. Example: (0,0) to (4,2) returns
 * (0,0),(1,0),(2,1),(3,1),(4,2), and only then does encore return false.
 */
int next()
{
   int offset_a_renvoyer;
   if (cas==1) 
    {
      offset_a_renvoyer=offset;
      if (x1==x2) fin=true;
      cycle+=shdelta;
      if (cycle>lgdelta) 
       {
        cycle-=lgdelta;
        offset+=shstep_width;
       }
      offset+=lgstep;
      x1+=lgstep;
    }
    else
    {
      offset_a_renvoyer=offset;
      if (y1==y2) fin=true;
      cycle+=lgdelta;
      if (cycle>shdelta)
       {
        cycle-=shdelta;
        offset+=lgstep;
       }
      offset+=shstep_width;
      y1+=shstep;
   }
  return offset_a_renvoyer;
}

}
