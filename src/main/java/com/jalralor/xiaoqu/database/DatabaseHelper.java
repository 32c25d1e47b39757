/*
 * Opens the app's local SQLite database through ORMLite and creates or migrates its tables. On a
 * fresh install it creates the city, cart, community and category tables. One shared instance is
 * built when the class loads, using the application object, so that object must exist before the
 * class is first touched. Whenever the city table is created, it is filled from a CSV asset right
 * away, in one transaction.
 */
package com.jalralor.xiaoqu.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalralor.lib.log.Logger;
import com.jalralor.xiaoqu.application.PinApplication;
import com.jalralor.xiaoqu.entity.CartItemInfo;
import com.jalralor.xiaoqu.entity.CategoryInfo;
import com.jalralor.xiaoqu.entity.CityInfo;
import com.jalralor.xiaoqu.entity.CommunityInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Raising this number makes SQLite call onUpgrade with the stored version passed as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DISTRICT_DB = "pddate.sqlite";

	private static DatabaseHelper sDbHelper;

	static {
		sDbHelper = new DatabaseHelper(PinApplication.getApp());
	}

	public static DatabaseHelper getInstance() {
		return sDbHelper;
	}

	/**
	 * Closes the shared helper but keeps the same reference; no new instance is built afterwards.
	 */
	public static void clearInstance() {
		sDbHelper.close();
	}

	public DatabaseHelper(Context context) {
		super(context, DISTRICT_DB, null, DATABASE_VERSION);
		Logger.d("DatabaseHelper:constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		createTable(connectionSource, CityInfo.class);
		initCityData(db);
		createTable(connectionSource, CartItemInfo.class);
		createTable(connectionSource, CommunityInfo.class);
		createTable(connectionSource, CategoryInfo.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Cases fall through. From version 1 or 2, the old district and category tables are
		// dropped, the city and cart tables are built and the city data is loaded, then case 3
		// adds the category table. From version 3, only the category table is added.
		switch (oldVersion) {
		case 1:
		case 2: {
			db.execSQL("drop table if exists 'tbl_district_sqlite'");
			db.execSQL("drop table if exists 'tbl_category_sqlite'");
			createTable(connectionSource, CityInfo.class);
			initCityData(db);
			createTable(connectionSource, CartItemInfo.class);
		}
		case 3:
			createTable(connectionSource, CategoryInfo.class);
		default:
			break;
		}
	}

	/**
	 * Logs the SQLException and swallows it, so a failed table does not stop the steps that
	 * follow.
	 */
	private void createTable(ConnectionSource source, Class<?> cls) {
		try {
			TableUtils.createTable(source, cls);
		} catch (SQLException e) {
			Logger.e("Failed to create table", e);
		}
	}

	private void initCityData(SQLiteDatabase db) {
		BufferedReader reader = null;
		try {
			db.beginTransaction();
			InputStream is = PinApplication.getApp().getAssets()
					.open("city.csv");
			reader = new BufferedReader(new InputStreamReader(is));

			// The first line is inserted like every other line; nothing treats it as a header.
			String line = reader.readLine();

			SQLiteStatement ss = db
					.compileStatement(String
							.format("insert into %s (%s, %s, %s, %s, %s, %s, %s) values (?, ?, ?, ?, ?, ?, ?)",
									CityInfo.TABLE_NAME,
									CityInfo.COLUMN_DISTRICT_ID,
									CityInfo.COLUMN_NAME,
									CityInfo.COLUMN_PINYIN,
									CityInfo.COLUMN_FIRST_PY,
									CityInfo.COLUMN_IS_HOT,
									CityInfo.COLUMN_GEO_LAT,
									CityInfo.COLUMN_GEO_LNG));
			// Reading stops at the first empty line or at end of file, because readLine returns
			// null there and isEmpty treats null as empty.
			while (!TextUtils.isEmpty(line)) {
				// Column i binds to placeholder i+1, so a seven-value line fills district id,
				// name, pinyin, first pinyin, hot flag, latitude and longitude in that order.
				String[] columns = TextUtils.split(line, ",");
				for (int i = 0; i < columns.length; i++) {
					if (columns[i] == null) {
						ss.bindString(i + 1, "");
					} else {
						ss.bindString(i + 1, columns[i] + "");
					}
				}
				ss.executeInsert();
				line = reader.readLine();
			}
			// Reached only when every line was read; after an IOException, endTransaction in
			// finally discards all inserts made here.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			Logger.e("failed inserting data ", e);
		} finally {
			db.endTransaction();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.e("failed closing city data ", e);
				}
			}
		}
	}
}
