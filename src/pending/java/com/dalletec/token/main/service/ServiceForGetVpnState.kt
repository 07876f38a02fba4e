/*
 * Keeps a VPN state string in a bound service and drives a self-rescheduling poll from it.
 * handleVpnState stores the state, reads the client reports for YES or CANCEL, and reposts
 * pollTask. pollTask feeds the stored state back into handleVpnState, so the loop keeps running on
 * one handler. applyVpnState with NO, or onDestroy, removes the pending callbacks and stops it.
 * Bound clients get a VpnStateBinder, which hands back the service itself, holds a replaceable
 * list of timeline states and logs ping reports.
 */
package com.dalletec.token.main.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.Log

import com.dalletec.token.main.bean.VpnTimeleStateBean
import com.dalletec.token.main.fragment.VpnFragment.UserChoice
import com.dalletec.token.main.mainutils.NgvPingInstance

import sdk.nextgenvpn.NgvClientManager
import sdk.nextgenvpn.NgvPingManager

class ServiceForGetVpnState : Service() {


    /**
     * Handler() binds to the creating thread's looper, so pollTask runs on that thread.
     */
    private val handler = Handler()
    private val tag : String= ServiceForGetVpnState::class.java.simpleName
    /**
     * Milliseconds between polls: 10000 is 10 seconds.
     */
    private var retryDelay = 10000L
    /**
     * Holds a UserChoice name that is compared as a string. In handleVpnState, any string other
     * than YES or CANCEL falls to the else branch and still keeps polling.
     */
    private var vpnState =UserChoice.NO.name
    private val binder = VpnStateBinder()
    /**
     * null means no report time has been set.
     */
    private var reportTime : Long? =null
    fun setReportTime(time:Long?){
        this.reportTime=time
    }
    fun getReportTime():Long?{
        return reportTime
    }
    private var pingTime : Long? =null
    fun setPingTime(pingTime:Long?){
        this.pingTime=pingTime
    }
    fun getPingTime():Long?{
        return pingTime
    }


    private val clientManager: NgvClientManager = NgvClientManager.getNgvClientManager()

    // Periodically re-evaluates the current state and reschedules itself
    private val pollTask = object : Runnable {
        override fun run() {
            // Reads the field it is about to pass on, so each tick reuses the last state set by
            // handleVpnState, setVpnState or applyVpnState.
            vpnState = getVpnState()
            handleVpnState(vpnState)
        }
    }

    fun getVpnState():String{
        return vpnState
    }
    fun setVpnState(vpnState: String) {
        this.vpnState = vpnState
    }



    fun readVpnState() {
        try {
            val reports = clientManager.clientReports
            val result = reports.length
            if (result == 0) {
                // When called from handleVpnState, this post is removed and reposted right after
                // this method returns, so only one pollTask stays pending.
                handler.postDelayed(pollTask, retryDelay)
                return
            }
            val res = reports.split("\n")
            if (res.isEmpty())
                return
            //清空stateList中之前的数据
            val stateList = ArrayList<String>().apply {
                clear()
            }
        } catch (e: Exception) {
            // Any exception from reading or splitting the reports is logged and swallowed, so the
            // caller's rescheduling still runs.
            Log.d(tag, "readVpnSate: ${e.message}")
        }
    }



    override fun onBind(intent: Intent): IBinder? {
        vpnState = getVpnState()
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending pollTask so the self-rescheduling loop stops with the service.
        handler.removeCallbacks(pollTask)
    }


    inner class VpnStateBinder : Binder() {
        //时间轴界面的 vpn ui状态
        /***********************获取ping结果***************************************/
        private val timelineStates :MutableList<VpnTimeleStateBean> = mutableListOf()
        /**
         * Lets a bound client call the service's public methods, such as handleVpnState and
         * applyVpnState, directly. This works only when the client runs in the same process.
         */
        fun getService(): ServiceForGetVpnState {
            return this@ServiceForGetVpnState
        }
        /**
         * Clears before adding, so the list is replaced, not merged. Passing the very list that
         * getTimelineStates returned would empty it first and leave it empty.
         */
        fun setTimelineStates(updateAllListState: List<VpnTimeleStateBean>) {
            timelineStates.clear()
            timelineStates.addAll(updateAllListState)
        }
        fun readPingResults() {

            try {
                val ngvPingInstance = NgvPingInstance
                // Both report maps are only logged; any exception is caught and logged below.
                val resMap: Map<String, NgvPingManager.Report> = ngvPingInstance.pingManager.fetchUpdatedReports()

                val rMap: Map<String, NgvPingManager.Report> = ngvPingInstance.pingManager.reports
                resMap.forEach{ (key, value) ->
                    Log.d(tag, "readPingResult: ========key =$key  value = $value")
                }

                rMap.forEach { (rKey, rValue) ->
                    Log.d(tag, "readPingResult: ======rekey=$rKey  rValue= $rValue")
                }
            }catch (e:Exception){
                Log.d(tag, "readPingResult: ========ping异常 ")
            }

        }

        /***********************ping结束***************************************/
        fun getTimelineStates(): List<VpnTimeleStateBean> {
            // Returns the backing list itself, so a caller holding it sees later setTimelineStates
            // changes.
            return timelineStates
        }
    }




    /**
     * Every branch reposts pollTask, so polling continues until applyVpnState gets NO or the
     * service is destroyed.
     */
    fun handleVpnState(vpnState: String) {
        this.vpnState = vpnState
        when (vpnState) {
            UserChoice.YES.name -> {
                readVpnState()
                // Removing before posting keeps a single pending pollTask even if readVpnState
                // already posted one for empty reports. 10000 ms later, pollTask calls back into
                // this method.
                handler.removeCallbacks(pollTask)
                handler.postDelayed(pollTask, retryDelay)
            }
            UserChoice.CANCEL.name -> {
                readVpnState()
                handler.removeCallbacks(pollTask)
                handler.postDelayed(pollTask, retryDelay)
            }
            else -> {
                handler.removeCallbacks(pollTask)
                handler.postDelayed(pollTask, retryDelay)
            }

        }
    }

    /**
     * Only NO has an effect beyond storing the state. Other values leave any pending pollTask
     * running and do not start one.
     */
    fun applyVpnState(vpnState: String) {
        this.vpnState = vpnState
        when (vpnState) {
            UserChoice.NO.name -> {
                // A null token clears every pending callback and message on this handler,
                // including pollTask.
                handler.removeCallbacksAndMessages(null)
            }
        }
    }


}
