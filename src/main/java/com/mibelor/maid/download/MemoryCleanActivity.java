package com.mibelor.maid.download;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.TextView;

import com.mibelor.maid.BaseActivity;
import com.nxkj.bb18.R;

import java.util.List;

/**
 * Memory clean: shows free and total memory; cleaning ends this app's cached background processes
 * (the cloned apps' processes that are not in use), never the main process.
 */
public class MemoryCleanActivity extends BaseActivity {

    private TextView memoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_memory_clean);
        findViewById(R.id.f_tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.f_tv_title)).setText(R.string.f_memory_clean);
        memoryView = findViewById(R.id.f_tv_memory);
        findViewById(R.id.f_btn_submit).setOnClickListener(v -> clean());
        showMemory();
    }

    private void showMemory() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        memoryView.setText(getString(R.string.f_memory_info, Formatter.formatFileSize(this, info.availMem),
                Formatter.formatFileSize(this, info.totalMem)));
    }

    private void clean() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        int killed = 0;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (p.uid == Process.myUid() && p.pid != Process.myPid()
                        && !TextUtils.equals(p.processName, getPackageName())
                        && p.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
                    Process.killProcess(p.pid);
                    killed++;
                }
            }
        }
        showMemory();
        ToastUtil.showToast(this, getString(R.string.f_memory_cleaned, killed));
    }
}
