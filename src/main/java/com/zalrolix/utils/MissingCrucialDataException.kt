/*
 * An Exception subclass that carries only the given message.
 */
package com.zalrolix.utils

class MissingCrucialDataException (message : String) : Exception(message)
