/*
 * Extends the XML transformer only to reuse its config setters; both methods are replaced with
 * org.json parsing. canTransform parses the whole body to check it and transform parses it again,
 * failing the caller's status with the exception on any error.
 */
package app.core.framework.service.impl;

import app.core.framework.service.api.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Transforms JSON object bodies. Every value that is not an object or an array becomes a field
 * under its key, at any depth; the first of a name wins.
 */
public class GenericResponseTransformer extends DefaultResponseTransformer {

    @Override
    public boolean canTransform(String body) {
        // Only object bodies pass; a top-level array such as "[1,2]" is rejected.
        if (body == null || !body.trim().startsWith("{")) return false;
        try {
            new JSONObject(body);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public ServiceResponse transform(String body, ResultStatus status) {
        try {
            ServiceResponse response = new ServiceResponse();
            addFields(new JSONObject(body), response.fields);
            return response;
        } catch (Exception e) {
            status.setFailed();
            status.setException(e);
            return null;
        }
    }

    /**
     * Overloads the inherited addFields; a JSONObject argument selects this one.
     */
    public void addFields(JSONObject object, Map<String, String> fields) throws Exception {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            addField(key, object.get(key), fields);
        }
    }

    public void addField(String key, Object value, Map<String, String> fields) throws Exception {
        if (value instanceof JSONObject) {
            // Nested keys are flattened without a prefix: {"a":{"b":1}} gives b=1 and no a.
            addFields((JSONObject) value, fields);
        } else if (value instanceof JSONArray) {
            // Each element goes under the array's own key, so {"v":[3,4]} keeps only v=3.
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                addField(key, array.get(i), fields);
            }
        } else if (!fields.containsKey(key)) {
            // A JSON null is stored as a null value, yet it still claims the key against later
            // ones.
            fields.put(key, value == JSONObject.NULL ? null : value.toString());
        }
    }
}
