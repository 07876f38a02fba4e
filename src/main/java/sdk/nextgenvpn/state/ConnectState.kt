/*
 * Connection stages, each with an integer code; Stopped is 0.
 */
package sdk.nextgenvpn.state

enum class ConnectState(val code:Int) {
    Prepared(100),
    ClientAuthSent(110),
    Connected(200),
    Stopped(0)
}
