/*
 * Callbacks the certificate presenter uses to report parsed details and whether applying
 * succeeded.
 */
package app.cert

import app.mvp.MvpView
import com.dalletec.velnoria.storage.database.entity.Account

interface CertificateView : MvpView {

	/**
	 * 证书申请成功
	 */
	fun onCertificateApplied(account : Account)

	/**
	 * 证书详细信息读取完成
	 */
	fun onCertInfoLoaded(list : List<Pair<String, String>>?)

	/**
	 * 证书申请失败
	 */
	fun onApplyFailed()

}
