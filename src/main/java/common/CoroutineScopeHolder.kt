package common

/** A gallery page whose loading runs in its own coroutine scope. */
interface CoroutineScopeHolder
