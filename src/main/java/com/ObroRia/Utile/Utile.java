/*
 * Holds app-wide static values and helpers: the chat server host and port, forum server URLs,
 * action-name strings for the server, and mutable fields that other code shares. The URL constants
 * are built once, when the class is loaded, through server(). The helpers are independent: two
 * turn a past timestamp into a relative-time label, one finds the external storage root, and MD5
 * returns an uppercase hex digest.
 */
package com.ObroRia.Utile;

import android.os.Environment;

import com.ObroRia.Entity.EntityUserInfo;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utile {

    // xmpp
    public static final String XMPP_URL = "203.0.113.10";
    /**
     * 5222 is the standard XMPP client port.
     */
    public static final int XMPP_PORT = 5222;
    //文件路径
    public static String FILE_PATCH = "/zhijian/";
    /**
     * This field and the three after it are public, mutable and shared by the whole process;
     * nothing in this class assigns them after their empty or null start.
     */
    public static String lat = "";
    public static String lot = "";
    public static EntityUserInfo entityUserInfo = null;
    public static String collage = "";
    public static final String APPNAME = "ZhiJian";
    public static final String SERIALIZE_NAME_CHAT = "serializeChat";
    /**
     * Base of every forum-server URL. The system property "zhijian.server" (host:port) points all
     * three of the code's hosts at another server; without it the code's own host is used.
     */
    public static String server(String host) {
        return "http://" + System.getProperty("zhijian.server", host);
    }

    // 服务器
    public static final String url = server("203.0.113.20") + "/university/Interface.php";
    /**
     * All three URLs are computed during static initialisation, so the system property must be set
     * before Utile is first used, and later changes have no effect; a property of "myhost:8080"
     * puts that host and port after the scheme in place of the code's own host.
     */
    public static final String urlImagePost = server("203.0.113.20") + "/university/images_c/";
    public static final String urlImageHead = server("203.0.113.20") + "/university/images/";

    // 服务器接口
    public static final String SERVER_API_VERSION = "versions_update";//版本号

    public static final String SERVER_API_ADD_FRIEND = "add_friend";        //	添加好友
    public static final String SERVER_API_DELETE_FRIEND = "del_friend";    //	删除好友
    public static final String SERVER_API_FRIEND_LIST = "friend_list";        //	好友列表

    public static final String SERVER_API_UPDATE_USER_INFO = "user_update";
    public static final String SERVER_API_POST_NUM = "post_num";
    public static final String SERVER_API_REGISTER = "user_register";        //	用户注册
    public static final String SERVER_API_LOGIN = "user_login";            //	用户登陆
    public static final String SERVER_API_UPDATE_LAT_LONG = "update_lat_long";    //	维护经纬度
    public static final String SERVER_API_LOGOUT = "user_quit";                //	用户退出
    public static final String SERVER_API_USER_INFO = "user_info";            //	获取用户信息
    public static final String SERVER_API_FEEDBACK = "user_feedback";        //	问题反馈
    public static final String SERVER_API_PUBLISH_POST = "publish_post";    //	发布帖子
    public static final String SERVER_API_NEARBY_PERSON = "nearby_person"; //获取周围的人
    public static final String SERVER_API_ALL_COLLEGE = "all_college_list";    //	获取学校列表
    public static final String SERVER_API_ALL_COLLEGE_ZONE = "all_areaZone_list";
    public static final String SERVER_API_MY_POST = "my_post";            //	获取我的帖子

    public static final String SERVER_API_ATTENTION_COLLEGE = "attention_college";            //	关注学校
    public static final String SERVER_API_ATTENTION_COLLEGE_LIST = "attention_college_list";    //	获取关注学校列表
    public static final String SERVER_API_CANCEL_COLLEGE = "cancel_college";            //	取消关注学校
    public static final String SERVER_API_ATTENTION_PERSON = "attention_person";        //	关注用户
    public static final String SERVER_API_ATTENTION_COLLEGE_PERSON = "attention_college_person";    //	获取关注学校贴 我 与关注的人的帖
    public static final String SERVER_API_COLLEGE_POST_LIST = "college_post_list";        //	学校帖子列表
    public static final String SERVER_API_COLLEGE_CLASS_POST = "college_class_post";    //	学校帖子分类

    public static final String SERVER_API_POST_DETAILS = "post_details";            //	帖子详情
    public static final String SERVER_API_POST_COMMENT_LIST = "post_comment_list";        //	帖子评论列表
    public static final String SERVER_API_POST_COMMENT_REPLY = "comment_reply_list";    //	评论回复列表
    public static final String SERVER_API_INSERT_COMMENT = "insert_comment";            //	提交评论信息
    public static final String SERVER_API_INSERT_REPLY = "insert_reply";                //	提交回复信息
    public static final String SERVER_API_REPLY_LIST = "reply_list";                    //	回复列表（我的回复）
    public static final String SERVER_API_MY_COMMENT_LIST = "my_comment_list";            //	我的列表（我的评论）
    public static final String SERVER_API_MESSAGE_QUEUE = "get_news_queue";
    public static final String SERVER_API_MESSAGE_CANCEL = "cancel_news";

    public static final String SERVER_API_TEN_HOT = "ten_hot";
    public static final String SERVER_API_VERIFY_ATTENTION_COLLEGE = "verify_attention_college";


    /**
     * Turns a time given as decimal seconds since the epoch into the largest nonzero unit: days,
     * else hours, else minutes, each truncated. A null or unparseable string is caught and yields
     * an empty string.
     */
    public static String getTime(String str) {
        String timeAgo = "";
        try {
            Long now = System.currentTimeMillis() / 1000;
            Long dbTime = Long.parseLong(str);
            // Example: a difference of 9000 s gives 0 days, 2 hours and 30 minutes, so the result
            // is "2小时前"; 90061 s gives "1天前"; under 60 s gives "0分钟前".
            Long num = now - dbTime;
            Long days = num / (60 * 60 * 24);
            // Each unit subtracts the larger ones already counted, so for a nonnegative difference
            // hours stays below 24 and minutes below 60.
            Long hours = (num - days * 60 * 60 * 24) / (60 * 60);
            Long minutes = (num - days * 60 * 60 * 24 - hours * 60 * 60) / (60);
            if (days > 0) {
                timeAgo = days + "天前";
            } else if (hours > 0) {
                timeAgo = hours + "小时前";
            } else {
                timeAgo = minutes + "分钟前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeAgo;
    }


    /**
     * Same as getTime, but takes epoch milliseconds, truncated to whole seconds before the
     * difference is taken.
     */
    public static String getTimeAsLong(long millis) {
        String timeAgo = "";
        try {
            Long now = System.currentTimeMillis() / 1000;
            Long dbTime = millis / 1000;
            Long num = now - dbTime;
            Long days = num / (60 * 60 * 24);
            Long hours = (num - days * 60 * 60 * 24) / (60 * 60);
            Long minutes = (num - days * 60 * 60 * 24 - hours * 60 * 60) / (60);
            if (days > 0) {
                timeAgo = days + "天前";
            } else if (hours > 0) {
                timeAgo = hours + "小时前";
            } else {
                timeAgo = minutes + "分钟前";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeAgo;
    }


    public static String FilePatchInitialize() {
        String root = "";
        // Only the state MEDIA_MOUNTED counts; a read-only mount or a missing card leaves the
        // result empty.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); //判断sd卡是否存在
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            root = sdDir.toString();
        }
        return root;
    }


    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII input gives the same
     * digest only where that charset matches. Returns 32 uppercase hex characters for the 16-byte
     * digest; the exception can only come from getInstance.
     */
    public final static String MD5(String s) throws NoSuchAlgorithmException {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte[] btInput = s.getBytes();
        // 获得MD5摘要算法的 MessageDigest 对象
        MessageDigest mdInst = MessageDigest.getInstance("MD5");
        // 使用指定的字节更新摘要
        mdInst.update(btInput);
        // 获得密文
        byte[] md = mdInst.digest();
        // 把密文转换成十六进制的字符串形式
        int j = md.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte byte0 = md[i];
            // byte0 is sign-extended to int, so the mask after >>> 4 is what isolates the high
            // nibble: byte 0xA3 (-93) becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA, masks to 0xA and
            // writes 'A', then the low nibble writes '3'.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }

}
