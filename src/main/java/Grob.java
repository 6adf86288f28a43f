/*
 * Canvas base type for pixel images that stores size, position and a normal flag. Its drawing and
 * pixel methods do nothing or return 0 or null here, and Grob24 overrides several of them.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Image;

class Grob extends Canvas
{
int width,height,x,y;
boolean normal;

public Grob() {}

public Grob(Applet applet)
 {
  normal=true;
 }
 
public Grob(int x,int y)
 {
  normal=true;
 }
 
public void put_into(Grob destination,int dx,int dy) {}

public Grob(Applet applet,String file,boolean transparence)
 {
 // normal takes the transparence argument; the other constructors set it to true.
 normal=transparence;
 }
 
public Grob(Applet applet,String file)
 {
  this(applet,file,true);
 } 

public void blank(byte c) { }
 
Image getImage() { return null; }
public void byte_putpixel(int x,int y,byte c) { }
public void int_putpixel(int x,int y,int c) { }
public byte byte_getpixel(int x,int y) { return 0; }
public int int_getpixel(int x,int y) { return 0; }
public void line(int x1,int y1,int x2,int y2,byte c) { }

}
