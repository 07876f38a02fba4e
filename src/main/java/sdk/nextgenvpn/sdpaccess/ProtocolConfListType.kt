/*
 * Gives Gson the generic type of a mutable list of ProtocolConfBean for deserializing JSON arrays.
 */
package sdk.nextgenvpn.sdpaccess

import com.valvimex.velnoria.api.http.beans.response.ProtocolConfBean
import com.google.gson.reflect.TypeToken

class ProtocolConfListType : TypeToken<MutableList<ProtocolConfBean>>() {
}
