/*
 * Mutable holder for a JWT token string and a user ticket string; both start null, and the setters
 * store any value, including null, without checks.
 */
package com.valvimex.velnoria.api.http.beans.response;

public class UserTicketResponse {
    private String jwtToken;
    private String userTicket;

    public String getJwtToken() {
        return this.jwtToken;
    }

    public String getUserTicket() {
        return this.userTicket;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }
}
