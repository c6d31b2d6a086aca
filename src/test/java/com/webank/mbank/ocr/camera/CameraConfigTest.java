/*
 * Checks how CameraConfig chooses a preview size and a focus area. initFromCameraParameters picks
 * a size from the camera's "preview-size-values" and keeps it in the shared CameraEnvironment, so
 * a size is chosen only when nothing is cached there. For that reason choose clears the cache
 * first and tearDown clears it after each test. The 1080x1920 portrait screen makes 1920x1080 the
 * exact landscape match.
 */
package com.webank.mbank.ocr.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;

import com.webank.mbank.ocr.tools.CameraEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CameraEnvironment environment = CameraEnvironment.getInstance(context);
    private Camera camera;
    private CameraConfig config;

    @Before
    public void setUp() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        camera = Camera.open(0);
        config = new CameraConfig(context, new Point(1080, 1920), true);
    }

    @After
    public void tearDown() {
        environment.setCameraResolution(null);
    }

    /**
     * Offers the listed sizes plus a default preview size, clears the cache, and returns the size
     * the config stored.
     */
    private Point choose(String sizes, int defaultWidth, int defaultHeight) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", sizes);
        parameters.setPreviewSize(defaultWidth, defaultHeight);
        environment.setCameraResolution(null);
        config.initFromCameraParameters(parameters, camera);
        return environment.getCameraResolution();
    }

    @Test
    public void previewSizeIsExactMatchThenLargestNearScreenAspectThen640x480ThenDefault() {
        // The cases in order: an exact 1920x1080 match; otherwise the size nearest the screen
        // aspect (1280x720 wins over 4:3 sizes); otherwise 640x480 if offered; otherwise the
        // camera's default, 800x800.
        assertEquals(new Point(1920, 1080), choose("2560x1440,1920x1080,1280x720", 320, 240));
        assertEquals(new Point(1280, 720), choose("640x480,1280x720,320x240", 320, 240));
        assertEquals(new Point(640, 480), choose("800x800,320x240,640x480", 320, 240));
        assertEquals(new Point(800, 800), choose("800x800,320x240", 800, 800));

        // chosen once: a later config offered other sizes keeps the cached one
        Camera.Parameters other = camera.getParameters();
        other.set("preview-size-values", "1920x1080");
        // The cache is not cleared here, so the cached 800x800 is applied to the camera.
        new CameraConfig(context, new Point(1080, 1920), false).initFromCameraParameters(other, camera);
        assertEquals(800, camera.getParameters().getPreviewSize().width);
    }

    @Test
    public void focusRectMapsTheBankCardFrameToCameraAreaSpace() {
        // The bank-card frame is mapped into Camera.Area space, which runs from -1000 to 1000 on
        // both axes. The same rect becomes the camera's first focus area.
        assertEquals(new Rect(-500, -834, 125, 832), config.getFocusRect());
        Camera.Parameters parameters = camera.getParameters();
        environment.setCameraResolution(null);
        config.initFromCameraParameters(parameters, camera);
        assertEquals(new Rect(-500, -834, 125, 832), camera.getParameters().getFocusAreas().get(0).rect);
    }
}
