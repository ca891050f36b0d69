/*
 * Gives DatabaseHelper a hook that drops the ad table, whose name TableUtils derives from
 * AdInfoEntity.
 */
package com.dalsaria.ad;

import android.database.sqlite.SQLiteDatabase;

import com.dalsaria.ad.db.DbUpgradeListener;
import com.dalsaria.ad.db.TableUtils;
import com.dalsaria.ad.entity.AdInfoEntity;

/**
 * db更新处理类
 *
 */
final class DbUpgradeHandler implements DbUpgradeListener {
	private AdInfoCache owner;
	DbUpgradeHandler(AdInfoCache owner) {
	}

	@Override
	public final void dropTable(SQLiteDatabase db) {
		// Dropping the table removes every stored ad record with it.
		db.execSQL("DROP TABLE " + TableUtils.getTableName(AdInfoEntity.class));
	}
}
