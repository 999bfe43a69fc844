/*
 * Handles a pick in the duration popup: marks the row selected in the adapter, shows its label in
 * the dialog's duration text, stores the millisecond value at the same position of the parallel
 * value list, and closes the popup.
 */
package app.moderation;

import android.view.View;
import android.widget.AdapterView;

import app.social.comments.TextOptionAdapter;

/**
 * Listener for duration popup item clicks
 */
public class DurationClickListener implements AdapterView.OnItemClickListener {
    private final CommentDurationDialog dialog;
    private final TextOptionAdapter adapter;

    public DurationClickListener(CommentDurationDialog dialog, TextOptionAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedIndex(position);
        CommentDurationDialog.getDurationText(dialog).setText(dialog.durationLabels.get(position));
        CommentDurationDialog.setSelectedDuration(dialog, dialog.durationValues.get(position));
        dialog.durationPopup.dismiss();
    }
}
