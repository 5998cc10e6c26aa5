/*
 * Server reply to a record pull, holding a success flag, the pulled cloud records and an error
 * text. The two setters can mark success and error on an instance directly.
 */
package com.dortario.airqualityapp.generalhome.server.json;

import com.dortario.airqualityapp.generalhome.server.data.SensorCloudData;

import java.util.List;

public class PullRecordResponse {
    private int success;
    private List<SensorCloudData> records;
    private String error;

    /**
     * Success requires the flag to be exactly 1.
     */
    public boolean isSuccess(){
        return (success==1);
    }
    public String getError(){return error;}
    /**
     * Returns the internal list as it is, which may be null when no records were set.
     */
    public List<SensorCloudData> getRecords(){return records;}
    public void setSuccess(int success){this.success = success;}
    public void setError(String error){this.error = error;}

    @Override
    public String toString() {
        // Prints only the number of records, not their contents, or null when records is
        // not set.
        return "PullRecordResponse{" +
                "success=" + success + '\'' +
                ", records=" + (records == null ? "null" : String.valueOf(records.size())) + '\n'+
                ", error=" + error + '}';
    }
}
