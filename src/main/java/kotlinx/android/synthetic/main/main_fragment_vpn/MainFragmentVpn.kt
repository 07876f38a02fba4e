package kotlinx.android.synthetic.main.main_fragment_vpn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dalletec.token.main.R

// The views of main_fragment_vpn, found by id in the fragment's view (what the synthetic-import plugin gave).
val Fragment.access_layout: View get() = requireView().findViewById(R.id.access_layout)
val Fragment.access_layout_engine: View get() = requireView().findViewById(R.id.access_layout_engine)
val Fragment.conneted_delay_time: TextView get() = requireView().findViewById(R.id.conneted_delay_time)
val Fragment.elevation_cardView_shadow: View get() = requireView().findViewById(R.id.elevation_cardView_shadow)
val Fragment.img_sign_deg: ImageView get() = requireView().findViewById(R.id.img_sign_deg)
val Fragment.layout_login: View get() = requireView().findViewById(R.id.layout_login)
val Fragment.layout_not_login: View get() = requireView().findViewById(R.id.layout_not_login)
val Fragment.my_view: View get() = requireView().findViewById(R.id.my_view)
val Fragment.net_down_byte: TextView get() = requireView().findViewById(R.id.net_down_byte)
val Fragment.net_down_img: ImageView get() = requireView().findViewById(R.id.net_down_img)
val Fragment.net_down_sign: TextView get() = requireView().findViewById(R.id.net_down_sign)
val Fragment.net_image: ImageView get() = requireView().findViewById(R.id.net_image)
val Fragment.net_up_byte: TextView get() = requireView().findViewById(R.id.net_up_byte)
val Fragment.net_up_img: ImageView get() = requireView().findViewById(R.id.net_up_img)
val Fragment.net_up_sign: TextView get() = requireView().findViewById(R.id.net_up_sign)
val Fragment.no_access_layout: View get() = requireView().findViewById(R.id.no_access_layout)
val Fragment.pwd_copy: View get() = requireView().findViewById(R.id.pwd_copy)
val Fragment.pwd_show: ImageView get() = requireView().findViewById(R.id.pwd_show)
val Fragment.pwd_value: TextView get() = requireView().findViewById(R.id.pwd_value)
val Fragment.sdp_cardView_shadow: View get() = requireView().findViewById(R.id.sdp_cardView_shadow)
val Fragment.sdp_not_access_img: ImageView get() = requireView().findViewById(R.id.sdp_not_access_img)
val Fragment.select_node_refresh: View get() = requireView().findViewById(R.id.select_node_refresh)
val Fragment.start_sdp_layout: View get() = requireView().findViewById(R.id.start_sdp_layout)
val Fragment.start_vpn1: LottieAnimationView get() = requireView().findViewById(R.id.start_vpn1)
val Fragment.start_vpn_layout: View get() = requireView().findViewById(R.id.start_vpn_layout)
val Fragment.titleBar: View get() = requireView().findViewById(R.id.titleBar)
val Fragment.tv_compute_day: TextView get() = requireView().findViewById(R.id.tv_compute_day)
val Fragment.tv_compute_time: TextView get() = requireView().findViewById(R.id.tv_compute_time)
val Fragment.tv_conn_smart_address: TextView get() = requireView().findViewById(R.id.tv_conn_smart_address)
val Fragment.tv_model: TextView get() = requireView().findViewById(R.id.tv_model)
val Fragment.tv_smart_name: TextView get() = requireView().findViewById(R.id.tv_smart_name)
val Fragment.username_copy: View get() = requireView().findViewById(R.id.username_copy)
val Fragment.wif_list_layout: View get() = requireView().findViewById(R.id.wif_list_layout)
val Fragment.wifi_connect_sdp_img: View get() = requireView().findViewById(R.id.wifi_connect_sdp_img)
val Fragment.wifi_list: RecyclerView get() = requireView().findViewById(R.id.wifi_list)
val Fragment.wifi_not_access_img: View get() = requireView().findViewById(R.id.wifi_not_access_img)
val Fragment.wifi_selected_name: TextView get() = requireView().findViewById(R.id.wifi_selected_name)
