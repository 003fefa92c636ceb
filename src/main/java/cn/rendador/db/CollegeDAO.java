/*
 * Opens the college database through CollegeDBManager once, at construction, and runs raw SQL
 * queries against its school table.
 */
package cn.rendador.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CollegeDAO
{
    private SQLiteDatabase sqLiteDatabase;
    private Context context;

    /**
     * Every query made through this object reuses the single database handle obtained here.
     */
    public CollegeDAO(Context context)
    {
        this.context = context;
        CollegeDBManager dbManager = new CollegeDBManager(context);
        dbManager.openDatabase();
        sqLiteDatabase = dbManager.getDatabase();
    }

    /**
     * Returns the name of the second selected column, "college", if a row with _id 1 exists, and
     * null otherwise. The cursor is closed before returning.
     */
    public String getCollegeColumnName()
    {
        String result = null;
        String sql = "SELECT _id,college FROM school WHERE _id = 1";
        if (sqLiteDatabase != null)
        {
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                result = cursor.getColumnName(1);
                System.out.println(result);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The caller owns the returned cursor and must close it. The style value is bound as a query
     * parameter.
     */
    public Cursor find(String style)
    {
        String sql = "SELECT _id,college FROM school WHERE style = ?";
        return sqLiteDatabase.rawQuery(sql, new String[]{style});
    }
}
