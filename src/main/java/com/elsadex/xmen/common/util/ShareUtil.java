/*
 * Opens ShareSDK's one-key share panel for one post, filling its link, title, text and optional
 * thumbnail from the fields given to the constructor. After a successful share, it reports a
 * forward with the user's location, then fetches the post's share info and, for types 2 and 3,
 * shows it in shareText. The field onShareName links the two callbacks. The customize callback
 * sets it when the WechatFavorite platform is picked. The completion callback reads and clears it,
 * so that share is not reported. Per-platform overrides change the title for WeChat Moments and
 * add the post link to the Weibo text.
 */
package com.elsadex.xmen.common.util;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elsadex.xmen.R;
import com.elsadex.xmen.common.entity.PostInfo;
import com.elsadex.xmen.model.XMenModel;

import java.util.HashMap;
import java.util.List;

public class ShareUtil {

    /**
     * Log tag used when the share callback reports an error.
     */
    String TAG = "ShareUtil";

    private Context context;
    private String userId = null;
    private int postId;
    private String content;
    private String imageId;
    private String userName = null;
    /**
     * 分享到微信收藏时不上报转发
     */
    private String onShareName = null;

    private List<PostInfo> list;

    private BaseAdapter adapter;
    private BaseAdapter adapterPerson;

    private int position;
    private String name;

    /**
     * Picks the title source (3 uses titles, any other value uses userName). Only types 2 and 3
     * update shareText after a share. Only type 2 changes the Moments title.
     */
    private int type;
    private String shareNumber;
    /**
     * After a reported share it is set to the forward label, then the returned share info, then a
     * trailing comma.
     */
    private TextView shareText;
    private String titles;

    /**
     * share reads context, postId, userId, content, imageId, userName, type and shareText from
     * these arguments, and also titles from setTitles.
     */
    public ShareUtil(Context context, int postId, String userId,
                     String content, String imageId, String userName, int position, List<PostInfo> list,
                     BaseAdapter adapter, BaseAdapter adaperPerson, String name, int type, TextView shareText) {
        this.context = context;
        this.userId = userId;
        this.postId = postId;
        this.content = content;
        this.imageId = imageId;
        this.userName = userName;
        this.list = list;
        this.adapter = adapter;
        this.adapterPerson = adaperPerson;
        this.name = name;
        this.type = type;
        this.shareText = shareText;
    }

    /**
     * Call this before share when type is 3, because that path uses titles as the panel title and
     * needs it non-null before it sets any text.
     */
    public void setTitles(String titles) {
        this.titles = titles;
    }

    public String getTitle(){
        return titles;
    }

    /**
     * Returns null when context is null. Otherwise it shows the panel and returns the shareNumber
     * field at once, while the reporting runs later in the callbacks.
     */
    public String share() {
        if (context == null) {
            return null;
        }
        // The post id and the location are captured here, when the panel opens, and are used later
        // by the completion callback.
        String postID = postId + "";
        String positions = new GetUserLocation(context).getPosition();
        OnekeyShare oks = new OnekeyShare();
        oks.setUrl("http://www.postsite.example/dsweb/postDetail?pid=" + postId);
        oks.setTitleUrl("http://www.postsite.example/dsweb/postDetail?pid=" + postId);

        /**
         * 判断分享标题
         */
        if (type == 3) {
            oks.setTitle(titles);
        } else {
            oks.setTitle(userName);
        }

        // content must be non-null here. Text of 25 or more characters keeps its first 24 and gets
        // "..." added, so a 30-character post becomes 27 characters. For type 3 the text is set
        // only when titles is non-null.
        if (content.length() < 25) {
            if (type == 3) {
                if (titles != null && titles.length() <= 10) {
                    oks.setText(content);
                } else if (titles != null && titles.length() > 10) {
                    oks.setText(content);
                }
            } else {
                oks.setText(content);
            }
        } else {
            String contents = content.substring(0, 24);
            if (type == 3) {
                if (titles != null && titles.length() <= 10) {
                    oks.setText(contents + "...");
                } else {
                    oks.setText(contents + "...");
                }
            } else {
                oks.setText(contents + "...");
            }
        }
        // The thumbnail is requested from the helper at 100 by 100. With no imageId the share
        // carries no image.
        if (imageId != null) {
            String path = ImageLoaderHelper.getImagePath(imageId, 100, 100);
            oks.setImageUrl(path);
        }
        /**
         * ShareSDK回调
         */
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                // Share errors are only logged, and nothing is reported.
                Log.e(TAG, "share" + t);
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> data) {
                // A non-null flag means WechatFavorite was chosen, so no forward is reported.
                // Clearing the flag lets the next share report normally.
                if (onShareName != null) {
                    onShareName = null;
                } else {
                    // The forward report and the share-info fetch run one after the other: the
                    // fetch starts only when the report succeeds. A failure at either step is
                    // shown as a toast.
                    XMenModel.getInstance().getRedirectMessageService().setRedireMessage(positions, postID + "", "" + userId, new CallbackListener() {
                        @Override
                        public void onError(String e) {
                            Toast.makeText(context, e, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCallback(Object o) {
                            XMenModel.getInstance().getShareService().getShareInfo(postID + "", userId, new CallbackListener() {
                                @Override
                                public void onError(String e) {
                                    Toast.makeText(context, e, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCallback(Object o) {
                                    // The result is cast to String and appended after the forward
                                    // label. Types other than 2 and 3 leave shareText untouched.
                                    String get = (String) o;
                                    switch (type) {
                                        case 2:
                                            String forwardCount = context.getResources().getString(R.string.forward);
                                            shareText.setText(forwardCount + get + ",");
                                            break;
                                        case 3:
                                            String forwardCounts = context.getResources().getString(R.string.forward);
                                            shareText.setText(forwardCounts + get + ",");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });

        /**
         * 去自定义不同平台的字段内容
         */
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // This runs each time a platform is picked, so the flag always reflects the latest
                // choice.
                if (platform.getName().equals("WechatFavorite")) {
                    onShareName = "WechatFavorite";
                } else {
                    onShareName = null;
                }
                // For type 2 on Moments, the title is replaced by content, cut with the same
                // 24-character-plus-"..." rule used for the text.
                if (platform.getName().equals(WechatMoments.NAME)
                        && type == 2) {
                    if (content != null && content.length() < 25) {
                        paramsToShare.setTitle(content);
                    } else if (content != null) {
                        String value = content.substring(0, 24) + "...";
                        paramsToShare.setTitle(value);
                    }
                }

                // Both Weibo platforms get the full, uncut content followed by the post link as
                // their text.
                if (platform.getName().equals(SinaWeibo.NAME)
                        || platform.getName()
                        .equals(TencentWeibo.NAME)) {

                    paramsToShare
                            .setText(content + "  http://www.postsite.example/dsweb/postDetail?pid=" + postId);
                }

            }

        });
        // Shows the panel; the callbacks above fire later, when the user picks a platform and the
        // share finishes.
        oks.show(context);

        return shareNumber;
    }

    /**
     * 进行ShareSDK分享后PlatformActionListener事件的监听
     */
    private final class OnPlatformAction implements PlatformActionListener {
        @Override
        public void onComplete(Platform arg0, int arg1,
                               HashMap<String, Object> arg2) {
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
        }

    }
}
