package kotlinx.android.synthetic.main.main_fragment_workbench

import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.ViewFinder
import com.dalletec.token.main.R
import com.dalletec.token.ui.titile.TitleBar
import com.valvimex.velnoria.main.webview.CaWebView

// The views of main_fragment_workbench, found by id (what the synthetic-import plugin gave).
val Fragment.error_layout get() = ViewFinder.find<View>(this, R.id.error_layout)
val Fragment.go_login_layout get() = ViewFinder.find<View>(this, R.id.go_login_layout)
val Fragment.my_view get() = ViewFinder.find<View>(this, R.id.my_view)
val Fragment.progressbar get() = ViewFinder.find<ProgressBar>(this, R.id.progressbar)
val Fragment.vptitleBar get() = ViewFinder.find<TitleBar>(this, R.id.vptitleBar)
val Fragment.webView get() = ViewFinder.find<CaWebView>(this, R.id.webView)
