package com.cyveria.vpn.view;

/**
 * One drawer row, identified by its icon resource id. An item without an icon is a divider.
 */
public class DrawerItem {

    private int iconRes;
    private String label;

    public DrawerItem(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDivider() {
        return iconRes == 0;
    }
}
