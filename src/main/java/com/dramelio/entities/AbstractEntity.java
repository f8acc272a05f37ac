package com.dramelio.entities;

import com.dramelio.webservice.MyJSONObject;

/**
 * The base abstract class for all the entities manipulated in the project.
 *
 */
public abstract class AbstractEntity {

    /** Object with info got from the server */
    protected MyJSONObject jsonDescription;

    /** Constructor */
    public AbstractEntity ()
    {

    }


    /** Constructor */
    public AbstractEntity (MyJSONObject dico)
    {
        // Stored as given, not copied. getStringForExtra dereferences it, so an entity built with
        // the no-argument constructor throws until this is set.
        this.jsonDescription = dico;
    }


    /**
     *
     * @return Return the same info as `getJSONDescription` but under a toString form, instead of
     * MyJSONObject
     */
    public String getStringForExtra ()
    {
        return jsonDescription.toString();
    }



    /**
     *
     * @return The JSON object containing the description of the entity
     */
    public MyJSONObject getJSONDescription()
    {
        return this.jsonDescription;
    }
    
}
