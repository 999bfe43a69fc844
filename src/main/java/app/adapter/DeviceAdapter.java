/*
 * Shows a list of devices with a delete icon on each row and handles removing a device. A tap on
 * the icon opens a ConfirmDialog. Confirming shows a loading dialog and asks AccountManager to
 * delete the device by its bid. On success the entry is removed from the list and the whole list
 * is redrawn; on error a snackbar shows the message. The current confirm dialog and a lazily
 * created loading dialog are kept in fields that the nested callbacks use.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.setting.DeviceListEntity;
import com.dravadex.pro.manager.AccountManager;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import dialog.ConfirmDialog;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.StringUtils;
import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

import java.util.List;

/**
 * 设备列表
 */
public class DeviceAdapter extends RecyclerView.Adapter {

    /**
     * Holds the most recently opened confirm dialog. The callbacks dismiss through this field, so
     * opening a newer dialog replaces the reference they close.
     */
    public ConfirmDialog dialog;
    public List<DeviceListEntity.DeviceEntity> devices;
    public Activity activity;
    /**
     * Created on the first confirm and reused for every later delete.
     */
    public LoadingDialog progressDialog;

    public DeviceAdapter(Activity activity, List<DeviceListEntity.DeviceEntity> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(ResourceIdsB.deviceItem, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is needed because the adapter uses the raw holder type. Every holder comes from
        // onCreateViewHolder, which only builds DeviceViewHolder.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        deviceViewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty here, unlike bind, which would fail on it.
        if (devices == null) {
            return 0;
        }
        return devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceText, locationText, ipText, timeText;
        public ImageView iconView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceText = itemView.findViewById(ResourceIds.deviceText);
            locationText = itemView.findViewById(ResourceIds.locationText);
            timeText = itemView.findViewById(ResourceIds.timeText);
            ipText = itemView.findViewById(ResourceIds.ipText);

            // This icon is the delete control, not a device-type icon.
            iconView = itemView.findViewById(ResourceIds.deleteIcon);
        }

        public void bind(int position) {
            DeviceListEntity.DeviceEntity device = devices.get(position);
            deviceText.setText(device.device);
            // Each value gets a leading space before it is shown. A null location or ip appears as
            // " null" through string concatenation.
            timeText.setText(" " + device.getTimeStr());
            locationText.setText(" " + device.location);
            ipText.setText(" " + device.ip);

            // The position is captured at bind time and stays the deletion index until the row is
            // rebound.
            iconView.setOnClickListener(v -> onDeleteClick(position, device, v));
        }

        public final void onDeleteClick(int position, DeviceListEntity.DeviceEntity device, View view) {
            showDeleteConfirm(position, device);
        }
    }

    public final void showDeleteConfirm(int position, DeviceListEntity.DeviceEntity device) {
        dialog = new ConfirmDialog(activity).setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Lazy creation keeps a single loading dialog for the adapter.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(activity);
                }
                progressDialog.show();
                AccountManager.getInstance().deleteDevice(device.bid, new RequestCallback<String>() {

                    @Override
                    public void onError(DravadexException e) {
                        progressDialog.dismiss();
                        // The confirm dialog also closes on failure, so the user must tap delete
                        // again to retry.
                        dialog.dismiss();
                        DravadexSnackbar.showError(e.errorMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        progressDialog.dismiss();
                        dialog.dismiss();
                        // The entry is removed by the position captured at bind, and
                        // notifyDataSetChanged then rebinds all rows so their stored positions are
                        // refreshed. For example, deleting index 2 of 5 leaves 4 items, and the
                        // former index 3 is rebound at 2.
                        devices.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        // The confirmation text is a formatted resource with the device name inserted.
        dialog.setContentText(StringUtils.formatResource(ResourceIds2.deleteDeviceConfirm, device.device));
        dialog.show();
    }
}
