/*
 * Opens a local SQLite file of schools and fills it from a bundled SQL script the first time.
 * openDatabase must run before getDatabase returns anything but null. It looks in sqlite_master
 * for a table named school and runs the import only when that table is missing. The import runs
 * inside one transaction, so a failure commits none of the script.
 */
package cn.rendador.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.rendador.activity.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 本地学校数据库：打开databases/school.db，第一次打开时执行res/raw/school.sql建表并写入学校
 */
public class CollegeDBManager {

    private static final String DB_NAME = "school.db";

    private Context context;
    private SQLiteDatabase database;

    public CollegeDBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        // The databases directory may not exist yet on a fresh install, and opening the file would
        // fail without it.
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        Cursor cursor = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'school'", null);
        // moveToFirst is true only when a row matched, that is, when the school table exists.
        boolean hasTable = cursor.moveToFirst();
        cursor.close();
        if (!hasTable) {
            importSchools();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // 每行一条SQL语句，--开头的是注释
    private void importSchools() {
        database.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.school), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Each remaining line runs as one complete statement, so a statement split over
                // several lines would fail.
                if (line.length() > 0 && !line.startsWith("--")) {
                    database.execSQL(line);
                }
            }
            reader.close();
            // This is reached only after the whole file has run. An exception from reading or from
            // execSQL skips it, and endTransaction then rolls everything back.
            database.setTransactionSuccessful();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
        }
    }
}
