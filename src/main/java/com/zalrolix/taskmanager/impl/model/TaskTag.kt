package com.zalrolix.taskmanager.impl.model

/** A tag of a task (table TaskTag). */
class TaskTag(val tag: String, val taskSpecId: String)
