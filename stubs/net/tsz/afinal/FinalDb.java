// Small working replacement of afinal's net.tsz.afinal.FinalDb (not served by any registry): the calls the
// app makes, over android.database.sqlite. Each entity class gets a table named after the class with one
// column per String, boolean or int field; an int field named "id" is the key, numbered by the database.
// Values go in as parameters.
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
    /**
     * Only String, boolean and int fields become columns; afinal also maps other types, such as
     * long, float, double and Date, which this stub leaves out of both save and findAll.
     */
    private static final List<Class<?>> COLUMN_TYPES = Arrays.asList(String.class, boolean.class, int.class);
    private final SQLiteDatabase db;
    private final boolean debug;

    private FinalDb(Context context, String dbName, boolean debug, int dbVersion) {
        this.debug = debug;
        db = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // The app gives no upgrade listener: an upgrade drops every table; they are made again on first use.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN (?, ?)",
                        new String[]{"sqlite_sequence", "android_metadata"});
                while (cursor.moveToNext())
                    db.execSQL("DROP TABLE IF EXISTS " + cursor.getString(0));
                cursor.close();
            }
        }.getWritableDatabase();
    }

    /**
     * dbUpdateListener is ignored, and DbUpdateListener declares no method; in afinal a given
     * listener's onUpgrade runs on a version change instead of all tables being dropped.
     */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                              DbUpdateListener dbUpdateListener) {
        FinalDb dao = daoMap.get(dbName);
        if (dao == null) {
            dao = new FinalDb(context, dbName, isDebug, dbVersion);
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
        if (type == boolean.class)
            return cursor.getInt(index) != 0;
        if (type == int.class)
            return cursor.getInt(index);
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

    private static boolean isAutoKey(Field field) {
        return field.getName().equals("id") && field.getType() == int.class;
    }

    // Makes the class's table if it is not there yet and returns its name.
    private String table(Class<?> clazz) {
        String name = clazz.getName().replace('.', '_');
        List<String> columns = new ArrayList<>();
        for (Field field : columns(clazz))
            columns.add("\"" + field.getName() + "\"" + (isAutoKey(field) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : ""));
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
    }
}
