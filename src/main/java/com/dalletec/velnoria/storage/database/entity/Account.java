/*
 * Holds one account's login data as plain fields that ObjectBox stores and Java serialization can
 * copy whole. Each field has one getter and one setter that read or assign it as given, with no
 * checks, so null strings pass through. Unset strings stay null, the int and long fields stay 0,
 * and isActive stays false. No serialVersionUID is declared, so adding, removing or retyping a
 * field changes the computed one, and copies serialized before the change no longer read back.
 */
package com.dalletec.velnoria.storage.database.entity;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A signed-in account as ObjectBox stores it (MyObjectBox, Account_ and AccountCursor describe it):
 * tickets and tokens of the login, the client certificate, and the one-time token's activation.
 */
@Entity
public class Account implements Serializable {
    /**
     * ObjectBox treats an id of 0 as a new object and assigns the id when the object is first
     * stored.
     */
    @Id
    private long id;
    private String userName;
    private String userTicket;
    private String userLoginKey;
    private String jwtToken;
    private String uid;
    private String uuid;
    private String applyCert;
    private String p12Cert;
    private String p12Pwd;
    private String genCert;
    private String genCertKey;
    private String domain;
    private String cdk;
    private String cdkKey;
    /**
     * Both ints are 0 for an account stored without them, and nothing here limits their range.
     */
    private int alg;
    private int genOtpCount;
    /**
     * Read through isActive() and written through setActive(), not through accessors that repeat
     * the field's name.
     */
    private boolean isActive;
    private long activeTime;
    private String challengeCode;
    private String portknockCode;
    private String challengeCodeApp;
    private String wifiUsername;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTicket() {
        return userTicket;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }

    public String getUserLoginKey() {
        return userLoginKey;
    }

    public void setUserLoginKey(String userLoginKey) {
        this.userLoginKey = userLoginKey;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getApplyCert() {
        return applyCert;
    }

    public void setApplyCert(String applyCert) {
        this.applyCert = applyCert;
    }

    public String getP12Cert() {
        return p12Cert;
    }

    public void setP12Cert(String p12Cert) {
        this.p12Cert = p12Cert;
    }

    public String getP12Pwd() {
        return p12Pwd;
    }

    public void setP12Pwd(String p12Pwd) {
        this.p12Pwd = p12Pwd;
    }

    public String getGenCert() {
        return genCert;
    }

    public void setGenCert(String genCert) {
        this.genCert = genCert;
    }

    public String getGenCertKey() {
        return genCertKey;
    }

    public void setGenCertKey(String genCertKey) {
        this.genCertKey = genCertKey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCdk() {
        return cdk;
    }

    public void setCdk(String cdk) {
        this.cdk = cdk;
    }

    public String getCdkKey() {
        return cdkKey;
    }

    public void setCdkKey(String cdkKey) {
        this.cdkKey = cdkKey;
    }

    public int getAlg() {
        return alg;
    }

    public void setAlg(int alg) {
        this.alg = alg;
    }

    public int getGenOtpCount() {
        return genOtpCount;
    }

    public void setGenOtpCount(int genOtpCount) {
        this.genOtpCount = genOtpCount;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        // Sets only the flag. activeTime is a separate field and keeps its value unless
        // setActiveTime is also called.
        isActive = active;
    }

    public long getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public String getChallengeCode() {
        return challengeCode;
    }

    public void setChallengeCode(String challengeCode) {
        this.challengeCode = challengeCode;
    }

    public String getPortknockCode() {
        return portknockCode;
    }

    public void setPortknockCode(String portknockCode) {
        this.portknockCode = portknockCode;
    }

    public String getChallengeCodeApp() {
        return challengeCodeApp;
    }

    public void setChallengeCodeApp(String challengeCodeApp) {
        this.challengeCodeApp = challengeCodeApp;
    }

    public String getWifiUsername() {
        return wifiUsername;
    }

    /**
     * Like every setter here, this only assigns the field. The stored record changes only when the
     * object is put again.
     */
    public void setWifiUsername(String wifiUsername) {
        this.wifiUsername = wifiUsername;
    }
}
