/*
 * Abstract class with no members, state or behavior of its own.
 */
package com.fendefen.sobertime;

public abstract class EmptyType {}
