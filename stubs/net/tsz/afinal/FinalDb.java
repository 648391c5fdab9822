// Small working replacement of afinal's net.tsz.afinal.FinalDb (not served by any registry): the calls the
// app makes, over android.database.sqlite. Each entity class gets a table named after the class with one
// column per plain field (String, boolean, int, long, float, double); a field named "id" or "_id" is the
// key, numbered by the database when it is an int or long. Values go in as parameters.
package net.tsz.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
    private static final Map<String, FinalDb> daoMap = new HashMap<>();
    private static final List<Class<?>> COLUMN_TYPES = Arrays.asList(String.class, boolean.class, Boolean.class,
            int.class, Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class);
    private final SQLiteDatabase db;
    private final boolean debug;

    private FinalDb(Context context, String dbName, boolean debug, int dbVersion, final DbUpdateListener listener) {
        this.debug = debug;
        db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Without a listener an upgrade drops every table; they are made again on first use.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                    return;
                }
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN (?, ?)",
                        new String[]{"sqlite_sequence", "android_metadata"});
                while (cursor.moveToNext())
                    db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
                cursor.close();
            }
        }.getWritableDatabase();
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                              DbUpdateListener dbUpdateListener) {
        FinalDb dao = daoMap.get(dbName);
        if (dao == null) {
            dao = new FinalDb(context, dbName, isDebug, dbVersion, dbUpdateListener);
            daoMap.put(dbName, dao);
        }
        return dao;
    }

    public void save(Object entity) {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : columns(entity.getClass())) {
                if (!isAutoKey(field)) {
                    names.add("\"" + field.getName() + "\"");
                    values.add(field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        exec("INSERT INTO " + table(entity.getClass()) + " (" + String.join(",", names) + ") VALUES ("
                + String.join(",", Collections.nCopies(names.size(), "?")) + ")", values.toArray());
    }

    public void deleteAll(Class<?> clazz) {
        exec("DELETE FROM " + table(clazz), new Object[0]);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        String sql = "SELECT * FROM " + table(clazz);
        debugSql(sql);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index))
                        field.set(entity, read(cursor, index, field.getType()));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == boolean.class || type == Boolean.class)
            return cursor.getInt(index) != 0;
        if (type == int.class || type == Integer.class)
            return cursor.getInt(index);
        if (type == long.class || type == Long.class)
            return cursor.getLong(index);
        if (type == float.class || type == Float.class)
            return cursor.getFloat(index);
        if (type == double.class || type == Double.class)
            return cursor.getDouble(index);
        return cursor.getString(index);
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && COLUMN_TYPES.contains(field.getType())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isKey(Field field) {
        return field.getName().equals("id") || field.getName().equals("_id");
    }

    private static boolean isAutoKey(Field field) {
        Class<?> type = field.getType();
        return isKey(field) && (type == int.class || type == Integer.class || type == long.class || type == Long.class);
    }

    // Makes the class's table if it is not there yet and returns its name.
    private String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        List<String> columns = new ArrayList<>();
        for (Field field : columns(clazz))
            columns.add("\"" + field.getName() + "\"" + (isAutoKey(field) ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                    : isKey(field) ? " PRIMARY KEY" : ""));
        exec("CREATE TABLE IF NOT EXISTS " + name + " (" + String.join(",", columns) + ")", new Object[0]);
        return name;
    }

    private void exec(String sql, Object[] args) {
        debugSql(sql);
        db.execSQL(sql, args);
    }

    private void debugSql(String sql) {
        if (debug)
            Log.d("Debug SQL", ">>>>>>  " + sql);
    }

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
