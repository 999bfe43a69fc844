/*
 * Handles a pick in the report reason popup: marks the row selected in the adapter, shows its
 * label, stores the reason code at the same position of the parallel value list, and closes the
 * popup.
 */
package app.moderation;

import android.view.View;
import android.widget.AdapterView;

import app.social.comments.TextOptionAdapter;

/**
 * Listener for reason popup item clicks
 */
public class ReasonClickListener implements AdapterView.OnItemClickListener {
    private final ReportDialog dialog;
    private final TextOptionAdapter adapter;

    public ReasonClickListener(ReportDialog dialog, TextOptionAdapter adapter) {
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setSelectedIndex(position);
        ReportDialog.getReasonText(dialog).setText(dialog.reasonLabels.get(position));
        ReportDialog.setSelectedReason(dialog, dialog.reasonValues.get(position));
        dialog.reasonPopup.dismiss();
    }
}
