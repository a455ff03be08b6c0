/*
 * Parses a notification category and its action buttons from a JSON string. fromFlatString reads
 * the category, then passes each object in the button array to ActionButton.fromFlatString, so one
 * bad button rejects the whole group. Buttons are kept in a copy-on-write list, which lets readers
 * iterate while buttons are being added.
 */
package core;

import android.text.TextUtils;

import com.evdenor.manager.PushUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class ButtonGroup {

    private String category;

    /**
     * getButtons returns this list itself, so callers can add to or remove from the group's
     * buttons directly.
     */
    private List<ActionButton> buttons;

    public ButtonGroup() {
        buttons = new CopyOnWriteArrayList<>();
    }

    public static ButtonGroup fromFlatString(String flatString) {
        PushLogger.verbose(StringUtils.concat("PIONC gO flatString: ", flatString));

        if (TextUtils.isEmpty(flatString)) {
            PushLogger.verbose("PIOINC gO flatString null");

            return null;
        }

        ButtonGroup buttonGroup = new ButtonGroup();

        try {
            JSONObject jo = new JSONObject(flatString);

            // 1. Category.
            String category = PushUtils.getJsonString(jo, "orcl_category");

            if (TextUtils.isEmpty(category)) {
                PushLogger.verbose("PIOINC gO category is empty");

                return null;
            }

            buttonGroup.setCategory(category);

            // 2. Buttons.
            JSONArray btnsArray = jo.optJSONArray("orcl_btns");

            // A missing or zero-length array returns null. An array whose entries are all
            // non-objects, such as [1, "x"], passes this check and gives a group with no buttons,
            // because optJSONObject returns null for those entries and they are skipped.
            if (btnsArray != null && btnsArray.length() > 0) {
                JSONObject btnsObject;

                for (int i = 0; i < btnsArray.length(); i++) {
                    btnsObject = btnsArray.optJSONObject(i);

                    if (btnsObject != null) {
                        ActionButton button = ActionButton.fromFlatString(btnsObject.toString());

                        // Example: with [{"id":"a"}, {}], the first button is added, then the
                        // second has no id, so the method returns null instead of a group.
                        if (button == null) {
                            PushLogger.verbose("PIOINC gO button is null at " + i);

                            return null;
                        }

                        buttonGroup.addButton(button);
                    }
                }
            } else {
                PushLogger.verbose("PIOINC gO buttons array is empty");

                return null;
            }
        } catch (JSONException e) {
            PushLogger.verbose("PIOINC gO " + e.getMessage());

            return null;
        }

        return buttonGroup;
    }

    /**
     * Null buttons are dropped without any log.
     */
    public void addButton(ActionButton button) {
        if (button != null) {
            buttons.add(button);
        }
    }

    public String getCategory() {
        return category;
    }

    public List<ActionButton> getButtons() {
        return buttons;
    }

    public void setCategory(String category) {
        this.category = category;
    }

}
