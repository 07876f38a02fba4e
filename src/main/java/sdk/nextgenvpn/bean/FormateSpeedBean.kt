package sdk.nextgenvpn.bean

/**
 * One formatted traffic speed: the number ("12.5") and its unit ("KB/s"). VpnHelper reuses and
 * rewrites the same two beans on every sample.
 */
class FormateSpeedBean(var netSpeedNumber: String, var netSpeedUnit: String)
