/*
 * An Exception subclass that carries only the given message.
 */
package com.zalrolix.utils

class BackendException(message : String) : Exception(message)
