/*
 * Loads an account's certificate details and applies for a new certificate, reporting each outcome
 * to the view. showCertInfo parses the account's applied certificate against a localized label
 * array and passes the list to the view. applyCertificate asks the CA account controller to apply;
 * on success it tells the view first and then stores the account's certificate through
 * CertificateConfig.
 */
package app.cert

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import app.mvp.BasePresenter
import cert.CertParser
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.CertificateConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.velnoria.storage.database.entity.Account
import config.ResourceIds

/**
 *证书
 */
class CertificatePresenter(view : CertificateView, model : CertificateModel)
	: BasePresenter<CertificateView, CertificateModel>(view, model) {

	var context : Context? = null
	private val TAG = CertificatePresenter::class.java.simpleName

	/**
	 * 加载证书详细信息
	 */
	fun showCertInfo(account : Account, context : Context) {
		val certParser = CertParser
		val applyCert = account.applyCert
		val stringArray = context.resources.getStringArray(ResourceIds.array.setting_cert_str_crtinfo)
		val list = certParser.parseCertificate(context, applyCert, stringArray)

		// The context is saved only after parsing finishes, so it stays unchanged if parsing
		// throws.
		this.context = context;
		view?.onCertInfoLoaded(list)
	}

	/**
	 * 申请证书
	 */
	@SuppressLint("CheckResult")
	fun applyCertificate(account : Account) {
		// If the controller instance is null, no request is made and the view gets no callback.
		CaAccountController.getInstance()?.applyCertificate(account, object : RequestServiceCallback.HeartBeatOffCallBack<Account> {

			public override fun onSuccess(account : Account) {
				view?.onCertificateApplied(account)
				CertificateConfig.applyAccountCertificate(account)
				// Only logs if no current account is stored after applying; the success path goes
				// on either way.
				if (AppSp.getCurrentAccount() == null) Log.d(TAG, "applyCert: =======证书申请中获取用户账户是空的===")

			}

			public override fun onFailed(errorCode : String?, errorMessage : String?, errorDetail : String?) {
				view?.onApplyFailed()
			}
		}, true, true, "")
	}
}
