/*
 * Maps VideoLocal objects to rows of the VIDEO_LOCAL table for greenDAO: each Property's index is
 * both its place in bindValues' array and its cursor column offset in readEntity.
 * MyDatabaseHelper.onCreate calls createTable. SQLite assigns the key on insert, and
 * updateKeyAfterInsert writes that key back into the entity.
 */
package com.dp.videoplayer.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_LOCAL": the seven fields of VideoLocal's full constructor, one row per
 * watched video.
 */
public class VideoLocalDao extends AbstractDao<VideoLocal, Long> {

    public static final String TABLENAME = "VIDEO_LOCAL";

    /**
     * Properties of entity VideoLocal, in column order.
     */
    public static class Properties {
        /**
         * The ordinal must match the column order in createTable, bindValues and readEntity;
         * moving one property without the others would swap fields.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property History = new Property(3, Long.class, "history", false, "HISTORY");
        public final static Property Duration = new Property(4, Integer.class, "duration", false, "DURATION");
        public final static Property Resolution = new Property(5, String.class, "resolution", false, "RESOLUTION");
        public final static Property LastView = new Property(6, Long.class, "lastView", false, "LAST_VIEW");
    }

    public VideoLocalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false the statement fails when the table already exists. INTEGER
        // PRIMARY KEY makes _id the row id, so an insert with a null id gets the next free id.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_LOCAL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"NAME\" TEXT," +
                "\"PATH\" TEXT," +
                "\"HISTORY\" INTEGER," +
                "\"DURATION\" INTEGER," +
                "\"RESOLUTION\" TEXT," +
                "\"LAST_VIEW\" INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoLocal entity) {
        // The statement is reused between entities, so a null field must not keep the previous
        // entity's binding; cleared parameters stay NULL.
        stmt.clearBindings();
        // Array order is column order; SQLite parameters count from 1, so values[2] (path) binds
        // to parameter 3.
        Object[] values = {entity.getId(), entity.getName(), entity.getPath(), entity.getHistory(),
                entity.getDuration(), entity.getResolution(), entity.getLastView()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] != null) {
                // Duration is an Integer and the other numbers are Longs; all are bound as long.
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected VideoLocal readEntity(Cursor cursor, int offset) {
        VideoLocal entity = new VideoLocal();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, VideoLocal entity, int offset) {
        // Columns are read from offset onward, so an entity can come from a cursor whose first
        // column is not _id. Each NULL column gives a null field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHistory(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDuration(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setResolution(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastView(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(VideoLocal entity, long rowId) {
        // Puts the new row id into the entity, so later updates and deletes by key reach this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(VideoLocal entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
