package com.zalvelix.common.spinner;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view showing the selected item; a tap opens the list of items below it, and picking one
 * selects it and tells the listener.
 */
public class NiceSpinner extends AppCompatTextView {
    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;
    private SpinnerTextFormatter spinnerTextFormatter;
    private SpinnerTextFormatter selectedTextFormatter;
    private SpinnerItemSelectListener onSpinnerItemSelectedListener;
    private ListPopupWindow popupWindow;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDropDown());
    }

    public void setSpinnerTextFormatter(SpinnerTextFormatter formatter) {
        this.spinnerTextFormatter = formatter;
    }

    public void setSelectedTextFormatter(SpinnerTextFormatter formatter) {
        this.selectedTextFormatter = formatter;
    }

    public void setOnSpinnerItemSelectedListener(SpinnerItemSelectListener listener) {
        this.onSpinnerItemSelectedListener = listener;
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        selectedIndex = 0;
        showSelected();
    }

    public Object getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    @SuppressWarnings("unchecked")
    private CharSequence format(SpinnerTextFormatter formatter, Object item) {
        return formatter != null ? formatter.format(item) : new SpannableString(String.valueOf(item));
    }

    private void showSelected() {
        setText(items.isEmpty() ? "" : format(selectedTextFormatter, items.get(selectedIndex)));
    }

    private void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        popupWindow = new ListPopupWindow(getContext());
        popupWindow.setAnchorView(this);
        popupWindow.setModal(true);
        popupWindow.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(format(spinnerTextFormatter, items.get(position)));
                return view;
            }
        });
        popupWindow.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            showSelected();
            popupWindow.dismiss();
            if (onSpinnerItemSelectedListener != null) {
                onSpinnerItemSelectedListener.onItemSelected(this, view, position, id);
            }
        });
        popupWindow.show();
    }
}
