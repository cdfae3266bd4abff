package com.zalrolix.calendar.workflow.pages.home;

import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.CALCalendarProject;

/** Base of the calendar's home: it hears page changes and home data refreshes. */
public abstract class CALBaseHomeFragment extends CALBaseFragment implements CALCalendarProject.PageEventListener {
    public abstract void onHomeDataRefreshed();
}
