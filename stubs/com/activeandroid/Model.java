// Stand-in for ActiveAndroid's Model: save() inserts a new row or updates the row of its Id,
// delete() removes it, and query results are read back into the model's @Column fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (value == null) values.putNull(name);
                else if (value instanceof Double || value instanceof Float) values.put(name, ((Number) value).doubleValue());
                else if (value instanceof Number) values.put(name, ((Number) value).longValue());
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else values.put(name, value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.database(getClass()).insert(table, null, values);
        } else {
            ActiveAndroid.database(getClass()).update(table, values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        // Only the row is removed. ActiveAndroid also drops the model from its cache and notifies
        // a change.
        ActiveAndroid.database(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    /** Fills this model from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : ActiveAndroid.columns(getClass())) {
            int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
            Class<?> t = field.getType();
            if (cursor.isNull(i) && !t.isPrimitive()) field.set(this, null);
            else if (t == String.class) field.set(this, cursor.getString(i));
            else if (t == double.class || t == Double.class) field.set(this, cursor.getDouble(i));
            else if (t == float.class || t == Float.class) field.set(this, cursor.getFloat(i));
            else if (t == long.class || t == Long.class) field.set(this, cursor.getLong(i));
            else if (t == int.class || t == Integer.class) field.set(this, cursor.getInt(i));
            else if (t == boolean.class || t == Boolean.class) field.set(this, cursor.getInt(i) != 0);
        }
    }
}
