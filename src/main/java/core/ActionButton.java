/*
 * Parses one action button from a JSON string and holds its id, action and label. fromFlatString
 * returns null when the input is empty, is not valid JSON or has no id. A missing action or label
 * is only logged, and the button is still returned. ButtonGroup calls it once for each object in
 * its button array.
 */
package core;

import android.text.TextUtils;

import com.evdenor.manager.PushUtils;

import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionButton {

    private String id;

    private String action;

    private String label;

    /**
     * The id is checked before action and label are read, so input like {"action":"open"} returns
     * null before anything else is set. Malformed JSON makes the JSONObject constructor throw,
     * which also ends in null.
     */
    public static ActionButton fromFlatString(String flatString) {
        PushLogger.verbose(StringUtils.concat("PIONB gO flatString: ", flatString));

        if (TextUtils.isEmpty(flatString)) {
            PushLogger.verbose("PIOINB gO flatString null");

            return null;
        }

        ActionButton actionButton = new ActionButton();

        try {
            JSONObject jo = new JSONObject(flatString);

            // 1. Id.
            String id = PushUtils.getJsonString(jo, "id");

            if (TextUtils.isEmpty(id)) {
                PushLogger.verbose("PIOINB gO id is empty");

                return null;
            }

            actionButton.setId(id);

            // 2. Action.
            String action = PushUtils.getJsonString(jo, "action");

            // An empty action does not reject the button; whatever value was read is stored, and
            // label is handled the same way below.
            if (TextUtils.isEmpty(action)) {
                PushLogger.verbose("PIOINB gO action is empty");
            }

            actionButton.setAction(action);

            // 3. Label.
            String label = PushUtils.getJsonString(jo, "label");

            if (TextUtils.isEmpty(label)) {
                PushLogger.verbose("PIOINB gO label is empty");
            }

            actionButton.setLabel(label);
        } catch (JSONException e) {
            PushLogger.verbose("PIOINB gO " + e.getMessage());

            return null;
        }

        return actionButton;
    }

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
