package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's DbUtils: keeps entities in one SQLite file, a table per entity class
 * named after the class, a TEXT column per field and "id" as the primary key (a new save of the
 * same id replaces the row).
 */
public class DbUtils {
	private static DbUtils instance;
	private final Context app;
	private final SQLiteDatabase db;

	private DbUtils(Context app) {
		this.app = app;
		db = new SQLiteOpenHelper(app, "xUtils.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized DbUtils create(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new DbUtils(context.getApplicationContext());
		}
		return instance;
	}

	public void save(Object entity) throws DbException {
		try {
			ContentValues values = new ContentValues();
			for (Field f : fields(entity.getClass())) {
				Object value = f.get(entity);
				values.put(f.getName(), value == null ? null : value.toString());
			}
			db.insertWithOnConflict(table(entity.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		List<T> list = new ArrayList<T>();
		Class<?> type = selector.getEntityType();
		try {
			// Creates a missing table, so an entity type that was never saved gives an empty list,
			// where xUtils returns null.
			table(type);
			Cursor c = db.rawQuery(selector.toString(), selector.getArgs());
			try {
				while (c.moveToNext()) {
					Object entity = type.getDeclaredConstructor().newInstance();
					for (Field f : fields(type)) {
						// Only String fields are read back, so other fields keep their constructor
						// values, unlike xUtils, which restores every column type it supports.
						if (f.getType() == String.class) {
							f.set(entity, c.getString(c.getColumnIndex(f.getName())));
						}
					}
					list.add((T) entity);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public void deleteAll(List<?> entities) throws DbException {
		try {
			for (Object entity : entities) {
				Field id = entity.getClass().getDeclaredField("id");
				id.setAccessible(true);
				db.delete(table(entity.getClass()), "id = ?", new String[] { String.valueOf(id.get(entity)) });
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Creates the table of type when it is missing and returns its name. */
	private String table(Class<?> type) {
		// All columns are TEXT, unlike xUtils, which types them by field.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (id TEXT PRIMARY KEY");
		for (Field f : fields(type)) {
			if (!f.getName().equals("id")) {
				sql.append(", ").append(f.getName()).append(" TEXT");
			}
		}
		db.execSQL(sql.append(')').toString());
		return type.getSimpleName();
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
