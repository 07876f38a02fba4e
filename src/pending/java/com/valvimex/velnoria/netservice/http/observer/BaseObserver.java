package com.valvimex.velnoria.netservice.http.observer;

import com.valvimex.velnoria.netservice.http.exceptions.ResponseException;

import q6.transient__2;

import v6.protected__2;

public abstract class BaseObserver<T> implements transient__2<T> {

    @Override
    public void onSubscribe(protected__2 s) {
    }

    @Override
    public void onError(Throwable e) {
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
