/*
 * Holds the device and agent details that are turned into a JSON request body through Gson, with
 * each key fixed by its SerializedName annotation. The two constructors fill different sets of
 * fields: the first sets agentName and leaves proxyIp null, while the second sets proxyIp and
 * leaves agentName null. There are no setters or getters, so values are fixed once the object is
 * built and are read only through serialization or toString.
 */
package com.valvimex.velnoria.api.http.beans.request;

import com.google.gson.annotations.SerializedName;

public class AgentRequest {

    /**
     * The annotated key matches the field name here and on every field below, so renaming a Java
     * field keeps its JSON key unchanged.
     */
    @SerializedName("agentId")
    private String agentId;

    @SerializedName("agentTime")
    private String agentTime;

    @SerializedName("release")
    private String release;

    @SerializedName("os")
    private String os;

    @SerializedName("osVersion")
    private String osVersion;

    /**
     * This field is a primitive, so it is always serialized, as 0 if zero is passed, while String
     * fields left null are dropped under Gson's default settings.
     */
    @SerializedName("osBit")
    private int osBit;

    @SerializedName("proxyIp")
    private String proxyIp;

    @SerializedName("mainboardSernum")
    private String mainboardSernum;

    @SerializedName("biosSernum")
    private String biosSernum;

    @SerializedName("diskUuid")
    private String diskUuid;

    @SerializedName("macAddr")
    private String macAddr;

    @SerializedName("agentIp")
    private String agentIp;

    @SerializedName("devUid")
    private String devUid;

    @SerializedName("agentName")
    private String agentName;


    /**
     * The argument order differs from both the field order and the other constructor: agentIp is
     * second here but twelfth there. Since most arguments are Strings, swapped positions still
     * compile.
     */
    public AgentRequest(String agentId, String agentIp, String agentTime,
                        String biosSernum, String diskUuid, String macAddr,
                        String mainboardSernum, String os, int osBit,
                        String osVersion, String release, String agentName, String devUid) {
        this.agentId = agentId;
        this.agentIp = agentIp;
        this.agentTime = agentTime;
        this.biosSernum = biosSernum;
        this.diskUuid = diskUuid;
        this.macAddr = macAddr;
        this.mainboardSernum = mainboardSernum;
        this.os = os;
        this.osBit = osBit;
        this.osVersion = osVersion;
        this.release = release;
        this.agentName = agentName;
        this.devUid = devUid;
    }

    /**
     * proxyIp can only be set through this constructor.
     */
    public AgentRequest(String agentId, String agentTime, String release, String os, String osVersion,
                        int osBit, String proxyIp, String mainboardSernum, String biosSernum, String diskUuid, String macAddr, String agentIp, String devUid) {
        this.agentId = agentId;
        this.agentTime = agentTime;
        this.release = release;
        this.os = os;
        this.osVersion = osVersion;
        this.osBit = osBit;
        this.proxyIp = proxyIp;
        this.mainboardSernum = mainboardSernum;
        this.biosSernum = biosSernum;
        this.diskUuid = diskUuid;
        this.macAddr = macAddr;
        this.agentIp = agentIp;
        this.devUid = devUid;
    }

    @Override
    public String toString() {
        // Lists every field except devUid, and prints null values as the text null.
        return "AgentRequest{" +
                "agentId='" + agentId + '\'' +
                ", agentTime='" + agentTime + '\'' +
                ", release='" + release + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", osBit=" + osBit +
                ", proxyIp='" + proxyIp + '\'' +
                ", mainboardSernum='" + mainboardSernum + '\'' +
                ", biosSernum='" + biosSernum + '\'' +
                ", diskUuid='" + diskUuid + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", agentIp='" + agentIp + '\'' +
                ", agentName='" + agentName + '\'' +
                '}';
    }
}
