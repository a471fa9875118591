/*
 * Tests of DataActivity as seen from outside: the summary fields, clearing, workbook export and
 * its overwrite prompt, help, closing, the bottom bar, the storage-permission flow and the menu.
 * Each test starts from the empty tables that PlantTestBase creates and seeds rows by SQL. It then
 * clicks views and reads back toasts, dialogs, row counts, started intents or the written .xls
 * file through Apache POI. Dialog buttons go through press, which drains the main looper so their
 * handlers have run before anything is asserted.
 */
package cn.braroto.plantrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DataActivityTest extends PlantTestBase
{
    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats each cell of one row as display text, so numeric cells compare as strings, e.g. a
     * numeric 85 yields "85". getLastCellNum is one past the last cell index, so a row of ten
     * cells gives ten strings.
     */
    private static String[] row(Sheet sheet, int index)
    {
        Row row = sheet.getRow(index);
        String[] cells = new String[row.getLastCellNum()];
        for (int i = 0; i < cells.length; i++)
            cells[i] = new DataFormatter().formatCellValue(row.getCell(i));
        return cells;
    }

    /**
     * Parses the file anew on each call, so a read after an overwrite sees the new content.
     * try-with-resources closes the stream once the workbook is built.
     */
    private static HSSFWorkbook readExport() throws IOException
    {
        try (FileInputStream in = new FileInputStream(exportFile()))
        {
            return new HSSFWorkbook(in);
        }
    }

    @Test
    public void summaryShowsFirstAndLastRecords()
    {
        grantStorage();
        DataActivity empty = openData();
        // With no records, every summary field stays empty instead of showing zero.
        for (int id : new int[] {R.id.total_view, R.id.date_view, R.id.begin_testname_view, R.id.end_testname_view, R.id.name_view})
            assertEquals("", text(empty, id));

        record("2026-07-01", "T1", "张三");
        record("2026-07-05", "T2", "李四");
        record("2026-07-09", "T3", "王五");
        DataActivity data = openData();
        assertEquals("3", text(data, R.id.total_view));
        // Dates of the first and last records are joined by " : ". Test names come from the first
        // and last rows, and the recorder comes from the first row.
        assertEquals("2026-07-01 : 2026-07-09", text(data, R.id.date_view));
        assertEquals("T1", text(data, R.id.begin_testname_view));
        assertEquals("T3", text(data, R.id.end_testname_view));
        assertEquals("张三", text(data, R.id.name_view));
    }

    @Test
    public void clearAsksThenEmptiesAllTables()
    {
        grantStorage();
        DataActivity empty = openData();
        // Keeping the last dialog shows that clearing an empty database only toasts and opens no
        // confirmation, because the latest dialog stays the same object.
        AlertDialog before = latestDialog();
        empty.findViewById(R.id.delete_data_button).performClick();
        assertEquals("无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(before, latestDialog());

        record("2026-07-01", "T1", "张三");
        record("2026-07-02", "T1", "张三");
        insert("statistics", "T1", "A", "1", "2", "85", "5", "3", "1", "2", "3", "4", "5", "6", "7");
        insert("datastat", "0", "1");
        DataActivity data = openData();
        data.findViewById(R.id.delete_data_button).performClick();
        assertEquals("数据删除后将不可恢复。清空吗？", shadowOf(latestDialog()).getMessage());
        // Cancelling keeps both records and leaves the page open.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, count("plantstate"));
        assertFalse(data.isFinishing());

        data.findViewById(R.id.delete_data_button).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming empties all three tables, but the toast counts only the two plantstate rows,
        // and the page then finishes.
        assertEquals(0, count("plantstate") + count("statistics") + count("datastat"));
        assertEquals("清空数据记录： 2", ShadowToast.getTextOfLatestToast());
        assertTrue(data.isFinishing());
    }

    @Test
    public void exportWritesRecordsLegendAndStatistics() throws IOException
    {
        grantStorage();
        record("2026-07-01", "T1", "张三");
        record("2026-07-02", "T2", "李四");
        insert("statistics", "T1", "A", "1", "2", "85", "5", "3", "1", "2", "3", "4", "5", "6", "7");
        insert("datastat", "0", "1");
        openData().findViewById(R.id.to_excel_button).performClick();
        // The total of 3 is the two plantstate rows plus the one statistics row.
        assertEquals("转Excel成功，共完成记录(含统计)： 3 条", ShadowToast.getTextOfLatestToast());

        HSSFWorkbook wb = readExport();
        Sheet sheet = wb.getSheet("株式图");
        assertEquals("株式图记录表", sheet.getRow(0).getCell(0).getStringCellValue());
        // Row 0 holds the title and row 1 the headers in plantstate column order; records start at
        // row 2.
        assertEquals("日期 试验名 处理 重复 记录人 株号 株高 第1果枝位 枝及序号 节位组成", String.join(" ", row(sheet, 1)));
        assertEquals("2026-07-01 T1 A 1 张三 1 85 5 1 L+H", String.join(" ", row(sheet, 2)));
        assertEquals("2026-07-02 T2 A 1 李四 1 85 5 1 L+H", String.join(" ", row(sheet, 3)));
        // Height and first fruit node are stored as numbers: reading 85 and 5 as numeric values
        // gives 90, while row() shows them as text.
        assertEquals(90, sheet.getRow(2).getCell(6).getNumericCellValue() + sheet.getRow(2).getCell(7).getNumericCellValue(), 0);
        // With records in rows 2 and 3, the legend is expected at rows 7 and 8 and the footer at
        // row 10.
        assertEquals("注：符号含义如下", sheet.getRow(7).getCell(0).getStringCellValue());
        assertEquals("[+]果枝，[-]叶枝；[L]蕾，[H]花，[Y]幼铃，[C]成铃，[T]吐絮铃，[O]脱落，[K]空果节",
                sheet.getRow(8).getCell(0).getStringCellValue());
        assertEquals("Powered By PlantRecorder", sheet.getRow(10).getCell(0).getStringCellValue());

        Sheet stats = wb.getSheet("株式图统计");
        // The datastat row of 0 and 1 selects the latest-data title.
        assertEquals("株式图统计_累计值——最新统计数据", stats.getRow(0).getCell(0).getStringCellValue());
        assertEquals("试验名 处理 重复 株数 株高 首果枝位 果枝数 蕾 花 幼铃 成铃 吐絮铃 脱落 空果节", String.join(" ", row(stats, 1)));
        assertEquals("T1 A 1 2 85 5 3 1 2 3 4 5 6 7", String.join(" ", row(stats, 2)));
        // With one statistics row, the footer lands at row 4 and row 3 stays blank.
        assertEquals("Powered By PlantRecorder", stats.getRow(4).getCell(0).getStringCellValue());
    }

    @Test
    public void exportAsksBeforeOverwriting() throws IOException
    {
        grantStorage();
        record("2026-07-01", "T1", "张三");
        DataActivity data = openData();
        data.findViewById(R.id.to_excel_button).performClick();
        // The first export of a new file needs no confirmation. With no datastat row, the title is
        // the no-statistics variant.
        assertEquals("株式图统计_累计值——无统计数据", readExport().getSheet("株式图统计").getRow(0).getCell(0).getStringCellValue());
        // The byte length is kept to show that a cancelled overwrite leaves the file untouched.
        long written = exportFile().length();

        // Changing datastat changes the title, so the last check shows whether the confirmed
        // export really rewrote the file.
        insert("datastat", "1", "1");
        data.findViewById(R.id.to_excel_button).performClick();
        assertEquals("Excel文件[plantout.xls]已存在，要覆盖吗？", shadowOf(latestDialog()).getMessage());
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(written, exportFile().length());

        data.findViewById(R.id.to_excel_button).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("株式图统计_累计值——过时统计数据", readExport().getSheet("株式图统计").getRow(0).getCell(0).getStringCellValue());
    }

    @Test
    public void exportNeedsDataAndStorage()
    {
        // Only the permission is granted here; unlike grantStorage, the storage state is not set
        // to mounted. The second export therefore reports invalid storage and writes nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataActivity empty = openData();
        // The no-data check comes before the storage check, so the empty database gets the no-data
        // toast.
        empty.findViewById(R.id.to_excel_button).performClick();
        assertEquals("无数据转Excel", ShadowToast.getTextOfLatestToast());

        record("2026-07-01", "T1", "张三");
        openData().findViewById(R.id.to_excel_button).performClick();
        assertEquals("存储空间无效！", ShadowToast.getTextOfLatestToast());
        assertFalse(exportFile().exists());
    }

    @Test
    public void helpShowsTheThreeOperations()
    {
        grantStorage();
        openData().findViewById(R.id.note_button).performClick();
        assertEquals("操作简述", shadowOf(latestDialog()).getTitle());
        String message = shadowOf(latestDialog()).getMessage().toString();
        assertTrue(message.contains("[清空]") && message.contains("[转Excel]") && message.contains("[发送]：发送前述Excel文件"));
    }

    @Test
    public void returnAndBackKeyClosePage()
    {
        grantStorage();
        DataActivity data = openData();
        data.findViewById(R.id.return_button).performClick();
        assertTrue(data.isFinishing());

        DataActivity back = openData();
        // Both down and up events are sent, because an activity handles the back key on release.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        // The result extra is an empty string, not absent.
        assertEquals("", shadowOf(back).getResultIntent().getStringExtra("datestr"));
    }

    @Test
    public void bottomBarOpensPages()
    {
        grantStorage();
        // Parallel arrays: index i pairs a bottom-bar button with the page it starts.
        Class<?>[] pages = {MainActivity.class, AnalysisActivity.class, AboutActivity.class};
        int[] buttons = {R.id.imagebutton1, R.id.imagebutton3, R.id.imagebutton4};
        for (int i = 0; i < pages.length; i++)
        {
            DataActivity data = openData();
            data.findViewById(buttons[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
            // Only the about page keeps the data page open.
            assertEquals(pages[i] != AboutActivity.class, data.isFinishing());
        }
    }

    @Test
    public void storagePermissionIsAskedUntilGrantedOrCancelled()
    {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Without grantStorage, the page opens with a permission dialog, and its negative button
        // closes the page.
        DataActivity cancelled = openData();
        assertEquals("存储权限不可用", shadowOf(latestDialog()).getTitle());
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());

        DataActivity rationale = openData();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button asks for the permission with code 321. The test then delivers the
        // result itself through onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(rationale).getLastRequestedPermission();
        assertEquals(321, request.requestCode);
        // A denial while a rationale would still be shown closes the page.
        shadowOf(rationale.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        rationale.onRequestPermissionsResult(321, storage, denied);
        assertTrue(rationale.isFinishing());

        DataActivity data = openData();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // A denial with no rationale, as after never-ask-again, opens a dialog that points to the
        // app settings.
        shadowOf(data.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        data.onRequestPermissionsResult(321, storage, denied);
        AlertDialog settings = latestDialog();
        assertTrue(shadowOf(settings).getMessage().toString().startsWith("请在-应用设置-权限-中"));
        press(settings, AlertDialog.BUTTON_POSITIVE);
        // Settings open for a result, with code 123 and this package's URI.
        ShadowActivity.IntentForResult toSettings = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(123, toSettings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.intent.getAction());
        assertEquals("package:cn.braroto.plantrecorder", toSettings.intent.getDataString());

        // Returning from settings rechecks the permission. If it is still missing, a fresh dialog
        // appears; once granted, that dialog is dismissed with a success toast and the page stays
        // open.
        shadowOf(data).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(latestDialog() != settings && latestDialog().isShowing());
        AlertDialog again = latestDialog();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        shadowOf(data).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(again.isShowing());
        assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(data.isFinishing());

        DataActivity granted = openData();
        int toasts = ShadowToast.shownToastCount();
        granted.onRequestPermissionsResult(321, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        // A granted result adds exactly one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsMenuItemIsConsumed()
    {
        grantStorage();
        DataActivity data = openData();
        RoboMenu menu = new RoboMenu(data);
        // onCreateOptionsMenu fills the RoboMenu that findItem then searches. Selecting settings
        // returns true, meaning the page consumes it.
        assertTrue(data.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("设置", settings.getTitle().toString());
        assertTrue(data.onOptionsItemSelected(settings));
    }
}
