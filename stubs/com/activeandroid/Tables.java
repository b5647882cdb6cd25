// Part of the ActiveAndroid stand-in (not called by the app): maps Model classes to tables of
// the database opened by ActiveAndroid.initialize, and runs the queries of com.activeandroid.query.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Tables {

    private static final Set<Class<?>> created = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columns = new HashMap<>();

    private Tables() {
    }

    /** The quoted name of the model's table, from its @Table (or the class name without one). */
    public static String table(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        return quote(table != null ? table.name() : type.getSimpleName());
    }

    /** Runs an UPDATE or DELETE on the model's table and returns the number of rows changed. */
    public static int execute(Class<? extends Model> type, String sql, Object... args) {
        SQLiteStatement statement = open(type).compileStatement(sql);
        try {
            bind(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** Runs a query returning one number, such as a count. */
    public static long number(Class<? extends Model> type, String sql, Object... args) {
        SQLiteStatement statement = open(type).compileStatement(sql);
        try {
            bind(statement, args);
            return statement.simpleQueryForLong();
        } finally {
            statement.close();
        }
    }

    /** Runs a SELECT of whole rows of the model's table and makes a model of each row. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> select(Class<? extends Model> type, String sql, final Object... args) {
        SQLiteDatabase.CursorFactory factory = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        List<T> models = new ArrayList<>();
        Cursor cursor = open(type).rawQueryWithFactory(factory, sql, null, null);
        try {
            while (cursor.moveToNext()) {
                models.add((T) load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    static long insert(Model model) {
        Class<? extends Model> type = model.getClass();
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (model.rowId != null) {
            // saved before but the row is gone: put it back under its id
            names.add("Id");
            values.add(model.rowId);
        }
        for (Field field : columns(type)) {
            names.add(quote(columnName(field)));
            values.add(get(field, model));
        }
        String sql = "INSERT INTO " + table(type);
        if (names.isEmpty()) {
            sql += " DEFAULT VALUES";
        } else {
            sql += " (" + TextUtils.join(", ", names) + ") VALUES ("
                    + TextUtils.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        }
        SQLiteStatement statement = open(type).compileStatement(sql);
        try {
            bind(statement, values.toArray());
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    static int update(Model model) {
        Class<? extends Model> type = model.getClass();
        StringBuilder sql = new StringBuilder("UPDATE ").append(table(type)).append(" SET Id = Id");
        List<Object> values = new ArrayList<>();
        for (Field field : columns(type)) {
            sql.append(", ").append(quote(columnName(field))).append(" = ?");
            values.add(get(field, model));
        }
        sql.append(" WHERE Id = ?");
        values.add(model.rowId);
        return execute(type, sql.toString(), values.toArray());
    }

    private static SQLiteDatabase open(Class<? extends Model> type) {
        SQLiteDatabase db = ActiveAndroid.database();
        synchronized (Tables.class) {
            if (!created.contains(type)) {
                create(db, type);
                created.add(type);
            }
        }
        return db;
    }

    static synchronized void forget() {
        created.clear();
    }

    /** Creates the table, or adds the columns it lacks when it exists already. */
    private static void create(SQLiteDatabase db, Class<? extends Model> type) {
        String table = table(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            sql.append(", ").append(quote(columnName(field))).append(' ').append(sqlType(field));
            if (field.getAnnotation(Column.class).unique()) {
                // Every unique column here replaces the older row on conflict. In ActiveAndroid
                // the conflict action comes from the @Column annotation's onUniqueConflict, which
                // defaults to failing.
                sql.append(" UNIQUE ON CONFLICT REPLACE");
            }
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int name = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(name).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        // This stub creates each table on first use and adds missing columns with ALTER TABLE.
        // ActiveAndroid itself creates its tables with the database and leaves column changes to
        // migration scripts.
        for (Field field : columns(type)) {
            if (existing.add(columnName(field).toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + quote(columnName(field)) + ' '
                        + sqlType(field));
            }
        }
    }

    /** The @Column fields of the class and its superclasses; a subclass's field wins a name. */
    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = columns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            Set<String> names = new HashSet<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null && names.add(column.name().toLowerCase(Locale.ROOT))) {
                        sqlType(field);
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            columns.put(type, fields);
        }
        return fields;
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        // Only string, whole-number, boolean and floating-point fields are mapped here; any other
        // type throws. ActiveAndroid itself also stores types such as byte arrays, dates through
        // its serializers, and Model references as foreign keys.
        throw new IllegalArgumentException("Column field of unsupported type: " + field);
    }

    private static Object get(Field field, Model model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Model load(Class<? extends Model> type, Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int i = cursor.getColumnIndex(columnName(field));
                if (i < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(i));
                } else {
                    field.set(model, cursor.getDouble(i));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + type.getName() + " from a row", e);
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                program.bindNull(i + 1);
            } else if (arg instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(i + 1, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(i + 1, ((Number) arg).longValue());
            } else {
                program.bindString(i + 1, arg.toString());
            }
        }
    }

    private static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }
}
