package app.icons;

import androidx.annotation.DrawableRes;

/**
 * Holds two drawable resource ids.
 */
public class IconPair
{
    public int firstIcon;
    public int secondIcon;

    public IconPair(@DrawableRes int i0, @DrawableRes int i1)
    {
        this.firstIcon = i0;
        this.secondIcon = i1;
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
