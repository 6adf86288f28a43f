/**
 * Static helpers: sleep pauses the caller d milliseconds, printing a message instead of throwing
 * when interrupted; yield calls Thread.yield.
 */
class idleps
{
    static void sleep(int d)
    {
        try{ Thread.sleep(d); }catch(InterruptedException e){System.out.println("Erreur, thread interrompu");}
    }

    static void yield()
    {
        Thread.yield();
    }
        
    private int cc;

    private int tab[] = new int[2];
    private int dif[] = new int[2];
    private int sl;
    private Object sync = new Object();
}
