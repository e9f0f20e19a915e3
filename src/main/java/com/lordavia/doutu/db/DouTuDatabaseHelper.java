/*
 * Defines DouTu.db at version 1 and creates all of its tables when the file is first made. The
 * favorite, history and mine tables share the same columns, and pics stores paths with an unlock
 * flag defaulting to 0. Each tag table holds a position, three tags, a type and a path, and one
 * extra tag table is added for every StickerConfig.picNames entry. onUpgrade is empty, so raising
 * the version alone changes no tables.
 */
package com.lordavia.doutu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.doutu.config.StickerConfig;

public class DouTuDatabaseHelper extends SQLiteOpenHelper {

    private String favoriteTableSql = "CREATE TABLE table_favorite(" +
            "pic_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pic_path TEXT," +
            "pic_name TEXT," +
            "pic_type INTEGER)";

    private String historyTableSql = "CREATE TABLE table_history(" +
            "pic_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pic_path TEXT," +
            "pic_name TEXT," +
            "pic_type INTEGER)";

    private String mineTableSql = "CREATE TABLE table_mine(" +
            "pic_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "pic_path TEXT," +
            "pic_name TEXT," +
            "pic_type INTEGER)";

    private String picsTableSql = "CREATE TABLE pics(" +
            "pic_path TEXT," +
            "pic_isUnLock INTEGER DEFAULT 0)";

    private String customTagsTableSql = "CREATE TABLE table_custom_tags(" +
            "pic_position INTEGER," +
            "pic_tag1 TEXT," +
            "pic_tag2 TEXT," +
            "pic_tag3 TEXT," +
            "pic_type INTEGER," +
            "pic_path TEXT)";


    public static DouTuDatabaseHelper instance;

    /**
     * Synchronized lazy singleton; only the first caller's context is used.
     */
    public static synchronized DouTuDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DouTuDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Public, so separate helpers over the same file can also be built outside getInstance.
     */
    public DouTuDatabaseHelper(Context context) {
        super(context, "DouTu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(favoriteTableSql);
        db.execSQL(historyTableSql);
        db.execSQL(mineTableSql);
        db.execSQL(picsTableSql);
        db.execSQL(customTagsTableSql);

        // 每组表情一张标签表
        for (int i = 0; i < StickerConfig.picNames.length; i++) {
            // Each name in picNames is used as the table name unchanged, so the names must be
            // valid and distinct SQL identifiers, or execSQL throws and onCreate fails.
            customTagsTableSql = "CREATE TABLE " + StickerConfig.picNames[i] + "(" +
                    "pic_position INTEGER," +
                    "pic_tag1 TEXT," +
                    "pic_tag2 TEXT," +
                    "pic_tag3 TEXT," +
                    "pic_type INTEGER," +
                    "pic_path TEXT)";
            db.execSQL(customTagsTableSql);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
