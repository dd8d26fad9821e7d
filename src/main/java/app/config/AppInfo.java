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
     * Orders by package-name hash code and never returns 0, even for the same package.
     */
    public int compareTo(Object o) {
        return ((AppInfo)o).getPackageName().hashCode() > packageName.hashCode() ? 1 : -1;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality uses the package name alone; label and icon are ignored.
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
