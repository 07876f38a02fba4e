package app.http2

/**
 *
 * @Description:   CURL出现的错误code
 *
 *
 */
object CurlErrorCodes {
    /**
     * Maps a velsavio result code to its constant name, for example 28 to
     * "CURLE_OPERATION_TIMEDOUT". Looking up a code with no entry, such as a negative value or
     * anything above 94, returns null, so callers need a fallback. The map is public and mutable,
     * so entries can be added or replaced at runtime.
     */
    val errorNames = mutableMapOf<Int, String>()

    /**
     * Filled once when the object is first accessed. JVM class initialisation finishes this before
     * any reader sees the map. Keys must equal velsavio's numeric CURLcode values, not list
     * positions.
     */
    init {
        errorNames[0] = ("CURLE_Ok")
        errorNames[1] = ("CURLE_UNSUPPORTED_PROTOCOL")
        errorNames[2] = ("CURLE_FAILED_INIT")
        errorNames[3] = ("CURLE_URL_MALFORMAT")
        errorNames[4] = ("CURLE_NOT_BUILT_IN")
        errorNames[5] = ("CURLE_COULDNT_RESOLVE_PROXY")
        errorNames[6] = ("CURLE_COULDNT_RESOLVE_HOST")
        errorNames[7] = ("CURLE_COULDNT_CONNECT")
        errorNames[8] = ("CURLE_WEIRD_SERVER_REPLY")
        errorNames[9] = ("CURLE_REMOTE_ACCESS_DENIED")
        errorNames[10] = ("CURLE_FTP_ACCEPT_FAILED")
        errorNames[11] = ("CURLE_FTP_WEIRD_PASS_REPLY")
        errorNames[12] = ("CURLE_FTP_ACCEPT_TIMEOUT")
        errorNames[13] = ("CURLE_FTP_WEIRD_PASV_REPLY")
        errorNames[14] = ("CURLE_FTP_WEIRD_227_FORMAT")
        errorNames[15] = ("CURLE_FTP_CANT_GET_HOST")
        errorNames[16] = ("CURLE_HTTP2")
        errorNames[17] = ("CURLE_FTP_COULDNT_SET_TYPE")
        errorNames[18] = ("CURLE_PARTIAL_FILE")
        errorNames[19] = ("CURLE_FTP_COULDNT_RETR_FILE")
        // OBSOLETE entries hold codes velsavio no longer returns. They stay in the map so that
        // every code from 0 to 94 resolves to a name.
        errorNames[20] = ("CURLE_OBSOLETE20")
        errorNames[21] = ("CURLE_QUOTE_ERROR")
        errorNames[22] = ("CURLE_HTTP_RETURNED_ERROR")
        errorNames[23] = ("CURLE_WRITE_ERROR")
        errorNames[24] = ("CURLE_OBSOLETE24")
        errorNames[25] = ("CURLE_UPLOAD_FAILED")
        errorNames[26] = ("CURLE_READ_ERROR")
        errorNames[27] = ("CURLE_OUT_OF_MEMORY")
        errorNames[28] = ("CURLE_OPERATION_TIMEDOUT")
        errorNames[29] = ("CURLE_OBSOLETE29")
        errorNames[30] = ("CURLE_FTP_PORT_FAILED")
        errorNames[31] = ("CURLE_FTP_COULDNT_USE_REST")
        errorNames[32] = ("CURLE_OBSOLETE32")
        errorNames[33] = ("CURLE_RANGE_ERROR")
        errorNames[34] = ("CURLE_HTTP_POST_ERROR")
        errorNames[35] = ("CURLE_SSL_CONNECT_ERROR")
        errorNames[36] = ("CURLE_BAD_DOWNLOAD_RESUME")
        errorNames[37] = ("CURLE_FILE_COULDNT_READ_FILE")
        errorNames[38] = ("CURLE_LDAP_CANNOT_BIND")
        errorNames[39] = ("CURLE_LDAP_SEARCH_FAILED")
        errorNames[40] = ("CURLE_OBSOLETE40")
        errorNames[41] = ("CURLE_FUNCTION_NOT_FOUND")
        errorNames[42] = ("CURLE_ABORTED_BY_CALLBACK")
        errorNames[43] = ("CURLE_BAD_FUNCTION_ARGUMENT")
        errorNames[44] = ("CURLE_OBSOLETE44")
        errorNames[45] = ("CURLE_INTERFACE_FAILED")
        errorNames[46] = ("CURLE_OBSOLETE46")
        errorNames[47] = ("CURLE_TOO_MANY_REDIRECTS")
        errorNames[48] = ("CURLE_UNKNOWN_OPTION")
        errorNames[49] = ("CURLE_TELNET_OPTION_SYNTAX")
        errorNames[50] = ("CURLE_OBSOLETE50")
        errorNames[51] = ("CURLE_OBSOLETE51")
        errorNames[52] = ("CURLE_GOT_NOTHING")
        errorNames[53] = ("CURLE_SSL_ENGINE_NOTFOUND")
        errorNames[54] = ("CURLE_SSL_ENGINE_SETFAILED")
        errorNames[55] = ("CURLE_SEND_ERROR")
        errorNames[56] = ("CURLE_RECV_ERROR")
        errorNames[57] = ("CURLE_OBSOLETE57")
        errorNames[58] = ("CURLE_SSL_CERTPROBLEM")
        errorNames[59] = ("CURLE_SSL_CIPHER")
        errorNames[60] = ("CURLE_PEER_FAILED_VERIFICATION")
        errorNames[61] = ("CURLE_BAD_CONTENT_ENCODING")
        errorNames[62] = ("CURLE_LDAP_INVALID_URL")
        errorNames[63] = ("CURLE_FILESIZE_EXCEEDED")
        errorNames[64] = ("CURLE_USE_SSL_FAILED")
        errorNames[65] = ("CURLE_SEND_FAIL_REWIND")
        errorNames[66] = ("CURLE_SSL_ENGINE_INITFAILED")
        errorNames[67] = ("CURLE_LOGIN_DENIED")
        errorNames[68] = ("CURLE_TFTP_NOTFOUND")
        errorNames[69] = ("CURLE_TFTP_PERM")
        errorNames[70] = ("CURLE_REMOTE_DISK_FULL")
        errorNames[71] = ("CURLE_TFTP_ILLEGAL")
        errorNames[72] = ("CURLE_TFTP_UNKNOWNID")
        errorNames[73] = ("CURLE_REMOTE_FILE_EXISTS")
        errorNames[74] = ("CURLE_TFTP_NOSUCHUSER")
        errorNames[75] = ("CURLE_CONV_FAILED")
        errorNames[76] = ("CURLE_CONV_REQD")
        errorNames[77] = ("CURLE_SSL_CACERT_BADFILE")
        errorNames[78] = ("CURLE_REMOTE_FILE_NOT_FOUND")
        errorNames[79] = ("CURLE_SSH")
        errorNames[80] = ("CURLE_SSL_SHUTDOWN_FAILED")
        errorNames[81] = ("CURLE_AGAIN")
        errorNames[82] = ("CURLE_SSL_CRL_BADFILE")
        errorNames[83] = ("CURLE_SSL_ISSUER_ERROR")
        errorNames[84] = ("CURLE_FTP_PRET_FAILED")
        errorNames[85] = ("CURLE_RTSP_CSEQ_ERROR")
        errorNames[86] = ("CURLE_RTSP_SESSION_ERROR")
        errorNames[87] = ("CURLE_FTP_BAD_FILE_LIST")
        errorNames[88] = ("CURLE_CHUNK_FAILED")
        errorNames[89] = ("CURLE_NO_CONNECTION_AVAILABLE")
        errorNames[90] = ("CURLE_SSL_PINNEDPUBKEYNOTMATCH")
        errorNames[91] = ("CURLE_SSL_INVALIDCERTSTATUS")
        errorNames[92] = ("CURLE_HTTP2_STREAM")
        errorNames[93] = ("CURLE_RECURSIVE_API_CALL")
        // This is the highest mapped code. Codes added by newer velsavio releases need new lines
        // here, or they resolve to null.
        errorNames[94] = ("CURLE_AUTH_ERROR")
    }
}
