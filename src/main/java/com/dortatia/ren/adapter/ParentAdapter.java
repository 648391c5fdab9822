/*
 * Drives the outer list of the contact tree. Each class is one group whose only child row is a
 * whole nested ExpandableListView, built with the ChildAdapter that createChildAdapter returns. A
 * tap in the nested list goes to onChildClick with the outer class position added. Subclasses can
 * override either hook; the base onChildClick only tells the listener, if one is set.
 */
package com.dortatia.ren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortatia.ren.R;
import com.dortatia.ren.entity.ParentEntity;

import java.util.List;

/**
 * First level of the three-level contact tree: the classes. An open class shows one nested list
 * of its groups and people (ChildAdapter); a tap on a person reports all three positions.
 */
public class ParentAdapter extends TreeAdapter {

    protected Context mContext;
    protected List<ParentEntity> mParents;
    private OnChildTreeViewClickListener mListener;

    public ParentAdapter(Context context, List<ParentEntity> parents) {
        mContext = context;
        mParents = parents;
    }

    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener listener) {
        mListener = listener;
    }

    /**
     * A person at (parentPosition, groupPosition, childPosition) was tapped; adapter is its list's.
     */
    protected void onChildClick(int parentPosition, int groupPosition, int childPosition, ChildAdapter adapter) {
        if (mListener != null) {
            mListener.onClickPosition(parentPosition, groupPosition, childPosition);
        }
    }

    /**
     * Hook for subclasses to adjust the nested adapter; the base version just wraps this class's
     * group list.
     */
    protected ChildAdapter createChildAdapter(ParentEntity parent) {
        return new ChildAdapter(mContext, parent.getChilds());
    }

    @Override
    public int getGroupCount() {
        return mParents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child row stands for all the groups. A class with 3 groups gives 1, and a class with
        // none gives 0, which leaves it nothing to open.
        return mParents.get(groupPosition).getChilds().isEmpty() ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mParents.get(groupPosition).getChilds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_parent_adapter, parent, false);
        }
        ((TextView) convertView).setText(mParents.get(groupPosition).getGroupName());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The nested list is kept while it shows the same class, so its open groups stay open.
        if (convertView != null && convertView.getTag() == mParents.get(groupPosition)) {
            // The check is by identity, so a new ParentEntity with equal contents still gets a new
            // nested list.
            return convertView;
        }
        ExpandableListView listView = new ExpandableListView(mContext) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A huge AT_MOST height lets the nested list measure all its rows, so the outer
                // list shows every group and person without inner scrolling. The shift keeps the
                // size inside the 30 bits a MeasureSpec holds.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        final ChildAdapter adapter = createChildAdapter(mParents.get(groupPosition));
        listView.setAdapter(adapter);
        listView.setOnChildClickListener((list, v, group, child, id) -> {
            // groupPosition is the outer class, fixed when this view was built; group and child
            // come from the nested list.
            onChildClick(groupPosition, group, child, adapter);
            return true;
        });
        listView.setTag(mParents.get(groupPosition));
        return listView;
    }

    public interface OnChildTreeViewClickListener {
        void onClickPosition(int parentPosition, int groupPosition, int childPosition);
    }
}
