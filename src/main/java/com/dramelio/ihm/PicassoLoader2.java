/*
 * An eagerly created singleton with no state or behaviour beyond its own instance.
 */
package com.dramelio.ihm;

public class PicassoLoader2 {
    private static PicassoLoader2 ourInstance = new PicassoLoader2();

    public static PicassoLoader2 getInstance() {
        return ourInstance;
    }

    private PicassoLoader2() {
    }

}
