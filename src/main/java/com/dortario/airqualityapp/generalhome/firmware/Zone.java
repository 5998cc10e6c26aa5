/*
 * Lists the two firmware zones; each constant carries the binary file name that getFileName
 * returns.
 */
package com.dortario.airqualityapp.generalhome.firmware;

public enum Zone {
    A("TKT40207_OAD_A.bin"),
    B("TKT40207_OAD_B.bin");

    String fileName;

    Zone(String fileName){
        this.fileName = fileName;
    }

    public String getFileName(){
        return fileName;
    }


}
