/*
 * Draws the camera preview overlay: a dark translucent mask over everything outside a card frame,
 * a frame outline with corner marks, a line of tip text and, for ID cards, a face or emblem icon
 * tinted to the frame colour. init reads the scan mode from the WbCloudOcrSDK singleton once and
 * takes the frame rectangle from CameraEnvironment, choosing the bank-card layout or the ID-style
 * layout. In the ID-style layout the tip is drawn rotated a quarter turn into the strip right of
 * the frame. setShouldFront and setFrameColor change the tip, icon and colour that onDraw uses.
 */
package com.webank.mbank.ocr.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.tools.CameraEnvironment;
import com.webank.mbank.ocr.tools.DisplayUtil;

/**
 * 用于在预览时，对非预览部分画上半透明的蒙层
 */
public class PreviewMaskView extends View {
    private static final String TAG = PreviewMaskView.class.getSimpleName();
    private static final int maskColor = Color.argb(70, 1, 6, 9);
    private static final int redColor = Color.parseColor("#f65b4f");
    private static final int blueColor = Color.parseColor("#77cdff");;
    /**
     * Current colour of the outline and corner marks; it starts white, becomes blue or red through
     * setFrameColor, and also selects the icon tint.
     */
    private int frameColor = Color.WHITE;
    /**
     * Card area in view pixels, taken from CameraEnvironment in init; onDraw draws nothing while
     * it is null.
     */
    private Rect frameRect;
    private Paint maskPaint;
    private Paint framePaint;
    private Paint textPaint;
    /**
     * textBaseline and textRect are worked out on the first drawTip call, together with textPaint,
     * and then reused for every later frame.
     */
    private int textBaseline = 0;
    private Rect textRect = new Rect();
    private String tipInfo;
    /**
     * Selects the face icon (true) or the emblem icon (false); setShouldFront also picks the
     * matching tip text.
     */
    private boolean shouldFront;
    /**
     * 头像/国徽 距离边的边距
     */
    private int faceRightMargin;
    private int faceBottomMargin;
    private int nationTopMargin;
    private int nationRightMargin;
    private Drawable nationDrawable = null;
    private Drawable nationTintedDrawable = null;
    private Drawable faceDrawable = null;
    private Drawable faceTintedDrawable = null;
    private WbCloudOcrSDK.WBOCRTYPEMODE modeType;
    private boolean isBankSide;
    private Point screenSize;
    private int whiteColor;

    public PreviewMaskView(Context context) {
        super(context);
        init(context);
    }

    public PreviewMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreviewMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        framePaint = new Paint();
        modeType = WbCloudOcrSDK.getInstance().getModeType();
        CameraEnvironment cameraEnv = CameraEnvironment.getInstance(context);
        screenSize = cameraEnv.getScreenSize();
        // The mode is read only here. Bank-card mode uses the bank frame and a fixed bank tip;
        // every other mode uses the card frame, the icon margins and the rotated tip.
        isBankSide = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide.equals(modeType);
        if(!isBankSide){
            // face
            faceBottomMargin = DisplayUtil.dp2px(context, 33 );
            faceRightMargin = DisplayUtil.dp2px(context, 47);
            // nation
            nationTopMargin = DisplayUtil.dp2px(context, 15 );
            nationRightMargin = DisplayUtil.dp2px(context, 12);
            frameRect = cameraEnv.getCardFrameRect(screenSize);
        } else {
            frameRect = cameraEnv.getBankCardFrameRect(screenSize);
            tipInfo = getResources().getString(R.string.wb_bank_ocr_preview_tip);
        }
        whiteColor = getContext().getResources().getColor(R.color.wb_ocr_white);;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(frameRect == null){
            return;
        }
        // The four mask rectangles tile everything outside frameRect without overlap: full-width
        // bands above and below, then left and right strips between the frame's top and bottom, so
        // no area gets the mask alpha twice.
        canvas.drawRect(0, 0, getWidth(), frameRect.top, getMaskPaint());
        canvas.drawRect(0, frameRect.bottom, getWidth(), getHeight(), getMaskPaint());
        canvas.drawRect(0,frameRect.top, frameRect.left, frameRect.bottom, getMaskPaint());
        canvas.drawRect(frameRect.right, frameRect.top, getWidth(), frameRect.bottom, getMaskPaint());
        // Each corner mark is two filled bars, 33 dp long and 3 dp thick, one horizontal and one
        // vertical, meeting at the frame corner.
        int frameThickness = DisplayUtil.dp2px(getContext(),3);
        int frameW = DisplayUtil.dp2px(getContext(),33);
        framePaint.setColor(frameColor);
        // The outline uses framePaint's default stroke width of zero, which Android draws as a
        // one-pixel hairline.
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.right, frameRect.top, framePaint);
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left, frameRect.bottom, framePaint);
        canvas.drawLine(frameRect.right, frameRect.top, frameRect.right, frameRect.bottom, framePaint);
        canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.right, frameRect.bottom, framePaint);

        // Both branches draw the same corner marks; only the non-bank branch adds an icon, and
        // only when the SDK reports an ID card.
        if(isBankSide){
            // 画四个角
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left+frameW, frameRect.top+frameThickness, framePaint); // left-top
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left+frameThickness, frameRect.top+frameW, framePaint);

            canvas.drawRect(frameRect.right - frameW, frameRect.top, frameRect.right, frameRect.top+frameThickness, framePaint); // right-top
            canvas.drawRect(frameRect.right-frameThickness, frameRect.top, frameRect.right, frameRect.top+frameW, framePaint);

            canvas.drawRect(frameRect.left, frameRect.bottom-frameThickness, frameRect.left+frameW, frameRect.bottom, framePaint); // left-bottom
            canvas.drawRect(frameRect.left, frameRect.bottom - frameW, frameRect.left + frameThickness, frameRect.bottom, framePaint);

            canvas.drawRect(frameRect.right-frameW, frameRect.bottom-frameThickness, frameRect.right, frameRect.bottom, framePaint); // right-bottom
            canvas.drawRect(frameRect.right - frameThickness, frameRect.bottom-frameW, frameRect.right, frameRect.bottom, framePaint);}else {
            // 画四个角
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left+frameW, frameRect.top+frameThickness, framePaint); // left-top
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left+frameThickness, frameRect.top+frameW, framePaint);

              canvas.drawRect(frameRect.right - frameW, frameRect.top, frameRect.right, frameRect.top+frameThickness, framePaint); // right-top
              canvas.drawRect(frameRect.right-frameThickness, frameRect.top, frameRect.right, frameRect.top+frameW, framePaint);

            canvas.drawRect(frameRect.left, frameRect.bottom-frameThickness, frameRect.left+frameW, frameRect.bottom, framePaint); // left-bottom
            canvas.drawRect(frameRect.left, frameRect.bottom - frameW, frameRect.left + frameThickness, frameRect.bottom, framePaint);

            canvas.drawRect(frameRect.right-frameW, frameRect.bottom-frameThickness, frameRect.right, frameRect.bottom, framePaint); // right-bottom
            canvas.drawRect(frameRect.right - frameThickness, frameRect.bottom-frameW, frameRect.right, frameRect.bottom, framePaint);

            if(WbCloudOcrSDK.getInstance().isIDCard()){
                Log.d(TAG, "type:drawNationOrFace()");
                drawNationOrFace(canvas);
            }
        }
        // The tip is drawn last so it lies on top of the mask.
        drawTip(canvas);
    }

    public void setTipInfo(String tipInfo){
        this.tipInfo = tipInfo;
    }

    public String getTipInfo(){
        return this.tipInfo;
    }

    private void drawTip(Canvas canvas){
        // save and restore keep the rotation applied below from affecting anything drawn after the
        // tip.
        canvas.save();
        if(!isBankSide){
            // 因为颠倒， 画板需要旋转90°
            canvas.translate(screenSize.x, 0);
            canvas.rotate(90);
        }

        if(textPaint == null){
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Text size scales with density relative to 1.5: at density 3 it is 24 × 2 = 48 px, at
            // density 1.5 it is 24 px.
            float density = getResources().getDisplayMetrics().density / 1.5f;
            textPaint.setTextSize(24f * density);
            Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Bank mode uses a 100 px band directly under the frame; the rotated layout uses a box
            // as wide as the screen height and as tall as the gap between the frame's right edge
            // and the screen edge.
            if(isBankSide){
                textRect = new Rect(0, frameRect.bottom, getWidth(), frameRect.bottom + 100);
            } else {
                textRect = new Rect(0, 0, screenSize.y, screenSize.x - frameRect.right);
            }
            // Centres the glyph box vertically in textRect: with top 500, bottom 600 and font
            // metrics top −28, bottom 7, the baseline is (1100 − 7 + 28) / 2 = 560.
            textBaseline = (textRect.top + textRect.bottom - metrics.bottom - metrics.top) / 2;
        }

        textPaint.setColor(whiteColor);
        // With Align.CENTER the text is centred on textRect.centerX().
        canvas.drawText(this.tipInfo, textRect.centerX(), textBaseline, textPaint);
        canvas.restore();
    }

    // 头像/国徽
    private void drawNationOrFace(Canvas canvas){
        // Each drawable is loaded once; wrap plus mutate() gives it its own state, so tinting it
        // does not change other users of the same resource.
        if(shouldFront){
            if(this.faceDrawable == null){
                this.faceDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wb_ocr_face_blue);
                this.faceTintedDrawable = DrawableCompat.wrap(this.faceDrawable).mutate();
            }

            // The face icon keeps its intrinsic size and is anchored to the frame's bottom-right
            // corner, inset by faceRightMargin and faceBottomMargin.
            Rect faceRect = new Rect(
                    frameRect.right - faceRightMargin - this.faceDrawable.getIntrinsicWidth(),
                    frameRect.bottom - faceBottomMargin - this.faceDrawable.getIntrinsicHeight(),
                    frameRect.right - faceRightMargin,
                    frameRect.bottom - faceBottomMargin
            );

            this.faceTintedDrawable.setBounds(faceRect);
            // The tint follows the frame colour: white and blue map to themselves, and any other
            // colour gives red.
            if(this.frameColor == Color.WHITE){
                DrawableCompat.setTint(this.faceTintedDrawable, Color.WHITE);
            }else if(this.frameColor == blueColor){
                DrawableCompat.setTint(this.faceTintedDrawable, blueColor);
            } else {
                DrawableCompat.setTint(this.faceTintedDrawable, redColor);
            }
            this.faceTintedDrawable.draw(canvas);
        } else {
            if(this.nationDrawable == null){
                this.nationDrawable = ContextCompat.getDrawable(getContext(), R.drawable.wb_ocr_nation_blue);
                this.nationTintedDrawable = DrawableCompat.wrap(this.nationDrawable).mutate();
            }

            // The emblem keeps its intrinsic size and sits in the frame's top-right corner, inset
            // by nationRightMargin and nationTopMargin.
            Rect nationRect = new Rect(
                    frameRect.right - nationRightMargin - this.nationDrawable.getIntrinsicWidth(),
                    frameRect.top + nationTopMargin,
                    frameRect.right - nationRightMargin,
                    frameRect.top + nationTopMargin + this.nationDrawable.getIntrinsicHeight()
            );

            this.nationTintedDrawable.setBounds(nationRect);
            if(this.frameColor == Color.WHITE){
                DrawableCompat.setTint(this.nationTintedDrawable, Color.WHITE);
            } else if(this.frameColor == blueColor){
                DrawableCompat.setTint(this.nationTintedDrawable, blueColor);
            } else {
                DrawableCompat.setTint(this.nationTintedDrawable, redColor);
            }
            this.nationTintedDrawable.draw(canvas);
        }
    }

    /**
     * Created on first use with a fill style and a dark, partly transparent colour; all four mask
     * rectangles share it.
     */
    private Paint getMaskPaint() {
        if (maskPaint == null) {
            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.FILL);
             maskPaint.setColor(Color.parseColor("#4d010609"));
        }
        return maskPaint;
    }

    /**
     * 设置画框颜色
     * @param authority true: blue, false: red
     */
    public void setFrameColor(boolean authority){
        // Only the stored colour changes; there is no invalidate here, so the new colour appears
        // on the next redraw.
        if (authority) {
            this.frameColor = blueColor;
        } else {
            this.frameColor = redColor;
        }
    }

    public void setShouldFront(boolean shouldFront){
        this.shouldFront = shouldFront;
        // The tip depends on side and document type: ID card, vehicle licence, or otherwise driver
        // licence, which uses the same string for both sides. invalidate then redraws the tip and
        // icon.
        if(this.shouldFront) {
            if (WbCloudOcrSDK.getInstance().isIDCard()) {
                this.tipInfo = getResources().getString(R.string.wb_ocr_figure_image_tip);
            } else if(WbCloudOcrSDK.getInstance().isVehicle()){
                this.tipInfo = getResources().getString(R.string.wb_ocr_vehicle_license_figure_image_tip);
            } else {
                this.tipInfo = getResources().getString(R.string.wb_ocr_driver_license_figure_image_tip);
            }
        } else {
            if (WbCloudOcrSDK.getInstance().isIDCard()) {
                this.tipInfo = getResources().getString(R.string.wb_ocr_national_emblem_image_tip);
            } else if(WbCloudOcrSDK.getInstance().isVehicle()){
                this.tipInfo = getResources().getString(R.string.wb_ocr_vehicle_transcript_image_tip);
            } else {
                this.tipInfo = getResources().getString(R.string.wb_ocr_driver_license_figure_image_tip);
            }
        }
        invalidate();
    }
}
