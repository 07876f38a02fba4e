package kotlinx.android.synthetic.main.login_activity_h5_login

import android.app.Activity
import android.widget.ProgressBar
import com.dalletec.token.ui.titile.TitleBar
import com.valvimex.velnoria.main.webview.CaWebView
import login.R

// The views of login_activity_h5_login, found by id (what the synthetic-import plugin gave).
val Activity.progressbar: ProgressBar get() = findViewById(R.id.progressbar)
val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
val Activity.webView: CaWebView get() = findViewById(R.id.webView)
