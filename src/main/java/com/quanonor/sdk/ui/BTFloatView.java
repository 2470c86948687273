/*
 * Draws a draggable floating icon inside the whole area the view is measured to, with the icon's
 * position kept in the square mRect, saved to the cache and reloaded on each measure. A touch that
 * starts on the icon drags it, clamped to the screen; release snaps it to the nearer side, and in
 * the normal state it tucks half off the edge 3 seconds later. floatState picks both the image
 * drawn and what a tap does: 0 calls the click listener, 1 to 3 open the card, recharge or server
 * dialog. Timers started in the constructor switch to the card state after 5 minutes and to the
 * server state after 10, unless that prompt's saved show time is already today or the model lacks
 * the feature.
 */
package com.quanonor.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTFloatPositionBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.TimeZone;

public class BTFloatView extends View {
    private Context mContext;
    private static Paint paint = new Paint();
    /**
     * Icon side in pixels from 50 dp; at density 2.75 that is (int)(137.5 + 0.5) = 138.
     */
    int mIconSize;
    Bitmap mBitmap = null;
    /**
     * Icon bounds in view coordinates, shared by drawing, hit testing, dragging and edge snapping.
     */
    private Rect mRect;

    private View.OnClickListener mClickListener;

    /**
     * Touch-down point, compared on release to tell a tap from a drag.
     */
    private int mStartX;
    private int mStartY;
    /**
     * Finger offset from the icon's top-left at touch-down, kept during the drag so the icon does
     * not jump under the finger.
     */
    private int deltaX;
    private int deltaY;
    /**
     * Set only by onMeasure, so they are 0 until the first measure.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Bound to the thread that builds the view; carries the sleep and prompt timers, all of which
     * are removed on detach.
     */
    private Handler mHandler = new Handler();

    private Runnable mSleepRunnable = this::sleep;

    // Picasso holds its targets weakly: the view keeps the one it waits on, or it may be collected first
    private Target mTarget;


    /**
     * Delays in ms for the server and card prompts, both counted from construction.
     */
    private int DELAY_SERVER = 600000;  // 10分钟
    private int DELAY_CARD = 300000;    // 5分钟

    /**
     * 0 is normal, 1 card, 2 recharge and 3 server; it chooses the image in getSdkFloatRes and the
     * tap action in onTouchEvent.
     */
    private int floatState = 0;


    public BTFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mIconSize = dp2px(50);
        Object position = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("BT_SDK_FLOAT_POSITION");
        if (position != null && position instanceof BTFloatPositionBean) {
            mRect = ((BTFloatPositionBean) position).toRect();
        } else {
            mRect = new Rect(0, 120, mIconSize, mIconSize);
        }
        paint = new Paint();
        floatState = 0;
        // Each prompt is scheduled once per view instance; showNormal can cancel one before it
        // fires.
        mHandler.postDelayed(mCardRunnable, DELAY_CARD);
        mHandler.postDelayed(mServerRunnable, DELAY_SERVER);
    }

    private int dp2px(int dp) {
        // Adds 0.5 before truncating, so the result is rounded to the nearest pixel.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full size offered by the parent, so the view's own bounds are the area the
        // icon moves in, not the icon itself.
        setMeasuredDimension(width, height);
        mScreenWidth = width;
        mScreenHeight = height;
        // Reloads the saved position on every measure. The default is an mIconSize square whose top
        // is 120 px down.
        Object position = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsObject("BT_SDK_FLOAT_POSITION");
        if (position != null && position instanceof BTFloatPositionBean) {
            mRect = ((BTFloatPositionBean) position).toRect();
        } else {
            mRect = new Rect(0, 120, mIconSize, mIconSize + 120);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap has loaded; the image is scaled into mRect, and any part
        // past the view's edge after sleep is not visible.
        if (mBitmap != null) {
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        }
    }

    /**
     * Saves the current position before snapping, so the cache holds where the user left the icon,
     * then pins it to the side its center is nearer to and cancels a pending sleep. With width
     * 1080 and mIconSize 138, left 500 gives center 569, which is not under 540, so the icon snaps
     * to 942..1080.
     */
    public void active() {
        if (mRect != null) {
            saveRectPosition(mRect);
        }
        Rect old = new Rect(mRect);
        if (mRect.left + mIconSize / 2 < mScreenWidth / 2) {
            mRect.left = 0;
            mRect.right = mIconSize;
        } else {
            mRect.left = mScreenWidth - mIconSize;
            mRect.right = mScreenWidth;
        }
        // Redraws the union of the old and new bounds so that both the vacated area and the new
        // one are repainted.
        old.union(mRect);
        invalidate(old);
        mHandler.removeCallbacks(mSleepRunnable);
    }

    private void saveRectPosition(Rect rect) {
        BTSDKCache.get(BTSDKModel.getInstance().getApp()).put("BT_SDK_FLOAT_POSITION", new BTFloatPositionBean(rect));
    }

    /**
     * Fired at most once each, by the timers posted in the constructor.
     */
    private Runnable mServerRunnable = this::showServer;
    private Runnable mCardRunnable = this::showCard;

    /**
     * Tucks the icon half off the nearer edge. With mIconSize 138 on the left side, left becomes -69
     * and right 69.
     */
    private void sleep() {
        Rect old = new Rect(mRect);
        if (mRect.left + mIconSize / 2 < mScreenWidth / 2) {
            mRect.left = -mIconSize / 2;
            mRect.right = mIconSize / 2;
        } else {
            // On the right side, half the icon extends past the width: with width 1080 and icon
            // 138 it spans 1011..1149.
            mRect.left = mScreenWidth - mIconSize / 2;
            mRect.right = mScreenWidth + mIconSize / 2;
        }
        old.union(mRect);
        invalidate(old);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down outside the icon declines the whole gesture, so its
                // moves and release are not delivered here.
                if (mRect.contains(x, y)) {
                    mStartX = x;
                    mStartY = y;
                    deltaX = x - mRect.left;
                    deltaY = y - mRect.top;
                    // Snaps to the edge and cancels the sleep timer while the finger is down.
                    active();
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Rect old = new Rect(mRect);
                mRect.left = x - deltaX;
                // Clamping keeps the whole icon on screen. When the right or bottom edge is
                // clamped, the left or top is recomputed so the size stays mIconSize.
                if (mRect.left < 0) {
                    mRect.left = 0;
                }
                mRect.top = y - deltaY;
                if (mRect.top < 0) {
                    mRect.top = 0;
                }
                mRect.right = mRect.left + mIconSize;
                if (mRect.right > mScreenWidth) {
                    mRect.right = mScreenWidth;
                    mRect.left = mScreenWidth - mIconSize;
                }
                mRect.bottom = mRect.top + mIconSize;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mScreenHeight - mIconSize;
                }
                old.union(mRect);
                invalidate(old);
                break;
            case MotionEvent.ACTION_UP:
                // Release snaps again and, only in the normal state, schedules the half-hide, so
                // prompt states stay fully visible.
                active();
                if (floatState == 0) {
                    mHandler.postDelayed(mSleepRunnable, 3000);
                }
                // A tap means both axes moved under 10 px from the down point: down at (40,200)
                // and up at (46,207) counts, up at (40,215) does not.
                if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10) {
                    if (floatState == 0) {
                        if (mClickListener != null) {
                            mClickListener.onClick(BTFloatView.this);
                        }
                    } else if (floatState == 1) {
                        BTSDKDlgModel.getInstance().showCardDlg(mContext);
                    } else if (floatState == 2) {
                        BTSDKDlgModel.getInstance().showRechargeDlg(mContext);
                    } else if (floatState == 3) {
                        BTSDKDlgModel.getInstance().showServerDlg(mContext);
                    }
                }
        }
        // Every event except a down outside the icon is consumed.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Any unknown state falls back to the normal image.
     */
    private int getSdkFloatRes() {
        int resId;
        switch (floatState) {
            case 0:
            default:
                resId = R.mipmap.bt_sdk_float;
                break;
            case 1:
                resId = R.mipmap.bt_sdk_float_gift_card;
                break;
            case 2:
                resId = R.mipmap.bt_sdk_float_apply_back;
                break;
            case 3:
                resId = R.mipmap.bt_sdk_float_server_list;
                break;
        }
        return resId;
    }

    public void setImageResource() {
        // Posted to the main handler so the snap, the view updates and the Picasso request all
        // happen on the UI thread.
        BTSDKMainHandler.getInstance().post(() -> {
            active();
            Picasso.get()
                    .load(getSdkFloatRes())
                    .into(mTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            setBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            // A failed load clears the image, so nothing is drawn until a later
                            // load succeeds.
                            mBitmap = null;
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        });

    }

    public void animation() {
        active();
        // Read after active has snapped the icon, so it is 0 on the left or width minus icon size
        // on the right. Right-side icons shift left (direction -1) and left-side ones shift right.
        float start = (float) mRect.left;
        boolean landscape = getWidth() > getHeight();
        float distance = landscape ? 0.14f : 0.22f;//x方向的滑动距离
        int direction = start > getWidth() / 2 ? -1 : 1;
        AnimationSet animationSet = new AnimationSet(true);
        // The offset is a fraction of the view's own width, which is the whole area here: 22% of a
        // 1080 px portrait width is about 238 px. It runs 400 ms per leg and reverses 12 times, so
        // the icon swings back and forth.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, direction * distance, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setRepeatCount(12);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setDuration(400);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(400);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setRepeatCount(12);
        startAnimation(animationSet);
    }


    public void setBitmap(Bitmap bitmap) {
        // Crops a centered square whose side is the shorter dimension; the mIconSize factors
        // cancel, so width equals bitmapHeight. A 200x120 image gives cropOffset 40 and keeps x
        // 40..160.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth >= bitmapHeight) {
            // 原图比较扁
            int cropOffset = (bitmapWidth - bitmapHeight) / 2;
            int width = mIconSize * bitmapHeight / mIconSize;
            mBitmap = Bitmap.createBitmap(bitmap, cropOffset, 0, width, bitmapHeight);
        } else {
            // 原图比较长
            int cropOffset = (bitmapHeight - bitmapWidth) / 2;
            int height = mIconSize * bitmapWidth / mIconSize;
            mBitmap = Bitmap.createBitmap(bitmap, 0, cropOffset, bitmapWidth, height);
        }
        invalidate();
    }

    private boolean isShowToday(int type) {
        // Day start taken on the clock shifted by the raw zone offset, giving the local midnight of
        // the local day.
        int offset = TimeZone.getDefault().getRawOffset();
        // With offset +8 h at 02:00 local, the shifted time falls on the local date, flooring
        // gives that date's start, and subtracting 8 h turns it back into local midnight in UTC
        // milliseconds.
        long today = ((System.currentTimeMillis() + offset) / DateUtils.DAY_IN_MILLIS) * DateUtils.DAY_IN_MILLIS - offset;
        long showTime;
        if (type == 1) {
            showTime = BTSPUtils.getLong("MIJU_SHOW_CARD_TIME", 0L);
        } else {
            showTime = BTSPUtils.getLong("MIJU_SHOW_SERVER_TIME", 0L);
        }
        // True when the saved time is at or after today's midnight; the default 0 means never
        // shown, which gives false.
        return showTime >= today;
    }


    /**
     * Timer target: does nothing if already shown today or if the model has no server feature;
     * otherwise it switches the image and, when isOpen, starts the shake a second later.
     */
    private void showServer() {
        if (isShowToday(2)) return;
        if (!BTSDKModel.getInstance().isHasServer()) return;
        floatState = 3;
        setImageResource();
        if (BTSDKModel.getInstance().isOpen()) {
            postDelayed(this::animation, 1000);
        }
    }

    /**
     * Same flow as showServer for the card state, checked against its own saved show time.
     */
    private void showCard() {
        if (isShowToday(1)) return;
        if (!BTSDKModel.getInstance().isHasCard()) return;
        floatState = 1;
        setImageResource();
        if (BTSDKModel.getInstance().isOpen()) {
            postDelayed(this::animation, 1000);
        }
    }

    /**
     * Has no once-a-day check, needs both isOpen and isRechargeBack, and always starts the shake.
     */
    public void showRecharge() {
        if (!BTSDKModel.getInstance().isOpen()) return;
        if (!BTSDKModel.getInstance().isRechargeBack()) return;
        floatState = 2;
        setImageResource();
        postDelayed(this::animation, 1000);
    }

    /**
     * Returns to the normal image; type 1 cancels the pending card timer, 2 the server timer, and
     * any other value cancels neither.
     */
    public void showNormal(int type) {
        if (type == 1) {
            mHandler.removeCallbacks(mCardRunnable);
        } else if (type == 2) {
            mHandler.removeCallbacks(mServerRunnable);
        }
        floatState = 0;
        setImageResource();
    }


    /**
     * Public flag that tracks attachment: set in onAttachedToWindow and cleared in
     * onDetachedFromWindow.
     */
    public boolean isAttach = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach = false;
        // a view taken off its window prompts no more
        mHandler.removeCallbacksAndMessages(null);
    }


}
