/**
 * Plain per-voice playback record (samples, volume, periods, flags) with no methods; callers read
 * and update the fields directly.
 */
final class Canal {

Sample         sample_a_jouer;
Sample         derniere_note;
int             volume=64; 			// de 0 a 64
int             period;
int             pos_debut_sample;
int        dec_volume;
boolean       en_repeat=false;
int        period2;
int        period3;
boolean       arpegio=false;
int             volume_a_remettre=-1;
int             deca_note;

}
