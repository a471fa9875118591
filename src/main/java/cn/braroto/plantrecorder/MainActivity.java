/*
 * Launcher page: each time it is created it makes sure the database directory and its three tables
 * exist, then waits for the second bottom-bar button, which opens the data page. Tables are
 * created before any navigation can happen, so the data page and the tests can assume they are
 * present.
 */
package cn.braroto.plantrecorder;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import java.io.File;

// 启动页：建立数据库表，进入数据页
public class MainActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.createtables();

        findViewById(R.id.imagebutton2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, DataActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    // 表的列次序与DataActivity导出的表头一致
    private void createtables()
    {
        // The directory must exist before openOrCreateDatabase can create the file in it. The
        // result of mkdirs is ignored, so a directory that already exists is fine.
        new File(DataActivity.DATABASE_PATH).mkdirs();
        // Every statement below uses IF NOT EXISTS, so repeated launches keep existing rows. Every
        // column is TEXT, even heights and counts.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                DataActivity.DATABASE_PATH + "/" + DataActivity.DATABASE_NAME, null);
        // 日期, 试验名, 处理, 重复, 记录人, 株号, 株高, 第1果枝位, 枝及序号, 节位组成
        db.execSQL("CREATE TABLE IF NOT EXISTS plantstate (date TEXT, testname TEXT, treatment TEXT,"
                + " replicate TEXT, recorder TEXT, plantno TEXT, height TEXT, firstfruitnode TEXT,"
                + " branchno TEXT, nodes TEXT)");
        // 试验名, 处理, 重复, 株数, 株高, 首果枝位, 果枝数, 以及addsone前7项的计数
        db.execSQL("CREATE TABLE IF NOT EXISTS statistics (testname TEXT, treatment TEXT,"
                + " replicate TEXT, plants TEXT, height TEXT, firstfruitnode TEXT, fruitbranches TEXT,"
                + " adds1 TEXT, adds2 TEXT, adds3 TEXT, adds4 TEXT, adds5 TEXT, adds6 TEXT, adds7 TEXT)");
        // The export tests link this table to the statistics sheet title. No row gives the
        // no-statistics title, a row of 0 and 1 gives the latest-data title, and a row of 1 and 1
        // gives the outdated-data title.
        db.execSQL("CREATE TABLE IF NOT EXISTS datastat (addsnew TEXT, statisticnew TEXT)");
        db.close();
    }
}
