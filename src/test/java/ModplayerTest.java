import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ModplayerTest {
  @Rule public Timeout limite=Timeout.seconds(30);
  static final int LG=128;		// octets du sample 1

  // un .MOD : le sample 1 (LG octets, valeur i en i), nb_pat patterns joues dans l'ordre
  static byte[] module(String format,int canaux,int nb_pat,boolean boucle) {
    byte[] m=new byte[1084+nb_pat*canaux*256+LG];
    m[43]=(byte)(LG/2);		// longueur en mots
    m[45]=64;				// volume
    if(boucle) m[49]=(byte)(LG/2);	// longueur de la boucle
    m[950]=(byte)nb_pat;
    for(int i=0;i<nb_pat;i++) m[952+i]=(byte)i;
    for(int i=0;i<4;i++) m[1080+i]=(byte)format.charAt(i);
    for(int i=0;i<LG;i++) m[m.length-LG+i]=(byte)i;
    return m;
  }

  // la note du sample 1 a la periode 428 sur les 4 canaux d'une ligne
  static void note(byte[] m,int pat,int ligne,int effet,int argu) {
    for(int k=0;k<4;k++) {
      int o=1084+(pat*64+ligne)*16+4*k;
      m[o]=0x01; m[o+1]=(byte)0xAC; m[o+2]=(byte)(0x10|effet); m[o+3]=(byte)argu;
    }
  }

  static Modplayer joue(byte[] m) {
    Modplayer p=new Modplayer();
    p.init(new ByteArrayInputStream(m));
    return p;
  }

  static byte[] sortie(Modplayer p,int n) throws Exception {
    byte[] b=new byte[n];
    p.chan.read(b,0,n);
    p.stop();
    return b;
  }

  // le sample 1 a la periode 428 (corrigee : 413), volume sur 63, a partir de l'octet debut
  static void sample_joue(byte[] b,int debut,int n,int volume) {
    for(int j=0;j<n;j++) {
      int pos=((2048+j*(438272/413))>>10)%LG;
      assertEquals("octet "+(debut+j),Modplayer.linear2ulaw((byte)(pos*volume/63)<<7),b[debut+j]);
    }
  }

  @Test
  public void initInputStreamJoueLeSampleALaHauteurDeSaPeriode() throws Exception {
    byte[] m=module("M.K.",4,1,true);
    note(m,0,0,0,0);
    Modplayer p=joue(m);
    assertEquals(4,p.nb_channels);
    sample_joue(sortie(p,3000),0,3000,63);
  }

  @Test
  public void canauxSelonLeFormatEtPatternsSelonLaTaille() throws Exception {
    Method lecture=Modplayer.class.getDeclaredMethod("lecture",InputStream.class);
    lecture.setAccessible(true);
    String[] formats={"M.K.","FLT4","M!K!","4CHN","6CHN","8CHN","OCTA","ABCD"};
    int[] canaux={4,4,4,4,6,8,8,8};
    Modplayer p=new Modplayer();
    for(int i=0;i<formats.length;i++) {
      lecture.invoke(p,new ByteArrayInputStream(module(formats[i],canaux[i],3,false)));
      assertEquals(formats[i],canaux[i],p.nb_channels);
      assertEquals(formats[i],3,p.nb_pat);
      assertEquals(LG,p.sample[0].data.length);
    }
    // 4 canaux lus comme 8 : un pattern de 1024 octets n'en fait pas un de 2048
    lecture.invoke(p,new ByteArrayInputStream(module("ABCD",4,1,false)));
    assertEquals(0,p.nb_pat);
  }

  @Test
  public void volumeC() throws Exception {
    byte[] m=module("M.K.",4,1,true);
    note(m,0,0,12,0x20);
    sample_joue(sortie(joue(m),500),0,500,0x20);
  }

  // A04 : -6*4 sur sa seule ligne (volume 40 a la ligne 2) ; EB8 : -8 une fois, des sa ligne
  @Test
  public void glissementsDeVolumeAetE() throws Exception {
    byte[] m=module("M.K.",4,1,true);
    note(m,0,0,10,0x04);
    note(m,0,2,0,0);
    sample_joue(sortie(joue(m),2000),1920,80,40);
    m=module("M.K.",4,1,true);
    note(m,0,0,14,0xB8);
    sample_joue(sortie(joue(m),500),0,500,56);
  }

  // 902 : le sample de 1024 octets (valeur i/8 en i) part de l'octet 2*256
  @Test
  public void decalage9() throws Exception {
    byte[] m=Arrays.copyOf(module("M.K.",4,1,false),1084+1024+1024);
    m[42]=2; m[43]=0;
    for(int i=0;i<1024;i++) m[1084+1024+i]=(byte)(i>>3);
    note(m,0,0,9,2);
    assertEquals(Modplayer.linear2ulaw(64<<7),sortie(joue(m),1)[0]);
  }

  // F03 : 3 ticks par ligne des la ligne suivante, 480 octets au lieu de 960
  @Test
  public void vitesseF() throws Exception {
    byte[] m=module("M.K.",4,2,false);
    note(m,0,0,15,3);
    note(m,0,2,0,0);
    byte[] b=sortie(joue(m),2000);
    assertEquals(-1,b[959]);		// sample fini : silence
    sample_joue(b,960+480,100,63);
  }

  // D a la ligne 0 : la note du pattern 1 repart a la ligne 1
  @Test
  public void sautDePatternD() throws Exception {
    byte[] m=module("M.K.",4,2,true);
    note(m,0,0,13,0);
    note(m,1,0,0,0);
    sample_joue(sortie(joue(m),2000),960,1000,63);
  }

  @Test
  public void linear2ulaw() {
    assertEquals((byte)0xFF,Modplayer.linear2ulaw(0));
    assertEquals((byte)0x7F,Modplayer.linear2ulaw(-1));
    assertEquals((byte)0xCE,Modplayer.linear2ulaw(1000));
    assertEquals((byte)0x80,Modplayer.linear2ulaw(32767));
    assertEquals((byte)0x00,Modplayer.linear2ulaw(-32768));
  }

  @Test
  public void tamponCirculaireFaitLeTourEtAttendUneEcriture() throws Exception {
    final Tampon_circulaire t=new Tampon_circulaire(8);
    byte[] b=new byte[6];
    t.write(new byte[] {1,2,3,4,5,6},0,6);
    t.read(b,0,6);
    t.write(new byte[] {7,8,9,10,11},0,5);	// 2 octets a la fin, 3 au debut
    assertEquals(5,t.available());
    t.read(b,1,5);
    assertEquals("[1, 7, 8, 9, 10, 11]",java.util.Arrays.toString(b));
    new Thread() {
      public void run() { idleps.sleep(200); t.write(new byte[] {42},0,1); }
    }.start();
    t.read(b,0,1);
    assertEquals(42,b[0]);
  }

  // un ecrivain et un lecteur en meme temps : ni octet perdu ou double, ni attente sans fin
  @Test
  public void tamponCirculaireEntreDeuxThreads() throws Exception {
    final Tampon_circulaire t=new Tampon_circulaire(16);
    final int n=60000;
    new Thread() {
      public void run() { for(int i=0;i<n;i++) t.write(new byte[] {(byte)(3*i),(byte)(3*i+1),(byte)(3*i+2)},0,3); }
    }.start();
    byte[] b=new byte[5];
    for(int i=0;i<3*n/5;i++) {
      t.read(b,0,5);
      for(int k=0;k<5;k++) assertEquals((byte)(5*i+k),b[k]);
    }
  }

  @Test
  public void readRendUnOctetNonSigne() throws Exception {
    MonAudioStream s=new MonAudioStream();
    s.add(new byte[] {(byte)200},1);
    assertEquals(200,s.read());
  }

  // V entre le decompte de P et son attente : P ne manque pas le reveil
  @Test
  public void semaphoreVPendantP() {
    final Semaphore s=new Semaphore() {
      int ajoute(int v) {
        int r=super.ajoute(v);
        if(v==-1) {
          Thread t=new Thread() { public void run() { V(); } };
          t.start();
          try { t.join(500); } catch(InterruptedException e) {}
        }
        return r;
      }
    };
    s.P();
  }

  @Test
  public void fichierInexistant() throws Exception {
    ProcessBuilder pb=new ProcessBuilder(System.getProperty("java.home")+File.separator+"bin"+File.separator+"java",
      "-cp","target/classes","Modplayer","nosuch.mod");
    pb.redirectErrorStream(true);
    Process pr=pb.start();
    String s=new String(pr.getInputStream().readAllBytes());
    assertEquals(0,pr.waitFor());
    assertTrue(s,s.contains("Ce fichier n'est pas valide (isFile()==false)"));
  }
}
