/*
 * Declares an empty public class with no fields or methods.
 */
package com.taltedex.calendarsimple.schedule;

public class EmptyPlaceholder {
}
