/*
 * Maps each stop or failure cause to a short dotted reason string, read through getReason(). The
 * causes cover an unknown case, failures such as auth, network, protocol timeout, server and
 * session errors, and stops the client or user starts, such as reconnect, exit, logout and user
 * disconnect.
 */
package sdk.nextgenvpn.state

enum class StopReason(private val reason: String) {
    NgvstopTypeUnknown("unknown"),
    NgvClientFailureType_None("none"),
    NgvClientFailureType_FatalBug("fatal.bug"),
    NgvClientFailureType_SessionOff("session.off"),
    NgvClientFailureType_SessionDeadline("session.deadline"),
    NgvClientFailureType_AuthUnknown("auth.unknown"),
    NgvClientFailureType_AuthBusyFailure("auth.busy"),
    NgvClientFailureType_AuthErrorFailure("auth.error"),
    NgvClientFailureType_NetworkComm("network.comm"),
    NgvClientFailureType_ProtoTimeout("proto.timeout"),
    NgvClientFailureType_ServerInternal("server.internal"),
    NgvClientFailureType_SubNodeDisConn("subnode.disconn"),

    NgvClientFailureType_CLIENTRECONNECT("client.reconnect"),
    NgvClientFailureType_CLIENTEXIT("client.exit"),
    NgvClientFailureType_CLIENTLOGOUT("client.logout"),
    NgvClientFailureType_UserDisConn("user.disconn");

    fun getReason(): String {
        return reason
    }
}
