/*
 * Builds the request body for the recordpull command from the command name, protocol version, a
 * session string and a timestamp, with no phone or device fields. It keeps no state, so one
 * instance from createInstance can build any number of bodies.
 */
package com.dortario.airqualityapp.generalhome.server;

import org.json.JSONException;
import org.json.JSONObject;

public class PullRecordSynchronization {

    private static final String TAG = "RecordSynchronization";

    private static final String COMMAND         = "recordpull";

    private static final String KEY_COMMAND     = "command";
    private static final String KEY_COM_VERSION = "com_version";
    private static final String KEY_SESSION     = "session";
    private static final String KEY_TIMESTAMP   = "timestamp";


    public static PullRecordSynchronization createInstance() {
        return new PullRecordSynchronization();
    }

    JSONObject createParameters(String session, long timestamp) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_COMMAND, COMMAND);
        object.put(KEY_COM_VERSION, ServerConnection.PROTOCOL_VERSION);
        // A null session leaves the key out, since JSONObject.put with a null value removes the
        // key.
        object.put(KEY_SESSION, session);
        object.put(KEY_TIMESTAMP, timestamp);
        return object;
    }
}
