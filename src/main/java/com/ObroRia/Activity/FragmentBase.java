/*
 * Base for fragments. onCreate inflates the layout id returned by setContent into contentView,
 * creates a BBSServer and then calls initView, and onCreateView hands back that same view.
 * initView runs before onCreateView, so subclasses must find their child views through contentView
 * rather than through getView.
 */
package com.ObroRia.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ObroRia.Server.BBSServer;

public class FragmentBase extends Fragment implements View.OnClickListener {
    protected static final String KEY_SAVED_BUNDLE = "KEY_SAVED_BUNDLE";
    public boolean GestureMenu = true;
    /**
     * Static, so all FragmentBase instances share one server object, and each onCreate replaces it
     * with a new BBSServer.
     */
    public static BBSServer bbsServer;
    public View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LinearLayout.inflate(getActivity(), setContent(), null);
        bbsServer = new BBSServer();
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return contentView;
    }

    public int setContent() {
        return 0;
    }

    public void initView() {

    }

    public void onRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
    }

}
