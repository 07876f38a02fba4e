package rx

import android.view.View
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

/**
 * Click streams of views (callers throttle them).
 */
object RxViewUtils {
    fun clicks(view: View): Observable<Unit> = view.clicks()
}
