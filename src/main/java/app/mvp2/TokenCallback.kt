package app.mvp2

import app.mvp.MvpView

// ========== 回调接口 ==========
interface TokenCallback  : MvpView
