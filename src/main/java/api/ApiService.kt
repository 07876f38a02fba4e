/*
 * Declares the HTTP endpoints for the agent's relay, portal, VPN and device services as a Retrofit
 * interface. Each call returns an RxJava Flowable that emits the parsed response once subscribed.
 * Most responses are wrapped in DataResponse, but fetchAppVersion and switchChallengeCode return
 * their bean directly. Request bodies are raw OkHttp bodies, so callers choose the content type.
 * Calls marked with a userTicket header need a ticket from fetchUserTicket first.
 */
package api

import okhttp3.RequestBody as RequestPayload

import com.valvimex.velnoria.api.http.beans.request.UpdateInfo
import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.valvimex.velnoria.api.http.beans.response.JwtTokenResponse
import com.valvimex.velnoria.api.http.beans.response.LogoffDeviceRes
import com.valvimex.velnoria.api.http.beans.response.PolicyResponse
import com.valvimex.velnoria.api.http.beans.response.RefrehPwdResponse
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 封装所有请求接口
 */
interface ApiService {


    /**
     * The leading slash makes Retrofit resolve each path from the host root, dropping any path
     * segment of the base URL.
     */
    @GET("/relay/agent/conf/md5")
    fun fetchConfigMd5(): Flowable<DataResponse<Any>>

    @GET("/relay/agent/conf")
    fun fetchConfig(): Flowable<DataResponse<Any>>

    /**
     * The response is parsed straight into UpdateInfo with no DataResponse wrapper.
     */
    @GET("/chianapptoken/andversion")
    fun fetchAppVersion(): Flowable<UpdateInfo>

    @GET("/relay/sys/codes")
    fun fetchSysCodes(): Flowable<DataResponse<Any>>

    /**
     * The relay operator calls differ only in the numeric path segment, which selects the reply
     * type: 1 returns an agent id, 2 a policy and 128 a heartbeat off time.
     */
    @POST("/relay/operator/1")
    fun fetchAgentId(@Body body: RequestPayload): Flowable<DataResponse<AgentIdResponse>>

    @POST("/relay/operator/2")
    fun fetchPolicy(@Body body: RequestPayload): Flowable<DataResponse<PolicyResponse>>

    @POST("/relay/operator/128")
    fun fetchHeartBeatOffTime(@Body body: RequestPayload): Flowable<DataResponse<HeartBeatOffTimeResponse>>


    /**
     * This uses a userTicket to get a JWT, while fetchUserTicket does the reverse, so callers must
     * already hold one of the two.
     */
    @POST("/portal/jwt/jwtToken")
    fun fetchJwtToken(@Header("userTicket") userTicket: String, @Body requestBody: RequestPayload): Flowable<DataResponse<JwtTokenResponse>>


    /**
     * Has no body, and the JWT travels only in the jwtToken header.
     */
    @POST("/portal/jwt/userTicket")
    fun fetchUserTicket(@Header("jwtToken") jwtToken: String): Flowable<DataResponse<UserTicketResponse>>

    @POST("/portal/jwt/checkUserTicket")
    fun checkUserTicket(@Header("userTicket") userTicket: String): Flowable<DataResponse<Any>>


    /**
     * Retrofit URL-encodes policyId before putting it into the path, so a value containing "/"
     * stays one segment.
     */
    @POST("/relay/info/report/{policyId}")
    fun reportPolicyInfo(@Path("policyId") policyId: String, @Body requestBody: RequestPayload): Flowable<DataResponse<Any>>


    @POST("/relay/agent/info/report")
    fun reportAgentInfo(@Body body: RequestPayload): Flowable<DataResponse<Any>>


    @POST("/relay/agent/heartbeat")
    fun sendHeartbeat(@Body body: RequestPayload): Flowable<DataResponse<HeartBeatResponse>>


    @POST("/vpnapi/nodes")
    fun fetchVpnNodes(@Header("userTicket") userTicket: String, @Body requestBody: RequestPayload): Flowable<DataResponse<VpnNodesRes>>


    @POST("/vpnapi/session")
    fun openVpnSession(@Header("userTicket") userTicket: String, @Body requestBody: RequestPayload): Flowable<DataResponse<VPNSessionRes>>

    @POST("/v3/tunnel/session")
    fun createTunnelSession(@Header("userTicket") userTicket: String, @Body requestBody: RequestPayload): Flowable<DataResponse<VPNSessionRes>>

    @POST("/relay/agent/unbind")
    fun unbindAgent(@Body requestBody: RequestPayload): Flowable<DataResponse<Any>>

    @POST("/CasCenterApi/v3.0/deviceBind")
    fun bindDevice(@Body requestBody: RequestPayload): Flowable<DataResponse<Any>>

    /**
     * The reply is parsed as RefrehPwdResponse itself, not inside DataResponse.
     */
    @POST("/CasCenterApi/v4.0/switchChallengeCode")
    fun switchChallengeCode(@Header("userTicket") userTicket: String, @Body requestBody: RequestPayload): Flowable<RefrehPwdResponse>

    @POST("/relay/agent/list")
    fun listClientDevices(@Body requestBody: RequestPayload): Flowable<DataResponse<ClientDeviceListRes>>

    @POST("/portal/agent/logout")
    fun logoutAgent(@Header("userTicket") userTicket: String, @Body requestBody: RequestPayload): Flowable<DataResponse<LogoffDeviceRes>>


}
