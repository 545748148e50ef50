/* Stand-in DES key parts for the openGL native stub (openGL.c); build.sh reads them too.
   Listed in the order BrushLoader.loadBrushes passes them to getMatL; the joined key's
   first 8 bytes are the DES key. */
#define KEY_M "Ti"
#define KEY_H "de"
#define KEY_1 "4"
#define KEY_A "Po"
#define KEY_E "ol"
#define KEY_AI "Gr"
#define KEY_AB "ey"
#define KEY_EN "Moss"
