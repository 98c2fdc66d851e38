/*
 * Concrete open helper for the stat database: it stores the context and passes upgrades to the
 * parent unchanged, so only StatOpenHelper.onCreate shapes the schema at version 1.
 */
package com.ym.ecpark.common.stat.database.dao2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ym.ecpark.common.stat.database.dao.StatDaoMaster;

class StatDatabaseHelper extends StatDaoMaster.StatOpenHelper {

    private Context context;

    public StatDatabaseHelper(Context context, String name) {
        super(context, name);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
