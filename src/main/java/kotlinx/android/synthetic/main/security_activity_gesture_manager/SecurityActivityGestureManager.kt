package kotlinx.android.synthetic.main.security_activity_gesture_manager

import android.app.Activity
import android.view.View
import com.dalletec.token.ui.titile.TitleBar
import security.R

// The views of security_activity_gesture_manager, found by id (what the synthetic-import plugin gave).
val Activity.item_disable_gesture: View get() = findViewById(R.id.item_disable_gesture)
val Activity.item_update_gesture: View get() = findViewById(R.id.item_update_gesture)
val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
