package kotlinx.android.synthetic.main.login_activity_service_config

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.dalletec.token.ui.titile.TitleBar
import login.R

// The views of login_activity_service_config, found by id (what the synthetic-import plugin gave).
val Activity.agree_privacy: View get() = findViewById(R.id.agree_privacy)
val Activity.edit_ip: EditText get() = findViewById(R.id.edit_ip)
val Activity.edit_port: EditText get() = findViewById(R.id.edit_port)
val Activity.init_sever_titlebar: TitleBar get() = findViewById(R.id.init_sever_titlebar)
val Activity.iv_select: ImageView get() = findViewById(R.id.iv_select)
val Activity.rl_agree_privacy: View get() = findViewById(R.id.rl_agree_privacy)
val Activity.tv_config_title: TextView get() = findViewById(R.id.tv_config_title)
val Activity.tv_copyright: TextView get() = findViewById(R.id.tv_copyright)
val Activity.tv_init_config: TextView get() = findViewById(R.id.tv_init_config)
val Activity.tv_scan: TextView get() = findViewById(R.id.tv_scan)
val Activity.tv_user_policy: TextView get() = findViewById(R.id.tv_user_policy)
val Activity.tv_warn: TextView get() = findViewById(R.id.tv_warn)
