/*
 * Builds a certificate request by serialising the CertificateRequest to JSON. It sends the request
 * through the inherited retrofit, together with the tsidCode, to a fixed path under baseUrl.
 */
package renvotec.api;

import api.CertificateService;
import com.valvimex.velnoria.api.http.beans.request.CertificateRequest;
import com.valvimex.velnoria.api.http.beans.response.UserCertificateReponse;
import com.valvimex.velnoria.netservice.http.ApiBase;

import app.util.GsonUtils;

import q6.finally__2;

public class CertificateApi extends ApiBase {

    public CertificateApi(String baseUrl) {
        super(baseUrl);
    }

    public finally__2<UserCertificateReponse> getUserCertificate(String tsidCode, CertificateRequest certificateRequest) {
        // The absolute address is built here from baseUrl plus the fixed path and passed as the
        // first argument to requestCertificate.
        return retrofit.create(CertificateService.class).requestCertificate(baseUrl + "/CasCenterApi/v3.0/authSiginbyCa", tsidCode, getJsonBody(GsonUtils.toJson2(certificateRequest)));
    }
}
