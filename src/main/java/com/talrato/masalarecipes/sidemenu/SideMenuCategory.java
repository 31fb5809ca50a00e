/*
 * Side-menu entry that adds only a fixed title, with no icon or counter, to the tag held by
 * SideMenuBase.
 */
package com.talrato.masalarecipes.sidemenu;

public class SideMenuCategory extends SideMenuBase
{
    private final String title;

    public SideMenuCategory(final String tag, final String title)
    {
        super(tag);
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }
}
