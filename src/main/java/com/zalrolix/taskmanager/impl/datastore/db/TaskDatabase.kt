/*
 * Declares the Room database for task storage, with one DAO accessor per table group, and a
 * companion that builds a prune statement. The cutoff is recomputed on each read of pruneSQL, so
 * it always tracks the current time.
 */
package com.zalrolix.taskmanager.impl.datastore.db

import java.util.concurrent.TimeUnit
import dao.DependencyDao
import dao.ProgressDao
import dao.SystemIdInfoDao
import dao.TagDao
import dao.TaskSpecDao
import androidx.room.RoomDatabase

abstract class TaskDatabase : RoomDatabase() {

    abstract fun taskSpecDao(): TaskSpecDao

    abstract fun dependencyDao(): DependencyDao

    abstract fun tagDao(): TagDao

    abstract fun progressDao(): ProgressDao

    abstract fun systemIdInfoDao(): SystemIdInfoDao

    companion object Pruner{

        /**
         * Seven days is 604,800,000 ms; the cutoff is the current time minus this value.
         */
        val pruneAgeMillis :Long = TimeUnit.DAYS.toMillis(7)

        // Deletes tasks in states 2, 3 and 4 scheduled more than [pruneAgeMillis] ago.
        private val pruneSQL: String
            get() = "DELETE FROM taskspec WHERE state IN (2, 3, 4)AND scheduled_at < " +
                    (System.currentTimeMillis() - pruneAgeMillis)

    }

}
