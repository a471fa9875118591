/*
 * Shows a summary of plant records kept in a local SQLite database and lets the user wipe them,
 * export them to an .xls workbook, or move to other screens. onCreate wires the buttons and calls
 * initpage, which opens the database held in localSQLiteDatabase for the activity's life and fills
 * the summary views. The total-count view's text then acts as the has-data flag that the delete
 * and export buttons check. Export runs in order: excelListener picks the storage root into
 * sdCardDir, then todata runs, either directly or after an overwrite prompt, and writes two sheets
 * with Apache POI. A separate chain of dialogs asks for write-storage permission and falls back to
 * the app's system settings page.
 */
package cn.braroto.plantrecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

@SuppressLint("ShowToast")
public class DataActivity extends Activity
{

    /**
     * Storage root chosen by excelListener on every export click and read by todata to build the
     * output path; it stays null until the first export click sets it.
     */
    private String sdCardDir;
    final static String FILE_NAME = "plantout.xls";
    final static String FILE_PATH = "/Download";
    final static String DATABASE_PATH = "/data/data/cn.braroto.plantrecorder/databases";
    final static String DATABASE_NAME = "plantnotes.db";
    /**
     * Nine pairs filled by putadds: column 0 from the addsone array and column 1 from addstwo;
     * todata reads only the first seven pairs, for the legend text and the statistics headers.
     */
    private String[][] adds = new String[9][2];
    private String databaseFile = DATABASE_PATH + "/" + DATABASE_NAME;

    private TextView totalstr;
    private TextView datestr;
    private TextView test1str;
    private TextView test2str;
    private TextView namestr;

    private Button returnbt;
    private Button excelbt;
    private Button deletebt;
    private Button emailbt;
    private Button notebt;

    private ImageButton imagebtmain;
    private ImageButton imagebtdata;
    private ImageButton imagebtanal;
    private ImageButton imagebtabout;

    /**
     * Opened once in initpage and reused by todata and delall; localCursor is reassigned for each
     * query and closed after it.
     */
    private SQLiteDatabase localSQLiteDatabase;
    private Cursor localCursor;

    //android 系统版本适配
    private String[] permissions =  {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds only the go-to-settings dialog, so onActivityResult can dismiss it once permission has
     * been granted.
     */
    private AlertDialog dialog;

    //返回键
    @Override
    public void onBackPressed(){
        // Returns RESULT_CANCELED to the caller with an empty "datestr" extra, so a caller reading
        // that key gets an empty string rather than a missing value.
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("datestr", "");
        intent.putExtras(bundle);
        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    // The database opened in initpage is closed however the page is left.
    @Override
    protected void onDestroy()
    {
        localSQLiteDatabase.close();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        totalstr = (TextView) findViewById(R.id.total_view);
        datestr = (TextView) findViewById(R.id.date_view);
        test1str = (TextView) findViewById(R.id.begin_testname_view);
        test2str = (TextView) findViewById(R.id.end_testname_view);
        namestr = (TextView) findViewById(R.id.name_view);

        deletebt = (Button) findViewById(R.id.delete_data_button);
        excelbt = (Button) findViewById(R.id.to_excel_button);
        emailbt = (Button) findViewById(R.id.send_email_button);
        returnbt = (Button)findViewById(R.id.return_button);
        notebt = (Button)findViewById(R.id.note_button);

        imagebtmain = (ImageButton) this.findViewById(R.id.imagebutton1);
        imagebtdata = (ImageButton) this.findViewById(R.id.imagebutton2);
        imagebtanal = (ImageButton) this.findViewById(R.id.imagebutton3);
        imagebtabout = (ImageButton) this.findViewById(R.id.imagebutton4);

        deletebt.setOnClickListener(new deleteListener());
        excelbt.setOnClickListener(new excelListener());
        emailbt.setOnClickListener(new emailListener());
        returnbt.setOnClickListener(new returnListener());
        notebt.setOnClickListener(new noteListener());

        // Only three bottom buttons get listeners; the data button, which stands for this page,
        // has none.
        imagebtmain.setOnClickListener(new mainclicklistener());
        imagebtabout.setOnClickListener(new aboutclicklistener());
        imagebtanal.setOnClickListener(new analclicklistener());

        // initpage must run after the findViewById calls above, because it writes into those views
        // and into the bottom bar buttons.
        this.initpage();

        // android 系统版本适配
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0
            // The check runs only on 6.0 and above; a missing grant opens an explanatory dialog
            // whose confirm button sends the system request with code 321.
            int hasStorePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (hasStorePermission != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission();
            }
        }

        // 设置底部导航条半透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The translucent-navigation flag is ORed into the window's current layout attributes
            // object.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
    }

    private void initpage()
    {

        imagebtmain.setImageResource(R.drawable.bottombar1);
        // The data button gets its own drawable, distinct from the other three bottom buttons.
        imagebtdata.setImageResource(R.drawable.bottombar2a);
        imagebtanal.setImageResource(R.drawable.bottombar3);
        imagebtabout.setImageResource(R.drawable.bottombar4);

        // openOrCreate makes an empty file if none exists; the SELECT that follows then needs the
        // plantstate table to exist.
        this.localSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        this.localCursor = this.localSQLiteDatabase.rawQuery("SELECT * FROM plantstate", null);

        this.putadds();

        int dbcount = this.localCursor.getCount();

        // With rows, the date view joins the first and last dates with " : ", so three rows dated
        // d1, d2 and d3 give "d1 : d3". Column 1 of the first row goes to the begin view and of
        // the last row to the end view, and column 4 of the first row goes to the name view. With
        // no rows the views keep their layout text, and the empty total makes the delete and
        // export buttons report no data.
        if (dbcount > 0)
        {
            this.localCursor.moveToFirst();
            totalstr.setText(String.valueOf(dbcount));
            String dstr = localCursor.getString(0);
            test1str.setText(localCursor.getString(1));
            namestr.setText(localCursor.getString(4));
            localCursor.moveToLast();
            dstr = dstr + " : " + localCursor.getString(0);
            datestr.setText(dstr);
            test2str.setText(localCursor.getString(1));
        }
        localCursor.close();

    }

    private void putadds()
    {
        final String[] adds1 = getResources().getStringArray(R.array.addsone);
        final String[] adds2 = getResources().getStringArray(R.array.addstwo);
        // Copies exactly nine entries, so both resource arrays need at least nine items.
        for (int i = 0; i < 9; i++)
        {
            this.adds[i][0] = adds1[i];
            this.adds[i][1] = adds2[i];
        }
    }

    private void todata()
    {
        Toast toast = null;
        String notestr = "";
        String sqlop = "";

        sqlop = "SELECT * FROM datastat";
        this.localCursor = this.localSQLiteDatabase.rawQuery(sqlop, null);
        //判断统计数据是否最新
        int record = this.localCursor.getCount();
        // The status comes from the first datastat row only: addsnew "0" together with
        // statisticnew "1" counts as up to date, and any other pair counts as outdated. No rows at
        // all gives the no-statistics note. The same note text is reused in the title of the
        // second sheet.
        if(record<1)
            notestr = "无统计数据";
        else
        {
            this.localCursor.moveToFirst();
            int idn = localCursor.getColumnIndex("addsnew");
            String addsnewstr = localCursor.getString(idn);
            idn = localCursor.getColumnIndex("statisticnew");
            String statisticnewstr = localCursor.getString(idn);
            if(addsnewstr.equals("0")&&statisticnewstr.equals("1"))
                notestr = "最新统计数据";
            else
                notestr = "过时统计数据";
        }
        this.localCursor.close();
        toast = Toast.makeText(this.getApplicationContext(), notestr, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        sqlop = "SELECT * FROM plantstate";
        this.localCursor = this.localSQLiteDatabase.rawQuery(sqlop, null);

        // The number of plantstate columns decides how many header and data cells each row of the
        // first sheet gets.
        int fldscount = this.localCursor.getColumnCount();
        int rowcount = this.localCursor.getCount();
        String dbflds[] = new String[fldscount];

        this.localCursor.moveToFirst();

        Workbook wb = new HSSFWorkbook();
        HSSFCellStyle titleStyle = (HSSFCellStyle) wb.createCellStyle();
        titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);

        //创建第一个sheet
        Sheet sh = wb.createSheet("株式图");
        //生成主题行
        Row row = sh.createRow(0);
        Cell cell = row.createCell(0);
        cell.setCellStyle(titleStyle);
        cell.setCellValue("株式图记录表");
        //合并单元格(主题行)
        CellRangeAddress cellRange = new CellRangeAddress(0, 0, 0, 9);
        sh.addMergedRegion(cellRange);
        //生成title行
        row = sh.createRow(1);
        //生成表头
        String[] title =
                {"日期", "试验名", "处理", "重复", "记录人", "株号", "株高", "第1果枝位",
                        "枝及序号", "节位组成"};
        // One header per cursor column, taken from the ten-entry title array by the same index.
        for (int cellnum = 0; cellnum < fldscount; cellnum++)
        {
            cell = row.createCell(cellnum);
            cell.setCellValue(title[cellnum]);
        }
        int i;
        Row row1;
        Cell cell1;
        for (i = 0; i < rowcount; i++)
        {
            // Data starts at row 2, under the title row and the header row, so cursor row i lands
            // on sheet row i + 2.
            row1 = sh.createRow(i + 2);
            for (int j = 0; j < fldscount; j++)
            {
                dbflds[j] = this.localCursor.getString(j);

                cell1 = row1.createCell(j);
                // 株高 and 第1果枝位 go in as numbers when they hold whole numbers; other values stay text.
                if((j==6||j==7) && dbflds[j] != null && dbflds[j].matches("\\d+"))
                {
                    // For example "35" becomes the numeric cell 35, while "35cm" or a null value
                    // is written through setCellValue as text.
                    Integer istr = Integer.valueOf(dbflds[j]);
                    cell1.setCellValue(istr);
                }
                else
                    cell1.setCellValue(dbflds[j]);
            }
            this.localCursor.moveToNext();
        }
        //添加注脚
        String legstr = "注：符号含义如下";
        String laststr = "，";
        // After the loop i equals rowcount, so with 3 data rows on rows 2 to 4 the note goes to
        // row 8, the legend to row 9 and the credit line to row 11, leaving blank rows between
        // them.
        row1 = sh.createRow(i + 5);
        cell1 = row1.createCell(0);
        cell1.setCellValue(legstr);
        row1 = sh.createRow(i + 6);
        legstr = "[+]果枝，[-]叶枝；";
        // The legend starts with the two fixed branch symbols, then adds "[code]name" for each of
        // the first seven pairs, each followed by a comma except the seventh. A pair of "A\nB" and
        // "x" contributes "[x]AB".
        for (int k = 0; k < 7; k++)
        {
            // 第7项不加","
            if(k==6) laststr = "";

            String addname = adds[k][0];
            // Line breaks in a name are removed so that the legend stays on one line in its cell.
            if(addname.contains("\n"))
                addname = addname.replace("\n", "");
            legstr += "[" + adds[k][1] + "]" + addname;
            legstr += laststr;
        }
        cell1 = row1.createCell(0);
        cell1.setCellValue(legstr);
        row1 = sh.createRow(i + 8);
        cell1 = row1.createCell(0);
        cell1.setCellValue("Powered By PlantRecorder");

        //创建第二个sheet
        Sheet sh1 = wb.createSheet("株式图统计");
        Row row11 = sh1.createRow(0);
        Cell cell11 = row11.createCell(0);
        cell11.setCellStyle(titleStyle);
        cell11.setCellValue("株式图统计_累计值——" + notestr);
        // Merges columns 0 to 13, matching the fourteen headers: seven fixed ones plus the seven
        // names from adds.
        CellRangeAddress cellRange1 = new CellRangeAddress(0, 0, 0, 13);
        sh1.addMergedRegion(cellRange1);
        row11 = sh1.createRow(1);
        String[] title1 = new String[14];
        title1[0] = "试验名";
        title1[1] = "处理";
        title1[2] = "重复";
        title1[3] = "株数";
        title1[4] = "株高";
        title1[5] = "首果枝位";
        title1[6] = "果枝数";
        //计算表头
        for (int n = 0; n < 7; n++)
        {
            // Headers 7 to 13 are the first seven addsone names with their line breaks removed.
            title1[n+7] = adds[n][0].replace("\n", "");
        }
        this.localCursor.close();
        this.localCursor = this.localSQLiteDatabase.rawQuery("SELECT * FROM statistics", null);
        int fldscount1 = this.localCursor.getColumnCount();
        int rowcount1 = this.localCursor.getCount();
        String dbflds1[] = new String[fldscount1];
        // One header per statistics column, taken from title1 by the same index.
        for (int cellnum = 0; cellnum < fldscount1; cellnum++)
        {
            cell11 = row11.createCell(cellnum);
            cell11.setCellValue(title1[cellnum]);
        }
        this.localCursor.moveToFirst();
        // Unlike the first sheet, every statistics value is written as text. Here i ends at
        // rowcount1, so two rows go on sheet rows 2 and 3 and the credit line on row 5.
        for (i = 0; i < rowcount1; i++)
        {
            row11 = sh1.createRow(i + 2);
            for (int j = 0; j < fldscount1; j++)
            {
                dbflds1[j] = this.localCursor.getString(j);
                cell11 = row11.createCell(j);
                cell11.setCellValue(dbflds1[j]);
            }
            this.localCursor.moveToNext();
        }
        this.localCursor.close();
        row11 = sh1.createRow(i + 3);
        cell11 = row11.createCell(0);
        cell11.setCellValue("Powered By PlantRecorder");

        FileOutputStream out;
        try
        {
            // 创建文件夹
            File dir = new File((sdCardDir + FILE_PATH));
            // Creates the Download folder, and any missing parents, under the chosen root.
            if(!dir.exists())
                dir.mkdirs();
            String outxlsfilename = sdCardDir + FILE_PATH + File.separator + FILE_NAME;
            File fs = new File(outxlsfilename);
            // Opening the stream replaces any existing file; when a file already existed, the user
            // confirmed the overwrite in popokornot before todata ran.
            out = new FileOutputStream(fs);
            try
            {
                wb.write(out);
            } finally
            {
                // The stream is closed whether or not the write succeeds, and any exception still
                // reaches the catch blocks below.
                out.close();
            }
            // The count adds the plantstate rows to the statistics rows and leaves out datastat;
            // for example 10 records and 3 statistics rows report 13.
            int totall = rowcount+rowcount1;
            Toast toasts = Toast.makeText(this.getApplicationContext(),
                    "转Excel成功，共完成记录(含统计)： " + totall + " 条",
                    Toast.LENGTH_LONG);
            toasts.setGravity(Gravity.CENTER, 0, 0);
            toasts.show();
        } catch (FileNotFoundException e)
        {
            // Write failures skip the success toast and report the failure instead.
            e.printStackTrace();
            popnote("转Excel失败");
        } catch (IOException e)
        {
            e.printStackTrace();
            // A partly written file is removed, so it is not sent on.
            new File(sdCardDir + FILE_PATH + File.separator + FILE_NAME).delete();
            popnote("转Excel失败");
        }

    }

    // 删除主数据，注意一旦删除不可恢复
    protected void delall()
    { String sql = "DELETE FROM plantstate ;";
        // The three tables are emptied one after another: records, statistics and then the
        // statistics status.
        this.localSQLiteDatabase.execSQL(sql);

        sql = "DELETE FROM statistics ;";
        this.localSQLiteDatabase.execSQL(sql);

        sql = "DELETE FROM datastat ;";
        this.localSQLiteDatabase.execSQL(sql);

        // The toast reads the count before the view is cleared; the cleared text makes later
        // delete and export clicks report no data.
        this.popnote("清空数据记录： " + totalstr.getText());
        this.totalstr.setText("");
    }

    // 导出文件
    // 询问文件是否覆盖
    public void popokornot(String constr)
    {  AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming runs todata, which overwrites the existing file; cancelling leaves that file
        // untouched.
        builder.setMessage(constr);
        builder.setTitle("提示");
        builder.setIcon(R.drawable.ic_alert_unknown);
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        todata();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    // 显示气泡窗口删除确认
    protected void popwindow()
    {  AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming deletes all data and then closes this page.
        builder.setMessage("数据删除后将不可恢复。清空吗？");
        builder.setTitle("提醒");
        builder.setIcon(R.drawable.ic_alert_unknown);
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        delall();
                        finish();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    // 短暂提示窗口
    private void popnote(String message)
    {
        // Shared helper for the long, centered toasts used by the delete and export paths.
        Toast toast = Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // 基本操作窗口
    protected void popwindownote(String tstr, String cstr)
    {
        // Passing null as the positive listener makes the button simply close the dialog.
        new AlertDialog.Builder(this).setTitle(tstr)
                .setIcon(R.drawable.ic_alert_unknown)
                .setMessage(cstr)
                .setPositiveButton("确定", null)
                .show();
    }

    // 按钮监听器-----------------------------------------------

    // 清空数据库
    private class deleteListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // An empty total means either no rows when the page loaded or a delall run since then.
            if (totalstr.getText().length() < 1)
                popnote("无数据");
            else
                popwindow();
        }
    }

    // 生成Excel文件
    private class excelListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            Toast toast = null;
            if (totalstr.getText().length() < 1) {
                // 无主数据
                toast = Toast.makeText(getApplicationContext(), "无数据转Excel", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                String outxlsfilename = null;
                // Reset on every click so that a path chosen by an earlier click is not reused
                // when storage has changed.
                sdCardDir = "";   // 询问存储设备文件夹，支持挂载第二存储设备
                // 判断是否有SD卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // With primary external storage mounted, its canonical path becomes the export
                    // root.
                    File sdCard = Environment.getExternalStorageDirectory();
                    // 获取根目录
                    try {
                        sdCardDir = sdCard.getCanonicalPath();
                        outxlsfilename = sdCardDir + FILE_PATH + File.separator + FILE_NAME;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File fs = new File(outxlsfilename);
                    // 文件存在询问重写
                    if (fs.exists()) {
                        popokornot("Excel文件[" + FILE_NAME + "]已存在，要覆盖吗？");
                    } else {
                        todata();
                    }
                } else {// 无内置SD卡，询问其它存储设备
                    String exist = "0";

                    // 获取所有的存储卡路径，取第一个可写的目录
                    StorageManager storageManager = (StorageManager) DataActivity.this.getSystemService(Context.STORAGE_SERVICE);
                    try
                    {
                        // getVolumePaths is looked up by reflection; any reflection failure is
                        // printed and leaves exist at "0".
                        Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
                        getVolumePathsMethod.setAccessible(true);
                        Object result = getVolumePathsMethod.invoke(storageManager);
                        for (int i = 0; i<((String[]) result).length;i++)
                        {
                            String sdstr = ((String[]) result)[i];
                            File fs = new File(sdstr);
                            // The first volume path that exists, is a directory and is writable
                            // becomes the export root.
                            if(fs.exists() && fs.isDirectory() && fs.canWrite()) {
                                sdCardDir = sdstr;
                                exist = "1";
                                break;
                            }
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                    // Same overwrite check as in the mounted-storage branch, applied to the chosen
                    // volume.
                    if(exist.equals("1")) {
                        outxlsfilename = sdCardDir + FILE_PATH + File.separator + FILE_NAME;
                        File fs = new File(outxlsfilename);
                        // 文件存在询问重写
                        if (fs.exists()) {
                            popokornot("Excel文件[" + FILE_NAME + "]已存在，要覆盖吗？");
                        } else {
                            todata();
                        }

                    } else{
                        // No usable storage was found, so nothing is exported.
                        toast = Toast.makeText(getApplicationContext(), "存储空间无效！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    private class emailListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Opens the email screen without finishing this activity, so back returns here.
            Intent intent = new Intent();
            intent.setClass(DataActivity.this, EmailActivity.class);
            DataActivity.this.startActivity(intent);
        }
    }

    // 退出
    private class returnListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // 数据关闭
            localCursor.close();
            localSQLiteDatabase.close();
            finish();
        }
    }

    // 基本操作
    private class noteListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Help text describing the three operation buttons, shown in a plain dialog.
            String notestr = "";
            notestr += "\n";
            notestr += "(1)[清空]：数据库记录清空" + "\n";
            notestr += "(2)[转Excel]：所有记录转Excel文件" + "\n";
            notestr += "(3)[发送]：发送前述Excel文件" + "\n\n";
            popwindownote("操作简述", notestr);
        }
    }

    //底部选项按钮
    public class mainclicklistener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Going to the main screen finishes this activity, so it does not stay on the back
            // stack.
            Intent intent = new Intent();
            intent.setClass(DataActivity.this, MainActivity.class);
            DataActivity.this.startActivity(intent);
            finish();
        }

    }

    public class aboutclicklistener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Unlike the main and analysis buttons, the about screen opens without finishing this
            // activity.
            Intent intent = new Intent();
            intent.setClass(DataActivity.this, AboutActivity.class);
            DataActivity.this.startActivity(intent);
        }

    }

    public class analclicklistener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Going to the analysis screen also finishes this activity.
            Intent intent = new Intent();
            intent.setClass(DataActivity.this, AnalysisActivity.class);
            DataActivity.this.startActivity(intent);
            finish();
        }

    }

    // android 系统版本适配---------------------------------------------------------------------
    private void showDialogTipUserRequestPermission() {

        // The dialog can't be dismissed by the back key or an outside tap; cancelling closes the
        // page instead.
        new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setIcon(R.drawable.ic_alert_unknown)
                .setMessage("保存Excel文件，需要获取存储空间；\n否则，数据将无法传出")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();
    }

    // 开始提交请求权限
    private void startRequestPermission() {
        // Request code 321 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    // 用户权限申请的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request sent with code 321 is handled here.
        if(requestCode == 321){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // 如果申请失败
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    // 判断是否勾选禁止后不再询问
                    boolean showRequestPermission = shouldShowRequestPermissionRationale(permissions[0]);
                    // A true rationale means the user denied but can still be asked, and the page
                    // closes. False after a denial means "don't ask again" was ticked, so the user
                    // is sent to the settings dialog.
                    if(showRequestPermission){
                        finish();
                    }else {
                        //权限被拒绝了 且不再询问
                        showDialogTipUserGoToAppSettting();
                    }
                }else{
                    Toast.makeText(this,"权限获取成功",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 提示到设置界面要权限
    private void showDialogTipUserGoToAppSettting() {

        // Kept in the field so that onActivityResult can dismiss it after a grant.
        dialog = new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许PlantRecorder使用存储权限来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    // 设置页面请求权限
    private void goToAppSetting() {
        Intent intent = new Intent();
        // Opens this app's details page in system settings; request code 123 is matched in
        // onActivityResult.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        startActivityForResult(intent, 123);
    }

    // 从设置界面返回后检查权限，如果仍没有权限再次提示
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 123){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // A permission still missing reopens the settings dialog, which repeats until the
                // user grants it or cancels, and cancelling closes the page.
                int hasAuthorised = ContextCompat.checkSelfPermission(this,permissions[0]);
                if(hasAuthorised != PackageManager.PERMISSION_GRANTED ){
                    showDialogTipUserGoToAppSettting();
                }else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
