// Stand-in for ActiveAndroid (an ORM that no registry here serves): one SQLite database of the
// application, whose model tables are made from their @Table/@Column annotations when first used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    /**
     * A repeat call here reopens the database and forgets which tables were made. ActiveAndroid
     * ignores a second initialize.
     */
    public static synchronized void initialize(Context context) {
        if (database != null) database.close();
        tables.clear();
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    /** The database, with the table of the given model made if it is not there yet. */
    public static synchronized SQLiteDatabase database(Class<? extends Model> type) {
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                String kind = t == String.class ? "TEXT" : t == double.class || t == float.class ? "REAL" : "INTEGER";
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(kind);
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static Field[] columns(Class<?> type) {
        return java.util.Arrays.stream(type.getDeclaredFields())
                .filter(f -> f.isAnnotationPresent(Column.class)).peek(f -> f.setAccessible(true))
                .toArray(Field[]::new);
    }
}
