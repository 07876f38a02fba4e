/*
 * Stand-in for the VPN engine's native library libngvcore (the vendor's closed engine, not to be
 * had), written from the Java side sdk.nextgenvpn.NgvPingManager, NgvClientManager and NgvCore.
 * No tunnel is built and no packet is read or sent. NgvClientManager keeps the config text it is
 * given (ConstructorParam's [manager] / [client.x] sections) and answers the getters from it: MTU,
 * virtual IP, DNS (the first default server, else the peer's virtual IP), the clients' routes.
 * initWithConfig is false when one of these or a client is missing. workLoop runs until stop: its
 * reports say Connected ("200,none", one line per client) and, in the round after stop, Stopped
 * ("0,user.disconn"); the byte counters stay 0.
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

/* ---- sdk.nextgenvpn.NgvClientManager: keeps its config, no tunnel ---- */

static pthread_mutex_t cmu = PTHREAD_MUTEX_INITIALIZER;  /* guards the client fields below */
static pthread_cond_t ccond = PTHREAD_COND_INITIALIZER;
static char c_ip[64], c_dns[64], c_peer[64], *c_routes;  /* c_routes: "ip/prefix\n..." */
static int c_mtu, c_clients, c_state, c_stop, c_fd = -1;  /* c_state: 0 idle, 1 running, 2 stop reported, 3 done */

static void client_clear(void) {
    free(c_routes);
    c_routes = NULL;
    c_ip[0] = c_dns[0] = c_peer[0] = 0;
    c_mtu = c_clients = c_state = c_stop = 0;
    c_fd = -1;
}

/* Reads the text ConstructorParam.fitConfigStyle writes: a [manager] section (tundev_mtu,
 * tundev_client_virtual_ip, dns_default_servers, tundev_peer_virtual_ip) and [client.x] sections
 * whose routes are one per line inside """ ... """. */
JNIEXPORT jboolean JNICALL
Java_sdk_nextgenvpn_NgvClientManager_initWithConfig(JNIEnv *env, jobject thiz, jstring config) {
    const char *in = config ? (*env)->GetStringUTFChars(env, config, NULL) : NULL;
    char *text, *line, *save = NULL;
    size_t cap = 1, len = 0;
    int manager = 0, in_routes = 0, ok;
    if (!in) return JNI_FALSE;
    text = strdup(in);
    (*env)->ReleaseStringUTFChars(env, config, in);
    pthread_mutex_lock(&cmu);
    client_clear();
    c_routes = calloc(1, 1);
    for (line = strtok_r(text, "\n", &save); line; line = strtok_r(NULL, "\n", &save)) {
        char *t = line, *eq, *key, *val;
        trim(t);
        if (in_routes) {
            if (!strcmp(t, "\"\"\"")) { in_routes = 0; continue; }
            if (!*t) continue;
            cap = len + strlen(t) + 5;
            c_routes = realloc(c_routes, cap);
            len += sprintf(c_routes + len, "%s%s%s", len ? "\n" : "", t, strchr(t, '/') ? "" : "/32");
            continue;
        }
        if (*t == '[') {
            manager = !strncmp(t, "[manager]", 9);
            if (!strncmp(t, "[client.", 8)) c_clients++;
            continue;
        }
        if (!(eq = strchr(t, '='))) continue;
        *eq = 0;
        trim(key = t);
        trim(val = eq + 1);
        if (!strcmp(key, "routes")) { in_routes = !strcmp(val, "\"\"\""); continue; }
        if (!manager) continue;
        if (!strcmp(key, "tundev_mtu")) c_mtu = atoi(val);
        else if (!strcmp(key, "tundev_client_virtual_ip")) snprintf(c_ip, sizeof c_ip, "%s", val);
        else if (!strcmp(key, "tundev_peer_virtual_ip")) snprintf(c_peer, sizeof c_peer, "%s", val);
        else if (!strcmp(key, "dns_default_servers")) { val[strcspn(val, ", ")] = 0; snprintf(c_dns, sizeof c_dns, "%s", val); }
    }
    free(text);
    if (!c_dns[0]) snprintf(c_dns, sizeof c_dns, "%s", c_peer);   /* the peer answers DNS */
    ok = c_mtu > 0 && c_ip[0] && c_dns[0] && c_clients > 0 && len > 0;
    if (!ok) client_clear();
    pthread_mutex_unlock(&cmu);
    return ok ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_reset(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&cmu);
    client_clear();
    pthread_mutex_unlock(&cmu);
}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_stop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&cmu);
    c_stop = 1;
    pthread_cond_broadcast(&ccond);
    pthread_mutex_unlock(&cmu);
}
JNIEXPORT jboolean JNICALL Java_sdk_nextgenvpn_NgvClientManager_attachDev(JNIEnv *env, jobject thiz, jint fd) {
    pthread_mutex_lock(&cmu);
    c_fd = c_mtu > 0 ? fd : -1;
    pthread_mutex_unlock(&cmu);
    return c_fd >= 0 ? JNI_TRUE : JNI_FALSE;
}
/* One round: the first returns at once (connected), the next ones wait a second or until stop;
 * after stop one more round reports the stop, and the one after ends the loop. */
JNIEXPORT jboolean JNICALL Java_sdk_nextgenvpn_NgvClientManager_workLoop(JNIEnv *env, jobject thiz) {
    jboolean more = JNI_TRUE;
    pthread_mutex_lock(&cmu);
    if (c_mtu <= 0 || c_state >= 2) {
        c_state = 3;
        more = JNI_FALSE;
    } else if (c_state == 0) {
        c_state = 1;
    } else {
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        until.tv_sec += 1;
        while (!c_stop && pthread_cond_timedwait(&ccond, &cmu, &until) == 0) {}
    }
    if (more && c_stop) c_state = 2;
    pthread_mutex_unlock(&cmu);
    return more;
}
JNIEXPORT void JNICALL Java_sdk_nextgenvpn_NgvClientManager_onTunDevReady(JNIEnv *env, jobject thiz) {}
JNIEXPORT jint JNICALL Java_sdk_nextgenvpn_NgvClientManager_getTunDevMtu(JNIEnv *env, jobject thiz) {
    return c_mtu;
}
JNIEXPORT jstring JNICALL
Java_sdk_nextgenvpn_NgvClientManager_getTunDevClientVirtualIp(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, c_ip);
}
JNIEXPORT jstring JNICALL Java_sdk_nextgenvpn_NgvClientManager_getTunDevDns(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, c_dns);
}
JNIEXPORT jstring JNICALL
Java_sdk_nextgenvpn_NgvClientManager_generateFinalRoutes(JNIEnv *env, jobject thiz, jint limit) {
    jstring r;
    char *copy, *p;
    int n = 0;
    pthread_mutex_lock(&cmu);
    copy = strdup(c_routes ? c_routes : "");
    pthread_mutex_unlock(&cmu);
    for (p = copy; *p; p++) if (*p == '\n' && ++n >= limit) { *p = 0; break; }
    r = (*env)->NewStringUTF(env, copy);
    free(copy);
    return r;
}
/* One line per client, "<ConnectState code>,<reason>": 200,none while running, 0,user.disconn
 * in the round after stop; empty otherwise. */
JNIEXPORT jstring JNICALL Java_sdk_nextgenvpn_NgvClientManager_getClientReports(JNIEnv *env, jobject thiz) {
    char out[1024] = "";
    const char *line = c_state == 1 ? "200,none" : c_state == 2 ? "0,user.disconn" : NULL;
    int i;
    for (i = 0; line && i < c_clients && strlen(out) + 20 < sizeof out; i++) {
        if (i) strcat(out, "\n");
        strcat(out, line);
    }
    return (*env)->NewStringUTF(env, out);
}
JNIEXPORT jlong JNICALL Java_sdk_nextgenvpn_NgvClientManager_getNetRxBytes(JNIEnv *env, jobject thiz) {
    return 0;   /* no packets are read from the device */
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
