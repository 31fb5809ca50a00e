/*
 * Side-menu entry with a title and an icon resource id, both fixed at construction, plus a counter
 * string and a visibility flag that stay changeable through setters. Both constructors start with
 * the counter hidden, so callers must call setCounterVisible(true) before it is flagged as shown.
 */
package com.talrato.masalarecipes.sidemenu;

public class SideMenuItem extends SideMenuBase
{
    private final String title;
    private final int iconRes;
    /**
     * Null when built with the three-argument constructor, until setCount is called.
     */
    private String count;
    private boolean counterVisible;

    public SideMenuItem(final String tag, final String title, final int iconRes)
    {
        super(tag);
        this.title = title;
        this.iconRes = iconRes;
        this.counterVisible = false;
    }

    public SideMenuItem(final String tag, final String title, final int iconRes, String count)
    {
        super(tag);
        this.title = title;
        this.iconRes = iconRes;
        this.count = count;
        this.counterVisible = false;
    }

    public String getTitle()
    {
        return title;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    public String getCount()
    {
        return count;
    }

    public boolean isCounterVisible()
    {
        return counterVisible;
    }

    public void setCount(String count)
    {
        this.count = count;
    }

    public void setCounterVisible(boolean counterVisible)
    {
        this.counterVisible = counterVisible;
    }
}
