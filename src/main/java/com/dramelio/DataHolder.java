/*
 * Process-wide singleton, created eagerly, holding the last and next Alert and a city string
 * shared between callers.
 */
package com.dramelio;

import com.dramelio.entities.Alert;

public class DataHolder {

    private static DataHolder ourInstance = new DataHolder();

    public static DataHolder getInstance() {
        return ourInstance;
    }


    public Alert lastAlert;
    public Alert nextAlert;

    public String GPID_city;


    private DataHolder() {

    }
}
