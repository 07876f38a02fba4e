/*
 * Posts to a full certificate URL supplied per call, with the userTicket header, because the
 * interface has no fixed path.
 */
package api

import okhttp3.RequestBody as RequestPayload

import com.valvimex.velnoria.api.http.beans.response.UserCertificateReponse

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface CertificateApi {
    @POST
    fun requestCertificate(@Url url:String,@Header("userTicket") userTicket: String, @Body body: RequestPayload):Flowable<UserCertificateReponse>
}
