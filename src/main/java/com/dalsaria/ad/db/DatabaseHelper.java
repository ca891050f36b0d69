/*
 * Maps plain objects to SQLite rows by reflection. Every public method first calls table, which
 * issues CREATE TABLE IF NOT EXISTS for the class, so no schema work is done up front. save,
 * update and delete go through values and idField to turn an object's fields into columns and to
 * find its key. Reads rebuild each object through its no-argument constructor. A version change
 * hands the database to the upgrade listener, and the dropped tables are made again on their next
 * use.
 */
package com.dalsaria.ad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalsaria.ad.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores plain objects in SQLite: one table per class (made on first use), one column per
 * int or String field, the field "id" as the key.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * When true, each CREATE TABLE statement that table builds is written to the log.
     */
    private final boolean debug;
    /**
     * Receives the database on a version change and must drop the old tables itself.
     */
    private final DbUpgradeListener upgradeListener;

    private DatabaseHelper(Context context, String dbName, boolean debug, int version,
                           DbUpgradeListener upgradeListener) {
        super(context, dbName, null, version);
        this.debug = debug;
        this.upgradeListener = upgradeListener;
    }

    public static DatabaseHelper create(Context context, String dbName, boolean debug, int version,
                                        DbUpgradeListener upgradeListener) {
        return new DatabaseHelper(context, dbName, debug, version, upgradeListener);
    }

    /**
     * Left empty because table makes each table lazily on first use.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No tables are made again here; the next call to table makes them again.
        upgradeListener.dropTable(db);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllOrdered(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllOrdered(clazz, where, null);
    }

    /**
     * The where and orderBy strings are raw SQL clauses with no bound arguments. Passing null for
     * both returns every row in the table's default order.
     */
    public <T> List<T> findAllOrdered(Class<T> clazz, String where, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = table(clazz).query(TableUtils.getTableName(clazz), null, where, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor; reflection failures are rethrown as
                // IllegalStateException.
                T item = clazz.newInstance();
                for (Field field : fields(clazz)) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (field.getType() == int.class) {
                        field.setInt(item, cursor.getInt(column));
                    } else {
                        // Any field that is not an int is filled from getString, so entities may
                        // only hold int and String fields.
                        field.set(item, cursor.getString(column));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs whether the loop succeeds or throws, so the cursor is never left open.
            cursor.close();
        }
        return list;
    }

    public void save(Object entity) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
        // written into the entity's id field.
        long id = table(entity.getClass()).insert(TableUtils.getTableName(entity.getClass()), null, values(entity));
        try {
            idField(entity).setInt(entity, (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(Object entity) {
        // Matches the row by the entity's current id, so the entity must have been saved or loaded
        // first.
        table(entity.getClass()).update(TableUtils.getTableName(entity.getClass()), values(entity), "id=?", idArg(entity));
    }

    public void delete(Object entity) {
        table(entity.getClass()).delete(TableUtils.getTableName(entity.getClass()), "id=?", idArg(entity));
    }

    public void deleteAll(Class<?> clazz) {
        deleteByWhere(clazz, null);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        // A null where clause deletes every row of the table.
        table(clazz).delete(TableUtils.getTableName(clazz), where, null);
    }

    /** The database, with the table of the class made if it is missing. */
    private SQLiteDatabase table(Class<?> clazz) {
        // Runs on every access. An existing table keeps its columns, so a field added to a class
        // later gets no column in a table that already exists.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(TableUtils.getTableName(clazz)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(clazz)) {
            if (!field.getName().equals("id")) {
                // For fields id, name (String) and count (int), this builds (id INTEGER PRIMARY
                // KEY AUTOINCREMENT, name TEXT, count INTEGER).
                sql.append(", ").append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
            }
        }
        sql.append(")");
        if (debug) {
            Logger.debug(sql.toString());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql.toString());
        return db;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields such as constants are skipped, so only instance state becomes columns.
            if (!Modifier.isStatic(field.getModifiers())) {
                // Opens private fields to reflective get and set.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(entity.getClass())) {
                // id is left out, so SQLite assigns it on insert and an update never rewrites the
                // key.
                if (field.getName().equals("id")) {
                    continue;
                }
                if (field.getType() == int.class) {
                    values.put(field.getName(), field.getInt(entity));
                } else {
                    // The cast fails with ClassCastException for any field that is neither an int
                    // nor a String.
                    values.put(field.getName(), (String) field.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static String[] idArg(Object entity) {
        try {
            // The int id is turned into the single string argument for "id=?".
            return new String[]{String.valueOf(idField(entity).getInt(entity))};
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Object entity) {
        try {
            // getDeclaredField looks only at the class itself, so id must be declared there and
            // not inherited.
            Field id = entity.getClass().getDeclaredField("id");
            id.setAccessible(true);
            return id;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
