package kotlinx.android.synthetic.main.main_fragment_workbench

import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.dalletec.token.main.R
import com.dalletec.token.ui.titile.TitleBar
import com.valvimex.velnoria.main.webview.CaWebView

// The views of main_fragment_workbench, found by id (what the synthetic-import plugin gave).
val Fragment.error_layout: View get() = requireView().findViewById(R.id.error_layout)
val Fragment.go_login_layout: View get() = requireView().findViewById(R.id.go_login_layout)
val Fragment.my_view: View get() = requireView().findViewById(R.id.my_view)
val Fragment.progressbar: ProgressBar get() = requireView().findViewById(R.id.progressbar)
val Fragment.vptitleBar: TitleBar get() = requireView().findViewById(R.id.vptitleBar)
val Fragment.webView: CaWebView get() = requireView().findViewById(R.id.webView)
