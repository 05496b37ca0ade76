// Stand-in for LitePal's DataSupport (org.litepal.crud.DataSupport): models saved as SQLite rows.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per model class (named after the class) in "litepal.db", made on first use with
 * CREATE TABLE IF NOT EXISTS: an "id" INTEGER PRIMARY KEY AUTOINCREMENT column plus one column per
 * declared non-static, non-transient field of type String, Integer/int, Long/long, Double/double,
 * Float/float or Boolean/boolean (booleans stored as 0/1). A model field named "id" (Long or long)
 * is that row id: save() fills it after an insert and updates the row when it is set. A model
 * without an "id" field is tracked by the row id kept here. Values always go in as bound
 * parameters. LitePal.initialize(Context) must run first.
 */
public class DataSupport {

    private static final String TAG = "DataSupport";
    private static final String DB_NAME = "litepal.db";
    private static final String ID = "id";
    private static final Object lock = new Object();
    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<String> madeTables = new HashSet<>();

    /** Row id of a model without its own "id" field; 0 while unsaved. */
    private transient long rowId;

    public static void open(Context appContext) {
        synchronized (lock) {
            if (context == appContext && helper != null) {
                return;
            }
            if (helper != null) {
                helper.close();
            }
            context = appContext;
            madeTables.clear();
            // This stub uses a fixed file name, version 1 and empty onCreate/onUpgrade; LitePal
            // reads the database name, version and mapped classes from assets/litepal.xml and
            // alters its tables when that version goes up.
            helper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public boolean save() {
        synchronized (lock) {
            try {
                Class<?> type = getClass();
                SQLiteDatabase db = database(type);
                List<Field> fields = columns(type);
                Field idField = idField(type);
                long id = currentId(idField);
                String table = quote(type.getSimpleName());
                if (id > 0) {
                    StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
                    for (int i = 0; i < fields.size(); i++) {
                        sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName())).append(" = ?");
                    }
                    sql.append(" WHERE ").append(quote(ID)).append(" = ?");
                    SQLiteStatement update = db.compileStatement(sql.toString());
                    try {
                        bindAll(update, fields);
                        update.bindLong(fields.size() + 1, id);
                        if (update.executeUpdateDelete() > 0) {
                            return true;
                        }
                    } finally {
                        update.close();
                    }
                }
                // Not stored yet, or its row is gone: insert, keeping the id when one is set.
                StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");
                StringBuilder marks = new StringBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    sql.append(i == 0 ? "" : ", ").append(quote(fields.get(i).getName()));
                    marks.append(i == 0 ? "?" : ", ?");
                }
                if (id > 0) {
                    sql.append(", ").append(quote(ID));
                    marks.append(", ?");
                }
                sql.append(") VALUES (").append(marks).append(")");
                SQLiteStatement insert = db.compileStatement(sql.toString());
                long newId;
                try {
                    bindAll(insert, fields);
                    if (id > 0) {
                        insert.bindLong(fields.size() + 1, id);
                    }
                    newId = insert.executeInsert();
                } finally {
                    insert.close();
                }
                if (newId == -1) {
                    return false;
                }
                setCurrentId(idField, newId);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "save failed", e);
                return false;
            }
        }
    }

    /**
     * Takes no ids: LitePal's findAll(Class, long...) can also narrow the result to given ids,
     * which this one cannot.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> found = query(modelClass, quote(ID) + " = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public static int delete(Class<?> modelClass, long id) {
        synchronized (lock) {
            SQLiteDatabase db = database(modelClass);
            return db.delete(quote(modelClass.getSimpleName()), quote(ID) + " = ?", new String[]{String.valueOf(id)});
        }
    }

    private static <T> List<T> query(Class<T> modelClass, String selection, String[] args) {
        synchronized (lock) {
            SQLiteDatabase db = database(modelClass);
            List<Field> fields = columns(modelClass);
            Field idField = idField(modelClass);
            List<T> result = new ArrayList<>();
            Cursor cursor = db.query(quote(modelClass.getSimpleName()), null, selection, args, null, null, quote(ID) + " ASC");
            try {
                while (cursor.moveToNext()) {
                    T model = newInstance(modelClass);
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0) {
                            readColumn(cursor, index, model, field);
                        }
                    }
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
                    if (model instanceof DataSupport) {
                        ((DataSupport) model).setCurrentId(idField, id);
                    } else if (idField != null) {
                        setIdValue(model, idField, id);
                    }
                    result.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    private static SQLiteDatabase database(Class<?> type) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = type.getSimpleName();
        if (!madeTables.contains(table)) {
            // Each table is made on its class's first use and gets no new columns once it exists,
            // unlike LitePal, which creates tables for the classes in its litepal.xml mapping list
            // and upgrades them with the version.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                sql.append(", ").append(quote(field.getName())).append(" ").append(sqlType(field.getType()));
            }
            sql.append(")");
            db.execSQL(sql.toString());
            madeTables.add(table);
        }
        return db;
    }

    /**
     * Fields holding other models or lists get no column or link table here; LitePal maps such
     * fields as one-to-one, many-to-one or many-to-many associations.
     */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                    || ID.equalsIgnoreCase(field.getName()) || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static Field idField(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (ID.equals(field.getName()) && !Modifier.isStatic(mod)
                    && (field.getType() == Long.class || field.getType() == long.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * A field of any other type, such as java.util.Date, gets no column here, while LitePal stores
     * Date fields too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == Integer.class || t == int.class || t == Long.class || t == long.class
                || t == Boolean.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
            return "REAL";
        }
        return null;
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private long currentId(Field idField) throws IllegalAccessException {
        if (idField == null) {
            return rowId;
        }
        Object value = idField.get(this);
        return value == null ? 0 : (Long) value;
    }

    private void setCurrentId(Field idField, long id) throws IllegalAccessException {
        rowId = id;
        if (idField != null) {
            setIdValue(this, idField, id);
        }
    }

    private static void setIdValue(Object model, Field idField, long id) throws IllegalAccessException {
        if (idField.getType() == long.class) {
            idField.setLong(model, id);
        } else {
            idField.set(model, id);
        }
    }

    private void bindAll(SQLiteStatement statement, List<Field> fields) throws IllegalAccessException {
        for (int i = 0; i < fields.size(); i++) {
            int index = i + 1;
            Object value = fields.get(i).get(this);
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else {
                statement.bindLong(index, ((Number) value).longValue());
            }
        }
    }

    private static void readColumn(Cursor cursor, int index, Object model, Field field) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        if (t == String.class) {
            field.set(model, cursor.getString(index));
        } else if (t == Integer.class || t == int.class) {
            field.set(model, cursor.getInt(index));
        } else if (t == Long.class || t == long.class) {
            field.set(model, cursor.getLong(index));
        } else if (t == Double.class || t == double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (t == Float.class || t == float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (t == Boolean.class || t == boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        }
    }

    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
