/*
 * Gson adapter for OrderHeader values that chooses the concrete header class from a className
 * field. deserialize maps three fixed names to ShippingHeader, ProductionOrderHeader and
 * PickingOrderHeader, then lets Gson read the same object as that class. serialize writes only the
 * class name.
 */
package be.rennetra.combowarehouse.adapters;

import be.rennetra.combowarehouse.core.cross.structure.OrderHeader;
import be.rennetra.combowarehouse.model.PickingOrderHeader;
import be.rennetra.combowarehouse.model.ProductionOrderHeader;
import be.rennetra.combowarehouse.model.ShippingHeader;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class InterfaceAdapter<T extends OrderHeader> implements JsonSerializer, JsonDeserializer{

    private static final String CLASSNAME = "className";
    private static final String DATA = "DATA";

    @Override
    public OrderHeader deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The className property is read as a JSON primitive; the object's other fields stay in
        // jsonObject for the read that follows.
        JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonObject.get(CLASSNAME);
        String className = jsonPrimitive.getAsString();
        Class clz = null;
        // Only the exact strings below are recognised. For example,
        // {"className":"AndroidPickingOrder", ...} is read as a PickingOrderHeader, while any
        // other name leaves clz null.
        switch (className)
        {
            case "AndroidShipping":
                clz = getObjectClass(ShippingHeader.class.getName());
                break;
            case "AndroidProductionOrder":
                clz = getObjectClass(ProductionOrderHeader.class.getName());
                break;
            case "AndroidPickingOrder":
                clz = getObjectClass(PickingOrderHeader.class.getName());
        }

        // Gson reads the whole object with the chosen class as the target type; an unknown name
        // gives null instead of an exception.
        if(clz != null)
            return jsonDeserializationContext.deserialize(jsonObject, clz);
        return null;
    }

    /**
     * Loads a class by name and turns a missing class into a JsonParseException, so callers deal
     * with one exception type.
     */
    public Class getObjectClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(e.getMessage());
        }
    }

    @Override
    public JsonElement serialize(Object jsonElement, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject jsonObject = new JsonObject();
        // Writes only the runtime class's full name, with no fields. For ShippingHeader this gives
        // {"className":"be.rennetra.combowarehouse.model.ShippingHeader"}, and deserialize
        // returns null for that name since no case matches it.
        jsonObject.addProperty(CLASSNAME, jsonElement.getClass().getName());
        return jsonObject;
    }
}
