// Where the z value is above the threshold, copy src_z if it equals z_val, else src
class Effet_si_z
{
static void go(int[] dst,int[] src,int[] z,int seuil,int[] src_z,int z_val)
  {
  int lg=dst.length,i,val_z;
  for (i=0;i<lg;i++)
    {
    val_z=z[i];
    if (val_z>seuil)
      {
      if (val_z==z_val) dst[i]=src_z[i];
      else dst[i]=src[i];
      }
    }
  }
}
