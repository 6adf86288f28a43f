// Tampon circulaire.
class Tampon_circulaire
{
    /**
     * Stored bytes run from lecture (next read) to ecriture (next write), wrapping at taille;
     * dedans counts them, so free space is taille - dedans.
     */
    private byte data[];
    private int taille;
    private int lecture;
    private int ecriture;
    private int dedans;
    private boolean plein;
    private boolean vide;

    /**
     * Free space a blocked writer is waiting for; 999999 when none waits, so read only calls
     * notifyAll once that much space is free.
     */
    int ce_que_j_attends=999999;
    
    public Tampon_circulaire(int taille)
    {
        this.taille = taille;
        data = new byte[taille];
        lecture = 0;
        ecriture = 0;
        dedans = 0;
        plein = false;
    }

    boolean plein()
    {
        return plein;
    }

    boolean vide()
    {
        return vide;
    }

    int available()
    {
        return dedans;
    }
    
    public synchronized void write(byte d[],int offset,int len) 
    {
        int l = len;

        ce_que_j_attends = l;
        // len must be at most taille, since free space can never exceed taille.
        while(taille-dedans < l)
        {

            plein = true;    
            try{ synchronized(this){wait();} }catch(Exception e){}

        }
        ce_que_j_attends=999999;
        plein = false;             
                

        // The copy splits at the array end: with taille 10, ecriture 8 and len 5, two bytes go to
        // 8..9, three go to 0..2, and ecriture becomes 3.
        int l2 = Math.min(l,taille - ecriture);
        System.arraycopy(d,offset,data,ecriture,l2);

        int l3 = l-l2;

        if(l3>0)
        {
            System.arraycopy(d,offset+l2,data,0,l3);
        }
        ecriture += (l2+l3);
        if(ecriture >= taille) ecriture -= taille;

        dedans += (l2+l3);

        synchronized(this){notifyAll();}
        
    }
    
    public synchronized void read(byte d[],int offset,int len)
    {
        int l = len;

        // Waits until len bytes are stored; the notifyAll at the end of write wakes it.
        while(dedans<l)
        {
            vide = true;
            try{ synchronized(this){wait();} }catch(Exception e){}
        }
        vide = false;
        
        int l2 = Math.min(l,taille-lecture);
        System.arraycopy(data,lecture,d,offset,l2);  // copie la fin
        int l3 = l-l2;  // taille restante (au debut)
        if(l3>0)
        {
            System.arraycopy(data,0,d,offset+l2,l3);  // copie le debut
        }
        lecture += (l2+l3);
        if(lecture >= taille) lecture -= taille;
        dedans -= (l2+l3);

        if(taille-dedans >= ce_que_j_attends)
        synchronized(this){notifyAll();}
    }
}
