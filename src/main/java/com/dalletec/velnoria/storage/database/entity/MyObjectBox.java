/*
 * Builds the binary ObjectBox model for the single Account entity and returns a BoxStoreBuilder
 * set up with it. builder calls getModel, which records the last entity, index and relation ids
 * and then adds buildEntityAccount's property list. After that, builder registers
 * Account_.__INSTANCE as the entity's metadata.
 */
package com.dalletec.velnoria.storage.database.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder modelBuilder = new BoxStoreBuilder(getModel());
        modelBuilder.entity(Account_.__INSTANCE);
        return modelBuilder;
    }

    private static byte[] getModel() {
        ModelBuilder mw = new ModelBuilder();
        mw.lastEntityId(1, 5086678138711822297L);
        // Zero for both index and relation means the model declares none of either.
        mw.lastIndexId(0, 0L);
        mw.lastRelationId(0, 0L);
        buildEntityAccount(mw);
        return mw.build();
    }

    private static void buildEntityAccount(ModelBuilder mw) {
        ModelBuilder.EntityBuilder eb = mw.entity("Account");
        // lastPropertyId repeats the id and value given to the last property, wifiUsername (id
        // 23).
        eb.id(1, 5086678138711822297L).lastPropertyId(23, 28645273318966474L);
        eb.flags(1);
        // Type codes line up with the Java types in Account_: every String property uses 9, the
        // int fields alg and genOtpCount use 5, the long fields id and activeTime use 6, and the
        // boolean isActive uses 1.
        eb.property("id", 6).id(1, 3227317555994261559L).flags(1);
        eb.property("userName", 9).id(2, 1778349064244318423L);
        eb.property("userTicket", 9).id(3, 4057223624915075731L);
        eb.property("userLoginKey", 9).id(4, 8470501744367317982L);
        eb.property("jwtToken", 9).id(5, 8129775565247622035L);
        eb.property("uid", 9).id(6, 3622237211385768369L);
        eb.property("uuid", 9).id(7, 968937825920479194L);
        eb.property("applyCert", 9).id(8, 7998862350471348551L);
        eb.property("p12Cert", 9).id(9, 5933234067732275770L);
        eb.property("p12Pwd", 9).id(10, 7607572366784253766L);
        eb.property("genCert", 9).id(11, 4312220405010255211L);
        eb.property("genCertKey", 9).id(12, 47799238769321528L);
        eb.property("domain", 9).id(13, 1359893891944973720L);
        eb.property("cdk", 9).id(14, 2516167867378012851L);
        eb.property("cdkKey", 9).id(15, 6989218533401557871L);
        eb.property("alg", 5).id(16, 6098851338513049735L);
        eb.property("genOtpCount", 5).id(17, 4596307069485521328L);
        eb.property("isActive", 1).id(18, 6127225573384341296L);
        eb.property("activeTime", 6).id(19, 4917558997493197354L);
        eb.property("challengeCode", 9).id(20, 9079901273931537809L);
        eb.property("portknockCode", 9).id(21, 3441192742817017922L);
        eb.property("challengeCodeApp", 9).id(22, 3705462577587579215L);
        eb.property("wifiUsername", 9).id(23, 28645273318966474L);
        // Closes the entity so that mw.build can serialise the model.
        eb.entityDone();
    }
}
