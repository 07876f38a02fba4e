/*
 * Stand-in for the vendor's native libfetchlib (no source shipped with the app), written from the
 * Kotlin side: com.valvimex.velnoria.netservice.http.curl.CurlApi.CurlHttpsReq(url, json,
 * extendContent, logPath). It does the real HTTPS request with Debian's libcurl on its own thread
 * and reports through CurlApi.CallbackFromNdkcurl(type, result):
 *   - a 2xx/3xx answer: type = HTTP status, result = the body;
 *   - an HTTP error: type = HTTP status, result = "Request failed, http status:<status>";
 *   - no answer (refused, timeout, TLS): type = -<CURLcode>, result = "Request failed, http status:0,<curl message>".
 * json is app.velsavio.VelsaVioReqParamBean as Gson writes it: method "0" GET, "1" POST (an empty
 * body is posted only when isPostWhenReqBodyNull is "1"), headers, curlConnectTimeout in ms.
 * certifateData holds the certificates encrypted by DalleTecAppApi.AppEncryptCert (Base64 of
 * IV || AES-256-GCM ciphertext || tag, key SHA-256("DalleTecAppApi")): rootCa (PEM) is the CA the
 * server is verified with (none: the server is not verified); userCsr/userCsrPwd are the client
 * certificate, either a PEM certificate and PEM key or a Base64 PKCS#12 and its password.
 * extendContent (the SPA data) is sent as the X-Spa-Auth-Signature header.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <curl/curl.h>
#include <openssl/evp.h>

static JavaVM *jvm;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    curl_global_init(CURL_GLOBAL_DEFAULT);
    return JNI_VERSION_1_6;
}

/* ---- minimal reader for the flat JSON object Gson writes ---- */
static const char *skip_ws(const char *p) { while (*p == ' ' || *p == '\n' || *p == '\r' || *p == '\t') p++; return p; }

static void put_utf8(char **o, unsigned c) {
    char *q = *o;
    if (c < 0x80) *q++ = (char) c;
    else if (c < 0x800) { *q++ = (char) (0xC0 | c >> 6); *q++ = (char) (0x80 | (c & 0x3F)); }
    else if (c < 0x10000) { *q++ = (char) (0xE0 | c >> 12); *q++ = (char) (0x80 | ((c >> 6) & 0x3F)); *q++ = (char) (0x80 | (c & 0x3F)); }
    else { *q++ = (char) (0xF0 | c >> 18); *q++ = (char) (0x80 | ((c >> 12) & 0x3F)); *q++ = (char) (0x80 | ((c >> 6) & 0x3F)); *q++ = (char) (0x80 | (c & 0x3F)); }
    *o = q;
}

/* Reads a JSON string at p (p at the quote); returns a malloc'd UTF-8 copy and sets *end. */
static char *read_string(const char *p, const char **end) {
    char *out = malloc(strlen(p) * 2 + 1), *o = out;
    p++;
    while (*p && *p != '"') {
        if (*p != '\\') { *o++ = *p++; continue; }
        p++;
        switch (*p) {
            case 'n': *o++ = '\n'; p++; break;
            case 'r': *o++ = '\r'; p++; break;
            case 't': *o++ = '\t'; p++; break;
            case 'b': *o++ = '\b'; p++; break;
            case 'f': *o++ = '\f'; p++; break;
            case 'u': {
                unsigned c = (unsigned) strtoul((char[]) {p[1], p[2], p[3], p[4], 0}, NULL, 16);
                p += 5;
                if (c >= 0xD800 && c < 0xDC00 && p[0] == '\\' && p[1] == 'u') {
                    unsigned lo = (unsigned) strtoul((char[]) {p[2], p[3], p[4], p[5], 0}, NULL, 16);
                    c = 0x10000 + ((c - 0xD800) << 10) + (lo - 0xDC00);
                    p += 6;
                }
                put_utf8(&o, c);
                break;
            }
            default: *o++ = *p++;
        }
    }
    *o = 0;
    *end = *p ? p + 1 : p;
    return out;
}

/* Skips one JSON value (string, number, literal, object or array). */
static const char *skip_value(const char *p) {
    p = skip_ws(p);
    if (*p == '"') { const char *e; free(read_string(p, &e)); return e; }
    if (*p == '{' || *p == '[') {
        int depth = 0;
        do {
            if (*p == '"') { const char *e; free(read_string(p, &e)); p = e; continue; }
            if (*p == '{' || *p == '[') depth++;
            if (*p == '}' || *p == ']') depth--;
            p++;
        } while (*p && depth > 0);
        return p;
    }
    while (*p && *p != ',' && *p != '}' && *p != ']') p++;
    return p;
}

/* Finds key in the object starting at obj ('{'); returns a pointer to its value or NULL. */
static const char *find_key(const char *obj, const char *key) {
    const char *p = skip_ws(obj);
    if (*p != '{') return NULL;
    p = skip_ws(p + 1);
    while (*p == '"') {
        const char *e;
        char *k = read_string(p, &e);
        p = skip_ws(e);
        if (*p == ':') p = skip_ws(p + 1);
        int hit = strcmp(k, key) == 0;
        free(k);
        if (hit) return p;
        p = skip_ws(skip_value(p));
        if (*p == ',') p = skip_ws(p + 1);
    }
    return NULL;
}

static char *get_string(const char *obj, const char *key) {
    const char *v = obj ? find_key(obj, key) : NULL;
    const char *e;
    return v && *v == '"' ? read_string(v, &e) : NULL;
}

/* ---- certificates ---- */
static unsigned char *base64_decode(const char *in, int *len) {
    size_t n = strlen(in);
    unsigned char *out = malloc(n / 4 * 3 + 4);
    EVP_ENCODE_CTX *ctx = EVP_ENCODE_CTX_new();
    int l1 = 0, l2 = 0;
    EVP_DecodeInit(ctx);
    if (EVP_DecodeUpdate(ctx, out, &l1, (const unsigned char *) in, (int) n) < 0 || EVP_DecodeFinal(ctx, out + l1, &l2) < 0) {
        EVP_ENCODE_CTX_free(ctx);
        free(out);
        return NULL;
    }
    EVP_ENCODE_CTX_free(ctx);
    *len = l1 + l2;
    return out;
}

/* Undoes DalleTecAppApi.AppEncryptCert on text (which it frees); returns the plain text or NULL. */
static char *decrypt_cert(char *text) {
    int n = 0, outl = 0, fin = 0;
    if (!text || !*text) { free(text); return NULL; }
    unsigned char *raw = base64_decode(text, &n);
    free(text);
    if (!raw || n < 28) { free(raw); return NULL; }
    unsigned char key[32];
    unsigned int keylen = 0;
    EVP_Digest("DalleTecAppApi", 14, key, &keylen, EVP_sha256(), NULL);
    char *plain = malloc(n + 1);
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL)
             && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, 12, NULL)
             && EVP_DecryptInit_ex(ctx, NULL, NULL, key, raw)
             && EVP_DecryptUpdate(ctx, (unsigned char *) plain, &outl, raw + 12, n - 28)
             && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, 16, raw + n - 16)
             && EVP_DecryptFinal_ex(ctx, (unsigned char *) plain + outl, &fin) > 0;
    EVP_CIPHER_CTX_free(ctx);
    free(raw);
    if (!ok) { free(plain); return NULL; }
    plain[outl + fin] = 0;
    return plain;
}

/* ---- the request ---- */
struct request { jobject api; char *url; char *json; };
struct buffer { char *data; size_t len; };

static size_t on_body(char *data, size_t size, size_t count, void *user) {
    struct buffer *b = user;
    size_t n = size * count;
    b->data = realloc(b->data, b->len + n + 1);
    memcpy(b->data + b->len, data, n);
    b->len += n;
    b->data[b->len] = 0;
    return n;
}

static void *run_request(void *arg) {
    struct request *r = arg;
    const char *json = r->json;
    char *method = get_string(json, "method"), *body = get_string(json, "body");
    char *extend = get_string(json, "extendContent"), *postEmpty = get_string(json, "isPostWhenReqBodyNull");
    const char *timeout = find_key(json, "curlConnectTimeout");
    const char *certs = find_key(json, "certifateData");
    if (certs && *certs != '{') certs = NULL;
    char *rootCa = decrypt_cert(get_string(certs, "rootCa"));
    char *userCert = decrypt_cert(get_string(certs, "userCsr"));
    char *userKey = decrypt_cert(get_string(certs, "userCsrPwd"));

    CURL *curl = curl_easy_init();
    struct curl_slist *headers = NULL;
    struct buffer answer = {calloc(1, 1), 0};
    char line[8192];
    const char *h = find_key(json, "headers");
    if (h && *h == '{') {
        const char *p = skip_ws(h + 1), *e;
        while (*p == '"') {
            char *k = read_string(p, &e);
            p = skip_ws(e);
            p = skip_ws(p + 1);
            if (*p == '"') {
                char *v = read_string(p, &e);
                snprintf(line, sizeof line, "%s: %s", k, v);
                headers = curl_slist_append(headers, line);
                free(v);
            }
            free(k);
            p = skip_ws(skip_value(p));
            if (*p == ',') p = skip_ws(p + 1);
        }
    }
    if (extend && *extend) {
        snprintf(line, sizeof line, "X-Spa-Auth-Signature: %s", extend);
        headers = curl_slist_append(headers, line);
    }
    curl_easy_setopt(curl, CURLOPT_URL, r->url);
    curl_easy_setopt(curl, CURLOPT_HTTPHEADER, headers);
    curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, on_body);
    curl_easy_setopt(curl, CURLOPT_WRITEDATA, &answer);
    curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(curl, CURLOPT_CONNECTTIMEOUT_MS, timeout ? atol(timeout) : 3000L);
    curl_easy_setopt(curl, CURLOPT_TIMEOUT, 30L);
    if (method && strcmp(method, "1") == 0 && ((body && *body) || (postEmpty && strcmp(postEmpty, "1") == 0))) {
        curl_easy_setopt(curl, CURLOPT_POSTFIELDS, body ? body : "");
    }
    if (rootCa) {
        struct curl_blob blob = {rootCa, strlen(rootCa), CURL_BLOB_COPY};
        curl_easy_setopt(curl, CURLOPT_CAINFO_BLOB, &blob);
    } else {
        curl_easy_setopt(curl, CURLOPT_SSL_VERIFYPEER, 0L);
        curl_easy_setopt(curl, CURLOPT_SSL_VERIFYHOST, 0L);
    }
    unsigned char *p12 = NULL;
    if (userCert && strncmp(userCert, "-----BEGIN", 10) == 0 && userKey) {
        struct curl_blob cert = {userCert, strlen(userCert), CURL_BLOB_COPY}, key = {userKey, strlen(userKey), CURL_BLOB_COPY};
        curl_easy_setopt(curl, CURLOPT_SSLCERT_BLOB, &cert);
        curl_easy_setopt(curl, CURLOPT_SSLKEY_BLOB, &key);
    } else if (userCert) {
        int n = 0;
        p12 = base64_decode(userCert, &n);
        if (p12) {
            struct curl_blob cert = {p12, (size_t) n, CURL_BLOB_COPY};
            curl_easy_setopt(curl, CURLOPT_SSLCERT_BLOB, &cert);
            curl_easy_setopt(curl, CURLOPT_SSLCERTTYPE, "P12");
            if (userKey) curl_easy_setopt(curl, CURLOPT_KEYPASSWD, userKey);
        }
    }

    CURLcode rc = curl_easy_perform(curl);
    long status = 0;
    curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &status);
    char *result;
    int type;
    if (rc != CURLE_OK) {
        result = malloc(256);
        snprintf(result, 256, "Request failed, http status:0,%s", curl_easy_strerror(rc));
        type = -(int) rc;
    } else if (status >= 400) {
        result = malloc(64);
        snprintf(result, 64, "Request failed, http status:%ld", status);
        type = (int) status;
    } else {
        result = answer.data;
        answer.data = NULL;
        type = (int) status;
    }
    curl_slist_free_all(headers);
    curl_easy_cleanup(curl);

    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    jclass cls = (*env)->GetObjectClass(env, r->api);
    jmethodID cb = (*env)->GetMethodID(env, cls, "CallbackFromNdkcurl", "(ILjava/lang/String;)V");
    jstring jresult = (*env)->NewStringUTF(env, result);
    (*env)->CallVoidMethod(env, r->api, cb, type, jresult);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, r->api);
    (*jvm)->DetachCurrentThread(jvm);

    free(result); free(answer.data); free(p12);
    free(method); free(body); free(extend); free(postEmpty);
    free(rootCa); free(userCert); free(userKey);
    free(r->url); free(r->json); free(r);
    return NULL;
}

static char *copy_string(JNIEnv *env, jstring s) {
    if (!s) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *out = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return out;
}

JNIEXPORT jstring JNICALL
Java_com_valvimex_velnoria_netservice_http_curl_CurlApi_CurlHttpsReq(JNIEnv *env, jobject thiz, jstring url,
                                                                      jstring json, jstring extend, jstring logPath) {
    struct request *r = calloc(1, sizeof *r);
    r->api = (*env)->NewGlobalRef(env, thiz);
    r->url = copy_string(env, url);
    r->json = copy_string(env, json);
    pthread_t thread;
    pthread_create(&thread, NULL, run_request, r);
    pthread_detach(thread);
    return NULL;
}
