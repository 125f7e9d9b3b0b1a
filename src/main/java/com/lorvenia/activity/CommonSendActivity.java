/*
 * Lets the user write a comment or reply, as typed text or recorded voice, or write a share
 * message for "sina" or "qq". The mode comes from the send_type and activity_type query parameters
 * of the launching URI. onCreate finds the views and calls one of three setup methods. Each setup
 * method stores the data to send on the submit view's tag and registers this activity as its click
 * listener. onClick checks the input and, by sendType, builds RequestParams and sends them through
 * HTTPREQ. Each request's handler shows and dismisses a loading dialog, toasts the outcome and
 * finishes with RESULT_OK on success.
 */
package com.lorvenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.lorvenia.activity.base.BaseActivity;
import com.lorvenia.activity.base.ProfileConstant;
import com.lorvenia.activity.base.SoundRecordBase;
import com.lorvenia.enums.HTTPREQ;
import com.lorvenia.http.MSXJsonHttpResponseHandler;
import com.lorvenia.pojo.Comment;
import com.lorvenia.pojo.Discount;
import com.lorvenia.ui.module.HeaderBar;
import com.lorvenia.util.CommonUtil;
import com.lorvenia.util.DimensionUtil;
import com.lorvenia.util.UIUtil;
import com.welvotro.R;

import org.json.JSONObject;

/**
 * 评论发送页面
 *
 */
public class CommonSendActivity extends BaseActivity implements View.OnClickListener{

	private static final String	TAG							= CommonSendActivity.class.getSimpleName();
	/**
	 * Formatted with send_type first and activity_type second; onCreate reads both back by those
	 * query parameter names, and the send types it recognises are "comment", "sina" and "qq".
	 */
	public static final String	INTENT_URI					= "lorvenia://CommonSend?send_type=%s&activity_type=%s";
	/**
	 * Carries a serialized Comment in comment mode and a String array of preset text and target id
	 * in the share modes.
	 */
	public static final String	INTENT_EXTRA				= "extra";
	public static final String	INTENT_EXTRA_TWEETID		= "extra_tweet_id";

	private static final String	INTENT_SEND_TYPE			= "send_type";
	private static final String	INTENT_ACTIVITY_TYPE		= "activity_type";
	public static final String	TYPE_COMMENT				= "comment";

	/**
	 * Both are read from the launching URI in onCreate; sendType picks the branch in onClick, and
	 * activityType picks the food or place request in the share methods.
	 */
	private String				sendType;
	private String				activityType;

	private SoundRecordBase		mSoundRecord;
	private FrameLayout			soundDisplayLayout;
	private TextView			soundCommentBtn;
	private TextView			submitTextView;
	private EditText			editText;

	/**
	 * Preset share text from extraData[0]; syncComment strips it from the edited text so that only
	 * what the user added is posted as a comment.
	 */
	private String				preCommentHint;
	/**
	 * Read only in food share mode, otherwise it stays 0; syncComment uses it as the tweet the
	 * added text is posted to.
	 */
	private long				tweetId;

	/**
	 * 语音自动发送
	 */
	private Runnable			autoCommitTask				= new Runnable() {

																@Override
																public void run() {
																	if (submitTextView != null) {
																		submitTextView.performClick();
																	}
																}
															};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between text and voice input; the button image shows the mode it will switch to,
		// a microphone while typing and a keyboard while in voice mode.
		case R.id.common_send_switch_mode:
			if (editText.getVisibility() == View.GONE) {
				((ImageButton) v).setImageResource(R.drawable.mircophone_btn);
				editText.setVisibility(View.VISIBLE);
				editText.requestFocus();
				CommonUtil.showInputKeyboard(this, editText);
				soundDisplayLayout.setVisibility(View.GONE);
				// INVISIBLE, unlike GONE, keeps the record button's space in the layout while the
				// text field is shown.
				soundCommentBtn.setVisibility(View.INVISIBLE);
			} else {
				((ImageButton) v).setImageResource(R.drawable.keyboard_btn);
				CommonUtil.hideInputKeyboard(this, editText.getWindowToken());
				editText.setVisibility(View.GONE);
				soundDisplayLayout.setVisibility(View.VISIBLE);
				soundCommentBtn.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.common_send_submit:
			// Which input is active is judged only by editText visibility: GONE means voice mode.
			String content = editText.getText().toString();
			if (editText.getVisibility() == View.GONE) {
				//验证语音内容
				if (mSoundRecord != null && mSoundRecord.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.common_send_content_notnull, Toast.LENGTH_SHORT).show();
					// break leaves the switch, so nothing is sent after the toast.
					break;
				}
			} else {
				//验证文本内容
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(getApplicationContext(), R.string.common_send_content_notnull, Toast.LENGTH_SHORT).show();
					break;
				}
			}

			// The submit view's tag was set by the matching setup method: a Comment in comment
			// mode, or the target id string extraData[1] in the share modes.
			if (sendType.equals(TYPE_COMMENT)) {
				Comment obj = (Comment) v.getTag();
				if (obj != null) {
					String comment = editText.getText().toString();
					// The text argument is ignored in voice mode, because getAddCommentParam then
					// attaches the recording instead.
					addComment(getAddCommentParam(obj, comment));
				}
			} else if (sendType.equals("sina")) {
				String dataId = String.valueOf(v.getTag());
				sinaShare(dataId, content);
			} else if (sendType.equals("qq")) {
				String dataId = String.valueOf(v.getTag());
				qqShare(dataId,content);
			}

			break;

		}
	}

	/**
	 * INTENT_EXTRA must be a String array here. [0] is the preset text, kept in preCommentHint.
	 * [1] is the id used by the share request. Only when coming from FoodDetailActivity is the
	 * text prefilled and a tweet id read, defaulting to 0.
	 */
	private void switchSinaShareMode(HeaderBar header) {
		header.setTitle(R.string.common_send_type_weibo, true);
		editText.setHint(R.string.common_send_openshare_hint);
		String[] extraData = getIntent().getStringArrayExtra(INTENT_EXTRA);
		preCommentHint = extraData[0];
		if (FoodDetailActivity.TAG.equals(activityType)) {
			editText.setText(preCommentHint);
			editText.selectAll();
			tweetId = getIntent().getLongExtra(INTENT_EXTRA_TWEETID, 0L);
		} else if (PlaceDetailActivity.TAG.equals(activityType)) {
		}
		submitTextView.setTag(extraData[1]);
		submitTextView.setOnClickListener(this);
	}
	
	/**
	 * Same setup as switchSinaShareMode but with the QQ title: the text is prefilled from
	 * extraData[0] and the tweet id is read only for food, and extraData[1] becomes the submit
	 * view's tag.
	 */
	private void switchQQShareMode(HeaderBar header) {
		header.setTitle(R.string.common_send_type_qq, true);
		editText.setHint(R.string.common_send_openshare_hint);
		String[] extraData = getIntent().getStringArrayExtra(INTENT_EXTRA);
		preCommentHint = extraData[0];
		if (FoodDetailActivity.TAG.equals(activityType)) {
			editText.setText(extraData[0]);
			editText.selectAll();
			tweetId = getIntent().getLongExtra(INTENT_EXTRA_TWEETID, 0L);
		} else if (PlaceDetailActivity.TAG.equals(activityType)) {
		}
		submitTextView.setTag(extraData[1]);
		submitTextView.setOnClickListener(this);
	}

	/**
	 * INTENT_EXTRA is a serialized Comment here. A comment_id above 0 means a reply, so the hint
	 * names that comment's author. isText false opens in voice mode.
	 */
	private void switchCommentMode(HeaderBar header, boolean isText) {
		header.setTitle(R.string.common_send_type_comment, true);
		Comment comment = (Comment) getIntent().getSerializableExtra(INTENT_EXTRA);
		if (comment.getComment_id() > 0) {
			editText.setHint(String.format(getString(R.string.common_send_reply_hint), comment.getUser_name()));
		} else {
			editText.setHint(getString(R.string.common_send_comment_hint));
		}
		submitTextView.setTag(comment);
		submitTextView.setOnClickListener(this);

		ImageButton imgBtn = (ImageButton) findViewById(R.id.common_send_switch_mode);
		imgBtn.setOnClickListener(this);
		imgBtn.setVisibility(View.VISIBLE);

		// onCreate passes true, so the screen opens in text mode and voice mode is reached only
		// through the switch button.
		if (!isText) {
			soundDisplayLayout.setVisibility(View.VISIBLE);
			editText.setVisibility(View.GONE);
			soundCommentBtn.setVisibility(View.VISIBLE);
			imgBtn.setImageResource(R.drawable.keyboard_btn);
		} else {
			imgBtn.setImageResource(R.drawable.mircophone_btn);
		}
		((LinearLayout.LayoutParams) soundDisplayLayout.getLayoutParams()).topMargin = DimensionUtil.dipTopx(100.0F, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_send);

		// Without a data URI no views are set up, and the activity is closed through
		// cancelAvtivity.
		Uri uri = getIntent().getData();
		if (uri != null) {
			HeaderBar header = new HeaderBar(this);
			header.setCommonLeft();
			header.setBackHomeRight();
			//文字内容
			editText = (EditText) findViewById(R.id.common_send_content);
			//语音内容
			soundDisplayLayout = (FrameLayout) findViewById(R.id.common_send_sound_display);
			soundCommentBtn = (TextView) findViewById(R.id.common_send_sound);
			//发送
			submitTextView = (TextView) findViewById(R.id.common_send_submit);

			activityType = uri.getQueryParameter(INTENT_ACTIVITY_TYPE);
			sendType = uri.getQueryParameter(INTENT_SEND_TYPE);
			// Only comment mode creates a SoundRecordBase; in the share modes mSoundRecord stays
			// null, and release and the voice checks test for that.
			if (sendType.equals("comment")) {
				View volumnView = findViewById(R.id.common_send_sound_volumn);
				mSoundRecord = new SoundRecordBase(this, soundDisplayLayout, soundCommentBtn, volumnView);
				mSoundRecord.setAfterFinishTask(autoCommitTask);

				switchCommentMode(header, true);
			} else if (sendType.equals("sina")) {
				switchSinaShareMode(header);
			} else if (sendType.equals("qq")) {
				switchQQShareMode(header);
			}

		} else {
			cancelAvtivity();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the recorder's resources every time the activity pauses, including before it
		// finishes.
		release();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case R.id.common_send_dialog:
			dialog = UIUtil.showCommonLoadingDialog(this, getString(R.string.common_loading_text));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * The request is chosen by activityType; a value other than the food or place TAG sends
	 * nothing and shows no dialog.
	 */
	private void sinaShare(String dataId, String content) {
		if (activityType.equals(FoodDetailActivity.TAG)) {
			openShareFood(dataId, content, "sina");
		} else if (activityType.equals(PlaceDetailActivity.TAG)) {
			openSharePlace(dataId, content, "sina");
		}
	}

	private void qqShare(String dataId, String content) {
		if (activityType.equals(FoodDetailActivity.TAG)) {
			openShareFood(dataId, content, "qq");
		} else if (activityType.equals(PlaceDetailActivity.TAG)) {
			openSharePlace(dataId, content, "qq");
		}
	}

	private void openShareFood(String picId, String content, String thirdParty) {
		UIUtil.showMSXDialog(this, R.id.common_send_dialog);
		// On success, the handler also posts the user's added text as a comment on tweetId. It
		// then parses the response's "result" string into a Discount and returns it to the caller
		// under "discount" with RESULT_OK.
		MSXJsonHttpResponseHandler foodHandler = new MSXJsonHttpResponseHandler(this) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				syncComment();
				showSuccess();

				String result = response.optString("result");
				Discount discount = new Gson().fromJson(result, Discount.class);
				Intent intent = new Intent();
				intent.putExtra("discount", discount);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				showFailure();
			}

			@Override
			protected void onMSXError() {
				showFailure();
			}

			@Override
			protected void onMSXFinish() {
				// Dismisses the dialog opened at the start of openShareFood.
				UIUtil.dismissMSXDialog(CommonSendActivity.this, R.id.common_send_dialog);
			}
		};
		HTTPREQ.FOOD_DETAIL_OPEN_SHARE.execute("", getOpenShareFoodParam(picId, content, thirdParty), foodHandler);
	}

	/**
	 * 地点分享
	 */
	private void openSharePlace(String placeId, String content, String thirdParty) {
		UIUtil.showMSXDialog(this, R.id.common_send_dialog);
		// The place share returns RESULT_OK with no data and posts no extra comment.
		MSXJsonHttpResponseHandler placeHandler = new MSXJsonHttpResponseHandler(this) {
			@Override
			protected void onMSXSuccess(JSONObject response) {
				showSuccess();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				showFailure();
			}

			@Override
			protected void onMSXError() {
				showFailure();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(CommonSendActivity.this, R.id.common_send_dialog);
			}
		};
		HTTPREQ.PLACE_DETAIL_OPEN_SHARE.execute("", getOpenSharePlaceParam(placeId, content, thirdParty), placeHandler);
	}

	/**
	 * 回复评论参数
	 */
	private RequestParams getAddCommentParam(Comment obj, String comment) {
		// The reply fields come from the given Comment; when syncComment calls this, the Comment
		// it builds has only tweet_id set.
		RequestParams params = new RequestParams();
		params.put("session_id", ProfileConstant.getInstance(this).getSessionid());
		params.put("reply_uid", String.valueOf(obj.getUser_id()));
		params.put("reply_comment_id", String.valueOf(obj.getComment_id()));
		params.put("tweet_id", String.valueOf(obj.getTweet_id()));

		// Voice mode uploads the recording as an "audio/amr" file together with its length in
		// seconds; text mode sends the "comment" field. In the share modes editText stays visible,
		// so syncComment always takes the text path.
		if (editText.getVisibility() == View.GONE) {
			if (mSoundRecord != null && !mSoundRecord.isEmpty()) {
				params.put("sound_comment", mSoundRecord.getAudioFileInputStream(), mSoundRecord.getAudioFilename(), "audio/amr");
				params.put("sound_comment_time", String.valueOf(mSoundRecord.getRecordSeconds()));
			}
		} else {
			params.put("comment", comment);
		}
		return params;
	}

	/**
	 * 菜品 open分享参数
	 */
	private RequestParams getOpenShareFoodParam(String picId, String content, String thirdParty) {
		RequestParams params = new RequestParams();
		params.put("comment", content);
		params.put("session_id", ProfileConstant.getInstance(this).getSessionid());
		params.put("picture_id", picId);
		params.put("third_party", thirdParty);
		return params;
	}

	/**
	 * 地点 open分享参数
	 */
	public RequestParams getOpenSharePlaceParam(String placeId, String content, String thirdParty) {
		RequestParams params = new RequestParams();
		params.put("comment", content);
		params.put("session_id", ProfileConstant.getInstance(this).getSessionid());
		params.put("place_id", placeId);
		params.put("third_party", thirdParty);
		return params;
	}

	/**
	 * 新增回复评论请求
	 */
	private void addComment(RequestParams params) {
		UIUtil.showMSXDialog(this, R.id.common_send_dialog);
		// Same dialog, toast and result handling as the place share, with no result data.
		MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this) {

			@Override
			protected void onMSXSuccess(JSONObject response) {
				showSuccess();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void onMSXFailure(JSONObject response) {
				showFailure();
			}

			@Override
			protected void onMSXError() {
				showFailure();
			}

			@Override
			protected void onMSXFinish() {
				UIUtil.dismissMSXDialog(CommonSendActivity.this, R.id.common_send_dialog);
			}
		};
		HTTPREQ.COMMENT_ADD.execute("", params, handler);
	}

	/**
	 * 同步评论
	 */
	private void syncComment() {
		// Removes every occurrence of the preset text, then trims. For example, preset "Great
		// dish" and edited text "Great dish  yum" give "  yum", then "yum", which is posted;
		// unchanged text gives an empty string and no request is sent.
		String comment = editText.getText().toString().replace(preCommentHint, "").trim();
		if (comment.length() > 0) {
			Comment obj = new Comment();
			obj.setTweet_id(tweetId);
			// A plain handler, so the outcome of this extra comment request is not shown to the
			// user.
			MSXJsonHttpResponseHandler handler = new MSXJsonHttpResponseHandler(this);
			HTTPREQ.COMMENT_ADD.execute("", getAddCommentParam(obj, comment), handler);
		}
	}

	private void showSuccess() {
		Toast.makeText(getApplicationContext(), R.string.common_send_success, Toast.LENGTH_SHORT).show();
	}

	private void showFailure() {
		Toast.makeText(getApplicationContext(), R.string.common_send_failure, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Public so that code holding the activity can also free the recorder; it does nothing when no
	 * recorder was created.
	 */
	public void release() {
		if (mSoundRecord != null) {
			mSoundRecord.releaseSource();
		}
	}

}
