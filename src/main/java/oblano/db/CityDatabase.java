/*
 * Stores the city picker's list in SQLite and answers listing and search queries from it.
 * initDatabase must run before the queries return anything: it imports the asset once, and later
 * calls return at once while the table has rows. Both query methods go through queryCities, which
 * always sorts by pinyin then name and builds a new list per call.
 */
package oblano.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import oblano.model.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * City list for the city picker, kept in a small SQLite table that initDatabase fills once from
 * the asset cities.csv (UTF-8 lines "name,pinyin", no header).
 */
public class CityDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "city.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "city";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String ASSET_FILE = "cities.csv";

    private Context context;

    public CityDatabase(Context context) {
        // The application context is kept so the helper holds no reference to a short-lived
        // screen.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT NOT NULL, " + COLUMN_PINYIN + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every city; the table is then empty, so the next initDatabase imports
        // the asset again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    // 首次使用时从 assets/cities.csv 导入城市，已有数据时不再导入
    public void initDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, TABLE) > 0) {
            return;
        }
        BufferedReader reader = null;
        // All inserts share one transaction: if the asset is missing or a read fails midway,
        // setTransactionSuccessful is skipped, endTransaction rolls back the rows already
        // inserted, and the empty table lets a later call retry.
        db.beginTransaction();
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_FILE), "UTF-8"));
            ContentValues values = new ContentValues();
            String line;
            while ((line = reader.readLine()) != null) {
                // 去掉可能的 BOM 和首尾空白
                line = line.replace("\uFEFF", "").trim();
                int comma = line.indexOf(',');
                // Skips lines with no comma and lines that start with one, which would give an
                // empty name; only the first comma splits, so "a,b,c" keeps "b,c" as pinyin.
                if (comma <= 0) {
                    continue;
                }
                String name = line.substring(0, comma).trim();
                // Pinyin is stored lowercase so the prefix match against the lowercased keyword
                // lines up.
                String pinyin = line.substring(comma + 1).trim().toLowerCase();
                if (name.length() == 0 || pinyin.length() == 0) {
                    continue;
                }
                values.clear();
                values.put(COLUMN_NAME, name);
                values.put(COLUMN_PINYIN, pinyin);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // 没有城市文件时列表为空
        } finally {
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    // 全部城市，按拼音排序；返回新的可修改列表
    public List<City> getAllCities() {
        return queryCities(null, null);
    }

    // 城市名包含关键字，或拼音以关键字（小写）开头；返回新的列表
    public List<City> searchCity(String keyword) {
        String kw = keyword == null ? "" : keyword.trim();
        String escaped = escapeLike(kw);
        String selection = COLUMN_NAME + " LIKE ? ESCAPE '\\' OR " + COLUMN_PINYIN + " LIKE ? ESCAPE '\\'";
        // Example: keyword " Bei_" becomes "Bei_"; the name pattern "%Bei\_%" matches it anywhere
        // in the name and the pinyin pattern "bei\_%" only at the start. A null or blank keyword
        // gives "%%" and "%", which match every city.
        String[] args = new String[]{"%" + escaped + "%", escapeLike(kw.toLowerCase()) + "%"};
        return queryCities(selection, args);
    }

    private List<City> queryCities(String selection, String[] selectionArgs) {
        List<City> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{COLUMN_NAME, COLUMN_PINYIN}, selection, selectionArgs,
                null, null, COLUMN_PINYIN + " ASC, " + COLUMN_NAME + " ASC");
        try {
            while (cursor.moveToNext()) {
                result.add(new City(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // LIKE 通配符按普通字符匹配
    private static String escapeLike(String s) {
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }
}
