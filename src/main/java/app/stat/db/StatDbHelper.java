/*
 * Open helper for the statistics database that handles upgrades entirely through
 * DaoMaster.OpenHelper; StatDbManager creates it with the database file name.
 */
package app.stat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ym.ecpark.common.stat.database.dao.DaoMaster;

class StatDbHelper extends DaoMaster.OpenHelper {

    public StatDbHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

}
