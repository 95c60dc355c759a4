/*
 * Maps LightTemp to the LIGHT_TEMP table, keyed by the device address text rather than a row id.
 * Because the key is the address, updateKeyAfterInsert ignores the SQLite row id, and inserting a
 * known address with insertOrReplace overwrites that row's name. bindValues and readEntity share
 * the column order of createTable: address first, name second.
 */
package com.android.hiparker.lierda_light.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table LIGHT_TEMP.
*/
public class LightDao extends AbstractDao<LightTemp, String> {

    public static final String TABLENAME = "LIGHT_TEMP";

    /**
     * Properties of entity LightTemp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Address = new Property(0, String.class, "address", true, "ADDRESS");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    };


    public LightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LIGHT_TEMP' (" + //
                "'ADDRESS' TEXT PRIMARY KEY NOT NULL ," + // 0: address
                "'NAME' TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIGHT_TEMP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LightTemp entity) {
        stmt.clearBindings();
        // The address is bound without a null check because it is the NOT NULL primary key.
        stmt.bindString(1, entity.getAddress());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // No null check: every stored row has an address.
        return cursor.getString(offset + 0);
    }

    @Override
    public LightTemp readEntity(Cursor cursor, int offset) {
        LightTemp entity = new LightTemp( //
            cursor.getString(offset + 0), // address
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LightTemp entity, int offset) {
        entity.setAddress(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected String updateKeyAfterInsert(LightTemp entity, long rowId) {
        // The key is the address already set on the entity, so the numeric row id is not used.
        return entity.getAddress();
    }

    @Override
    public String getKey(LightTemp entity) {
        if(entity != null) {
            return entity.getAddress();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
