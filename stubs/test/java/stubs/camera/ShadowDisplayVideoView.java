/*
 * Stand-in for a VideoView's player (android.widget.VideoView), which needs a media decoder: the
 * view keeps the video it is given, whether it was told to play and its completion listener, and opens no player. It
 * extends ShadowDisplaySurfaceView so that VideoViews share the SurfaceView stand-in's holder
 * (Robolectric's own ShadowVideoView cannot sit beside that stand-in).
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.camera;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class ShadowDisplayVideoView extends ShadowDisplaySurfaceView {

    private Uri uri;

    private boolean playing;

    private MediaPlayer.OnCompletionListener completionListener;

    @Implementation
    protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return completionListener;
    }

    @Implementation
    protected void setVideoURI(Uri uri) {
        this.uri = uri;
    }

    @Implementation
    protected void start() {
        playing = true;
    }

    @Implementation
    protected void pause() {
        playing = false;
    }

    @Implementation
    protected void stopPlayback() {
        playing = false;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    public Uri getVideoUri() {
        return uri;
    }
}
