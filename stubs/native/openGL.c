/* Stands in for libopenGL, the app's own native library behind MainActivity's static natives:
   getMat* give the parts of the DES key, getMatL joins them, getEVS gives the brush list
   (brushes.xml, DES-encrypted and Base64-encoded by build.sh into evs.h). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "key.h"
#include "evs.h"

#define PART(n, s) \
JNIEXPORT jstring JNICALL Java_water_logue_brush_stroke_MainActivity_getMat##n(JNIEnv *env, jclass cls) \
{ return (*env)->NewStringUTF(env, s); }

PART(1, KEY_1)
PART(A, KEY_A)
PART(AB, KEY_AB)
PART(AI, KEY_AI)
PART(E, KEY_E)
PART(EN, KEY_EN)
PART(M, KEY_M)
PART(H, KEY_H)

JNIEXPORT jstring JNICALL Java_water_logue_brush_stroke_MainActivity_getMatL(JNIEnv *env, jclass cls,
        jstring s1, jstring s2, jstring s3, jstring s4, jstring s5, jstring s6, jstring s7, jstring s8)
{
    jstring parts[8] = { s1, s2, s3, s4, s5, s6, s7, s8 };
    const char *c[8];
    size_t len = 1;
    int i;
    for (i = 0; i < 8; i++) {
        c[i] = (*env)->GetStringUTFChars(env, parts[i], NULL);
        len += strlen(c[i]);
    }
    char *key = malloc(len);
    key[0] = '\0';
    for (i = 0; i < 8; i++) {
        strcat(key, c[i]);
        (*env)->ReleaseStringUTFChars(env, parts[i], c[i]);
    }
    jstring result = (*env)->NewStringUTF(env, key);
    free(key);
    return result;
}

JNIEXPORT jstring JNICALL Java_water_logue_brush_stroke_MainActivity_getEVS(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, EVS);
}
