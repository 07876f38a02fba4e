/*
 * Ping modes; AssemblePingData compares measureType against each constant's name.
 */
package com.dalletec.token.main.bean

enum class MeasureSpeedCategory {
    SCHEDULESPEED,//定时测速
    MANULSPEED//手动测速
}
