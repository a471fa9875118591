/*
 * Robolectric tests of the launcher-to-data-page path and of the share page, built on the tables
 * and helpers from PlantTestBase. Each test grants storage, seeds rows directly by SQL, then
 * clicks buttons. Robolectric records started intents instead of launching them, so each test
 * builds the next activity by hand from the recorded intent.
 */
package cn.braroto.plantrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends PlantTestBase
{
    @Test
    public void launcherCreatesTablesAndOpensDataPage()
    {
        grantStorage();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        record("2026-07-01", "T1", "张三");
        record("2026-07-02", "T2", "李四");
        // Rows in statistics and datastat do not affect the total. The data page counts only the
        // two plantstate records, so it shows 2.
        insert("statistics", "T1", "A", "1", "2", "85", "5", "3", "1", "2", "3", "4", "5", "6", "7");
        insert("datastat", "0", "1");

        main.findViewById(R.id.imagebutton2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), next.getComponent().getClassName());
        Activity data = Robolectric.buildActivity(DataActivity.class, next).setup().get();
        assertEquals("2", ((TextView) data.findViewById(R.id.total_view)).getText().toString());
    }

    @Test
    public void sendHandsTheExportedFileToTheChooser()
    {
        grantStorage();
        record("2026-07-01", "T1", "张三");
        DataActivity data = openData();
        // Export must run first so the file exists. The send button only starts EmailActivity, and
        // the sharing happens when that activity is built below.
        data.findViewById(R.id.to_excel_button).performClick();
        data.findViewById(R.id.send_email_button).performClick();
        Intent next = shadowOf(data).getNextStartedActivity();
        assertEquals(EmailActivity.class.getName(), next.getComponent().getClassName());

        Activity email = Robolectric.buildActivity(EmailActivity.class, next).setup().get();
        Intent chooser = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        // The stream must point at the path PlantTestBase.exportFile computes, so any change to
        // the export location has to reach both.
        assertEquals(Uri.fromFile(exportFile()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(email.isFinishing());
    }

    @Test
    public void sendWithoutExportSaysSoAndStartsNothing()
    {
        grantStorage();
        Activity email = Robolectric.buildActivity(EmailActivity.class).setup().get();
        assertEquals("无Excel文件，请先转Excel", ShadowToast.getTextOfLatestToast());
        // With the file missing, no chooser is queued, and the page still finishes after its
        // toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(email.isFinishing());
    }
}
