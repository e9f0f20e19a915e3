/*
 * Reads and writes picture lists and tag rows in DouTu.db through the helper singleton. The
 * picture methods map a type code to a table: 0 is favorite, 1 is history and 2 is mine, and any
 * other code reads, deletes or inserts nothing. The tag methods take the table name from the
 * caller and use it directly as the SQL table name. Each call gets a database from the helper and
 * stores it in the shared database field, and each query closes its cursor before returning.
 */
package com.lordavia.doutu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordavia.doutu.bean.PicBean;
import com.lordavia.doutu.bean.PicTag;

import java.util.ArrayList;
import java.util.List;

public class PicDao {
    private DouTuDatabaseHelper helper;
    /**
     * Every method overwrites this with the helper's readable or writable database before using
     * it.
     */
    private SQLiteDatabase database;

    private static PicDao instance;
    public PicDao(DouTuDatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Lazily creates one PicDao over the helper singleton; the context matters only on the first
     * call.
     */
    public static final PicDao getInstance(Context context) {
        if(null == instance) {
            instance = new PicDao(DouTuDatabaseHelper.getInstance(context));
        }
        return instance;
    }

    /**
     * Returns the first row whose pic_path equals path, or null if no row matches. No ORDER BY is
     * given, so when one path has several rows, which one comes back is not fixed. path is bound
     * as a parameter, while tableName must name an existing table or the query throws.
     */
    public PicTag getTagByPath(String tableName, String path) {
        PicTag picTag = null;
        database = helper.getReadableDatabase();
        String[] whereArgs = new String[]{path};
        Cursor cursor = database.query(tableName, null, "pic_path= ?", whereArgs,
                null, null, null);
        if (cursor.moveToNext()) {
            int position = cursor.getInt(cursor.getColumnIndex("pic_position"));
            String tag1 = cursor.getString(cursor.getColumnIndex("pic_tag1"));
            String tag2 = cursor.getString(cursor.getColumnIndex("pic_tag2"));
            String tag3 = cursor.getString(cursor.getColumnIndex("pic_tag3"));
            int type = cursor.getInt(cursor.getColumnIndex("pic_type"));

            picTag = new PicTag(position, tag1, tag2, tag3, type, path);
        }
        cursor.close();
        return picTag;
    }

    /**
     * An unknown type code returns an empty list instead of failing. Rows come back in stored
     * order because no ORDER BY is given; for example, getPics(1) returns every table_history row
     * as a PicBean with its generated pic_id.
     */
    public List<PicBean> getPics(int type) {
        List<PicBean> pics = new ArrayList<>();
        database = helper.getReadableDatabase();
        if(type == 0) {
            Cursor cursor = database.query("table_favorite",null, null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                int pic_id = cursor.getInt(cursor.getColumnIndex("pic_id"));
                String pic_path = cursor.getString(cursor.getColumnIndex("pic_path"));
                String pic_name = cursor.getString(cursor.getColumnIndex("pic_name"));
                int picType = cursor.getInt(cursor.getColumnIndex("pic_type"));

                PicBean picBean = new PicBean(pic_id, pic_path, pic_name, picType);
                pics.add(picBean);
            }
            cursor.close();
        }else if(type == 1) {
            Cursor cursor = database.query("table_history",null, null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                int pic_id = cursor.getInt(cursor.getColumnIndex("pic_id"));
                String pic_path = cursor.getString(cursor.getColumnIndex("pic_path"));
                String pic_name = cursor.getString(cursor.getColumnIndex("pic_name"));
                int picType = cursor.getInt(cursor.getColumnIndex("pic_type"));

                PicBean picBean = new PicBean(pic_id, pic_path, pic_name, picType);
                pics.add(picBean);
            }
            cursor.close();
        }else if(type == 2) {
            Cursor cursor = database.query("table_mine",null, null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                int pic_id = cursor.getInt(cursor.getColumnIndex("pic_id"));
                String pic_path = cursor.getString(cursor.getColumnIndex("pic_path"));
                String pic_name = cursor.getString(cursor.getColumnIndex("pic_name"));
                int picType = cursor.getInt(cursor.getColumnIndex("pic_type"));

                PicBean picBean = new PicBean(pic_id, pic_path, pic_name, picType);
                pics.add(picBean);
            }
            cursor.close();
        }
        return pics;
    }

    /**
     * Collects pic_path from every row of any table that has that column, null values included.
     */
    public List<String> getPaths(String tableName) {
        List<String> paths = new ArrayList<>();
        database = helper.getReadableDatabase();
        Cursor cursor = database.query(tableName, null, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("pic_path"));
            paths.add(path);
        }
        cursor.close();
        return paths;
    }

    /**
     * Uses the pic_id that getPics reported; deleting an id that does not exist, or passing an
     * unknown type, changes nothing.
     */
    public void deletePic(int pic_id, int type) {
        database = helper.getWritableDatabase();
        String[] whereArgs = new String[]{String.valueOf(pic_id)};
        if(type == 0) {
            database.delete("table_favorite", "pic_id= ?", whereArgs);
        }else if(type == 1) {
            database.delete("table_history", "pic_id= ?", whereArgs);
        }else if(type == 2) {
            database.delete("table_mine", "pic_id= ?", whereArgs);
        }
    }

    /**
     * pic_id is left out so AUTOINCREMENT assigns a new one, which means any id held in pic is
     * ignored. insert reports failure by returning -1, and that return value is ignored here.
     */
    public void insertPic(PicBean pic, int type) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(type == 0) {
            values.put("pic_path", pic.getPath());
            values.put("pic_name", pic.getPicName());
            values.put("pic_type", pic.getType());

            database.insert("table_favorite", null, values);
        }else if(type == 1) {
            values.put("pic_path", pic.getPath());
            values.put("pic_name", pic.getPicName());
            values.put("pic_type", pic.getType());

            database.insert("table_history", null, values);
        }else if(type == 2) {
            values.put("pic_path", pic.getPath());
            values.put("pic_name", pic.getPicName());
            values.put("pic_type", pic.getType());

            database.insert("table_mine", null, values);
        }
    }

    /**
     * No constraint makes pic_path unique, so inserting twice for one path leaves two rows;
     * updateTag then changes both, and getTagByPath returns only one of them.
     */
    public void insertTag(String tableName, PicTag picTag) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pic_position", picTag.getPosition());
        values.put("pic_tag1", picTag.getTag1());
        values.put("pic_tag2", picTag.getTag2());
        values.put("pic_tag3", picTag.getTag3());
        values.put("pic_type", picTag.getType());
        values.put("pic_path", picTag.getPath());

        database.insert(tableName, null, values);
    }

    /**
     * Matches tag as a substring of any of the three tag columns, case-insensitively for ASCII
     * letters. For example, "cat" becomes "%cat%" and matches a row whose pic_tag2 is "black cat".
     * The input is not escaped, so % or _ in tag act as wildcards. An empty tag matches every row
     * that has a non-null tag, and a null tag searches for the text "null".
     */
    public List<PicTag> searchTags(String tableName, String tag) {
        List<PicTag> picTags = new ArrayList<>();
        database = helper.getReadableDatabase();

        String[] whereArgs = new String[]{"%" + tag + "%","%" + tag + "%", "%" + tag + "%"};
        Cursor cursor = database.query(tableName, null, "pic_tag1 like ? or pic_tag2 like ? or pic_tag3 like ? ",
                whereArgs, null, null, null);
        while (cursor.moveToNext()) {
            int position = cursor.getInt(cursor.getColumnIndex("pic_position"));
            String tag1 = cursor.getString(cursor.getColumnIndex("pic_tag1"));
            String tag2 = cursor.getString(cursor.getColumnIndex("pic_tag2"));
            String tag3 = cursor.getString(cursor.getColumnIndex("pic_tag3"));
            int type = cursor.getInt(cursor.getColumnIndex("pic_type"));
            String path = cursor.getString(cursor.getColumnIndex("pic_path"));

            PicTag tagBean = new PicTag(position, tag1, tag2, tag3, type, path);
            picTags.add(tagBean);
        }
        cursor.close();
        return picTags;
    }

    /**
     * 只修改标签
     * @param tableName
     * @param picTag
     */
    public void updateTag(String tableName, PicTag picTag) {
        // Changes the three tag columns of every row with this path and leaves position and type
        // untouched; when no row matches, nothing is inserted.
        database = helper.getWritableDatabase();
        String[] whereArgs = new String[]{picTag.getPath()};

        ContentValues values = new ContentValues();
        values.put("pic_tag1", picTag.getTag1());
        values.put("pic_tag2", picTag.getTag2());
        values.put("pic_tag3", picTag.getTag3());
        database.update(tableName, values, "pic_path= ?", whereArgs);
    }
}
