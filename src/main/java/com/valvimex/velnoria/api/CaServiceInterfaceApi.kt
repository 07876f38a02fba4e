/*
 * Builds one Retrofit service for each distinct set of base URL, CA PEMs and client certificate
 * and key, caches it, and sends the three POST calls through it as RxJava 2 Observables. The
 * service method normalises the URL and builds the cache key. On a cache miss, client builds an
 * OkHttpClient with 10-second timeouts. Its TLS trusts only the CAs that parse, and it presents
 * the client chain when clientCa and clientKey both parse. Callers reach the single instance
 * through getInstance.
 */
package com.valvimex.velnoria.api

import android.util.Base64
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest
import com.valvimex.velnoria.api.http.beans.request.SessionReq
import com.valvimex.velnoria.api.http.beans.request.VPNodeReq
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** Retrofit facade for the VPN node/session and log-report calls, over TLS trusting the given PEM CAs. */
class CaServiceInterfaceApi private constructor() {
    private interface Service {
        @POST("/vpnapi/nodes") fun nodes(@Header("userTicket") userTicket: String?, @Body body: VPNodeReq): Observable<DataResponse<VpnNodesRes>>
        @POST("/vpnapi/session") fun session(@Header("userTicket") userTicket: String?, @Body body: SessionReq): Observable<DataResponse<VPNSessionRes>>
        @POST("/relay/info/report/{policyId}") fun report(@Path("policyId") policyId: String?, @Body body: ReportLogRequest): Observable<DataResponse<Any>>
    }

    /**
     * Keyed by the NUL-joined URL and credentials. The map only grows, so each distinct credential
     * set keeps its client for the life of the instance.
     */
    private val services = HashMap<String, Service>()
    fun getVpnNodes(url: String, rootCas: Array<String>, clientCa: String?, clientKey: String?, userTicket: String?, req: VPNodeReq): Observable<DataResponse<VpnNodesRes>> =
        service(url, rootCas, clientCa, clientKey).nodes(userTicket, req)

    fun getVpnSession(url: String, rootCas: Array<String>, clientCa: String?, clientKey: String?, userTicket: String?, req: SessionReq): Observable<DataResponse<VPNSessionRes>> =
        service(url, rootCas, clientCa, clientKey).session(userTicket, req)

    /**
     * No CAs and no client key are given, so this call uses the platform's default trust.
     */
    fun reportLog(url: String, policyId: String?, req: ReportLogRequest): Observable<DataResponse<Any>> =
        service(url, emptyArray(), null, null).report(policyId, req)

    /**
     * Synchronized so that concurrent callers neither corrupt the HashMap nor build two services
     * for one key.
     */
    @Synchronized
    private fun service(url: String, cas: Array<String>, clientCa: String?, clientKey: String?): Service {
        val base = if (url.endsWith("/")) url else "$url/"
        return services.getOrPut(listOf(base, *cas, clientCa, clientKey).joinToString("\u0000")) {
            Retrofit.Builder().baseUrl(base).client(client(cas, clientCa, clientKey))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Service::class.java) }
    }

    private fun client(cas: Array<String>, clientCa: String?, clientKey: String?): OkHttpClient {
        val b = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS)
        val cf = CertificateFactory.getInstance("X.509")
        val trust = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        // Blank strings are skipped, and a PEM that fails to parse adds nothing instead of
        // failing. A string holding several certificates adds each one, with aliases ca0, ca1…
        // numbered across all strings.
        cas.filter { it.isNotBlank() }.flatMap { runCatching { cf.generateCertificates(it.byteInputStream()) }.getOrDefault(emptyList()) }
            .forEachIndexed { i, c -> trust.setCertificateEntry("ca$i", c) }
        if (trust.size() == 0) return b.build() // no usable CA: platform trust
        val tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()
        // A null clientCa or clientKey makes the !! throw. That failure, or an unparseable chain
        // or key, yields null key managers, so no client certificate is offered.
        val kms = runCatching {
            val chain = cf.generateCertificates(clientCa!!.byteInputStream()).toTypedArray()
            val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
            // The empty password must match the one given to KeyManagerFactory.init below.
            ks.setKeyEntry("client", pkcs8Key(clientKey!!), CharArray(0), chain)
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, CharArray(0)) }.keyManagers
        }.getOrNull() // client key material is optional
        // A null SecureRandom makes the context use the default source.
        val ctx = SSLContext.getInstance("TLS").apply { init(kms, arrayOf(tm), null) }
        return b.sslSocketFactory(ctx.socketFactory, tm).build()
    }

    // Unencrypted PKCS#8 PEM ("BEGIN PRIVATE KEY"), RSA or EC; other forms fail and are skipped.
    private fun pkcs8Key(pem: String): PrivateKey {
        val spec = PKCS8EncodedKeySpec(Base64.decode(pem.replace(Regex("-----[^-]+-----"), ""), Base64.DEFAULT))
        // RSA is tried first. If it throws, EC is tried, and EC's exception propagates to the
        // runCatching in client.
        return runCatching { KeyFactory.getInstance("RSA").generatePrivate(spec) }
            .getOrElse { KeyFactory.getInstance("EC").generatePrivate(spec) }
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so threads racing on first use still share one
         * instance.
         */
        private val INSTANCE by lazy { CaServiceInterfaceApi() }
        @JvmStatic fun getInstance(): CaServiceInterfaceApi = INSTANCE
    }
}
