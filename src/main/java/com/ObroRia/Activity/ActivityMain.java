package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.RMRowCommon;
import com.ObroRia.Utile.RMRowHead;
import com.ObroRia.Utile.ResideMenu;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Recycle")
public class ActivityMain extends ActivityBase implements ResideMenu.OnMenuListener {

    private ResideMenu resideMenu;
    private RMRowHead rmRowHead;

    private static final int REQUEST_CREATE_TOPIC = 1;
    private TitleView titleView;
    private View ignoredView;//代表从左拉出菜单栏后不响应点击事件的view

    private String leepFid="";

    private static final int USER_RMR_HEAD = 7;
    private DisplayImageOptions displayImageOptions;
    private boolean isExit=false;//判断是否双击退出
    private NewMessageBroadcastReceiver msgReceiver;//新消息广播接受者，onDestroy时注销
    private ArrayList<ImageButton> boardButtons=new ArrayList<ImageButton>();//存放底部四个按钮
    private ArrayList<FragmentBase> fragmentBases=new ArrayList<FragmentBase>();

    /** 配置当前项目活动类内部变量 */
    private FragmentBase currentFragment=null;
    private String[] fragmentName={"百里悉","发现","信息","好友"};
    private String[] menuUnLoginName={"登录","注册","大学","设置"};
    private String[] menuLoginName={"我的发帖","我的评论","修改资料","设置"};
    private int[] menuUnLoginImage={R.drawable.icon_menu_login,R.drawable.icon_menu_register,R.drawable.icon_menu_university,R.drawable.icon_menu_setting};
    private int[] menuLoginImage={R.drawable.icon_menu_post,R.drawable.icon_menu_reply,R.drawable.icon_menu_edit_profile,R.drawable.icon_menu_setting};
    private int[] boardIconUp={R.drawable.icon_home_u,R.drawable.icon_discover_u,R.drawable.icon_message_u,R.drawable.icon_friend_u};
    private int[] boardIconDown={R.drawable.icon_home_d,R.drawable.icon_discover_d,R.drawable.icon_message_d,R.drawable.icon_friend_d};

    @Override
    public int setContent() {
        return R.layout.activity_main;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        leepFid=getIntent().getStringExtra("leepFid");
        /*图像下载配置参数*/
        displayImageOptions=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .showImageOnLoading(R.drawable.icon_default_head)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100,3))
                .build();
        /*侧滑栏功能实现*/
        resideMenu=new ResideMenu(this);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(this);
        ignoredView = findViewById(R.id.fragment_main_view);
        resideMenu.setBackground(R.drawable.bg_menu);
        rmRowHead=new RMRowHead(this);
        rmRowHead.setId(USER_RMR_HEAD);
        rmRowHead.setOnClickListener(this);
        resideMenu.addMenuHead(rmRowHead);
        /*根据用户登录与否添加不同的侧滑栏项目*/
        if(Utile.entityUserInfo!=null){
            addMenuRowLogin();
            resideMenu.getRmRowHead().setName(Utile.entityUserInfo.getUserName());
            resideMenu.getRmRowHead().setLevel(Utile.entityUserInfo.getGroupTitle()+"  "+Utile.entityUserInfo.getCredits());
            ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images/"+Utile.entityUserInfo.getHeader(),resideMenu.getRmRowHead().getImageView_head(),displayImageOptions);
        }else{
            addMenuRowUnLogin();
            rmRowHead.setHead(R.drawable.icon_default_head_white);
        }
        /*加载页面主view*/
        /*标题*/
        titleView=new TitleView(this);
        titleView.setImageLeft(R.drawable.icon_more).setOnClickListener(this);
        /*FragmentPageView*/
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        boardButtons.add((ImageButton) findViewById(R.id.imagebutton_board_home));
        fragmentBases.add(new FragmentHome(fragmentManager));
        fragmentTransaction.add(R.id.fragment_main_view,fragmentBases.get(0));
        boardButtons.add((ImageButton) findViewById(R.id.imagebutton_board_discover));
        fragmentBases.add(new FragmentDiscover(fragmentManager));
        fragmentTransaction.add(R.id.fragment_main_view,fragmentBases.get(1));
        boardButtons.add((ImageButton) findViewById(R.id.imagebutton_board_message));
        fragmentBases.add(new FragmentMessageContianer(fragmentManager));
        fragmentTransaction.add(R.id.fragment_main_view,fragmentBases.get(2));
        boardButtons.add((ImageButton) findViewById(R.id.imagebutton_board_friend));
        fragmentBases.add(new FragmentFriend(fragmentManager));
        fragmentTransaction.add(R.id.fragment_main_view,fragmentBases.get(3));
        fragmentTransaction.commit();
        /*底部四个按钮，*/
        findViewById(R.id.imagebutton_board_create_topic).setOnClickListener(this);
        for(int j=0;j<boardButtons.size();j++){
            final int i=j;
            boardButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Utile.entityUserInfo==null&&i>1){
                        if(i>1){
                            Intent intent=new Intent(ActivityMain.this,ActivityLogin.class);
                            startActivityForResult(intent,0);
                        }
                    }else{
                        selectFragment(i);
                    }
                }
            });
        }

        if(leepFid!=null){
            FragmentHome fragmentHome=(FragmentHome)fragmentBases.get(0);
            fragmentHome.Leep(leepFid);
        }
        /*页面初始化设置默认页面为第一个fragment*/
        selectFragment(0);
        /*注册广播接受者*/
        if(EMChatManager.getInstance()!=null){
            msgReceiver = new NewMessageBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
            intentFilter.setPriority(3);
            registerReceiver(msgReceiver, intentFilter);
        }

        /*友情提示对话框*/
        SharedPreferences sharedPreferences=getSharedPreferences("ZhiJian", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean("isFirst", true)){
            final Dialog dialog=new Dialog(this, R.style.Dialog_Fullscreen);
            dialog.setContentView(R.layout.dialog);
            dialog.findViewById(R.id.ivNavigater_clickable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("isFirst", false);
        editor.commit();
    }
    /*根据id选择对应的fragment并显示*/
    private void selectFragment(int id){
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        for(int i=0;i<boardButtons.size();i++){
            if(id==i){
                FragmentBase fragment=fragmentBases.get(i);
                if(fragment.GestureMenu){
                    removeIgnoredView();
                }else{
                    addIgnoredView();
                }
                /*选中时刷新当前页面*/
                fragment.onRefresh();
                titleView.setTextMid(fragmentName[i]);
                boardButtons.get(i).setEnabled(false);
                boardButtons.get(i).setImageResource(boardIconDown[i]);
                fragmentTransaction.show(fragment);
                currentFragment=fragment;
            }else{
                boardButtons.get(i).setEnabled(true);
                boardButtons.get(i).setImageResource(boardIconUp[i]);
                fragmentTransaction.hide(fragmentBases.get(i));
            }
        }
        if(id==2){
            Button btn=(Button)findViewById(R.id.imageview_unread);
            inComingMessageCount=0;
            btn.setText(String.valueOf(inComingMessageCount));
            btn.setVisibility(View.GONE);
        }

        fragmentTransaction.commitAllowingStateLoss();
    }
    /*未登录情况加载侧滑栏*/
    private void addMenuRowUnLogin(){
        resideMenu.removeAllItem();
        for(int i=0;i<menuUnLoginName.length;i++){
            RMRowCommon item=new RMRowCommon(this, menuUnLoginImage[i], menuUnLoginName[i]);
            final int j=i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch(j){
                        case 0:
                            startActivityForResult(new Intent(ActivityMain.this,ActivityLogin.class),0);
                            break;
                        case 1:
                            startActivityForResult(new Intent(ActivityMain.this,ActivityRegister.class),0);
                            break;
                        case 2:
                            startActivityForResult(new Intent(ActivityMain.this,ActivityCollege.class),0);
                            break;
                        case 3:
                            startActivity(new Intent(ActivityMain.this, ActivitySetting.class));
                            break;
                    }
                }
            });
            resideMenu.addMenuItem(item);
        }
    }
    /*登录情况下加载侧滑栏*/
    private void addMenuRowLogin(){
        resideMenu.removeAllItem();
        for(int i=0;i<menuLoginName.length;i++){
            RMRowCommon item=new RMRowCommon(this, menuLoginImage[i], menuLoginName[i]);
            final int j=i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch(j+1){
                        case 0:
                            Intent intent1=new Intent(ActivityMain.this,ActivityCollege.class);
                            startActivityForResult(intent1,0);
                            break;
                        case 1:
                            Intent intent=new Intent(ActivityMain.this,ActivityPost.class);
                            intent.putExtra("uid", Utile.entityUserInfo.getUserId());
                            intent.putExtra("state", -1);
                            intent.putExtra("stateName", "我的发帖");
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent2=new Intent(ActivityMain.this,ActivityComment.class);
                            intent2.putExtra("stateName", "我的评论");
                            intent2.putExtra("uid", Utile.entityUserInfo.getUserId());
                            startActivity(intent2);
                            break;
                        case 3:
                            startActivityForResult(new Intent(ActivityMain.this,ActivityEditProfile.class),0);
                            break;
                        case 4:
                            startActivity(new Intent(ActivityMain.this,ActivitySetting.class));
                            break;
                    }
                }
            });
            resideMenu.addMenuItem(item);
        }
    }
    /*开始轮询消息队列*/
    private void initFriendRequestPolling(){
        if (ignoredView != null) {
            ignoredView.post(FriendRequestPollingRunnable);
        }
    }
    @Override
    protected void onResume() {
        //查询是否有好友请求
        initFriendRequestPolling();
        super.onResume();
    }
    @Override
    protected void onPause() {
        //停止轮询，onResume时重新开始
        ignoredView.removeCallbacks(FriendRequestPollingRunnable);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        if(msgReceiver!=null){
            unregisterReceiver(msgReceiver);
        }
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentHome fragmentHome=(FragmentHome) fragmentBases.get(0);
        switch(requestCode){
            case REQUEST_CREATE_TOPIC:
                switch (resultCode){
                    case RESULT_OK:
                        fragmentHome.refreshCurrentPage();
                        break;
                }
                break;
            case 999:{
                Button btn=(Button)findViewById(R.id.imageview_unread);
                inComingMessageCount=0;
                btn.setVisibility(View.INVISIBLE);
            }break;
            default:
                if(resultCode==1){
                    //登录
                        addMenuRowLogin();
                        resideMenu.getRmRowHead().setName(Utile.entityUserInfo.getUserName());
                        resideMenu.getRmRowHead().setLevel(Utile.entityUserInfo.getGroupTitle());
                    ImageLoader.getInstance().displayImage(Utile.server("203.0.113.10") + "/university/images/"+Utile.entityUserInfo.getHeader(),resideMenu.getRmRowHead().getImageView_head(),displayImageOptions);
                        fragmentHome.PageRefresh("");
                }else if(resultCode==2){
                    String fid=data.getStringExtra("fid");
                    fragmentHome.PageSelect(fid);
                    selectFragment(0);
                }else if(resultCode==3) {
                    String fid=data.getStringExtra("fid");
                    fragmentHome.PageRefresh(fid);
                    selectFragment(0);
                }else if(resultCode==4){
                    //注销
                    resideMenu.getRmRowHead().setName("");
                    resideMenu.getRmRowHead().setLevel("");
                    resideMenu.getRmRowHead().setHead(R.drawable.icon_default_head_white);
                    addMenuRowUnLogin();
                    selectFragment(0);
                    fragmentHome.PageRefresh("");
                }
                break;
        }
    }
    public void addIgnoredView() {
        resideMenu.addIgnoredView(ignoredView);
    }
    public void removeIgnoredView() {
        resideMenu.removeIgnoredView(ignoredView);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imagebutton_title_left:
                resideMenu.openMenu();
                break;
            case R.id.imagebutton_title_right:{
                if(Utile.entityUserInfo==null){
                    startActivityForResult(new Intent(ActivityMain.this,ActivityLogin.class),0);
                }else{
                    Intent intentJoinMeeting=new Intent(ActivityMain.this,ActivityMeeting.class);
                    startActivity(intentJoinMeeting);
                }
            }break;
            case R.id.imagebutton_board_create_topic:
                if(Utile.entityUserInfo==null){
                    startActivityForResult(new Intent(ActivityMain.this,ActivityLogin.class),0);
                }else{
                    startActivityForResult(new Intent(ActivityMain.this,ActivityCreateTopic.class),REQUEST_CREATE_TOPIC);
                }
                break;
            case USER_RMR_HEAD: {
                if(Utile.entityUserInfo!=null){
                    Intent intent=new Intent(ActivityMain.this,ActivityProfile.class);
                    intent.putExtra("state", 0);
                    intent.putExtra("stateName", "我的资料");
                    intent.putExtra("userInfo",Utile.entityUserInfo);
                    startActivityForResult(intent,0);
                }else{
                    startActivityForResult(new Intent(ActivityMain.this,ActivityLogin.class),0);
                }
            }break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK==keyCode){
            if(resideMenu.isOpened()){
                resideMenu.closeMenu();
            }else{
                if(!isExit){
                    isExit=true;
                    Toast.makeText(ActivityMain.this,"再次点击退出程序", Toast.LENGTH_SHORT).show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit=false;
                        }
                    }, 2000);
                }else{
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void openMenu() {
    }
    @Override
    public void closeMenu() {
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.onInterceptTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }
    //网络请求并处理的相关对象与变量
    class MessageQueue implements JApi.OnPostRequest<ArrayList<EntityMessage>>{
        @Override
        public void onOk(ArrayList<EntityMessage> messages) {
            if(messages.size()>0){
                Button btn=(Button)findViewById(R.id.imageview_unread);
                btn.setVisibility(View.VISIBLE);
                if(inComingMessageCount==0){
                    btn.setText(String.valueOf(++inComingMessageCount));
                }
            }
        }
        @Override
        public void onFail(String msg) {
        }
    }
    private int inComingMessageCount=0;
    private Runnable FriendRequestPollingRunnable=new Runnable() {
        @Override
        public void run() {
            if(Utile.entityUserInfo!=null){
                String uid=Utile.entityUserInfo.getUserId();
                if(uid!=null){
                    //查询消息队列
                    new JApi().MessageQueue(uid,new MessageQueue());
                }
                if(ignoredView!=null){
                    ignoredView.postDelayed(FriendRequestPollingRunnable,5000);
                }
            }
        }
    };
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Button btn=(Button)findViewById(R.id.imageview_unread);
            btn.setVisibility(View.VISIBLE);
            btn.setText(String.valueOf(++inComingMessageCount));
            if(currentFragment!=null){
                if(currentFragment instanceof FragmentMessageContianer)
                    currentFragment.onRefresh();
            }
            abortBroadcast();
        }
    }
}
