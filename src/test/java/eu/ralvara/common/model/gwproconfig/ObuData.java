/*
 * Builds GWProParams and GWProSignals for the config tests. It assembles Gson JSON trees and maps
 * them onto the model classes, so the models are filled through their own field names.
 */
package eu.ralvara.common.model.gwproconfig;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.GWProParams;
import eu.ralvara.common.model.GWProSignals;

/**
 * Builds OBU params and signals the way the proxy stand-in reads them: JSON into the models.
 */
final class ObuData {

    private ObuData() {
    }

    /** Params from triples name, value, type (LONG/STRING), in the main list (GW Basic) or the alt list (GW Pro). */
    static GWProParams params(boolean altList, String... nameValueType) {
        JsonArray list = new JsonArray();
        // The arguments must come in complete triples, because a count not divisible by three
        // reads past the end of the array.
        for (int i = 0; i < nameValueType.length; i += 3) {
            JsonObject p = new JsonObject();
            p.addProperty("name", nameValueType[i]);
            p.addProperty("value", nameValueType[i + 1]);
            p.addProperty("orgType", nameValueType[i + 2]);
            list.add(p);
        }
        JsonObject json = new JsonObject();
        // The list goes under either paramsAlt or params, never both.
        json.add(altList ? "paramsAlt" : "params", list);
        return new Gson().fromJson(json, GWProParams.class);
    }

    /** Valid signals from pairs name, value. */
    static GWProSignals signals(String... nameValue) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < nameValue.length; i += 2) {
            JsonObject s = new JsonObject();
            s.addProperty("name", nameValue[i]);
            s.addProperty("value", nameValue[i + 1]);
            // Every signal is marked VALID and dataFailure is false, so only the names and values
            // vary between tests.
            s.addProperty("state", "VALID");
            list.add(s);
        }
        JsonObject json = new JsonObject();
        json.addProperty("dataFailure", false);
        json.add("signals", list);
        return new Gson().fromJson(json, GWProSignals.class);
    }
}
