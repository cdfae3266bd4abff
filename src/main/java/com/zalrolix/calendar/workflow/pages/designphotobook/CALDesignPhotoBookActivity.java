package com.zalrolix.calendar.workflow.pages.designphotobook;

import com.zalrolix.calendar.CALDrawerBaseActivity;

/** The calendar designer. */
public class CALDesignPhotoBookActivity extends CALDrawerBaseActivity {
}
