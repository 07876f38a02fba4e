/*
 * Describes the Account entity to ObjectBox. It holds one Property per stored field, giving its
 * ordinal, model id, Java type and name, plus the entity's name, id, class, cursor factory and id
 * reader. The interface getters only return static fields, so the single shared __INSTANCE answers
 * every query. AccountCursor reads its property ids and id getter from here, and MyObjectBox
 * registers __INSTANCE when it builds the store. The ids here repeat those in MyObjectBox's model.
 */
package com.dalletec.velnoria.storage.database.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Account_ implements EntityInfo<Account> {

    /**
     * Declared before the properties because static fields are set up in text order; if it were
     * moved below them, each Property would receive a null entity.
     */
    public static final Account_ __INSTANCE = new Account_();

    /**
     * Arguments are entity, ordinal, model id, type and name. The id always runs one above the
     * ordinal, from ordinal 0 and id 1 here up to ordinal 22 and id 23 for wifiUsername. The extra
     * true marks this as the id property, and the final "id" is its database name.
     */
    public static final Property<Account> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /** 用户账号 */
    public static final Property<Account> userName =
            new Property<>(__INSTANCE, 1, 2, String.class, "userName");
    /** 用户Ticket */
    public static final Property<Account> userTicket =
            new Property<>(__INSTANCE, 2, 3, String.class, "userTicket");
    /** 用户登录令牌 */
    public static final Property<Account> userLoginKey =
            new Property<>(__INSTANCE, 3, 4, String.class, "userLoginKey");
    /** 用户登录jwt */
    public static final Property<Account> jwtToken =
            new Property<>(__INSTANCE, 4, 5, String.class, "jwtToken");
    /** 用户uid */
    public static final Property<Account> uid =
            new Property<>(__INSTANCE, 5, 6, String.class, "uid");
    /** 用户uuid */
    public static final Property<Account> uuid =
            new Property<>(__INSTANCE, 6, 7, String.class, "uuid");
    /** 用户证书申请串 */
    public static final Property<Account> applyCert =
            new Property<>(__INSTANCE, 7, 8, String.class, "applyCert");
    /** 用户p12证书 */
    public static final Property<Account> p12Cert =
            new Property<>(__INSTANCE, 8, 9, String.class, "p12Cert");
    /** 用户证书密码 */
    public static final Property<Account> p12Pwd =
            new Property<>(__INSTANCE, 9, 10, String.class, "p12Pwd");
    /** 本地生成证书 */
    public static final Property<Account> genCert =
            new Property<>(__INSTANCE, 10, 11, String.class, "genCert");
    /** 本地生成证书私钥 */
    public static final Property<Account> genCertKey =
            new Property<>(__INSTANCE, 11, 12, String.class, "genCertKey");
    /** 用户登录域名 */
    public static final Property<Account> domain =
            new Property<>(__INSTANCE, 12, 13, String.class, "domain");
    /**
     * Ordinal 13 and id 14, a string like the other text fields; AccountCursor sends it in its
     * fourth batch together with cdkKey.
     */
    public static final Property<Account> cdk =
            new Property<>(__INSTANCE, 13, 14, String.class, "cdk");
    /** CDK私钥 */
    public static final Property<Account> cdkKey =
            new Property<>(__INSTANCE, 14, 15, String.class, "cdkKey");
    /** 算法 */
    public static final Property<Account> alg =
            new Property<>(__INSTANCE, 15, 16, int.class, "alg");
    /** 生成口令次数 */
    public static final Property<Account> genOtpCount =
            new Property<>(__INSTANCE, 16, 17, int.class, "genOtpCount");
    /** 是否激活 */
    public static final Property<Account> isActive =
            new Property<>(__INSTANCE, 17, 18, boolean.class, "isActive");
    /** 激活时间 */
    public static final Property<Account> activeTime =
            new Property<>(__INSTANCE, 18, 19, long.class, "activeTime");
    /** 激活码 */
    public static final Property<Account> challengeCode =
            new Property<>(__INSTANCE, 19, 20, String.class, "challengeCode");
    /** 敲门码 */
    public static final Property<Account> portknockCode =
            new Property<>(__INSTANCE, 20, 21, String.class, "portknockCode");
    /** APP激活码 */
    public static final Property<Account> challengeCodeApp =
            new Property<>(__INSTANCE, 21, 22, String.class, "challengeCodeApp");
    /** Wifi显示用户名 */
    public static final Property<Account> wifiUsername =
            new Property<>(__INSTANCE, 22, 23, String.class, "wifiUsername");

    /**
     * Ordered by ordinal, so index i holds the property whose ordinal is i; the unchecked cast is
     * needed because Java cannot create a generic array directly.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Account>[] __ALL_PROPERTIES = new Property[]{
            id,
            userName,
            userTicket,
            userLoginKey,
            jwtToken,
            uid,
            uuid,
            applyCert,
            p12Cert,
            p12Pwd,
            genCert,
            genCertKey,
            domain,
            cdk,
            cdkKey,
            alg,
            genOtpCount,
            isActive,
            activeTime,
            challengeCode,
            portknockCode,
            challengeCodeApp,
            wifiUsername
    };

    public static final Property<Account> __ID_PROPERTY = id;

    /**
     * Returns the shared array itself, so a caller that writes into it changes it for every user.
     */
    @Override
    public Property<Account>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Account> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Account> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<Account> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<Account> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Both the database name and the entity name are "Account", the same name MyObjectBox gives
     * the model entity.
     */
    public static final String __DB_NAME = "Account";
    public static final String __ENTITY_NAME = "Account";

    /**
     * Matches the entity id 1 given to the entity in MyObjectBox's model.
     */
    public static final int __ENTITY_ID = 1;

    public static final Class<Account> __ENTITY_CLASS = Account.class;

    /**
     * Used by the store to create an AccountCursor for each transaction's native cursor.
     */
    public static final CursorFactory<Account> __CURSOR_FACTORY = new AccountCursor.Factory();

    /**
     * Also copied into AccountCursor.ID_GETTER; it only delegates to Account.getId.
     */
    @Internal
    public static final AccountIdGetter __ID_GETTER = new AccountIdGetter();

    @Internal
    public static final class AccountIdGetter implements IdGetter<Account> {
        @Override
        public long getId(Account object) {
            return object.getId();
        }
    }
}
