/*
 * Animates two greyscale JPEG images as colour-cycling light: each loop maps every pixel's grey
 * value through one of two 512-entry palettes, each shifted by its own counter, and adds the two
 * results into img. One worker thread launched by start() does all loading and pixel work. A mouse
 * click raises numero and sets change, and the loop then reloads images numero and numero+1 from
 * graphics/ before the next frame.
 */
import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;

public class lum_disco extends Applet implements Runnable
{
    Grob24 img = new Grob24(320,200);
    int iwidth,iheight;

    // palettes
    int tab[] = {0,0,0,  0,0,0,  60,255,0,  0,0,0,  0,0,0,  255,255,0};
    int tab2[] = {0,0,0, 255,120,0, 0,0,0, 0,0,0, 0,0,0, 99,0,255, 0,0,0};
    int pal1[],pal2[];

    // images
    Grob24 img1,img_s,img2;

    boolean ok = false;
    boolean deja_start = false;

    int numero;
    
    public void init()
    {
    }

    public void start()
    {
        if(!deja_start)new Thread(this).start();
        deja_start = true;
    }

    public void run()
    {
        pal1 = palette(tab);
        pal2 = palette(tab2);

        numero = 1;
        change = true;

        int i1=0,i2=0;

        getGraphics();

        while(true)
        {
            // Keeping both offsets in 0..255 means a grey value (0..255) plus an offset stays
            // below 512, the palette length.
            i1 &= 0xff;
            i2 &= 0xff;

            if(change)
            {       
                img1 = new Grob24(this,"graphics/lum"+numero+".jpg");
                iwidth = img1.width;
                iheight = img1.height;
                int tab1[] = img1.data;
                int c=0;
                int l = tab1.length;
                // Keeping only the low byte turns each pixel into a 0..255 palette index.
                while(c < l) { tab1[c] &= 0xff;  ++c; }  // b/w

                img_s = new Grob24(this,"graphics/lum"+(numero+1)+".jpg");
                int tabs[] = img_s.data;
                c=0;l = tabs.length;
                while(c < l) { tabs[c] &= 0xff;  ++c; }  // b/w            

                img2 = new Grob24(img1.width,img1.height);
                change = false;
            }
            int tab1[] = img1.data;

            idleps.yield();

            int tabs[] = img_s.data;
            int tab2[] = img2.data;
            int c = tab1.length;
            while(c-- > 0)
            {
                tab2[c] = pal1[tab1[c]+i1] + pal2[tabs[c]+i2];
            }

            idleps.yield();

            img = img2;


            
            i1+=10;
            i2+=13;

           
            
        }        
    }

    public void stop(){}


    boolean flashy = false;

    int[] palette(int tab_r[])
    {
        int ret[] = new int[512];
        int v = 0;

        // l2 is the number of RGB key colours; entry i blends key c with the next key c2, wrapping
        // back to key 0.
        int l2 = tab_r.length/3;

        for(int i=0;i<=255;i++)
        {
            System.out.print("/");
            int c = (i*l2/256)%l2;
            int c2 = ((i*l2/256)+1)%l2;

            double dd = (i*l2/256.0);
            // dd2 weights key c and dd3 key c2: with 6 keys and i=100, dd=2.34375, so c=2, c2=3,
            // dd2=168 and dd3=87; red becomes (60*168)>>8=39 and green (255*168)>>8=167.
            int dd2 = 255-(int)(255.0*(dd-Math.floor(dd)));

            
            int dd3 = 255-dd2;

            int c_0 = c*3;
            int r1 = tab_r[c_0++];
            int g1 = tab_r[c_0++];
            int b1 = tab_r[c_0];

            int c2_0 = c2*3;
            int r2 = tab_r[c2_0++];
            int g2 = tab_r[c2_0++];
            int b2 = tab_r[c2_0];

            int rn = (r1*dd2+r2*dd3)>>8;
            int gn = (g1*dd2+g2*dd3)>>8;
            int bn = (b1*dd2+b2*dd3)>>8;

            // When flashy is set, alternate bands of 10 entries are black.
            if(flashy)
            if(((i/10)%2)==0)  // flashyboy
            {rn=gn=bn=0;}

            int cl = 0xff000000 | rn<<16 | gn<<8 | bn;
            
            // Clearing the lowest bit of each colour byte stops the shift moving it into the byte
            // below; halving keeps green and blue of a pal1 plus pal2 sum at most 254.
            ret[v++] = (cl&~0x10101)>>1;
        }

        // The second half repeats the first, so indexes 256..511 wrap back to the start of the
        // cycle.
        for(int i=256;i<=511;i++)
        {
            ret[i] = ret[i-256];
        }

        return ret;
        
    }

     public void update(Graphics g)
    {
        paint(g);
    }

    boolean change = false;

        public boolean handleEvent(Event e){

        boolean retour = super.handleEvent(e);

        if(e.id == Event.MOUSE_DOWN)
        {
            numero ++;
            change = true;
        }
        
        return retour;
    }
    
}
