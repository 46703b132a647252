/*
 * Abstract holder of a static reset method whose body does nothing.
 */
package com.fendefen.sobertime;

public abstract class Resetter {

    public static void reset() {

    }
}
