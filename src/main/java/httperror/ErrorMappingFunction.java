package httperror;

import io.reactivex.Flowable;

import io.reactivex.functions.Function;

/**
 * 错误映射类
 *
 */
public class ErrorMappingFunction<T> implements Function<Throwable, Flowable<T>> {
    @Override
    public Flowable<T> apply(Throwable t) throws Exception {
        // Emits the mapped ResponseException as an error.
        return Flowable.error(ApiErrorMapper.toResponseException(t));
    }
}
