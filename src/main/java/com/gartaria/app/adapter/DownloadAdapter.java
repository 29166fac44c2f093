/*
 * Lists downloaded files and offers a multi-select mode in which rows show a checkbox and a
 * highlighted border. The selection is a set of the items' "path" strings, so it survives
 * rebinding and data refreshes as long as the paths stay the same. Every change to the mode or the
 * selection redraws the affected rows and then reports the new count to the
 * SelectionChangedListener.
 */
package com.gartaria.app.adapter;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.hutool.core.util.ReUtil;
import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;
import cn.lorradex.tool.utils.DensityUtils;

import com.google.android.material.card.MaterialCardView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadAdapter extends BaseRecyclerAdapter<JsonMap> {

    public interface SelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }

    private boolean selectionMode = false;
    /**
     * Keyed by path rather than position, so items that share a path are selected together and
     * counted once.
     */
    private final Set<String> selectedPaths = new HashSet<>();
    private SelectionChangedListener selectionChangedListener;

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.recyclerview_download;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, JsonMap item) {
        TextView textView1 = holder.findViewById(R.id.title);
        TextView textView2 = holder.findViewById(R.id.introduce);
        TextView textView3 = holder.findViewById(R.id.type);
        ImageView imageView = holder.findViewById(R.id.tb);
        CheckBox selectionCheckbox = holder.findViewById(R.id.selection_checkbox);
        MaterialCardView card = (MaterialCardView) holder.itemView;

        String title = item.getString("title");
        String path = item.getString("path");

        // Only titles ending in .png, .jpg or .jpeg get a thumbnail, loaded from the local file at
        // path, and a smaller title size (12dp instead of 16dp); the test is case-sensitive, so
        // "A.PNG" gets neither.
        if (title.endsWith(".png") || title.endsWith(".jpg") || title.endsWith(".jpeg")) {
            imageView.setVisibility(View.VISIBLE);
            HotkpImageLoader.load(imageView, new File(path), builder -> builder
                    .placeholder(R.drawable.recyclerview_pic)
                    .error(R.drawable.recyclerview_damage_map));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            imageView.setVisibility(View.GONE);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // Strips everything up to and including the first underscore, e.g. "42_report.pdf" is
        // shown as "report.pdf"; a title with no underscore is shown unchanged.
        textView1.setText(ReUtil.delFirst("^[^_]*_", title));
        textView2.setText(item.getString("description"));
        textView3.setText(item.getString("type"));

        boolean isSelected = selectedPaths.contains(path);
        if (selectionMode) {
            selectionCheckbox.setVisibility(View.VISIBLE);
            selectionCheckbox.setChecked(isSelected);
            // The checkbox passes its click on to the row, so the row's own click handling decides
            // what happens; the checked state is set again from selectedPaths on the next bind.
            selectionCheckbox.setOnClickListener(v -> holder.itemView.performClick());
            // The border is 2dp on selected rows and 0 otherwise; the stroke colour is only set
            // when a border is drawn.
            int strokeWidth = DensityUtils.dp2px(holder.getContext(), isSelected ? 2F : 0F);
            card.setStrokeWidth(strokeWidth);
            if (strokeWidth > 0) {
                card.setStrokeColor(ContextCompat.getColor(holder.getContext(), R.color.app_secondary));
            }
        } else {
            selectionCheckbox.setVisibility(View.GONE);
            selectionCheckbox.setOnClickListener(null);
            card.setStrokeWidth(0);
        }
    }

    public void setSelectionMode(boolean enabled) {
        // An unchanged mode returns early, which avoids a redraw and a needless listener callback.
        if (selectionMode == enabled) {
            return;
        }
        selectionMode = enabled;
        if (!enabled) {
            selectedPaths.clear();
        }
        // Full redraw, because every row has to show or hide its checkbox and border.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void toggleSelection(int position) {
        JsonMap item = getItem(position);
        if (item == null) {
            return;
        }
        String path = item.getString("path");
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemChanged(position);
        notifySelectionChanged();
    }

    public void clearSelection() {
        // Nothing is redrawn or reported when there is already no selection.
        if (selectedPaths.isEmpty()) {
            return;
        }
        selectedPaths.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * Follows the data order and can return more items than getSelectedCount when paths repeat;
     * selected paths that are no longer in the data are left out.
     */
    public List<JsonMap> getSelectedItems() {
        List<JsonMap> selected = new ArrayList<>();
        for (JsonMap item : getData()) {
            if (selectedPaths.contains(item.getString("path"))) {
                selected.add(item);
            }
        }
        return selected;
    }

    public void setSelectionChangedListener(SelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    private void notifySelectionChanged() {
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(getSelectedCount());
        }
    }
}
