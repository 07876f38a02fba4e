/*
 * Maps a login type string to the factory that produces its login module, so callers can write
 * AbstractFactory(type).produce() through the companion's invoke operator.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter

/**
 *
 * 抽象工厂，主要关联 简单工厂的创建
 *
 */
abstract class AbstractFactory {

    abstract fun produce() : IThirdLoginInter

    /**
     * 按登录类型创建对应的简单工厂
     */
    companion object {
        /**
         * Each call builds new login instances only to read their plugin names. The match is exact
         * and case-sensitive, and an unknown type throws IllegalArgumentException.
         */
        operator fun invoke(type: String): AbstractFactory {
            //伴生对象调用
            return when (type) {
                EWXLogin().pluginName() -> EWXLoginFactory()
                DingTalkLogin().pluginName() -> DingTalkFactory()
                FeiShuLogin().pluginName() -> FeiShuFactory()
                else -> throw IllegalArgumentException()
            }
        }
    }
}
