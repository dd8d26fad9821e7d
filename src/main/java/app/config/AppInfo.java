/*
 * Holds an app's label, package name and icon in plain settable fields. compareTo and equals look
 * only at the package name, so two entries with the same package but different labels or icons
 * compare and test as equal.
 */
package app.config;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable{

    private String label;

    private String packageName;

    private Drawable icon;

    public Drawable getIcon()
    {
        return icon;
    }

    /**
     * Orders by package-name hash code, highest first; equal hash codes compare as 0.
     */
    public int compareTo(Object o) {
        // Arguments are reversed so larger hashes come first: with this hash 9 and the other 5,
        // Integer.compare(5, 9) is negative, placing this entry ahead.
        return Integer.compare(((AppInfo)o).getPackageName().hashCode(), packageName.hashCode());
    }

    @Override
    public boolean equals(Object o)
    {
        return ((AppInfo) o).getPackageName().equals(packageName);
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
