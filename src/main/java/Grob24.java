/*
 * Holds a 24-bit RGB image as an int array in row-major order. It is both an ImageConsumer, which
 * loads pixels from a file image, and an ImageProducer, which hands its array to AWT for display.
 * Loading runs the source producer on a second thread and synchronises through Semaphore objects
 * with imageComplete. Text, Bresenham lines, smoothing, averaging, sub-images and resizing all
 * write straight into data. draw probes once for the sun ImageRepresentation path and otherwise
 * draws through a normal Image.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.net.URL;
import java.util.Hashtable;

import sun.awt.image.ImageRepresentation;

//*****************************************************************************
//*****
//*****         Classe de pixels 24 bits
//*****
//*****************************************************************************

class Grob24 extends Grob
 implements ImageConsumer,ImageProducer,Runnable
{
boolean rapide=false;
/**
 * pas_teste is true until the first draw; rapide then records whether an ImageRepresentation could
 * be built.
 */
boolean pas_teste=true;
static Applet applet=null;
ImageRepresentation repr;
Color ma_couleur=new Color(0,0,0);
/**
 * Shared 256-glyph font, built on the first drawString and reused by every instance.
 */
static Grob24[] police=null;
/**
 * A font pixel is copied only when all three channels exceed this value, so the near-black
 * background of glyphs is left out.
 */
static final int seuil_noir=0x0003;

int[] data;
static final int bloc=1024;
/**
 * The single consumer set by addConsumer; getImage2 pushes data to it again.
 */
ImageConsumer the_cons;
boolean erreur,termine;
Semaphore sem1,sem2,product_fini,ok_normal;
Toolkit toolkit;
/**
 * imageComplete only takes part in the semaphore handshake while this is true.
 */
boolean en_cours; 
static final boolean debug=false;
ImageProducer producteur;
Breshenam_pointer bres=new Breshenam_pointer();
Image the_img;
ColorModel modele;

/**
 * Body of the loader thread: the file image's producer pushes pixels into this object through
 * setDimensions, setPixels and imageComplete.
 */
public void run()
{
  producteur.startProduction(this);
}

/**
 * Red, green and blue sit in bits 16-23, 8-15 and 0-7; every constructor here calls this.
 */
void init()
{
modele=new DirectColorModel(24,0xFF0000,0x00FF00,0x0000FF);
toolkit=Toolkit.getDefaultToolkit();
}

public Grob24(int w,int h)
  {
  super(w,h);
  width=w;
  height=h;
  // Pixel (x,y) is at x+y*width.
  data=new int[w*h];
  init();
  }

// Draws text with the bitmap font loaded from storm.jpg (16x16 characters)
public void drawString(String chaine,int xa,int ya)
{
 Grob24 cara,tab[]=police; int x,y,xb,w;
 if (tab==null)
 {
  System.out.println("**********");
  cara=new Grob24(applet,"storm.jpg");
  System.out.println("**********");
  // The font image is a 16 by 16 grid of equal cells; character c uses column c&0xF and row c>>4,
  // so 'A' (65) is column 1, row 4.
  int size_w=cara.width>>4,size_h=cara.height>>4,i;
  police=tab=new Grob24[256];
  for (i=0;i<256;i++)
  {
  System.out.println(i);
  tab[i]=cara.sub((i&0xF)*size_w,(i>>4)*size_h,
                  (i&0xF)*size_w+size_w-1,(i>>4)*size_h+size_h-1);
  }
 }
 // Glyph height is taken from glyph 0 and used for every character.
 cara=tab[0];
 x=cara.width;
 y=cara.height;
 int[] d=data;
 w=width;
 for (int c=0;c<chaine.length();c++)
  {
   // Only the low 8 bits of each char are kept, so the code always indexes the 256-entry table.
   int car=((byte)chaine.charAt(c))&255;
   cara=tab[car];
   xb=cara.width;
   int[] d2=cara.data;
   for (int yy=0;yy<y;yy++)
    {
    for (int xx=0;xx<xb;xx++)
     {
      int de=d2[xx+yy*xb];
      if ((de&255)>seuil_noir && ((de>>8)&255)>seuil_noir && ((de>>16)&255)>seuil_noir)
       d[xx+xa+(yy+ya)*w]=de;
     }
    }
   // Glyphs are placed left to right by their own widths with no clipping, so the text must fit
   // inside the image.
   xa+=xb;
  }
}

//**********************************************************************

public Grob24 sub(int x1,int y1,int x2,int y2)
  {
  // Corners are put in order and clipped to the image, so (5,5,2,2) copies x and y 2..5 into a 4
  // by 4 image.
  if (x1>x2) { int t=x1; x1=x2; x2=t; }
  if (y1>y2) { int t=y1; y1=y2; y2=t; }
  if (x1<0) x1=0;
  if (x2>width-1) x2=width-1;
  if (y1<0) y1=0;
  if (y2>height-1) y2=height-1;
  int w=x2-x1+1,h=y2-y1+1;
  Grob24 dst=new Grob24(w,h);
  // One copy per row, from stride width into the new image's stride w.
  for (int i=y1;i<=y2;i++) System.arraycopy(data,x1+i*width,dst.data,w*(i-y1),w);
  return dst;
  }

/**
 * Copies this whole image into dst with its top-left at (dx,dy), one row at a time; the caller
 * must keep it within dst's bounds.
 */
public void put_into(Grob24 dst,int dx,int dy)
{
for (int i=dy;i<dy+height;i++)
  {
   System.arraycopy(data,width*(i-dy),dst.data,dx+dst.width*i,width);
  }
}

//**********************************************************************

public Grob24(Applet applet,String file)
 {
  super(applet,file);
  // The static applet is what drawString later uses to load the font image.
  this.applet=applet;
  Image i;
  erreur=true;
  URL url;
  // Up to three attempts; erreur is cleared before each load and set again when imageComplete
  // reports IMAGEERROR.
  int essais=3;
  while(erreur && essais-->0)
   {
    url=null;
    // The file is resolved against the document base when an applet provides one; otherwise the
    // name goes to the default toolkit.
    if (applet!=null && applet instanceof Applet)
    try { url=applet.getDocumentBase(); } catch (Exception p) { url=null; };
    if (url==null)
    {
    System.out.print("prends img : "+file);
    i=Toolkit.getDefaultToolkit().getImage(file);
    }
    else i=applet.getImage(url,file);
    producteur=i.getSource();
    erreur=false;
    sem1=new Semaphore();
    sem2=new Semaphore();
    ok_normal=new Semaphore();
    en_cours=true;
    // load the pixels through run() in a separate thread
    Thread p=new Thread(this);
    p.start();
    // sem2 releases imageComplete, and sem1 waits until it has stored the status.
    sem2.V();
    sem1.P();
    // The loader thread is stopped while imageComplete still holds on ok_normal; en_cours is
    // cleared before ok_normal is released.
    p.stop();
    en_cours=false;
    ok_normal.V();
    producteur.removeConsumer(this);
    i.flush();
   }
  init();
 }
 
 /**
  * Same handshake on a blank 10 by 10 image created by the applet, repeated until no error; width,
  * height and data come from setDimensions.
  */
 public Grob24(Applet applet)
 {
 super(applet);
 Image i;
 ImageProducer prod;
 en_cours=true;
 erreur=true;
 while(erreur)
  {
   i=applet.createImage(10,10);
    prod=i.getSource();
    erreur=false;
    sem1=new Semaphore();
    sem2=new Semaphore();
    ok_normal=new Semaphore();
    producteur=prod;
    Thread p=new Thread(this);
    p.start();
    sem2.V();
    sem1.P();
    p.stop();
    prod.removeConsumer(this);
  }
 init();
 en_cours=false;
 }
 
//**********************************************************************

public void setSize(int zw,int zh)
{
int[] tab=new int[zw*zh];
int wi;
int n=0;
for(int y=0;y<zh;y++) for (int x=0;x<zw;x++) 
  {
   // Nearest-neighbour sampling with integer division: halving 4 by 4 to 2 by 2 reads source rows
   // and columns 0 and 2.
   wi=x*width/zw+width*(y*height/zh);
   tab[n++]=data[wi];
  }
width=zw;
height=zh;
data=tab;
 tab=null;
}

//*******************************************************************************
  
public void blank(int coul)
{
int[] a=data;
int fin=a.length;
int i;
for (i=0;i<fin;i++) a[i]=coul;
}

//*******************************************************************************
public void moyenne(Grob24 g1)
  {
  int j,j2,k;
  int[] a1=data;
  int[] a2=g1.data;
  int lg=a1.length;
  for (k=0;k<lg;k++)
    {
    j=a1[k];
    j2=a2[k];
    // In-place per-channel average with g1 for the three low bytes. Clearing each channel's lowest
    // bit first stops a sum from carrying into the next channel; red 0x03 and 0x05 give
    // (0x02+0x04)>>1=0x03. g1 needs at least as many pixels as this image.
    a1[k]=((j & ~0x010101) + (j2 & ~0x010101))>>1;
    }
  }

//**********************************************************************

Image getImage2()
  {
   // The first call creates an Image from this producer, and addConsumer records its consumer;
   // later calls push the current data to it and return the same Image.
   if (the_cons==null) {
                       the_img=Toolkit.getDefaultToolkit().createImage(this);
                       return the_img;
                       }
startProduction(the_cons);
  return the_img;
  }

//**********************************************************************

Image getImage3()
{
Image img;
// Builds a fresh Image over data on each call.
img=createImage(new MemoryImageSource(width,height,modele,data,0,width));
toolkit.prepareImage(img,width,height,null);
return img;
}

//**********************************************************************

void draw(Graphics g)
  {
   draw(g,0,0,width,height);
  }
  
void draw(Graphics g,int x,int y)
  {
   draw(g,x,y,width,height);
  }

// Uses ImageRepresentation directly when available, otherwise a regular Image
void draw(Graphics g,int x,int y,int w,int h)
  {
  // Only the first call probes: building an ImageRepresentation over getImage() either throws
  // IllegalAccessError or enables the fast path, and the outcome goes to Stat.rapide.
  if (pas_teste)
    {
    System.out.println("testing...");
    rapide=true;
    try { repr=new ImageRepresentation((sun.awt.image.Image)(Object)getImage(),width,height,24); }
    catch (IllegalAccessError e) { rapide=false; }
    if (repr==null) rapide=false;
    Stat.rapide(rapide);
    System.out.println("test OK");
    }
  if (rapide)
    {
    // On the first call the representation was just built from current pixels, so they are pushed
    // only on later calls.
    if (!pas_teste) repr.setPixels(0,0,width,height,modele,data,0,width);
    if (width==w && height==h) repr.drawImage(g,x,y,ma_couleur,null);
    else repr.drawStretchImage(g,x,y,w,h,0,0,width-1,height-1,ma_couleur,null);
    Stat.image();
    }
  else
    {
    // Fallback path: the producer image is redrawn, stretched only when w or h differ, and flushed
    // afterwards.
    Image img=getImage();
    if (width==w && height==h) g.drawImage(img,x,y,null);
    else g.drawImage(img,x,y,w,h,null);
    img.flush();
    }
  pas_teste=false;
  }
  
//**********************************************************************

Image getImage()
{
// The Image is created once from this producer and reused; prepareImage runs on every call.
if (the_img==null)
{
the_img=createImage(this);
}
toolkit.prepareImage(the_img,width,height,null);
Stat.image();
return the_img;
  }

//**********************************************************************

Image getImage_12()
{
return null;
}

public void int_putpixel(int x,int y,int coul)
{ 
// No bounds check: an x past the row width lands on a neighbouring row.
int offset=x+width*y;
data[offset]=coul;
}

public int int_getpixel(int x,int y)
{ return data[x+width*y]; }

public void line(int x1,int y1,int x2,int y2,int coul)
  {
    // Plots every pixel from (x1,y1) to (x2,y2), both ends included; both ends must lie inside the
    // image.
    bres.param(x1,y1,x2,y2,width);
  while (bres.encore())
    {
    data[bres.next()]=coul;
    }
  }
  
// Each pixel becomes the average of 6 of its neighbours
public void soften()
  {
  // Runs from (1,1) to the second-last pixel of row height-2. The six are left, right and the four
  // diagonals, not the pixels directly above or below; updating in place means the left and upper
  // ones are already softened. Alpha is forced to 255.
  int lon=(height-2)*width+width-1;
  for (int i=1+width;i<lon;i++)
    {
    data[i]=(( ((data[i-1]) &255)+
               ((data[i+1]) &255)+
               ((data[i-1-width]) &255)+
               ((data[i-1+width]) &255)+
               ((data[i+1-width]) &255)+
               ((data[i+1+width]) &255)
                     ) /6) |
            (( (((data[i-1]>>8) &255)+
                ((data[i+1]>>8) &255)+
                ((data[i-1-width]>>8) &255)+
                ((data[i-1+width]>>8) &255)+
                ((data[i+1-width]>>8) &255)+
                ((data[i+1+width]>>8) &255))
                 /6)<<8) |
            (( (((data[i-1]>>16) &255)+
                ((data[i+1]>>16) &255)+
                ((data[i-1-width]>>16) &255)+
                ((data[i-1+width]>>16) &255)+
                ((data[i+1-width]>>16) &255)+
                ((data[i+1+width]>>16) &255)
                 ) /6)<<16) | (255<<24);
    }
 }
 
public void soften(Grob24 g,int coul)
  {
  int lon=(height-2)*width+width-1;
  for (int i=1+width;i<lon;i++)
    {
    // Same filter, applied only where g's pixel is at least coul as a signed int, so pixels with
    // the top bit set compare as negative.
    if (g.data[i]>=coul)
    data[i]=(( ((data[i-1]) &255)+
               ((data[i+1]) &255)+
               ((data[i-1-width]) &255)+
               ((data[i-1+width]) &255)+
               ((data[i+1-width]) &255)+
               ((data[i+1+width]) &255)
                     ) /6) |
            (( (((data[i-1]>>8) &255)+
                ((data[i+1]>>8) &255)+
                ((data[i-1-width]>>8) &255)+
                ((data[i-1+width]>>8) &255)+
                ((data[i+1-width]>>8) &255)+
                ((data[i+1+width]>>8) &255))
                 /6)<<8) |
            (( (((data[i-1]>>16) &255)+
                ((data[i+1]>>16) &255)+
                ((data[i-1-width]>>16) &255)+
                ((data[i-1+width]>>16) &255)+
                ((data[i+1-width]>>16) &255)+
                ((data[i+1+width]>>16) &255)
                 ) /6)<<16) | (255<<24);
    }
 }

  /**
   * Loading callback: adopts the producer's size and allocates a fresh data array, replacing the
   * previous pixels.
   */
  public void setDimensions(int width,int height)
  {
  this.width=width;
  this.height=height;
  data=new int[width*height];
  }

/**
 * Byte deliveries are ignored; only int pixels are stored.
 */
public void setPixels(int x,int y,int w,int h,ColorModel no,byte[] grb,int pos,int sc)
  {
  }

public void setPixels(int x,int y,int w,int h,ColorModel no,int[] grb,int pos,int sc)
  {
  // Source row j starts at pos+(j-y)*sc; the colour model argument is not applied and the top byte
  // is forced to 0xFF.
  for (int j=y;j<y+h;j++) for (int i=x;i<x+w;i++) { data[i+j*width]=grb[pos+i-x+(j-y)*sc]|0xFF000000; }
  }
  
public void imageComplete(int status)
{
// While loading, waits on sem2, records whether the status is IMAGEERROR, releases sem1, then
// waits on ok_normal.
if (en_cours)
  {
  sem2.P();
  if (status==IMAGEERROR) erreur=true;
  else erreur=false;
  sem1.V();
  ok_normal.P();
  }
}

public void setProperties(Hashtable et)
  {
  }

  public void setColorModel(ColorModel no)
  {
  }

  public void setHints(int hint)
  {
  }

  public void addConsumer(ImageConsumer u)
  {
  // Keeps only the latest consumer and sends it the whole image at once.
  the_cons=u;
  startProduction(u);
  }

  public boolean isConsumer(ImageConsumer u)
  {
  if (the_cons!=u) return false;
  else return true;
  }

  public void removeConsumer(ImageConsumer u)
  {
  // Clears the consumer whichever one is passed.
  the_cons=null;
  }

  public void startProduction(ImageConsumer u)
  {
    // One full-frame delivery whose hints promise complete top-down scanlines in a single pass,
    // ended by SINGLEFRAMEDONE.
    u.setDimensions(width,height);
    u.setColorModel(modele);
    u.setHints(TOPDOWNLEFTRIGHT|COMPLETESCANLINES|SINGLEPASS);
    u.setPixels(0,0,width,height,modele,data,0,width);
    u.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
  }

  public void requestTopDownLeftRightResend(ImageConsumer u)
  {
  startProduction(u);
  }

  protected void finalize() throws Throwable
  {
  super.finalize();
  }
}
