/*
 * A menu row showing an icon and a title: the constructor inflates the row layout into itself,
 * then applies the given image resource and text, which setIcon and setTitle can replace.
 */
package com.ObroRia.Utile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObroRia.Activity.R;

public class RMRowCommon extends RMRowBase {

    private ImageView iv_icon;
    private TextView tv_title;

    public RMRowCommon(Context context, int iconId, String title) {
        super(context);
        // Must precede the next two lines, since initView is what assigns both view fields.
        initView(context);
        iv_icon.setImageResource(iconId);
        tv_title.setText(title);
    }

    /**
     * 初始化视图内部组件
     *
     * @param context
     */
    @Override
    public void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this row and returns the row
        // itself.
        View view = inflater.inflate(R.layout.menu_reside_item, this);
        iv_icon = (ImageView) view.findViewById(R.id.imageview_menu_row_icon);
        tv_title = (TextView) view.findViewById(R.id.imageview_menu_row_title);
    }

    public void setIcon(int iconId) {
        iv_icon.setImageResource(iconId);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }
}
