/*
 * Holds two drawable resource IDs as a pair; the annotations let lint check that callers pass
 * drawable IDs.
 */
package app.icons;

import androidx.annotation.DrawableRes;

public class IconPair
{
    public int firstIcon;
    public int secondIcon;

    public IconPair(@DrawableRes int firstIcon, @DrawableRes int secondIcon)
    {
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
    }

    public int getSecondIcon()
    {
        return secondIcon;
    }

    public int getFirstIcon()
    {
        return firstIcon;
    }
}
