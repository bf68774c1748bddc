// Stand-in for ActiveAndroid's Select query: from(model).where(sql, args).orderBy(sql), then
// execute() for every matching row or executeSingle() for the first; the where values are bound
// as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }

    public static final class From {
        private final Class<? extends Model> type;
        private String where;
        private String[] args = new String[0];
        private String orderBy;

        From(Class<? extends Model> type) {
            this.type = type;
        }

        public From where(String clause, Object... values) {
            where = clause;
            args = new String[values.length];
            for (int i = 0; i < values.length; i++) args[i] = String.valueOf(values[i]);
            return this;
        }

        public From orderBy(String clause) {
            orderBy = clause;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Model> List<T> execute() {
            List<T> rows = new ArrayList<>();
            String sql = "SELECT * FROM " + ActiveAndroid.tableName(type) + (where == null ? "" : " WHERE " + where)
                    + (orderBy == null ? "" : " ORDER BY " + orderBy);
            try (Cursor cursor = ActiveAndroid.database(type).rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    // A new instance for every row. ActiveAndroid reuses its cached model for an
                    // Id it has already loaded.
                    T row = (T) type.getDeclaredConstructor().newInstance();
                    row.loadFromCursor(cursor);
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }

        public <T extends Model> T executeSingle() {
            List<T> rows = execute();
            return rows.isEmpty() ? null : rows.get(0);
        }
    }
}
