/*
 * Turns any Throwable from a request into a ResponseException that carries an internal error code
 * and a user-facing message. The instanceof checks run in order and the first match wins.
 * Server-reported errors keep their own code and message, while transport and parsing failures
 * each get one of the ErrorCode values. ErrorMappingFunction applies this mapping to errors in a
 * reactive stream.
 */
package httperror;

import com.valvimex.velnoria.netservice.http.exceptions.ResponseException;
import com.valvimex.velnoria.netservice.http.exceptions.ServerException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public class ApiErrorMapper {

    /**
     * 500 服务器内部错误
     */
    public static final int STATUS_SERVER_ERROR = 500;

    /**
     * 401 未授权
     */
    public static final int STATUS_UNAUTHORIZED = 401;

    /**
     * 408 请求超时
     */
    public static final int STATUS_REQUEST_TIMEOUT = 408;

    /**
     * 403 禁止访问
     */
    public static final int STATUS_FORBIDDEN = 403;

    /**
     * 404 not found
     */
    public static final int STATUS_NOT_FOUND = 404;

    /**
     * 502 bad gateway
     */
    public static final int STATUS_BAD_GATEWAY = 502;

    /**
     * 503 服务不可用
     */
    public static final int STATUS_UNAVAILABLE = 503;

    /**
     * 504 gateway time out
     */
    public static final int STATUS_GATEWAY_TIMEOUT = 504;


    /**
     * 内部错误
     */
    public class ErrorCode {

        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;

        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;

        /**
         * 网络错误
         */
        public static final int NETWORK_ERROR = 1003;

        /**
         * 连接失败
         */
        public static final int CONNECT_FAILED = 1002;

        /**
         * 证书验证失败
         */
        public static final int CERT_FAILED = 1005;

        /**
         * 连接超时
         */
        public static final int TIMEOUT = 1006;

    }

    /**
     * 将异常转换为响应异常
     */
    public static ResponseException toResponseException(Throwable e) {
        ResponseException ex;
        // A retrofit HttpException, thrown for a non-2xx HTTP response, maps to NETWORK_ERROR
        // whatever its status code is.
        if (e instanceof HttpException) {             //HTTP错误
            HttpException httpException = (HttpException) e;
            ex = new ResponseException(e, ErrorCode.NETWORK_ERROR);
            httpException.code();
            ex.mMessage = "网络错误";

        } else if (e instanceof NoRouteToHostException) {
            ex = new ResponseException(e, ErrorCode.NETWORK_ERROR);
            ex.mMessage = "网络错误";
        } else if (e instanceof ServerException) {    //服务器返回的错误
            // Keeps the server's own code and message. ResponseCheckFunction raises these for
            // responses that report failure.
            ServerException resultException = (ServerException) e;
            ex = new ResponseException(resultException, resultException.code);
            ex.mMessage = resultException.mMessage;
        } else if (e instanceof JsonParseException
                || e instanceof ParseException) {
            // Covers both Gson parse failures and java.text.ParseException.
            ex = new ResponseException(e, ErrorCode.PARSE_ERROR);
            ex.mMessage = "解析错误";            //均视为解析错误
        } else if (e instanceof ConnectException) {
            ex = new ResponseException(e, ErrorCode.CONNECT_FAILED);
            ex.mMessage = "连接失败";  //均视为网络错误
        } else if (e instanceof SSLHandshakeException) {
            // A failed TLS handshake, for example one where the client rejects the certificate,
            // becomes CERT_FAILED.
            ex = new ResponseException(e, ErrorCode.CERT_FAILED);
            ex.mMessage = "证书验证失败";  //均视为网络错误
        } else if (e instanceof SocketTimeoutException) {
            // SocketTimeoutException is not a ConnectException, so timeouts reach this branch
            // rather than CONNECT_FAILED.
            ex = new ResponseException(e, ErrorCode.TIMEOUT);
            //均视为网络错误
            ex.mMessage = "连接超时";
        } else {
            // Anything unmatched becomes UNKNOWN. This includes a null argument, since instanceof
            // is false for null.
            ex = new ResponseException(e, ErrorCode.UNKNOWN);
            ex.mMessage = "未知错误";          //未知错误
        }

        return ex;
    }

}
