/*
 * Binds notices to list rows. getView reuses or inflates a row, fills three text views from the
 * ModelNotice at that position, and queues an image request on the shared Volley queue. The image
 * view is tagged with the notice's URL before the request goes out, and the response lambda
 * compares against that tag, so a recycled row only ever shows the picture of the notice it
 * currently holds.
 */
package com.example.adminschool.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.example.adminschool.MySingleton;
import com.example.adminschool.R;

import java.util.ArrayList;

/**
 * Shows each notice in the given row layout, its picture fetched with Volley.
 */
public class AdapterNotice extends ArrayAdapter<ModelNotice> {
    private final int resource;

    public AdapterNotice(Context context, int resource, ArrayList<ModelNotice> notices) {
        super(context, resource, notices);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ModelNotice notice = getItem(position);
        ((TextView) row.findViewById(R.id.txtDate)).setText(notice.getDate());
        ((TextView) row.findViewById(R.id.txtSubject)).setText(notice.getSubject());
        ((TextView) row.findViewById(R.id.txtDescription)).setText(notice.getDescription());
        ImageView image = row.findViewById(R.id.imgNotice);
        // Clearing first keeps a reused row from showing the previous notice's picture while the
        // new one loads.
        image.setImageDrawable(null);
        image.setTag(notice.getImageUrl());
        // Max width and height of 0 decode the bitmap at full size. The error listener is null, so
        // a failed fetch leaves the image empty.
        MySingleton.getInstance(getContext()).addToRequestQueue(new ImageRequest(notice.getImageUrl(),
                bitmap -> {
                    if (notice.getImageUrl().equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
        return row;
    }
}
