/*
 * Bundles one timestamp with a set of climate readings and a sync flag. Its constructors chain
 * downward: the primitive-argument forms wrap each number in its ClimateData subclass and convert
 * the Unix time to a TktTimestamp, and the co2/voc forms delegate to the base form and then add
 * those two readings. Logs built without co2 and voc leave both fields null. The raw-value getters
 * unbox each reading by casting, and toString lists only the readings that are present.
 */
package com.dortario.airqualityapp.generalhome.data.climate;

import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;

public class ClimateDataLog {

    private TktTimestamp tktTimestamp;
    /**
     * The fields are typed as ClimateData, but each constructor only stores the matching subclass,
     * and this is why the typed getters can cast them back.
     */
    private ClimateData co2;
    private ClimateData voc;
    private ClimateData temperature;
    private ClimateData humidity;
    private ClimateData moisture;
    private ClimateData nutrient;
    private ClimateData lux;
    private ClimateData uv;

    /**
     * This flag is stored as given and only read back through isSynced.
     */
    private boolean sync;

    /**
     * This is the base constructor, and it leaves co2 and voc null.
     */
    public ClimateDataLog(TktTimestamp tktTimestamp, Humidity humidity, Temperature temperature, Moisture moisture, Nutrient nutrient, LUX lux, UV uv, boolean sync) {
        this.tktTimestamp = tktTimestamp;
        this.humidity = humidity;
        this.temperature = temperature;
        this.moisture = moisture;
        this.nutrient = nutrient;
        this.lux = lux;
        this.uv = uv;
        this.sync = sync;
    }

    /**
     * The chained constructor sets the other fields first, then fills in co2 and voc.
     */
    public ClimateDataLog(TktTimestamp tktTimestamp, Humidity humidity, Temperature temperature, CO2 co2, VOC voc, Moisture moisture, Nutrient nutrient, LUX lux, UV uv, boolean sync) {
        this(tktTimestamp, humidity, temperature, moisture, nutrient, lux, uv, sync);
        this.co2 = co2;
        this.voc = voc;
    }

    /**
     * Takes the timestamp in Unix time, and TktTimestamp.fromUnixTimestamp converts it.
     */
    public ClimateDataLog(long timestamp, float humidity, float temperature, int co2, int voc, float moisture, float nutrient, float lux, float uv, boolean sync) {
        this(
                TktTimestamp.fromUnixTimestamp(timestamp),
                new Humidity(humidity),
                new Temperature(temperature),
                new CO2(co2),
                new VOC(voc),
                new Moisture(moisture),
                new Nutrient(nutrient),
                new LUX(lux),
                new UV(uv),
                sync
        );
    }

    /**
     * Because this form has no CO2 or VOC arguments, the resulting log has null co2 and voc.
     */
    public ClimateDataLog(long timestamp, float humidity, float temperature, float moisture, float nutrient, float lux, float uv, boolean sync) {
        this(
                TktTimestamp.fromUnixTimestamp(timestamp),
                new Humidity(humidity),
                new Temperature(temperature),
                new Moisture(moisture),
                new Nutrient(nutrient),
                new LUX(lux),
                new UV(uv),
                sync
        );
    }

    public float getHumidityRawValue() {
        // The cast unboxes the Number as a Float, which matches the float that Humidity stores.
        return (float) humidity.getRawValue();
    }

    public float getTemperatureRawValue() {
        return (float) temperature.getRawValue();
    }

    public int getCo2RawValue() {
        // This getter needs a log built with a CO2 reading, because a null co2 throws
        // NullPointerException here. The cast expects the Integer that CO2 returns.
        return (int) co2.getRawValue();
    }

    public float getMoistureRawValue() {
        return (float) moisture.getRawValue();
    }

    public float getNutrientRawValue() {
        return (float) nutrient.getRawValue();
    }

    public float getLuxRawValue() {
        return (float) lux.getRawValue();
    }

    public float getUvRawValue() {
        return (float) uv.getRawValue();
    }

    public long getUnixTimestamp() {
        // Returns the stored timestamp converted back to Unix time, the same form the primitive
        // constructors take.
        return tktTimestamp.getUnixTimestamp();
    }

    public int getVocRawValue() {
        // Like getCo2RawValue, this needs a log built with a VOC reading.
        return (int) voc.getRawValue();
    }

    public Temperature getTemperature() {
        return (Temperature) temperature;
    }

    public Humidity getHumidity() {
        return (Humidity) humidity;
    }

    public VOC getVoc() {
        return (VOC) voc;
    }

    public CO2 getCo2() {
        return (CO2) co2;
    }

    public Moisture getMoisture() {
        return (Moisture) moisture;
    }

    public Nutrient getNutrient() {
        return (Nutrient) nutrient;
    }

    public LUX getLux() {
        return (LUX) lux;
    }

    public UV getUv() {
        return (UV) uv;
    }

    public boolean isSynced() {
        return sync;
    }


    /**
     * Humidity and temperature are always appended, so both must be non-null. The other readings
     * appear only when they were supplied.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(tktTimestamp.getDate() +
                ", humidity=" + humidity.getFormattedValue() +
                ", temperature=" + temperature.getFormattedValue());

        if (co2 != null)
            str.append(", co2= ").append(co2.getFormattedValue());
        if (voc != null)
            str.append(", voc= ").append(voc.getFormattedValue());
        if (moisture != null)
            str.append(", moisture= ").append(moisture.getFormattedValue());
        if (nutrient != null)
            str.append(", nutrient= ").append(nutrient.getFormattedValue());
        if (lux != null)
            str.append(", lux= ").append(lux.getFormattedValue());
        if (uv != null)
            str.append(", uv= ").append(uv.getFormattedValue());


        return str.toString();
    }
}
