/*
 * Passes successful BaseResponse values through a reactive chain unchanged. Failed ones become a
 * ServerException that carries the response's message and code.
 */
package httperror;

import com.valvimex.velnoria.netservice.http.beans.BaseResponse;
import com.valvimex.velnoria.netservice.http.exceptions.ServerException;

import io.reactivex.functions.Function;

public class ResponseCheckFunction<T extends BaseResponse> implements Function<T,T> {
    @Override
    public T apply(T t) throws Exception {
        if (t instanceof BaseResponse && !t.isSuccess()) {
            int code;
            try {
                // If reading or converting the code throws, UNKNOWN (1000) is used instead.
                code = Integer.valueOf(t.getCode());
            } catch (Exception ex) {
                code = ApiErrorMapper.ErrorCode.UNKNOWN;
            }
            throw new ServerException(t.getMessage(), code);
        }

        return t;
    }
}
