/*
 * Stand-in for the VPN engine's native library libngvcore (the vendor's closed engine, not to be
 * had), written from the Java side sdk.nextgenvpn.NgvPingManager, NgvClientManager and NgvCore.
 * No tunnel is built: NgvClientManager.initWithConfig returns false (ValviMexVpnService then shows
 * its "init failed" toast and disconnects), workLoop and attachDev return false, the getters give
 * 0 and empty strings.
 * NgvPingManager does measure: pingMulti(config) takes the text AssemblePingData builds,
 *   [ping.a]\nping_id =<connectId>p<nodeId>\nproto =ngv-tcp|ngv-udp\nserver_ip =..\nserver_port =..
 * and, on up to threadNum background threads, times pingTimes plain TCP connects to each
 * ngv-tcp target (pingTimeoutMs each). ngv-udp targets need the engine's own UDP ping, which is not
 * known, so they end as Unknown with no delay. The reports are lines
 *   <ping_id>;<ReportState>;<ReportResult>;<mean delay ms, 0 = none>;<connects that succeeded>
 * as NgvPingManager.parseReports reads them; onReportProgress(2) is called after each target and
 * onReportProgress(3) when the whole run is done (not after a stop).
 * NgvCore.BuildVersion() is "standin"; SetLoggerLevel and Test do nothing.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/socket.h>

enum { NONE, QUEUED, INCOMPLETE, COMPLETE };                 /* ReportState */
enum { R_NONE, SUCCESS, TIMEOUT, ERROR, UNKNOWN };           /* ReportResult */
static const char *STATES[] = { "None", "Queued", "Incomplete", "Complete" };
static const char *RESULTS[] = { "None", "Success", "Timeout", "Error", "Unknown" };

#define MAX_TARGETS 512
#define MAX_THREADS 16

struct target {
    char id[128], host[256], port[16];
    int udp, state, result, delay, replies, updated;
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;   /* guards the fields below */
static pthread_mutex_t ctl = PTHREAD_MUTEX_INITIALIZER;  /* serialises start / stop / reset */
static struct target targets[MAX_TARGETS];
static int ntargets, next_target, live_workers, generation;
static int thread_num = 1, ping_times = 1, timeout_ms = 1000;
static volatile int stopping;
static pthread_t workers[MAX_THREADS];
static int nworkers;
static __thread int in_worker;
static JavaVM *jvm;
static jobject manager;          /* global ref to the NgvPingManager of the current run */
static jmethodID on_progress;

static long long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

/* One TCP connect: microseconds taken, -TIMEOUT on timeout, -ERROR on any other failure. */
static long long tcp_connect(const struct addrinfo *ai) {
    int fd = socket(ai->ai_family, SOCK_STREAM, 0), err = 0;
    socklen_t len = sizeof err;
    long long t0 = now_us(), r = -ERROR;
    if (fd < 0) return -ERROR;
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
    if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) {
        r = now_us() - t0;
    } else if (errno == EINPROGRESS) {
        struct pollfd p = { fd, POLLOUT, 0 };
        int n = poll(&p, 1, timeout_ms);
        if (n == 0) r = -TIMEOUT;
        else if (n > 0 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0)
            r = now_us() - t0;
        else if (err == ETIMEDOUT) r = -TIMEOUT;
    }
    close(fd);
    return r;
}

/* Measures one target into *t (a copy; the caller stores the outcome). */
static void measure(struct target *t) {
    struct addrinfo hints = { 0 }, *ai = NULL;
    long long sum = 0;
    int timeouts = 0, i;
    t->result = ERROR;
    if (t->udp) { t->result = UNKNOWN; return; }
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_NUMERICSERV;
    if (!t->host[0] || !t->port[0] || getaddrinfo(t->host, t->port, &hints, &ai) != 0) return;
    for (i = 0; i < ping_times && !stopping; i++) {
        long long r = tcp_connect(ai);
        if (r >= 0) { t->replies++; sum += r; }
        else if (r == -TIMEOUT) timeouts++;
    }
    freeaddrinfo(ai);
    if (t->replies) {
        t->result = SUCCESS;
        t->delay = (int) ((sum / t->replies + 999) / 1000);    /* rounded up: 0 means "no delay" */
    } else if (timeouts) {
        t->result = TIMEOUT;
    }
}

static void progress(JNIEnv *env, int state) {
    if (!on_progress) return;
    (*env)->CallVoidMethod(env, manager, on_progress, state);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *worker(void *arg) {
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "ngv-ping", NULL };
    int gen = (int) (long) arg, done = 0;
    in_worker = 1;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &args) != JNI_OK) env = NULL;
    for (;;) {
        struct target t;
        int i;
        pthread_mutex_lock(&mu);
        if (stopping || gen != generation || next_target >= ntargets) {
            done = !stopping && gen == generation && --live_workers == 0;
            pthread_mutex_unlock(&mu);
            break;
        }
        i = next_target++;
        targets[i].state = INCOMPLETE;
        targets[i].updated = 1;
        t = targets[i];
        pthread_mutex_unlock(&mu);

        measure(&t);

        pthread_mutex_lock(&mu);
        if (stopping || gen != generation) { pthread_mutex_unlock(&mu); break; }
        targets[i].state = COMPLETE;
        targets[i].result = t.result;
        targets[i].delay = t.result == SUCCESS ? t.delay : 0;
        targets[i].replies = t.replies;
        targets[i].updated = 1;
        pthread_mutex_unlock(&mu);
        if (env) progress(env, 2);
    }
    if (done && env) progress(env, 3);
    if (env) (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* Stops the current run and waits for its threads; a worker calling this skips itself. */
static void stop_and_join(void) {
    int i;
    stopping = 1;
    for (i = 0; i < nworkers; i++) {
        if (in_worker && pthread_equal(workers[i], pthread_self())) pthread_detach(workers[i]);
        else pthread_join(workers[i], NULL);
    }
    nworkers = 0;
    pthread_mutex_lock(&mu);
    generation++;
    stopping = 0;
    pthread_mutex_unlock(&mu);
}

static void trim(char *s) {
    char *b = s, *e;
    while (*b == ' ' || *b == '\t') b++;
    memmove(s, b, strlen(b) + 1);
    e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r')) *--e = 0;
}

/* Parses the [ping.x] sections into targets[], all Queued. */
static void parse(const char *text) {
    char *copy = strdup(text), *save = NULL, *line;
    struct target *t = NULL;
    ntargets = 0;
    for (line = strtok_r(copy, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *eq;
        trim(line);
        if (line[0] == '[') {
            if (t && t->id[0]) ntargets++;
            t = ntargets < MAX_TARGETS ? &targets[ntargets] : NULL;
            if (t) memset(t, 0, sizeof *t);
            continue;
        }
        if (!t || !(eq = strchr(line, '='))) continue;
        *eq++ = 0;
        trim(line);
        trim(eq);
        if (!strcmp(line, "ping_id") && !strchr(eq, ';')) snprintf(t->id, sizeof t->id, "%s", eq);
        else if (!strcmp(line, "proto")) t->udp = strcmp(eq, "ngv-udp") == 0;
        else if (!strcmp(line, "server_ip")) snprintf(t->host, sizeof t->host, "%s", eq);
        else if (!strcmp(line, "server_port") && strcmp(eq, "null"))
            snprintf(t->port, sizeof t->port, "%s", eq);
    }
    if (t && t->id[0]) ntargets++;
    for (int i = 0; i < ntargets; i++) { targets[i].state = QUEUED; targets[i].updated = 1; }
    free(copy);
}

static jstring reports(JNIEnv *env, int only_updated) {
    char *buf, *p;
    jstring s;
    pthread_mutex_lock(&mu);
    p = buf = malloc((size_t) ntargets * 200 + 1);
    *p = 0;
    for (int i = 0; i < ntargets; i++) {
        struct target *t = &targets[i];
        if (only_updated && !t->updated) continue;
        t->updated = 0;
        p += sprintf(p, "%s;%s;%s;%d;%d\n", t->id, STATES[t->state], RESULTS[t->result], t->delay,
                     t->replies);
    }
    pthread_mutex_unlock(&mu);
    s = (*env)->NewStringUTF(env, buf);
    free(buf);
    return s;
}

/* ---- sdk.nextgenvpn.NgvPingManager ---- */

JNIEXPORT jboolean JNICALL
Java_sdk_nextgenvpn_NgvPingManager_init(JNIEnv *env, jobject thiz, jint threads, jint times, jint timeout) {
    thread_num = threads < 1 ? 1 : threads > MAX_THREADS ? MAX_THREADS : threads;
    ping_times = times < 1 ? 1 : times;
    timeout_ms = timeout < 1 ? 1000 : timeout;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_sdk_nextgenvpn_NgvPingManager_pingMulti(JNIEnv *env, jobject thiz, jstring config) {
    const char *text;
    int i, n;
    pthread_mutex_lock(&ctl);
    stop_and_join();
    if (!jvm) (*env)->GetJavaVM(env, &jvm);
    if (manager) (*env)->DeleteGlobalRef(env, manager);
    manager = (*env)->NewGlobalRef(env, thiz);
    on_progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onReportProgress", "(I)V");
    if (!on_progress) (*env)->ExceptionClear(env);
    pthread_mutex_lock(&mu);
    text = config ? (*env)->GetStringUTFChars(env, config, NULL) : NULL;
    parse(text ? text : "");
    if (text) (*env)->ReleaseStringUTFChars(env, config, text);
    next_target = 0;
    n = ntargets < thread_num ? ntargets : thread_num;
    for (i = 0; i < n; i++)
        if (pthread_create(&workers[nworkers], NULL, worker, (void *) (long) generation) == 0) nworkers++;
    live_workers = nworkers;
    pthread_mutex_unlock(&mu);
    pthread_mutex_unlock(&ctl);
}

JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvPingManager_stopAsync(JNIEnv *env, jobject thiz) {
    stopping = 1;   /* the threads end on their own; the next pingMulti / stopSync / reset joins them */
}

JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvPingManager_stopSync(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&ctl);
    stop_and_join();
    pthread_mutex_unlock(&ctl);
}

JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvPingManager_reset(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&ctl);
    stop_and_join();
    pthread_mutex_lock(&mu);
    ntargets = next_target = 0;
    pthread_mutex_unlock(&mu);
    pthread_mutex_unlock(&ctl);
}

JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvPingManager_test(JNIEnv *env, jobject thiz) {}

JNIEXPORT jstring JNICALL
Java_sdk_nextgenvpn_NgvPingManager_fetchUpdatedReportsNative(JNIEnv *env, jobject thiz) {
    return reports(env, 1);
}

JNIEXPORT jstring JNICALL Java_sdk_nextgenvpn_NgvPingManager_getReportsNative(JNIEnv *env, jobject thiz) {
    return reports(env, 0);
}

/* ---- sdk.nextgenvpn.NgvClientManager: no tunnel ---- */

JNIEXPORT jboolean JNICALL
Java_sdk_nextgenvpn_NgvClientManager_initWithConfig(JNIEnv *env, jobject thiz, jstring config) {
    return JNI_FALSE;
}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_reset(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_stop(JNIEnv *env, jobject thiz) {}
JNIEXPORT jboolean JNICALL Java_sdk_nextgenvpn_NgvClientManager_attachDev(JNIEnv *env, jobject thiz, jint fd) {
    return JNI_FALSE;
}
JNIEXPORT jboolean JNICALL Java_sdk_nextgenvpn_NgvClientManager_workLoop(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_onTunDevReady(JNIEnv *env, jobject thiz) {}
JNIEXPORT jint JNICALL Java_sdk_nextgenvpn_NgvClientManager_getTunDevMtu(JNIEnv *env, jobject thiz) {
    return 0;
}
JNIEXPORT jstring JNICALL
Java_sdk_nextgenvpn_NgvClientManager_getTunDevClientVirtualIp(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring JNICALL Java_sdk_nextgenvpn_NgvClientManager_getTunDevDns(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring JNICALL
Java_sdk_nextgenvpn_NgvClientManager_generateFinalRoutes(JNIEnv *env, jobject thiz, jint limit) {
    return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring JNICALL Java_sdk_nextgenvpn_NgvClientManager_getClientReports(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");   /* empty: runWorkLoop sends no broadcast */
}
JNIEXPORT jlong JNICALL Java_sdk_nextgenvpn_NgvClientManager_getNetRxBytes(JNIEnv *env, jobject thiz) {
    return 0;
}
JNIEXPORT jlong JNICALL Java_sdk_nextgenvpn_NgvClientManager_getNetTxBytes(JNIEnv *env, jobject thiz) {
    return 0;
}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_test(JNIEnv *env, jobject thiz) {}

/* ---- sdk.nextgenvpn.NgvCore ---- */

JNIEXPORT jstring JNICALL Java_sdk_nextgenvpn_NgvCore_BuildVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "standin");
}
JNIEXPORT void JNICALL
Java_sdk_nextgenvpn_NgvCore_SetLoggerLevel(JNIEnv *env, jclass cls, jstring module, jstring level) {}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvCore_Test(JNIEnv *env, jclass cls) {}
