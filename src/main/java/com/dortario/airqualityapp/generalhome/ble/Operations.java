package com.dortario.airqualityapp.generalhome.ble;

/**
 * Each constant pairs a numeric id (7000 to 7007, one per constant, in declaration order) with a
 * name string and a human-readable progress message.
 */
public enum Operations {

    /**
     * This action will be used to initiate sensor update sequence.
     */
    ACTION_UPDATE(7000,"com.dortario.airqualityapp.nativedev.action.ACTION_UPDATE","initiating sensor update sequence.."),

    /**
     * This action will be used to initiate retry sequence.
     */
    ACTION_RETRY(7001,"com.dortario.airqualityapp.nativedev.action.ACTION_RETRY","initiating retry sequence.."),

    /**
     * This action will be used to initiate create-sensor sequence.
     */
    ACTION_CREATE(7002,"com.dortario.airqualityapp.nativedev.action.ACTION_CREATE","initiating create sensor sequence.."),

    /**
     * This action will be used to set sensors to refresh sensor sequence.
     */
    ACTION_REFRESH(7003,"com.dortario.airqualityapp.nativedev.action.ACTION_REFRESH","initiating refresh sensor sequence.."),

    /**
     * This action will be used to initiate write command sequence.
     */
    ACTION_WRITE(7004,"com.dortario.airqualityapp.nativedev.action.ACTION_WRITE","initiating write sequence.."),

    /**
     * This action will be used to set sensors to upgrade it's firmware
     */
    ACTION_FIRMWARE_UPGRADE(7005,"com.dortario.airqualityapp.nativedev.action.ACTION_FIRMWARE_UPGRADE","initiating sensor upgrade sequence.."),

    /**
     * This action will be used to check the auto download status
     */
    ACTION_AUTO_DOWNLOAD(7006,"com.dortario.airqualityapp.nativedev.action.ACTION_AUTO_DOWNLOAD","Auto-download operation currently on-going..."),

    /**
     * This action will be used to report horticulture validation
     */
    ACTION_HORTICULTURE(7007,"com.dortario.airqualityapp.nativedev.action.ACTION_HORTICULTURE","Horticulture validation operation done ...");


    /**
     * These three fields are set only by the constructor and have no setters, so each constant's
     * values stay fixed for the life of the process.
     */
    private int operationId;
    private String operationName;
    private String operationMessage;


    Operations(int operationId, String operationName, String operationMessage) {
        this.operationId = operationId;
        this.operationName = operationName;
        this.operationMessage = operationMessage;
    }

    /**
     * Callers that match on this id depend on it staying unique across constants.
     */
    public int getOperationId() {
        return operationId;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getOperationMessage() {
        return operationMessage;
    }
}
