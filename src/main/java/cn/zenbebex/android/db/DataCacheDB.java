/*
 * Caches response text in a private SQLite table keyed by the pair of url and params. The
 * constructor opens the database and creates the table, saveDataCache writes or overwrites the
 * entry for a pair, getDataCahe reads it back as a DataCacheBean or null, and delDataCahe removes
 * it. The schema has no unique constraint, so one row per pair holds only because saveDataCache
 * checks for an existing row before it inserts.
 */
package cn.zenbebex.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenbebex.android.bean.DataCacheBean;

public class DataCacheDB {
	public static final String DATACACHE_DBNAME = "iezu.db";
	public static final String DATACACHE_TABLENAME = "cachedata";
	private SQLiteDatabase db;

	public DataCacheDB(Context context) {
		 // Opens the existing database file or creates it, private to this app.
		 db = context.openOrCreateDatabase(DATACACHE_DBNAME, Context.MODE_PRIVATE, null);  //返回数据库连接对象
		 // IF NOT EXISTS lets every new DataCacheDB run this statement safely against a database
		 // that already has the table.
		 db.execSQL("CREATE table IF NOT EXISTS "+ DATACACHE_TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,url TEXT, params TEXT, cachedate TEXT)");
	}

	public void saveDataCache(String url, String params, String cachedate) {
		// The check and the write are separate statements, so rows are unique per pair only if no
		// other writer inserts between them. The update also rewrites url and params with the same
		// values they matched on.
		if (isExist(url,params)) {
			ContentValues cv = new ContentValues();
			cv.put("url", url);
			cv.put("params", params);
			cv.put("cachedate", cachedate);
			db.update(DATACACHE_TABLENAME, cv, "url = ? and params = ?",new String[] { url, params });
		} else {
			db.execSQL("insert into "+DATACACHE_TABLENAME+" (url,params,cachedate) values(?,?,?)",new Object[] {url, params, cachedate });
		}
	}
	
	private boolean isExist(String url, String params) {
		// Bind arguments pass url and params as values, so their text is never parsed as SQL.
		Cursor c = db.rawQuery("SELECT * FROM "+ DATACACHE_TABLENAME + " WHERE url = ? and params = ?",new String[] { url, params });
		// moveToFirst returns true when at least one row matched; the cursor is closed before
		// returning.
		Boolean result = c.moveToFirst();
		c.close();
		return result;
	}
	
	public DataCacheBean getDataCahe(String url, String params) {
		// The payload is stored in the column named "cachedate" and is copied into the bean's
		// datastr field, not a date field.
		Cursor c = db.rawQuery("select * from "+DATACACHE_TABLENAME+" where url=? and params=?", new String[] { url,params });
		DataCacheBean dataCacheBean = new DataCacheBean();
		// On a new cursor, moveToNext lands on the first row, so if duplicate rows exist only the
		// first is returned.
		if(c.moveToNext()){
			dataCacheBean.setId(c.getInt(c.getColumnIndex("_id")));
			dataCacheBean.setUrl(c.getString(c.getColumnIndex("url")));
			dataCacheBean.setParams(c.getString(c.getColumnIndex("params")));
			dataCacheBean.setDatastr(c.getString(c.getColumnIndex("cachedate")));
			c.close();
		}else{
			c.close();
			// A miss returns null rather than an empty bean, so callers must check for null before
			// use.
			dataCacheBean = null;
		}
		return dataCacheBean;
	}
	
	public void delDataCahe(String url, String params){
		// Removes every row that matches the pair, including any duplicates.
		db.delete(DATACACHE_TABLENAME, "url = ? and params = ?",new String[] { url, params});
	}

}
