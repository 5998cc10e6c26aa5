/*
 * Builds the request body for the recordsync command by wrapping a caller-supplied records array
 * with the command name, protocol version and session. It keeps no state, and createInstance just
 * returns a new instance.
 */
package com.dortario.airqualityapp.generalhome.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSynchronization {

    private static final String TAG = "RecordSynchronization";

    private static final String COMMAND     = "recordsync";

    private static final String KEY_COMMAND     = "command";
    private static final String KEY_COM_VERSION = "com_version";
    private static final String KEY_SESSION     = "session";
    private static final String KEY_RECORDS     = "records";

    public static RecordSynchronization createInstance() {
        return new RecordSynchronization();
    }

    JSONObject createParameters(String session, JSONArray records) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_COMMAND, COMMAND);
        object.put(KEY_COM_VERSION, ServerConnection.PROTOCOL_VERSION);
        object.put(KEY_SESSION, session);
        // The array is added as given, so its contents make up the records part of the body. A
        // null array leaves the key out.
        object.put(KEY_RECORDS, records);

        return object;
    }
}
