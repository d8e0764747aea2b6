/*
 * Builds a VideoInfo from a MediaFormat through MediaUtils, then checks the rotation-aware
 * resolution, the toString text and clone.
 */
package com.ts.lib.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.util.Pair;

import com.ts.lib.common.util.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {

    @Test
    public void quarterTurnSwapsAndCopyIsEqual() throws CloneNotSupportedException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setLong(MediaFormat.KEY_DURATION, 5_000_000L);
        format.setInteger(MediaFormat.KEY_ROTATION, 90);
        VideoInfo info = MediaUtils.getVideoInfo(format);
        // A 90-degree turn swaps the pair: 1920x1080 reports as 1080 wide and 1920 high.
        assertEquals(Pair.create(1080, 1920), info.getCorrectResolution());
        // Setting the public field afterwards still takes effect; 180 keeps the stored order.
        info.rotation = 180;
        assertEquals(Pair.create(1920, 1080), info.getCorrectResolution());

        // 5,000,000 microseconds appear as the raw number plus five seconds, "00:05".
        assertTrue(info.toString().contains("duration=5000000[00:05]"));
        VideoInfo copy = info.clone();
        assertNotSame(info, copy);
        assertEquals(info.toString(), copy.toString());
    }
}
