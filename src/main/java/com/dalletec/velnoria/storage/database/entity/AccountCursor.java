/*
 * Writes Account objects into an ObjectBox store by pairing each field with its property id and
 * pushing the values through the native cursor in several batched calls. Property ids are read
 * once from Account_ into static fields. put sends strings four at a time with collect400000, then
 * sends the last two strings with the numeric and boolean fields in one closing collect313311
 * call, which also passes the entity id and gets back the stored id. The nested Factory is what
 * Account_ hands to the store so it can build this cursor for a transaction.
 */
package com.dalletec.velnoria.storage.database.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * CRUD operations for Account.
 */
public final class AccountCursor extends Cursor<Account> {
    /**
     * Shared id reader from Account_, so getId and the store both read the id through
     * Account.getId.
     */
    private final static Account_.AccountIdGetter ID_GETTER = Account_.__ID_GETTER;

    /**
     * Property ids copied from Account_ when the class loads; put pairs each value with one of
     * these, and a value sent with id 0 instead is skipped.
     */
    private final static int __ID_userName = Account_.userName.id;
    private final static int __ID_userTicket = Account_.userTicket.id;
    private final static int __ID_userLoginKey = Account_.userLoginKey.id;
    private final static int __ID_jwtToken = Account_.jwtToken.id;
    private final static int __ID_uid = Account_.uid.id;
    private final static int __ID_uuid = Account_.uuid.id;
    private final static int __ID_applyCert = Account_.applyCert.id;
    private final static int __ID_p12Cert = Account_.p12Cert.id;
    private final static int __ID_p12Pwd = Account_.p12Pwd.id;
    private final static int __ID_genCert = Account_.genCert.id;
    private final static int __ID_genCertKey = Account_.genCertKey.id;
    private final static int __ID_domain = Account_.domain.id;
    private final static int __ID_cdk = Account_.cdk.id;
    private final static int __ID_cdkKey = Account_.cdkKey.id;
    private final static int __ID_alg = Account_.alg.id;
    private final static int __ID_genOtpCount = Account_.genOtpCount.id;
    private final static int __ID_isActive = Account_.isActive.id;
    private final static int __ID_activeTime = Account_.activeTime.id;
    private final static int __ID_challengeCode = Account_.challengeCode.id;
    private final static int __ID_portknockCode = Account_.portknockCode.id;
    private final static int __ID_challengeCodeApp = Account_.challengeCodeApp.id;
    private final static int __ID_wifiUsername = Account_.wifiUsername.id;

    @Override
    public long getId(Account entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(Account entity) {
        // A null string gets property id 0 for its slot, so nothing is written for it; e.g. a null
        // jwtToken gives __id4 = 0 and no jwtToken value is stored.
        String userName = entity.getUserName();
        int __id1 = userName != null ? __ID_userName : 0;
        String userTicket = entity.getUserTicket();
        int __id2 = userTicket != null ? __ID_userTicket : 0;
        String userLoginKey = entity.getUserLoginKey();
        int __id3 = userLoginKey != null ? __ID_userLoginKey : 0;
        String jwtToken = entity.getJwtToken();
        int __id4 = jwtToken != null ? __ID_jwtToken : 0;

        // Flag 1 opens the multi-call put; the key stays 0 on every call but the last, since only
        // the closing call stores the object.
        collect400000(this.cursor, 0, 1,
                __id1, userName, __id2, userTicket, __id3, userLoginKey, __id4, jwtToken);

        String uid = entity.getUid();
        int __id5 = uid != null ? __ID_uid : 0;
        String uuid = entity.getUuid();
        int __id6 = uuid != null ? __ID_uuid : 0;
        String applyCert = entity.getApplyCert();
        int __id7 = applyCert != null ? __ID_applyCert : 0;
        String p12Cert = entity.getP12Cert();
        int __id8 = p12Cert != null ? __ID_p12Cert : 0;

        // Middle batches pass flag 0 and only add values to the pending put.
        collect400000(this.cursor, 0, 0,
                __id5, uid, __id6, uuid, __id7, applyCert, __id8, p12Cert);

        String p12Pwd = entity.getP12Pwd();
        int __id9 = p12Pwd != null ? __ID_p12Pwd : 0;
        String genCert = entity.getGenCert();
        int __id10 = genCert != null ? __ID_genCert : 0;
        String genCertKey = entity.getGenCertKey();
        int __id11 = genCertKey != null ? __ID_genCertKey : 0;
        String domain = entity.getDomain();
        int __id12 = domain != null ? __ID_domain : 0;

        collect400000(this.cursor, 0, 0,
                __id9, p12Pwd, __id10, genCert, __id11, genCertKey, __id12, domain);

        String cdk = entity.getCdk();
        int __id13 = cdk != null ? __ID_cdk : 0;
        String cdkKey = entity.getCdkKey();
        int __id14 = cdkKey != null ? __ID_cdkKey : 0;
        String challengeCode = entity.getChallengeCode();
        int __id15 = challengeCode != null ? __ID_challengeCode : 0;
        String portknockCode = entity.getPortknockCode();
        int __id16 = portknockCode != null ? __ID_portknockCode : 0;

        collect400000(this.cursor, 0, 0,
                __id13, cdk, __id14, cdkKey, __id15, challengeCode, __id16, portknockCode);

        String challengeCodeApp = entity.getChallengeCodeApp();
        int __id17 = challengeCodeApp != null ? __ID_challengeCodeApp : 0;
        String wifiUsername = entity.getWifiUsername();
        int __id18 = wifiUsername != null ? __ID_wifiUsername : 0;

        // Flag 2 completes the put with the entity's id, and id 0 makes ObjectBox treat the object
        // as new and return the id it assigns. The third string and byte-array slots are unused
        // (id 0, null), alg and genOtpCount travel in long slots, isActive goes as 1 or 0, and the
        // trailing zero pairs fill unused int, float and double slots.
        long __assignedId = collect313311(this.cursor, entity.getId(), 2,
                __id17, challengeCodeApp, __id18, wifiUsername,
                0, null, 0, null,
                __ID_activeTime, entity.getActiveTime(),
                __ID_alg, entity.getAlg(),
                __ID_genOtpCount, entity.getGenOtpCount(),
                __ID_isActive, entity.isActive() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);

        // Writing the assigned id back means a later put of the same instance updates that object
        // instead of adding another.
        entity.setId(__assignedId);

        return __assignedId;
    }

    /**
     * Built by Factory for one transaction and native cursor handle; Account_.__INSTANCE supplies
     * the entity's metadata.
     */
    public AccountCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Account_.__INSTANCE, boxStore);
    }

    @Internal
    public static final class Factory implements CursorFactory<Account> {
        @Override
        public Cursor<Account> createCursor(Transaction tx, long cursor,
                                            BoxStore boxStore) {
            return new AccountCursor(tx, cursor, boxStore);
        }
    }
}
