/*
 * Shows an image whose corners are rounded by a radius read from XML attributes. Both
 * setImageBitmap and setImageResource route the bitmap through BitmapUtil.getCornerBitmap when the
 * radius is positive or exactly -1, and pass it unchanged otherwise.
 */
package com.lorvenia.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvenia.util.BitmapUtil;
import com.welvotro.R;

public class CornerImageView extends ImageView {
	public static final int IMAGE_TYPE_HEADER = 0x01;  // 表示此ImageView是作为头像显示
	public static final int IMAGE_TYPE_PIC    = 0x02;  // 表示此ImageView是作为图片显示
	private int imageType;
	private float cornerRadius;  // 四个角城圆的半径
	
	private void init() {
		switch (imageType) {
		case IMAGE_TYPE_HEADER :
			
			break;
		case IMAGE_TYPE_PIC :
			
			break;
		}
	}

	public CornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerImageViewEx);
		// The radius defaults to 0, which means no rounding, and the type defaults to
		// IMAGE_TYPE_HEADER.
		cornerRadius = a.getFloat(R.styleable.CornerImageViewEx_cornerRadius, 0.0f);
		imageType    = a.getInteger(R.styleable.CornerImageViewEx_imageType, IMAGE_TYPE_HEADER);
		a.recycle();
		
		init();
	}
	/*
	 * 绘制前景，按理说这里应该不坐任何事情了
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A radius of 0, the default, or any other negative value skips the helper; -1 is the one
		// negative value that still goes through it.
		if (cornerRadius > 0.0f || cornerRadius == -1) {
			super.setImageBitmap(BitmapUtil.getCornerBitmap(bm, cornerRadius));
		}
		else {
			super.setImageBitmap(bm);
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Decoding to a Bitmap first, rather than calling super.setImageResource, makes resource
		// images pass the same rounding check in setImageBitmap.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
		setImageBitmap(bm);
	}

	/*
	 * 计算绘制时的大小和位置，这个也不用处理
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
