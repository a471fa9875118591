package cn.braroto.plantrecorder;

import android.app.Activity;

// 关于页：数据页底部导航条打开的页面
public class AboutActivity extends Activity
{
}
