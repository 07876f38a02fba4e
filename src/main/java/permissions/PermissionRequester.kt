package permissions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks for a runtime permission and emits whether it was granted, through a headless fragment that
 * receives the system's answer.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun requestPermission(permission: String): Observable<Boolean> = requestPermissionFrom(activity, permission)

    fun requestPermissionFrom(activity: FragmentActivity, permission: String): Observable<Boolean> {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true)
        }
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        return Observable.defer {
            val subject = PublishSubject.create<Boolean>()
            fragment.result = subject
            @Suppress("DEPRECATION")
            fragment.requestPermissions(arrayOf(permission), REQUEST_CODE)
            subject.take(1)
        }
    }

    class RequestFragment : Fragment() {
        var result: PublishSubject<Boolean>? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            result?.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        }
    }

    private companion object {
        const val TAG = "PermissionRequester"
        const val REQUEST_CODE = 4242
    }
}
