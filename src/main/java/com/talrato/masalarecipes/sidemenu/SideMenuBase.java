/*
 * Abstract base for side-menu entries, keeping the fixed tag string that each subclass passes up
 * through its constructor.
 */
package com.talrato.masalarecipes.sidemenu;

public abstract class SideMenuBase
{
    protected final String tag;

    public SideMenuBase(final String tag)
    {
        this.tag = tag;
    }

    public String getTag()
    {
        return tag;
    }
}
