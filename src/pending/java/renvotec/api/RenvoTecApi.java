/*
 * Wraps the agent's REST calls. Each method serialises its request bean with GsonUtils.toJson2 and
 * getJsonBody, derives a new Retrofit from the inherited retrofit, creates an ApiService proxy and
 * returns that proxy's finally__2 result. The methods differ mainly in the HTTP client they
 * attach. Certificate-bearing calls build a mutual-TLS client from the caller's key material and
 * set baseUrl explicitly. The rest use createTrustAllClient, and some of those also add a
 * GzipRequestInterceptor. No client or proxy is cached, so every call builds new ones.
 */
package renvotec.api;

import api.ApiService;
import app.http.GzipRequestInterceptor;
import app.security2.TlsClientFactory;
import app.util.GsonUtils;
import com.valvimex.velnoria.api.http.beans.request.AccessNetWorkRequest;
import com.valvimex.velnoria.api.http.beans.request.AccessStateRequest;
import com.valvimex.velnoria.api.http.beans.request.AgentRequest;
import com.valvimex.velnoria.api.http.beans.request.ClickLogOffDeviceReq;
import com.valvimex.velnoria.api.http.beans.request.ClientLoginListRequest;
import com.valvimex.velnoria.api.http.beans.request.HeatBeatOffRequest;
import com.valvimex.velnoria.api.http.beans.request.HeatBeatRequest;
import com.valvimex.velnoria.api.http.beans.request.JwtTokenRequest;
import com.valvimex.velnoria.api.http.beans.request.PolicyRequest;
import com.valvimex.velnoria.api.http.beans.request.RefreshWifiPwdReq;
import com.valvimex.velnoria.api.http.beans.request.ReportLogRequest;
import com.valvimex.velnoria.api.http.beans.request.SessionReq;
import com.valvimex.velnoria.api.http.beans.request.UnBindReq;
import com.valvimex.velnoria.api.http.beans.request.UpdateInfo;
import com.valvimex.velnoria.api.http.beans.request.VPNodeReq;
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse;
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes;
import com.valvimex.velnoria.api.http.beans.response.DataResponse;
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse;
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse;
import com.valvimex.velnoria.api.http.beans.response.JwtTokenResponse;
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes;
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse;
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse;
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse;
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes;
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes;
import com.valvimex.velnoria.netservice.http.ApiBase;

import q6.finally__2;

/**
 * All shared state lives in ApiBase: retrofit and baseUrl are read by every method here, so
 * changing them there affects every call below.
 */
public class RenvoTecApi extends ApiBase {

    public RenvoTecApi(String baseUrl) {
        super(baseUrl);
    }

    /**
     * TlsClientFactory.createMutualTlsClient is called again on every invocation with certContent,
     * keyStoreType and keyStorePassword. The token is passed straight to fetchUserTicket, which
     * takes no body.
     */
    public finally__2<DataResponse<UserTicketResponse>> getUserTicket(String[] certContent, String keyStoreType, String keyStorePassword, String token) {
        return retrofit.newBuilder().baseUrl(baseUrl).client(TlsClientFactory.getInstance().createMutualTlsClient(certContent, keyStoreType, keyStorePassword)).build().create(ApiService.class).fetchUserTicket(token);
    }

    /**
     * Uses the same mutual-TLS setup as getUserTicket and adds the serialised JwtTokenRequest as
     * the body after the token.
     */
    public finally__2<DataResponse<JwtTokenResponse>> getJwtToken(String[] certContent, String keyStoreType, String keyStorePassword, String token, JwtTokenRequest jwtTokenRequest) {
        return retrofit.newBuilder().baseUrl(baseUrl).client(TlsClientFactory.getInstance().createMutualTlsClient(certContent, keyStoreType, keyStorePassword)).build().create(ApiService.class).fetchJwtToken(token, getJsonBody(GsonUtils.toJson2(jwtTokenRequest)));
    }

    /**
     * baseUrl is set explicitly on the copied builder. The trust-all methods below skip this and
     * keep whatever base URL retrofit already carries.
     */
    public finally__2<DataResponse<VpnNodesRes>> getVpnNodes(String[] certContent, String keyStoreType, String keyStorePassword, String token, VPNodeReq vpNodeReq) {
        return retrofit.newBuilder().baseUrl(baseUrl).client(TlsClientFactory.getInstance().createMutualTlsClient(certContent, keyStoreType, keyStorePassword)).build().create(ApiService.class).fetchVpnNodes(token, getJsonBody(GsonUtils.toJson2(vpNodeReq)));
    }

    /**
     * Opens the session through openVpnSession. refreshVpnSession takes the same SessionReq but
     * calls createTunnelSession, so the two are not interchangeable.
     */
    public finally__2<DataResponse<VPNSessionRes>> createVpnSession(String[] certContent, String keyStoreType, String keyStorePassword, String token, SessionReq sessionReq) {
        return retrofit.newBuilder().baseUrl(baseUrl).client(TlsClientFactory.getInstance().createMutualTlsClient(certContent, keyStoreType, keyStorePassword)).build().create(ApiService.class).openVpnSession(token, getJsonBody(GsonUtils.toJson2(sessionReq)));
    }

    public finally__2<DataResponse<VPNSessionRes>> refreshVpnSession(String[] certContent, String keyStoreType, String keyStorePassword, String token, SessionReq sessionReq) {
        return retrofit.newBuilder().baseUrl(baseUrl).client(TlsClientFactory.getInstance().createMutualTlsClient(certContent, keyStoreType, keyStorePassword)).build().create(ApiService.class).createTunnelSession(token, getJsonBody(GsonUtils.toJson2(sessionReq)));
    }

    /**
     * From here on the client comes from createTrustAllClient and baseUrl is not set, so the base
     * URL configured on retrofit in ApiBase applies. The agentId is passed as its own argument,
     * separate from the JSON body.
     */
    public finally__2<DataResponse<LogoffDeviceRes>> logOffDevice(String agentId, ClickLogOffDeviceReq clickLogOffDeviceReq) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).logoutAgent(agentId, getJsonBody(GsonUtils.toJson2(clickLogOffDeviceReq)));
    }

    /**
     * Only the serialised request body is sent; there is no token or id argument.
     */
    public finally__2<DataResponse<ClientDeviceListRes>> getClientDeviceList(ClientLoginListRequest clientLoginListRequest) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).listClientDevices(getJsonBody(GsonUtils.toJson2(clientLoginListRequest)));
    }

    /**
     * The trust-all client is copied with newBuilder and a new GzipRequestInterceptor is passed to
     * while__5 before build, so this call gets a separate client carrying that interceptor. The
     * same pattern recurs in getPolicy, reportLog, sendHeartBeat, getAgentId and
     * getHeartBeatOffTime.
     */
    public finally__2<DataResponse<Object>> postAccessState(AccessStateRequest accessStateRequest) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient().newBuilder().while__5(new GzipRequestInterceptor()).build()).build().create(ApiService.class).reportAgentInfo(getJsonBody(GsonUtils.toJson2(accessStateRequest)));
    }

    /**
     * Sends the access request through bindDevice with the plain trust-all client, without the
     * interceptor.
     */
    public finally__2<DataResponse<Object>> accessNetwork(AccessNetWorkRequest accessNetWorkRequest) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).bindDevice(getJsonBody(GsonUtils.toJson2(accessNetWorkRequest)));
    }

    /**
     * Takes no arguments and calls fetchSysCodes. The payload is typed as Object, so callers must
     * interpret the data themselves.
     */
    public finally__2<DataResponse<Object>> getDeviceStatus() {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).fetchSysCodes();
    }

    /**
     * The policy fetch uses the interceptor-equipped client, like postAccessState.
     */
    public finally__2<DataResponse<PolicyResponse>> getPolicy(PolicyRequest policyRequest) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient().newBuilder().while__5(new GzipRequestInterceptor()).build()).build().create(ApiService.class).fetchPolicy(getJsonBody(GsonUtils.toJson2(policyRequest)));
    }


    /**
     * Calls fetchConfigMd5 with no body and returns an untyped Object payload.
     */
    public finally__2<DataResponse<Object>> getLoginStatus() {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).fetchConfigMd5();
    }

    /**
     * The token goes to reportPolicyInfo as the first argument, ahead of the serialised
     * ReportLogRequest.
     */
    public finally__2<DataResponse<Object>> reportLog(String token, ReportLogRequest reportLogRequest) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient().newBuilder().while__5(new GzipRequestInterceptor()).build()).build().create(ApiService.class).reportPolicyInfo(token, getJsonBody(GsonUtils.toJson2(reportLogRequest)));
    }

    /**
     * Sends only the UnBindReq body through unbindAgent; logOffDevice, by contrast, also passes an
     * agentId.
     */
    public finally__2<DataResponse<Object>> unbindDevice(UnBindReq unBindReq) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).unbindAgent(getJsonBody(GsonUtils.toJson2(unBindReq)));
    }

    /**
     * The response is typed as HeartBeatResponse rather than Object, and the call goes through the
     * interceptor-equipped client.
     */
    public finally__2<DataResponse<HeartBeatResponse>> sendHeartBeat(HeatBeatRequest heatBeatRequest) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient().newBuilder().while__5(new GzipRequestInterceptor()).build()).build().create(ApiService.class).sendHeartbeat(getJsonBody(GsonUtils.toJson2(heatBeatRequest)));
    }

    /**
     * Calls fetchConfig with no body; the data comes back as Object.
     */
    public finally__2<DataResponse<Object>> getSystemInfo() {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).fetchConfig();
    }

    /**
     * Unlike most methods here, the result is RefrehPwdResponse directly, not wrapped in
     * DataResponse. The accessCode is passed alongside the body to switchChallengeCode.
     */
    public finally__2<RefrehPwdResponse> refreshWifiPassword(String accessCode, RefreshWifiPwdReq refreshWifiPwdReq) {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).switchChallengeCode(accessCode, getJsonBody(GsonUtils.toJson2(refreshWifiPwdReq)));
    }

    /**
     * Also unwrapped: fetchAppVersion yields UpdateInfo with no request body.
     */
    public finally__2<UpdateInfo> getUpdateInfo() {
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient()).build().create(ApiService.class).fetchAppVersion();
    }

    //获取agentId
    public finally__2<DataResponse<AgentIdResponse>> getAgentId(AgentRequest agentRequest) {
        // Serialises the AgentRequest and sends it through a fresh interceptor-equipped client.
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient().newBuilder().while__5(new GzipRequestInterceptor()).build()).build().create(ApiService.class).fetchAgentId(getJsonBody(GsonUtils.toJson2(agentRequest)));
    }

    //获取agent的下线时间
    public finally__2<DataResponse<HeartBeatOffTimeResponse>> getHeartBeatOffTime(HeatBeatOffRequest heatBeatOffRequest) {
        // Builds the same interceptor-equipped client as getAgentId, but calls
        // fetchHeartBeatOffTime.
        return retrofit.newBuilder().client(TlsClientFactory.getInstance().createTrustAllClient().newBuilder().while__5(new GzipRequestInterceptor()).build()).build().create(ApiService.class).fetchHeartBeatOffTime(getJsonBody(GsonUtils.toJson2(heatBeatOffRequest)));
    }

    /**
     * Takes the same four arguments as getUserTicket and uses the mutual-TLS client with an
     * explicit baseUrl. It calls checkUserTicket instead and yields DataResponse<Object>.
     */
    public finally__2<DataResponse<Object>> getUpdateInfoByKey(String[] certContent, String keyStoreType, String keyStorePassword, String token) {
        return retrofit.newBuilder().baseUrl(baseUrl).client(TlsClientFactory.getInstance().createMutualTlsClient(certContent, keyStoreType, keyStorePassword)).build().create(ApiService.class).checkUserTicket(token);

    }
}
