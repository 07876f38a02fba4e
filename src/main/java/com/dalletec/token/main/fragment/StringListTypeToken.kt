/*
 * Gives Gson a concrete List<String> type so it can deserialize string lists.
 */
package com.dalletec.token.main.fragment

import com.google.gson.reflect.TypeToken

class StringListTypeToken: TypeToken<List<String>>()
