final class Mapping {

    static final int cste = 0;
    static final int cste2 = 0;

    static final int precis10 = 10;
    static final int precis8 = precis10 - 2;
    static final int precis16 = 16;

    Grob24 src;
    Grob24 dest;
    Grob24 buf;

    int x1;
    int y1;
    int z1;

    int x2;
    int y2;
    int z2;

    int x3;
    int y3;
    int z3;

    int lum1;
    int lum2;
    int lum3;

    int actu1, actu2;
    int entier1, entier2;
    int reste1, reste2;
    int deca1, deca2;
    int somme1, somme2;
    int n1, n2;

    int c1;
    int c2;

    int echange;
    boolean en_z;

    int u1, v1;
    int u2, v2;
    int u3, v3;

    static int[] tab1;
    static int[] tab2;
    static int[] tab3;
    boolean fin;

    static final boolean profiling = false;
    static int stat_nb_pts;
    static int stat_nb_l;
    static int stat_nb_tri;

    static {
        precalcul_table_lumiere();
    }

    public Mapping() {
    }

    static final void param(int[] src,int[] dst,int iw, int w,int h,int u1,int v1,int u2,int v2,int u3,int v3,
                            int x1,int y1,int x2,int y2,int x3,int y3) {
        param(src,dst,iw,w,h,null,
                u1,v1,u2,v2,u3,v3,
                x1,y1,0,0,
                x2,y2,0,0,
                x3,y3,0,0);
    }

    /**
     * Mapping d'un triangle quelconque.<BR> On modifie l'ordre des sommets
     * pour que p1 soit le sommet dont l'ordonnee est entre celles de p2 et p3 ;
     * le triangle est ensuite parcouru ligne par ligne de y1 vers y3.
     * Sans zbuffer, la texture est copiee sans eclairage ni test de profondeur.
     *
     * @param src  la texture (R:8,G:8,B:8).
     * @param dst  l'image de destination.
     * @param iw  la largeur de la texture.
     * @param w  la largeur de l'image de destination.
     * @param h  la hauteur de l'image de destination.
     * @param zbuffer  le tampon de profondeur, ou null.
     * @param x1_map  la premiere abscisse dans la texture.
     * @param y1_map  la premiere ordonnee dans la texture.
     * @param x2_map  la deuxieme abscisse dans la texture.
     * @param y2_map  la deuxieme ordonnee dans la texture.
     * @param x3_map  la troisieme abscisse dans la texture.
     * @param y3_map  la troisieme ordonnee dans la texture.
     * @param x1  la premiere abscisse du triangle.
     * @param y1  la premiere ordonnee du triangle.
     * @param z1  la premiere cote du triangle.
     * @param lum1  le premier coefficient d'eclairage (entre -32 et 32).
     * @param x2  la deuxieme abscisse du triangle.
     * @param y2  la deuxieme ordonnee du triangle.
     * @param z2  la deuxieme cote du triangle.
     * @param lum2  le deuxieme coefficient d'eclairage (entre -32 et 32).
     * @param x3  la troisieme abscisse du triangle.
     * @param y3  la troisieme ordonnee du triangle.
     * @param z3  la troisieme cote du triangle.
     * @param lum3  le troisieme coefficient d'eclairage (entre -32 et 32).
     */
    static final void param(int[] src,int[] dst,int iw,int w,int h,int[] zbuffer,
                            int x1_map, int y1_map, int x2_map, int y2_map, int x3_map, int y3_map,
                            int x1, int y1, int z1, int lum1,
                            int x2, int y2, int z2, int lum2,
                            int x3, int y3, int z3, int lum3) {
        int echange;

        int[] tab11;
        int[] tab22;
        int[] tab33;

        tab11 = tab1;
        tab22 = tab2;
        tab33 = tab3;

        /* regarder sens de passage */
        if (((y1 - y3) ^ (y2 - y3)) < 0) {
            echange = x2;
            x2 = x3;
            x3 = echange;
            echange = y2;
            y2 = y3;
            y3 = echange;
            echange = z2;
            z2 = z3;
            z3 = echange;

            echange = x2_map;
            x2_map = x3_map;
            x3_map = echange;
            echange = y2_map;
            y2_map = y3_map;
            y3_map = echange;

            echange = lum2;
            lum2 = lum3;
            lum3 = echange;

        } else if (((y1 - y3) ^ (y1 - y2)) < 0) {
            echange = x1;
            x1 = x2;
            x2 = echange;
            echange = y1;
            y1 = y2;
            y2 = echange;
            echange = z1;
            z1 = z2;
            z2 = echange;

            echange = x1_map;
            x1_map = x2_map;
            x2_map = echange;
            echange = y1_map;
            y1_map = y2_map;
            y2_map = echange;

            echange = lum1;
            lum1 = lum2;
            lum2 = echange;
        }

        int hauteur = (y3 < y1 ? (y1 - y3) : (y3 - y1));

        if (hauteur == 0) {
            return;
        }

        int n2 = (y2 < y1 ? (y1 - y2) : (y2 - y1));
        int n1 = hauteur - n2;

        /* positions en virgule fixe 16.16 */
        int long_x = (x1 << precis16) | 0x8000;
        int long_z = (z1 << precis16) | 0x8000;
        int long_u = (x1_map << precis16) | 0x8000;
        int long_v = (y1_map << precis16) | 0x8000;
        int long_lum = (lum1 << precis16) | 0x8000;

        int short1_x = ((x2 - x1) << 17) / ((n2 << 1) + 1);
        int short1_z = ((z2 - z1) << 17) / ((n2 << 1) + 1);
        int short1_u = ((x2_map - x1_map) << 17) / ((n2 << 1) + 1);
        int short1_v = ((y2_map - y1_map) << 17) / ((n2 << 1) + 1);
        int short1_lum = ((lum2 - lum1) << 17) / ((n2 << 1) + 1);

        int short_x, short_z, short_u, short_v, short_lum;

        if (n2 != 0) {
            short_x = long_x + (short1_x >> 1);
            short_z = long_z + (short1_z >> 1);
            short_u = long_u + (short1_u >> 1);
            short_v = long_v + (short1_v >> 1);
            short_lum = long_lum + (short1_lum >> 1);
        } else {
            short_x = (x2 << precis16) | 0x8000;
            short_z = (z2 << precis16) | 0x8000;
            short_u = (x2_map << precis16) | 0x8000;
            short_v = (y2_map << precis16) | 0x8000;
            short_lum = (lum2 << precis16) | 0x8000;
        }

        int entierl_x = ((x3 - x1) << precis16) / hauteur;
        int entierl_z = ((z3 - z1) << precis16) / hauteur;
        int entierl_u = ((x3_map - x1_map) << precis16) / hauteur;
        int entierl_v = ((y3_map - y1_map) << precis16) / hauteur;
        int entierl_lum = ((lum3 - lum1) << precis16) / hauteur;

        int short2_x = ((x3 - x2) << 17) / ((n1 << 1) + 1);
        int short2_z = ((z3 - z2) << 17) / ((n1 << 1) + 1);
        int short2_u = ((x3_map - x2_map) << 17) / ((n1 << 1) + 1);
        int short2_v = ((y3_map - y2_map) << 17) / ((n1 << 1) + 1);
        int short2_lum = ((lum3 - lum2) << 17) / ((n1 << 1) + 1);

        int surface = y1;
        int position = y3 > y1 ? 1 : -1;

        while ((hauteur--) >= 0) {
            int u_g, v_g, z_g, lum_g;
            int u_d, v_d, z_d, lum_d;
            int taille;
            int posdebx;

            if (long_x < short_x) {
                /* long1 short1 */
                u_g = long_u >> 6;
                v_g = long_v >> 6;
                z_g = long_z >> precis16;
                lum_g = long_lum >> precis16;
                u_d = short_u >> 6;
                v_d = short_v >> 6;
                z_d = short_z >> precis16;
                lum_d = short_lum >> precis16;
                taille = 1 + (short_x >> precis16) - (long_x >> precis16);
                posdebx = long_x >> precis16;
            } else {
                /* short1 long1 */
                u_g = short_u >> 6;
                v_g = short_v >> 6;
                z_g = short_z >> precis16;
                lum_g = short_lum >> precis16;
                u_d = long_u >> 6;
                v_d = long_v >> 6;
                z_d = long_z >> precis16;
                lum_d = long_lum >> precis16;
                taille = 1 + (long_x >> precis16) - (short_x >> precis16);
                posdebx = short_x >> precis16;
            }

            if (surface >= 0 && surface < h) {
                int x = posdebx;
                int pos = posdebx + w * surface;
                int u = u_g;
                int du = (u_d - u_g) / taille;
                int v = v_g;
                int dv = (v_d - v_g) / taille;

                if (zbuffer != null) {
                    int z = z_g << precis8;
                    int dz = (z_d - z_g << precis8) / taille;
                    int lum = lum_g << precis8;
                    int dlum = (lum_d - lum_g << precis8) / taille;

                    /* troncature a gauche */
                    while (x < 0) {
                        pos++;
                        u += du;
                        v += dv;
                        z += dz;
                        lum += dlum;
                        x++;
                        taille--;
                    }

                    while (taille-- > 0) {
                        if (x >= w) {
                            taille = -999;
                            continue;
                        }
                        if (z <= zbuffer[pos]) {
                            zbuffer[pos] = z;
                            int couleur = src[(u >> precis10) + iw * (v >> precis10)];
                            int eclairage = lum >> precis10 & 0x3f;
                            int t1 = tab11[(couleur & 0xfc) << 4 | eclairage];
                            int t2 = tab22[(couleur & 0xfc00) >> 4 | eclairage];
                            int t3 = tab33[(couleur & 0xfc0000) >> 12 | eclairage];
                            dst[pos++] = t1 | t2 | t3;
                        } else {
                            pos++;
                        }
                        u += du;
                        v += dv;
                        z += dz;
                        lum += dlum;
                        x++;
                    }
                } else {
                    while (taille-- > 0) {
                        if (x >= w) {
                            taille = -999;
                            continue;
                        }
                        if (x >= 0) {
                            dst[pos++] = src[(u >> precis10) + iw * (v >> precis10)];
                        } else {
                            pos++;
                        }
                        u += du;
                        v += dv;
                        x++;
                    }
                }
            }

            /* passage au deuxieme cote court */
            if ((n2)-- == 0) {
                short1_x = short2_x;
                short1_z = short2_z;
                short1_u = short2_u;
                short1_v = short2_v;
                short1_lum = short2_lum;

                short_x = (x2 << precis16) | 0x8000;
                short_z = (z2 << precis16) | 0x8000;
                short_u = (x2_map << precis16) | 0x8000;
                short_v = (y2_map << precis16) | 0x8000;
                short_lum = (lum2 << precis16) | 0x8000;
            }

            long_x = long_x + entierl_x;
            long_z = long_z + entierl_z;
            long_u = long_u + entierl_u;
            long_v = long_v + entierl_v;
            long_lum = long_lum + entierl_lum;

            short_x = short_x + short1_x;
            short_z = short_z + short1_z;
            short_u = short_u + short1_u;
            short_v = short_v + short1_v;
            short_lum = short_lum + short1_lum;

            surface = surface + position;
        }
    }

    /************************************************************************/
    /**
     * Remplit les tables d'eclairage (64*64 entrees chacune).
     * <br>L'indice est compose de la composante sur 6 bits et de
     * l'eclairage sur 6 bits ; tab1, tab2 et tab3 donnent la composante
     * bleue, verte et rouge (avec alpha) resultante.
     */
    private final static void precalcul_table_lumiere() {
        int n, n2;
        int tmp;

        tab1 = new int[64 * 64];
        tab2 = new int[64 * 64];
        tab3 = new int[64 * 64];

        for (n = -32; n < 32; n++) {
            for (n2 = 0; n2 < 64; n2++) {
                tmp = (n2 * 64)
                        + (n & 63);
                tab1[tmp] = n2 * 4 + n * 4;
                if ((tab1[tmp]) < 0) {
                    tab1[tmp] = 0;
                }
                if (tab1[tmp] > 255) {
                    tab1[tmp] = 255;
                }

                tab2[tmp] = (tab1[tmp]) << 8;
                tab3[tmp] = (tab1[tmp]) << 16;
                tab3[tmp] |= 0xff000000;
            }
        }
    }
}
