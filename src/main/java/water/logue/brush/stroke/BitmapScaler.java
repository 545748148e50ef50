/*
 * Wraps a source bitmap and returns it scaled to a requested width through DefaultBitmapTransform,
 * keeping the last result in a field.
 */
package water.logue.brush.stroke;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapScaler {

    /**
     * The pool size equals the processor count reported at class load.
     */
    static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
	static final ExecutorService EXECUTOR = Executors
            .newFixedThreadPool(CORE_COUNT);
	private static volatile boolean running = true;
	private final Bitmap source;
	private final BitmapTransform scaler;
	private Bitmap result;

	public BitmapScaler(final Bitmap source) {
		this.source = source;
		this.scaler = new DefaultBitmapTransform();
	}

	public Bitmap scale(final int width) {
		// Each call replaces the previously stored result.
		result = scaler.transform(source, width);
		return result;
	}

}
