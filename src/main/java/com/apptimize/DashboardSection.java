package com.apptimize;

/** Selects the section of the dashboard state whose keys are sent (UserState.getSection(int)). */
class DashboardSection {
    static int keys() {
        return 0;
    }
}
