/*
 * Presents a Tampon_circulaire buffer as an InputStream: a producer pushes bytes with add and
 * readers pull them through the read methods. Fullness, emptiness and available are all delegated
 * to the buffer. Mark and reset are not supported, and close does nothing.
 */
import java.io.IOException;
import java.io.InputStream;

class MonAudioStream extends InputStream {
        Tampon_circulaire tampis;
        /**
         * Capacity passed to the buffer when it is created.
         */
        int tampon = 40000;
        int lecture;
        int ecriture;

        boolean plein() {
                return tampis.plein();
        }

        boolean vide() {
                return tampis.vide();
        }

        public MonAudioStream() {
                tampis = new Tampon_circulaire(tampon);
        }

        void add(byte b[], int taille) {
                tampis.write(b, 0, taille);
        }

        public int read() throws IOException {
                byte rien[] = new byte[1];
                tampis.read(rien, 0, 1);
                // Masked to 0..255, so this never returns -1 for end of stream.
                return rien[0]&0xff;
        }

        public int read(byte b[]) throws IOException {
                tampis.read(b, 0, b.length);
                // Reports the full length requested, whatever the buffer call delivered.
                return b.length;
        }

        public int read(byte b[], int off, int len) throws IOException {
                tampis.read(b, off, len);
                return len;
        }

        public long skip(long n) throws IOException {
                int chunk = 2048;
                long remaining = n;
                if (n <= 0) {
                        return 0;
                }
                byte[] b = new byte[chunk];
                int count = 0;
                while (remaining > 0) {
                        // read always returns the requested count, so the loop runs until n bytes
                        // have been consumed.
                        count = read(b, 0, (int) Math.min(chunk, remaining));
                        if (count < 0) {
                                break;
                        }
                        remaining -= count;
                }
                return (n - remaining);
        }

        public int available() throws IOException {
                return tampis.available();
        }

        public void close() throws IOException {
        }

        // Marking is not supported
        public synchronized void mark(int readlimit) {
                return;
        }

        public synchronized void reset() throws IOException {
                throw new IOException("mark/reset not supported");
        }

        public boolean markSupported() {
                return false;
        }

};
