/*
 * Base RxJava observer whose error path sorts failures into two overridable hooks. Subscription,
 * completion and both hooks do nothing unless a subclass overrides them.
 */
package com.valvimex.velnoria.netservice.http.observer;

import com.valvimex.velnoria.netservice.http.exceptions.ResponseException;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable s) {
    }

    @Override
    public void onError(Throwable e) {
        // A ResponseException goes to onResponseError unchanged; anything else is wrapped with
        // code 1000 and sent to onServiceError.
        if (e instanceof ResponseException) {
            onResponseError((ResponseException) e);
        } else {
            onServiceError(new ResponseException(e, 1000));
        }
    }

    @Override
    public void onComplete() {
    }

    public void onResponseError(ResponseException e) {
    }

    public void onServiceError(ResponseException e) {
    }

}
