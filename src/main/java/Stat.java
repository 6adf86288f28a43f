/*
 * Opens one small AWT window, once per program, that redraws every two seconds with memory use, a
 * frame rate, the graphics mode flag and the threads of the root thread group. Rendering code is
 * expected to call image() once per frame: the first 20 calls are only warm-up, then timing starts
 * and frames are counted, and paint divides that count by the elapsed time. The counters shared by
 * image(), paint() and rapide() are static, so the figures are global to the program.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

class Stat extends Frame implements Runnable 
{
static boolean deja = false;

static boolean first = true;
static long v1;
static int fr;
static final int nb_frames_avant_comptage=20;
    int nb;

static final int temps_sleep = 2000;

    Thread tab[] = new Thread[50];

static boolean rapide = false;
static void rapide(boolean j)
{
    rapide = j;
}

Stat(String titre)
{

    super(titre);
}

static void go()
{
    // deja makes any later call return without opening a second window.
    if(deja) return;
    deja=true;
    Stat s = new Stat("System stats");
    s.go2();
}


void go2()
{
    resize(140,250);
    show();
    System.out.println(getGraphics().getClass());
    new Thread(this).start();
}

public void run()
{
    Thread.currentThread().setName("Statistic");
    while( true )
    {
        // The thread calls paint itself on the window's current Graphics instead of going through
        // repaint.
        paint(getGraphics());
        idleps.sleep(temps_sleep);
    }
}

static void image()
{
    System.out.print("o");
    if(first)
    {
        fr++;
        // Timing starts only after 20 warm-up frames, and fr is reset so it counts frames since
        // v1.
        if(fr==nb_frames_avant_comptage)
        {
            first=false;
            v1=System.currentTimeMillis();
            fr = 0;
        }
    }else{
    
        fr++;        
    }
}



public void paint(Graphics g1)
{
    Dimension d = size();
    Image im = createImage(d.width,d.height);
    Graphics g = im.getGraphics();
    String s;

    g.setPaintMode();

    Runtime r = Runtime.getRuntime();
    s = ("Mem used  : " + (r.totalMemory() - r.freeMemory()));
    g.drawString(s,5,35);
    s = ("Mem total : " + r.totalMemory());
    g.drawString(s,5,35+20);

    long v2 = System.currentTimeMillis();

    s = null;
    if(!first)
    {
        // Frames per second is 1000 divided by milliseconds per frame: 30 frames over 1500 ms
        // gives 1000/50 = 20.
        int fs = (int)(1000/((double)(v2-v1)/(double)fr));
        s=String.valueOf(fs);
    }else s = "???";
    nb++;
    if(nb==0)
    {
        nb=0;
        fr=15;
        first=true;
    }
    
    
    g.drawString("fps       : "+s,5,35+2*20);

    s = null;
    if(rapide) s = "FAST";
    else         s = "COMPATIBLE";
    
    g.drawString("graphique : "+s,5,35+3*20);
    
    
    ThreadGroup th_gp = Thread.currentThread().getThreadGroup();

    while(th_gp.getParent() != null){
        th_gp = th_gp.getParent();
    }
    
    // enumerate fills at most tab.length (50) slots, so n is never above 50.
    int n = th_gp.enumerate(tab,true);
    g.drawString("Threads   : "+n,5,35+4*20);

    s = null;
    for(int i=0;i<n;i++)
    {
        s="?";
        if(tab[i].getPriority()==Thread.MIN_PRIORITY)s="min";
        if(tab[i].getPriority()==Thread.MAX_PRIORITY)s="max";
        if(tab[i].getPriority()==Thread.NORM_PRIORITY)s="norm";
        g.drawString(""+tab[i].getName()+" pri="+tab[i].getPriority()+" ("+s+")",5,35+4*20+15*(i+1));
    }

    
    // The panel is drawn into im first, then copied to the window in one drawImage call.
    g1.drawImage(im,0,0,null);
}

}
