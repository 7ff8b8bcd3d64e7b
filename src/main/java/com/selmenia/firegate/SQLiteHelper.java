/*
 * Keeps a local SQLite table that maps campaign ids to chat ids. Callers can insert a row, update
 * the chat id for a campaign, or read all rows for a campaign. Each write opens the database and
 * closes it again afterwards.
 */
package com.selmenia.firegate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SQLiteDatabase.db";

    /**
     * Raising this runs onUpgrade, which drops ChatTable with all its rows and then recreates it
     * empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "ChatTable";
    private SQLiteDatabase database;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS "
                        + TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, chatId TEXT, campaignId TEXT)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(DROP_TABLE);
        onCreate(db);
    }

    public void insertRecordAlternate(SQLiteModel sqLiteModel) {
        database = getReadableDatabase();
        // Values are bound as arguments; String.valueOf turns a null id into the text "null"
        // rather than SQL NULL.
        database.execSQL("INSERT INTO " + TABLE_NAME + "(campaignId, chatId) VALUES (?, ?)",
                new Object[]{String.valueOf(sqLiteModel.getCampaignId()),
                        String.valueOf(sqLiteModel.getChatId())});
        database.close();
    }

    public void updateRecordAlternate(SQLiteModel sqLiteModel) {
        database = getReadableDatabase();
        // Changes every row with this campaignId and inserts nothing when none match, so the first
        // chat id of a campaign needs insertRecordAlternate.
        database.execSQL("UPDATE " + TABLE_NAME + " SET chatId  = ? where campaignId = ?",
                new Object[]{String.valueOf(sqLiteModel.getChatId()),
                        String.valueOf(sqLiteModel.getCampaignId())});
        database.close();
    }

    /**
     * Returns a new list, empty when no row matches. Columns are read by name, so their order in
     * the table does not matter.
     */
    public ArrayList<SQLiteModel> getAllRecordsAlternate(String campaignId) {
        database = getReadableDatabase();
        String SELECT_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE campaignId = ?";

        Cursor cursor = database.rawQuery(SELECT_QUERY, new String[]{String.valueOf(campaignId)});
        ArrayList<SQLiteModel> records = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                SQLiteModel sqLiteModel = new SQLiteModel();
                sqLiteModel.setID(cursor.getLong(cursor.getColumnIndex("_id")));
                sqLiteModel.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
                sqLiteModel.setCampaignId(cursor.getString(cursor.getColumnIndex("campaignId")));
                records.add(sqLiteModel);
            } while (cursor.moveToNext());
        }
        assert cursor != null;
        cursor.close();
        return records;
    }
}
