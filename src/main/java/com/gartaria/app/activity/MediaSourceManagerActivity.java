/*
 * Lets the user view, add and delete user-defined media sources kept by MediaSourceStore. The
 * activity keeps a snapshot in sources that loadSources refills from the store after every change,
 * and the adapter copies that snapshot through submitList. Adding goes through a dialog that
 * checks the URL and stays open when the input is invalid or the store rejects it. Removing goes
 * through a confirmation dialog and passes the source's URL to the store. Every successful change
 * sets RESULT_OK so the calling screen can tell that the list changed.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.MediaSourceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaSourceManagerActivity extends AppCompatActivity {

    private static final Pattern URL_PATTERN = Pattern.compile(
            "^(https?://)[\\w\\-._~:/?#\\[\\]@!$&'()*+,;=%]+$",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Snapshot of the store's list; the adapter copies it in submitList, so clearing this list
     * does not change rows already shown.
     */
    private final List<MediaSourceStore.UserSource> sources = new ArrayList<>();

    private MediaSourceAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_media_source_manager);

        MaterialToolbar toolbar = findViewById(R.id.mediaSourceManagerToolbar);
        setSupportActionBar(toolbar);
        // Without an action bar the title is set on the toolbar itself.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.media_source_manager_title);
        } else {
            toolbar.setTitle(R.string.media_source_manager_title);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        RecyclerView list = findViewById(R.id.mediaSourceManagerList);
        list.setLayoutManager(new LinearLayoutManager(this));
        // A remove tap only opens a confirmation; nothing is deleted until the user confirms.
        adapter = new MediaSourceAdapter(new MediaSourceAdapter.Callback() {
            @Override
            public void onRemove(MediaSourceStore.UserSource source) {
                confirmRemove(source);
            }
        });
        list.setAdapter(adapter);

        emptyView = findViewById(R.id.mediaSourceManagerEmpty);
        FloatingActionButton addButton = findViewById(R.id.mediaSourceManagerAdd);
        addButton.setOnClickListener(v -> showAddDialog());

        loadSources();
    }

    /**
     * Re-reads the store after each add or remove so the rows and the empty view match what the
     * store holds.
     */
    private void loadSources() {
        sources.clear();
        sources.addAll(MediaSourceStore.getSources());
        adapter.submitList(sources);
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (sources.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showAddDialog() {
        View content = LayoutInflater.from(this)
                .inflate(R.layout.dialog_media_source_add, null, false);
        TextInputLayout nameLayout = content.findViewById(R.id.dialogSourceNameLayout);
        TextInputLayout urlLayout = content.findViewById(R.id.dialogSourceUrlLayout);
        EditText nameInput = content.findViewById(R.id.dialogSourceNameInput);
        EditText urlInput = content.findViewById(R.id.dialogSourceUrlInput);

        // The positive button is given a null listener here; the real handler is installed once
        // the dialog is shown.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.media_source_add_dialog_title)
                .setView(content)
                .setNegativeButton(R.string.media_source_add_cancel, null)
                .setPositiveButton(R.string.media_source_add_confirm, null)
                .create();

        // getButton returns a button only after the dialog is shown, hence the show listener.
        // Replacing the button's click listener removes the automatic dismiss, so the dialog
        // closes only through dismiss() after a successful add.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // A blank name becomes null, and the row then shows the URL in its place.
                String name = trimToNull(nameInput.getText() != null ? nameInput.getText().toString() : "");
                String url = trimToNull(urlInput.getText() != null ? urlInput.getText().toString() : "");
                // A null or empty URL also fails here; the field error stays until the dialog is
                // dismissed.
                if (!isValidUrl(url)) {
                    urlLayout.setError(getString(R.string.media_source_add_invalid_url));
                    PopTip.show(R.string.media_source_add_invalid_url);
                    return;
                }
                // A false result from the store is reported as a duplicate, and the dialog stays
                // open with the input intact.
                if (!addSourceInternal(name, url)) {
                    PopTip.show(R.string.media_source_add_duplicate);
                    return;
                }
                dialog.dismiss();
            });
        });
        // Clears field errors so they don't linger in the dialog's views after it closes.
        dialog.setOnDismissListener(d -> {
            nameLayout.setError(null);
            urlLayout.setError(null);
        });
        dialog.show();
    }

    private boolean addSourceInternal(String name, String url) {
        MediaSourceStore.UserSource source = new MediaSourceStore.UserSource(name, url);
        boolean added = MediaSourceStore.addSource(source);
        // The list is reloaded and RESULT_OK is set only when the store accepted the source.
        if (added) {
            loadSources();
            setResult(RESULT_OK);
        }
        return added;
    }

    private void confirmRemove(MediaSourceStore.UserSource source) {
        new MaterialAlertDialogBuilder(this)
                .setMessage(R.string.media_source_remove_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.media_source_remove, (dialog, which) -> {
                    // Only the URL is passed to the store to identify which source to remove.
                    MediaSourceStore.removeSource(source.url);
                    loadSources();
                    setResult(RESULT_OK);
                })
                .show();
    }

    private static boolean isValidUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        Matcher matcher = URL_PATTERN.matcher(value);
        return matcher.matches();
    }

    /**
     * Turns whitespace-only input into null, e.g. "  " gives null and " a " gives "a".
     */
    private static String trimToNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    private static class MediaSourceAdapter extends RecyclerView.Adapter<MediaSourceAdapter.SourceViewHolder> {

        interface Callback {
            void onRemove(MediaSourceStore.UserSource source);
        }

        /**
         * The adapter's own copy, replaced whole on each submitList.
         */
        private final List<MediaSourceStore.UserSource> items = new ArrayList<>();
        private final Callback callback;

        MediaSourceAdapter(Callback callback) {
            this.callback = callback;
        }

        @NonNull
        @Override
        public SourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_media_user_source, parent, false);
            return new SourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceViewHolder holder, int position) {
            MediaSourceStore.UserSource item = items.get(position);
            holder.bind(item, callback);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void submitList(List<MediaSourceStore.UserSource> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        static class SourceViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameView;
            private final TextView urlView;
            private final MaterialButton removeButton;

            SourceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.userSourceName);
                urlView = itemView.findViewById(R.id.userSourceUrl);
                removeButton = itemView.findViewById(R.id.userSourceDelete);
            }

            void bind(MediaSourceStore.UserSource item, Callback callback) {
                // Rows without a name show the URL as the title too, so the title line is never
                // blank.
                if (!TextUtils.isEmpty(item.name)) {
                    nameView.setText(item.name);
                    nameView.setVisibility(View.VISIBLE);
                } else {
                    nameView.setText(item.url);
                    nameView.setVisibility(View.VISIBLE);
                }
                urlView.setText(item.url);
                // The listener is set again on every bind so a recycled row removes the item it is
                // now showing.
                removeButton.setOnClickListener(v -> callback.onRemove(item));
            }
        }
    }
}
