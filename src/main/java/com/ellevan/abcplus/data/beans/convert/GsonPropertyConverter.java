/*
 * Converts an entity field to and from a JSON string for greenDAO, using one shared Gson instance
 * and the Type given at construction. null maps to null in both directions, so an empty column
 * reads back as a null property.
 */
package com.ellevan.abcplus.data.beans.convert;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.lang.reflect.Type;

/**
 * Keeps a nested object or list of an entity in one TEXT column as its JSON.
 */
public class GsonPropertyConverter<T> implements PropertyConverter<T, String> {

    private static final Gson GSON = new Gson();

    /**
     * The full generic type, such as List<InfoBean.Media>, lets fromJson rebuild element types
     * that erasure would lose.
     */
    private final Type mType;

    public GsonPropertyConverter(Type type) {
        mType = type;
    }

    @Override
    public T convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GSON.fromJson(databaseValue, mType);
    }

    @Override
    public String convertToDatabaseValue(T entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GSON.toJson(entityProperty, mType);
    }
}
