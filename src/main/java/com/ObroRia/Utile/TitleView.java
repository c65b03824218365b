/*
 * Controls a title bar that is already part of an activity's layout, with left, middle and right
 * slots. The constructor looks up the six views by id once, so it must be built after the
 * activity's content view is set. Each setter fills one view, makes it visible and returns it so
 * the caller can attach a listener; nothing here hides a view again.
 */
package com.ObroRia.Utile;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObroRia.Activity.R;

public class TitleView {

    private Resources resources;
    private ImageButton imageButton_left;
    private ImageButton imageButton_right;
    private ImageView imageView_mid;
    private TextView textView_mid;
    private TextView textView_left;
    private TextView textView_right;

    public TitleView(Activity activity) {
        // Kept so the image setters can load drawables by resource id.
        resources = activity.getResources();
        imageView_mid = (ImageView) activity.findViewById(R.id.imageview_title_mid);
        textView_mid = (TextView) activity.findViewById(R.id.textview_title_mid);
        textView_left = (TextView) activity.findViewById(R.id.textview_title_left);
        textView_right = (TextView) activity.findViewById(R.id.textview_title_right);
        imageButton_left = (ImageButton) activity.findViewById(R.id.imagebutton_title_left);
        imageButton_right = (ImageButton) activity.findViewById(R.id.imagebutton_title_right);
    }

    public ImageButton setImageLeft(int imageId) {
        imageButton_left.setImageDrawable(resources.getDrawable(imageId));
        imageButton_left.setVisibility(View.VISIBLE);
        return imageButton_left;
    }

    public ImageButton setImageRight(int imageId) {
        imageButton_right.setImageDrawable(resources.getDrawable(imageId));
        imageButton_right.setVisibility(View.VISIBLE);
        return imageButton_right;
    }

    public TextView setTextMid(String msg) {
        textView_mid.setVisibility(View.VISIBLE);
        textView_mid.setText(msg);
        return textView_mid;
    }

    /**
     * Same as setTextMid, but also makes the middle image visible.
     */
    public TextView setTextMidWithArrow(String msg) {
        imageView_mid.setVisibility(View.VISIBLE);
        textView_mid.setVisibility(View.VISIBLE);
        textView_mid.setText(msg);
        return textView_mid;
    }

    public TextView setTextLeft(String msg) {
        textView_left.setVisibility(View.VISIBLE);
        textView_left.setText(msg);
        return textView_left;
    }

    public TextView setTextRight(String msg) {
        textView_right.setVisibility(View.VISIBLE);
        textView_right.setText(msg);
        return textView_right;
    }
}
