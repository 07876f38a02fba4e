package com.dalletec.token.base.component

import app.mvp.BasePresenter
import app.mvp.MvpView
import com.trello.rxlifecycle2.LifecycleTransformer

/**
 * Activity with a presenter: the presenter is created by createPresenter on first use and destroyed
 * with the activity. The screen hooks run in BaseRxActivity's order (layout, listeners, views, data).
 */
abstract class BaseMvpActivity<P : BasePresenter<*, *>?> : BaseRxActivity(), MvpView {

    val presenter: P by lazy { createPresenter() }

    val activityProvider: ActivityProvider by lazy { ActivityProvider(this) }

    fun presenterOrNull(): P? = presenter

    fun isPadDevice(): Boolean = isPad

    abstract fun createPresenter(): P

    override fun initListener() {
        setupLayout()
        initListeners()
    }

    override fun initView() {
        initConfig()
        initViews()
        initialize()
        initSplash()
        initVersionView()
    }

    override fun initData() {
    }

    open fun initListeners() {
    }

    open fun initConfig() {
    }

    open fun setupViews() {
    }

    open fun setupLayout() {
    }

    open fun initViews() {
    }

    open fun initialize() {
    }

    open fun initSplash() {
    }

    open fun initVersionView() {
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun <T> requestData(): LifecycleTransformer<T> = bindToLifecycle()

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    /**
     * Runs on every resume, the first time included: a screen that reloads its data whenever it is
     * shown again (ManageDeviceActivity, at most once a minute) does it here.
     */
    open fun onAutoRefresh() {
    }

    override fun onResume() {
        super.onResume()
        onAutoRefresh()
    }
}
