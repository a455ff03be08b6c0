/*
 * A Gson factory that answers only for the exact base type. It builds delegate adapters for every
 * registered subtype plus the fallback, and chooses one by the label field. On read, the whole
 * value is parsed into a tree, the label picks the delegate, and the tree is decoded. On write,
 * the delegate for the runtime class encodes a tree and the class's label is added before output.
 * Subtypes must be registered before Gson first asks for the base type, because delegates are
 * taken at that moment.
 */
package com.jalvalor.android.mbp.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a polymorphic base type by a label property (Gson extras' RuntimeTypeAdapterFactory,
 * with a fallback subtype for labels that are not registered, which the served gson-extras lacks).
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private final String typeFieldName;
    private final Class<? extends T> fallbackType;
    /**
     * The two maps are kept in step by registerSubtype. Registering a label again points it at the
     * new class, but the earlier class keeps its entry in subtypeToLabel and still writes with
     * that label.
     */
    private final Map<String, Class<? extends T>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName, Class<? extends T> fallbackType) {
        this.baseType = baseType;
        this.typeFieldName = typeFieldName;
        this.fallbackType = fallbackType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName, Class<? extends T> fallbackType) {
        return new RuntimeTypeAdapterFactory<>(baseType, typeFieldName, fallbackType);
    }

    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        // Returning null tells Gson to ask the next factory. Subtypes requested by their own type
        // are therefore not labelled.
        if (type.getRawType() != baseType) {
            return null;
        }
        final Map<Class<?>, TypeAdapter<?>> delegates = new LinkedHashMap<>();
        for (Class<? extends T> subtype : labelToSubtype.values()) {
            // getDelegateAdapter skips this factory, so a subtype's adapter does not recurse back
            // into the labelling one.
            delegates.put(subtype, gson.getDelegateAdapter(this, TypeToken.get(subtype)));
        }
        // The fallback gets a delegate even when it was never registered. It can be read into but
        // carries no label on write.
        delegates.put(fallbackType, gson.getDelegateAdapter(this, TypeToken.get(fallbackType)));
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (element == null || element.isJsonNull()) {
                    return null;
                }
                // Only a JSON object can carry a label. Arrays and primitives go straight to the
                // fallback.
                JsonElement label = element.isJsonObject() ? element.getAsJsonObject().get(typeFieldName) : null;
                // A primitive label is compared as text, so a number 3 matches the label "3".
                // Example: {"kind":"x"} with field "kind" and "x" unregistered decodes as the
                // fallback type.
                Class<?> subtype = label != null && label.isJsonPrimitive() ? labelToSubtype.get(label.getAsString()) : null;
                if (subtype == null) {
                    subtype = fallbackType;
                }
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) delegates.get(subtype);
                // The label property is still in the tree the delegate sees.
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) delegates.get(value.getClass());
                JsonElement tree = delegate.toJsonTree(value);
                String label = subtypeToLabel.get(value.getClass());
                if (label != null && tree.isJsonObject()) {
                    JsonObject object = tree.getAsJsonObject();
                    // If the delegate already produced a property with this name, add replaces it
                    // with the label.
                    object.add(typeFieldName, new JsonPrimitive(label));
                }
                elementAdapter.write(out, tree);
            }
        };
    }
}
