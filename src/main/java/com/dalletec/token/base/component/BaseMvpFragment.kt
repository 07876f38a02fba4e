/*
 * Builds the fragment's view from getLayoutId and drives the subclass hooks from onViewCreated and
 * onResume. The once-per-view hooks therefore run again whenever the view is rebuilt, and the
 * resume hooks follow them on the first showing. The activity holder and the pad check reach the
 * host through requireActivity and requireContext, so they need the fragment attached when they
 * are read.
 */
package com.dalletec.token.base.component

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mvp.BasePresenter
import app.mvp.MvpView
import app.util.DeviceUtils
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.components.support.RxFragment

/**
 * Fragment with a presenter, the fragment twin of BaseMvpActivity: the presenter is created on
 * first use and destroyed with the fragment; the hooks run once the view exists (view, listeners,
 * data), and onVisible/refreshView/loadData run each time the fragment is shown.
 */
abstract class BaseMvpFragment<P : BasePresenter<*, *>?> : RxFragment(), MvpView {

    val presenter: P by lazy { createPresenter() }

    val currentPresenter: P get() = presenter

    /**
     * requireActivity throws when the fragment is not attached, so the first use must come while
     * it is attached. After that, the holder keeps that activity only weakly.
     */
    val activityProvider: ActivityProvider by lazy { ActivityProvider(requireActivity()) }

    /**
     * The JVM name keeps this getter from clashing with the isPadDevice function below, which
     * returns the same value.
     */
    @get:JvmName("padDevice")
    val isPadDevice: Boolean get() = DeviceUtils.isPad(requireContext())

    fun isPadDevice(): Boolean = isPadDevice

    abstract fun createPresenter(): P

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListeners()
        setupListeners()
        initData()
    }

    override fun onResume() {
        super.onResume()
        onVisible()
        refreshView()
        loadData()
    }

    open fun initView() {
    }

    open fun initListeners() {
    }

    open fun setupListeners() {
    }

    open fun initData() {
    }

    open fun onVisible() {
    }

    open fun loadData() {
    }

    open fun refreshView() {
    }

    open fun hasCustomStatusBar(): Boolean = false

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    open fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = false

    open fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean = onKeyDown(keyCode, event)

    open fun handleKeyUp(keyCode: Int, event: KeyEvent?): Boolean = onKeyUp(keyCode, event)

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun <T> requestData(): LifecycleTransformer<T> = bindToLifecycle()

    override fun onDestroy() {
        // Reading presenter here runs createPresenter if it never ran, and a null presenter is
        // skipped.
        presenter?.onDestroy()
        super.onDestroy()
    }
}
