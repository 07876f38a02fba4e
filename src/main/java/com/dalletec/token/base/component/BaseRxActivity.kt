/*
 * Base activity that requests portrait on non-pad devices, applies a white status bar, then runs
 * the subclass setup hooks in a fixed order. Its getResources override checks for a pad on every
 * call and, when one is found, starts a background thread that passes the resources to
 * ResourceHelper.ConfigUpdater. The isPad field set there is what onCreate reads to choose the
 * orientation. Other helpers recolour the status bar through ImmersionBar, set or test the
 * fullscreen window flag and read the night bits of the UI mode.
 */
package com.dalletec.token.base.component

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.annotation.ColorRes

import app.util.DeviceUtils
import utils.ResourceHelper

import com.gyf.immersionbar.ImmersionBar
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import common.R

abstract class BaseRxActivity : RxAppCompatActivity() {
    private val tag: String = "BaseRxActivity";
    private var screenOrientation = 1
    abstract fun initView() //初始化view

    abstract fun initData() //初始化数据

    abstract fun initListener(); //初始化监听器

    abstract fun getLayoutId(): Int //获取页面布局id
    /**
     * 在创建View之前调用的方法
     *
     * 此方法是一个开放的方法（open），允许子类根据需要进行重写，以实现特定于子类的预处理逻辑
     */
    open fun onBeforeCreateView() {
        Log.d(tag, "onBeforeCreateView: ============走了吗？？、====")
    }


    open fun setStatusBarWhite() {
        setStatusBarColor(R.color.colorWhite)
    }

    /**
     * Dark font is off so light status icons stay readable on the black bar, and navigation icons
     * are dark, the reverse of setStatusBarColor.
     */
    open fun setStatusBarBlack() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.colorBlack)
            .statusBarDarkFont(false)
            .navigationBarDarkIcon(true)
            .init()
    }

    /**
     * Written only by getResources, so it stays false until that method has run at least once.
     */
    var isPad =false
    private var initThread: InitThread? = null

    /**
     * Runs the ResourceHelper update off the calling thread with the values captured at
     * construction, holding the application context rather than the activity.
     */
    class InitThread(val isPad: Boolean, val resources: Resources, val context: Context) : Thread() {
        override fun run() {
            ResourceHelper.ConfigUpdater.update(this.isPad, resources, context)
        }
    }

    /**
     * 获取资源对象
     *
     * 在Android开发中，获取应用程序当前上下文的资源是常见操作这个函数首先调用超类的getResources方法，
     * 然后检查设备是否为平板电脑，若是则在单独的线程中进行配置更新，函数返回资源对象，以便后续使用
     *
     * @return Resources 返回当前上下文的资源对象
     */
    override fun getResources(): Resources {
        // 调用超类的getResources方法以获取资源
        var resources = super.getResources()
        // 检查设备是否为平板电脑
        isPad = DeviceUtils.isPad(applicationContext)
        // 如果是平板电脑，则启动一个新线程来更新配置
        if (isPad) {
            // A new thread is created on every call that finds a pad, and the method returns below
            // without waiting for it.
            initThread = InitThread(this.isPad, super.getResources(), applicationContext)
            initThread?.start()
        }
        return resources
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // isPad holds whatever the latest getResources call found, and portrait is requested
        // before super.onCreate only when it is false.
        if (!isPad){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        initStatusBar()
        onBeforeCreateView()
        // The layout is set before the hooks so they can find views, and listeners are bound
        // before initView and initData run.
        setContentView(getLayoutId())
        initListener()
        initView()
        initData()
    }

    /**
     * Called by onCreate before onBeforeCreateView, so each subclass starts with a white bar and
     * dark icons unless it recolours later.
     */
    fun initStatusBar(){
        setStatusBarColor(R.color.colorWhite)
    }


    /**
     * 设置状态条的颜色
     *
     * @param color 颜色资源ID，用于指定状态条的颜色
     */
    fun setStatusBarColor(@ColorRes color: Int) {
        // 获取ImmersionBar实例
        ImmersionBar.with(this)
            // 设置布局是否适应状态条
            .fitsSystemWindows(true)
            // 设置状态条的颜色
            .statusBarColor(color)
            // 设置是否启用暗模式
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(false)
            // 初始化ImmersionBar
            .init()
    }

    /**
     * 检查屏幕是否处于全屏模式
     * @return Boolean 返回true表示全屏，返回false表示非全屏
     */
    fun isFullScreen(): Boolean {
        // 检查窗口属性中是否设置了全屏标志
        return (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * 设置全屏模式
     *
     * 此函数用于使Activity进入全屏模式，隐藏系统状态栏
     */
    fun setFullScreen() {
        // 通过设置窗口标志，启用全屏模式
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,  // 标识要修改的窗口属性为全屏标志
            WindowManager.LayoutParams.FLAG_FULLSCREEN   // 表示要应用的属性值为全屏
        )
    }
    // 判断是否为暗黑模式
    open fun isDarkMode(): Boolean {
        // Masking keeps only the night bits of uiMode, so other mode bits do not matter, while
        // night-no or undefined gives false.
        return (resources.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) == Configuration.UI_MODE_NIGHT_YES
    }

}
