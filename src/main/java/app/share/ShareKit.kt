/*
 * Chains type, stream and chooser title onto one ACTION_SEND intent that grants read access to the
 * shared URI, then opens the chooser for a result.
 */
package app.share

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Builds a send intent and opens the system's share sheet for it. */
object ShareKit {
    class ShareIntentBuilder(private val activity: Activity) {
        private val intent = Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        private var chooserTitle: String? = null
        private var requestCode = -1

        fun setType(type: String) = apply { intent.type = type }

        fun setStream(uri: Uri) = apply { intent.putExtra(Intent.EXTRA_STREAM, uri) }

        fun setChooserTitle(title: String) = apply { chooserTitle = title }

        fun setRequestCode(code: Int) = apply { requestCode = code }

        fun build() = this

        /**
         * With the request code left at -1, no result is delivered back to the activity.
         */
        fun share() = activity.startActivityForResult(Intent.createChooser(intent, chooserTitle), requestCode)
    }
}
