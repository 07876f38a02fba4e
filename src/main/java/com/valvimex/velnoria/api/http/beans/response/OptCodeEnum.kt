package com.valvimex.velnoria.api.http.beans.response

/**
 * Joins the names of all constants of the enum [T].
 */
inline fun <reified T : Enum<T>> printAllVaue(): String {
    // Keeps declaration order and the default ", " separator, e.g. constants A and B give "A, B";
    // an empty enum gives "".
    var msg = enumValues<T>().joinToString { it ->
        //enum name
        it.name
    }
    return msg
}
