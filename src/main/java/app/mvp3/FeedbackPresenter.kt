/*
 * Sends the user's feedback text through the shared CaAccountController and reports the outcome to
 * a ResultView. A failure passes LogLevels.fail with the first error string, or an empty string if
 * that is null. A success always passes LogLevels.success with the literal "200". Both paths also
 * write a log entry through AppLogger. When CaAccountController.instance is null, no request is
 * sent and the view is never called back.
 */
package app.mvp3

import app.format.AppLogger
import app.mvp.BasePresenter
import app.session.AppSession
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.controller.CaAccountController
import app.common.LogLevels

class FeedbackPresenter(view: ResultView, model: NoOpPresenterAlt) : BasePresenter<ResultView, NoOpPresenterAlt>(view, model) {
    private val tag = "FeedBackPresenter"

    /**
     * 上传问题反馈
     */
    fun sendFeedback(content: String) {
        CaAccountController.instance?.sendFeedback(content,object : RequestServiceCallback.HeartBeatOffCallBack<DataResponse<Any>>{
            override fun onFailed(s: String?, s1: String?, s2: String?) {
                // The view receives only s; the log line labels s as the code and s1 as the
                // message, and s2 is dropped.
                view?.onResult(LogLevels.fail, s ?: "")
                AppLogger.logger.log(AppSession.instance.core, tag, "========上传问题反馈失败！！！code=$s msg=$s1  ====")
            }
            override fun onSuccess(data: DataResponse<Any>) {
                view?.onResult(LogLevels.success, "200")
                AppLogger.logger.log(AppSession.instance.core, tag, "========上传问题反馈成功！！！====")
            }
        })
    }
}
