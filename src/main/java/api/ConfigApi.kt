/*
 * Reads /relay/agent/conf and parses the reply straight into LocalConfigResponse.
 */
package api

import com.valvimex.velnoria.api.http.beans.response.LocalConfigResponse

import io.reactivex.Flowable

import retrofit2.http.GET

interface ConfigApi {
    @GET("/relay/agent/conf")
    fun fetchLocalConfig(): Flowable<LocalConfigResponse>
}
