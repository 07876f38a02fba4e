/*
 * Shows a Wi-Fi setup guide for a logged-in account. Saved SSIDs are read from ServiceConfig as a
 * JSON string array, turned into two parallel bean lists and shown in three RecyclerViews, while
 * the account's Wi-Fi user name and language-specific step images fill the rest of the layout. All
 * of this runs in initData in a fixed order: loadSavedWifi fills the lists, setupRecyclerViews
 * builds the adapters and the header from them, then bindUserAndTips sets the texts and images.
 * Without a logged-in account nothing is loaded and the layout keeps its defaults.
 */
package com.dalletec.token.main.activity

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.main.bean.WifiAccessBean
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.main.adapter.WifiAdapter
import com.dalletec.token.ui.titile.TitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import titlebar.TitleBarListener
import app.mvp3.AccessModel
import app.mvp3.AccessPresenter
import app.mvp3.AccessView
import app.config3.AppResources
import app.util.LocalizedText

@Route(path = "/main/wifiGuideActivity")
class WifiGuideActivity : BaseMvpActivity<AccessPresenter>(), AccessView {
    private val tag = "WifiGuideActivity"
    /**
     * Holds one bean per saved SSID, with only the first entry flagged true, and backs the second
     * and third lists and the header name.
     */
    private var wifiList: MutableList<WifiAccessBean> = mutableListOf()
    /**
     * Holds the same SSIDs as wifiList but with every flag false, and backs the first list.
     */
    private var allWifiList: MutableList<WifiAccessBean> = mutableListOf()
    private lateinit var mAdapterOne: WifiAdapter
    private lateinit var mAdapter: WifiAdapter
    override fun getLayoutId(): Int {
        return AppResources.layout.wifi_tips_layout
    }

    override fun initView() {
        initTitleBar()
    }

    private fun initTitleBar() {
        val titleBar = findViewById<TitleBar>(AppResources.id.wifi_guide_titlebar)
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onBackClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
    }

    override fun initListeners() {
    }

    override fun initData() {
        // When no account is logged in, all loading and binding is skipped.
        if (AppSp.isAccountLogin()) {
            Log.d(
                tag,
                "initView: ============用户数据来吧=" + AppSp.getCurrentAccount()?.challengeCodeApp
            )
            // Loading must come before setupRecyclerViews, because that method reads the first
            // entry of wifiList for the header text only once.
            loadSavedWifi()
            setupRecyclerViews()
            bindUserAndTips()
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun loadSavedWifi() {
        wifiList.clear()
        val ssidList = ServiceConfig.getSSID()
        // A null or empty stored string leaves wifiList empty after the clear above, while a
        // string that is not a JSON array makes Gson throw.
        if (ssidList != null && !TextUtils.isEmpty(ssidList)) {
            val type = object : TypeToken<List<String>>() {}.type
            val listWifi: List<String> = Gson().fromJson(ssidList, type)  // JSON 字符串转为 List<String>
            if (listWifi.isNotEmpty()) addWifiItems(listWifi)
        }
    }

    private fun setupRecyclerViews() {
        findViewById<RecyclerView>(AppResources.id.gwifi_list).apply {
            layoutManager = LinearLayoutManager(this@WifiGuideActivity)
            mAdapterOne = WifiAdapter(allWifiList)
            adapter = mAdapterOne
        }
        // Shows the first SSID; with no saved SSIDs, getOrNull gives null and the label shows
        // empty text.
        findViewById<TextView>(AppResources.id.gconnect_wifi_name)?.text =
            wifiList.getOrNull(0)?.name
        mAdapter = WifiAdapter(wifiList)
        // The second and third lists both use the same mAdapter instance over wifiList.
        findViewById<RecyclerView>(AppResources.id.gwifi_list_two).apply {
            layoutManager = LinearLayoutManager(this@WifiGuideActivity)
            adapter = mAdapter
        }
        findViewById<RecyclerView>(AppResources.id.gwifi_list_three).apply {
            layoutManager = LinearLayoutManager(this@WifiGuideActivity)
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener { _, _, _ ->
        }
    }

    /**
     * Builds two beans per SSID in the same order, so for example ["A","B"] gives wifiList
     * (A,true),(B,false) and allWifiList (A,false),(B,false), and only the first SSID in wifiList
     * gets the true flag.
     */
    private fun addWifiItems(listWifi: List<String>) {
        for (i in listWifi.indices) {
            val accessBean =
                WifiAccessBean(listWifi[i], i == 0)
            wifiList.add(accessBean)
            val allAccessBean =
                WifiAccessBean(listWifi[i], false)
            allWifiList.add(allAccessBean)
        }
    }

    private fun bindUserAndTips() {
        // Both user name labels show the current account's wifiUsername, and a null account gives
        // empty text.
        findViewById<TextView>(AppResources.id.tv_user_name_one)?.text =
            AppSp.getCurrentAccount()?.wifiUsername
        findViewById<TextView>(AppResources.id.tv_user_name_two)?.text =
            AppSp.getCurrentAccount()?.wifiUsername
        // The language is matched case-insensitively against exactly "zh", and any other value,
        // null included, takes the English image set. Both branches set the same eight views, so a
        // new step image has to be added to each branch.
        if ("zh".equals(
                LocalizedText.getLanguage(this),
                true
            )
        ) {
            findViewById<ImageView>(AppResources.id.wifi_tips_img_one).setImageResource(AppResources.drawable.main_wifi_step_one_zh)
            findViewById<ImageView>(AppResources.id.wifi_tips_img_two).setImageResource(AppResources.drawable.main_wifi_step_two_zh)
            findViewById<ImageView>(AppResources.id.wifi_tips_img_three).setImageResource(AppResources.drawable.main_wifi_step_three_zh)
            findViewById<ImageView>(AppResources.id.wifi_tips_img_four).setImageResource(AppResources.drawable.main_wifi_step_four_zh)
            findViewById<ImageView>(AppResources.id.gaccess_layout_engine_three).setImageResource(
                AppResources.mipmap.wifi_bg_three_zh
            )
            findViewById<ImageView>(AppResources.id.gaccess_layout_engine_four).setImageResource(
                AppResources.mipmap.wifi_bg_four_zh
            )
            findViewById<ImageView>(AppResources.id.iv_guid1).setImageResource(AppResources.mipmap.guid_step_4)
            findViewById<ImageView>(AppResources.id.iv_guid2).setImageResource(AppResources.mipmap.guid_step_5)
        } else {
            findViewById<ImageView>(AppResources.id.wifi_tips_img_one).setImageResource(AppResources.drawable.main_wifi_step_one_en)
            findViewById<ImageView>(AppResources.id.wifi_tips_img_two).setImageResource(AppResources.drawable.main_wifi_step_two_en)
            findViewById<ImageView>(AppResources.id.wifi_tips_img_three).setImageResource(AppResources.drawable.main_wifi_step_three_en)
            findViewById<ImageView>(AppResources.id.wifi_tips_img_four).setImageResource(AppResources.drawable.main_wifi_step_four_en)
            findViewById<ImageView>(AppResources.id.gaccess_layout_engine_three).setImageResource(
                AppResources.mipmap.wifi_bg_three_en
            )
            findViewById<ImageView>(AppResources.id.gaccess_layout_engine_four).setImageResource(
                AppResources.mipmap.wifi_bg_four_en
            )
            findViewById<ImageView>(AppResources.id.iv_guid1).setImageResource(AppResources.mipmap.guid_step_4_en)
            findViewById<ImageView>(AppResources.id.iv_guid2).setImageResource(AppResources.mipmap.guid_step_5_en)
        }
    }

    /**
     * Pairs the presenter with this activity as its view and a new AccessModel.
     */
    override fun createPresenter(): AccessPresenter {
        return AccessPresenter(this, AccessModel())
    }

    override fun showError(error: Exception) {
    }
}
