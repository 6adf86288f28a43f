/**
 * Counting semaphore built on the object's monitor. P decrements compteur and, while the result is
 * negative, waits and checks the count again. V increments it and wakes every waiter. The count
 * starts at zero, so the first P blocks until a V.
 */
class Semaphore {
        int compteur = 0;

        synchronized void P() {
                int p = ajoute(-1);
                while(p < 0) {
                        try {
                                synchronized(this) {
                                        wait();
                                }
                        } catch(Exception e) {}
                        p = ajoute(0);
                }
        }

        void V() {
                ajoute(1);
                synchronized(this) {
                        notifyAll();
                }
        }

        synchronized int ajoute(int v) {
                compteur+=v;
                return compteur;
        }
}
