/*
 * Adapter that binds AgentDeviceBean items into device rows. convert hides any row whose agent is
 * null. For the rest, it picks a mobile or PC label from osType and sets the icon and state badge
 * from loginOnline. It then shows devuid and userid and draws a selection shadow from
 * agent.isSelected. For offline rows, formatOffsetTime turns agent.offsetTime into localized text;
 * the word order depends on whether the language contains "zh". Taps on the shadow container are
 * reported as child clicks, registered in init and bound in onBindViewHolder.
 */
package com.dalletec.token.login.data

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvimex.velnoria.api.http.beans.response.AgentDeviceBean
import com.lihang.ShadowLayout
import app.util.LocalizedText
import res.LoginR

class LogOffDeviceAdapter(data: MutableList<AgentDeviceBean>):   BaseQuickAdapter<AgentDeviceBean, BaseViewHolder>(
    LoginR.layout.item_log_off_device, data ){
    init {
        // Makes the base adapter report taps on the shadow container through its child-click
        // listener instead of only item clicks.
        addChildClickViewIds(LoginR.id.logoff_item_shadow)
    }

    override fun convert(helper: BaseViewHolder, item: AgentDeviceBean) {
        val agent = item.agent
        val shadowLayout: ShadowLayout = helper.itemView.findViewById(LoginR.id.logoff_item_shadow)
        // Visibility is set on every bind, so a recycled holder that last showed a null agent is
        // made visible again.
        helper.itemView.visibility = if (agent != null) View.VISIBLE else View.GONE

        if (agent != null) {
            var os = ""
            // Both checks ignore case: "android 13" or "iPadOS" count as mobile, while anything
            // else, such as "Windows", is shown as a PC client.
            if (agent.osType.startsWith("Android", true) || agent.osType.contains("iOS", true)){
                os = context.resources.getString(LoginR.string.login_main_string_mobile)
            }else{
                os = context.resources.getString(LoginR.string.login_main_string_pclient)
            }


            // Compares the resolved string, so this is true exactly when the mobile branch above
            // was taken.
            if(os == context.resources.getString(LoginR.string.login_main_string_mobile))
            {

                helper.setText(LoginR.id.device_type_name,context.resources.getString(LoginR.string.login_main_string_mobile))

                // Only 1 (online) and 0 (offline) are handled; any other value changes none of the
                // icon or state views.
                if (item.loginOnline == 1){
                    helper.setImageResource(LoginR.id.device_type_icon,LoginR.mipmap.mobile_on)
                    helper.setTextColor(LoginR.id.device_type_state,context.resources.getColor(LoginR.color.login_color_FF5682F7))
                    helper.setBackgroundResource(LoginR.id.device_type_state,(LoginR.drawable.login_online_circle))
                    helper.setText(LoginR.id.device_type_state,LoginR.string.login_string_online)
                }else if (item.loginOnline == 0){
                    helper.setImageResource(LoginR.id.device_type_icon,LoginR.mipmap.mobile_off)
                    helper.setTextColor(LoginR.id.device_type_state,context.resources.getColor(LoginR.color.login_color_FF1D2129))
                    helper.setBackgroundResource(LoginR.id.device_type_state,(LoginR.drawable.login_offline_circle))
                    helper.setTextColor(LoginR.id.device_type_state,context.getColor(LoginR.color.login_color_FF86909C))
                    helper.setText(LoginR.id.device_type_state,formatOffsetTime(agent.offsetTime))
                }

            }else{

                helper.setText(LoginR.id.device_type_name,context.resources.getString(LoginR.string.login_main_string_pclient))
                if (item.loginOnline == 1){
                    helper.setImageResource(LoginR.id.device_type_icon,LoginR.mipmap.pc_on)
                    helper.setTextColor(LoginR.id.device_type_state,context.resources.getColor(LoginR.color.login_color_FF5682F7))
                    helper.setBackgroundResource(LoginR.id.device_type_state,(LoginR.drawable.login_online_circle))
                    helper.setText(LoginR.id.device_type_state,LoginR.string.login_string_online)
                }else if (item.loginOnline == 0){
                    helper.setImageResource(LoginR.id.device_type_icon,LoginR.mipmap.pc_off)
                    helper.setTextColor(LoginR.id.device_type_state,context.resources.getColor(LoginR.color.login_color_FF1D2129))
                    helper.setBackgroundResource(LoginR.id.device_type_state,(LoginR.drawable.login_offline_circle))
                    helper.setTextColor(LoginR.id.device_type_state,context.getColor(LoginR.color.login_color_FF86909C))
                    helper.setText(LoginR.id.device_type_state,formatOffsetTime(agent.offsetTime))
                }

            }

            helper.setText(LoginR.id.device_sign_value,agent.devuid)
            helper.setText(LoginR.id.device_name_value,agent.userid)

            // Selected rows get a 2f shadow in color_5682F7; unselected rows get limit 0f, which
            // hides the shadow while leaving its color as it was.
            if (agent.isSelected){
                helper.setImageResource(LoginR.id.device_sel_state,LoginR.drawable.device_selected)
                shadowLayout.setShadowLimit(2f)
                shadowLayout.setShadowColor(context.resources.getColor(LoginR.color.color_5682F7))
            }else{
                helper.setImageResource(LoginR.id.device_sel_state,LoginR.drawable.device_not_sel)
                shadowLayout.setShadowLimit(0f)
            }


        }
        return
    }


    fun formatOffsetTime(serverTime: String?):String{
        // Any language code containing "zh" selects the Chinese word order and drops the English
        // "(s)" plural.
        var isZh = LocalizedText.getLanguage(context).contains("zh")

        // Null or empty input returns "" before parsing; non-numeric text makes toInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(serverTime)){
            return ""
        }

        val timeStr = StringBuffer()

        // The value is read as seconds. 1 to 59 seconds is shown as 1 minute. Zero and negative
        // values match no branch and reach the final return "".
        if (serverTime!!.toInt() > 0 && serverTime!!.toInt() < 60) {
            if (isZh){
                val mins = timeStr.append(context.resources.getString(LoginR.string.login_main_string_offline))
                    .append(1).append(context.resources.getString(LoginR.string.login_main_string_min)).toString()
                return mins
            }else{
                val mins = timeStr.append(1).append(context.resources.getString(LoginR.string.login_main_string_min)).append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                return mins
            }

        }
        if (serverTime!!.toInt() >= 60 && serverTime!!.toInt() < 60 * 60) {
            // Minutes are rounded up: 60 gives 1, and 61 gives ceil(1.017) = 2.
            val min: Int =
                ((Math.ceil(serverTime!!.toInt() * 1.0 / 60)).toInt())
            if (isZh){
                // Only the minute cases put the offline word first in Chinese; the hour and day
                // cases put it last, as in English.
                return timeStr.append(context.resources.getString(LoginR.string.login_main_string_offline)).append(min).append(context.resources.getString(LoginR.string.login_main_string_min)).toString()
            }else{

                // min is at least 1 here, so the singular form appears only when serverTime is
                // exactly 60.
                if (min > 0 && min <= 1) {

                    return timeStr.append(min).append(context.resources.getString(LoginR.string.login_main_string_min))
                        .append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                } else {
                    return timeStr.append(min).append(context.resources.getString(LoginR.string.login_main_string_min))
                        .append("(s)")
                        .append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                }

            }

        }
        if (serverTime!!.toInt() >= 60 * 60 && serverTime!!.toInt() < 60 * 60 * 24) {

            val hour: Int =
                ((serverTime!!.toInt() / 60 / 60).toInt())

            if (isZh){
                return timeStr.append(hour).append(context.resources.getString(LoginR.string.login_main_string_hour)).append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
            }else{

                if (hour > 0 && hour <= 1) {

                    return timeStr.append(hour).append(context.resources.getString(LoginR.string.login_main_string_hour))
                        .append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                } else {
                    return timeStr.append(hour).append(context.resources.getString(LoginR.string.login_main_string_hour))
                        .append("(s)").append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                }

            }

        }
        if (serverTime!!.toInt() >= 60 * 60 * 24) {

            val day: Int =
                ((Math.ceil(serverTime!!.toInt() * 1.0 / 60 / 60L / 24)).toInt())
            if (isZh){
                return timeStr.append(day).append(context.resources.getString(LoginR.string.login_main_string_day)).append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
            }else{

                if (day > 0 && day <= 1) {
                    return timeStr.append(day).append(context.resources.getString(LoginR.string.login_main_string_day))
                        .append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                } else {
                    return timeStr.append(day).append(context.resources.getString(LoginR.string.login_main_string_day))
                        .append("(s)").append(context.resources.getString(LoginR.string.login_main_string_offline)).toString()
                }

            }
        }
        return ""
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Calls the base adapter's listener binding on every bind as well, using the view type of
        // this position.
        val itemType = getItemViewType(position)
        bindViewClickListener(holder, itemType)
    }

    override fun getItem(position: Int): AgentDeviceBean {
        // Reads the list directly, so an out-of-range position throws IndexOutOfBoundsException
        // instead of returning null.
        return  data.get(position)
    }



}
