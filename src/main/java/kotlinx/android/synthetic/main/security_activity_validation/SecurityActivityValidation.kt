package kotlinx.android.synthetic.main.security_activity_validation

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.token.ui.widget.GestureLockerView
import security.R

// The views of security_activity_validation, found by id (what the synthetic-import plugin gave).
val Activity.fingerprint_login: View get() = findViewById(R.id.fingerprint_login)
val Activity.gestureLocker: GestureLockerView get() = findViewById(R.id.gestureLocker)
val Activity.text: TextView get() = findViewById(R.id.text)
val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
