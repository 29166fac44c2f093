/*
 * Lists the favorites kept by NovaFavoriteStore and lets the user open one in NovaTopicActivity or
 * remove it. The list is re-read from the store in onCreate, on every onResume and after each
 * removal, so changes made elsewhere show up when the user comes back. Window insets pad the root
 * at the sides and bottom, while the app bar takes the status-bar inset at the top.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.NovaFavoritesAdapter;
import com.gartaria.app.data.NovaFavoriteStore;

import java.util.List;

public class NovaFavoritesActivity extends AppCompatActivity {

    private NovaFavoritesAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_nova_favorites);

        View root = findViewById(R.id.root);
        View appBarLayout = findViewById(R.id.appBarLayout);
        // Zero when the layout has no app bar view; the null checks let the same code run with or
        // without it.
        final int appBarBaseTop = appBarLayout != null ? appBarLayout.getPaddingTop() : 0;
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            if (appBarLayout != null) {
                // The top padding is the original value plus the status bar inset, so further
                // insets passes keep it the same.
                appBarLayout.setPadding(
                        appBarLayout.getPaddingLeft(),
                        appBarBaseTop + systemInsets.top,
                        appBarLayout.getPaddingRight(),
                        appBarLayout.getPaddingBottom()
                );
            }
            // Top padding on the root stays 0 because the app bar already takes the top inset;
            // sides and bottom take the system-bar insets.
            v.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
            return insets;
        });

        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        View customBack = findViewById(R.id.favoritesBack);
        // A custom back view in the layout takes priority; the toolbar navigation icon is wired
        // only when that view is absent.
        if (customBack != null) {
            customBack.setOnClickListener(v -> finish());
        } else {
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        emptyView = findViewById(R.id.emptyView);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 96dp is converted to pixels once; only the item at adapter position 0 gets it as a top
        // offset, so the list starts below that gap, and views without a position (-1) get 0.
        final int headerOffset = cn.lorradex.tool.utils.DensityUtils.dp2px(this, 96.0F);
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull android.view.View view,
                                       @NonNull androidx.recyclerview.widget.RecyclerView parent,
                                       @NonNull androidx.recyclerview.widget.RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.top = headerOffset;
                } else {
                    outRect.top = 0;
                }
            }
        });
        adapter = new NovaFavoritesAdapter();
        adapter.setActionListener(new NovaFavoritesAdapter.FavoriteActionListener() {
            @Override
            public void onOpen(NovaFavoriteStore.FavoriteEntry entry) {
                openFavorite(entry);
            }

            @Override
            public void onRemove(NovaFavoriteStore.FavoriteEntry entry) {
                // Removes by id, then re-reads the whole list rather than editing the adapter in
                // place.
                NovaFavoriteStore.removeFavorite(entry.id);
                PopTip.show("已移除收藏");
                refreshFavorites();
            }
        });
        recyclerView.setAdapter(adapter);

        refreshFavorites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both onCreate and onResume refresh, so on first start the store is read twice.
        refreshFavorites();
    }

    private void refreshFavorites() {
        List<NovaFavoriteStore.FavoriteEntry> favorites = NovaFavoriteStore.getFavorites();
        adapter.refresh(favorites);
        emptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openFavorite(NovaFavoriteStore.FavoriteEntry entry) {
        Intent intent = new Intent(this, NovaTopicActivity.class);
        intent.putExtra("id", entry.id);
        intent.putExtra("urlid", entry.urlId);
        intent.putExtra("title", entry.title);
        startActivity(intent);
    }
}
