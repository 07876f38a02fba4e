/*
 * Shows a full-screen transparent popup that lists VPN gate nodes, reports the chosen node to an
 * OnVpnGateListener, and writes the list, with its selection flags, back into the JSON held by
 * ServiceConfig. setData fills the nodes list that the adapter renders, and handleData then picks
 * a default node. An item click changes the selection, stores its index and dismisses the popup. A
 * draggable Lottie icon starts a manual speed test through OnManualSpeedListener, and
 * setMeasuringState re-enables it afterwards. The init block runs initView, so the adapter and
 * measureImg exist before any public method is called.
 */
package app.vpn.ui

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import core.AppContext
import app.screen.ScreenUtils
import prefs.SharedPrefsHelper
import app.notify.SdpStorageKeys
import app.util.NetworkUtils
import com.airbnb.lottie.LottieAnimationView
import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList
import com.valvimex.velnoria.api.http.beans.response.NodeListBean
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.valvimex.velnoria.main.config.ServiceConfig
import com.dalletec.token.main.adapter.GwEntrAdapter
import com.google.gson.Gson
import sdk.nextgenvpn.sdpaccess.OnVpnGateListener
import kotlin.math.abs

class VpnNodePopup(
 var context: Context, 
 vpnPointChooseListener: OnVpnGateListener
 ) :
  PopupWindow() {
  private var gateListener: OnVpnGateListener = vpnPointChooseListener
  private val tag: String = VpnNodePopup::class.java.simpleName
  private lateinit var adapter: GwEntrAdapter
  /**
   * The adapter is built on this same list object, so callers change it in place and then notify
   * the adapter rather than assigning a new list.
   */
  private val nodes: MutableList<ConnectNodeList> = mutableListOf<ConnectNodeList>()

  init {
      initView()
  }

  /**
   * needCheck only decides whether handleData runs to choose and save a default selection. Outside
   * touches are enabled only when nodes arrive.
   */
  fun setData(data: MutableList<ConnectNodeList>?, needCheck: Boolean) {
      nodes.clear()
      if (data == null || data.size == 0) {
          // An empty or null list reports no gate with code -10 and leaves the popup's list
          // cleared.
          adapter.notifyDataSetChanged()
          gateListener.onChooseGate(null, -10)
      } else {
          nodes.addAll(data)
          adapter.notifyDataSetChanged()
          setOutsideTouchable(true)
          if (needCheck) handleData(needCheck)
      }
  }

  /**
   * Each node whose isConSelected is true is reported to the listener, in list order. If none is,
   * the first node is marked and reported: three unselected nodes make nodes[0] the choice. Any
   * reported node must have a non-null connectId.
   */
  private fun handleData(needCheck: Boolean) {
      if (nodes.size == 0) {
          Log.d(tag, "handleData: =====首次进入历史数据为空了====")
          return
      }
      var selectedNodeFlag = false
      var node: ConnectNodeList? = null
      for (item in nodes) {
          if (item.isConSelected) {
              Log.d(tag, "handleData: =======这里有选中的数据哦======${item.isConSelected}===")
              selectedNodeFlag = true
              node = item
              gateListener.onChooseGate(item, item.connectId!!)
          }
      }

      if (!selectedNodeFlag) {
          //没有找到选中的
          node = nodes[0]
          node.isConSelected=true
          gateListener.onChooseGate(node, node.connectId!!)
      }
      adapter.notifyDataSetChanged()
      saveNodesToConfig()
  }

  /**
   * Swaps connectList inside the stored VpnNodesRes JSON for the current nodes and keeps the other
   * fields. Nothing is written when the stored info or its list is missing or empty.
   */
  fun saveNodesToConfig() {
      val config = ServiceConfig.newVpnINfo
      val gson = Gson()
      val oldInfo = gson.fromJson<VpnNodesRes>(config, VpnNodesRes::class.java)
      if (oldInfo == null || oldInfo.connectList == null || oldInfo.connectList.size == 0)
          return
      oldInfo.connectList.clear()
      oldInfo.connectList.addAll(nodes)
      ServiceConfig.saveVpnInfo(oldInfo)
  }

  var nodeList: NodeListBean? = null


  var animating: Boolean = false
  var currentNode:ConnectNodeList?=null
  /**
   * true stops the animation, restores the static image and re-enables clicks. false only disables
   * the icon. animating is cleared in both cases.
   */
  fun setMeasuringState(state: Boolean) {
    measureImg.setEnabled(state)
    animating = false
    if (state) {
        //停止旋转动画
        measureImg.clearAnimation()
        measureImg.setImageResource(R.drawable.new_shan)
    }
  }

  private fun initView() {
    val contentView = LayoutInflater.from(context).inflate(R.layout.main_pop_list, null)
    setContentView(contentView)
    measureImg = contentView.findViewById(R.id.measure_rate)
    measureImg.visibility = View.VISIBLE
    // With no network the icon is set to play once. Otherwise its repeat count is Int.MAX_VALUE.
    if (!NetworkUtils.isNetworkAvailable(AppContext.context)) {
        measureImg.setRepeatCount(0)
        measureImg.setImageResource(R.drawable.new_shan)
    } else {
        measureImg.setRepeatCount(Int.MAX_VALUE)
        measureImg.setImageResource(R.drawable.new_shan)
    }


    // 设置PopupWindow的背景为null，使其透明
    setBackgroundDrawable(null)

    this.setWidth(LayoutParams.MATCH_PARENT)
    this.setHeight(LayoutParams.MATCH_PARENT)
    val childList = contentView.findViewById<RecyclerView>(R.id.rv)
    childList.layoutManager = LinearLayoutManager(context)
    adapter = GwEntrAdapter(nodes)
    childList.adapter = adapter


    adapter.onChildItemClickListener =
        object : GwEntrAdapter.OnChildItemClickListener {
            override fun onChildItemClick(node: ConnectNodeList) {
                // Looks the clicked node up by connectId. -3 means it is not in the list, and the
                // click is ignored.
                val idx = indexOfNode(node)
                if (idx == -3) return

                gateListener.onChooseGate(node, node.connectId!!)

                // Stores the list position, not the connectId, under vpnChooseKey.
                SharedPrefsHelper.getInstance().putInt(
                    SdpStorageKeys.vpnChooseKey,
                    idx,
                    true
                )

                // 设置选中的节点状态
                nodes.forEach { it.isConSelected = false }
                // Afterwards exactly one node is flagged. The saved flags let a later handleData
                // find this choice.
                nodes[idx].isConSelected = true
                adapter.notifyDataSetChanged()
                saveNodesToConfig()

                dismiss()
            }
        }

    // Taps on the content view that no child consumes close the popup.
    contentView.setOnClickListener { v: View? ->
        this.dismiss()
    }

    // 设置测速图标的点击事件
    measureImg.setOnClickListener { v: View? ->
      if (manualSpeedListener == null) return@setOnClickListener

      // Clicks do nothing until setManualSpeedListener is called. Once a test starts, the icon
      // stays disabled until setMeasuringState(true).
      manualSpeedListener!!.onManualSpeed()
      measureImg.setEnabled(false)
      measureImg.setAnimation("refresh_animation.json")

      measureImg.playAnimation()
    }

    setupTouchListener()
  }


  /**
   * Linear search by connectId that returns the position of the first match, or -3 when none
   * matches.
   */
  fun indexOfNode(node: ConnectNodeList): Int {
      var idx = -3
      var i = 0
      for (item in nodes) {
          if (item.connectId == node.connectId){
              idx = i
              break
          }
          i++
      }
      return idx
  }

  lateinit var measureImg: LottieAnimationView

  private fun setupTouchListener() {

    var deltaX = 0f
    var deltaY = 0f
    var viewDownX = 0f
    // Screen bounds are read once, with 20 px taken off the width and 90 px off the height.
    val width = ScreenUtils.getScreenSize(context)[0] - 20
    val height = ScreenUtils.getScreenSize(
        context
    )[1] - 90
    measureImg.setOnTouchListener(OnTouchListener { v: View?, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // event.x and event.y are relative to the icon, so the offset keeps the finger on
                // the same point of the icon while it is dragged.
                deltaX = event.x
                deltaY = event.y
                viewDownX = measureImg.x
            }

            MotionEvent.ACTION_MOVE -> {
                var currentX = event.x - deltaX
                var viewCurrentY = event.y - deltaY
                // Example: on a 1080 px wide screen the limit is 1060. A 100 px icon moved to
                // x=980 would end at 1080, so it is clamped to 960.
                val viewNewX = measureImg.x + currentX
                val viewNewY = measureImg.y + viewCurrentY

                //图标宽度
                val viewWidth = measureImg.width
                val viewHeight = measureImg.height

                // 判断图标是否超出屏幕边缘，并调整位置
                val finalViewX = if (viewNewX + viewWidth > width) {
                    (width - viewWidth).toFloat()
                } else if (viewNewX <= 0) {
                    // Crossing the left edge places the icon at x=60, not at 0.
                    60f
                } else {
                    viewNewX
                }
                measureImg.setX(finalViewX)

                val finalViewY = if (viewNewY + viewHeight > height) {
                    (height - viewHeight).toFloat()
                } else if (viewNewY <= 0) {
                    // Crossing the top edge places the icon at y=80.
                    80f
                } else {
                    viewNewY
                }
                measureImg.setY(finalViewY)

                return@OnTouchListener true
            }

            // Returning true consumes the up event when the icon moved 10 px or more, so a drag
            // does not also fire the click listener. Smaller moves fall through and count as a
            // click.
            MotionEvent.ACTION_UP -> return@OnTouchListener !(viewDownX == measureImg.x || abs(viewDownX - measureImg.x) < 10)
        }
        false
    })
  }

  /**
   * Set only through setManualSpeedListener. While it is null, the icon's click has no effect.
   */
  private var manualSpeedListener: OnManualSpeedListener? = null

  // 手动测速监听器接口
  interface OnManualSpeedListener {
      fun onManualSpeed()
  }

  fun setManualSpeedListener(onManualSpeedListener: OnManualSpeedListener) {
    this.manualSpeedListener = onManualSpeedListener
  }
}
