/*
 * Shares the exported workbook through a chooser and closes itself without showing any layout. The
 * file is found from the same DataActivity path and name constants the export writes to, so both
 * must stay in step. If no file exists yet, a centred long toast asks the user to export first.
 */
package cn.braroto.plantrecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

// 发送前述Excel文件
public class EmailActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        File fs = new File(Environment.getExternalStorageDirectory() + DataActivity.FILE_PATH,
                DataActivity.FILE_NAME);
        if (fs.exists())
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.ms-excel");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fs));
            startActivity(Intent.createChooser(intent, "发送Excel文件"));
        }
        else
        {
            Toast toast = Toast.makeText(getApplicationContext(), "无Excel文件，请先转Excel", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Reached on both branches, so this page never stays open.
        finish();
    }
}
