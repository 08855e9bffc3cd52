package com.mibelor.maid;

// Stands in for the virtual engine (the host program that installs APKs into the app's virtual
// space and runs them there): its per-process initialisation.

import android.app.Application;

import com.mibelor.maid.download.AppInfoProvider;

public class ProcessManager {
    private static ProcessManager instance;

    public static synchronized ProcessManager getInstance() {
        if (instance == null) {
            instance = new ProcessManager();
        }
        return instance;
    }

    public void initProcess(Application application) {
        AppInfoProvider.getInstance().bind(application);
    }
}
