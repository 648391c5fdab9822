package com.dortatia.ren.adapter;

import android.content.Context;

import com.dortatia.ren.entity.ChildItemEntity;
import com.dortatia.ren.entity.ParentEntity;

import java.util.List;

/**
 * The contact tree as a picker: a tap on a person checks or unchecks them. The chosen ids and
 * names are kept in receiverIds and receiverNames, each entry followed by a comma.
 */
public class MyCheckBoxAdapter extends ParentAdapter {

    public String receiverIds;
    public String receiverNames;

    public MyCheckBoxAdapter(Context context, List<ParentEntity> parents, String receiverIds, String receiverNames) {
        super(context, parents);
        this.receiverIds = receiverIds;
        this.receiverNames = receiverNames;
    }

    /**
     * Only the class list is swapped; the chosen ids and names stay, so people picked before a
     * refresh remain checked.
     */
    public void refreshAdapter(List<ParentEntity> parents) {
        mParents = parents;
        notifyDataSetChanged();
    }

    @Override
    protected ChildAdapter createChildAdapter(ParentEntity parent) {
        ChildAdapter adapter = super.createChildAdapter(parent);
        // Each nested list starts with the current picks, so people already chosen show as
        // checked.
        adapter.checkedIds = receiverIds;
        return adapter;
    }

    @Override
    protected void onChildClick(int parentPosition, int groupPosition, int childPosition, ChildAdapter adapter) {
        ChildItemEntity item = mParents.get(parentPosition).getChilds().get(groupPosition).getChildNames().get(childPosition);
        // Matched with the commas around it, so id "4" never hits inside "14,".
        if (("," + receiverIds).contains("," + item.getId() + ",")) {
            // The leading comma makes the first entry match too, and substring(1) drops it again.
            // For example, removing 3 from "3,14," gives ",3,14," then ",14," then "14,".
            receiverIds = ("," + receiverIds).replace("," + item.getId() + ",", ",").substring(1);
            receiverNames = ("," + receiverNames).replace("," + item.getName() + ",", ",").substring(1);
        } else {
            // Every entry ends in a comma, which the match above relies on. The strings passed in
            // must therefore be empty or end with a comma.
            receiverIds += item.getId() + ",";
            receiverNames += item.getName() + ",";
        }
        // The nested list gets the new string before it redraws.
        adapter.checkedIds = receiverIds;
        adapter.notifyDataSetChanged();
        // The listener hears of the tap only after both strings are updated, so it sees the new
        // selection.
        super.onChildClick(parentPosition, groupPosition, childPosition, adapter);
    }
}
