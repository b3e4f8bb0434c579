/*
 * Control runs from onCreate, which reads the intent extras and asks for permissions, to onResume,
 * which opens the camera and starts the preview as soon as surfaceChanged has supplied a holder.
 * The record button switches between startRecording and finishRecording, and mRecording decides
 * which one runs. While recording, the camera is unlocked and driven by the MediaRecorder;
 * releaseRecorder locks it again on every stop path. onPause discards any recording in progress
 * and releases the camera, so each resume opens it afresh. mVideoFileName stays set after a stop
 * so that review, deletion and the result can all refer to the same file.
 */
package com.ralrotia.activator.client.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrotia.activator.client.android.utils.BitmapUtils;
import com.ralrotia.activator.client.android.utils.Paths;
import com.ralrotia.activator.client.android.video.SAVideo;

import java.io.File;
import java.util.ArrayList;

/**
 * Records a video with the device camera and microphone. The record button starts and stops;
 * recording also stops at MAX_VIDEO_LENGTH seconds. The recording is then shown in
 * VideoCameraReview, where an overlay can be chosen. Accepted: RESULT_OK with VIDEO_DATA, a
 * SAVideo of the file, the overlay id and the time. Deleted in review: the file is removed and a
 * new recording can be made. The cancel button returns RESULT_CANCELED.
 */
public class VideoCamera extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "VideoCamera";

    /**
     * Int extra in seconds, default 30; it sets both the recorder's limit and the on-screen
     * countdown, and a value of zero or less gives neither.
     */
    public static final String MAX_VIDEO_LENGTH = "MAX_VIDEO_LENGTH";

    /**
     * Boolean extra choosing the QUALITY_HIGH or the QUALITY_LOW camcorder profile.
     */
    public static final String VIDEO_QUALITY_HIGH = "VIDEO_QUALITY_HIGH";

    /**
     * String extra such as "1280x720"; when it is missing or cannot be parsed, the profile's frame
     * size is used instead.
     */
    public static final String VIDEO_RESOLUTION = "VIDEO_RESOLUTION";

    /**
     * Handed to the application's getOverlayFiles to select the overlay assets.
     */
    public static final String OVERLAY_PREFIX = "OVERLAY_PREFIX";

    public static final String DISPLAY_OVERLAYS = "DISPLAY_OVERLAYS";

    /**
     * Int extra holding a MediaRecorder.VideoEncoder constant, with MPEG_4_SP as the default.
     */
    public static final String VIDEO_ENCODER = "VIDEO_ENCODER";

    public static final String FRONT_CAMERA = "FRONT_CAMERA";

    private static final int PERMISSIONS_REQUEST_CODE = 1;

    private static final int REVIEW_VIDEO_REQUEST_CODE = 2;

    private static final String[] PERMISSIONS = {
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    };

    private int mMaxVideoLength;

    private boolean mQualityHigh;

    private String mResolution;

    private String mOverlayPrefix;

    private boolean mDisplayOverlays;

    private int mVideoEncoder;

    private boolean mFront;

    private SurfaceHolder mSurfaceHolder = null;

    private ImageButton mRecordButton;

    private TextView mTimeView;

    private android.hardware.Camera mCameraDevice = null;

    /**
     * The orientation lookups and CamcorderProfile.get use this id, so it has to name the camera
     * that is actually open.
     */
    private int mCameraId = 0;

    /**
     * Lets stopPreview skip cameras that are not previewing, and makes startPreview restart a
     * preview that is already running.
     */
    private boolean mPreviewing = false;

    private MediaRecorder mRecorder = null;

    /**
     * True only between a successful recorder start and stopRecording.
     */
    private boolean mRecording = false;

    private String mVideoFileName = null;

    /**
     * Seconds still shown in the countdown.
     */
    private int mSecondsLeft;

    /**
     * Created on the main thread, so mTick runs there too.
     */
    private final Handler mHandler = new Handler();

    /**
     * Counts the remaining seconds down once a second while recording.
     */
    private final Runnable mTick = new Runnable() {
        public void run() {
            mSecondsLeft--;
            showTimeLeft();
            // The countdown stops once it reaches 0:00; recording itself is stopped by the
            // recorder's max-duration event.
            if (mSecondsLeft > 0)
                mHandler.postDelayed(mTick, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        // Every extra is read once here and used for each take.
        mMaxVideoLength = intent.getIntExtra(MAX_VIDEO_LENGTH, 30);
        mQualityHigh = intent.getBooleanExtra(VIDEO_QUALITY_HIGH, false);
        mResolution = intent.getStringExtra(VIDEO_RESOLUTION);
        mOverlayPrefix = intent.getStringExtra(OVERLAY_PREFIX);
        mDisplayOverlays = intent.getBooleanExtra(DISPLAY_OVERLAYS, false);
        mVideoEncoder = intent.getIntExtra(VIDEO_ENCODER, MediaRecorder.VideoEncoder.MPEG_4_SP);
        mFront = intent.getBooleanExtra(FRONT_CAMERA, false);

        setContentView(R.layout.video_camera);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_preview);
        // The holder is stored only in surfaceChanged, once its size is known.
        surfaceView.getHolder().addCallback(this);

        mTimeView = (TextView) findViewById(R.id.video_time);
        mTimeView.setVisibility(View.INVISIBLE);

        mRecordButton = (ImageButton) findViewById(R.id.video_record);
        mRecordButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mRecording)
                    finishRecording();
                else
                    startRecording();
            }
        });

        ImageButton cancel = (ImageButton) findViewById(R.id.camera_back);
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mRecording)
                    discardRecording();
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        // Until both permissions are granted, onResume leaves the camera closed.
        if (!hasPermissions())
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When granted, onResume (which follows the permission dialog) opens the camera.
        if (!hasPermissions()) {
            // Refusing either permission ends the activity as a cancel.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause always closes the camera, so it is opened again on each resume; if the surface
        // does not exist yet, surfaceChanged starts the preview later.
        if (hasPermissions() && mCameraDevice == null) {
            try {
                openCamera();
            } catch (CameraHardwareException e) {
                // CameraHardwareException comes from CameraHolder.open.
                Util.showFatalErrorAndFinish(this, getString(R.string.camera_error_title),
                        getString(R.string.cannot_connect_camera));
                return;
            }
            if (mSurfaceHolder != null)
                startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A take is never kept across a pause: its file is deleted.
        if (mRecording)
            discardRecording();
        closeCamera();
    }

    /**
     * Back is disabled; the screen is left through the cancel button or an accepted video.
     */
    @Override
    public void onBackPressed() {
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null)
            return;
        mSurfaceHolder = holder;
        // While recording, the recorder owns the preview, so it is not restarted here.
        if (mCameraDevice != null && !mRecording)
            startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview must stop before its surface goes away.
        stopPreview();
        mSurfaceHolder = null;
    }

    /**
     * Opens the first camera facing the requested way, or camera 0 when there is none.
     */
    private void openCamera() throws CameraHardwareException {
        int facing = mFront ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
                : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // For example, with FRONT_CAMERA true and camera 1 facing the front, mCameraId becomes 1;
        // when no camera faces the requested way, it stays 0.
        mCameraId = 0;
        int count = android.hardware.Camera.getNumberOfCameras();
        for (int id = 0; id < count; id++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                mCameraId = id;
                break;
            }
        }
        mCameraDevice = CameraHolder.instance().open(mCameraId);
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            // The camera is released through CameraHolder, the same object that opened it.
            CameraHolder.instance().release();
            mCameraDevice = null;
            mPreviewing = false;
        }
    }

    /**
     * Degrees the display is turned from the device's natural orientation.
     */
    private int getDisplayRotation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * Rotation that shows the camera image upright on the display. The front camera's preview is
     * mirrored, so its angle is turned the other way.
     */
    private int getPreviewRotation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(mCameraId, info);
        // Example: a front camera with orientation 270 and a display turned 90 gives (360 - 0) %
        // 360 = 0; a back camera with orientation 90 gives 90 at display rotation 0 and 0 at 90.
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (360 - (info.orientation + getDisplayRotation()) % 360) % 360;
        return (info.orientation - getDisplayRotation() + 360) % 360;
    }

    /**
     * Rotation the player must apply to show the recorded frames upright.
     */
    private int getRecordingRotation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(mCameraId, info);
        // Unlike getPreviewRotation, the front camera's sum is not negated here: orientation 270
        // at display 0 gives 270.
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT)
            return (info.orientation + getDisplayRotation()) % 360;
        return (info.orientation - getDisplayRotation() + 360) % 360;
    }

    private void startPreview() {
        // A running preview is stopped first, so the new holder and display rotation are applied
        // on a fresh start.
        if (mPreviewing)
            stopPreview();
        try {
            mCameraDevice.setPreviewDisplay(mSurfaceHolder);
            mCameraDevice.setDisplayOrientation(getPreviewRotation());
            mCameraDevice.startPreview();
            mPreviewing = true;
        } catch (Exception e) {
            Log.e(TAG, "startPreview failed", e);
            // Once the preview fails, the camera is released and the activity ends through the
            // fatal dialog.
            closeCamera();
            Util.showFatalErrorAndFinish(this, getString(R.string.camera_error_title),
                    getString(R.string.cannot_connect_camera));
        }
    }

    private void stopPreview() {
        if (mCameraDevice != null && mPreviewing)
            mCameraDevice.stopPreview();
        mPreviewing = false;
    }

    /**
     * Size from VIDEO_RESOLUTION written as WIDTHxHEIGHT (for example "1280x720"), or null.
     */
    private int[] parseResolution(String resolution) {
        if (resolution == null)
            return null;
        // Example: " 1280X720 " gives {1280, 720}; "1280x720x1" splits into three parts and gives
        // null, and "x720" fails to parse its empty width and gives null.
        String[] parts = resolution.trim().toLowerCase().split("x");
        if (parts.length != 2)
            return null;
        try {
            return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void startRecording() {
        // Without an open camera and a surface there is nothing to record from, so the tap is
        // ignored.
        if (mCameraDevice == null || mSurfaceHolder == null)
            return;

        mVideoFileName = Paths.getVideoFileName((ApplicationEx) getApplication());
        // Creates the parent directories in case they do not exist yet.
        new File(mVideoFileName).getParentFile().mkdirs();

        // The profile gives the rates and a size that the device can record.
        CamcorderProfile profile = CamcorderProfile.get(mCameraId,
                mQualityHigh ? CamcorderProfile.QUALITY_HIGH : CamcorderProfile.QUALITY_LOW);
        int[] size = parseResolution(mResolution);
        if (size == null)
            size = new int[] { profile.videoFrameWidth, profile.videoFrameHeight };

        // The recorder takes the camera over while recording.
        mCameraDevice.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCameraDevice);
        // MediaRecorder requires this order: sources, then output format, then size, rates and
        // encoders, and all of them before prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setVideoFrameRate(profile.videoFrameRate);
        mRecorder.setVideoSize(size[0], size[1]);
        mRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mRecorder.setVideoEncoder(mVideoEncoder);
        mRecorder.setAudioEncodingBitRate(profile.audioBitRate);
        mRecorder.setAudioChannels(profile.audioChannels);
        mRecorder.setAudioSamplingRate(profile.audioSampleRate);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Zero or less means no limit.
        mRecorder.setMaxDuration(mMaxVideoLength * 1000);
        mRecorder.setOutputFile(mVideoFileName);
        // The recorder draws the preview on the same surface while it records.
        mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // This angle is written into the file for the player; the frames are not turned.
        mRecorder.setOrientationHint(getRecordingRotation());
        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // The mRecording check stops a take that was already stopped by the button from
                // being finished a second time.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mRecording)
                    finishRecording();
            }
        });

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "recording failed to start", e);
            // releaseRecorder locks the camera again, and the unfinished file is removed, leaving
            // the screen ready for another try.
            releaseRecorder();
            new File(mVideoFileName).delete();
            Toast.makeText(this, getString(R.string.cannot_connect_camera), Toast.LENGTH_LONG).show();
            return;
        }

        mRecording = true;
        mRecordButton.setImageResource(R.drawable.video_record_stop);
        // The countdown is shown only when there is a time limit.
        if (mMaxVideoLength > 0) {
            mSecondsLeft = mMaxVideoLength;
            showTimeLeft();
            mTimeView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    /**
     * Stops recording; false when no valid video was recorded (stopped right after the start).
     */
    private boolean stopRecording() {
        // The tick is removed before the recorder stops, so the countdown cannot go on afterwards.
        mHandler.removeCallbacks(mTick);
        mTimeView.setVisibility(View.INVISIBLE);
        mRecordButton.setImageResource(R.drawable.video_record_start);
        mRecording = false;

        boolean recorded = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when it is called right after start.
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop failed", e);
            recorded = false;
        }
        releaseRecorder();
        return recorded;
    }

    /**
     * Stops recording and shows the video for approval, or gets ready for another take when
     * nothing usable was recorded.
     */
    private void finishRecording() {
        if (stopRecording()) {
            reviewVideo();
        } else {
            // The unusable file is deleted and the preview restarted, since the recorder has given
            // up the surface.
            new File(mVideoFileName).delete();
            if (mSurfaceHolder != null)
                startPreview();
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    private void discardRecording() {
        // The result of stopRecording is ignored, because the file is deleted in either case.
        stopRecording();
        new File(mVideoFileName).delete();
    }

    private void releaseRecorder() {
        // reset comes before release, and the camera is locked only after the recorder has let it
        // go.
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        // The camera goes back to this activity.
        mCameraDevice.lock();
    }

    private void showTimeLeft() {
        // Example: 75 seconds shows "1:15" and 9 shows "0:09".
        mTimeView.setText(String.format("%d:%02d", mSecondsLeft / 60, mSecondsLeft % 60));
    }

    /**
     * Landscape overlays whose file name starts with the prefix, as PickVideoActivity offers them.
     */
    private ArrayList<Asset> getOverlays() {
        ArrayList<Asset> overlays = new ArrayList<Asset>();
        for (Asset asset : ((ApplicationEx) getApplication()).getOverlayFiles(mOverlayPrefix)) {
            // Only landscape assets are offered.
            if (BitmapUtils.LANDSCAPE == asset.getOrientation())
                overlays.add(asset);
        }
        return overlays;
    }

    private void reviewVideo() {
        Intent intent = new Intent(this, VideoCameraReview.class);
        // The video goes to VideoCameraReview as a file Uri string.
        intent.putExtra(VideoCameraReview.VIDEO_PATH, Uri.fromFile(new File(mVideoFileName)).toString());
        if (mDisplayOverlays) {
            intent.putExtra(VideoCameraReview.PHOTO_OVERLAYS, getOverlays());
            // Review starts on the first overlay.
            intent.putExtra(VideoCameraReview.PHOTO_OVERLAY_INDEX, 0);
        }
        startActivityForResult(intent, REVIEW_VIDEO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REVIEW_VIDEO_REQUEST_CODE)
            return;
        // Any result code other than RESULT_OK deletes the take.
        if (RESULT_OK == resultCode) {
            // -1 when the review sent back no overlay id.
            int overlayId = data.getIntExtra(VideoCameraReview.PHOTO_OVERLAY_ID, -1);
            // The time is that of the acceptance, in milliseconds.
            SAVideo video = new SAVideo(mVideoFileName, overlayId, System.currentTimeMillis());
            Intent result = new Intent();
            result.putExtra(SAVideo.VIDEO_DATA, video);
            setResult(RESULT_OK, result);
            finish();
        } else {
            // Deleted in review: the file goes and the camera is ready for another take.
            new File(mVideoFileName).delete();
        }
    }
}
