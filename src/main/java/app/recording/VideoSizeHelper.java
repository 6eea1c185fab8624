/*
 * Chooses a video size that the device's H.264 (AVC) encoder accepts. fitVideoSize takes the first
 * AVC encoder in the codec list, rounds the requested sides down to its alignments, clamps them to
 * its supported ranges according to orientation, tries to give the height the screen's aspect
 * ratio, and aligns again. With no usable capabilities, the requested size comes back unchanged.
 * isResolutionSupported builds a screen-ratio size for a given width and reports whether
 * fitVideoSize keeps that width.
 */
package app.recording;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import app.calvovo.util.DeviceHelper;
import app.prefs.AppPrefs;

/**
 * Util for automatically setting the video size.
 */
public final class VideoSizeHelper {

    public static Point fitVideoSize(Context context, int width, int height) {
        // REGULAR_CODECS lists the codecs usable for normal playback and encoding.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] mediaCodecInfoArray = mediaCodecList.getCodecInfos();
        MediaCodecInfo.VideoCapabilities targetCapabilities = null;
        // the first AVC encoder decides, even when it reports no video capabilities
        search:
        for (MediaCodecInfo codecInfo : mediaCodecInfoArray) {
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        MediaCodecInfo.VideoCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(type).getVideoCapabilities();
                        if (codecCapabilities != null) {
                            Log.v("a", "BitrateRange = " + codecCapabilities.getBitrateRange());
                            Log.v("a", "FrameRate = " + codecCapabilities.getSupportedFrameRates());
                            Log.v("a", "SupportedHeights = " + codecCapabilities.getSupportedHeights());
                            Log.v("a", "SupportedWidths = " + codecCapabilities.getSupportedWidths());
                        }
                        targetCapabilities = codecCapabilities;
                        break search;
                    }
                }
            }
        }

        if (targetCapabilities != null) {
            int videoWidth;
            {
                int widthAlignment = targetCapabilities.getWidthAlignment();
                // Integer division rounds down to a multiple of the alignment. Example: width 1081
                // and alignment 2 give 1080.
                videoWidth = width / widthAlignment * widthAlignment;
            }
            int videoHeight;
            {
                int heightAlignment = targetCapabilities.getHeightAlignment();
                videoHeight = height / heightAlignment * heightAlignment;
            }

            // limits of the short and the long side, taken from the supported width and height ranges
            int shortSideMax = Math.min(targetCapabilities.getSupportedWidths().getUpper(), targetCapabilities.getSupportedHeights().getUpper());
            int shortSideMin = Math.min(targetCapabilities.getSupportedWidths().getLower(), targetCapabilities.getSupportedHeights().getLower());
            int longSideMax = Math.max(targetCapabilities.getSupportedHeights().getUpper(), targetCapabilities.getSupportedWidths().getUpper());
            int longSideMin = Math.max(targetCapabilities.getSupportedHeights().getLower(), targetCapabilities.getSupportedWidths().getLower());

            int maxWidth, minWidth, maxHeight, minHeight;
            // Portrait requests get the short-side limits on width; square and landscape requests
            // get the long-side limits on width.
            if (width < height) {
                maxWidth = shortSideMax;
                minWidth = shortSideMin;
                maxHeight = longSideMax;
                minHeight = longSideMin;
            } else {
                maxWidth = longSideMax;
                minWidth = longSideMin;
                maxHeight = shortSideMax;
                minHeight = shortSideMin;
            }

            {
                int newWidth = videoWidth;
                // Each side is clamped on its own, and the ratio step below may still change the
                // height.
                if (videoWidth > maxWidth) {
                    Log.i("a", "force set width as: " + maxWidth + "(supported maximum width)");
                    newWidth = maxWidth;
                } else if (videoWidth < minWidth) {
                    Log.i("a", "force set width as: " + minWidth + "(supported minimum width)");
                    newWidth = minWidth;
                }
                videoWidth = newWidth;
            }

            {
                int newHeight = videoHeight;
                if (videoHeight > maxHeight) {
                    Log.i("a", "force set height as: " + maxHeight + "(supported maximum height)");
                    newHeight = maxHeight;
                } else if (videoHeight < minHeight) {
                    Log.i("a", "force set height as: " + minHeight + "(supported minimum height)");
                    newHeight = minHeight;
                }
                videoHeight = newHeight;
            }

            // make width and height equal to device screen ratio when possible.
            {
                Point screenSize = DeviceHelper.getScreenSize(context);
                int screenLong = Math.max(screenSize.x, screenSize.y);
                int screenShort = Math.min(screenSize.x, screenSize.y);
                // Both ratios are long side over short side, so orientation does not affect the
                // comparison.
                float screenRatio = (float) screenLong / screenShort;
                float resolutionRatio = (float) Math.max(videoWidth, videoHeight) / Math.min(videoWidth, videoHeight);
                // Exact float comparison. The new height is width × long / short, so it always
                // ends up at least as large as width. Example: a 1080 × 2340 screen and width 720
                // give 1560.
                // A height beyond the encoder's limit is not possible: the clamped height stays.
                if (screenRatio != resolutionRatio && screenLong * videoWidth / screenShort <= maxHeight) {
                    // Integer arithmetic multiplies before dividing and truncates; alignment is
                    // restored in the block below.
                    videoHeight = screenLong * videoWidth / screenShort;
                }
            }

            // The aligned result is written back into the width and height parameters, which the
            // method returns. Example: a height of 1560 with alignment 16 becomes 1552.
            Point size = new Point(videoWidth, videoHeight);
            {
                int widthAlignment = targetCapabilities.getWidthAlignment();
                width = size.x / widthAlignment * widthAlignment;
            }
            {
                int heightAlignment = targetCapabilities.getHeightAlignment();
                height = size.y / heightAlignment * heightAlignment;
            }
        }
        return new Point(width, height);
    }

    /**
     * Returns false for 480 when the preference that removes it is set. Otherwise it returns true
     * only if fitting leaves the width exactly at resolution, whatever happens to the height.
     */
    public static boolean isResolutionSupported(Context context, int resolution) {
        if (AppPrefs.getSharedBoolean(context, "KEY_REMOVE_480P") && resolution == 480) {
            return false;
        }
        Point screenSize = DeviceHelper.getScreenSize(context);
        // The resolution is used as the width. Example: a 1080 × 2340 screen and resolution 720
        // give a height of 1560, which is already even.
        int width = resolution;
        // keep the screen's aspect ratio, rounded up to an even height
        int height = Math.max(screenSize.x, screenSize.y) * width / Math.min(screenSize.x, screenSize.y);
        if (height % 2 != 0) {
            height++;
        }
        Point size = fitVideoSize(context, width, height);
        // If the encoder's short-side maximum were 1088, a portrait request of width 1440 would be
        // clamped, and this would return false.
        return size.x == resolution;
    }
}
