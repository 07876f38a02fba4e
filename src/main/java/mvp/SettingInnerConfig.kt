package mvp

import app.mvp.BasePresenter
import app.mvp.Destroyable
import app.mvp.MvpView

/** The inner config screen (SettingInnerConfigActivity): its rows act on their own. */
interface SettingInnerConfigView : MvpView

/** Holds no state. */
class SettingInnerConfigModel : Destroyable {
    override fun onDestroy() {
    }
}

class SettingInnerConfigPresenter(view: SettingInnerConfigView, model: SettingInnerConfigModel) :
    BasePresenter<SettingInnerConfigView, SettingInnerConfigModel>(view, model)
