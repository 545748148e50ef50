/*
 * Checks the brush loader. getBrushes with kind 0 gives the 27 manual brushes and kind 1 the 4
 * auto brushes from the app's resources, with ids running on from manual to auto and lookup by id
 * through getBrush. A repeat call returns the same list. The second test feeds hand-built XML to
 * parseBrushes to check the values a brush keeps when tags are not given, and how mask names map
 * to drawable ids.
 */
package water.logue.brush.stroke.b;

import android.content.Context;
import android.graphics.Color;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import water.logue.brush.stroke.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrushLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsManualAndAutoBrushesOnceThroughTheNatives() {
        List<Brush> manual = BrushLoader.getBrushes(context, 0);
        List<Brush> auto = BrushLoader.getBrushes(context, 1);
        assertEquals(27, manual.size());
        assertEquals(4, auto.size());
        for (int i = 0; i < 27; i++) {
            assertEquals(i, manual.get(i).id);
        }
        assertEquals("Round 1", manual.get(0).name);
        assertTrue(manual.get(26).isEraser);
        // Auto ids continue after the manual ones: auto index 0 is id 27 and index 3 is id 30, and
        // getBrush(27) returns the same object.
        assertSame(auto.get(0), BrushLoader.getBrush(27));
        assertEquals("Auto Round", auto.get(0).name);
        assertEquals(30, auto.get(3).id);
        // brushes.xml gives Round 1 a size of 8dp
        float density = context.getResources().getDisplayMetrics().density;
        // The XML size is in dp and is stored multiplied by the display density.
        assertEquals(8f, manual.get(0).size / density, 0.001f);

        // A second call returns the very same list, and the sizes are rechecked to show that
        // loading again appended nothing.
        assertSame(manual, BrushLoader.getBrushes(context, 0));
        assertEquals(27, manual.size());
        assertEquals(4, auto.size());
    }

    @Test
    public void missingOptionalTagsKeepDefaultsAndMasksAreCounted() throws Exception {
        // xhdpi means a density of 2, so the size of 5 in the XML is expected as 10f below.
        RuntimeEnvironment.setQualifiers("xhdpi");
        StringBuilder xml = new StringBuilder("<brushes><brush name=\"b\">");
        // Every listed tag is set to 0, while autoStrokeLength and defaultColor are left out, so
        // those must keep their defaults of 20 and black.
        for (String tag : new String[] {"angle", "angleJitter", "autoStrokeCount", "autoStrokeDistribution",
                "autoStrokeJointPitch", "autoStrokeStraight", "colorPatchAlpha", "coloringType", "isEraser",
                "jitterBrightness", "jitterHue", "jitterSaturation", "lineEndAlphaScale", "lineEndFadeLength",
                "lineEndSizeScale", "lineEndSpeedLength", "lineTaperFadeLength", "lineTaperStartLength",
                "maxSize", "minSize", "name", "preview", "smudgingPatchAlpha", "spacing", "spread",
                "textureDepth", "traceMode", "useDeviceAngle", "useFirstJitter", "useFlowingAngle",
                "useSmudging"}) {
            xml.append('<').append(tag).append(">0</").append(tag).append('>');
        }
        xml.append("<size>5</size><maskImageArray0>mask_round</maskImageArray0>"
                + "<maskImageArray1>no_such_mask</maskImageArray1></brush></brushes>");
        // The new brush is taken from the end of the returned list and removed in the finally
        // block, so the list is left as it was even when an assertion fails.
        List<Brush> all = BrushLoader.parseBrushes(context, IOUtils.toInputStream(xml.toString(), "UTF-8"));
        Brush brush = all.get(all.size() - 1);
        try {
            assertEquals(20, brush.autoStrokeLength);
            assertEquals(Color.BLACK, brush.defaultColor);
            // A known mask name maps to its drawable id; an unknown name gives 0 in its slot.
            assertArrayEquals(new int[] {R.drawable.mask_round, 0}, brush.maskImageArray);
            assertEquals(10f, brush.size, 0.001f);
        } finally {
            all.remove(brush);
        }
    }
}
