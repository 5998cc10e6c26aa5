/*
 * Server reply to a record sync, holding a success flag and an array of long values.
 */
package com.dortario.airqualityapp.generalhome.server.json;

import java.util.Arrays;

public class RecordSyncResponse {
    private int success;
    /**
     * Starts as an empty array, so getList and toString work before any value is assigned; getList
     * hands back this same array.
     */
    private long[] slist = new long[0];

    public long[] getList(){
        return slist;
    }
    public boolean isSuccess(){
        return (success == 1);
    }

    @Override
    public String toString() {
        return "RecordSyncResponse{" +
                "size="+slist.length+"\n"+
                ", slist=" + Arrays.toString(slist) + "\n"+
                ", success=" + success +
                '}';
    }
}
