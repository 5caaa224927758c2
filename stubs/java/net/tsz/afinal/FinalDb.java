// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: a small ORM over
// android.database.sqlite. One table per class (@Table's name, else the class name with '.' as '_'),
// one column per field of a plain type (static and transient fields left out). The key is the first
// @Id field, else a field named id or _id; an integer key is autoincremented when saved as 0.
// A class with no key keeps only SQLite's rowid. Tables are created on first use.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {

	private final SQLiteDatabase db;
	private final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

	private FinalDb(Context context, String dbName) {
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/** Opens (or creates) the database "afinal.db" in the app's private storage. */
	public static FinalDb create(Context context) {
		return new FinalDb(context, "afinal.db");
	}

	public void save(Object entity) {
		Entity e = entity(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : e.fields) {
				Object v = f.get(entity);
				if (f == e.key && e.autoKey && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v);
				} else if (v instanceof Double || v instanceof Float) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			long rowId = db.insert(e.table, null, values);
			// After the insert, save writes the new rowid back into an autoincremented key field;
			// in the library that binding is done by saveBindId, and save leaves the object's id
			// as it was.
			if (e.autoKey && rowId != -1) {
				setValue(e.key, entity, rowId);
			}
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, "SELECT * FROM " + entity(clazz).table, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String[] whereArgs) {
		return query(clazz, "SELECT * FROM " + entity(clazz).table + " WHERE " + strWhere, whereArgs);
	}

	public <T> List<T> findAllBySql(Class<T> clazz, String strSQL) {
		entity(clazz);
		return query(clazz, strSQL, null);
	}

	public void deleteAll(Class<?> clazz) {
		db.execSQL("DELETE FROM " + entity(clazz).table);
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.execSQL("DELETE FROM " + entity(clazz).table + " WHERE " + strWhere);
	}

	private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
		Entity e = entity(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				T item = clazz.getDeclaredConstructor().newInstance();
				for (Field f : e.fields) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					if (t == String.class) {
						f.set(item, c.getString(i));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(item, c.getInt(i) != 0);
					} else if (t == double.class || t == Double.class) {
						f.set(item, c.getDouble(i));
					} else if (t == float.class || t == Float.class) {
						f.set(item, c.getFloat(i));
					} else {
						setValue(f, item, c.getLong(i));
					}
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		} finally {
			c.close();
		}
		return list;
	}

	private static void setValue(Field f, Object target, long v) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) {
			f.set(target, (int) v);
		} else if (t == short.class || t == Short.class) {
			f.set(target, (short) v);
		} else if (t == byte.class || t == Byte.class) {
			f.set(target, (byte) v);
		} else {
			f.set(target, v);
		}
	}

	private static String columnType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private Entity entity(Class<?> clazz) {
		Entity e = entities.get(clazz);
		if (e != null) {
			return e;
		}
		e = new Entity();
		Table table = clazz.getAnnotation(Table.class);
		e.table = table != null ? table.name() : clazz.getName().replace('.', '_');
		Field named = null;
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			// A field whose type has no column type here, java.util.Date among them, is left out
			// of the table and is never saved or read back, whereas the library also stores Date
			// fields.
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || columnType(f.getType()) == null) {
				continue;
			}
			f.setAccessible(true);
			e.fields.add(f);
			if (e.key == null && f.isAnnotationPresent(Id.class)) {
				e.key = f;
			}
			if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				named = f;
			}
		}
		if (e.key == null) {
			e.key = named;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(e.table).append(" (");
		for (Field f : e.fields) {
			String type = columnType(f.getType());
			sql.append(e.fields.get(0) == f ? "" : ", ").append(f.getName()).append(' ').append(type);
			if (f == e.key) {
				e.autoKey = type.equals("INTEGER") && f.getType() != boolean.class && f.getType() != Boolean.class;
				sql.append(e.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
		entities.put(clazz, e);
		return e;
	}

	private static class Entity {
		String table;
		Field key;
		boolean autoKey;
		List<Field> fields = new ArrayList<Field>();
	}
}
