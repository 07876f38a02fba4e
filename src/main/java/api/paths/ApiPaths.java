/*
 * Holds the relative request paths the app uses as string constants, grouped by prefix: relay
 * agent, operator and system endpoints, access-apply records, CasCenterApi sign-in and device
 * binding, portal JWT tickets and logout, and vpnapi and tunnel sessions. Each value starts with a
 * slash and has no scheme or host, so it becomes a full address only once joined to a base URL.
 */
package api.paths;

public class ApiPaths {

    public static final String AGENT_BIND_PATH = "/relay/agent/bindInfo";
    public static final String APPLY_STATUS_PATH = "/accessApply/getApplyRecordStatus";
    public static final String SUBMIT_APPLY_PATH = "/accessApply/submitApply";
    public static final String AGENT_HEARTBEAT_PATH = "/relay/agent/heartbeat";
    public static final String AGENT_LIST_PATH = "/relay/agent/list";
    /**
     * The three operator paths differ only in their final numeric segment: 1, 2 and 128.
     */
    public static final String OPERATOR_PATH_1 = "/relay/operator/1";
    public static final String OPERATOR_PATH_2 = "/relay/operator/2";
    public static final String OPERATOR_PATH_128 = "/relay/operator/128";

    /**
     * Unlike the API paths around them, these two point at HTML pages under /app.
     */
    public static final String LOGIN_PAGE_PATH = "/app/login.html";
    public static final String INDEX_PAGE_PATH = "/app/index.html";
    public static final String CA_SIGNIN_PATH = "/CasCenterApi/v3.0/authSiginbyCa";
    /**
     * This endpoint sits under v4.0, while the other CasCenterApi paths use v3.0.
     */
    public static final String SWITCH_CHALLENGE_PATH = "/CasCenterApi/v4.0/switchChallengeCode";
    public static final String DEVICE_BIND_PATH = "/CasCenterApi/v3.0/deviceBind";

    public static final String USER_TICKET_PATH = "/portal/jwt/userTicket";

    public static final String AGENT_LOGOUT_PATH = "/portal/agent/logout";

    public static final String CHECK_TICKET_PATH = "/portal/jwt/checkUserTicket";

    public static final String APP_TOKEN_PATH = "/chianapptoken/andversion";

    public static final String JWT_TOKEN_PATH = "/portal/jwt/jwtToken";

    public static final String SYS_CODES_PATH = "/relay/sys/codes";

    public static final String AGENT_INFO_REPORT_PATH = "/relay/agent/info/report";

    /**
     * Holds the same string as AGENT_CONF_PATH, so the two constants address one endpoint and
     * compare equal.
     */
    public static final String AGENT_CONF_COPY_PATH = "/relay/agent/conf";

    public static final String TUNNEL_SESSION_PATH = "/v3/tunnel/session";

    public static final String SESSION_PATH = "/vpnapi/session";
    public static final String NODES_PATH = "/vpnapi/nodes";

    public static final String INFO_REPORT_PATH = "/relay/info/report";

    public static final String AGENT_UNBIND_PATH = "/relay/agent/unbind";

    public static final String AGENT_CONF_PATH = "/relay/agent/conf";

    public static final String AGENT_CONF_MD5_PATH = "/relay/agent/conf/md5";
}
