/*
 * Declares an empty class with no members or behaviour.
 */
package com.veltania.connect3.data

class CommandResultFailureExternalSyntheticBackport0
