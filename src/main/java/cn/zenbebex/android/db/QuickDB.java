/*
 * Stores user-saved quick entries as name and data text in a private SQLite table, tagged with a
 * user id. saveQuick appends a row, getQuickArray returns the rows whose userid equals the id held
 * by the application's MApplication instance, and delQuick removes one row by its generated id.
 * Reads are scoped to that current user while writes take the user id as a parameter, so an entry
 * saved under another id does not show up for the current user. After close, the same instance
 * cannot be used again.
 */
package cn.zenbebex.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.zenbebex.android.app.MApplication;
import cn.zenbebex.android.bean.QuickDbBean;

import java.util.ArrayList;

public class QuickDB {
	public static final String DBNAME = "quick.db";
	private static final String TABLE_NAME = "quick";
	private SQLiteDatabase db;
	private String userid;

	public QuickDB(Context context) {
			db = context.openOrCreateDatabase(DBNAME,Context.MODE_PRIVATE, null); // 返回数据库连接对象
			// IF NOT EXISTS makes the constructor safe to run on every launch.
			db.execSQL("CREATE table IF NOT EXISTS "+TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT, data TEXT,userid Text)");
	}

	/**
	 * 
	 * @param name 名称
	 * @param data 数据
	 * @param userid   用户id
	 */
	public void saveQuick(String name, String data,String userid) {		
			// Always inserts, with no check for an existing row, so saving the same name twice
			// gives two rows with different ids.
			db.execSQL("insert into "+TABLE_NAME+" (name,data,userid) values(?,?,?)",
					new Object[] { name, data,userid });
	}

	public ArrayList<QuickDbBean> getQuickArray() {

		ArrayList<QuickDbBean> quickDbBeans = new ArrayList<QuickDbBean>();
		String sql = "SELECT * from "+TABLE_NAME+" where userid = ?";
		// The user filter comes from the application singleton at call time, not from the userid
		// field, and String.valueOf turns the stored id into text to match the TEXT column.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(MApplication.getInstance().getmSpUtil().getUserid()) });
		// Returns an empty list when no rows match; each row becomes a new QuickDbBean carrying
		// its generated id for later deletion.
		while (c.moveToNext()) {

			QuickDbBean dbBean = new QuickDbBean();
			dbBean.setId(c.getInt(c.getColumnIndex("id")));
			dbBean.setName(c.getString(c.getColumnIndex("name")));
			dbBean.setData(c.getString(c.getColumnIndex("data")));
			dbBean.setUserid(c.getString(c.getColumnIndex("userid")));
			quickDbBeans.add(dbBean);
		}
		c.close();
		return quickDbBeans;
	}

	/**
	 * int类型的id 主键,在获取数据库查询初始化bean对象时设置,主动向 DBBean里面设置数据
	 * 
	 * @param id
	 */
	public void delQuick(int id) {
		// The int id becomes a String bind argument; an id with no row deletes nothing.
		db.delete(TABLE_NAME, "id=?", new String[] { id + "" });
	}

	public void close() {
		// The null check avoids a NullPointerException, but a second close on the same instance
		// still reaches db.close().
		if (db != null)
			db.close();
	}
}
