/*
 * Stand-in for the device's video recorder (android.media.MediaRecorder), which Robolectric's
 * ShadowMediaRecorder models without writing anything. A Robolectric shadow extending it: start
 * creates the output file, and stop leaves a short MPEG-4 file there (a file-type box, as a
 * recording begins). State checks and settings stay ShadowMediaRecorder's.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.camera;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {

    private static final byte[] FILE_TYPE_BOX = {
        0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
        'm', 'p', '4', '2', 'i', 's', 'o', 'm'
    };

    private String path;

    @Implementation
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        this.path = path;
    }

    @Implementation
    protected void start() {
        super.start();
        write(new byte[0]);
    }

    @Implementation
    protected void stop() {
        super.stop();
        write(FILE_TYPE_BOX);
    }

    private void write(byte[] data) {
        if (path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
