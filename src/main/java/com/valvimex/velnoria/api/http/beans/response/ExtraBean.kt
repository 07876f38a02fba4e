package com.valvimex.velnoria.api.http.beans.response

/** Target of the Base64 "extra" JSON in decodeExtra; no caller reads a field of it. */
class ExtraBean
