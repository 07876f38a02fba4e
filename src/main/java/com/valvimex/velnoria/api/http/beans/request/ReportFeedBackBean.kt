/*
 * Wraps a feedback message for JSON upload.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Only uid is non-nullable, so a request can be built without content, title, devid or updated.
 */
class ReportFeedBackBean(@SerializedName("uid") var uid: String,
                         @SerializedName("content") var content: String?,
                         @SerializedName("title") var title: String?,
                         @SerializedName("devid") var devid: String?,
                         //采集时间
                         @SerializedName("updated") var updated: String?)
