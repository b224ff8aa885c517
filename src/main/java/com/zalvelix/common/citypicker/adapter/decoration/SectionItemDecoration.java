package com.zalvelix.common.citypicker.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.R;
import com.zalvelix.common.citypicker.model.City;

import java.util.List;

/**
 * Section titles over the city list: a band with the index letter above the first city of each
 * section.
 */
public class SectionItemDecoration extends RecyclerView.ItemDecoration {
    private List<City> data;
    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int sectionHeight;

    public SectionItemDecoration(Context context, List<City> data) {
        this.data = data;
        bgPaint.setColor(context.getResources().getColor(R.color.color_EEEEEE));
        textPaint.setColor(context.getResources().getColor(R.color.gray666));
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        sectionHeight = (int) (28 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<City> data) {
        this.data = data;
    }

    private boolean startsSection(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return false;
        }
        return position == 0 || !TextUtils.equals(data.get(position - 1).getSection(), data.get(position).getSection());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, startsSection(position) ? sectionHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsSection(position)) {
                int bottom = child.getTop();
                c.drawRect(parent.getPaddingLeft(), bottom - sectionHeight, parent.getWidth() - parent.getPaddingRight(), bottom, bgPaint);
                c.drawText(data.get(position).getSection(), parent.getPaddingLeft() + sectionHeight / 2f, bottom - sectionHeight / 3f, textPaint);
            }
        }
    }
}
