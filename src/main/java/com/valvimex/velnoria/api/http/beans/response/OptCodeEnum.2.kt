/*
 * Assigns each operation an integer code; every constant except NOACTION and REGISTERAGENT has
 * exactly one bit set.
 */
package com.valvimex.velnoria.api.http.beans.response

enum class OptCodeEnum(val code:Int) {
    NOACTION(0b0),
    AGENTREGISTER(0b1),
    BASICTRAGEDY(0b10),
    IDSUPDATE(0b100),
    BASELINEUPDATE(0b1000),
    SYSMONUPDATE(0b10000),
    NXLOG(0b100000),
    AGNETUPGRADE(0b1000000),
    TIMESYNC(0b10000000),
    LOGOUT(0b1000000000),
    CHECKMD5(0b10000000000),
    REGISTERAGENT( 0b1010010000100101)
}
