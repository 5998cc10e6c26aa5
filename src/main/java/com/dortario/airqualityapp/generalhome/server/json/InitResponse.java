/*
 * Basic server reply with a session code, a numeric success flag and an error text;
 * DevicePullResponse extends it.
 */
package com.dortario.airqualityapp.generalhome.server.json;

public class InitResponse {
    private String session;
    private int success;
    private String error;
    /**
     * Only the value 1 counts as success; 0 or any other number reads as failure.
     */
    public boolean isSuccess(){
        return (success == 1);
    }
    public String getSessionCode(){
        return session;
    }

    @Override
    public String toString() {
        return "InitResponse{" +
                "session='" + session + '\'' +
                ", success=" + success + '\'' +
                ", error=" + error +
                '}';
    }
}
