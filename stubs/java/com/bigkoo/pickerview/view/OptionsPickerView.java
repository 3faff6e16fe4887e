// Stand-in for OptionsPickerView of the Android-PickerView library, written from the app's calls: a dialog of
// up to three linked NumberPicker columns (e.g. province, its cities, the city's areas) that tells the
// listener the chosen position of each column.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int textColor;
    private final int textSize;
    private List<?> options1;
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    private final NumberPicker[] columns = new NumberPicker[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textColor,
            int textSize) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    /**
     * options2.get(i) holds the second column under item i of the first, options3.get(i).get(j) the third
     * under item j of that; a null list leaves its column out.
     */
    public void setPicker(List<?> options1, List<? extends List<?>> options2,
            List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        final LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new NumberPicker(context);
            // Text colour and size reach the columns here only from API 29 on, where NumberPicker
            // gained setTextColor and setTextSize; below that the stub ignores both, whereas the
            // library's own wheel columns apply them on any version.
            if (Build.VERSION.SDK_INT >= 29) {
                columns[i].setTextColor(textColor);
                columns[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        context.getResources().getDisplayMetrics()));
            }
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(columns[0], options1);
        fillSecond();
        columns[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecond();
            }
        });
        columns[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillThird();
            }
        });
        // This stub shows the columns in a platform AlertDialog with fixed 取消/确定 buttons, whereas
        // the library shows its own wheel view with its own title bar.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOptionsSelect(columns[0].getValue(), columns[1].getValue(),
                                columns[2].getValue(), row);
                    }
                })
                .show();
    }

    private void fillSecond() {
        fill(columns[1], options2 == null ? null : item(options2, columns[0].getValue()));
        fillThird();
    }

    private void fillThird() {
        List<? extends List<?>> under = options3 == null ? null : item(options3, columns[0].getValue());
        fill(columns[2], under == null ? null : item(under, columns[1].getValue()));
    }

    private static <T> T item(List<T> list, int position) {
        return position < list.size() ? list.get(position) : null;
    }

    /** Shows the items' names in the column from its first item on; an empty column is hidden. */
    private static void fill(NumberPicker column, List<?> items) {
        int size = items == null ? 0 : items.size();
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(Math.max(0, size - 1));
        column.setValue(0);
        column.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        if (size > 0) {
            String[] names = new String[size];
            for (int i = 0; i < size; i++) {
                names[i] = String.valueOf(items.get(i));
            }
            column.setDisplayedValues(names);
        }
    }
}
