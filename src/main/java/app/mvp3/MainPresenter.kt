package app.mvp3

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import app.config3.AppResources
import core.AppContext
import app.mvp.BasePresenter
import app.notify.NotificationHelper
import appinfo.PackageUtils
import prefs.SharedPrefsHelper
import com.valvimex.velnoria.api.http.beans.response.Tab
import com.valvimex.velnoria.api.http.beans.response.TabControl
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.token.main.bean.BottomNavData
import com.dalletec.token.main.fragment.BasePagerFragment
import com.dalletec.token.main.fragment.SettingFragment
import com.dalletec.token.main.fragment.TokenFragment
import com.dalletec.token.main.fragment.VpnFragment
import com.dalletec.token.main.fragment.WorkbenchFragment
import com.google.gson.Gson
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import java.util.TreeMap

/**
 * MVP-based presenter for the main screen.
 *
 * This class coordinates between the view and model layers, handling tab management,
 * configuration loading, and UI state updates. The tabs are built from the
 * tab control configuration.
 *
 * @param view The main tab view interface
 * @param model The presenter model
 */
class MainPresenter(
    view: MainTabView,
    model: BlankPresenterE
) : BasePresenter<MainTabView, BlankPresenterE>(view, model) {

    val TAG = "MainPresenter"

    /** Tab names mapping, ordered by index */
    val tabNames = TreeMap<Int, String>()

    /**
     * Refreshes and reloads tab configuration.
     *
     * This method:
     * 1. Clears existing tab names and flags
     * 2. Loads tab configuration from service config
     * 3. Creates navigation data and fragments for visible tabs
     * 4. Adds fixed settings tab
     * 5. Updates view with tabs, fragments, and selected index
     */
    @SuppressLint("SuspiciousIndentation")
    fun refreshTabs() {
        // Both flags are cleared first because createNavData and createFragment use them to let
        // only the first "vpn" or "access" tab through. Without this reset, a second refresh would
        // find them already true and drop that tab.
        tabNames.clear()
        SharedPrefsHelper.prefs().putBoolean("isSdpFragmentExists", false)
        SharedPrefsHelper.prefs().putBoolean("isSdpTabExists", false)

        Log.d(
            TAG,
            "getNavTabsConfig: ----print the serviceConfig tabControl :" + ServiceConfig.getTabControlFromPolicy() + " \n relayConfig=" + ServiceConfig.getTabControl()
        )

        val tabControl = loadTabControl()
        Log.d(TAG, "getNavTabsConfig: ----print the data of  checkTabControl()!:\n" + tabControl)

        val dataList = ArrayList<BottomNavData>()
        val fragmentList = ArrayList<BasePagerFragment<*>?>()

        // The chosen config is stored before the tabs are built, and a null config is serialized
        // too.
        SharedPrefsHelper.prefs().putString(
            "finalTab",
            Gson().toJson(tabControl), true
        )

        if (tabControl != null) {
            val tabs = tabControl.tabs
            if (tabs != null && !tabs.isEmpty()) {
                // Only visible tabs count. Tab order follows the config list, not tabNames.
                for (tab in tabs) {
                    if (tab.visible) {
                        val tabName = tab.name
                        // tabNames is keyed 0 for "vpn" and 1 for "access", so the TreeMap always
                        // lists vpn before access. Both keys are recorded even though only the
                        // first of the two gets a tab.
                        if ("vpn" == tabName) {
                            tabNames.put(0, "vpn")
                        } else if ("access" == tabName) {
                            tabNames.put(1, "access")
                        }

                        // Nav data and fragment are built separately. Each drops unknown names and
                        // the second SDP tab the same way, so dataList and fragmentList stay
                        // aligned by index.
                        val navData = createNavData(tab)
                        if (navData != null) {
                            dataList.add(navData)
                        }
                        val fragment = createFragment(tab)
                        if (fragment != null) {
                            fragmentList.add(fragment)
                        }
                    }
                }
            }
        }
        if (view != null) {
            view!!.showTitles(tabNames)
        }

        // Add the setting tab (always shown at the end)
        val navData = BottomNavData(
            AppResources.color.main_color_nav_select, AppResources.color.main_color_nav_un_select,
            AppResources.Drawable.ic_setting_select,
            AppResources.Drawable.ic_setting,
            AppContext.context!!.getString(AppResources.StringRes.main_string_setting),
            false
        )

        // The settings tab is appended after the loop, so it is always last, even when the config
        // is null.
        dataList.add(navData)
        fragmentList.add(SettingFragment())

        if (view != null) {
            view!!.setBottomNavData(dataList)
        }
        if (view != null) {
            view!!.setFragments(fragmentList.filterNotNull())
        }


        // No tab is selected when no source gave a usable config.
        if (tabControl != null) {
            val selectedIndex = tabControl.selectedIndex
            if (view != null) {
                view!!.onTabSelected(selectedIndex)
            }
        }
    }

    /**
     * Loads tab control configuration from various sources.
     *
     * Priority order:
     * 1. Policy configuration
     * 2. Relay configuration
     * 3. Default configuration
     *
     * @return Valid tab configuration, or null if all sources fail
     */
    fun loadTabControl(): TabControl? {
        // The policy config is tried first, then the relay config. A source is used only if
        // validateTabControl accepts it.
        var localConfig: TabControl? = ServiceConfig.getTabControlFromPolicy()
        localConfig = validateTabControl(localConfig)
        if (localConfig == null) {
            localConfig = ServiceConfig.getTabControl()
            localConfig = validateTabControl(localConfig)
            if (localConfig == null) {
                localConfig = Gson().fromJson<TabControl?>(
                    defaultTabControlJson(),
                    TabControl::class.java
                )
                // The default JSON carries an empty tab list, so validation returns null here and
                // the method then returns null.
                localConfig = validateTabControl(localConfig)
            }
        }
        return localConfig
    }

    /**
     * Provides default tab configuration JSON.
     *
     * @return JSON string with default tab configuration
     */
    fun defaultTabControlJson(): String {
        return "{\"tab_control\":{\"tabs\":[],\"selectedId\":0}}"
    }

    /**
     * Validates tab control configuration.
     *
     * @param config Tab configuration to validate
     * @return The configuration if valid, null otherwise
     */
    fun validateTabControl(config: TabControl?): TabControl? {
        // A null config, a null tab list and an empty tab list are all treated as absent, so the
        // caller falls through to the next source.
        if (config == null || config.tabs == null || config.tabs.size <= 0) {
            return null
        }
        return config
    }

    /**
     * Shows a confirmation dialog.
     *
     * @param activity The activity context
     * @param mConfirmDialogListener Button click listener
     * @param content Dialog message
     * @param negativeStr Negative button text
     * @param positiveStr Positive button text
     */
    fun showConfirmDialog(
        activity: Activity,
        mConfirmDialogListener: ButtonListener,
        content: String,
        negativeStr: String,
        positiveStr: String
    ) {
        // The dialog is shown with an empty title and the warning style. Both buttons report to
        // the given listener.
        ConfirmDialogBuilder(activity)
            .setTitle("")
            .setContent(content)
            .setNegativeText(negativeStr)
            .setPositiveText(positiveStr)
            .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
            .setStyle(DialogStyle.WARNING)
            .setButtonListener(mConfirmDialogListener)
            .getDialog()
            .show()
    }

    /**
     * Creates navigation data for a tab.
     *
     * @param tab Tab configuration
     * @return Bottom navigation data for the tab, or null if tab is not supported
     */
    fun createNavData(tab: Tab): BottomNavData? {
        when (tab.name) {
            "token" -> {
                return BottomNavData(
                    AppResources.color.main_color_nav_select, AppResources.color.main_color_nav_un_select,
                    AppResources.Drawable.ic_token_select,
                    AppResources.Drawable.ic_token,
                    AppContext.context!!.getString(AppResources.StringRes.main_string_token),
                    false

                )
            }

            "workbench" -> {
                return BottomNavData(
                    AppResources.color.main_color_nav_select, AppResources.color.main_color_nav_un_select,
                    AppResources.Drawable.ic_workbench_select,
                    AppResources.Drawable.ic_workbench,
                    AppContext.context!!.getString(AppResources.StringRes.main_string_workbench),
                    false

                )
            }

            "vpn" -> {
                // "vpn" and "access" share one flag, so only the first of them in a refresh gets a
                // nav entry. The later one returns null. Both use the same icons and label.
                if (!SharedPrefsHelper.prefs().getBoolean("isSdpTabExists")) {
                    SharedPrefsHelper.prefs().putBoolean("isSdpTabExists", true)
                } else {
                    return null
                }
                return BottomNavData(
                    AppResources.color.main_color_nav_select, AppResources.color.main_color_nav_un_select,
                    AppResources.Drawable.ic_vpn_select,
                    AppResources.Drawable.ic_vpn,
                    AppContext.context!!.getString(AppResources.StringRes.main_string_access_net),
                    false

                )
            }
            "access" -> {
                if (!SharedPrefsHelper.prefs().getBoolean("isSdpTabExists")) {
                    SharedPrefsHelper.prefs().putBoolean("isSdpTabExists", true)
                } else {
                    return null
                }
                return BottomNavData(
                    AppResources.color.main_color_nav_select, AppResources.color.main_color_nav_un_select,
                    AppResources.Drawable.ic_vpn_select,
                    AppResources.Drawable.ic_vpn,
                    AppContext.context!!.getString(AppResources.StringRes.main_string_access_net),
                    false

                )
            }

            "setting" -> {
                return BottomNavData(
                    AppResources.color.main_color_nav_select, AppResources.color.main_color_nav_un_select,
                    AppResources.Drawable.ic_setting_select,
                    AppResources.Drawable.ic_setting,
                    AppContext.context!!.getString(AppResources.StringRes.main_string_setting),
                    false

                )
            }

            else -> return null
        }
    }

    /**
     * Creates a fragment for a tab.
     *
     * @param tab Tab configuration
     * @return Fragment for the tab, or null if tab is not supported
     */
    fun createFragment(tab: Tab): BasePagerFragment<*>? {
        VpnFragment()
        when (tab.name) {
            "token" -> {
                return TokenFragment()
            }

            "workbench" -> {
                return WorkbenchFragment()
            }

            "vpn" -> {
                // This uses its own flag, separate from the nav-data flag. That way createFragment
                // drops exactly the tab that createNavData drops, and the two lists keep equal
                // length.
                if (!SharedPrefsHelper.prefs().getBoolean("isSdpFragmentExists")) {
                    SharedPrefsHelper.prefs().putBoolean("isSdpFragmentExists", true)
                } else {
                    return null
                }
                return VpnFragment()
            }
            "access" -> {
                if (!SharedPrefsHelper.prefs().getBoolean("isSdpFragmentExists")) {
                    SharedPrefsHelper.prefs().putBoolean("isSdpFragmentExists", true)
                } else {
                    return null
                }
                return VpnFragment()
            }

            "setting" -> {
                return SettingFragment()
            }

            else -> return null
        }
    }

    /**
     * Updates the view depending on whether the first-launch popup has been shown
     * and on the application's package name.
     */
    fun checkFirstLaunch() {
        // If the popup has not been shown, the loading view is hidden only when the package name
        // matches. Any other package leaves the view untouched. Once the popup has been shown, the
        // tabs are made visible and showLoading4 runs.
        val isPop = SharedPrefsHelper.prefs().getBoolean("hasPoped")
        val isAppLaunch =
            PackageUtils.getPackageName(AppContext.context) == "com.dalletec.token"
        if (!isPop) {
            if (isAppLaunch) {
                view?.showPrivacyDialog()
            }
        } else {
            view?.setTabsVisible(true)
            view?.showLoading4()
        }
    }

    /**
     * Handles system notification request.
     * Opens notification settings if permission is denied or not requested.
     *
     * @param activity The activity context
     */
    fun handleNotifyRequest(activity: Activity?) {
        val sysNotifyReq = SharedPrefsHelper.prefs().getString("sysNotifyReq")

        // Settings are opened when no answer is recorded (null or empty) or when
        // "openNotifyRefuse" is stored. Any other stored value skips this.
        if (sysNotifyReq.isNullOrEmpty() || sysNotifyReq == "openNotifyRefuse"
        ) {
            NotificationHelper.openNotifySettings(activity)
        }
    }
}
