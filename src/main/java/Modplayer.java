import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import sun.audio.AudioDevice;

public final class Modplayer implements Runnable {
static final int temps_tampon=5;
private static final int pas_avance=16000;
private static final int div_par_beat=4;
private static final int precis_interp=10;			// bits de précisions avant la virgule
private static final int prets_pour_depart=8000;
private int t_thread;
private Thread thread1;
private Thread thread2;
private static final double correction=0.9653674429829854;

Semaphore attente_channel_pret;			// devienne positif quand les canaux sont vraiment prêt!
MonAudioStream chan;

Sample sample[]=new Sample[31];
int speed;
int bpm;
Pattern pattern[];
int nb_pat;					// nombre de pattern
int nb_channels;			// nombre de canaux utilisés dans ce MOD
int nb_instruments;			// nombre d'instruments
int played_patterns;		// nombre de patterns joués avant de boucler
int song_end_position;
int pattern_table[]=new int[128];
String titre;
String format;
Semaphore bloquage;

private static final int amount=10000; // pour charger le fichier
private boolean fin=false; // indique si la création des sons sont finis

private static final int exp_lut[] = {0,0,1,1,2,2,2,2,3,3,3,3,3,3,3,3,
						4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,
						5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
						5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,5,
						6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
						6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
						6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
						6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,
						7,7,7,7,7,7,7,7,7,7,7,7,7,7,7,7};
private static final int CLIP = 32635;
private static final int BIAS = 0x84;

public Modplayer() {
audio.open();
}

// méthodes publiques :
// init(String nom) init(InputStream in)
// play()
public void init(InputStream in) {
	bloquage=new Semaphore();
	attente_channel_pret=new Semaphore();

// je cherche à créer 2 threads, l'un qui envoi les sons (channel)
// et l'autre qui les fabrique, en attendant:
	lecture(in);
t_thread=1;
thread1=new Thread(this);
thread1.start();
	while(t_thread!=0) idleps.sleep(100);
t_thread=2;
thread2=new Thread(this);
thread2.start();
	while(t_thread!=0) idleps.sleep(100);


// il faut que le sémaphore soit positif deux fois
// n'oublie pas de libérer le sémaphore a deux endroits prendre et utilisé après
 attente_channel_pret.P();
	while(!chan.plein()) idleps.sleep(100);
}

public void init(String nom_m_d) {
	File f=new File(nom_m_d);
	if(!f.isFile()) erreur("Ce fichier n'est pas valide (isFile()==false)");
	FileInputStream fs=null;
	try { fs=new FileInputStream(f);}
	catch(Exception e) { erreur("Ce fichier n'est pas valide (execption lors du get fileinputstream)");}
	init(fs);
	try { fs.close(); } catch(Exception e) {}
}

// je lis ici les informations du .mod
// on m'appelle de préférence avec un BufferedInputStream
private void lecture(InputStream in) {
	InputStream inb=new BufferedInputStream(in,amount);
	byte b[]=new byte[amount];
	int index=0;
	int ll=amount; // nombres d'octest que peut contenir "b"
	boolean encore=true;

	while(encore) {
		int a=0;
		try { a=inb.available();}
		catch(Exception e) {erreur("Erreur lors de available du fichier");}
		if(a==0) a=1;	// en fin de fichier available() vaut 0 : read() rendra -1
		if((index+a)>=ll) a=ll-index;
		int read=0;
		try {read=inb.read(b,index,a);}
		catch(Exception e) { encore=false;}
		if((encore)&&(read!=-1)) index+=read;
		if(read==-1) encore=false;

		if(index==ll) {
			byte c[]=new byte[ll+amount];
			System.arraycopy(b,0,c,0,ll);	b=c;	c=null; // on relache une chance au garbage collector
			ll+=amount;
		}
	}
	// on va de nouveau considérer "b" comme un InputStream
	taille=index;
	inb=new ByteArrayInputStream(b);

titre=chaine(inb,20);
for(int i=0;i<31;i++) {
	sample[i]=new Sample();
	sample[i].name=chaine(inb,22);
	sample[i].length=2*word(inb);
	sample[i].finetune=snibble(inb);
	sample[i].volume=octet(inb);
	sample[i].repeat_offset=2*word(inb);
	sample[i].repeat_length=2*word(inb);
	if(sample[i].length<0) sample[i].length=0;
}
played_patterns=octet(inb);		//nbr de patterns joués
if(played_patterns<0) played_patterns=0;
if(played_patterns>pattern_table.length) played_patterns=pattern_table.length;
song_end_position=octet(inb);
for(int i=0;i<128;i++) pattern_table[i]=octet(inb);
format=chaine(inb,4);
nb_channels=0;
if(format.equals("M.K.")==true||format.equals("FLT4")==true||
		format.equals("M!K!")==true||format.equals("4CHN")==true) {
			nb_channels=4;
			nb_instruments=31;
}
if(format.equals("6CHN")==true) {
	nb_channels=6;
	nb_instruments=31;
}
if(format.equals("8CHN")==true||format.equals("OCTA")==true) {
	nb_channels=8;
	nb_instruments=31;
}
if(nb_channels==0) {
	nb_channels=8;
	nb_instruments=31;
}
/* différence de tailles:
4 channels, effets sur 2, instr long 1084 octest.
8 channels, effects sur 2 et 3, instr long 1084 octests
15 instr: on ne saît pas si vieux ou nouveau
31 instr: instru long 1084 octest et format sur 4 derniers octest
On ne peut pas regarder directement les 4 derniers octests car les anciens formats ne font pas tous 1084.
*/
int p_p=nb_channels*64*4, total_samples=0,n_pat;
for(int i=0;i<nb_instruments;i++) {
	if(sample[i].length>2) total_samples+=sample[i].length;
}
n_pat=(taille-(20+31*30+1+1+128+4)-total_samples)/p_p;
if(n_pat<0) n_pat=0;
nb_pat=n_pat;
pattern=new Pattern[nb_pat];
for(int i=0;i<nb_pat;i++) {
	pattern[i]=new Pattern();
	pattern[i].channel=new Channel[nb_channels];
	for(int j=0;j<nb_channels;j++) pattern[i].channel[j]=new Channel();
	for(int j=0;j<64;j++) {
		for(int k=0;k<nb_channels;k++) {
			int a=octet(inb),bb=octet(inb),c=octet(inb),d=octet(inb);
			int sample=(a>>4)*16|c>>4,note=(a&0xf)<<8|bb,effect=c&0xf,argument=d;

			if(sample>31) sample=31;
			if(sample>0) pattern[i].channel[k].sample[j]=this.sample[sample-1];
			else
				pattern[i].channel[k].sample[j]=null;
			pattern[i].channel[k].period[j]=(int)(correction*note);
			pattern[i].channel[k].effect[j]=effect;
			pattern[i].channel[k].argument[j]=argument;
		}
	}
}
for(int i=0;i<nb_instruments;i++) {
	int r=sample[i].length;
	sample[i].data=new byte[r];
	byte data[]=sample[i].data;
	int pos=0;
	try {
	while(pos<r) {
		int a=inb.available();
		if(a<=0) break;
		if((pos+a)>r)
			a=r-pos;
		inb.read(data,pos,a);
		pos+=a;
	 }
	}
	catch(Exception e) { erreur("Erreur lectures samples");}
}

// oublie pas de tester que le Stream c'est bien terminé

inb=null;
}

public void play() {
System.out.println("play()");
bloquage.V();
// il faut mettre ici un sempahore positif que la fin du chanel aura remonté
}

////////////////////////////////////////////////////////////////////////////////
private void play2() {
/* Nom du thread dans lequel on se trouve: Modplayer : PLAYER */
Thread.currentThread().setName("Modplayer : player");
// je crée ici le "channel"
/////////////////////////////
chan=new MonAudioStream();

// les deux canaux sont prêts, je peux donc les commencer

	attente_channel_pret.V();

	attente_channel_pret.V();



this.speed=6;
this.bpm=125;			// force de départ si il n'y en a pas!
Canal			canals[]=new Canal[nb_channels];

final int tampon=20320;
byte sortie_octet[]=new byte[tampon];
byte buffer_a[][]=new byte[nb_channels][tampon];

// je me suis arrêté ici, à prendre en compte les réglages entre patterns
int speed=this.speed;
int bpm=this.bpm;
for(int i=0;i<nb_channels;i++) canals[i]=new Canal();

for(int c=0;c<played_patterns;c++) {
	if(pattern_table[c]<0||pattern_table[c]>=nb_pat) continue;
	Pattern p=pattern[pattern_table[c]];			// le pattern en cours d'étude
	boolean stop=false;
	for(int r=0;r<64;r++) {						// la ligne dans le Pattern
		this.bpm=bpm;
		this.speed=speed;
		int nb_ticks=this.speed*8000/(50*this.bpm/125);
		for(int s=0;s<nb_channels;s++) {			// le channel dans le Pattern

			Sample sample_a_jouer=p.channel[s].sample[r];
			int effet=p.channel[s].effect[r];
			int argu=p.channel[s].argument[r];

			int note_change=p.channel[s].period[r];
			if(note_change!=0) canals[s].period=note_change;
			boolean joue=sample_a_jouer!=null;
			if(joue) {
				canals[s].sample_a_jouer=sample_a_jouer;
				canals[s].pos_debut_sample=2048;
				canals[s].en_repeat=false;
				canals[s].deca_note=0;
				if(note_change!=0) canals[s].period/=Math.pow(Math.pow(Math.pow(2,1/12d),1/8d),sample_a_jouer.finetune);
				if(canals[s].volume_a_remettre==-1) canals[s].volume=sample_a_jouer.volume;
			}
			if((effet==0)&&(argu==0)) effet=-1;		// aucun effet par déffaut
			if((effet!=-1)&&(canals[s].volume_a_remettre!=-1)) {		// pointe sur les suivants
				canals[s].volume=canals[s].volume_a_remettre;
				canals[s].dec_volume=0;
				canals[s].volume_a_remettre=-1;
			}
			if(effet==0) {		//	Arpeggio
				canals[s].period2=(int)(canals[s].period*Math.pow(Math.pow(2,-1/12d),(argu>>4)));
				canals[s].period3=(int)(canals[s].period*Math.pow(Math.pow(2,-1/12d),(argu&0xf)));
				canals[s].arpegio=true;
				effet=-1;
			}
			if(effet==1) {
				canals[s].deca_note=argu&0xff;
				effet=-1;
			}
			if(effet==2) {
				canals[s].deca_note=-(argu&0xff);
				effet=-1;
			}
			if(effet==6) {
				int a=argu>>4;
				int b=argu&0xf;
				if(a==0) a=-b;
				canals[s].dec_volume=a;
				canals[s].volume_a_remettre=canals[s].volume;
				effet=-1;
			}
			if(effet==9) {
				if(canals[s].sample_a_jouer!=null&&canals[s].sample_a_jouer.length>0) {
					canals[s].pos_debut_sample=256*argu%canals[s].sample_a_jouer.length<<precis_interp;
				}
				effet=-1;
			}
			if(effet==10) {
				int a=argu>>4;
				int b=argu&0xf;
				if(a==0) a=-b;
				canals[s].dec_volume=a;
				canals[s].volume_a_remettre=canals[s].volume;
				effet=-1;
			}
			if(effet==12) {				// set volume
				if(argu>64) argu=64;
				canals[s].volume=argu;
				effet=-1;
			}
			if(effet==15) {	// speed
				if(argu>31) bpm=argu; else if(argu>0) speed=argu;
				effet=-1;
			}
			if(effet==13) {	// break: saute à la prochaine position
				stop=true;
				effet=-1;
			}
			if(effet==14) {
				int a=(argu>>4)&0xf;
				if(a==10) {
					canals[s].volume+=argu&0xf;
					effet=-1;
				}
				if(a==11) {
					canals[s].volume-=argu&0xf;
					effet=-1;
				}
			}
			if(effet!=-1)
				System.out.println("Effet : "+effet+" argu="+(argu>>4)+" NON IMPLEMENTE");
// appliquer le channel volume ici:
// lancer les channels ici:
			byte buf2[]=buffer_a[s];
			genere(canals[s],nb_ticks,buf2);
			chg_volume(buf2,nb_ticks,canals[s].volume);
			canals[s].volume+=this.speed*canals[s].dec_volume;
			canals[s].dec_volume=0;
			if(canals[s].volume<0) canals[s].volume=0;
			if(canals[s].volume>64) canals[s].volume=64;
		}
		byte buf1[]=buffer_a[0];
		byte buf2[]=buffer_a[1];
		byte buf3[]=buffer_a[2];
		byte buf4[]=buffer_a[3];
		byte buf5[]=null,buf6[]=null,buf7[]=null,buf8[]=null;
		if(nb_channels>4) {
			buf5=buffer_a[4];
			buf6=buffer_a[5];
			if(nb_channels>6) {
				buf7=buffer_a[6];
				buf8=buffer_a[7];
			}
		}

		if(nb_channels==4) for(int i=0;i<nb_ticks;i++)	sortie_octet[i]=(byte)((buf1[i]+buf2[i]+buf3[i]+buf4[i])>>2);
		if(nb_channels==6)	for(int i=0;i<nb_ticks;i++)	sortie_octet[i]=(byte)((buf1[i]+buf2[i]+buf3[i]+buf4[i]+buf5[i]+buf6[i])/6);
		if(nb_channels==8)	for(int i=0;i<nb_ticks;i++)	sortie_octet[i]=(byte)((buf1[i]+buf2[i]+buf3[i]+buf4[i]+buf5[i]+buf6[i]+buf7[i]+buf8[i])>>3);
send(sortie_octet,nb_ticks);
		idleps.sleep(2);

		if(stop) r=64;
	}
}
fin=true; // j'ai fini de calculer les sons donc
while(!chan.vide()) idleps.sleep(100); // j'attends la fin de l'émission pour me terminer
}

private void thread_channel_audio() {
/* Nom du thread dans lequel on se trouve: Modplayer : CHANNEL AUDIO */
Thread.currentThread().setName("Modplayer : channel audio");

// je suis le thread de l'audio ici!

 attente_channel_pret.P();		// retirer une clef au semapho
 bloquage.P();		// retirer une clef au semapho

audio.openChannel(chan);		// utilise le chanel que j'utilise la

// normalement le channel est plein ...
System.out.println("Je lance le play sur l'audio!");
audio.play();
System.out.println("Le play est termin\u00e9!");

audio.closeChannel(chan);
System.out.println("Le channel est ferm\u00e9!");
}

// s'occuper des threads maintenant
// si on a besoin de deux threads en même temps
// utilise un sémaphore
    public void run(){
	if(t_thread==1) {
 		t_thread=0;
		thread_channel_audio();
	}
	if(t_thread==2) {
		t_thread=0;
		play2();
	}
}


// convertit en u-law puis envoie au channel
void send(byte buffer[],int taille) {

for(int i=0;i<taille;i++) buffer[i]=linear2ulaw(buffer[i]<<7);

chan.add(buffer,taille);

}

static final byte linear2ulaw(int pcm_val) {
        int sign;
        int exponent;
        int mantissa;

        /* Get the sign and the magnitude of the value. */
        sign = (pcm_val >> 8) & 0x80;
        if (sign != 0) pcm_val = -pcm_val;
        if ( pcm_val > CLIP ) pcm_val = CLIP;           /* clip the magnitude */
        pcm_val += BIAS;

        /*
         * Convert the scaled magnitude to segment number.
         */
        exponent = exp_lut[(pcm_val >> 7)&0xFF ];
        mantissa = (pcm_val >> (exponent + 3)) & 0xf;

        /*
         * Combine the sign, segment, quantization bits;
         * and complement the code word.
         */
        return (byte)~(sign | (exponent << 4) | mantissa);
}

public static void main(String argv[]){
/* Nom du thread dans lequel on se trouve: MAIN */

Modplayer m=new Modplayer();
m.init(argv[0]);
m.play();
m=null;
}

void genere(Canal canal,int nb_ticks,byte buf[]) {

int pas;		// avance dans le sample, en virgule fixe sur precis_interp bits
// ici je regarde si l'étape est possible
if(canal.period==0) {
	pas=0;
	canal.sample_a_jouer=null;
} else
// 428*1024 : la période 428 avance d'un octet par tick
	pas=438272/canal.period;
int pos_debut_sample=canal.pos_debut_sample;
boolean boucle=canal.en_repeat;
int val_ret=0,a=0;
int compte=0,div=nb_ticks/speed;
int pos_sample=pos_debut_sample>>precis_interp;
if((canal.sample_a_jouer==null)||(canal.sample_a_jouer.length<3)) {
	while(a<nb_ticks)
		buf[a++]=(byte)val_ret;
} else {

	byte sample_a_jouer_data[]=canal.sample_a_jouer.data;
	final int fin_repeat=canal.sample_a_jouer.repeat_offset+canal.sample_a_jouer.repeat_length-1;
	final int debut_repeat=canal.sample_a_jouer.repeat_offset;
	final int pos_fin_sample=canal.sample_a_jouer.length-1;

	boolean playing=true;
	int deca;
	while(playing) {
		if(div--==0) {
			div=nb_ticks/speed;
			compte++;

// gestion des effets ici!
			if(canal.arpegio) {
				int et=compte%3;
				if(et==0) pas=438272/canal.period;
				if(et==1) pas=438272/canal.period2;
				if(et==2) pas=438272/canal.period3;
			}
			if(canal.deca_note!=0) {
				canal.period-=canal.deca_note;
				pas=438272/canal.period;
			}
		}

		pos_sample=pos_debut_sample>>precis_interp;
		if(boucle) {
			if(pos_sample>fin_repeat) {
				deca=pos_sample-fin_repeat-1;
				pos_sample=debut_repeat+deca;
				pos_debut_sample=(pos_debut_sample&0x3ff)| (pos_sample<<precis_interp);
			}
		} else {
			if(pos_sample>pos_fin_sample) {
				if((canal.sample_a_jouer.repeat_length<2)||(fin_repeat<2)) {
					canal.sample_a_jouer=null;
					playing=false;
				} else {
					deca=pos_sample-pos_fin_sample-1;
					pos_sample=debut_repeat+deca;
					pos_debut_sample=(pos_debut_sample&0x3ff)| (pos_sample<<precis_interp);
					boucle=true;
				}
			}
		}

		if(playing&&(pos_sample<0||pos_sample>pos_fin_sample)) {
			canal.sample_a_jouer=null;
			playing=false;
		}

		if(playing)
			buf[a++]=sample_a_jouer_data[pos_sample];

		pos_debut_sample+=pas;

		if(a==nb_ticks) playing=false;
	}
}
canal.pos_debut_sample=pos_debut_sample;
canal.en_repeat=boucle;
canal.arpegio=false;
canal.deca_note=0;
while(a<nb_ticks) buf[a++]=(byte)val_ret;
}


void chg_volume(byte buf[],int nb_ticks,int volume) {
if(volume>=63) return;
for(int i=0;i<nb_ticks;i++)
	buf[i]=(byte)(buf[i]*volume/63);
}

private void erreur(String s) { System.out.println(s); System.exit(0);}

private String chaine(InputStream in,int ll) {
	byte b[]=new byte[ll];
	try {in.read(b);}
	catch(Exception e) {erreur("Erreur lecture fichier");}
	int de=ll-1;
	for(int i=ll-1;i>=0;i--)
	 if((b[i]&0xff)==0) de=i-1;

	char c[]=new char[de+1];
	for(int i=0;i<=de;i++) c[i]=(char)b[i];
	return new String(c);
}

final private int word(InputStream in) {
	try {	return 256*in.read()+in.read();}
	 catch(Exception e) {erreur("Erreur lecture");}
   return 0; // on l'arrive jamais ici à cause de erreur, mais le compilateur aime pas!
	}

void stop() {
audio.closeChannel(chan);
thread1.stop();
thread2.stop();
}

private int octet(InputStream in) {
	try {return in.read();}
	catch(Exception e) {erreur("Erreur lecture");}
	return 0; // idem que avant
}

private int snibble(InputStream in) {
	try {return ((in.read()&0xf)^8)-8;}
	catch(Exception e) {erreur("Erreur lecture");}
	return 0; // idem que avant
}

int taille;
AudioDevice audio=AudioDevice.device;

 protected void finalize() throws Throwable {
	super.finalize();

}

}
