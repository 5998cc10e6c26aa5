package com.dortario.airqualityapp.generalhome.cityselection.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One row of the selectable continent table. The codes are the ones Country uses as its
 * continent code: AF, AN, AS, EU, NA, OC and SA.
 */
public class Continent {
    private String continentCode;
    private String continentName;

    public Continent(String continentCode, String continentName) {
        this.continentCode = continentCode;
        this.continentName = continentName;
    }

    /**
     * Returns a new mutable list on every call.
     */
    public static List<Continent> getContinents() {
        return new ArrayList<>(
                Arrays.asList(
                        new Continent("AF", "Africa"),
                        new Continent("AN", "Antarctica"),
                        new Continent("AS", "Asia"),
                        new Continent("EU", "Europe"),
                        new Continent("NA", "North America"),
                        new Continent("OC", "Oceania"),
                        new Continent("SA", "South America")));
    }

    public String getContinentCode() {
        return continentCode;
    }

    public String getContinentName() {
        return continentName;
    }
}
