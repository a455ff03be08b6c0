/*
 * Mutable holder of one app preference, with a getter and a setter per field; all fields start
 * null.
 */
package model;

/** A custom preference declared by the app: key, label, type and value. */
public class PreferenceItem {
    public enum PropertyType {
        STRING,
        NUMBER,
        BOOLEAN
    }

    private String key;
    private String label;
    private PropertyType type;
    /**
     * The value is untyped and set separately from type, so nothing here stops a NUMBER item from
     * holding a String; readers must check the value themselves.
     */
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PropertyType getType() {
        return type;
    }

    public void setType(PropertyType type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
