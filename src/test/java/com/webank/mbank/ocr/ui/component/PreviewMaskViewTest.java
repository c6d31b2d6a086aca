/*
 * Checks that PreviewMaskView's tip text follows the OCR mode chosen on the WbCloudOcrSDK
 * singleton and, in the normal ID-card mode, the side being asked for, and that the view draws in
 * each of those states. maskIn sets the mode by starting an OCR run with an ignored callback, then
 * builds a new view and lays it out at 320×470, the canvas size, so that draw has real bounds.
 */
package com.webank.mbank.ocr.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.webank.mbank.ocr.R;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.WbCloudOcrSDK.WBOCRTYPEMODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewMaskViewTest {
    private final Context context = Robolectric.setupActivity(Activity.class);
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    private PreviewMaskView maskIn(WBOCRTYPEMODE mode) {
        WbCloudOcrSDK.getInstance().startActivityForOcr(context, (code, msg) -> { }, mode);
        PreviewMaskView mask = new PreviewMaskView(context);
        mask.layout(0, 0, 320, 470);
        return mask;
    }

    @Test
    public void tipFollowsTheModeAndTheSide() {
        PreviewMaskView bank = maskIn(WBOCRTYPEMODE.WBOCRSDKTypeBankSide);
        assertEquals(context.getString(R.string.wb_bank_ocr_preview_tip), bank.getTipInfo());
        bank.draw(canvas);

        PreviewMaskView idCard = maskIn(WBOCRTYPEMODE.WBOCRSDKTypeNormal);
        // In the normal mode no tip is set until a side is chosen.
        assertNull(idCard.getTipInfo());
        idCard.setShouldFront(true);
        assertEquals(context.getString(R.string.wb_ocr_figure_image_tip), idCard.getTipInfo());
        idCard.draw(canvas);
        // Turning to the back side switches the tip to the national emblem one.
        idCard.setShouldFront(false);
        idCard.setFrameColor(false);
        assertEquals(context.getString(R.string.wb_ocr_national_emblem_image_tip), idCard.getTipInfo());
        idCard.draw(canvas);
    }
}
