package kotlinx.android.synthetic.main.setting_activity_certificate

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalletec.token.ui.titile.TitleBar
import resource.R

// The views of setting_activity_certificate, found by id (what the synthetic-import plugin gave).
val Activity.rv: RecyclerView get() = findViewById(R.id.rv)
val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
val Activity.tv_reapply_cert: View get() = findViewById(R.id.tv_reapply_cert)
