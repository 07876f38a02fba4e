/*
 * Renders one row per AgentDeviceBean in a device-management list: it shows the device as mobile
 * or PC, shows it as online or as offline for some time, and sets which logoff and unbind actions
 * the row offers. The offline time comes from formatOffsetTime, and isCurrentDevice picks out the
 * device this app runs on by comparing against accountTag. The visibility of the actions depends
 * on the stored "strongBindOk" flag and on the row's applyStatus. Button clicks go to listeners
 * registered through setLogoffListener and setUnbindListener, and are dropped while no listener is
 * set.
 */
package com.dalletec.token.main.adapter

import android.text.TextUtils
import android.view.View
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.api.http.beans.response.AgentBean
import com.valvimex.velnoria.api.http.beans.response.AgentDeviceBean
import com.valvimex.velnoria.main.businessre.AppSp
import com.lihang.ShadowLayout
import app.R
import app.util.LocalizedText
import app.util.SpUtils
import app.util.UuidUtils

class ManageDeviceAdapter(data: MutableList<AgentDeviceBean>) :
    BaseQuickAdapter<AgentDeviceBean, BaseViewHolder>(R.layout.item_manage_device, data) {

    private var logoffListener: LogoffDeviceListener? = null
    private var unbindListener: UnbindDeviceListener? = null
    // "userName@shortDeviceId" of the current account, used to spot the current device
    var accountTag:String?=null

    init {
        if (AppSp.currentAccount!=null){
            // accountTag is built once, at construction; if AppSp.currentAccount is null then, it
            // stays null and no row is ever marked as the current device.
            accountTag = StringBuffer().append(AppSp.currentAccount?.userName).append("@")
                .append(UuidUtils.toShortId(UuidUtils.getDeviceUuid()))
                .toString()

        }
    }

    override fun convert(helper: BaseViewHolder, item: AgentDeviceBean) {
        // The flag is read again on every bind, so a change shows up when the rows are next
        // rebound.
        val strongBindOk =
            SpUtils.getDefaultInstance().getBooleanOrFalse("strongBindOk")
        val agent = item.agent
        val shadowLayout: ShadowLayout = helper.itemView.findViewById(R.id.logoff_item_shadow)
        // Every later step reads the agent, so a row without one only has its labels and actions
        // cleared.
        if (agent == null) {
            helper.setText(R.id.device_sign_value, "")
            helper.setText(R.id.device_name_value, "")
            helper.itemView.findViewById<Button>(R.id.unreister_login).setOnClickListener(null)
            helper.itemView.findViewById<Button>(R.id.unbind_device).setOnClickListener(null)
            return
        }

        // The comparison ignores case, so "ios" and "ANDROID" both count as mobile; any other
        // osType value is shown as a PC client.
        val agentType = if (agent.osType.equals("Android", true) || agent.osType.equals("iOS", true)) {
            context.resources.getString(R.string.login_main_string_mobile)
        } else {
            context.resources.getString(R.string.login_main_string_pclient)
        }
        // This compares against the same string resource chosen just above, so this branch always
        // matches the mobile choice made there.
        if (agentType == context.resources.getString(R.string.login_main_string_mobile)) {
            helper.setText(R.id.device_type_name,context.resources.getString(R.string.login_main_string_mobile))

            // Only loginOnline values 1 and 0 are handled; any other value sets neither the icon
            // nor the state view.
            if (item.loginOnline == 1) {
                helper.setImageResource(R.id.device_type_icon, R.mipmap.mobile_on)
                helper.setTextColor(
                    R.id.device_type_state, context.resources.getColor(
                        R.color.login_color_FF5682F7
                    )
                )
                helper.setBackgroundResource(
                    R.id.device_type_state,
                    R.drawable.login_online_circle
                )
                // A non-empty devuid counts as the current device when it equals accountTag
                // ("userName@shortDeviceId"), e.g. "alice@ab12".
                helper.setText(
                    R.id.device_type_state,
                    if (isCurrentDevice(agent.devuid))
                        R.string.main_login_string_current_device
                        else R.string.login_string_online)

            } else if (item.loginOnline == 0) {
                helper.setImageResource(R.id.device_type_icon, R.mipmap.mobile_off)
                helper.setTextColor(
                    R.id.device_type_state, context.resources.getColor(
                        R.color.login_color_FF1D2129
                    )
                )

                helper.setBackgroundResource(
                    R.id.device_type_state,
                    R.drawable.login_offline_circle
                )
                // This second colour call overrides the one above, so offline state text ends up
                // in FF86909C, drawn on the offline circle.
                helper.setTextColor(
                    R.id.device_type_state,
                    context.getColor(R.color.login_color_FF86909C)
                )
                helper.setText(
                    R.id.device_type_state,
                    formatOffsetTime(agent.offsetTime)
                )

            }
        } else {
            helper.setText(R.id.device_type_name, context.resources.getString(R.string.login_main_string_pclient))
            if (item.loginOnline == 1) {
                helper.setImageResource(R.id.device_type_icon, R.mipmap.pc_on)
                helper.setTextColor(
                    R.id.device_type_state, context.resources.getColor(
                        R.color.login_color_FF5682F7
                    )
                )
                helper.setBackgroundResource(
                    R.id.device_type_state,
                    R.drawable.login_online_circle
                )
                helper.setText(
                    R.id.device_type_state,
                    if (isCurrentDevice(agent.devuid))
                        R.string.main_login_string_current_device
                             else R.string.login_string_online)

            } else if (item.loginOnline == 0) {
                helper.setImageResource(R.id.device_type_icon, R.mipmap.pc_off)
                helper.setTextColor(
                    R.id.device_type_state, context.resources.getColor(
                        R.color.login_color_FF1D2129
                    )
                )

                helper.setBackgroundResource(
                    R.id.device_type_state,
                    R.drawable.login_offline_circle
                )
                helper.setTextColor(
                    R.id.device_type_state,
                    context.getColor(R.color.login_color_FF86909C)
                )
                // The offline state label is the formatted duration, for example "2min(s)" plus
                // the offline text for 90 seconds in English.
                helper.setText(
                    R.id.device_type_state,
                    formatOffsetTime(agent.offsetTime)
                    )

            }
        }

        // Holders are recycled, so the badges, unbind colour and enabled states are reset to
        // defaults here before the branches below change them.
        helper.setGone(R.id.device_checking, true)
        helper.setGone(R.id.device_checked_failed, true)

        helper.setTextColor(
            R.id.unbind_device,
            context.getColor(R.color.login_color_F35D6A)
        )
        helper.setEnabled(R.id.unbind_device, true)
        helper.setEnabled(R.id.unreister_login, true)
        helper.setTextColor(
            R.id.unreister_login,
            context.getColor(R.color.login_color_4E5969)
        )


        helper.setText(R.id.device_sign_value, agent.devuid)
        helper.setText(R.id.device_name_value, agent.agentName)
        // A device with an empty userid keeps its logoff button visible but disabled and greyed.
        if (TextUtils.isEmpty(agent.userid)) {
            helper.setEnabled(R.id.unreister_login, false)
            helper.setTextColor(
                R.id.unreister_login,
                context.getColor(R.color.login_color_4D4E5969)
            )
        }
        // On the current device, the logoff button and the centre divider are hidden.
        helper.setGone(R.id.unreister_login, isCurrentDevice(agent.devuid))

        helper.setGone(
            R.id.device_center_divider,
            isCurrentDevice(agent.devuid)
        )
        // In strong-bind mode the unbind button is shown, and applyStatus chooses the badge: 0
        // shows "checking" and disables unbind, 1 or 3 shows "failed" with unbind enabled, and -1
        // hides both badges; any other value keeps the defaults set above.
        if (strongBindOk) {
            helper.setGone(R.id.unbind_device, false)
            helper.setGone(R.id.item_manage_divider, false)
            if (isCurrentDevice(agent.devuid)) {
                helper.setGone(R.id.unreister_login, true)
            } else {
                helper.setGone(R.id.unreister_login, false)
                // manage_device_layout is shown here only for other devices; for the current
                // device this branch leaves it as it was.
                helper.setGone(R.id.manage_device_layout, false)
            }

            if (item.applyStatus == 0) {
                helper.setGone(R.id.unreister_login, isCurrentDevice(agent.devuid))
                helper.setGone(R.id.device_checking, false)
                helper.setGone(R.id.device_checked_failed, true)
                bindLogoffButton(helper, agent.userid)
                helper.setTextColor(
                    R.id.unbind_device,
                    context.getColor(R.color.login_color_4DF35D6A)
                )
                helper.setEnabled(R.id.unbind_device, false)

            } else if (item.applyStatus == 1 || item.applyStatus == 3) {
                helper.setGone(R.id.device_checking, true)
                helper.setGone(R.id.device_checked_failed, false)
                bindLogoffButton(helper, agent.userid)
                helper.setTextColor(
                    R.id.unbind_device,
                    context.getColor(R.color.login_color_F35D6A)
                )
                helper.setEnabled(R.id.unbind_device, true)

            } else if (item.applyStatus == -1) {
                helper.setGone(R.id.device_checking, true)
                helper.setGone(R.id.device_checked_failed, true)

                helper.setTextColor(
                    R.id.unbind_device,
                    context.getColor(R.color.login_color_F35D6A)
                )
                helper.setEnabled(R.id.unbind_device, true)
                bindLogoffButton(helper, agent.userid)

                helper.setGone(R.id.device_checking, true)
                helper.setGone(R.id.device_checked_failed, true)
            }

        } else {
            helper.setGone(R.id.device_checking, true)
            helper.setGone(R.id.unbind_device, true)
            helper.setGone(R.id.device_checked_failed, true)
            if (isCurrentDevice(agent.devuid)) {
                helper.setGone(R.id.item_manage_divider, true)
                helper.setGone(R.id.manage_device_layout, true)
            } else {
                helper.setGone(R.id.item_manage_divider, false)
                helper.setGone(R.id.manage_device_layout, false)
            }

        }

        // Click listeners are set again on every bind so that each one captures this row's agent,
        // not the one from a recycled row.
        helper.itemView.findViewById<Button>(R.id.unreister_login).setOnClickListener {
            onLogoffClick(it, agent)
        }

        helper.itemView.findViewById<Button>(R.id.unbind_device).setOnClickListener {
            onUnbindClick(it, agent)
        }

    }

    // serverTime is the offline duration in seconds
    fun formatOffsetTime(serverTime: String?): String {
        // Any language code starting with "zh" gets the Chinese word order; every other language
        // gets English order with the "(s)" plural suffix.
        val isEnglish = if(LocalizedText.getLanguage(context).startsWith("zh"))  false else  true
        if (TextUtils.isEmpty(serverTime)) {
            return ""
        }
        val timeBuffer = StringBuffer()
        // A non-numeric string makes Integer.parseInt throw NumberFormatException.
        val times = Integer.parseInt(serverTime)
        val second = 1
        val minute = 60 * second
        val hour = 60 * minute
        val day = 24 * hour
        // Any positive duration under a minute shows as 1 minute; for example, 45 seconds gives
        // "1" plus the minute text.
        if (times > 0 && times < minute) {
            if (!isEnglish) {
                return timeBuffer.append(
                    context.resources.getString(
                        R.string.login_main_string_offline
                    )
                ).append(1)
                    .append(context.resources.getString(R.string.login_main_string_min))
                    .toString()
            } else {
                return timeBuffer.append(1)
                    .append(context.resources.getString(R.string.login_main_string_min))
                    .append(context.resources.getString(R.string.login_main_string_offline))
                    .toString()
            }

        } else if (times >= minute && times < hour) {
            // Minutes round up: 61 seconds gives 1.016, so it shows 2 minutes, and 3599 seconds
            // gives 60.
            val time = Math.ceil((times * 1.0 / minute).toDouble())
            if (!isEnglish) {
                return timeBuffer.append(
                    context.resources.getString(
                        R.string.login_main_string_offline
                    )
                ).append(time.toInt())
                    .append(context.resources.getString(R.string.login_main_string_min))
                    .toString()
            } else {
                // in 1..1 is true only when the value is exactly 1, which takes the singular form
                // without "(s)".
                if (time.toInt() in 1..1) {
                    return timeBuffer.append(time.toInt())
                        .append(context.resources.getString(R.string.login_main_string_min))
                        .append(context.resources.getString(R.string.login_main_string_offline))
                        .toString()
                }
                return timeBuffer.append(time.toInt())
                    .append(context.resources.getString(R.string.login_main_string_min))
                    .append("(s)")
                    .append(context.resources.getString(R.string.login_main_string_offline))
                    .toString()
            }
        } else if (times >= hour && times < day) {
            // Integer division by 60 twice gives whole hours, rounded down: 7199 seconds gives 1
            // hour, unlike the minute and day cases, which round up.
            val time = times / minute / minute
            if (!isEnglish) {
                return timeBuffer.append(time)
                    .append(context.resources.getString(R.string.login_main_string_hour))
                    .append(context.resources.getString(R.string.login_main_string_offline))
                    .toString()
            } else {
                if (time.toInt() in 1..1) {
                    return timeBuffer.append(time)
                        .append(context.resources.getString(R.string.login_main_string_hour))
                        .append(context.resources.getString(R.string.login_main_string_offline))
                        .toString()
                }

                return timeBuffer.append(time)
                    .append(context.resources.getString(R.string.login_main_string_hour))
                    .append("(s)")
                    .append(context.resources.getString(R.string.login_main_string_offline))
                    .toString()
            }

        } else if (times >= day) {
            // Days round up: 86401 seconds is just over 1 day, so it shows 2.
            val time = Math.ceil((times * 1.0 / minute / minute / 24).toDouble())
            if (!isEnglish) {
                return timeBuffer.append(time.toInt())
                    .append(context.resources.getString(R.string.login_main_string_day))
                    .append(context.resources.getString(R.string.login_main_string_offline))
                    .toString()
            } else {
                if (time.toInt() in 1..1) {
                    return timeBuffer.append(time.toInt())
                        .append(context.resources.getString(R.string.login_main_string_day))
                        .append(context.resources.getString(R.string.login_main_string_offline))
                        .toString()
                }

                return timeBuffer.append(time.toInt())
                    .append(context.resources.getString(R.string.login_main_string_day))
                    .append("(s)")
                    .append(context.resources.getString(R.string.login_main_string_offline))
                    .toString()
            }
        }
        // A zero or negative duration matches no range and gives an empty label.
        return ""
    }


    /** The logoff button is enabled, in its normal colour, only for a device with a user id. */
    private fun bindLogoffButton(helper: BaseViewHolder, userid: String?) {
        val enabled = !TextUtils.isEmpty(userid)
        helper.setEnabled(R.id.unreister_login, enabled)
        helper.setTextColor(
            R.id.unreister_login,
            context.getColor(if (enabled) R.color.login_color_4E5969 else R.color.login_color_4D4E5969)
        )
    }

    /**
     * There is no match while accountTag is null; otherwise the match is an exact, case-sensitive
     * comparison with a non-empty devuid.
     */
    private fun isCurrentDevice(devuid: String?): Boolean {
        val tag = accountTag ?: return false
        return !devuid.isNullOrEmpty() && tag == devuid
    }

    private fun onLogoffClick(view: View, item: AgentBean) {
        // Only agentId is passed on; the clicked view is not used.
        logoffListener?.onLogoff(item.agentId)
    }

    private fun onUnbindClick(view: View, item: AgentBean) {
        // The listener gets the agent's id, user id and device uid in that order; the call is
        // skipped while no listener is registered.
        unbindListener?.onUnbind(item.agentId, item.userid, item.devuid)
    }

    /**
     * This reads the backing list directly, so a position outside it throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): AgentDeviceBean {
        return data[position]
    }


    interface LogoffDeviceListener {
        fun onLogoff(agentId: String)
    }

    interface UnbindDeviceListener {
        fun onUnbind(agentId: String, userid: String, devuid: String)
    }

    /**
     * Only one listener is held at a time; each call replaces the previous one.
     */
    fun setLogoffListener(listener: LogoffDeviceListener) {
        this.logoffListener = listener
    }

    fun setUnbindListener(listener: UnbindDeviceListener) {
        this.unbindListener = listener
    }

}
