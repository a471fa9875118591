package cn.braroto.plantrecorder;

import android.app.Activity;

// 分析页：数据页底部导航条打开的页面
public class AnalysisActivity extends Activity
{
}
