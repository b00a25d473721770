/*
 * Declares an empty public class that has no members of its own.
 */
package com.veltania.connect3;

public class DataBindingTriggerClass {
}
