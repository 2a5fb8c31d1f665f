// Stand-in for the NiceSpinner library (not served by any registry): a TextView showing the selected
// item of the list given to attachDataSource (the first one at first). A click shows every item in a
// plain android.app.Dialog holding a ListView; clicking an item there goes through
// performItemClick(position): the item becomes the selected one (its text is shown), the dialog is
// dismissed and every listener added with addOnItemClickListener gets onItemClick(list, itemView,
// position, position), position being the index in the attached list.
package org.angmarch.views;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {

    private final List<Object> items = new ArrayList<>();
    private final List<AdapterView.OnItemClickListener> listeners = new ArrayList<>();
    private final ListView listView;
    private int selectedIndex;
    private Dialog dropDown;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performItemClick(position);
            }
        });
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /** Replaces the items and selects the first one. */
    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        setSelectedIndex(0);
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listeners.add(listener);
    }

    /** Shows the item at position as selected, without calling the listeners. */
    public void setSelectedIndex(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
            setText(String.valueOf(items.get(position)));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** What a click on an item of the drop-down list does. */
    public void performItemClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        setSelectedIndex(position);
        if (dropDown != null) {
            dropDown.dismiss();
        }
        View itemView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        for (AdapterView.OnItemClickListener listener : new ArrayList<>(listeners)) {
            listener.onItemClick(listView, itemView, position, position);
        }
    }

    private void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        if (dropDown == null) {
            dropDown = new Dialog(getContext());
            dropDown.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dropDown.setContentView(listView);
        }
        dropDown.show();
    }
}
