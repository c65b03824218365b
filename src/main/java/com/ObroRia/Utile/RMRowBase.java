/*
 * LinearLayout base for menu rows; subclasses override initView and call it from their own
 * constructors.
 */
package com.ObroRia.Utile;

import android.content.Context;
import android.widget.LinearLayout;

public class RMRowBase extends LinearLayout {

    public RMRowBase(Context context) {
        super(context);
    }

    /**
     * 初始化视图内部组件
     *
     * @param context 上下文对象
     **/
    public void initView(final Context context) {
    }
}
