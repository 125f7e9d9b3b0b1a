/*
 * Shows the detail screen for one food post, picked by the tweet_id query parameter of the
 * launching URI. On first resume it fills the title, picture and author from ObjectCacheConstant
 * if a cached TinyFood exists, then requests the full detail; successHandler draws the rest and
 * skips anything already drawn. Every tap goes through one onClick(View) switch that opens other
 * screens, shares, comments or toggles the like, and WeChat choices return through
 * onClick(DialogInterface). Child screens report back in onActivityResult, which reloads comments
 * or repeats a click after login or authorisation.
 */
package com.lorvenia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.BaseDiscountDialogActivity;
import com.lorvenia.activity.base.ObjectCacheConstant;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.enums.IMAGESIZE;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Comment;
import com.lorvenia.pojo.Discount;
import com.lorvenia.pojo.FoodDetailData;
import com.lorvenia.pojo.LikeState;
import com.lorvenia.pojo.TinyFood;
import com.lorvenia.ui.module.FoodDetailCommentTableRow;
import com.lorvenia.ui.module.FoodDetailHowTableRow;
import com.lorvenia.ui.module.FoodDetailLikeUserTableRow;
import com.lorvenia.ui.module.FoodDetailSightTableRow;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.ui.module.MSXSoundPlayAsync;
import com.lorvenia.ui.module.dialog.ShareToFriendsDialog;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.JSONUtil;
import com.lorvenia.util.MSX;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片详情
 * 
 */
public class FoodDetailActivity extends BaseDiscountDialogActivity implements View.OnClickListener,
        android.content.DialogInterface.OnClickListener {

    /**
     * Used as the prefix of every analytics event name, and as the activity_type value in the
     * CommonSend URIs.
     */
    public static final String TAG = FoodDetailActivity.class.getSimpleName();

    /**
     * Holds the current post. onResume creates an empty one that carries only the tweet id; the
     * detail response then replaces it with the parsed result. onDestroy sets it back to null.
     */
    private FoodDetailData obj;

    /**
     * 顶部标题栏
     */
    private HeaderBar header;

    /**
     * Stays null until successHandler builds it from my_status. changeFav checks for null because
     * a like can be tapped before that.
     */
    private LikeState likestate;

    /**
     * Both views always show the same checked state: favFood and its callbacks toggle them
     * together. Only topWant shows the like count.
     */
    private CheckedTextView topWant, bottomWant;

    /**
     * Kept so onActivityResult can replay a Weibo share click once Sina authorisation returns.
     */
    private View shareToSina;

    /**
     * Shows the WeChat session or timeline choice. Its clicks come back to
     * onClick(DialogInterface), because this activity is passed in as the listener.
     */
    private ShareToFriendsDialog openShareDialog;

    /**
     * Set by refreshAvatar, so successHandler does not redraw an avatar already filled from the
     * cache.
     */
    private boolean isAvatarRefresh;

    /**
     * Set by refreshFoodBaseInfo, so successHandler does not reload a picture already filled from
     * the cache.
     */
    private boolean isFoodBaseRefresh;

    /**
     * Created lazily on the first tap of a sound comment and reused for later taps; onDestroy
     * releases it.
     */
    private MSXSoundPlayAsync soundPlayAsync;

    /**
     * Holds the row builder of the latest comment list; refreshComments replaces it on each
     * refresh.
     */
    private FoodDetailCommentTableRow ctb;

    /**
     * Assigned in onResume before the cache lookup that prefills the screen.
     */
    private ObjectCacheConstant cacheConstant;

    private static final String INTENT_TWEET_ID = "tweet_id";

    public static final String INTENT_URI_TWEET_ID = "lorvenia://PictureDetail?"
            + INTENT_TWEET_ID + "=%s";

    /**
     * Handles the WeChat share dialog. The index matches the order of the array built for
     * food_detail_bottom_wx: 0 is the friend session, 1 is the timeline. Any other index is
     * ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the switch, so it also closes for an unhandled index.
        dialog.dismiss();
        // 选面:微信分享图片参数
        String wxUrl;
        String wxTitle;
        String wxText;
        String wxImgUrl;
        switch (which) {
            // Both cases send the same link, title (food name), text (post comment) and thumbnail;
            // they differ only in the share call and the event name.
            case 0:
                // 微信好友
                wxUrl = String.format("http://lorvenia.com/placenew/weixin/food?tweet_id=%s",
                        obj.getTweet_id());
                wxTitle = obj.getFood_name();
                wxText = obj.getComment();
                // The picture URL is turned into the WeChat thumbnail size before sharing.
                wxImgUrl = IMAGESIZE.WEIXIN_THUMB_PIC.getSpecialSize(obj.getPicture_url());
                shareToWXSession(wxUrl, wxTitle, wxText, wxImgUrl);
                MobclickAgent.onEvent(FoodDetailActivity.this, TAG + "_share_weixin");
                break;
            case 1:
                wxUrl = String.format("http://lorvenia.com/placenew/weixin/food?tweet_id=%s",
                        obj.getTweet_id());
                wxTitle = obj.getFood_name();
                wxText = obj.getComment();
                wxImgUrl = IMAGESIZE.WEIXIN_THUMB_PIC.getSpecialSize(obj.getPicture_url());
                shareToWXTimeline(wxUrl, wxTitle, wxText, wxImgUrl);
                MobclickAgent.onEvent(FoodDetailActivity.this, TAG + "_share_weixin_timeline");
        }

    }

    /**
     * One dispatcher for every clickable view on the screen, including the rows built by the table
     * row helpers, which get this activity as their listener. Several cases read their target from
     * the view's tag.
     */
    @Override
    public void onClick(View v) {
        // 店家信息、分享微博、图片
        if (obj.getPicture_id() == 0)
            return;
        // Login state and share authorisations are read from this profile by the QQ, Weibo and
        // comment branches.
        ProfileConstant profile = ProfileConstant.getInstance(this);
        Intent intent = null;
        switch (v.getId()) {
            // Tel and address rows are not wired up in this class, so they are expected to come
            // from the "how" table built in refreshHow.
            case R.id.food_detail_tel_row:
                // Only the first number is dialled when several are joined by semicolons; for
                // example "1234;5678" dials 1234.
                String tel = obj.getPhone().split(";")[0];
                if (!TextUtils.isEmpty(tel)) {
                    // Devices without a dialer throw ActivityNotFoundException, which is turned
                    // into a toast instead of a crash.
                    try {
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + tel));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "没有拨打电话的设备", Toast.LENGTH_LONG).show();
                    }
                }
                // The event is logged even when the phone string is empty and nothing is dialled.
                MobclickAgent.onEvent(getApplicationContext(), TAG + "_phone");
                break;
            case R.id.food_detail_address_row:
            	// 店家
                intent = new Intent(this, PlaceDetailActivity.class);
                intent.setData(Uri.parse(String.format("lorvenia://PlaceDetail?place_id=%s",
                        obj.getPlace_id())));
                // An R.integer resource id is used as the request code here and in the other
                // startActivityForResult calls. onActivityResult has no case for result_go_index,
                // so these results are ignored.
                startActivityForResult(intent, R.integer.result_go_index);
                MobclickAgent.onEvent(getApplicationContext(), TAG + "_address");
                break;
            case R.id.food_detail_userimg:
                intent = new Intent(this, ProfileInfoActivity.class);
                intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s",
                        obj.getUser_id())));
                startActivityForResult(intent, R.integer.result_go_index);
                break;
            case R.id.food_detail_bottom_wx:
                // 微信分享 选面
                String[] wx_dialog = { getString(R.string.weixin_session_share),
                        getString(R.string.weixin_timeline_share) };
                // The two strings become items 0 and 1, which onClick(DialogInterface) maps to
                // session and timeline.
                openShareDialog.showDialog(wx_dialog);
                break;
            case R.id.food_detail_bottom_qq:
                MobclickAgent.onEvent(this, TAG + "_share_qq");
                // A QQ share first needs a login, and then a QQ authorisation. After
                // authorisation, onActivityResult clicks this button again so the share carries
                // on.
                if (!profile.isLogin()) {
                    CommonUtil.startLoginActivity(this);
                    return;
                }
                if (profile.isQQAuth()) {
                    intent = new Intent(this, CommonSendActivity.class);
                    intent.setData(Uri.parse(String.format(
                            "lorvenia://CommonSend?send_type=%s&activity_type=%s",
                            "qq", TAG)));
                    // The extra array holds the share title, as "<place>的<food>", and the picture
                    // id as a string. The tweet id goes in a separate extra.
                    String extra[] = new String[] {
                            String.format("%s的%s", obj.getPlace_name(), obj.getFood_name()),
                            String.valueOf(obj.getPicture_id()) };
                    intent.putExtra("extra", extra);// 参数带额外数据
                    intent.putExtra("extra_tweet_id", obj.getTweet_id());
                    startActivityForResult(intent, R.integer.result_qq_share);
                } else {
                    CommonUtil.authForShare(FoodDetailActivity.this, "qq",
                            R.integer.result_qq_auth);
                }
                break;
            // No break follows on purpose: the discount row logs its own event and then runs the
            // same Weibo share flow as the bottom Weibo button.
            case R.id.food_detail_discount_row:
                // 优惠信息，之后继续执行微博分享
                MobclickAgent.onEvent(this, TAG + "_discount");
            case R.id.food_detail_bottom_weibo:
                MobclickAgent.onEvent(this, TAG + "_share_weibo");
                // Same login then authorisation order as QQ. A successful share may return a
                // Discount that onActivityResult shows in a dialog.
                if (!profile.isLogin()) {
                    CommonUtil.startLoginActivity(this);
                } else if (profile.isSinaAuth()) {
                    intent = new Intent(this, CommonSendActivity.class);
                    intent.setData(Uri.parse(String.format(
                            "lorvenia://CommonSend?send_type=%s&activity_type=%s",
                            "sina", TAG)));
                    String extra[] = new String[] {
                            String.format("%s的%s", obj.getPlace_name(), obj.getFood_name()),
                            String.valueOf(obj.getPicture_id()) };
                    intent.putExtra("extra", extra);// 参数带额外数据
                    intent.putExtra("extra_tweet_id", obj.getTweet_id());
                    startActivityForResult(intent, R.integer.result_sina_share);
                } else {
                    CommonUtil.authForShare(FoodDetailActivity.this, "sina",
                            R.integer.result_sina_auth);
                }
                break;
            // The top and bottom like buttons share one handler, so both flip together.
            case R.id.food_detail_want:
            case R.id.food_detail_bottom_fav:
                favFood();
                MobclickAgent.onEvent(this, TAG + "_fav");
                break;
            case R.id.food_detail_comment_username:
            case R.id.food_detail_comment_img_url:
                // The comment's user id is stored in the view's tag by the comment row builder;
                // String.valueOf turns it into the uid parameter.
                String _user_id = String.valueOf(v.getTag());
                intent = new Intent(this, ProfileInfoActivity.class);
                intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s",
                        _user_id)));
                startActivityForResult(intent, R.integer.result_go_index);
                MobclickAgent.onEvent(getApplicationContext(), TAG + "_comment_avatar");
                break;
            case R.id.food_detail_add_comment_row:
            case R.id.food_detail_bottom_comment:
            case R.id.food_detail_comment_reply:
                if (!profile.isLogin()) {
                    CommonUtil.startLoginActivity(this);
                } else {
                    // The reply button carries the Comment being answered in its tag. The
                    // add-comment row and the bottom button carry none, so a new Comment named
                    // after the post's author is made. Either way the current tweet id is set
                    // before it is sent.
                    Comment comment = (Comment) v.getTag();
                    if (comment == null) {
                        comment = new Comment();
                        comment.setUser_name(obj.getUser_name());
                    }
                    comment.setTweet_id(obj.getTweet_id());
                    intent = new Intent(this, CommonSendActivity.class);
                    intent.setData(Uri.parse(String.format(
                            "lorvenia://CommonSend?send_type=%s&activity_type=%s",
                            "comment", TAG)));
                    intent.putExtra("extra", comment);// 参数带额外数据
                    startActivityForResult(intent, R.integer.result_add_comment);
                }
                MobclickAgent.onEvent(this, TAG + "_comment");
                break;
            case R.id.food_detail_like_userlist:
                // Opens the list of users who liked this food, filtered by both food id and place
                // id, with a title formatted from the food name.
                intent = new Intent(this, FollowFansActivity.class);
                intent.setData(Uri.parse(String.format(
                        "lorvenia://FollowFans?type=%s&food_id=%s&place_id=%s",
                        "food_like", obj.getFood_id(),
                        obj.getPlace_id())));
                intent.putExtra("header_title",
                        String.format(getString(R.string.tweet_like_users_title), obj.getFood_name()));
                startActivityForResult(intent, R.integer.result_go_index);
                MobclickAgent.onEvent(this, TAG + "_like_users");
                break;
            case R.id.sound_comment_layout:
                // The tag holds the sound URL; the player is also given the view.
                String url = String.valueOf(v.getTag());
                if (soundPlayAsync == null) {
                    soundPlayAsync = new MSXSoundPlayAsync(this);
                }
                soundPlayAsync.play(url, v);
                MobclickAgent.onEvent(getApplicationContext(), TAG + "_play_sound");
                break;
            // A tap on the picture before any picture URL is known does nothing.
            case R.id.food_detail_photo:
                if (TextUtils.isEmpty(obj.getPicture_url())) {
                    break;
                }
                intent = new Intent(this, FoodAllScreenActivity.class);
                String imgUrl = IMAGESIZE.FOOD_ALL_SCREEN.getSpecialSize(obj.getPicture_url());
                intent.setData(Uri
                        .parse(String.format("lorvenia://FoodAllScreen?image_url=%s", imgUrl)));
                startActivity(intent);
                // Fade animations are applied right after the launch, so the full-screen picture
                // fades in.
                CommonUtil.switchActivityByAnim(this, R.anim.fade_in, R.anim.fade_out);
                MobclickAgent.onEvent(this, TAG + "_foodimage");
                break;
            case R.id.food_detail_sight_userimg:
            case R.id.food_detail_sight_username:
                // 更多评论页面头像跳转
                String _user_id_sight = String.valueOf(v.getTag());
                intent = new Intent(this, ProfileInfoActivity.class);
                intent.setData(Uri.parse(String.format("lorvenia://ProfileInfo?uid=%s",
                        _user_id_sight)));
                startActivityForResult(intent, R.integer.result_go_index);
                MobclickAgent.onEvent(getApplicationContext(), TAG + "_comment_avatar");
                break;
            case R.id.food_detail_sight_foodimg:
            	// The tapped sighting's Comment is in the tag. Its TinyFood is cached under its
            	// tweet id so the new detail screen can prefill from the cache in onResume before
            	// its own request returns.
            	Comment foodTag = (Comment)v.getTag();

                ObjectCacheConstant.getInstance().putFoodCacheByTweetId(foodTag.getTinyFood(),
                        foodTag.getTweet_id());
            	
                intent = new Intent(this, FoodDetailActivity.class);
                intent.setData(Uri.parse(String.format(INTENT_URI_TWEET_ID, foodTag.getTweet_id())));
                startActivityForResult(intent, R.integer.result_go_index);
            	break;
            default:
                break;
        }
    }

    /**
     * Only wires views and the share dialog. Loading waits for onResume, once obj is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_detail_new);

        // The header gets the standard back action on the left and a back-home action on the
        // right; it later shows the title and the loading state.
        header = new HeaderBar(FoodDetailActivity.this);
        header.setCommonLeft();
        header.setBackHomeRight();

        topWant = (CheckedTextView) findViewById(R.id.food_detail_want);
        topWant.setOnClickListener(this);

        openShareDialog = new ShareToFriendsDialog(FoodDetailActivity.this,
                FoodDetailActivity.this);

        // Bottom buttons are wired here, so shareToSina and bottomWant are set before any result
        // callback can click them.
        initBottom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // The load runs only while obj is null, that is on the first resume after creation. Later
        // resumes, for example returning from a child screen, keep the loaded detail.
        if (null == obj) {
        	obj = new FoodDetailData();
            cacheConstant = ObjectCacheConstant.getInstance();
        	
            Uri uri = getIntent().getData();
            if (uri != null) {
                String tweet_id = uri.getQueryParameter(INTENT_TWEET_ID);
                // A URI without a usable tweet_id leaves the screen empty, with no request made.
                // Only a missing URI calls cancelAvtivity.
                if (!TextUtils.isEmpty(tweet_id)) {
                    long tweet_id_long = Long.valueOf(tweet_id.trim());
                    // 先从缓存读取
                    if (cacheConstant.loadPicByTweetId(tweet_id_long) != null) {
                        TinyFood foodCache = cacheConstant.loadPicByTweetId(tweet_id_long);
                        refreshPre(foodCache);
                    }
                    // The tweet id must be set on the placeholder obj before refreshByTweet,
                    // because getTweetInfoRequestUrl reads it from there.
                    obj.setTweet_id(tweet_id_long);
                    refreshByTweet();
                }
            } else {
            	cancelAvtivity();
            }
        }
    }

    /**
     * Releases the sound player and clears the comment and like-user tables. obj and likestate are
     * nulled after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // 销毁音乐类
        if (soundPlayAsync != null) {
            soundPlayAsync.destory();
        }

        TableLayout comments = (TableLayout) findViewById(R.id.food_detail_comments);
        comments.removeAllViews();

        TableLayout likeUsers = (TableLayout) findViewById(R.id.food_detail_like_userlist);
        likeUsers.removeAllViews();

        obj = null;
        likestate = null;
    }

    /**
     * Volume keys are handled here and always consumed (returns true): they adjust the music
     * stream with the system volume UI shown. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        AudioManager mAudioManager;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 退出Intent回调处理
     * 
     * @param requestCode
     *            请求码
     * @param resultCode
     *            返回码
     * @param data
     *            返回数据
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case R.integer.result_add_comment:
                    // 添加评论后，回调重新刷新评论列表
                    requestAndRefreshComments();
                    break;
                case R.integer.result_sina_share:
                    // 从发送微博界面返回刷新评论列表
                    requestAndRefreshComments();

                    // After a Weibo share the result may carry a Discount. The discount dialog is
                    // shown only when one is present with a place name.
                    if (data != null) {
                        Discount d = (Discount) data.getSerializableExtra("discount");
                        if (d != null && d.getPlace_name() != null) {
                            Bundle args = new Bundle();
                            args.putSerializable("discount", d);
                            UIUtil.showMSXDialog(this, R.id.discount_dialog, args);
                        }
                    }

                    break;
                case R.integer.result_qq_share:
                    // 从QQ分享界面返回刷新评论列表
                    requestAndRefreshComments();
                    break;
                // After authorisation, clicking the Weibo button again restarts the share flow,
                // which now passes the authorisation check.
                case R.integer.result_sina_auth:
                    // 授权回调重新点击微博分享按钮
                    if (shareToSina != null) {
                        shareToSina.performClick();
                    }
                    break;
                case R.integer.result_qq_auth:
                    // 授权回调重新点击QQ分享按钮
                    View qqshare = findViewById(R.id.food_detail_bottom_qq);
                    if (qqshare != null) {
                        qqshare.performClick();
                    }
                    break;
                // Set up by favFood when the user was not logged in: after login, clicking the
                // bottom like button runs favFood again.
                case R.integer.result_like_picture:
                    // 登陆回调直接喜欢图片
                    if (bottomWant != null) {
                        bottomWant.performClick();
                    }
                    break;
            }
        }

    }

    /**
     * 底部栏初始化
     */
    private void initBottom() {
        // Must run in onCreate before any result callback, because onActivityResult replays clicks
        // on shareToSina and bottomWant.
        shareToSina = findViewById(R.id.food_detail_bottom_weibo);
        shareToSina.setOnClickListener(this);

        bottomWant = (CheckedTextView) findViewById(R.id.food_detail_bottom_fav);
        bottomWant.setOnClickListener(this);
        findViewById(R.id.food_detail_bottom_comment).setOnClickListener(this);
        findViewById(R.id.food_detail_bottom_wx).setOnClickListener(this);
        findViewById(R.id.food_detail_bottom_qq).setOnClickListener(this);
    }

    /**
     * Both branches pass the id to BaseDiscountDialogActivity. The discount dialog case is listed
     * only to show that the base class builds it.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog dialog;
        switch (id) {
            case R.id.discount_dialog:
                dialog = super.onCreateDialog(R.id.discount_dialog, bundle);
                break;
            default:
                dialog = super.onCreateDialog(id, bundle);
        }
        return dialog;
    }

    /**
     * 显示加载层
     */
    private void showLoading() {
        header.showLoading();
    }

    /**
     * 隐藏加载层
     */
    private void dismissLoading() {
        header.dismissLoading();
    }

    /**
     * 初始化喜欢图片状态
     */
    private void initLikeStatus() {
        // 顶部是否喜欢图片
        topWant.setChecked(likestate.getWant_it() > 0);
        topWant.setText(String.valueOf(obj.getWant_it_total()));

        // 底部是否喜欢图片
        bottomWant.setChecked(likestate.getWant_it() > 0);
    }

    /**
     * 预处理响应
     */
    private void refreshPre(TinyFood foodCache) {
        // 预刷新顶部图片名，顶部头像信息
        refreshFoodBaseInfo(foodCache.getFood_name(), foodCache.getPicture_url());
        if (foodCache.getUser_id() > 0L)
            refreshAvatar(foodCache.getUser_image(), foodCache.getUser_name(),
                    foodCache.getUser_id());
    }

    /**
     * 图片基础信息、图片名、图片初始化
     * 
     * @param foodName
     *            图片名称
     * @param picurl
     *            图片链接
     */
    private void refreshFoodBaseInfo(String foodName, String picurl) {
        // 图片名称
        header.setTitle(foodName, true);
        // 图片初始化
        ImageView mFoodImageView = (ImageView) findViewById(R.id.food_detail_photo);
        // The picture is forced square, as wide as the screen less four times dipTopx(10f). For
        // example, a 720 px wide screen where that call returns 20 gives 640 px.
        LinearLayout.LayoutParams imgparams = (LinearLayout.LayoutParams) mFoodImageView
                .getLayoutParams();
        int image_size = DimensionUtil.getScreenWidth(this) - DimensionUtil.dipTopx(10f, this) * 4;
        MSX.print(TAG, "food-size: " + image_size + " px");
        imgparams.width = image_size;
        imgparams.height = image_size;
        String foodImgUrl = IMAGESIZE.FOODDETAIL_TOP_PIC_NORMAL.getSpecialSize(picurl);
        // From 560 px up, the big variant of the picture URL is loaded instead of the normal one,
        // so the 640 px case above uses FOODDETAIL_TOP_PIC_BIG.
        if (image_size >= 560) {
            foodImgUrl = IMAGESIZE.FOODDETAIL_TOP_PIC_BIG.getSpecialSize(picurl);
        }
        mImageLoader.load(foodImgUrl, mFoodImageView, image_size);
        mFoodImageView.setOnClickListener(this);
        isFoodBaseRefresh = true;
    }

    /**
     * MUser基础信息、MUser头像初始化
     * 
     * @param avatar
     *            头像URL
     * @param userName
     *            用户名
     * @param userId
     *            用户ID
     */
    private void refreshAvatar(String avatar, String userName, long userId) {
        // 用户名
        TextView usernameTV = (TextView) findViewById(R.id.food_detail_username);
        usernameTV.setText(userName);
        // 用户头像
        ImageView userImg = (ImageView) findViewById(R.id.food_detail_userimg);
        // An empty avatar URL shows the bundled default avatar, and no load is made.
        if (TextUtils.isEmpty(avatar)) {
            userImg.setImageResource(R.drawable.default_avatar);
        } else {
            String userImgUrl = IMAGESIZE.FOODDETAIL_TOP_USER_PIC.getSpecialSize(avatar);
            mImageLoader.load(userImgUrl, userImg, userImg.getLayoutParams().width);
        }
        // The avatar opens the profile screen only for another user; viewing one's own post leaves
        // it without a listener.
        if (!ProfileConstant.getInstance(this).isUself(userId)) {
            userImg.setOnClickListener(this);
        }
        isAvatarRefresh = true;
    }

    /**
     * 网络请求回调成功处理函数
     * 
     * @param result
     *            返回结果
     */
    private void successHandler(JSONObject result) {
        // 图片名、用户、店名，无预缓存则刷新
        if (TextUtils.isEmpty(header.getTitle())) {
            header.setTitle(obj.getFood_name(), true);
        }
        if (!isAvatarRefresh) {
            refreshAvatar(obj.getUser_image(), obj.getUser_name(), obj.getUser_id());
        }
        if (!isFoodBaseRefresh) {
            refreshFoodBaseInfo(obj.getFood_name(), obj.getPicture_url());
        }
        // 刷新怎么样
        refreshHow();
        // 图片描述
        TextView foodDescTV = (TextView) findViewById(R.id.food_detail_fooddesc);
        // The description is set only while the text view is empty, so text already there is not
        // overwritten.
        if (TextUtils.isEmpty(foodDescTV.getText())) {
            foodDescTV.setText(obj.getFoodDescription());
        }
        // 用户等级
        ImageView levelbg = (ImageView) findViewById(R.id.food_detail_userlevelbg);
        mImageLoader.loadStaticResource(UIUtil.getLevelbgUrl(obj.getLevel_id()), levelbg);
        TextView levelvalue = (TextView) findViewById(R.id.food_detail_userlevelvalue);
        levelvalue.setText(String.valueOf(obj.getLevel_value()));

        // 用户赞状态
        likestate = new LikeState();
        // A missing my_status reads as 0, which shows both like buttons unchecked.
        likestate.setWant_it(result.optInt("my_status"));
        initLikeStatus();

        // 评论列表
        JSONArray comments = result.optJSONArray("comments");
        List<Comment> commentList = JSONUtil.jsonarrayToList(comments, Comment.class);
        refreshComments(commentList);

        // 图片赞用户列表
        JSONArray likeUserlist = result.optJSONArray("like_user_list");
        // Without a like_user_list array the liker section is left as it is. An empty array hides
        // it through refreshLikeUserlist.
        if (likeUserlist != null) {
            List<String> likeUserImageList = new ArrayList<String>();
            for (int i = 0; i < likeUserlist.length(); i++) {
                JSONObject likeuser = likeUserlist.optJSONObject(i);
                // Only each liker's user_image is kept; a missing key gives an empty string entry.
                String imageUrl = likeuser.optString("user_image");
                likeUserImageList.add(imageUrl);
            }
            // 刷新点赞用户列表
            refreshLikeUserlist(likeUserImageList);
        }
        // 同美食的其他最新评论
        JSONArray moreSights = result.optJSONArray("more_sightings");
        // With no more_sightings array only the title is hidden here. An empty array hides both
        // the title and the list in refreshMoreSightList.
        if (moreSights != null) {
            // 刷新相同美食最新发布列表
            List<Comment> moreSightList = JSONUtil.jsonarrayToList(moreSights, Comment.class);
            refreshMoreSightList(moreSightList);
        } else {
            // 隐藏相同美食最新发布列表
            findViewById(R.id.food_detail_moresights_title).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新图片详情
     */
    private void refreshByTweet() {
        showLoading();

        // 网络请求回调
        MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
            @Override
            protected void onMSXSuccess(JSONObject response) {
                JSONObject result = response.optJSONObject("result");
                // The whole result object replaces obj. When the parsed id is positive it is
                // copied into tweet_id; otherwise tweet_id keeps whatever Gson parsed, if
                // anything.
                obj = new Gson().fromJson(result.toString(), FoodDetailData.class);
                if (obj.getId() > 0L) {
                    obj.setTweet_id(obj.getId());
                }
                // 成功回调处理
                successHandler(result);
            }

            @Override
            protected void onMSXFailure(JSONObject response) {
                // Both failure and error call cancelAvtivity, so the screen is not left showing a
                // half-filled post.
                cancelAvtivity();
            }

            @Override
            protected void onMSXError() {
                cancelAvtivity();
            }

            @Override
            protected void onMSXFinish() {
                dismissLoading();
            }
        };
        // 加载图片详情
        String paramsUrl = getTweetInfoRequestUrl();
        // The query string from getTweetInfoRequestUrl goes in as the first argument, and the
        // second argument is null.
        HTTPREQ.TWEET_DETAIL_INFO.execute(paramsUrl, null, handler);
    }

    /**
     * Fav图片	
     */
    private void favFood() {
        topWant.toggle();
        bottomWant.toggle();
        // 点击后，不能再点
        topWant.setClickable(false);
        bottomWant.setClickable(false);
        // 更改个数
        changeFav(topWant.isChecked() ? 1 : -1);

        // 网络请求回调
        MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
            @Override
            protected void onMSXSuccess(JSONObject response) {
                // 重新可以启用点击事件
                topWant.setClickable(true);
                bottomWant.setClickable(true);
                UIUtil.showLikeDialog(FoodDetailActivity.this, topWant.isChecked());
            }

            @Override
            protected void onMSXFailure(JSONObject response) {
                topWant.setClickable(true);
                bottomWant.setClickable(true);
                // 失败恢复原始状态
                topWant.toggle();
                bottomWant.toggle();
                // Undoes the count change. For example, a like taken from 5 to 6 toggles back to
                // unchecked here, giving -1 and back to 5. Removing a like works the other way
                // round: back to checked, +1.
                changeFav(!topWant.isChecked() ? -1 : 1);
                Toast.makeText(FoodDetailActivity.this, getString(R.string.fav_failure),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onMSXError() {
                topWant.setClickable(true);
                bottomWant.setClickable(true);
                // 错误恢复原始状态
                topWant.toggle();
                bottomWant.toggle();
                // Same undo as the failure case, written with the condition the other way round;
                // unlike failure, no toast is shown.
                changeFav(topWant.isChecked() ? 1 : -1);
            }
        };
        // The state sent is read after the toggle: 1 when the buttons are now checked (liked), 0
        // when the like was removed.
        if (ProfileConstant.getInstance(this).isLogin()) {
            HTTPREQ.FOOD_DETAIL_LIKE.execute("", getFavParams(topWant.isChecked() ? 1 : 0), handler);
        } else {
            // 未登录则回复原状，并且跳转登录界面，成功后调用回调函数
            topWant.toggle();
            bottomWant.toggle();
            changeFav(topWant.isChecked() ? 1 : -1);
            topWant.setClickable(true);
            bottomWant.setClickable(true);
            CommonUtil.startLoginActivity(this, R.integer.result_like_picture);
        }
    }

    /**
     * 重新请求并刷新评论列表
     */
    private void requestAndRefreshComments() {
        // 网络请求回调
        MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {
            @Override
            protected void onMSXSuccess(JSONObject response) {
                JSONArray comments = response.optJSONArray("result");
                List<Comment> commentList = JSONUtil.jsonarrayToList(comments, Comment.class);
                refreshComments(commentList);
            }
        };
        // 请求评论列表
        StringBuffer sb = new StringBuffer();
        // Both the picture id and the tweet id go in the query string, taken from the current obj.
        sb.append("pic_id=" + obj.getPicture_id());
        sb.append("&tweet_id=" + obj.getTweet_id());
        HTTPREQ.COMMENT_LIST_ALL.execute(sb.toString(), null, handler);
    }

    /**
     * 刷新界面评论列表
     */
    private void refreshComments(List<Comment> commentList) {
        // 评论列表
        TableLayout layout = (TableLayout) findViewById(R.id.food_detail_comments);
        layout.removeAllViews();
        ctb = new FoodDetailCommentTableRow(this, layout, commentList);
        ctb.gen();
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * @param imagelist
     *            点赞用户的头像列表
     */
    private void refreshLikeUserlist(List<String> imagelist) {
        TableLayout layout = (TableLayout) findViewById(R.id.food_detail_like_userlist);
        // Clicks on the liker table open the full liker list in onClick(View). An empty list hides
        // both its title and the table.
        if (imagelist.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.setClickable(true);
            layout.setOnClickListener(this);
            layout.removeAllViews();
            FoodDetailLikeUserTableRow row = new FoodDetailLikeUserTableRow(this, imagelist, layout);
            row.gen();
        } else {
            findViewById(R.id.food_detail_like_users_title).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 相同菜其他店评论列表
     * 
     * @param sightList
     *            评论列表
     */
    private void refreshMoreSightList(List<Comment> sightList) {
        // 评论列表
        TableLayout layout = (TableLayout) findViewById(R.id.food_detail_moresights_list);
        // Builds rows for the same food at other places. An empty list hides its title and the
        // table.
        if (sightList.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            FoodDetailSightTableRow row = new FoodDetailSightTableRow(this, layout, sightList);
            row.gen();
        } else {
            findViewById(R.id.food_detail_moresights_title).setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新怎么样
     */
    private void refreshHow() {
        // The rows built here get this activity as their listener, so their taps reach
        // onClick(View).
        TableLayout layout = (TableLayout) findViewById(R.id.food_detail_how);
        layout.removeAllViews();
        FoodDetailHowTableRow ftr = new FoodDetailHowTableRow(this, layout, obj);
        ftr.setEvent(this);
        ftr.gen();
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * 喜欢美食请求参数
     * 
     * @param state
     *            Fav状态：0/1
     * @return 网络请求参数
     */
    private RequestParams getFavParams(int state) {
        // Builds the POST body for a like: session, place, food and picture ids from obj, plus
        // state 1 for like and 0 for unlike.
        RequestParams params = new RequestParams();
        params.put("session_id", ProfileConstant.getInstance(this).getSessionid());
        params.put("place_id", String.valueOf(obj.getPlace_id()));
        params.put("food_id", String.valueOf(obj.getFood_id()));
        params.put("picture_id", String.valueOf(obj.getPicture_id()));
        params.put("state", String.valueOf(state));
        return params;
    }

    /**
     * 喜欢美食后，改变数值效果
     * 
     * @param step
     *            1或-1
     */
    private void changeFav(int step) {
        String wantnum_str = String.valueOf(topWant.getText());
        int _want_num = 0;
        if (!TextUtils.isEmpty(wantnum_str)) {
            _want_num = Integer.parseInt(wantnum_str);
        }
        _want_num += step;
        topWant.setText(String.valueOf(_want_num));
        if (likestate != null) {
            likestate.setWant_it(step);
        }
    }
    
    /**
     * Builds the query for the detail request from the current session id and obj's tweet id, e.g.
     * session_id=<id>&tweet_id=42.
     */
    private String getTweetInfoRequestUrl() {
        StringBuffer request = new StringBuffer();
        request.append("session_id=" + ProfileConstant.getInstance(FoodDetailActivity.this).getSessionid());
        request.append("&tweet_id=" + obj.getTweet_id());
        return request.toString();
    }
}
