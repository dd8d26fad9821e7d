/*
 * Feeds an ExpandableListView a fixed help FAQ: five question titles as groups, each with exactly
 * one answer row as its child. initTexts must run before the list asks for counts or views,
 * because both arrays stay null until then and getGroupCount would throw. All texts come from
 * string resources through the BaseApplication singleton. Group and child rows are inflated once
 * and then reused through small view holders kept in each view's tag.
 */
package com.cyveria.vpn.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveria.vpn.R;
import com.cyveria.vpn.base.BaseApplication;

public class HelpExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Question titles; index i pairs with answer i in childTitles, so both arrays must keep the
     * same length and order.
     */
    private String[] groupTitles;
    private String[] childTitles;

    public HelpExpandableAdapter() {
    }

    /**
     * Rebuilds both arrays from resources on each call. The second to fifth questions and the
     * fifth answer have the app name formatted into their templates; the other entries are used as
     * they are.
     */
    public void initTexts() {
        groupTitles = new String[]{BaseApplication.getInstance().getString(R.string.what_is_vpn), String.format(BaseApplication.getInstance().getString(R.string.how_can_app_work), BaseApplication.getInstance().getResources().getString(com.wang.avi.R.string.app_name)), String.format(BaseApplication.getInstance().getString(R.string.does_app_track), BaseApplication.getInstance().getResources().getString(com.wang.avi.R.string.app_name)), String.format(BaseApplication.getInstance().getString(R.string.what_is_dong_usage), BaseApplication.getInstance().getResources().getString(com.wang.avi.R.string.app_name)), String.format(BaseApplication.getInstance().getString(R.string.what_next), BaseApplication.getInstance().getResources().getString(com.wang.avi.R.string.app_name))};
        childTitles = new String[]{BaseApplication.getInstance().getString(R.string.answer1), BaseApplication.getInstance().getString(R.string.answer2), BaseApplication.getInstance().getString(R.string.answer3), BaseApplication.getInstance().getString(R.string.answer4), String.format(BaseApplication.getInstance().getString(R.string.answer5), BaseApplication.getInstance().getResources().getString(com.wang.avi.R.string.app_name))};
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has one child, so the answer is picked by groupPosition alone; for group 3
        // any childPosition returns childTitles[3].
        return childTitles[groupPosition];
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params from the XML are not applied;
            // the holder caches the title view so later binds skip the lookup.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_child_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.titleView = convertView.findViewById(R.id.child_title);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Set on every call because a recycled view still shows the text of the row it last
        // displayed.
        childViewHolder.titleView.setText(childTitles[groupPosition]);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one answer per question, which matches getChild and getChildView ignoring
        // childPosition.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_group_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleText = convertView.findViewById(R.id.title);
            groupViewHolder.indicatorView = convertView.findViewById(R.id.indictor);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        groupViewHolder.titleText.setText(groupTitles[groupPosition]);
        // The indicator is set in both branches so a recycled row never keeps the arrow of another
        // group; down means expanded, right means collapsed.
        if (isExpanded) {
            groupViewHolder.indicatorView.setBackgroundResource(R.drawable.down);
        } else {
            groupViewHolder.indicatorView.setBackgroundResource(R.drawable.right);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which stay stable because the list contents do not change once
        // initTexts has run.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        public TextView titleText;
        public ImageView indicatorView;
    }

    class ChildViewHolder {
        public TextView titleView;
    }
}
