/*
 * Holds the task ids a query covers; build copies the builder's mutable list.
 */
package nj

/** Which tasks TaskManager.getTasks watches. */
class TaskQuery private constructor(val taskIds: List<String>) {

    class Builder {
        @JvmField
        val taskIds: MutableList<String> = ArrayList()

        fun build(): TaskQuery = TaskQuery(ArrayList(taskIds))
    }
}
