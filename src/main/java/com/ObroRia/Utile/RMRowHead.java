/*
 * A header row for the menu with an avatar image, a name and a level text; the constructor
 * inflates its layout into itself and each setter fills one view.
 */
package com.ObroRia.Utile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObroRia.Activity.R;

public class RMRowHead extends RMRowBase {

    private TextView textView_name;
    private TextView textView_level;
    private ImageView imageView_head;

    public RMRowHead(Context context) {
        super(context);
        // The base constructor does not call initView, so it runs here to assign the three view
        // fields before any setter can be used.
        initView(context);
    }

    /**
     * 初始化视图内部组件
     *
     * @param context
     */
    @Override
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.menu_reside_item_head, this);
        imageView_head = (ImageView) view.findViewById(R.id.imageview_menu_row_head);
        textView_level = (TextView) view.findViewById(R.id.textview_menu_row_level);
        textView_name = (TextView) view.findViewById(R.id.textview_menu_row_name);
    }

    /**
     * Exposes the avatar view so callers can load an image into it directly instead of through a
     * resource id.
     */
    public ImageView getImageView_head() {
        return imageView_head;
    }

    public void setHead(int headId) {
        imageView_head.setImageResource(headId);
    }

    public void setName(String name) {
        textView_name.setText(name);
    }

    public void setLevel(String level) {
        textView_level.setText(level);
    }
}
