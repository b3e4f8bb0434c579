/*
 * Stand-in for the GPU work of an android.media.effect filter (android.media.effect.SingleFilterEffect,
 * the class of the effects the photo toolbox uses): apply(inTex, w, h, outTex) gives the output
 * texture of the GL stand-in (ShadowFrameGLES20) the input's pixels. The effects are not computed,
 * except grayscale, which is per pixel.
 *
 * Registered in src/test/resources/robolectric.properties (shadows=...).
 */
package stubs.gl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.effect.Effect;
import android.media.effect.EffectFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "android.media.effect.SingleFilterEffect", isInAndroidSdk = false)
public class ShadowFilterEffect {

    @RealObject
    private Effect effect;

    @Implementation
    protected void apply(int inputTexId, int width, int height, int outputTexId) {
        if (!ShadowFrameGLES20.isCurrent()) {
            throw new RuntimeException("Applying effect without an active GL context!");
        }
        Bitmap output = ShadowFrameGLES20.texture(inputTexId).copy(Bitmap.Config.ARGB_8888, true);
        if (EffectFactory.EFFECT_GRAYSCALE.equals(effect.getName())) {
            int[] pixels = new int[width * height];
            output.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                int grey = (Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000;
                pixels[i] = Color.argb(Color.alpha(pixels[i]), grey, grey, grey);
            }
            output.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        ShadowFrameGLES20.texture(outputTexId, output);
    }
}
