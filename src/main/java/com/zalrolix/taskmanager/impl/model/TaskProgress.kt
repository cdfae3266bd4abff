package com.zalrolix.taskmanager.impl.model

import nj.Data

/** The last progress a running task reported (table TaskProgress). */
class TaskProgress(val taskSpecId: String, val progress: Data)
