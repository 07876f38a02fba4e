package kotlinx.android.synthetic.main.main_fragment_vpn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.ViewFinder
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dalletec.token.main.R

// The views of main_fragment_vpn, found by id in the fragment's view (what the synthetic-import plugin gave).
val Fragment.access_layout get() = ViewFinder.find<View>(this, R.id.access_layout)
val Fragment.access_layout_engine get() = ViewFinder.find<View>(this, R.id.access_layout_engine)
val Fragment.conneted_delay_time get() = ViewFinder.find<TextView>(this, R.id.conneted_delay_time)
val Fragment.elevation_cardView_shadow get() = ViewFinder.find<View>(this, R.id.elevation_cardView_shadow)
val Fragment.img_sign_deg get() = ViewFinder.find<ImageView>(this, R.id.img_sign_deg)
val Fragment.layout_login get() = ViewFinder.find<View>(this, R.id.layout_login)
val Fragment.layout_not_login get() = ViewFinder.find<View>(this, R.id.layout_not_login)
val Fragment.my_view get() = ViewFinder.find<View>(this, R.id.my_view)
val Fragment.net_down_byte get() = ViewFinder.find<TextView>(this, R.id.net_down_byte)
val Fragment.net_down_img get() = ViewFinder.find<ImageView>(this, R.id.net_down_img)
val Fragment.net_down_sign get() = ViewFinder.find<TextView>(this, R.id.net_down_sign)
val Fragment.net_image get() = ViewFinder.find<ImageView>(this, R.id.net_image)
val Fragment.net_up_byte get() = ViewFinder.find<TextView>(this, R.id.net_up_byte)
val Fragment.net_up_img get() = ViewFinder.find<ImageView>(this, R.id.net_up_img)
val Fragment.net_up_sign get() = ViewFinder.find<TextView>(this, R.id.net_up_sign)
val Fragment.no_access_layout get() = ViewFinder.find<View>(this, R.id.no_access_layout)
val Fragment.pwd_copy get() = ViewFinder.find<View>(this, R.id.pwd_copy)
val Fragment.pwd_show get() = ViewFinder.find<ImageView>(this, R.id.pwd_show)
val Fragment.pwd_value get() = ViewFinder.find<TextView>(this, R.id.pwd_value)
val Fragment.sdp_cardView_shadow get() = ViewFinder.find<View>(this, R.id.sdp_cardView_shadow)
val Fragment.sdp_not_access_img get() = ViewFinder.find<ImageView>(this, R.id.sdp_not_access_img)
val Fragment.select_node_refresh get() = ViewFinder.find<View>(this, R.id.select_node_refresh)
val Fragment.start_sdp_layout get() = ViewFinder.find<View>(this, R.id.start_sdp_layout)
val Fragment.start_vpn1 get() = ViewFinder.find<LottieAnimationView>(this, R.id.start_vpn1)
val Fragment.start_vpn_layout get() = ViewFinder.find<View>(this, R.id.start_vpn_layout)
val Fragment.titleBar get() = ViewFinder.find<View>(this, R.id.titleBar)
val Fragment.tv_compute_day get() = ViewFinder.find<TextView>(this, R.id.tv_compute_day)
val Fragment.tv_compute_time get() = ViewFinder.find<TextView>(this, R.id.tv_compute_time)
val Fragment.tv_conn_smart_address get() = ViewFinder.find<TextView>(this, R.id.tv_conn_smart_address)
val Fragment.tv_model get() = ViewFinder.find<TextView>(this, R.id.tv_model)
val Fragment.tv_smart_name get() = ViewFinder.find<TextView>(this, R.id.tv_smart_name)
val Fragment.username_copy get() = ViewFinder.find<View>(this, R.id.username_copy)
val Fragment.wif_list_layout get() = ViewFinder.find<View>(this, R.id.wif_list_layout)
val Fragment.wifi_connect_sdp_img get() = ViewFinder.find<View>(this, R.id.wifi_connect_sdp_img)
val Fragment.wifi_list get() = ViewFinder.find<RecyclerView>(this, R.id.wifi_list)
val Fragment.wifi_not_access_img get() = ViewFinder.find<View>(this, R.id.wifi_not_access_img)
val Fragment.wifi_selected_name get() = ViewFinder.find<TextView>(this, R.id.wifi_selected_name)
