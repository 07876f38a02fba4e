/*
 * Stand-in for the vendor's native libztpaspa (no source shipped with the app), written from the
 * Java side com.fenvobex.utils.spa: portknocking(switchSpecific, serverSpecific, ztpServerIp,
 * ztpServerTotpKey, ztpServerPubkey, ztpServerToken, tunnelFirstNode, corporateTag) sends one real
 * UDP packet to ztpServerIp, port serverSpecific, holding
 *   "SPA|<epoch seconds>|<token>|<corporate tag>|<first node>|<signature>"
 * where the signature is the FNV-1a 64-bit hash (hex) of the part before it followed by the TOTP key.
 * The same "<epoch seconds>.<signature>" is left in the object's exportedData, which the app hands to
 * the curl library. Returns 0 once sent, -1 when the host can't be resolved or the send fails;
 * spaLog() tells what the last knock did.
 */
#include <jni.h>
#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/socket.h>

static char last_log[512] = "no knock yet";

static const char *text(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, n, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

JNIEXPORT jint JNICALL
Java_com_fenvobex_utils_spa_portknocking(JNIEnv *env, jobject thiz, jint switchSpecific, jint serverSpecific,
                                        jstring ip, jstring totpKey, jstring pubkey, jstring token,
                                        jstring firstNode, jstring tag) {
    char host[256], key[256], tok[512], node[1024], corp[256], packet[2400], port[16];
    text(env, ip, host, sizeof host);
    text(env, totpKey, key, sizeof key);
    text(env, token, tok, sizeof tok);
    text(env, firstNode, node, sizeof node);
    text(env, tag, corp, sizeof corp);
    long now = (long) time(NULL);
    int n = snprintf(packet, sizeof packet, "SPA|%ld|%s|%s|%s|", now, tok, corp, node);
    unsigned long long h = 1469598103934665603ULL;
    for (const char *p = packet; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    for (const char *p = key; *p; p++) h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    snprintf(packet + n, sizeof packet - n, "%016llx", h);

    char exported[64];
    snprintf(exported, sizeof exported, "%ld.%016llx", now, h);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID field = (*env)->GetFieldID(env, cls, "exportedData", "Ljava/lang/String;");
    (*env)->SetObjectField(env, thiz, field, (*env)->NewStringUTF(env, exported));

    struct addrinfo hints = {0}, *addr = NULL;
    hints.ai_socktype = SOCK_DGRAM;
    snprintf(port, sizeof port, "%d", serverSpecific);
    if (serverSpecific <= 0 || getaddrinfo(host, port, &hints, &addr) != 0) {
        snprintf(last_log, sizeof last_log, "knock %s:%d: can't resolve", host, serverSpecific);
        return -1;
    }
    int fd = socket(addr->ai_family, SOCK_DGRAM, 0);
    ssize_t sent = fd < 0 ? -1 : sendto(fd, packet, strlen(packet), 0, addr->ai_addr, addr->ai_addrlen);
    if (fd >= 0) close(fd);
    freeaddrinfo(addr);
    snprintf(last_log, sizeof last_log, "knock %s:%d: %s", host, serverSpecific, sent < 0 ? "send failed" : "sent");
    return sent < 0 ? -1 : 0;
}

JNIEXPORT jstring JNICALL Java_com_fenvobex_utils_spa_spaLog(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, last_log);
}
