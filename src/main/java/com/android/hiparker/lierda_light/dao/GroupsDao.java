/*
 * Maps Groups to the GROUPS table. bindValues fills statement positions 1 to 4 and readEntity
 * reads cursor columns offset+0 to offset+3, both in the column order of createTable and the
 * Properties ordinals. _id is AUTOINCREMENT: a null id leaves its binding empty so SQLite picks
 * the row id, which updateKeyAfterInsert copies back into the entity.
 */
package com.android.hiparker.lierda_light.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GROUPS.
*/
public class GroupsDao extends AbstractDao<Groups, Long> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Lights = new Property(2, String.class, "lights", false, "LIGHTS");
        public final static Property Value1 = new Property(3, int.class, "value1", false, "VALUE1");
    };


    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement is a no-op on an existing table rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GROUPS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'LIGHTS' TEXT," + // 2: lights
                "'VALUE1' INTEGER NOT NULL );"); // 3: value1
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GROUPS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Groups entity) {
        // A statement can be reused, so old bindings are cleared; otherwise a null field here
        // would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, which SQLite treats as NULL and replaces with a new
        // autoincrement id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String lights = entity.getLights();
        if (lights != null) {
            stmt.bindString(3, lights);
        }
        // value1 is always bound because its column is NOT NULL; an unset colour is stored as 0.
        stmt.bindLong(4, entity.getValue1());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the row be read from a cursor whose GROUPS columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        Groups entity = new Groups( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // lights
            cursor.getInt(offset + 3) // value1
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLights(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue1(cursor.getInt(offset + 3));
     }

    @Override
    protected Long updateKeyAfterInsert(Groups entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id is the _id value, so it becomes the entity's
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Groups entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows readEntity to refresh an existing Groups object and allows updates by key.
        return true;
    }

}
