/**
 * Holds 64 entries each of sample, period, effect and argument, in parallel arrays.
 */
final class Channel {

Sample[]               sample=new Sample[64];
int[]                    period=new int[64];
int[]                    effect=new int[64];
int[]                  argument=new int[64];

}
