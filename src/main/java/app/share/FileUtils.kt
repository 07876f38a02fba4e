package app.share

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** content:// addresses of the app's files, through its FileProvider. */
object FileUtils {
    fun getUri(context: Context, path: String?): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".DalletecTokenUpdateFileProvider", File(path!!))
}
